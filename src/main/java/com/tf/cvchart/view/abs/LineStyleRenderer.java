/*
 * Strokes lines and shape outlines for the chart renderer. Each call turns a line weight into a
 * stroke width scaled by the caller's factor, picks a dash array by dash style and weight, sets
 * the colour, and then either builds a hatch pattern in a reusable pixel buffer or clears the
 * hatch. Only then is the stroke set and the segment or outline drawn. Subclasses supply the
 * surface and the primitive stroke, colour and hatch calls, so every draw follows that fixed
 * order.
 */
package com.tf.cvchart.view.abs;

import java.awt.Shape;

public abstract class LineStyleRenderer<G, I> {
	/**
	 * Each dash table holds four rows indexed by weight + 1, so weights -1 to 2 select rows 0 to
	 * 3.
	 */
	private static final float[][] SHORT_DASHES = {
		{ 3f, 3f }, { 3f, 3f }, { 4f, 8f }, { 6f, 15f } };
	private static final float[][] MEDIUM_DASHES = {
		{ 18f, 8f }, { 18f, 8f }, { 18f, 10f }, { 20f, 12f } };
	private static final float[] SOLID_DASH = { 1f, 1f };
	private static final float[][] LONG_DASHES = {
		{ 9f, 3f, 3f, 3f }, { 9f, 3f, 3f, 3f }, { 14f, 5f, 5f, 5f },
		{ 22f, 13f, 6f, 13f } };
	private static final float[][] LONG_DASHES_6 = {
		{ 9f, 3f, 3f, 3f, 3f, 3f }, { 9f, 3f, 3f, 3f, 3f, 3f },
		{ 14f, 5f, 5f, 5f, 5f, 5f }, { 22f, 13f, 6f, 13f, 6f, 13f } };

	protected G target;
	/**
	 * Built by a field initializer during construction, before subclass fields are set, so
	 * createSurface must not rely on subclass fields; the one buffer is reused for every hatch.
	 */
	private PixelBuffer<G, I> buffer = createSurface();
	
	protected LineStyleRenderer() {
	}
	
	/**
	 * 주어진 인덱스로 선을 그려줍니다. (조금 번잡합니다. 선의 두께 등 설정이 많네요)
	 */
    public final void drawDashedLine(double x1, double y1, double x2, double y2, short weight, short dashStyle, int color, float dpi) {
        // Dash style 5 draws nothing, and so does a line whose two endpoints are the same.
        if (dashStyle == 5 || (x1 == x2 && y1 == y2)) {
            return;
        }
        float width = scaleStrokeWidth(weight, dpi);
        float[] pattern = getDashPattern(dashStyle, weight);
        // Colour and hatch are set before the stroke so that the primitive draw uses all three
        // settings.
        setColor(color);
        fillHatch(dashStyle, color);
        setStroke(width, pattern);
        drawLineSegment(x1, y1, x2, y2);
    }

    // Shape Version
    public final void drawDashedShape(Shape s, short weight, short dashStyle, int color, float dpi) {
        // Dash style 5 draws nothing; unlike the line version, there is no empty-shape check here.
        if (dashStyle == 5) {
            return;
        }
        float width = scaleStrokeWidth(weight, dpi);
        float[] pattern = getDashPattern(dashStyle, weight);
        setColor(color);
        fillHatch(dashStyle, color);
        setStroke(width, pattern);
        strokeOutline(s);
    }

    /** 
     * 대쉬 패턴을 가져옵니다. 
     */
    private static float[] getDashPattern(short dashStyle, short weight) {
        // Example: style 1 with weight 0 returns MEDIUM_DASHES[1], {18, 8}. Style 0, style 20 (the
        // 1-1 pattern) and weights with no row give a fixed result, with null meaning no dash
        // array.
        switch (dashStyle) {
        case 0:
            return null;
        case 1:
            if (weight + 1 < MEDIUM_DASHES.length) {
                return MEDIUM_DASHES[weight + 1];
            }
            break;
        case 2:
            if (weight + 1 < SHORT_DASHES.length) {
                return SHORT_DASHES[weight + 1];
            }
            break;
        case 3:
            if (weight + 1 < LONG_DASHES.length) {
                return LONG_DASHES[weight + 1];
            }
            break;
        case 4:
            if (weight + 1 < LONG_DASHES_6.length) {
                return LONG_DASHES_6[weight + 1];
            }
            break;
        case 20:
            return SOLID_DASH;
        }
        return null;
    }

