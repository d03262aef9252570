/*
 * Builds a GroupColorOperation for each color modifier, tagged with the matching
 * ColorOperationConstants value, as a fixed chain of steps run in order on one ColorValue. Channel
 * steps are ColorTransform matrices that start as identity, and the factory uses their entries in
 * three ways: a diagonal entry of 0 plus column 4 set to v sets a channel, a diagonal v multiplies
 * it, and column 4 alone adds v. Red, green and blue steps are wrapped in InvGammaCorrectOperation
 * and GammaCorrectOperation. Hue, saturation and luminance steps are wrapped in RGBtoHSL and
 * HSLtoRGB, which put hue, saturation and luminance at indices 0, 1 and 2.
 */
package com.tf.drawing.color.operations;

import com.tf.drawing.color.operations.GroupColorOperation.ColorOperationConstants;

public final class ColorOperationFactory {
    /**
     * Index 0 is red; for v = 0.6 the red channel becomes 0.6 in inverse-gamma space before gamma
     * is reapplied, whatever it held before.
     */
    public static GroupColorOperation redSet(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.RedSet);
        addGammaWrappedSet(op, 0, v);
        return op;
    }
    public static GroupColorOperation redMod(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.RedMod);
        addGammaWrappedMod(op, 0, v);
        return op;
    }
    /**
     * Off adds v and then clamps, so redOff(0.3) on 0.9 gives 1.2, which is limited to 1 before
     * gamma is reapplied.
     */
    public static GroupColorOperation redOff(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.RedOff);
        addGammaWrappedOff(op, 0, v);
        return op;
    }
    public static GroupColorOperation greenSet(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.GreenSet);
        addGammaWrappedSet(op, 1, v);
        return op;
    }
    public static GroupColorOperation greenMod(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.GreenMod);
        addGammaWrappedMod(op, 1, v);
        return op;
    }
    public static GroupColorOperation greenOff(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.GreenOff);
        addGammaWrappedOff(op, 1, v);
        return op;
    }
    public static GroupColorOperation blueSet(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.BlueSet);
        addGammaWrappedSet(op, 2, v);
        return op;
    }
    public static GroupColorOperation blueMod(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.BlueMod);
        addGammaWrappedMod(op, 2, v);
        return op;
    }
    public static GroupColorOperation blueOff(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.BlueOff);
        addGammaWrappedOff(op, 2, v);
        return op;
    }

    /**
     * Alpha is index 3 and is not gamma-wrapped; this Set chain has no clamp step, so a v outside
     * [0, 1] is kept as given.
     */
    public static GroupColorOperation alphaSet(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.AlphaSet);
        ColorTransform ct = new ColorTransform();
        ct.setElement(3, 3, 0);
        ct.setElement(3, 4, v);
        op.addOperation(ct);
        return op;
    }
    /**
     * alphaMod(0.5) turns alpha 0.8 into 0.4; the limit step then keeps the product within [0, 1].
     */
    public static GroupColorOperation alphaMod(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.AlphaMod);
        ColorTransform ct = new ColorTransform();
        ct.setElement(3, 3, v);
        op.addOperation(ct);
        op.addOperation(new ApplyColorLimit());
        return op;
    }
    public static GroupColorOperation alphaOff(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.AlphaOff);
        ColorTransform ct = new ColorTransform();
        ct.setElement(3, 4, v);
        op.addOperation(ct);
        op.addOperation(new ApplyColorLimit());
        return op;
    }

    /**
     * The hue entry is replaced by v and there is no remainder step, so v is stored as given.
     */
    public static GroupColorOperation hueSet(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.HueSet);
        op.addOperation(new RGBtoHSL());
        ColorTransform ct = new ColorTransform();
        ct.setElement(0, 0, 0);
        ct.setElement(0, 4, v);
        op.addOperation(ct);
        op.addOperation( new HSLtoRGB() );
        return op;
    }
    /**
     * Multiplies hue, then PickComponentRemainder wraps values above 1: hueMod(1.5) on hue 0.8
     * gives 1.2, which wraps to 0.2.
     */
    public static GroupColorOperation hueMod(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.HueMod);
        op.addOperation(new RGBtoHSL());
        ColorTransform ct = new ColorTransform();
        ct.setElement(0, 0, v);
        op.addOperation(ct);
        op.addOperation(new PickComponentRemainder(PickComponentRemainder.Target.HUE));
        op.addOperation(new HSLtoRGB());
        return op;
    }
    /**
     * Adds v to hue and wraps: hueOff(0.5) on 0.7 gives 1.2, then 0.2.
     */
    public static GroupColorOperation hueOff(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.HueOff);
        op.addOperation(new RGBtoHSL());
        ColorTransform ct = new ColorTransform();
        ct.setElement(0, 4, v);
        op.addOperation(ct);
        op.addOperation(new PickComponentRemainder(PickComponentRemainder.Target.HUE));
        op.addOperation(new HSLtoRGB());
        return op;
    }

    /**
     * Saturation is index 1 after RGBtoHSL; the Mod and Off chains for it clamp, while Set does
     * not.
     */
    public static GroupColorOperation satSet(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.SatSet);
        op.addOperation(new RGBtoHSL());
        addChannelSet(op, 1, v);
        op.addOperation( new HSLtoRGB() );
        return op;
    }
    public static GroupColorOperation satMod(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.SatMod);
        op.addOperation(new RGBtoHSL());
        addChannelMod(op, 1, v);
        op.addOperation(new HSLtoRGB());
        return op;
    }
    public static GroupColorOperation satOff(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.SatOff);
        op.addOperation(new RGBtoHSL());
        addChannelOff(op, 1, v);
        op.addOperation(new HSLtoRGB());
        return op;
    }

    /**
     * Luminance is index 2; lumOff(0.3) on luminance 0.9 gives 1.2, which is clamped to 1 before
     * conversion back.
     */
    public static GroupColorOperation lumSet(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.LumSet);
        op.addOperation(new RGBtoHSL());
        addChannelSet(op, 2, v);
        op.addOperation( new HSLtoRGB() );
        return op;
    }
    public static GroupColorOperation lumMod(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.LumMod);
        op.addOperation(new RGBtoHSL());
        addChannelMod(op, 2, v);
        op.addOperation(new HSLtoRGB());
        return op;
    }
    public static GroupColorOperation lumOff(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.LumOff);
        op.addOperation(new RGBtoHSL());
        addChannelOff(op, 2, v);
        op.addOperation(new HSLtoRGB());
        return op;
    }


    /**
     * Each of red, green and blue becomes v * c + (1 - v) in inverse-gamma space, pulling toward
     * 1: v = 0.4 on c = 0.5 gives 0.2 + 0.6 = 0.8, v = 1 leaves c unchanged, and v = 0 gives 1.
     */
    public static GroupColorOperation tint(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.Tint);
        op.addOperation(new InvGammaCorrectOperation());
        ColorTransform ct = new ColorTransform();
        float f = 1.0f - v;
        ct.setElement(0, 4, f);
        ct.setElement(0, 0, v);
        ct.setElement(1, 4, f);
        ct.setElement(1, 1, v);
        ct.setElement(2, 4, f);
        ct.setElement(2, 2, v);
        op.addOperation(ct);
        op.addOperation(new GammaCorrectOperation());
        return op;
    }
    /**
     * Scales red, green and blue by v in inverse-gamma space, so v = 0.4 on c = 0.5 gives 0.2;
     * alpha is not touched.
     */
    public static GroupColorOperation shade(float v){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.Shade);
        op.addOperation(new InvGammaCorrectOperation());
        ColorTransform ct = new ColorTransform();
        ct.setElement(0, 0, v);
        ct.setElement(1, 1, v);
        ct.setElement(2, 2, v);
        op.addOperation(ct);
        op.addOperation(new GammaCorrectOperation());
        return op;
    }
    /**
     * Adds half a turn to hue and wraps it: hue 0.7 becomes 1.2 and then 0.2, while hue 0.2
     * becomes 0.7.
     */
    public static GroupColorOperation complement(){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.Complement);
        op.addOperation(new RGBtoHSL());
        ColorTransform ct = new ColorTransform();
        ct.setElement(0, 4, 0.5f);
        op.addOperation(ct);
        op.addOperation(new PickComponentRemainder(PickComponentRemainder.Target.HUE));
        op.addOperation(new HSLtoRGB());
        return op;
    }
    /**
     * Each of red, green and blue becomes the same weighted sum of all three. The weights add up
     * to 1, so white stays white and pure red (1, 0, 0) becomes 0.213 on every channel. No gamma
     * wrapping is applied here.
     */
    public static GroupColorOperation grayScale(){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.GrayScale);
        ColorTransform ct = new ColorTransform();
        ct.setElement(0, 0, 0.213f);
        ct.setElement(0, 1, 0.715f);
        ct.setElement(0, 2, 0.072f);
        ct.setElement(1, 0, 0.213f);
        ct.setElement(1, 1, 0.715f);
        ct.setElement(1, 2, 0.072f);
        ct.setElement(2, 0, 0.213f);
        ct.setElement(2, 1, 0.715f);
        ct.setElement(2, 2, 0.072f);
        op.addOperation(ct);
        return op;
    }
    /**
     * Each channel becomes 1 - c in inverse-gamma space, so 0.25 becomes 0.75; alpha is left as it
     * is.
     */
    public static GroupColorOperation inverse(){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.Inverse);
        op.addOperation(new InvGammaCorrectOperation());
        ColorTransform ct = new ColorTransform();
        ct.setElement(0, 0, -1);
        ct.setElement(0, 4, 1);
        ct.setElement(1, 1, -1);
        ct.setElement(1, 4, 1);
        ct.setElement(2, 2, -1);
        ct.setElement(2, 4, 1);
        op.addOperation(ct);
        op.addOperation(new GammaCorrectOperation());
        return op;
    }
    /**
     * This and invGamma each apply a single gamma or inverse-gamma step on its own.
     */
    public static GroupColorOperation gamma(){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.Gamma);
        op.addOperation(new GammaCorrectOperation());
        return op;
    }
    public static GroupColorOperation invGamma(){
        GroupColorOperation op = new GroupColorOperation(ColorOperationConstants.InvGamma);
        op.addOperation(new InvGammaCorrectOperation());
        return op;
    }

    /**
     * Zeroing the diagonal entry drops the old value, so the row yields v alone; no clamp step is
     * added.
     */
    private static void addChannelSet(GroupColorOperation op, int idx, float v) {
        final ColorTransform ct = new ColorTransform();
        ct.setElement(idx, idx, 0);
        ct.setElement(idx, 4, v);
        op.addOperation(ct);
    }

    /**
     * The gamma-wrapped helpers place the channel step between InvGammaCorrectOperation and
     * GammaCorrectOperation; the order matters because each step sees the output of the one before
     * it.
     */
    private static void addGammaWrappedSet(GroupColorOperation op, int idx, float v) {
        op.addOperation(new InvGammaCorrectOperation());
        addChannelSet(op, idx, v);
        op.addOperation(new GammaCorrectOperation());
    }

    /**
     * Mod and Off both append ApplyColorLimit after the transform, so the result stays in [0, 1]
     * before any conversion back.
     */
    private static void addChannelMod(GroupColorOperation op, int idx, float v) {
        ColorTransform ct = new ColorTransform();
        ct.setElement(idx, idx, v);
        op.addOperation(ct);
        op.addOperation(new ApplyColorLimit());
    }


    private static void addGammaWrappedMod(GroupColorOperation op, int idx, float v){
        op.addOperation(new InvGammaCorrectOperation());
        addChannelMod(op, idx, v);
        op.addOperation(new GammaCorrectOperation());
    }

    private static void addChannelOff(GroupColorOperation op, int idx, float v) {
        ColorTransform ct = new ColorTransform();
        ct.setElement(idx, 4, v);
        op.addOperation(ct);
        op.addOperation(new ApplyColorLimit());
    }

    private static void addGammaWrappedOff(GroupColorOperation op, int idx, float v) {
        op.addOperation(new InvGammaCorrectOperation());
        addChannelOff(op, idx, v);
        op.addOperation(new GammaCorrectOperation());
    }
}
