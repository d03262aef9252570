/*
 * Provides helpers for calc XML export and import. Colours are resolved through the workbook
 * colour table and converted to and from "#rrggbb" strings, and inches are converted to and from
 * pixels through UnitUtils points. Header and footer fields are encoded as XML-escaped "&"-codes,
 * and sizes are scaled between Calc and Excel by HEIGHT_MODIFIER. All members are static, and the
 * private constructor keeps the class from being instantiated.
 */
package com.tf.cvcalc.filter.util;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.HeaderField;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.util.UnitUtils;
import com.tf.spreadsheet.doc.util.XmlUtils;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Locale;

public class CalcXmlUtils extends XmlUtils
{
    /**
     * Number format set up once in the static block below.
     */
    private static NumberFormat m_format;
    
    private CalcXmlUtils()
    {

    }
    
    public static final Color extractColor(Workbook wb, byte colorIndex){
        ColorTable colorTable = wb.getColorTable();
        return colorTable.getColor(colorIndex);
    }
    
    /**
     * Uses the format's direct rgbColor when colorExtType is 1, and its palette colorIndex in
     * every other case.
     */
    public static final Color extractColor(Workbook wb, CellFormat cellFormat){
        ColorTable colorTable = wb.getColorTable();
        
        if (cellFormat.colorExtType != 0 && cellFormat.colorExtType == 1) {
            return colorTable.getColor(cellFormat.rgbColor);            
        }
        
        return colorTable.getColor(cellFormat.colorIndex);
    }
    
    /**
     * Each channel is written as lowercase hex, and a single digit is zero-padded to two. For
     * example, a channel of 10 becomes "0a".
     */
    public static final String color2String(Color color){
        String r = Integer.toHexString(color.a());        
        String g = Integer.toHexString(color.c());        
        String b = Integer.toHexString(color.d());        
        
        if(r.length() == 0){
            r = "00"; //$NON-NLS-1$
        }else if(r.length() == 1){
            r = "0" + r; //$NON-NLS-1$
        }
        
        if(g.length() == 0){
            g = "00"; //$NON-NLS-1$
        }else if(g.length() == 1){
            g = "0" + g; //$NON-NLS-1$
        }
        
        if(b.length() == 0){
            b = "00"; //$NON-NLS-1$
        }else if(b.length() == 1){
            b = "0" + b; //$NON-NLS-1$
        }
        
        return "#" + r.substring(r.length() - 2, r.length()) + g.substring(r.length() - 2, r.length()) + b.substring(r.length() - 2, r.length()); //$NON-NLS-1$        
    }
    
    /**
     * Accepts only a 7-character "#rrggbb" string. For example, "#ff8000" gives (255, 128, 0).
     * Null, a wrong length, a missing '#' or a non-hex digit all give null.
     */
    public static final Color string2Color(String str){
        if(str == null){
            return null;
        }
        
        char [] chars = str.toCharArray();
        if( chars.length != 7 || chars[0] != '#'){
            return null;
        }
        
        String r = new String(chars, 1, 2);
        String g = new String(chars, 3, 2);
        String b = new String(chars, 5, 2);
        
        int ri = 0;
        int gi = 0;
        int bi = 0;
        
        Color color = null;
        try {
            ri = Integer.parseInt(r, 16);            
            gi = Integer.parseInt(g, 16);
            bi = Integer.parseInt(b, 16);
            color = new Color(ri, gi, bi);            
        } catch (NumberFormatException e) {
        }
        
        return color;
    }

    public static double inchFromPixel(int pixel, boolean defaultDPI)
    {
        // A pixel count is converted to points and divided by 72, the number of points in an inch.
        return UnitUtils.toPoint(pixel, defaultDPI) / 72.0;
    }
   
    public static int pixelFromInch(double inch, boolean defaultDPI)
    {
        return UnitUtils.toPixel(UnitUtils.inchToPoint(inch), defaultDPI);
    }
    
