/*
 * Formula arguments used in shape geometry. Each subclass computes a number from a shape:
 * coordinate-space edges and centers, stroke and fill flags, pixel or EMU sizes of the hint
 * rectangle, adjust values, or the results of other formulas. The base class returns its stored
 * number. parse turns text such as a name followed by an optional number into an instance through
 * NAMES and create, and toString writes the name back. Of the three getValue overloads, the base
 * class sends both wider ones to getValue(shape). A subclass overriding only that form therefore
 * answers all three, while the four-argument call on a subclass overriding only the hint form
 * still returns the stored value.
 */
package com.tf.drawing;

import com.tf.drawing.util.UnitConverter;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;

/**
 * This class represents the argument of the formula.
 * 
 */
public class Argument implements Serializable{
    
    /**
     * Order matters in two ways. Each name's index is its case in create, and parse takes the
     * longest name that prefixes the text. The empty last entry prefixes any text, so an unknown
     * name yields a plain Argument rather than null.
     */
    public static final String[] NAMES = {
        "@", "#", "width", "height", "topLeft", "bottomRight", "center", "xcenter",
        "ycenter", "xlimo", "ylimo", "hasstroke", "hasfill", "pixellinewidth", "pixelwidth",
        "pixelheight", "emuwidth", "emuheight", "emuwidth2", "emuheight2", 
        "lineDrawn", "" };
    
    /**
     * The parsed number: a formula index for "@", an adjust index for "#", or a literal for a
     * plain argument; -1 when no number was given.
     */
    public int value;
    
    public Argument() {
        this(-1);
    }
    
    public Argument(int value) {
        this.value = value;
    }
    
    /**
     * Every overload ends here unless a subclass overrides it.
     */
    public double getValue(IShape shape) { 
        return value;
    }
    
    public double getValue(IShape shape, boolean vertical, Rectangle hint) { 
        return getValue(shape);
    }
    
    /**
     * definedValues caches formula results by index; among these classes only FormulaIndex
     * overrides this form.
     */
    public double getValue(IShape shape, boolean vertical, Rectangle hint, 
            HashMap<Integer, Double> definedValues) { 
        return getValue(shape);
    }
    
    @Override
    public String toString() {
        return String.valueOf(value);
    }
    
    /**
     * Returns whether the given type is the custom type "ss".
     */
    public static boolean isCustomType(String type) {
        // A null type throws NullPointerException.
        return type.equals("ss");
    }
    
    /**
     * Creates the argument for the given index into {@link #NAMES}.
     */
    public static final Argument create(int index) {
        // Cases 0 to 20 match NAMES entry for entry; 21 (the empty name) and any other index give
        // a base Argument with value -1.
        switch (index) {
            case 0:
                return new FormulaIndex();
            case 1:
                return new AdjustIndex();
            case 2:
                return new Width();
            case 3:
                return new Height();
            case 4:
                return new TopLeft();
            case 5:
                return new BottomRight();
            case 6:
                return new Center();
            case 7:
                return new XCenter();
            case 8:
                return new YCenter();
            case 9:
                return new XLimo();
            case 10:
                return new YLimo();
            case 11:
                return new HasStroke();
            case 12:
                return new HasFill();
            case 13:
                return new PixelLineWidth();
            case 14:
                return new PixelWidth();
            case 15:
                return new PixelHeight();
            case 16:
                return new EmuWidth();
            case 17:
                return new EmuHeight();
            case 18:
                return new EmuWidth2();
            case 19:
                return new EmuHeight2();
            case 20:
                return new LineDrawn();
            default:
                return new Argument();
        }
    }
    
