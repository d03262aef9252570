/*
 * Holds the revision-view display settings of the write viewer as plain public fields. It also
 * defines a string key for each setting and integer codes for the option-type settings. Nothing in
 * the class reads or writes storage itself: callers fill the fields and read them back, and
 * toString dumps most of them as text. A new instance starts with Java defaults, so every int is 0
 * and every boolean is false.
 */
package com.tf.thinkdroid.write.ni.preferences;

/**
 * Each key string below is spelled exactly like the instance field of the same setting; for
 * example, INSERTION_COLOR is "insertionColor" for the field insertionColor. A key and its field
 * can therefore be matched by name, and a new setting keeps that pairing only if both are added
 * with the same spelling.
 */
public class WriteNativePreferences {
    
    /** preferences key value */
    final public static String INSERTION_MARK_OPTION = "insertionMarkOption";
    final public static String INSERTION_COLOR = "insertionColor";
    final public static String INSERTION_COLOR_KIND = "insertionColorKind";
    final public static String DELETION_MARK_OPTION =  "deletionMarkOption";
    final public static String DELETION_COLOR = "deletionColor";
    final public static String DELETION_COLOR_KIND = "deletionColorKind";
    final public static String REVISION_MARK_DIRECTION = "revisionMarkDirection";
    final public static String REVISION_MARK_COLOR = "revisionMarkColor";
    final public static String REVISION_MARK_COLOR_KIND = "revisionMarkColorKind";
    final public static String MEMO_COLOR = "memoColor";
    final public static String MEMO_COLOR_KIND = "memoColorKind";
    final public static String INSERTION_CELL_COLOR = "insertionCellColor";
    final public static String INSERTION_CELL_COLOR_KIND = "insertionCellColorKind";
    final public static String MERGED_CELL_COLOR = "mergedCellColor";
    final public static String DELETION_CELL_COLOR = "deletionCellColor";
    final public static String DELETION_CELL_COLOR_KIND = "deletionCellColorKind";
    final public static String SPLITTED_CELL_COLOR = "splittedCellColor";
    final public static String IS_FORMAT_TRACKING = "isFormatTracking";
    final public static String CHANGE_PROPERTY_MARK_OPTION =  "changePropertyMarkOption";
    final public static String CHANGE_PROPERTY_COLOR = "changePropertyColor";
    final public static String CHANGE_PROPERTY_COLOR_KIND = "changePropertyColorKind";
    final public static String BALLOON_HELP_OPTION = "balloonHelpOption";
    final public static String BALLOON_HELP_WIDTH = "balloonHelpWidth";
    final public static String BALLOON_HELP_DIRECTION = "balloonHelpDirection";
    final public static String SHOW_TEXT_CONNECTLINE =  "showTextConnectLine";
    final public static String REVISION_VIEW_COMMENTS = "revisionViewComments";
    final public static String REVISION_VIEW_FORMATTING = "revisionViewFormatting";
    final public static String REVISION_VIEW_INK_ANNOTATION = "revisionViewInkAnnotation";
    final public static String REVISION_VIEW_INS_DEL = "revisionViewInsDel";
    final public static String REVISION_VIEW_MARKUP = "revisionViewMarkup";
    final public static String REVISION_VIEW_COMMENT_AUTHOR = "revisionViewCommentAuthor";
    
    /* Insertion mark option of Revision view */
    public static class InsertionMarkOption {
        /**
         * Codes run consecutively from 0 (none) to 7. DOUBLE_STRIKE is 7 here, as in
         * ChangePropertyMarkOption but not in DeletionMarkOption, so a code must come from the
         * class that belongs to the setting.
         */
        public static final int INSERTION_MARK_OPTION_NONE = 0;
        public static final int INSERTION_MARK_OPTION_COLOR = 1;
        public static final int INSERTION_MARK_OPTION_BOLD = 2;
        public static final int INSERTION_MARK_OPTION_ITALIC = 3;
        public static final int INSERTION_MARK_OPTION_UNDERLINE = 4;
        public static final int INSERTION_MARK_OPTION_DOUBLE_UNDERLINE = 5;
        public static final int INSERTION_MARK_OPTION_STRIKE = 6;
        public static final int INSERTION_MARK_OPTION_DOUBLE_STRIKE = 7;
    }
    
