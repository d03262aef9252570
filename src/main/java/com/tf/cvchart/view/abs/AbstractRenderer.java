/*
 * Base class for drawing chart parts onto a target of type G. It turns palette indexes and theme
 * colours into ARGB values, and it reads area, line, border and fill-effect records to decide
 * whether a shape gets a flat fill, a gradient, a shadow, an outline or nothing. The pixel work
 * goes to abstract fill, gradient and text methods in subclasses, and lines go to the
 * LineStyleRenderer built in the constructor. A colour of 0 from mapColorIndex means "draw
 * nothing", and most branches below test for it. setTarget must point both this renderer and its
 * line renderer at the same target before drawing.
 */
package com.tf.cvchart.view.abs;

import com.tf.cvchart.doc.CellInfo2;
import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.BorderRecord;
import com.tf.cvchart.doc.rec.ErrorBarRecord;
import com.tf.cvchart.view.ctrl.data.PointStyle;
import com.tf.cvchart.view.ctrl.data.SeriesStyle;
import com.tf.cvchart.view.ctrl.data.StrokeData;
import com.tf.cvchart.view.ctrl.util.ShapeDrawUtil;
import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.MSOColor;
import com.tf.drawing.ShapeContainer;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.ColorPalette;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.FormatTable;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

/**
 * 차트의 각 부분을 그리는 객체입니다. 
 * 드로잉 컨텍스트에 대한 색깔 테이블 등의 정보를 가지고 있습니다.
 */
public abstract class AbstractRenderer<G> {
    /**
     * Drawing target; setTarget also copies it to drawer, so the two stay the same.
     */
    protected G target;
    private static ThreadLocal<float[]> sharedFloats = new ThreadLocal<float[]>();
    
    /**
     * Passed as the dpi argument of every drawer call, so it multiplies stroke widths through
     * LineStyleRenderer.scaleStrokeWidth.
     */
    public float zoom = 1;  // 현재 차트의 종배율. (그림의 두께에 반영됨.)
    
    // 그리기에 필수적인 객체들
    protected FormatTable formatTable;
    /**
     * Palette that mapColorIndex reads; it comes from the workbook in the public constructor.
     */
    protected ColorTable paletteTable;
    /**
     * Theme colours are read from this only when it is an IShape; when it is null, formats with a
     * theme colour fall back to their palette index.
     */
    protected ShapeContainer fillContext;
    
    /**
     * Created once in the constructor; drawOutline and drawLineCoords stroke every line and
     * outline through it.
     */
    public LineStyleRenderer<G, ?> drawer;
	
	/**
	 * createLineRenderer runs while this constructor is still executing, before subclass field
	 * initializers, so an override must not depend on subclass fields.
	 */
	private AbstractRenderer(FormatTable formatTable, ColorTable paletteTable, ShapeContainer fillContext) {
	    this.formatTable = formatTable;
        this.paletteTable  = paletteTable;
        this.fillContext = fillContext;
	    drawer = createLineRenderer();
	}
	
	/**
	 * Takes the format and colour tables from the workbook; the background container becomes
	 * fillContext.
	 */
	public AbstractRenderer(Workbook workbook,ShapeContainer background) {
	    this(workbook.formatTable, workbook.getColorTable(), background);
	}
	
	/**
	 * 현재 종배율을 저장합니다. (그림의 두께에 반영됨.)
	 */
	public void setZoom(float zoom) {
	    this.zoom = zoom;
	}
	
	/**
	 * 그리기 타겟을 설정합니다.
	 */
	public final void setTarget(G target) {
        this.target = target;
	    // The line renderer draws on its own copy of the target, so it must be updated in the same
	    // call.
	    drawer.target = target;
	}
	
	/**
	 * 색 인덱스를 RGB 값으로 바꿉니다.
	 */
	private int mapColorIndex(int colorIndex) {
		// Index 0x39 maps to 0. Callers treat a colour of 0 as "no color" and skip drawing; the
		// palette's colours are made opaque, so black is no 0.
		if (colorIndex == 0x39) {
			return 0;
		} else {
	    	// The cast keeps only the low 8 bits of the index, and the OR forces full alpha, so
	    	// any palette colour, black included, is nonzero.
	    	return 0xFF000000 | paletteTable.getColor((byte) colorIndex);
		}
	}


