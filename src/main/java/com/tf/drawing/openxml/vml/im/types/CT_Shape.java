/*
 * Turns the attributes of a VML shape element, as delivered by SAX, into values the drawing code
 * uses: adjustment lists, coordinate origin and size, colors, fill and stroke flags, text insets,
 * opacity, path, stroke weight, style map, shape type number, point lists and wrap coordinates.
 * Every method is static and reads only the Attributes it is given, so calls can come in any
 * order. Absent attributes mostly yield a default or null. Lengths go through CSS2UnitValue, so
 * insets and points come back in twips and stroke weight in points.
 */
package com.tf.drawing.openxml.vml.im.types;

import com.tf.base.TFLog;
import com.tf.common.openxml.StringSplitter;
import com.tf.common.openxml.types.ComplexType;
import com.tf.drawing.MSOColor;
import com.tf.drawing.openxml.vml.im.CSS2UnitValue;
import com.tf.drawing.vml.VmlPath;
import com.tf.drawing.vml.VmlParser;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CT_Shape extends ComplexType
{
    /**
     * Returns null when adj is absent or when any entry is not an integer, after logging the
     * failure. Otherwise it returns one slot per comma-separated entry, and an empty entry leaves
     * its slot null, so "100,200" gives [100, 200].
     */
    public static Integer[] parseAdjustments(Attributes attributes)
    {
        if (ComplexType.hasAttribute(null, "adj", attributes))
        {
            Integer[] ret = null;
            try
            {
                String strAdj = attributes.getValue("adj");
                if (strAdj != null)
                {
                    String[] splited = VmlParser.split(strAdj, ",");
                    if (splited != null)
                    {
                        ret = new Integer[splited.length];
                        for (int i = 0; i < ret.length; ++i)
                        {
                            if (splited[i].length() != 0)
                            {
                                ret[i] = Integer.parseInt(splited[i]);
                            }
                        }
                    }
                    else
                    {
                        // A null split result or a null attribute value still yields a one-slot
                        // array holding null rather than null itself.
                        ret = new Integer[1];
                    }
                }
                else
                {
                    ret = new Integer[1];
                }
            }
            catch (NumberFormatException nfex)
            {
                TFLog.warn(TFLog.Category.DRAWING, nfex.getMessage(), nfex);
                ret = null;
            }
            return ret;
        }
        return null;
    }
    
    /**
     * Returns null unless coordorigin is present and splits into exactly two parts, which become
     * the x and y of the Point.
     */
    public static Point parseCoordOrigin(Attributes attributes)
    {
        Point ret = null;
        if (ComplexType.hasAttribute(null, "coordorigin", attributes))
        {
            String strCoordOrigin = attributes.getValue("coordorigin");
            String[] splited = VmlParser.split(strCoordOrigin, ",");
            if (splited != null && splited.length == 2)
            {
                ret = new Point(VmlParser.parseInt(splited[0]), VmlParser.parseInt(splited[1]));
            }
        }
        return ret;
    }
    
    /**
     * Follows the same rules as parseCoordOrigin: exactly two parts give width and height,
     * anything else gives null.
     */
    public static Dimension parseCoordSize(Attributes attributes)
    {
        Dimension ret = null;
        if (ComplexType.hasAttribute(null, "coordsize", attributes))
        {
            String strCoordSize = attributes.getValue("coordsize");
            String[] splited = VmlParser.split(strCoordSize, ",");
            if (splited != null && splited.length == 2)
            {
                ret = new Dimension(VmlParser.parseInt(splited[0]), VmlParser.parseInt(splited[1]));
            }
        }
        return ret;
    }
    
    /**
     * Falls back to MSOColor.DEFAULT_FILL_COLOR when fillcolor is absent; otherwise the text is
     * handed to ST_ColorType.parseColor.
     */
    public static MSOColor parseFillColor(Attributes attributes) throws SAXException
    {
        MSOColor color = MSOColor.DEFAULT_FILL_COLOR;
        if (ComplexType.hasAttribute(null, "fillcolor", attributes)) //$NON-NLS-1$
        {
            String fillColor = attributes.getValue("fillcolor");
            color = ST_ColorType.parseColor(fillColor);
        }
        return color;
    }
    
    /**
     * A shape counts as filled unless a filled attribute says otherwise.
     */
    public static boolean isFilled(Attributes attributes) throws SAXException
    {
        boolean isFilled = true;
        if (ComplexType.hasAttribute(null, "filled", attributes))
        {
            isFilled = ST_TrueFalse.parse(attributes.getValue("filled")).toBoolean();
        }
        return isFilled;
    }
    
    /**
     * Defaults are top 72, left 144, bottom 72 and right 144, in the same units as parsed entries.
     * The attribute lists left, top, right and bottom, and a missing or empty entry keeps its
     * default.
     */
    public static Insets parseInset(Attributes attributes)
    {
        Insets insets = new Insets(72, 144, 72, 144);
        String strInset = attributes.getValue("inset");
        // Spaces become commas so that space- and comma-separated lists split alike; only the
        // first row of the table is read.
        strInset = strInset.replaceAll(" ", ",");
        String[][] splitedData = StringSplitter.splitTable(strInset, ",", ";");
        if (splitedData.length > 0 && splitedData[0].length > 0)
        {
            if (splitedData[0].length > 0)
            {
                if (splitedData[0][0].length() > 0)
                {
                    // Unit-less entries count as points: "5pt" or "5" gives 100 twips, and "0.1in"
                    // gives 144.
                    insets.left = Math.round(CSS2UnitValue.toTwips(splitedData[0][0], CSS2UnitValue.Unit.pt));
                }
            }
            if (splitedData[0].length > 1)
            {
                if (splitedData[0][1].length() > 0)
                {
                    insets.top = Math.round(CSS2UnitValue.toTwips(splitedData[0][1], CSS2UnitValue.Unit.pt));
                }
            }
            if (splitedData[0].length > 2)
            {
                if (splitedData[0][2].length() > 0)
                {
                    insets.right = Math.round(CSS2UnitValue.toTwips(splitedData[0][2], CSS2UnitValue.Unit.pt));
                }
            }
            if (splitedData[0].length > 3)
            {
                if (splitedData[0][3].length() > 0)
                {
                    insets.bottom = Math.round(CSS2UnitValue.toTwips(splitedData[0][3], CSS2UnitValue.Unit.pt));
                }
            }
        }
        return insets;
    }
    
    public static ST_InsetMode parseInsetMode(Attributes attributes) throws SAXException
    {
        // Looks up insetmode by the Office namespace URI and local name, not by qualified name as
        // the other methods do.
        return ST_InsetMode.parse(attributes.getValue("urn:schemas-microsoft-com:office:office", "insetmode")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static double parseOpacity(Attributes attributes) throws SAXException
    {
        double opacity = 1.0;
        if (ComplexType.hasAttribute(null, "opacity", attributes))
        {
            opacity = ST_Double.parse(attributes.getValue("opacity"));
        }
        return opacity;
    }
    
    /**
     * Returns null when no path attribute is present.
     */
    public static VmlPath parsePath(Attributes attributes)
    {
        VmlPath path = null;
        if (ComplexType.hasAttribute(null, "path", attributes))
        {
            String strPath = attributes.getValue("path");
            path = new VmlPath(strPath);
        }
        return path;
    }
    
    /**
     * Falls back to MSOColor.DEFAULT_STROKE_COLOR when strokecolor is absent; otherwise the text
     * goes to ST_ColorType.parseColor.
     */
    public static MSOColor parseStrokeColor(Attributes attributes) throws SAXException
    {
        MSOColor color = MSOColor.DEFAULT_STROKE_COLOR;
        if (ComplexType.hasAttribute(null, "strokecolor", attributes)) //$NON-NLS-1$
        {
            String strokeColor = attributes.getValue("strokecolor");
            color = ST_ColorType.parseColor(strokeColor);
        }
        return color;
    }
    
    public static boolean isStroked(Attributes attributes) throws SAXException
    {
        boolean isStroked = true;
        if (ComplexType.hasAttribute(null, "stroked", attributes))
        {
            isStroked = ST_TrueFalse.parse(attributes.getValue("stroked")).toBoolean();
        }
        return isStroked;
    }

    /**
     * Unit-less values are taken as EMU and the result is in points: "12700" gives 12700 / 635 =
     * 20 twips, then 20 / 20 = 1 point, while "2pt" gives 2. A missing attribute or unparsable
     * text is logged and falls back to 1.0.
     */
    public static double parseStrokeWeight(Attributes attributes)
    {
        double strokeWeight = 1.0;
        
        String strStrokeWeight = attributes.getValue("strokeweight");
        try
        {
            strokeWeight = CSS2UnitValue.toPoints(strStrokeWeight, CSS2UnitValue.Unit.emu);
        }
        catch (NumberFormatException nfex)
        {
            TFLog.info(TFLog.Category.DRAWING, nfex.getMessage(), nfex);
            strokeWeight = 1.0;
        }
        return strokeWeight;
    }
    
    /**
     * Splits style on ';' into property/value pairs. Names are lowercased and trimmed; values are
     * trimmed and lose one pair of matching quotes, so "Width: '10pt'" maps width to 10pt. Tokens
     * with no colon, or starting with one, are skipped, and a repeated property keeps its last
     * value.
     */
    public static HashMap<String, String> parseStyle(Attributes attributes)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        String style = attributes.getValue("style");
        if (style != null)
        {
            StringTokenizer stringTokenizer = new StringTokenizer(style, ";");

            while (stringTokenizer.hasMoreTokens())
            {
                String token = stringTokenizer.nextToken();
                int f = token.indexOf(":");
                if (f > 0)
                {
                    String property = token.substring(0, f).toLowerCase().trim();
                    String value = token.substring(f + 1).trim();
                    if (((value.startsWith("\"") == true) && (value.endsWith("\"") == true))
                            || ((value.startsWith("'") == true) && (value.endsWith("'") == true)))
                    {
                        value = value.substring(1, value.length() - 1);
                    }

                    map.put(property, value);
                }
            }
        }
        return map;
    }
    
    /**
     * Extracts the number from references such as "#_x0000_t75", returning 75, because
     * substring(9) drops the nine-character prefix. Any other value, including a missing
     * attribute, gives 0, and a digit run too large for an int makes parseInt throw
     * NumberFormatException.
     */
    public static int parseType(Attributes attributes)
    {
        String type = attributes.getValue("type");
        if (type != null)
        {
            if (type.matches("#_x0000_t[0-9]+"))
            {
                type = type.substring(9);
                return Integer.parseInt(type);
            }
        }
        return 0;
    }
    
    /**
     * Points are x,y pairs with spaces treated as commas, so "0,0 10pt,5" gives (0,0) and (200,5):
     * unit-less numbers stay as twips, and suffixed ones are converted and rounded. An odd number
     * of entries throws SAXException, and an empty entry counts as 0.
     */
    public static Point[] parsePoints(Attributes attributes) throws SAXException
    {
        String strPoints = attributes.getValue("points");
        String[] splitedPoints = StringSplitter.split(strPoints.replace(' ', ','), ","); //$NON-NLS-1$
        if (splitedPoints == null || splitedPoints.length % 2 != 0)
        {
            throw new SAXException("invalid points : " + strPoints); //$NON-NLS-1$
        }
        
        Point[] points = new Point[splitedPoints.length/2];
        // j counts output points, while i advances by two only after both coordinates parse. A
        // failure is rethrown as SAXException quoting the x entry, even when y was the one that
        // failed.
        for (int i = 0, j = 0; i < splitedPoints.length; j++)
        {
            int x = 0, y = 0;
            try
            {
                x = splitedPoints[i].equals("") ? 0 : Math.round(CSS2UnitValue.toTwips(splitedPoints[i],
                        CSS2UnitValue.Unit.twip));
                y = splitedPoints[i + 1].equals("") ? 0 : Math.round(CSS2UnitValue.toTwips(splitedPoints[i + 1],
                        CSS2UnitValue.Unit.twip));
                points[j] = new Point(x, y);
                i += 2;
            }
            catch (NumberFormatException nfex)
            {
                throw new SAXException("number format exception : " //$NON-NLS-1$
                        + splitedPoints[i]);
            }
        }
        
        return points;
    }
    
    /**
     * Uses the same pairing as parsePoints, but commas become spaces before splitting, and entries
     * must be plain integers, used without units or scaling; an empty entry counts as 0.
     */
    public static Point[] parseWrapCoords(Attributes attributes) throws SAXException
    {
        String strWrapCoords = attributes.getValue("wrapcoords");
        String[] splitedWrapCoords = StringSplitter.split(strWrapCoords.replace(',', ' '), " "); //$NON-NLS-1$
        if (splitedWrapCoords == null || splitedWrapCoords.length % 2 != 0)
        {
            throw new SAXException("invalid wrapcoords : " + strWrapCoords); //$NON-NLS-1$
        }

        Point[] wrapCoords = new Point[splitedWrapCoords.length/2];
        for (int i = 0, j = 0; i < splitedWrapCoords.length; j++)
        {
            int x = 0, y = 0;
            try
            {
                x = splitedWrapCoords[i].equals("") ? 0 : Integer.parseInt(splitedWrapCoords[i]); //$NON-NLS-1$
                y = splitedWrapCoords[i + 1].equals("") ? 0 : Integer.parseInt(splitedWrapCoords[i + 1]); //$NON-NLS-1$
                wrapCoords[j] = new Point(x, y);
                i += 2;
            }
            catch (NumberFormatException nfex)
            {
                throw new SAXException("number format exception : " //$NON-NLS-1$
                        + splitedWrapCoords[i]);
            }

        }

        return wrapCoords;
    }
}