    /** Deletion mark option of Revision view */
    public static class DeletionMarkOption {
        /**
         * HIDDEN takes 7 and pushes DOUBLE_STRIKE to 8, so the same style has a different number
         * here than in InsertionMarkOption and ChangePropertyMarkOption. A value of 8 exists only
         * in this class.
         */
        public static final int DELETION_MARK_OPTION_NONE = 0;
        public static final int DELETION_MARK_OPTION_COLOR = 1;
        public static final int DELETION_MARK_OPTION_BOLD = 2;
        public static final int DELETION_MARK_OPTION_ITALIC = 3;
        public static final int DELETION_MARK_OPTION_UNDERLINE = 4;
        public static final int DELETION_MARK_OPTION_DOUBLE_UNDERLINE = 5;
        public static final int DELETION_MARK_OPTION_STRIKE = 6;
        public static final int DELETION_MARK_OPTION_HIDDEN = 7;
        public static final int DELETION_MARK_OPTION_DOUBLE_STRIKE = 8;
    }
    
    /** Revision mark direction of Revision view */
    public static class RevisionMarkDirection {
        /**
         * NONE is 0, so an int left at its default value reads as this code.
         */
        public static final int REVISION_MARK_NONE = 0;
        public static final int REVISION_MARK_LEFT = 1;
        public static final int REVISION_MARK_RIGHT = 2;
        public static final int REVISION_MARK_OUTSIZE = 3;
    }
    
    /** Change property mark option of Revision view */
    public static class ChangePropertyMarkOption {
        /**
         * Same numbering as InsertionMarkOption, 0 through 7, with DOUBLE_STRIKE at 7.
         */
        public static final int CHANGE_PROPERTY_MARK_OPTION_NONE = 0;
        public static final int CHANGE_PROPERTY_MARK_OPTION_COLOR = 1;
        public static final int CHANGE_PROPERTY_MARK_OPTION_BOLD = 2;
        public static final int CHANGE_PROPERTY_MARK_OPTION_ITALIC = 3;
        public static final int CHANGE_PROPERTY_MARK_OPTION_UNDERLINE = 4;
        public static final int CHANGE_PROPERTY_MARK_OPTION_DOUBLE_UNDERLINE = 5;
        public static final int CHANGE_PROPERTY_MARK_OPTION_STRIKE = 6;
        public static final int CHANGE_PROPERTY_MARK_OPTION_DOUBLE_STRIKE = 7;
    }
    
    /** Balloon helper option of Revision view */
    public static class BalloonHelpOption {
        /**
         * USE is 0 and NOT_USE is 1, the reverse of a false/true reading, so a zero value matches
         * USE.
         */
        public static final int BALLOON_HELP_USE = 0;
        public static final int BALLOON_HELP_NOT_USE = 1;
        public static final int BALLOON_HELP_USE_ONLY_MEMO_FORMAT = 2;
    }
    
    /** Balloon help direction of Revision view */
    public static class BalloonHelpDirection {
        /**
         * LEFT is 0, so an int left at its default value matches LEFT.
         */
        public static final int BALLOON_HELP_LEFT = 0;
        public static final int BALLOON_HELP_RIGHT = 1;
    }
    
