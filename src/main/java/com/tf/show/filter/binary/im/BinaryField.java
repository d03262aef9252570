/*
 * Wraps decoded binary record values in small typed holders. The abstract base stores one final
 * value set at construction and exposes it through getValue. Each nested subclass fixes the Java
 * type it holds, hides its constructor and offers a static create factory. Inside this class the
 * nested names String, Float, Long and Byte shadow the java.lang types, which is why generic
 * arguments spell out java.lang. FlagSet adds a single-bit test over its Integer.
 */
package com.tf.show.filter.binary.im;

import java.io.Serializable;

public abstract class BinaryField<T> implements Serializable {

    private static final long serialVersionUID = 5753512357648759398L;

    /**
     * Only the reference is final: ByteArray, Color and Point store the array exactly as passed,
     * so its contents can still be changed through that array.
     */
    protected final T value;

    protected BinaryField(T value) {
        this.value = value;
    }

    public final T getValue() {
        return value;
    }

    public static class FlagSet extends BinaryField<Integer> {

        private FlagSet(Integer value) {
            super(value);
        }

        public static FlagSet create(Integer value) {
            return new FlagSet(value);
        }

        /**
         * Accepts bit indexes 0 to 31 and throws IllegalArgumentException for any other index.
         * Example: a value of 6 with i = 1 computes 6 & 2 = 2 and returns true, while i = 0 gives
         * 6 & 1 = 0, which is false.
         */
        public final boolean hasFlag(int i) {
            boolean check = i >= 0 && i < 32;
            if (!check) {
                throw new IllegalArgumentException();
            }

            return (value & (1 << i)) != 0;
        }

    }

    public static class ByteArray extends BinaryField<byte[]> {

        private ByteArray(byte[] value) {
            super(value);
        }

        public static ByteArray create(byte[] value) {
            return new ByteArray(value);
        }

    }

    public static class Color extends BinaryField<Integer[]> {

        private Color(Integer[] value) {
            super(value);
        }

        public static Color create(Integer[] value) {
            return new Color(value);
        }

    }

    public static class Point extends BinaryField<java.lang.Float[]> {

        private Point(java.lang.Float[] value) {
            super(value);
        }

        public static Point create(java.lang.Float[] value) {
            return new Point(value);
        }

    }

    public static class Time extends BinaryField<java.lang.Long> {

        private Time(java.lang.Long value) {
            super(value);
        }

        public static Time create(java.lang.Long value) {
            return new Time(value);
        }

    }

    public static class String extends BinaryField<java.lang.String> {

        private String(java.lang.String value) {
            super(value);
        }

        public static String create(java.lang.String value) {
            return new String(value);
        }

    }

    public static class Float extends BinaryField<java.lang.Float> {

        private Float(java.lang.Float value) {
            super(value);
        }

        public static Float create(java.lang.Float value) {
            return new Float(value);
        }

    }

    public static class Long extends BinaryField<java.lang.Long> {

        private Long(java.lang.Long value) {
            super(value);
        }

        public static Long create(java.lang.Long value) {
            return new Long(value);
        }

    }

    /**
     * Holds a java.lang.Long just like the nested Long class; only the wrapper class differs.
     */
    public static class UInt extends BinaryField<java.lang.Long> {

        private UInt(java.lang.Long value) {
            super(value);
        }

        public static UInt create(java.lang.Long value) {
            return new UInt(value);
        }

    }

    public static class SInt extends BinaryField<Integer> {

        private SInt(Integer value) {
            super(value);
        }

        public static SInt create(Integer value) {
            return new SInt(value);
        }

    }

    public static class Byte extends BinaryField<java.lang.Byte> {

        private Byte(java.lang.Byte value) {
            super(value);
        }

        public static Byte create(java.lang.Byte value) {
            return new Byte(value);
        }

    }

    public static class Bool extends BinaryField<java.lang.Boolean> {

        private Bool(java.lang.Boolean value) {
            super(value);
        }

        public static Bool create(java.lang.Boolean value) {
            return new Bool(value);
        }

    }

}