    /**
     * 주어진 색으로 채워... 
     */
    private void fillHatch(short pattern, int color) {
        switch (pattern) {
        // Styles other than 6, 7 and 8 clear any hatch left by an earlier call.
        default:
            setHatch(null);
            return;
        case 6:
            {
                PixelBuffer<G, I> fillBuf = buffer;
                // The shared buffer is cleared first, so no pixels from an earlier hatch are left
                // behind.
                fillBuf.clear(-1);
                fillBuf.setPixelColor(color);
                
                int w = fillBuf.getWidth(), h = fillBuf.getHeight();
                for (int yy = 0; yy < h; yy++) {
                    int xx;
                    if ((yy & 1) == 0) {
                        xx = 0;
                    } else {
                        // Odd rows start at -2 and step by 4, so their marks fall at 2, 6 and so
                        // on, between the marks of the even rows.
                        xx = -2;
                    }

                    for (; xx < w; xx += 4) {
                        fillBuf.setPixel(xx, yy);
                    }
                }
                setHatch(fillBuf.pixels);
                return;
            }

        case 7:
            {
                PixelBuffer<G, I> fillBuf = buffer;
                fillBuf.clear(-1);
                fillBuf.setPixelColor(color);
                
                int w = fillBuf.getWidth(), h = fillBuf.getHeight();
                for (int yy = 0; yy < h; yy++) {
                    int xx;
                    if ((yy & 1) == 0) {
                        xx = 0;
                    } else {
                        // Rows alternate their starting pixel between 0 and 1 with a step of 2,
                        // which gives a checkerboard.
                        xx = 1;
                    }

                    for (; xx < w; xx += 2) {
                        fillBuf.setPixel(xx, yy);
                    }
                }
                setHatch(fillBuf.pixels);
                return;
            }

        case 8:
            {
                PixelBuffer<G, I> fillBuf = buffer;
                fillBuf.clear(-1);
                fillBuf.setPixelColor(color);
                
                int w = fillBuf.getWidth(), h = fillBuf.getHeight();
                for (int yy = 0; yy < h; yy++) {
                    int xx;
                    if ((yy & 1) == 0) {
                        xx = 0;
                    } else {
                        // Every fourth pixel is set, and odd rows are moved over by 2.
                        xx = 2;
                    }

                    for (; xx < w; xx += 4) {
                        fillBuf.setPixel(xx, yy);
                    }
                }
                setHatch(fillBuf.pixels);
                return;
            }
        }
    }

    /**
     * 펜의 종류에 따라 선의 두께를 수정합니다.
     * 
     * @return dpi * (실제 인쇄 크기 가중치)
     */
    protected float scaleStrokeWidth(short style, float dpi) {
    	// The width is the factor times 0.5, 1, 2 or 3 for weights -1, 0, 1 and 2, and 1 for any
    	// other weight, with a floor of 0.5. For example, a factor of 0.8 with weight -1 gives
    	// 0.4, which becomes 0.5.
    	float width = dpi;
        switch (style) {
        case -1:
            width *= 0.5f;
            break;
        case 0:
            width *= 1.f;
            break;
        case 1:
            width *= 2.f;
            break;
        case 2:
            width *= 3.f;
            break;
        default:
        	width *= 1.f;
            break;
        }

        if (width < 0.5f) {
        	width = 0.5f;
        }

        return width;
    }

    
    //----------------------------------------------------
	// Abstract Methods
	//----------------------------------------------------
    protected abstract PixelBuffer<G, I> createSurface();
    
	protected abstract void drawLineSegment(double x1, double y1, double x2, double y2);
	protected abstract void setStroke(float width, float[] pattern);
	protected abstract void setColor(int color);
	protected abstract void strokeOutline(Shape s);
	protected abstract void setHatch(I pixels);
	public abstract void setAntialias(boolean antiAlias);

	
	//----------------------------------------------------
	// Fillhatch Buffer
	//----------------------------------------------------
	public static abstract class PixelBuffer<G, I> {
	    /**
	     * Both fields are set by initializers in this order, so wrapSurface gets the pixels just
	     * allocated; the two subclass hooks run before subclass fields are set.
	     */
	    I pixels = allocatePixels(8, 8);
	    protected G surface = wrapSurface(pixels);
	    
	    protected PixelBuffer() {
	    }
		
		public final int getWidth() {
		    // Width and height are read back from the pixel storage rather than assumed to be 8 by
		    // 8.
		    return getSurfaceWidth(pixels);
		}
		public final int getHeight() {
		    return getSurfaceHeight(pixels);
		}
		
		protected abstract I allocatePixels(int width, int height);
		protected abstract G wrapSurface(I pixels);
		
		public abstract void setPixelColor(int color);
		protected abstract int getSurfaceWidth(I pixels);
		public abstract void clear(int color);
		public abstract void setPixel(int x, int y);
		protected abstract int getSurfaceHeight(I pixels);
	}
}