    /**
     * The settings follow the same order as their keys. Nothing in this class limits these ints to
     * the ranges of the nested codes, so any value can be stored and is printed as-is.
     */
    public int insertionMarkOption;
    public int insertionColor;
    public int insertionColorKind;
    public int deletionMarkOption;
    public int deletionColor;
    public int deletionColorKind;
    public int revisionMarkDirection;
    public int revisionMarkColor;
    public int revisionMarkColorKind;
    public int memoColor;
    public int memoColorKind;
    public int insertionCellColor;
    public int insertionCellColorKind;
    /**
     * mergedCellColor and splittedCellColor are the only color fields with no matching Kind field.
     */
    public int mergedCellColor;
    public int deletionCellColor;
    public int deletionCellColorKind;
    public int splittedCellColor;
    /**
     * isFormatTracking and every field from showTextConnectLine down are booleans, so a fresh
     * instance has all of them false.
     */
    public boolean isFormatTracking;
    public int changePropertyMarkOption;
    public int changePropertyColor;
    public int changePropertyColorKind;
    public int balloonHelpOption;
    public int balloonHelpWidth;
    public int balloonHelpDirection;
    public boolean showTextConnectLine;
    public boolean revisionViewComments;
    public boolean revisionViewFormatting;
    public boolean revisionViewInkAnnotation;
    public boolean revisionViewInsDel;
    public boolean revisionViewMarkup;
    public boolean revisionViewCommentAuthor;
    
    
    /**
     * Builds a multi-line dump headed by a fixed title line, then one "name : value" line per
     * setting, each ending in a newline. For example, insertionMarkOption 2 gives
     * "insertionMarkOption : 2". It prints 24 of the 31 settings and leaves out the seven Kind
     * fields, so a setting added to the class appears here only once it is added to this method as
     * well.
     */
    @Override
    public String toString() {
        // Each local has the same name as a field, so the this. prefix is what reads the field.
        // Without it the initializer would refer to the local itself, which is not yet assigned,
        // and the code would not compile.
        String insertionMarkOption = "insertionMarkOption : " + this.insertionMarkOption + "\n";
        String insertionColor = "insertionColor : " + this.insertionColor + "\n";
        String deletionMarkOption =  "deletionMarkOption : " + this.deletionMarkOption + "\n";
        String deletionColor = "deletionColor : " + this.deletionColor + "\n";
        String revisionMarkDirection = "revisionMarkDirection : " + this.revisionMarkDirection + "\n";
        String revisionMarkColor = "revisionMarkColor : " + this.revisionMarkColor + "\n";
        String memoColor = "memoColor : " + this.memoColor + "\n";
        String insertionCellColor = "insertionCellColor : " + this.insertionCellColor + "\n";
        String mergedCellColor = "mergedCellColor : " + this.mergedCellColor + "\n";
        String deletionCellColor = "deletionCellColor : " + this.deletionCellColor + "\n";
        String splittedCellColor = "splittedCellColor : " + this.splittedCellColor + "\n";
        String isFormatTracking = "isFormatTracking : " + this.isFormatTracking + "\n";
        String changePropertyMarkOption =  "changePropertyMarkOption : " + this.changePropertyMarkOption + "\n";
        String changePropertyColor = "changePropertyColor : " + this.changePropertyColor + "\n";
        String balloonHelpOption = "balloonHelpOption : " + this.balloonHelpOption + "\n";
        String balloonHelpWidth = "balloonHelpWidth : " + this.balloonHelpWidth + "\n";
        String balloonHelpDirection = "balloonHelpDirection : " + this.balloonHelpDirection + "\n";
        String showTextConnectLine =  "showTextConnectLine : " + this.showTextConnectLine + "\n";
        String revisionViewComments =  "revisionViewComments : " + this.revisionViewComments + "\n";
        String revisionViewFormatting =  "revisionViewFormatting : " + this.revisionViewFormatting + "\n";
        String revisionViewInkAnnotation =  "revisionViewInkAnnotation : " + this.revisionViewInkAnnotation + "\n";
        String revisionViewInsDel =  "revisionViewInsDel : " + this.revisionViewInsDel + "\n";
        String revisionViewMarkup =  "revisionViewMarkup : " + this.revisionViewMarkup + "\n";
        String revisionViewCommentAuthor =  "revisionViewCommentAuthor : " + this.revisionViewCommentAuthor + "\n";
        
        // The concatenation order here, not the order of the locals above, fixes the line order of
        // the output. Booleans print as true or false.
        String result = "[[[WriteViewerPreferences]]]\n" 
            + insertionMarkOption + insertionColor + deletionMarkOption
            + deletionColor + revisionMarkDirection + revisionMarkColor
            + memoColor + insertionCellColor + mergedCellColor
            + deletionCellColor + splittedCellColor
            + isFormatTracking + changePropertyMarkOption + changePropertyColor
            + balloonHelpOption + balloonHelpWidth + balloonHelpDirection
            + showTextConnectLine + revisionViewComments + revisionViewFormatting 
            + revisionViewInkAnnotation + revisionViewInsDel 
            + revisionViewMarkup + revisionViewCommentAuthor;
        
        return result;
    }
}
