/*
 * Decodes typed fields from a byte array, starting at a given offset. A static table maps each
 * BinaryField subclass to one shared decoder instance. `decode` looks up the decoder for the
 * requested class and calls its `decodeAt`. Each decoder returns a DecodeResult with the parsed
 * field and the number of bytes it consumed, so a caller can add that size to its offset to reach
 * the next field. Fixed-width kinds take 1, 4 or 8 bytes through ByteReader, strings and byte
 * arrays vary in length, and Point and Color are built by calling the Float and SInt decoders from
 * the same table.
 */
package com.tf.show.filter.binary.im;

import com.tf.io.ByteReader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The static storage and the fetcher of decoders of binary data.
 */
abstract class FieldDecoder<T extends BinaryField> {
    
    /** The decoded binary field and the number of bytes it occupied. */
    public static final class DecodeResult<F extends BinaryField> {
        
        F value;
        /**
         * Bytes consumed from the input, counted from the index given to decodeAt; callers add
         * this to their offset to step past the field.
         */
        int size;
        
        private DecodeResult(F value, int size) {
            this.value = value;
            this.size  = size;
        }
        
    }
    
    
    // the decoders.
    private static final Map<Class<? extends BinaryField>, FieldDecoder> decoders;
    static {
        // The map is private and is written only in this static block, so after class
        // initialization every lookup sees the same fixed table.
        decoders = new HashMap<Class<? extends BinaryField>, FieldDecoder>();
        
        // Each key gets one shared instance; the decoders have no fields, so a single instance can
        // serve every call.
        decoders.put(BinaryField.Bool.class, new BoolDecoder());
        decoders.put(BinaryField.Byte.class, new ByteDecoder());
        decoders.put(BinaryField.SInt.class, new SIntDecoder());
        decoders.put(BinaryField.UInt.class, new UIntDecoder());
        decoders.put(BinaryField.Long.class, new LongDecoder());
        decoders.put(BinaryField.Float.class, new FloatDecoder());
        decoders.put(BinaryField.String.class, new StringDecoder());
        decoders.put(BinaryField.Time.class, new TimeDecoder());
        decoders.put(BinaryField.Point.class, new PointDecoder());
        decoders.put(BinaryField.Color.class, new ColorDecoder());
        decoders.put(BinaryField.ByteArray.class, new ByteArrayDecoder());
        decoders.put(BinaryField.FlagSet.class, new FlagSetDecoder());
    }
    
    
    /**
     * Decodes the target field in the array of byte, from the starting point of 'index' parameter.
     */
    static DecodeResult decode(Class<? extends BinaryField> fieldClass, byte[] s, int index) {
        // If fieldClass has no entry, getDecoder yields null and this call throws a
        // NullPointerException.
        return getDecoder(fieldClass).decodeAt(s, index);
    }

    
    /**
     * @return the decoder of target field.
     */
    static FieldDecoder getDecoder(Class<? extends BinaryField> fieldClass) {
        // Lookup matches exact Class objects, so a subclass of a registered field class finds no
        // decoder.
        return decoders.get(fieldClass);
    }

    
    /**
     * decode the binary data, from the starting point of 'index' parameter.
     */
    protected abstract DecodeResult<? extends BinaryField> decodeAt(byte[] s, int index);
    

    // the decoders for each field.
    private static final class BoolDecoder extends FieldDecoder<BinaryField.Bool> {
        protected final DecodeResult<BinaryField.Bool> decodeAt(byte[] s, int index) {
            // Any nonzero 32-bit value becomes true and only zero becomes false; the field always
            // takes 4 bytes.
            return new DecodeResult<BinaryField.Bool>(
                        BinaryField.Bool.create((int) ByteReader.readNumber(s, index, 4) != 0),
                        4);
        }
    }

    private static final class ByteDecoder extends FieldDecoder<BinaryField.Byte> {
        protected final DecodeResult<BinaryField.Byte> decodeAt(byte[] s, int index) {
            // Takes exactly the one byte at index; an index outside the array throws
            // ArrayIndexOutOfBoundsException.
            return new DecodeResult<BinaryField.Byte>(
                        BinaryField.Byte.create(s[index]),
                        1);
        }
    }

    private static final class SIntDecoder extends FieldDecoder<BinaryField.SInt> {
        protected final DecodeResult<BinaryField.SInt> decodeAt(byte[] s, int index) {
            // Casting the 4-byte read to int keeps the signed value.
            return new DecodeResult<BinaryField.SInt>(
                        BinaryField.SInt.create((int) ByteReader.readNumber(s, index, 4)),
                        4);
        }
    }

    private static final class UIntDecoder extends FieldDecoder<BinaryField.UInt> {
        protected final DecodeResult<BinaryField.UInt> decodeAt(byte[] s, int index) {
            // Reads the same 4 bytes as SInt, but through readUnsignedInt instead of the signed
            // cast.
            return new DecodeResult<BinaryField.UInt>(
                        BinaryField.UInt.create(ByteReader.readUnsignedInt(s, index)),
                        4);
        }
    }

    private static final class LongDecoder extends FieldDecoder<BinaryField.Long> {
        protected final DecodeResult<BinaryField.Long> decodeAt(byte[] s, int index) {
            // A full 8-byte read with no narrowing cast.
            return new DecodeResult<BinaryField.Long>(
                        BinaryField.Long.create(ByteReader.readNumber(s, index, 8)),
                        8);
        }
    }