	//------------------------------------------------
	// 유틸리티 
	//------------------------------------------------
	/**
	 * 주어진 배율로 주어진 색을 계산해줍니다.
	 * 배율 1.0인 경우는 주어진 색입니다. 배율이 줄어들수록 색이 점점 어두워집니다.
	 * @param d 색의 배율.
	 * @return 주어진 배율에 해당하는 색.
	 */
	public int scaledColor(int index, double d) {
		// Example: d = 0.5 gives brightness 0.6 + 0.2 = 0.8, so a red channel of 200 becomes 160;
		// d >= 1 keeps the colour, and very low d is floored at 0.3 times.
		int rgb = mapColorIndex(index);
		if (rgb == 0) {
		    return 0;
		}
		double brightness = brightnessFactor(d);
		return ColorUtil.rgb(
			    (int) (ColorUtil.red(rgb) * brightness),
			    (int) (ColorUtil.green(rgb) * brightness),
			    (int) ((rgb & 0xFF) * brightness));
	}
	
	
    /**
     * 그릴 수 있니?
     */
    private static boolean hasVisibleArea(Shape shape, boolean includeEmpty) {
        if (shape == null) {
            return false;
        }
        // With includeEmpty, a zero-width or zero-height shape such as a straight line still
        // counts, which drawOutline needs; fills and shadows pass false and need both sides
        // positive.
        Rectangle shapeBounds = shape.getBounds();
        if (includeEmpty) {
        	return shapeBounds.width > 0 || shapeBounds.height > 0;
        } else {
            return shapeBounds.width > 0 && shapeBounds.height > 0;
        }
    }
	
	
	//------------------------------------------------
	// 그리기 
	//------------------------------------------------
	/**
	 * 셀을 그립니다.
	 */
	public final void drawCell(Rectangle bounds, CellInfo2 cell, boolean inset, boolean selected, PointStyle data) {
		// A null cell leaves all three formats null, so the area counts as hidden and the outline
		// falls back to data.dataPoint.
		AreaFormat areaFormat = (cell == null) ? null : cell.areaFormat;
		AxisFormatRecord lineFormat = (cell == null) ? null : cell.lineFormat;
		ErrorBarRecord fillEffect = (cell == null) ? null : cell.fillEffect;

		// data must not be null; its colour is the point's own fill colour and is used when the
		// area format is hidden.
		int color = mapColorIndex(data.colorIndex);

		// Inset drops one unit from width and height so that the right and bottom edges of the
		// outline stay inside bounds.
		Rectangle drawBounds = inset ? new Rectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1)
				: bounds;
		// Hidden area: fill with the point colour, or with opaque white when that colour is 0 but
		// the cell is selected.
		if (isHidden(areaFormat)) {
			if (color != 0) {
				fillPath(drawBounds, color);
			} else if (color == 0 && selected) {
				fillPath(drawBounds, 0xffffffff);
			}
		} else {
			// A visible, opaque area is first filled with its background colour; drawStyledShape
			// then paints the foreground over it.
			if (!isTransparent(areaFormat)) {
				fillPath(drawBounds, mapColorIndex(areaFormat.backgroundColorIndex));
			}
			// A transparent area is filled only when it is selected, with white as the highlight.
			if (isTransparent(areaFormat) && selected) {
				fillPath(drawBounds, 0xffffffff);
			}
		}