    /**
     * Parses an argument name, optionally followed by a number which becomes the value.
     */
    public static final Argument parse(String text) {
        // Both the text and each name are lower-cased, so matching ignores case, e.g. "TOPLEFT"
        // yields TopLeft.
        String lower = text.toLowerCase();
        int index = 0;
        Argument argument;
        while (true) {
            if (index >= NAMES.length) {
                argument = null;
                index = -1;
                break;
            }
            // "emuwidth25" shows the longest-prefix rule: "emuwidth" prefixes it, but the later
            // "emuwidth2" does too, so index 16 is skipped and index 18 wins with value 5.
            if (lower.startsWith(NAMES[index].toLowerCase()) && !hasLongerMatch(lower, index)) {
                argument = create(index);
                break;
            }
            index++;
        }
        if (argument == null) {
            return argument;
        }
        int nameLength = NAMES[index].length();
        int end = lower.length();
        // Digits and '-' after the name form the number, and the scan stops at the first other
        // character; e.g. "@12)" gives name length 1, end 3 and value 12, and "#-3" gives -3.
        for (int i = nameLength; i < lower.length(); i++) {
            char ch = lower.charAt(i);
            if (!Character.isDigit(ch) && ch != '-') {
                end = i;
                break;
            }
        }
        // With no number, the instance keeps the value set by its constructor, -1 for every class
        // create returns.
        if (nameLength == end) {
            return argument;
        }
        // Text such as "#-" or a number too large for an int makes Integer.parseInt throw
        // NumberFormatException.
        argument.value = Integer.parseInt(lower.substring(nameLength, end));
        return argument;
    }
    
    /**
     * True when a later, longer name also prefixes the text. Earlier entries need no check,
     * because the loop in parse would already have stopped at any that matched.
     */
    private static boolean hasLongerMatch(String lower, int index) {
        for (int j = index + 1; j < NAMES.length; j++) {
            if (NAMES[j].length() > NAMES[index].length()
                    && lower.startsWith(NAMES[j].toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    
    public static class Width extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            // Ignores the vertical flag and the hint; only the coordinate-space width counts.
            return shape.getCoordinateSpace().space.width;
        }
        
        @Override
        public String toString() {
            // Returning the bare name lets parse rebuild the same class from this text.
            return NAMES[2];
        }
    };
    
    public static class Height extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            return shape.getCoordinateSpace().space.height;
        }
        
        @Override
        public String toString() {
            return NAMES[3];
        }
    }
    
    /**
     * getValue(shape) gives the y edge; the three-argument form gives x when vertical is true and
     * y otherwise.
     */
    public static class TopLeft extends Argument {
        @Override
        public final double getValue(IShape shape) {
            return shape.getCoordinateSpace().space.y;
        }
        
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            CoordinateSpace cs = shape.getCoordinateSpace();
            if (vertical) {
                return cs.space.x;
            }
            return cs.space.y;
        }
        