    /**
     * The default locale is used, with at most two fraction digits.
     */
    static
    {
        m_format = NumberFormat.getNumberInstance(Locale.getDefault());
        m_format.setMaximumFractionDigits(2);
    }

    
    /**
     * Builds a header/footer code with ampersands and quotes already escaped for XML. When
     * element.code is non-zero, font settings that differ from font table entry 0 come first. For
     * example, a font "Arial" at size 12 over a different base font gives
     * "&amp;&quot;Arial&quot;&amp;12". After that, a string value is appended as is, and any other
     * value becomes "&amp;" followed by one type letter.
     */
    public static String convertHFInfoElementToString(Sheet sheet, HeaderField element)
    {
        Object value = element.value;
        StringBuffer str = new StringBuffer();
        
        short index = element.code;      
        if (index != 0) {
                ColumnFormat format = (ColumnFormat)sheet.getWorkbook().fontTable.get(index);
                ColumnFormat basicformat = (ColumnFormat)(sheet.getWorkbook().fontTable.get(0));
                
                String fontname = format.fontName;
                if(fontname.equals(basicformat.fontName) == false) {
                        str.append("&amp;"); //$NON-NLS-1$
                        str.append("&quot;"); //$NON-NLS-1$
                        str.append(fontname);
                        str.append("&quot;"); //$NON-NLS-1$
                }
                
                if(format.getFontSize() != basicformat.getFontSize()){
                        str.append("&amp;"); //$NON-NLS-1$
                        // Only a size different from font table entry 0 is written, as a bare
                        // number after the escaped ampersand.
                        str.append(format.getFontSize());
                }
                
                if(format.getUnderline() == 1){
                        str.append("&amp;U"); //$NON-NLS-1$
                }
                
                if(format.getUnderline() == 2){
                        str.append("&amp;E"); //$NON-NLS-1$
                }
                
                if(format.isStrikeout()){
                         str.append("&amp;S"); //$NON-NLS-1$
                }                
                
                if(format.isSuperscript()){
                        str.append("&amp;X"); //$NON-NLS-1$
                }
                
                if(format.isSubscript()){
                        str.append("&amp;Y"); //$NON-NLS-1$
                }
        }

        if (value instanceof String) {
                str.append(value.toString());
        } else {               
                str.append("&amp;"); //$NON-NLS-1$
            if (value.equals(HeaderField.TYPE_ONE)) {
                                str.append('P');
                    }
            if (value.equals(HeaderField.TYPE_BOOLEAN)) {
                                str.append('N');
                    }
            if (value.equals(HeaderField.TYPE_DATE)) {
                                str.append('D');
                    }
            if (value.equals(HeaderField.TYPE_TIME)) {
                                str.append('T');
                    }
            // Appends F for a file-name field, or else A for a page-number field. These are the
            // last two checks, so no other type produces a second letter after this point.
            if (value.equals(HeaderField.TYPE_FILE_NAME)) {
                                str.append('F');
                    }else if (value.equals(HeaderField.TYPE_PAGE_NUMBER)) {
                                str.append('A');
                    }
        }

        com.tf.base.TFLog.trace(com.tf.base.TFLog.Category.CALC, ">>>>>> export str : " + str); //$NON-NLS-1$
        return str.toString();
    }
    
    /**
     * Calc 와 Excel 사이의 column width & row height 변환 비율
     */
    public static final double HEIGHT_MODIFIER = 0.066666667;
    
    /**
     * Calc 에서의 크기를 엑셀로 변경
     * @param size
     * @return
     */
    public static double convertToExcelSizeForWindow(double size){        
        // Excel sizes are the Calc size divided by the ratio. For example, 1.0 becomes about 15.
        return ( size / HEIGHT_MODIFIER );
    }
    
    
    /**
     * Excel에서의 크기를 Calc 에 적당한 사이즈로 변경
     * @param size
     * @return
     */
    public static double convetToCalcSizeForWindow(double size){
        // The inverse of convertToExcelSizeForWindow: multiplying by the ratio turns 15 into about
        // 1.0.
        return ( size * HEIGHT_MODIFIER );
    }
    
    public static String getRegionString(byte[] data){
        return null;
    }
    
   
}