		// Style 0 selects the flat-fill path, and drawStyledShape repeats the same hidden or
		// transparent checks on the same format.
		drawStyledShape(drawBounds, selected, areaFormat, fillEffect, color, (byte) 0, false, 1);
        // The outline is drawn last so that it sits on top of every fill.
        drawOutline(drawBounds, lineFormat, data.dataPoint);
	}
	

	
	/**
	 * A theme colour resolved through the fill context (the theme of the sheet's drawing).
	 */
	private int themeRGB(MSOColor color) {
		// Alpha 255 makes theme colours fully opaque; a context that is not an IShape is passed as
		// null.
		return color.toColor(fillContext instanceof IShape ? (IShape) fillContext : null, 255).getRGB();
	}

	private static boolean usesDefaultLine(AxisFormatRecord fmtRecord) {
		// A null record and an automatic record both mean the caller's StrokeData supplies colour,
		// weight and dash style.
		return fmtRecord == null || fmtRecord.automatic; 
	}
	private static boolean isLineHidden(AxisFormatRecord fmtRecord) {
		// A null record is not hidden; only a record whose isNone() is true suppresses the line.
		return fmtRecord != null && fmtRecord.isNone();
	}
	
	
    public final void drawOutline(Shape s, AxisFormatRecord lineFormat, StrokeData data) {
        if (!hasVisibleArea(s, true)) {
            return;
        }
        
        // With no line format, or with automatic set, the outline comes from the StrokeData fallback,
        // and it is skipped when that color maps to 0.
        if (usesDefaultLine(lineFormat)) {
            int rgb = mapColorIndex(data.colorIndex);
            if (rgb != 0) {
                drawer.drawDashedShape(s, data.weight, data.dashStyle, rgb, zoom);
            }
            
        } else if (!isLineHidden(lineFormat)) {        	
	        int rgb;
	        // A theme colour is used only when the record has one and a fill context exists;
	        // otherwise the palette index applies.
	        if(lineFormat.hasThemeColor() && fillContext != null) {
	        	rgb = themeRGB(lineFormat.themeColor);
	        } else {
	        	rgb = mapColorIndex(lineFormat.colorIndex);
	        }
	        drawer.drawDashedShape(s, lineFormat.weight, lineFormat.pattern, rgb, zoom);
        }
    }

    //------------------------------------------------
	// Line(s)
	//------------------------------------------------
    public final void drawLine(Point2D line1st,Point2D line2nd, AxisFormatRecord fmt, StrokeData data) {
    	double x1 = line1st.getX(), y1 = line1st.getY(), x2 = line2nd.getX(), y2 = line2nd.getY();
    	drawLineCoords(x1, y1, x2, y2, fmt, data);
    }

    /**
     * Both endpoints are passed through unchanged; LineStyleRenderer skips a zero-length line.
     */
    public final void drawLineCoords(double x1, double y1, double x2, double y2, AxisFormatRecord fmt, StrokeData data) {
		// Unlike drawOutline, this branch draws even when the fallback color maps to 0.
		if (usesDefaultLine(fmt)) {
            int rgb = mapColorIndex(data.colorIndex);
            drawer.drawDashedLine(x1, y1, x2, y2 , data.weight, data.dashStyle, rgb, zoom);
            
        } else if (!isLineHidden(fmt)) {    
	        int rgb;
	        if(fmt.hasThemeColor() && fillContext != null) {
	        	rgb = themeRGB(fmt.themeColor);
	        } else {
	        	rgb = mapColorIndex(fmt.colorIndex);
	        }
	        drawer.drawDashedLine(x1, y1, x2, y2, fmt.weight, fmt.pattern, rgb, zoom);
        }
    }

	
	private static boolean isTransparent(AreaFormat fmt) {
        // Pattern 0 means no fill; a null format counts as not transparent.
        return fmt != null && fmt.pattern == 0;
    }
	
	private static boolean isHidden(AreaFormat fmt) {
        // Null and automatic formats both count as hidden, so the caller's default colour is used.
        return fmt == null || fmt.automatic;
    }
	
	
	
	/**
	 * Draws a marker at a point: with no border record, or an automatic one, size, style and
	 * colours come from the series style; otherwise they come from the border record, with theme
	 * colours preferred when a fill context exists.
	 */
	public final void drawBorderedShape(Point2D rect, boolean inset, BorderRecord bdStyle, SeriesStyle chartType) {
	    Point2D.Double r =
	        new Point2D.Double(rect.getX(), rect.getY());

	    if (bdStyle == null || bdStyle.automatic) {
	        ShapeDrawUtil.draw(this, r,
	                chartType.shapeData, (byte) chartType.style,
	                mapColorIndex(chartType.colorIndex),
	                mapColorIndex(chartType.altColorIndex),
	                inset, zoom, false, false);
	        
	    } else {
    	    short markerStyle = bdStyle.markerStyle;
    	    int markerSize = bdStyle.markerSize;
            final int bdColor;
            final int altCol;
            final ShapeContainer context = fillContext;
            final boolean hasThemeColor = bdStyle.hasThemeColor();
            if(hasThemeColor && context != null) {
            	// The primary marker colour comes from the theme colour or from the foreground
            	// palette index.
            	bdColor = hasThemeColor ? themeRGB(bdStyle.themeColor) : -1;
            } else {
            	bdColor = mapColorIndex(bdStyle.foregroundColorIndex);
            }
            final boolean hasSecondaryColor = bdStyle.hasSecondaryColor();
            if(hasSecondaryColor && context != null) {
            	// The second marker colour comes from the secondary theme colour or from the
            	// background palette index.
            	altCol = hasSecondaryColor ? themeRGB(bdStyle.secondaryColor) : -1;
            } else {
            	altCol = mapColorIndex(bdStyle.backgroundColorIndex);
            }
            ShapeDrawUtil.draw(this, r,
                markerSize, (byte) markerStyle, 
                bdColor,
                altCol,
                inset,
                zoom,
                bdStyle.roundCorners,
                bdStyle.shadow);
	    }
	}

    /**
     * Fills shape s by one of three cases: a hidden format uses color, a transparent format fills
     * only a selection highlight, and an opaque format uses its fill effect when one exists or
     * else its foreground index. Style 1 gives a radial gradient and styles 2 and 3 a linear one.
     * thickness below 1 darkens colours, and defaultMethod applies it to the foreground colour.
     */
    public void drawStyledShape(Shape s, boolean selected, AreaFormat fillFormat, ErrorBarRecord fillEffect, int color, byte style, boolean defaultMethod, double thickness) {
        if (!hasVisibleArea(s, false)) {
            return;
        }

        // For a hidden area, style 1 fills a radial gradient, styles 2 and 3 a linear gradient, and
        // any other style draws a flat fill that is skipped when the color is 0 and not selected.
        if (isHidden(fillFormat)) {
            if (isSolidStyle(style)) {
                fillGradient(s, color, ColorUtil.shade(color, 3), style, true);
            } else if (isDashedStyle(style)) {
                fillGradient(s, color, ColorUtil.softShade(color), style, false);
            } else if (color != 0) {
                fillPath(s, color);
            } else if (color == 0 && selected) {
                fillPath(s, 0xffffffff);
            }
        } else if (isTransparent(fillFormat)) 
        {
            if (selected) {
                fillPath(s, 0xffffffff);
            }
        } else 
        {
            boolean hasFillEffect = fillEffect != null;
            if (hasFillEffect)
            {
                if (isSolidStyle(style)) {
                    FillFormat fillData = fillEffect.shape.getFillFormat();
                    // The opacity property, read as a fraction of 1, is scaled to an alpha of 0 to
                    // 255 for the foreground colour.
                    int fgColor = fillData.getForeColor().toColor(fillEffect.shape, (int) (fillData.getDoubleProperty(FillFormat.OPACITY) * 255)).getRGB();
                    fillGradient(s, fgColor, ColorUtil.shade(fgColor, 3), style, true);
                }
                else if (fillEffect != null && hasVisibleArea(s, false)) {
                    FillFormat fillData = fillEffect.shape.getFillFormat();
                    MSOColor foreColor0 = fillData.getForeColor();
                    MSOColor backColor0 = fillData.getBackColor();
                    // The original colours are kept so that the changes below last only for the
                    // drawFormatted call.
                    int fgColorIndex0 = foreColor0.getValue();
                    int bgColorIndex0 = backColor0.getValue();
                    // A foreground value past the last default palette entry is written back as a
                    // new MSOColor; 78 becomes 65, and other values keep their number.
                    if (fgColorIndex0 > ColorPalette.DEFAULT_COLORS.length-1) {
                    	fillData.setForeColor(new MSOColor((fgColorIndex0==78)? 65: fgColorIndex0));
                    }
                    // Below full thickness, palette-type colours are darkened with the same
                    // brightness curve as scaledColor.
                    if (thickness < 1) {
                        if (foreColor0.getType() == 0) {
                            fillData.setForeColor(new MSOColor(scaleColor(fgColorIndex0, thickness)));
                            fillData.setBackColor(new MSOColor(scaleColor(bgColorIndex0, thickness)));
                        }
                    }
                    drawFormatted(s, fillEffect);
                    // Restores the shared fill format so that the document's colours are not
                    // changed by drawing.
                    fillData.setForeColor(foreColor0);
                    fillData.setBackColor(backColor0);
                }
                
            } else {
	        	// Index 0x39 is the "no colour" index, so the foreground draws nothing.
	        	if (fillFormat.foregroundColorIndex == 0x39) {
	        		return;
	        	}
                int rgb = defaultMethod
                    ? scaledColor(fillFormat.foregroundColorIndex, thickness)
                    : mapColorIndex(fillFormat.foregroundColorIndex);
                if (isSolidStyle(style)) {
                    // The radial gradient ends on a deeper shade (4) than the linear one (2).
                    fillGradient(s, rgb, ColorUtil.shade(rgb, 4), style, true);
                } else if (isDashedStyle(style)) {
                    fillGradient(s, rgb, ColorUtil.shade(rgb, 2), style, false);
                } else {
                    fillPath(s, rgb);
                }
            }
        }
    }
    
	private static boolean isDashedStyle(byte style) {
        return style == 2 || style == 3;
    }
	private static boolean isSolidStyle(byte style) {
	    return style == 1;
	}

    
    
	/**
	 * 	Thickness factor(가중치)
	 */
	private static double brightnessFactor(double rate) {
		// Maps rate linearly so that 1 gives 1.0 and 0 gives 0.6, then clamps to 0.3 to 1.0; for
		// example, rate -1 gives 0.2, which becomes 0.3.
		rate = .6 + .4 * rate;
		return rate > 1.0 ? 1.0 : rate < .3 ? .3 : rate;
	}
	
	
	/**
	 * To Support Line Style.
	 */
    private static int scaleColor(int v, double thickness) {
        int[] rgb = MSOColor.getRGBComponents(v);
        for(int ii = 0; ii < 3; ii++) {
            rgb[ii] = (int) (rgb[ii] * brightnessFactor(thickness));
        }
        // Packs the scaled channels as 0xRRGGBB with no alpha byte.
        return (rgb[0] << 16) + (rgb[1] << 8) + (rgb[2] << 0); 
    }
    
    
    
    /**
     * 패턴으로 그려줍니다.
     */
    private void fillGradient(Shape s, int color, int endColor, byte style, boolean radial) {
        Rectangle rect = s.getBounds();
        if (radial) {
            // The centre is the middle of the bounds and the radius is half the longer side; for
            // bounds (0,0,40,20) that is centre (20,10) and radius 20.
            fillRadialGradient(s, rect.x + (rect.width >> 1), rect.y + (rect.height >> 1), (rect.width > rect.height ? rect.width : rect.height) >> 1, color, endColor);
            return;
        }
        // radial is false only for styles 2 and 3 in drawStyledShape, so gradientPoint returns
        // non-null here.
        Point2D.Float start = gradientPoint(rect, style, true);
        Point2D.Float end = gradientPoint(rect, style, false);
        fillLinearGradient(s, start.x, start.y, color, end.x, end.y, endColor);
    }

    /**
     * Style 2 runs from the right edge to the left edge at a quarter of the height, and style 3
     * from the bottom to the top at a quarter of the width. For (0,0,40,20) style 2 that is (40,5)
     * to (0,5). Any other style returns null.
     */
    private static Point2D.Float gradientPoint(Rectangle rect, byte style, boolean start) {
        if (style == 1) {
            if (start) {
                return new Point2D.Float(rect.x + (rect.width >> 2), rect.y + (rect.height >> 2));
            } else {
                return new Point2D.Float(rect.x + rect.width, rect.y + rect.height);
            }
        } else if (style == 2) {
            if (start) {
                return new Point2D.Float(rect.x + rect.width, rect.y + (rect.height >> 2));
            } else {
                return new Point2D.Float(rect.x, rect.y + (rect.height >> 2));
            }
        } else if (style == 3) {
            if (start) {
                return new Point2D.Float(rect.x + (rect.width >> 2), rect.y + rect.height);
            } else {
                return new Point2D.Float(rect.x + (rect.width >> 2), rect.y);
            }
        }
        return null;
    }

	public final void drawCellShape(Shape s, AxisFormatRecord lineFormat, AreaFormat solidFormat, ErrorBarRecord fillEffect, StrokeData data, int defaultValue) {
		drawCellShapeWithMode(s, lineFormat, solidFormat, fillEffect, data, defaultValue, (byte) 0);
	}
	
	/**
	 * mode is passed on as the fill style, so 1 to 3 select gradients; the outline is drawn after
	 * the fill.
	 */
	public final void drawCellShapeWithMode(Shape s, AxisFormatRecord lineFormat, AreaFormat solidFormat, ErrorBarRecord fillEffect, StrokeData data, int defaultValue, byte mode) {
		drawStyledShape(s, false, solidFormat, fillEffect, mapColorIndex(defaultValue), mode, false, 1);
		this.drawOutline(s, lineFormat, data);
	}

    /**
     * Fills without an outline; color is a palette index and is mapped before the fill.
     */
    public final void drawShape(Shape base, AreaFormat solidFormat, ErrorBarRecord fillEffect, int color) {
        drawStyledShape(base, false, solidFormat, fillEffect, mapColorIndex(color), (byte) 0, false, 1);
    }
	

    
    /**
     * A shadow is drawn for an opaque area (a null format counts), for any fill effect, or for a
     * transparent area whose line is not hidden.
     */
    public final void drawShadow(Shape s, AreaFormat fillFormat, AxisFormatRecord fillLine, ErrorBarRecord fillEffect) {
        if (!hasVisibleArea(s, false)) {
            return;
        }
        if (!isTransparent(fillFormat) || fillEffect != null) {
            drawShadowPass(s, 0xff000000);
        } else if (!isLineHidden(fillLine)) {
            drawShadowPass(s, 0xff000000);
        }
    }

    /**
     * 말 그대로 그림자를 그려줍니다.
     */
    private void drawShadowPass(Shape s, int color) {
        // The shape is shifted 3 units right and down and the original is cut out of it, so the
        // shadow shows only beside the right and bottom edges.
        Shape shifted = AffineTransform.getTranslateInstance(3.0, 3.0).createTransformedShape(s);
        Area shadowPath = new Area(shifted);
        Area originalPath = new Area(s);
        shadowPath.subtract(originalPath);
        fillPath(shadowPath, 0xff000000);
    }

    public static boolean isOpaque(AreaFormat areaFmt) {
        // A null format counts as opaque, because isTransparent needs a non-null format.
        return !isTransparent(areaFmt);
    }

    public abstract int getStringWidth(int fontIndex, String str);

	//----------------------------------------------------
	// Abstract Methods
	//----------------------------------------------------
	public abstract void beginDraw();
	public abstract void translate(int x, int y);
	public abstract void clipRect(int x, int y, int width, int height);
	public abstract int measureChars(int fontIndex, char[] chars, int start, int count);
	public abstract void drawText(TextMeasurer txtMeasurer, Rectangle viewBounds);
	protected abstract void fillRadialGradient(Shape s, float cx, float cy, float r, int color0, int color1);
	protected abstract void fillLinearGradient(Shape s, float x0, float y0, int color0, float x1, float y1, int color1);
	public abstract void fillPath(Shape s, int color);
 	protected abstract void drawFormatted(Shape result, ErrorBarRecord fillEffect);
 	protected abstract float getLineHeight(ColumnFormat format);
 	public abstract void strokePath(Shape s, int color);
	public abstract void endDraw();
	public abstract void flush();
	public abstract void strokeShape(Shape shape, int pen);
	public abstract ScaleSource getTextMetrics(int fontIndex);
	
	/**
	 * Called from the constructor, so subclasses get their line renderer before any drawing.
	 */
	public abstract LineStyleRenderer<G, ?> createLineRenderer();

	/**
	 * Getters.
	 */
	public final ColumnFormat getFormat(int index) {
		// index is passed to the format table unchanged, with no range fallback.
		return formatTable.get(index);
	}
	public final int indexOfFormat(ColumnFormat format) {
		return formatTable.indexOf(format);
	}
	public final float getFontSize(int index) {
		return getFormat(index).size;
	}
	public int measureText(int index, String text) {
		return getStringWidth(index, text);
	}
	
	public abstract static class ScaleSource {
		public abstract float getScale();
	}
	
	/**
	 * Utilities
	 */
	public int measureRoundedTextHeight(String text, int index, boolean lineFeedExist) {
		// Rounds half up to the nearest whole unit, such as 14.5 to 15.
		return (int) Math.round(measureTextHeight(text, index, false, lineFeedExist));
	}
	public double measureTextHeight(String text, int index, boolean unused, boolean lineFeedExist) {
		// The base height is one line in the format at index; null text, or lineFeedExist false,
		// gives exactly that one line.
		double height = getLineHeight(getFormat(index));
		if (lineFeedExist && text != null) {
			int i, len = text.length(), n;
			// The line count starts at 1 and grows by one per '\n'. For example, "a\nb\nc" gives 3
			// lines, so the height is 3 times the line height.
			for (i = 1, n = 0; n < len; n++) {
				if ((text.charAt(n)) ==  '\n') {
					i++;                    
				}
			}
			height *= (double) i;
        }
        return height;
    }
}