        @Override
        public String toString() {
            return NAMES[4];
        }
    }
    
    public static class BottomRight extends Argument {
        @Override
        public final double getValue(IShape shape) {
            // getMaxY in the one-argument form; the vertical flag below switches to getMaxX.
            return shape.getCoordinateSpace().getMaxY();
        }
        
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            CoordinateSpace cs = shape.getCoordinateSpace();
            if (vertical) {
                return cs.getMaxX();
            }
            return cs.getMaxY();
        }
        
        @Override
        public String toString() {
            return NAMES[5];
        }
    }
    
    /**
     * Center of the coordinate space: the vertical center by default,
     * the horizontal center when vertical is true.
     */
    public static class Center extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            CoordinateSpace cs = shape.getCoordinateSpace();
            // Here the center comes from y and getMaxY, while the three-argument form adds half
            // the height to y; e.g. y 100 and height 200 gives 200 there.
            return (cs.space.y + cs.getMaxY()) / 2d;
        }
        
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            CoordinateSpace cs = shape.getCoordinateSpace();
            if (vertical) {
                return (cs.space.x + cs.space.width / 2d);
            }
            return (cs.space.y + cs.space.height / 2d);
        }
        
        @Override
        public String toString() {
            return NAMES[6];
        }
    }
    
    public static class XCenter extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            CoordinateSpace cs = shape.getCoordinateSpace();
            // Midpoint of x and getMaxX; the vertical flag and hint are not consulted.
            return (cs.space.x + cs.getMaxX()) / 2d;
        }
        
        @Override
        public String toString() {
            return NAMES[7];
        }
    }
    
    public static class YCenter extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            CoordinateSpace cs = shape.getCoordinateSpace();
            return (cs.space.y + cs.getMaxY()) / 2d;
        }
        
        @Override
        public String toString() {
            return NAMES[8];
        }
    }
    
    public static class XLimo extends Argument {
        @Override
        public String toString() {
            return NAMES[9];
        }
        
        @Override
        public final double getValue(IShape shape) {
            // Returns -1 whatever the shape.
            return -1;
        }
    }
    
    public static class YLimo extends Argument {
        @Override
        public String toString() {
            return NAMES[10];
        }
        
        @Override
        public final double getValue(IShape shape) {
            return -1;
        }
    }
    
    public static class HasStroke extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            // 1 only when a line format exists and STROKED is set, 0 otherwise; LineDrawn computes
            // the same thing.
            LineFormat lf = shape.getLineFormat();
            if (lf == null) {
                return 0d;
            }
            return lf.getBooleanProperty(LineFormat.STROKED) ? 1d : 0d;
        }
        
        @Override
        public String toString() {
            return NAMES[11];
        }
    }
    
    public static class HasFill extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            FillFormat ff = shape.getFillFormat();
            if (ff == null) {
                return 0d;
            }
            return ff.getBooleanProperty(FillFormat.FILLED) ? 1d : 0d;
        }
        
        @Override
        public String toString() {
            return NAMES[12];
        }
    }
    
    public static class PixelLineWidth extends Argument {
        @Override
        public final double getValue(IShape shape) {
            LineFormat lineFormat = shape.getLineFormat();
            if (lineFormat != null) {
                // The WIDTH property is narrowed to float before conversion; a shape without a
                // line format gives 0.
                return UnitConverter.lineWidthToPixel((float) lineFormat.getDoubleProperty(LineFormat.WIDTH));
            } else {
                return 0d;
            }
        }
        
        @Override
        public String toString() {
            return NAMES[13];
        }
    }
    
    public static class PixelWidth extends Argument {
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            // Needs a non-null hint. Only the three-argument form is overridden, so the other two
            // forms return the stored value.
            return UnitConverter.toPixel(hint.width);
        }

        @Override
        public String toString() {
            return NAMES[14];
        }
    }
    
    public static class PixelHeight extends Argument {
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            return UnitConverter.toPixel(hint.height);
        }

        @Override
        public String toString() {
            return NAMES[15];
        }
    }
    
    public static class EmuWidth extends Argument {
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            return UnitConverter.toEmu(hint.width);
        }

        @Override
        public String toString() {
            return NAMES[16];
        }
    }
    
    public static class EmuHeight extends Argument {
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            return UnitConverter.toEmu(hint.height);
            
        }
        
        @Override
        public String toString() {
            return NAMES[17];
        }
    }
    
    public static class EmuWidth2 extends Argument {
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            // Half of the hint width in EMU; EmuHeight2 does the same for height.
            return UnitConverter.toEmu(hint.width) / 2d;   
            
        }
        
        @Override
        public String toString() {
            return NAMES[18];
        }
    }
    
    public static class EmuHeight2 extends Argument {
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            return UnitConverter.toEmu(hint.height) / 2d;
            
        }
        
        @Override
        public String toString() {
            return NAMES[19];
        }
    }
    
    public static class LineDrawn extends Argument {
        @Override
        public final double getValue(IShape shape) { 
            LineFormat lf = shape.getLineFormat();
            if (lf == null) {
                return 0d;
            }
            return lf.getBooleanProperty(LineFormat.STROKED) ? 1d : 0d;
        }
        
        @Override
        public String toString() {
            return NAMES[20];
        }
    }
    
    public static class AdjustIndex extends Argument {
        /**
         * Gets the defined adjust value for the index
         */
        @Override
        public final double getValue(IShape shape) {
            // The raw adjust value, with no aspect scaling and no default.
            return shape.getAdjustValue(value);
        }
        
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) { 
            int index = value;
            double tmpVal = shape.getAdjustValue(index);
            if (shape instanceof AutoShape){
                AutoShape _shape = (AutoShape)shape;
                int handleType = AdjustHandle.getHandleType(_shape, index);
                boolean isModifiedAdjustValue = (handleType == 3)
                    || (handleType == 4);
                int shapeType = _shape.getShapeType();
                // Handle types 3 or 4, or shape types 97 and 98, divide by the hint's aspect
                // ratio. Vertical with a wider hint, or horizontal with a taller one, sets the
                // rate; e.g. width 200, height 100 and vertical gives rate 2, so 5400 becomes
                // 2700. Otherwise the rate stays 1.
                if ((isModifiedAdjustValue) || (shapeType == 98)
                    || (shapeType == 97)) {
                    double width = hint.width;
                    double height = hint.height;
                    
                    // scale by the aspect ratio of the hint rectangle
                    double rate = 1d;
                    if (vertical && (width > height)) {
                        rate = Math.max(width, height) / Math.min(width, height);
                    } else if (!vertical && width < height) {
                        rate = Math.max(width, height) / Math.min(width, height);
                    }
                    return tmpVal / rate;
                } else {                    
                    // an undefined adjust value of 0 falls back to the default
                    if (_shape.isDefined_AdjustValue(index) ||
                            tmpVal != 0) {
                        return tmpVal;
                    } else {
                        // An adjust value that is both undefined and zero is replaced by the
                        // default 10800.
                        return 10800D;
                    }
                }
                
            } else {
                // Shapes that are not AutoShape get the raw adjust value.
                return tmpVal;
            }
        }
        
        @Override
        public String toString() {
            // Writes "#" plus the index, e.g. "#3", which parse reads back as AdjustIndex with
            // value 3.
            return NAMES[1] + value;
            
        }
    }
    
    public static class FormulaIndex extends Argument {
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint) {
            // Formulas exist only on AutoShape, so any other shape is rejected; an index outside
            // the formula array, including -1 with no number, throws
            // ArrayIndexOutOfBoundsException.
            if (!(shape instanceof AutoShape)) {
                throw new IllegalArgumentException("Argument shape must be the instance of AutoShape for using Formulas.");
            }

            AutoShape autoShape = (AutoShape) shape;
            Formula[] formulas = autoShape.getFormulas();
            return formulas[value].equation.evaluate(autoShape, vertical, hint);
        }
        
        @Override
        public final double getValue(IShape shape, boolean vertical, Rectangle hint, HashMap<Integer, Double> definedValues) { 
            if (!(shape instanceof AutoShape)) {
                throw new IllegalArgumentException("Argument shape must be the instance of AutoShape for using Formulas.");
            }
            
            double result = 0d;
            AutoShape autoShape = (AutoShape) shape;
            Formula[] formulas = autoShape.getFormulas();
            // The handle type is looked up with the formula index as the handle index.
            int handleType = AdjustHandle.getHandleType(autoShape, value);
            int shapeType = shape.getShapeType();
            boolean isModifiedAdjustValue = (handleType == 3)
            || (handleType == 4)
            || (shapeType == 98)
            || (shapeType == 97);
            // cached values are reused unless the adjust value is modified
            if (definedValues.containsKey(value) && !isModifiedAdjustValue) {
                result = definedValues.get(value).doubleValue();
            } else {
                result = formulas[value].equation.evaluate(autoShape, vertical, hint, definedValues);
                // Storing the result lets later references to the same formula within one
                // evaluation reuse it; definedValues must not be null.
                definedValues.put(value, result);
            }
            return result;
            
        }
        
        @Override
        public String toString() {
            // Writes "@" plus the formula index, which parse reads back as FormulaIndex.
            return NAMES[0] + value;

        }
    }
    
    /**
     * This argument class is used for passing a custom parameters from caller to implemented shape
     */
    public static class CustomType extends Argument {
        /**
         * Identifier of the custom type.
         */
        private String type = "ss";
        
        /**
         * Create a new instance of this class with given type
         * @param type identifier of custom type 
         */
        public CustomType(final String type) {
            // Replaces the "ss" default; a null type makes getValue throw NullPointerException.
            this.type = type;
        }
        
        /**
         * Get value for designated custom type
         * @return value type dependant
         */
        @Override
        public final double getValue(IShape shape) {
            if (type.equals("ss")) {
                CoordinateSpace cs = shape.getCoordinateSpace();
                // For "ss" this is the smaller side of the coordinate space, e.g. 300 by 200 gives
                // 200; any other type gives 0.
                return Math.min(cs.space.width, cs.space.height);
            }
            
            return 0;
        }
        
        /**
         * Get custom type description
         * @return {@inheritDoc}
         */
        @Override
        public String toString() {
            // Unlike the other arguments, parse cannot read this text back: "TYPE : ss" matches
            // only the empty name and yields a plain Argument with value -1.
            return "TYPE : " + type;
        }
    }
}