    private static final class FloatDecoder extends FieldDecoder<BinaryField.Float> {
        protected final DecodeResult<BinaryField.Float> decodeAt(byte[] s, int index) {
            // Float.intBitsToFloat treats the 32 raw bits as an IEEE 754 pattern rather than
            // converting an integer value.
            return new DecodeResult<BinaryField.Float>(
                        BinaryField.Float.create(Float.intBitsToFloat((int)ByteReader.readNumber(s, index, 4))),
                        4);
        }
    }

    private static final class StringDecoder extends FieldDecoder<BinaryField.String> {
        protected final DecodeResult<BinaryField.String> decodeAt(byte[] s, int index) {
            // If no terminator is found, the string runs to the end of the array.
            int toRead = s.length - index;
            
            // find the first null, and stop read bytes after that.
            for (int i=index; i<s.length-1; i+=2) {
                // The scan steps two bytes at a time from index, so only an aligned pair of zeros
                // counts. For example, 41 00 00 01 is read as (41,00),(00,01) with no terminator.
                // The bound length-1 keeps i+1 in range, and a trailing odd byte is never tested.
                byte first  = s[i];
                byte second = s[i+1];
                
                if ((first == 0) && (second == 0)) {
                    // The string excludes the two terminator bytes; the reported size adds them
                    // back below.
                    toRead = i - index;
                    break;
                }
            }
            
            // construct a string from buffer
            java.lang.String value;
            try {
                // The fallback uses the platform default charset, but Java platforms must support
                // UTF-16LE, so it is not expected to run.
                value = new java.lang.String(s, index, toRead, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                value = new java.lang.String(s, index, toRead);
            }
            
            // Worked case: index 0 with bytes 48 00 69 00 00 00 finds the terminator at i=4, so
            // toRead is 4 and the size is min(6,6)=6. With no terminator, the min caps the size at
            // the bytes remaining.
            toRead = Math.min(toRead + 2, s.length - index);
            return new DecodeResult<BinaryField.String>(BinaryField.String.create(value), toRead);
        }
    }
    
    private static final class TimeDecoder extends FieldDecoder<BinaryField.Time> {
        protected final DecodeResult<BinaryField.Time> decodeAt(byte[] s, int index) {
            // if the first 32 bits equal 0xffffffff, the time is -1
            int first = (int) ByteReader.readNumber(s, index, 4);
            
            // The same four bytes are read twice: all bits set maps to the sentinel -1L, and
            // anything else is reread as unsigned. Either way the size is 4.
            return new DecodeResult<BinaryField.Time>(
                    BinaryField.Time.create((first == -1) ? -1L : ByteReader.readUnsignedInt(s, index)),
                    4);
        }
    }

    private static final class PointDecoder extends FieldDecoder<BinaryField.Point> {
        protected final DecodeResult<BinaryField.Point> decodeAt(byte[] s, int index) {
            // This relies on the table holding a FloatDecoder under the Float key; any other entry
            // would throw ClassCastException.
            FloatDecoder decoder = (FloatDecoder) getDecoder(BinaryField.Float.class);
            
            // get the 1st Float value
            DecodeResult<BinaryField.Float> floatDecode = decoder.decodeAt(s, index);
            Float xval = floatDecode.value.getValue();

            // get the 2nd Float value
            floatDecode = decoder.decodeAt(s, index + floatDecode.size);
            Float yval = floatDecode.value.getValue();

            // get total read size
            index = floatDecode.size * 2;
            return new DecodeResult<BinaryField.Point>(
                                        BinaryField.Point.create(new Float[]{xval, yval}),
                                        index);
        }
    }

    private static final class ColorDecoder extends FieldDecoder<BinaryField.Color> {
        protected final DecodeResult<BinaryField.Color> decodeAt(byte[] s, int index) {
            SIntDecoder decoder = (SIntDecoder) getDecoder(BinaryField.SInt.class);

            // read four consecutive SInt values
            Integer[] rgbIarray = new Integer[4];
            int totalRead = 0;

            // Four consecutive 4-byte integers, 16 bytes in all; each read starts at index plus
            // the bytes already consumed.
            for (int i=0; i<rgbIarray.length; i++) {
                DecodeResult<BinaryField.SInt> sintDecode = decoder.decodeAt(s, index + totalRead);
                rgbIarray[i] = sintDecode.value.getValue();
                totalRead += sintDecode.size;
            }

            return new DecodeResult<BinaryField.Color>(BinaryField.Color.create(rgbIarray), totalRead);
        }
    }

    private static final class ByteArrayDecoder extends FieldDecoder<BinaryField.ByteArray> {
        protected final DecodeResult<BinaryField.ByteArray> decodeAt(byte[] s, int index) {
            // Takes every byte from index to the end of the array. If index equals the length, the
            // result is an empty array of size 0; if index is past the end, the array allocation
            // throws NegativeArraySizeException.
            int read = s.length - index;
            byte[] bytes = new byte[read];
            System.arraycopy(s, index, bytes, 0, read);
            
            return new DecodeResult<BinaryField.ByteArray>(BinaryField.ByteArray.create(bytes), read);
        }
    }
    
    private static final class FlagSetDecoder extends FieldDecoder<BinaryField.FlagSet> {
        protected final DecodeResult<BinaryField.FlagSet> decodeAt(byte[] s, int index) {
            // The flags are kept as the raw 32-bit value and are not split into separate bits
            // here.
            int value = (int) ByteReader.readNumber(s, index, 4);
            return new DecodeResult<BinaryField.FlagSet>(BinaryField.FlagSet.create(value),4);
        }
    }
}
