/*
 * Turns parsed PDF values into an editable tree that can write itself back out as PDF syntax. wrap
 * picks a subclass from the Java type of each parsed value; arrays and dictionaries call wrap on
 * every child, so a nested structure is copied as a whole tree. Each subclass writes its own token
 * form in writeTo, and the IndirectObject passed down gives strings and streams the context of the
 * object being written. Values of any other type wrap to null.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.FlateDecodeInput;
import com.tf.thinkdroid.pdf.pdf.FlateDecodeStream;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PDFString;
import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PdfInput;
import com.tf.thinkdroid.pdf.pdf.ByteInput;
import com.tf.thinkdroid.pdf.pdf.RawStreamInput;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PdfObject
{
    public Object value;

    /**
     * Checks run in this order: Boolean, then Integer or Long, then Float or Double, then strings,
     * containers, stream inputs and references.
     */
    public static PdfObject wrap(Object tree)
    {
        if ( tree instanceof java.lang.Boolean )
        {
            return new Boolean(tree);
        }

        if ( (tree instanceof java.lang.Integer) || (tree instanceof Long) )
        {
            return new Integer(tree);
        }

        if ( (tree instanceof Float) || (tree instanceof Double) )
        {
            return new Real(tree);
        }

        boolean isStr = tree instanceof String;

        if ( isStr || (tree instanceof PDFString) )
        {
            String str;

            if ( tree instanceof PDFString )
            {
                str = ((PDFString) tree).value;
            }
            else
            {
                str = (String) tree;
            }

            // Only a plain Java string with a leading slash becomes a name; a PDFString is always
            // text.
            if ( isStr && str.charAt(0) == '/' )
            {
                return new Name(str);
            }

            return new Text(str);
        }

        if ( (tree instanceof PDFArray) || (tree instanceof PDFDict) )
        {
            return Container.wrapContainer(tree);
        }

        if ( tree instanceof PdfInput )
        {
            PdfInput input = (PdfInput) tree;

            // Flate streams and raw byte inputs are each wrapped in another input class before
            // Stream reads from them; other inputs are used as they are.
            if ( input instanceof FlateDecodeStream)
            {
                input = new FlateDecodeInput((FlateDecodeStream) tree);
            }
            else if ( input instanceof ByteInput )
            {
                input = new RawStreamInput((ByteInput) tree);
            }
            return new Stream(input);
        }

        if ( tree instanceof IndirectRef )
        {
            return new Reference(tree);
        }

        return null;
    }

    /**
     * value keeps the original parsed object; the base toString prints it.
     */
    PdfObject(Object value)
    {
        this.value = value;
    }

    public abstract void writeTo(DataOutput output, IndirectObject iobj) throws IOException;

    @Override
    public String toString()
    {
        return value.toString();
    }

    public static final class Boolean extends PdfObject
    {
        /**
         * Stays false unless a java.lang.Boolean was given.
         */
        boolean value2;

        Boolean(Object value)
        {
            super(value);

            if ( value instanceof java.lang.Boolean )
            {
                this.value2 = (java.lang.Boolean) value;
            }
        }

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            output.writeBytes(this.value2 ? "true" : "false");
        }

        @Override
        public final String toString()
        {
            return (value2 ? "true" : "false");
        }
    }

    public static final class Integer extends PdfObject
    {
        /**
         * A long, so both Integer and Long values fit; the long constructor leaves value null.
         */
        long value4;

        Integer(long value)
        {
            super(null);
            this.value4 = value;
        }

        Integer(Object value)
        {
            super(value);

            if ( value instanceof java.lang.Integer )
            {
                this.value4 = (java.lang.Integer) value;
            }
            else if ( value instanceof Long )
            {
                this.value4 = (Long) value;
            }
        }

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            output.writeBytes(java.lang.Long.toString(value4));
        }

        @Override
        public final String toString()
        {
            return java.lang.Long.toString(value4);
        }
    }

    public static final class Real extends PdfObject
    {
        double value3;

        Real(Object value)
        {
            super(value);

            if ( value instanceof Float )
            {
                this.value3 = ((Float) value).floatValue();
            }
            else if ( value instanceof Double )
            {
                this.value3 = (Double) value;
            }
        }

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            // The value is narrowed to float and formatted by LinkUtils.formatFloat with 4, so the
            // written text can differ from toString, which prints the full double.
            output.writeBytes(LinkUtils.formatFloat((float) value3, 4));
        }

        @Override
        public final String toString()
        {
            return Double.toString(value3);
        }
    }

    public static class Text extends PdfObject
    {
        String text;

        Text(Object value)
        {
            super(value);

            if ( value instanceof String )
            {
                this.text = (String) value;
            }
            else if ( value instanceof PDFString )
            {
                this.text = ((PDFString) value).value;
            }
        }

        @Override
        public void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            // With an owning object, its writeString produces the bytes; without one,
            // LinkUtils.encodeString does.
            if ( iobj != null )
            {
                iobj.writeString(text, output);
            }
            else
            {
                output.writeBytes(LinkUtils.encodeString(text, null, false));
            }
        }

        @Override
        public boolean equals(Object aObj)
        {
            // Equal only to a java.lang.String holding the same text, never to another Text.
            if ( aObj instanceof String )
            {
                return text.equals(aObj);
            }

            return false;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Stores its text without the leading slash. Equality is inherited from Text, so new
     * Name("/Type") equals the String "Type".
     */
    public static final class Name extends Text
    {
        public final String  toNameString()
        {
            return ( "/" + this.text );
        }

        Name(Object value)
        {
            super(value);

            if ( this.text.charAt(0) == '/' )
            {
                this.text = this.text.substring(1);
            }
        }

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            // The slash is written back here and the bare text is escaped by LinkUtils.escapeName.
            output.writeBytes("/" + LinkUtils.escapeName(text));
        }

        /**
         * Accepts the name with or without its slash; null gives false.
         */
        final boolean matches(String name)
        {
            if ( name == null )
            {
                return false;
            }

            if ( name.charAt(0) == '/' )
            {
                name = name.substring(1);
            }

            return text.equals(name);
        }

        @Override
        public final int hashCode()
        {
            return text.hashCode();
        }

        @Override
        public final String toString()
        {
            return this.toNameString();
        }
    }

    public static final class Reference extends PdfObject
    {
        int objectNumber;
        int generation;

        public Reference(Object value)
        {
            super(value);

            if ( value instanceof IndirectRef )
            {
                IndirectRef r = (IndirectRef) value;

                this.objectNumber = r.objectNumber;
                this.generation = r.generation;
            }
        }

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            // Locale.US keeps the digits ASCII whatever the default locale is.
            output.writeBytes(String.format(java.util.Locale.US, "%d %d R", objectNumber, generation));
        }

        public final void writeIndirectObject(DataOutput output, IndirectObject owner, PdfObject value) throws IOException
        {
            output.writeBytes(String.format(java.util.Locale.US, "%d %d obj\n", objectNumber, generation));
            value.writeTo(output, owner);

            // A stream already ends with a newline after endstream, so no extra one is written.
            if ( !(value instanceof Stream) )
            {
                output.write('\n');
            }

            output.writeBytes("endobj\n");
        }
    }

    public static abstract class Container extends PdfObject implements Iterable<PdfObject>
    {
        Container(Object value)
        {
            super(value);
        }

        /**
         * Arrays ignore the key and append the value.
         */
        abstract void put(Name key, PdfObject value);

        public static PdfObject wrapContainer(Object tree)
        {
            if ( tree instanceof PDFArray )
            {
                return new Array2(tree);
            }

            if ( tree instanceof PDFDict )
            {
                return new Dictionary(tree);
            }

            return null;
        }
    }

    public static final class Dictionary extends Container
    {
        /**
         * Keys are stored without the slash, and HashMap order means entries are written in no
         * fixed order.
         */
        Map<String, PdfObject> map = new HashMap<String, PdfObject>();

        Dictionary(Object value)
        {
            super(value);

            if ( value instanceof PDFDict )
            {
                PDFDict dict = (PDFDict) value;

                for ( String key : (Set<String>) dict.keySet() )
                {
                    this.put(new Name(key), PdfObject.wrap(dict.get(key)));
                }
            }
        }

        /**
         * Takes the key with or without its slash: setValue("/Length", x) and getValue("Length")
         * reach the same entry.
         */
        final PdfObject getValue(String key)
        {
            Name name = new Name(key);

            return map.get(name.text);
        }

        @Override
        final void put(Name key, PdfObject value)
        {
            this.map.put(key.text, value);
        }

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            PdfObject value;

            output.writeBytes("<<");

            for ( String key : map.keySet() )
            {
                Name name = new Name(key);

                name.writeTo(output, iobj);
                output.writeBytes(" ");
                value = map.get(key);
                // No separator is written between pairs; each following key starts with its own
                // slash.
                value.writeTo(output, iobj);
            }

            output.writeBytes(" >>");
        }

        public final void setValue(String name, PdfObject value)
        {
            Name key = new Name(name);

            this.map.put(key.text, value);
        }

        public final void remove(String name)
        {
            Name key = new Name(name);

            this.map.remove(key.text);
        }

        @Override
        public final Iterator<PdfObject> iterator()
        {
            return map.values().iterator();
        }

        @Override
        public final String toString()
        {
            StringBuffer buffer = new StringBuffer("{");
            LinkUtils.Separator  sep = new LinkUtils.Separator(", ");
            
            for ( String key : map.keySet() )
            {
                buffer.append(sep);
                buffer.append(key).append(":").append(map.get(key).toString());
            }

            buffer.append("}");
            
            return buffer.toString();
        }
    }

    public static final class Array2 extends Container
    {
        List<PdfObject> items = new ArrayList<PdfObject>();

        Array2(Object value)
        {
            super(value);

            if ( value instanceof PDFArray )
            {
                PDFArray array = (PDFArray) value;

                for ( int ii = 0; ii < array.items.size(); ++ii )
                {
                    Object raw = array.getRaw(ii);

                    // Raw, unresolved entries are wrapped, so references stay references in the
                    // copy.
                    this.put(null, PdfObject.wrap(raw));
                }
            }
        }
        
        @Override
        public final String toString()
        {
            String  retVal = "[";

            if ( !items.iterator().hasNext() )
            {
                // An array with no items gives an empty string, not brackets.
                return "";
            }

            LinkUtils.Separator sep = new LinkUtils.Separator(", ");
            
            for ( PdfObject item : items )
            {
                retVal += (sep + item.toString());
            }
            
            retVal += "]";
            
            return retVal;
        }
        
        /**
         * The array given must hold at least two entries.
         */
        Array2(PdfObject[] array)
        {
            super(null);

            // only the first two entries are taken
            for ( int ii = 0; ii < 2; ++ii )
            {
                this.put(null, array[ii]);
            }
            
        }

        final void removeAt(int index)
        {
            this.items.remove(index);
        }

        @Override
        final void put(Name key, PdfObject value)
        {
            items.add(value);
        }

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            PdfObject item;

            output.writeBytes("[");

            for ( int ii = 0; ii < items.size(); ++ii )
            {
                item = items.get(ii);

                if ( ii > 0 )
                {
                    output.write(' ');
                }
                item.writeTo(output, iobj);
            }

            output.writeBytes("]");
        }

        @Override
        public final Iterator<PdfObject> iterator()
        {
            return items.iterator();
        }
    }

    public static final class Stream extends PdfObject
    {
        Dictionary dictionary;
        long       length = 0;
        byte[]     data;

        @Override
        public final void writeTo(DataOutput output, IndirectObject iobj) throws IOException
        {
            // iobj must be non-null here. The stored data is kept as it is; only the written
            // bytes are encrypted.
            byte[] out = data;

            if ( iobj.resolver.encrypted )
            {
                out = iobj.resolver.encryptBytes(this.data, iobj.objectNumber, iobj.generation);
                // Encryption can change the byte count, so /Length is set to the encrypted size
                // before the dictionary is written; that value stays in the dictionary afterwards.
                this.dictionary.setValue("/Length", new Integer(out.length));
            }

            this.dictionary.writeTo(output, iobj);

            output.writeBytes("\nstream\n");

            output.write(out, 0, out.length);

            output.writeBytes("\nendstream\n");
        }

        Stream(Object value)
        {
            super(value);

            // A null value gives an empty dictionary and leaves data null.
            if ( value == null )
            {
                this.dictionary = new Dictionary(null);

                return;
            }

            if ( value instanceof PdfInput )
            {
                PdfInput  input = (PdfInput) value;
                
                this.dictionary = new Dictionary((input).getDict());
                
                Object temp = input.getDict().getResolved("/Length");
                int    len  = 0;
                
                if ( temp instanceof java.lang.Integer )
                {
                    len = (java.lang.Integer)temp;
                }

                // Only a resolved Integer /Length above zero reads data; otherwise data stays
                // null. If the read fails, the buffer stays allocated with its unread bytes at
                // zero.
                if ( len > 0 )
                {
                    this.data   = new byte[len];

                    try
                    {
                        input.read(this.data, 0, len);
                    }
                    catch ( IOException ioe )
                    {
                    }
                }
            }
        }

        @Override
        public final String toString()
        {
            String out = null;

            // Decodes the bytes as UTF-8; with no data the result is null.
            if ( (data != null) && (data.length > 0) )
            {
                try
                {
                    out = new String(data, "UTF-8").toString();
                }
                catch ( Exception e)
                {

                }
            }
            
            return out;
        }
    }
}
