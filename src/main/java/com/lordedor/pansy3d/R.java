package com.lordedor.pansy3d;

public final class R {
    public static final class raw {
        public static final int appear_back_fs = 2131623936;
        public static final int appear_back_vs = 2131623937;
        public static final int appear_fs = 2131623938;
        public static final int appear_vs = 2131623939;
        public static final int basic_fs = 2131623940;
        public static final int basic_vs = 2131623941;
        public static final int clockwise_fs = 2131623943;
        public static final int clockwise_vs = 2131623944;
        public static final int colorchange_fs = 2131623945;
        public static final int colorchange_vs = 2131623946;
        public static final int counterclockwise_fs = 2131623947;
        public static final int counterclockwise_vs = 2131623948;
        public static final int cross_fs = 2131623949;
        public static final int cross_vs = 2131623950;
        public static final int diagram_fs = 2131623951;
        public static final int diagram_vs = 2131623952;
        public static final int divide_fs = 2131623953;
        public static final int divide_vs = 2131623954;
        public static final int hive_fs = 2131623960;
        public static final int hive_vs = 2131623961;
        public static final int linepattern_fs = 2131623962;
        public static final int linepattern_vs = 2131623963;
        public static final int panel_fs = 2131623964;
        public static final int panel_vs = 2131623965;
        public static final int ripple_fs = 2131623967;
        public static final int ripple_vs = 2131623968;
        public static final int rolling_fs = 2131623969;
        public static final int rolling_vs = 2131623970;
        public static final int shred_fs = 2131623971;
        public static final int shred_vs = 2131623972;
        public static final int transition_fs = 2131623973;
        public static final int transition_vs = 2131623974;
        public static final int twist_fs = 2131623975;
        public static final int twist_vs = 2131623976;
        public static final int vclockwise_fs = 2131623977;
        public static final int vclockwise_vs = 2131623978;
        public static final int wave_fs = 2131623979;
        public static final int wave_vs = 2131623980;
        public static final int whirlpool_fs = 2131623981;
        public static final int whirlpool_vs = 2131623982;
        public static final int wipeout_fs = 2131623983;
        public static final int wipeout_vs = 2131623984;
    }
}
