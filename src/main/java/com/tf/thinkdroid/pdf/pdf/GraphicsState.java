/*
 * Holds the drawing state for one page render: a device matrix built from the page size, rotation
 * and page box, a second user matrix applied when the current point is set or moved, fill and
 * stroke painters with their colour values, line and text parameters, the current path and an
 * axis-aligned clip rectangle. The path calls moveTo, lineTo, curveTo and closePath feed the
 * PathBuilder and keep the current point in step. concatMatrix folds each new transform into
 * matrix and refreshes its integer copy scaledMatrix, which the line-width and stroked-clip code
 * read. The clip update methods only ever shrink clipBounds. clone duplicates the arrays, colours
 * and patterns but shares the path builder, painters and soft mask.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.render.IntRect;

public final class GraphicsState implements Cloneable {
   /**
    * Each entry is matrix times 100. The four linear entries round half away from zero and the two
    * translation entries truncate toward zero. It must be rebuilt whenever matrix changes, as
    * concatMatrix does, because scaleLineWidth and updateClipBoundsStroked read only this copy.
    */
   int[] scaledMatrix = new int[6];
   /**
    * Device matrix stored as a b c d e f, mapping a point to (a*x + c*y + e, b*x + d*y + f), as
    * toDevicePoint shows.
    */
   float[] matrix = new float[6];
   private float[] initialMatrix = new float[6];
   /**
    * Exactly four slots: setFunctions fills all four and clone deep-copies each non-null one.
    */
   PDFFunction[] functions = new PDFFunction[4];
   /**
    * Second matrix in the same layout, identity at construction. setLastPoint applies all six
    * entries, while transformUserPoint applies only the first four.
    */
   float[] userMatrix = new float[6];
   private int pageWidth;
   private int pageHeight;
   int rotation;
   private int boxLeft;
   private int boxBottom;
   private int boxRight;
   private int boxTop;
   int width;
   int height;
   ColorSpace fillPainter;
   ColorSpace strokePainter;
   FixedValues fillColor;
   private FixedValues strokeColor;
   Shading fillPattern;
   Shading strokePattern;
   int clipDepth;
   double fillAlpha;
   double strokeAlpha;
   boolean knockout;
   boolean isolated;
   float strokeWidth;
   float[] dashArray;
   float dashPhase;
   int lineCap;
   int lineJoin;
   int fillRule;
   float miterLimit;
   boolean clipped;
   FontProgram softMask;
   float scale;
   float charSpacing;
   float wordSpacing;
   float horizontalScale;
   float leading;
   float rise;
   int renderMode;
   PathBuilder pathBuilder;
   float currentX;
   float currentY;
   float lastX;
   float lastY;
   /**
    * Axis-aligned clip rectangle in device units. It starts as the whole output area, and the
    * update methods only ever move its edges inward.
    */
   BoundsRect clipBounds;
   GraphicsState parentState;
   /**
    * Name-to-code table searched by blendModeOf; /Normal and /Compatible both map to 0.
    */
   private GraphicsState.BlendModeEntry[] blendModes = new GraphicsState.BlendModeEntry[]{new GraphicsState.BlendModeEntry("/Normal", 0), new GraphicsState.BlendModeEntry("/Compatible", 0), new GraphicsState.BlendModeEntry("/Multiply", 1), new GraphicsState.BlendModeEntry("/Screen", 2), new GraphicsState.BlendModeEntry("/Overlay", 3), new GraphicsState.BlendModeEntry("/Darken", 4), new GraphicsState.BlendModeEntry("/Lighten", 5), new GraphicsState.BlendModeEntry("/ColorDodge", 6), new GraphicsState.BlendModeEntry("/ColorBurn", 7), new GraphicsState.BlendModeEntry("/HardLight", 8), new GraphicsState.BlendModeEntry("/SoftLight", 9), new GraphicsState.BlendModeEntry("/Difference", 10), new GraphicsState.BlendModeEntry("/Exclusion", 11), new GraphicsState.BlendModeEntry("/Hue", 12), new GraphicsState.BlendModeEntry("/Saturation", 13), new GraphicsState.BlendModeEntry("/Color", 14), new GraphicsState.BlendModeEntry("/Luminosity", 15)};

   /**
    * Builds the initial device matrix for the requested rotation, and any value other than 90, 180
    * or 270 takes the unrotated branch. Box edges are divided by 100 in the translation terms,
    * while width and height are the scale times the undivided box extent, rounded to nearest.
    */
   GraphicsState(int pageWidth, int pageHeight, PageBox box, int rotation, boolean flipY) {
      this.pageWidth = pageWidth;
      this.pageHeight = pageHeight;
      this.rotation = rotation;
      this.boxLeft = box.left;
      this.boxBottom = box.bottom;
      this.boxRight = box.right;
      this.boxTop = box.top;
      // Example: a pageWidth of 144 gives xScale 2. A box running from 0 to 61200 horizontally
      // then gives a width of 122400, and the initial clip bounds reach 1224.
      float xScale = (float)pageWidth / 72.0F;
      float yScale = (float)pageHeight / 72.0F;
      int extentEnd;
      int extentStart;
      // Quarter turns swap the axes: width comes from the vertical box extent, and height from the
      // horizontal one via extentStart and extentEnd.
      if(this.rotation == 90) {
         this.matrix[0] = 0.0F;
         // flipY negates the y scale and moves the y translation to the opposite box edge, so
         // device y grows in the other direction.
         this.matrix[1] = flipY?yScale:-yScale;
         this.matrix[2] = xScale;
         this.matrix[3] = 0.0F;
         this.matrix[4] = -xScale * (float)this.boxBottom / 100.0F;
         this.matrix[5] = yScale * (float)(flipY?-this.boxLeft:this.boxRight) / 100.0F;
         this.width = (int)(xScale * (float)(this.boxTop - this.boxBottom) + 0.5D);
         extentEnd = this.boxRight;
         extentStart = this.boxLeft;
      } else if(this.rotation == 180) {
         this.matrix[0] = -xScale;
         this.matrix[1] = 0.0F;
         this.matrix[2] = 0.0F;
         this.matrix[3] = flipY?yScale:-yScale;
         this.matrix[4] = xScale * (float)this.boxRight / 100.0F;
         this.matrix[5] = yScale * (float)(flipY?-this.boxBottom:this.boxTop) / 100.0F;
         this.width = (int)(xScale * (float)(this.boxRight - this.boxLeft) + 0.5D);
         extentEnd = this.boxTop;
         extentStart = this.boxBottom;
      } else if(this.rotation == 270) {
         this.matrix[0] = 0.0F;
         this.matrix[1] = flipY?-yScale:yScale;
         this.matrix[2] = -xScale;
         this.matrix[3] = 0.0F;
         this.matrix[4] = xScale * (float)this.boxTop / 100.0F;
         this.matrix[5] = yScale * (float)(flipY?this.boxRight:-this.boxLeft) / 100.0F;
         this.width = (int)(xScale * (float)(this.boxTop - this.boxBottom) + 0.5D);
         extentEnd = this.boxRight;
         extentStart = this.boxLeft;
      } else {
         this.matrix[0] = xScale;
         this.matrix[1] = 0.0F;
         this.matrix[2] = 0.0F;
         this.matrix[3] = flipY?-yScale:yScale;
         this.matrix[4] = -xScale * (float)this.boxLeft / 100.0F;
         this.matrix[5] = yScale * (float)(flipY?this.boxTop:-this.boxBottom) / 100.0F;
         this.width = (int)(xScale * (float)(this.boxRight - this.boxLeft) + 0.5D);
         extentEnd = this.boxTop;
         extentStart = this.boxBottom;
      }

      this.height = (int)(yScale * (float)(extentEnd - extentStart) + 0.5D);
      this.initialMatrix[0] = this.matrix[0];
      this.initialMatrix[1] = this.matrix[1];
      this.initialMatrix[2] = this.matrix[2];
      this.initialMatrix[3] = this.matrix[3];
      this.initialMatrix[4] = this.matrix[4];
      this.initialMatrix[5] = this.matrix[5];
      // Rounds half away from zero, so 2.345 becomes 235 and -2.345 becomes -235; a plain cast
      // would move both toward zero.
      if(this.matrix[0] >= 0.0F) {
         this.scaledMatrix[0] = (int)(this.matrix[0] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[0] = (int)(this.matrix[0] * 100.0F - 0.5D);
      }

      if(this.matrix[1] >= 0.0F) {
         this.scaledMatrix[1] = (int)(this.matrix[1] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[1] = (int)(this.matrix[1] * 100.0F - 0.5D);
      }

      if(this.matrix[2] >= 0.0F) {
         this.scaledMatrix[2] = (int)(this.matrix[2] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[2] = (int)(this.matrix[2] * 100.0F - 0.5D);
      }

      if(this.matrix[3] >= 0.0F) {
         this.scaledMatrix[3] = (int)(this.matrix[3] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[3] = (int)(this.matrix[3] * 100.0F - 0.5D);
      }

      // Translation entries are only truncated, so 1.239 becomes 123.
      this.scaledMatrix[4] = (int)(this.matrix[4] * 100.0F);
      this.scaledMatrix[5] = (int)(this.matrix[5] * 100.0F);
      this.fillPainter = new DefaultPathPainter();
      this.strokePainter = new DefaultPathPainter();
      this.fillColor = new FixedValues();
      this.strokeColor = new FixedValues();
      this.fillPattern = null;
      this.strokePattern = null;
      this.clipDepth = 0;
      this.fillAlpha = 1.0D;
      this.strokeAlpha = 1.0D;
      this.knockout = false;
      this.isolated = false;
      this.functions[3] = null;
      this.functions[2] = null;
      this.functions[1] = null;
      this.functions[0] = null;
      // Defaults are a stroke width of 100, line cap 1, a miter limit of 10, full opacity, no
      // dash, an identity user matrix and a scale of 0.
      this.strokeWidth = 100.0F;
      this.dashArray = null;
      this.dashPhase = 0.0F;
      this.lineCap = 1;
      this.lineJoin = 0;
      this.fillRule = 0;
      this.miterLimit = 10.0F;
      this.clipped = false;
      this.softMask = null;
      this.scale = 0.0F;
      this.userMatrix[0] = 1.0F;
      this.userMatrix[1] = 0.0F;
      this.userMatrix[2] = 0.0F;
      this.userMatrix[3] = 1.0F;
      this.userMatrix[4] = 0.0F;
      this.userMatrix[5] = 0.0F;
      this.charSpacing = 0.0F;
      this.wordSpacing = 0.0F;
      this.horizontalScale = 1.0F;
      this.leading = 0.0F;
      this.rise = 0.0F;
      this.renderMode = 0;
      // Each constructed state gets a fresh PathBuilder, whereas clone shares the existing one.
      this.pathBuilder = new PathBuilder();
      this.currentX = this.currentY = 0.0F;
      this.lastX = this.lastY = 0.0F;
      // The initial clip spans from the origin to width and height divided by 100, which is the
      // full output area.
      this.clipBounds = new BoundsRect(0.0F, 0.0F, (float)this.width / 100.0F, (float)this.height / 100.0F);
      this.parentState = null;
   }

   /**
    * True once moveTo has run, even before any segment exists, whereas hasSegments needs at least
    * one counted point.
    */
   final boolean hasCurrentPoint() {
      PathBuilder builder = this.pathBuilder;
      return builder.pointCount > 0 || builder.pendingMove;
   }

   /**
    * Sums a and c from scaledMatrix into scaleX and b and d into scaleY, takes the root mean
    * square of the two, multiplies by lineWidth, adds 50 and divides by 100. Example: matrix
    * 2,0,0,2 gives scaledMatrix 200,0,0,200, so both factors are 2 and the root is 2. A width of
    * 100 then yields (200 + 50) / 100 = 2.5.
    */
   final float scaleLineWidth(float lineWidth) {
      float scaleX = (float)(this.scaledMatrix[0] + this.scaledMatrix[2]) / 100.0F;
      float scaleY = (float)(this.scaledMatrix[1] + this.scaledMatrix[3]) / 100.0F;
      return (float)(((double)lineWidth * Math.sqrt(0.5D * (double)(scaleX * scaleX + scaleY * scaleY)) + 50.0D) / 100.0D);
   }

   /**
    * Applies only the linear part of userMatrix and ignores entries 4 and 5, so it maps offsets
    * rather than positions.
    */
   final FloatPair transformUserPoint(float x, float y) {
      return new FloatPair(this.userMatrix[0] * x + this.userMatrix[2] * y, this.userMatrix[1] * x + this.userMatrix[3] * y);
   }

   final void translateCurrent(float x, float y) {
      FloatPair offset = this.transformUserPoint(x, y);
      this.currentX += offset.first;
      this.currentY += offset.second;
   }

   /**
    * Stores the raw coordinates in lastX and lastY, but the current point gets the full userMatrix
    * mapping, translation included.
    */
   final void setLastPoint(float x, float y) {
      this.lastX = x;
      this.lastY = y;
      FloatPair point = new FloatPair(this.userMatrix[0] * x + this.userMatrix[2] * y + this.userMatrix[4], this.userMatrix[1] * x + this.userMatrix[3] * y + this.userMatrix[5]);
      this.currentX = point.first;
      this.currentY = point.second;
   }

   /**
    * Adds the offset exactly as given, with no userMatrix mapping, unlike translateCurrent.
    */
   final void advanceCurrent(float dx, float dy) {
      this.currentX += dx;
      this.currentY += dy;
   }

   /**
    * Sets the subpath start, the builder's position and this state's current point to the given
    * coordinates. The platform path itself is not touched here.
    */
   final void moveTo(float x, float y) {
      PathBuilder builder = this.pathBuilder;
      this.currentX = x;
      this.currentY = y;
      // the move is only emitted once a segment follows it
      builder.pendingMove = true;
      builder.currentX = x;
      builder.startX = x;
      builder.currentY = y;
      builder.startY = y;
   }

   final void lineTo(float x, float y) {
      PathBuilder builder = this.pathBuilder;
      this.currentX = x;
      this.currentY = y;
      if(builder.pendingMove) {
         builder.path.moveTo(builder.startX, builder.startY);
      }

      builder.path.lineTo(x, y);
      // keeps track of whether the path is still an axis-aligned rectangle
      if(builder.isRectangle) {
         // A fifth point can never belong to a rectangle.
         if(builder.pointCount < 4) {
            if(x == builder.currentX) {
               // A vertical segment fails the rectangle test if it follows another vertical one,
               // or if it is the fourth segment and does not end at the subpath start. A
               // zero-length segment counts as vertical, because the x test runs first. Example:
               // from (0,0), lineTo (10,0), (10,5), (0,5) and (0,0) alternates horizontal and
               // vertical and closes, so the flag survives.
               if(builder.pointCount > 0 && (builder.lastVertical || builder.pointCount == 3 && (x != builder.startX || y != builder.startY))) {
                  builder.isRectangle = false;
               }

               builder.lastVertical = true;
            } else if(y == builder.currentY) {
               if(builder.pointCount > 0 && (!builder.lastVertical || builder.pointCount == 3 && (x != builder.startX || y != builder.startY))) {
                  builder.isRectangle = false;
               }

               builder.lastVertical = false;
            } else {
               builder.isRectangle = false;
            }
         } else {
            builder.isRectangle = false;
         }
      }

      // pointCount counts segment end points, and both the rectangle test and hasSegments read it.
      builder.pointCount++;
      builder.pendingMove = false;
      builder.currentX = x;
      builder.currentY = y;
   }

   /**
    * Any curve clears the rectangle flag and adds three points, the two control points included.
    */
   final void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
      PathBuilder builder = this.pathBuilder;
      this.currentX = x3;
      this.currentY = y3;
      if(builder.pendingMove) {
         builder.path.moveTo(builder.startX, builder.startY);
      }

      builder.path.cubicTo(x1, y1, x2, y2, x3, y3);
      builder.isRectangle = false;
      builder.pointCount += 3;
      builder.pendingMove = false;
      builder.currentX = x3;
      builder.currentY = y3;
   }

   final void closePath() {
      PathBuilder builder = this.pathBuilder;
      // A closePath right after moveTo still emits the move, so the path gets a closed empty
      // subpath.
      if(builder.pendingMove && builder.pointCount == 0) {
         builder.path.moveTo(builder.startX, builder.startY);
      }

      builder.path.close();
      // With three or more points the close supplies the final side. Three lineTo calls around a
      // box followed by closePath can therefore keep the rectangle flag.
      if(builder.pointCount < 3) {
         builder.isRectangle = false;
      }

      builder.pendingMove = false;
      // The current point returns to the subpath start, both on the builder and on this state.
      builder.currentX = builder.startX;
      builder.currentY = builder.startY;
      this.currentX = this.pathBuilder.currentX;
      this.currentY = this.pathBuilder.currentY;
   }

   /**
    * Empties the path and returns the builder to a rectangle candidate with no points, ready for
    * the next path.
    */
   final void resetPath() {
      PathBuilder builder = this.pathBuilder;
      builder.pendingMove = false;
      builder.currentY = 0.0F;
      builder.currentX = 0.0F;
      builder.startY = 0.0F;
      builder.startX = 0.0F;
      builder.path.rewind();
      builder.currentY = 0.0F;
      builder.currentX = 0.0F;
      builder.startY = 0.0F;
      builder.startX = 0.0F;
      builder.lastVertical = false;
      builder.hasSubpath = false;
      builder.pointCount = 0;
      builder.isRectangle = true;
      builder.firstSegment = true;
      builder.subpathCount = 0;
   }

   final float getCurrentX() {
      return this.currentX;
   }

   final float getCurrentY() {
      return this.currentY;
   }

   final float getLastX() {
      return this.lastX;
   }

   final float getLastY() {
      return this.lastY;
   }

   /**
    * Uses only the diagonal entries of userMatrix, so any skew or rotation held in entries 1 and 2
    * is ignored.
    */
   final float scaleX(float value) {
      return this.userMatrix[0] * value;
   }

   final float scaleY(float value) {
      return this.userMatrix[3] * value;
   }

   /**
    * Maps the stored stroke width through the current device matrix, so the result changes after
    * concatMatrix.
    */
   final float getLineWidth() {
      return this.scaleLineWidth(this.strokeWidth);
   }

   final FontProgram getSoftMask() {
      return this.softMask;
   }

   /**
    * Maps the vertical vector (0, scale) through the linear parts of userMatrix and then matrix,
    * and returns its length truncated to int. Example: an identity user matrix, a scale of 12 and
    * matrix 2,0,0,2 give (0, 24), so the result is 24.
    */
   final int getDeviceScale() {
      float userX = this.userMatrix[2] * this.scale;
      float userY = this.userMatrix[3] * this.scale;
      float deviceX = this.matrix[0] * userX + this.matrix[2] * userY;
      float deviceY = this.matrix[1] * userX + this.matrix[3] * userY;
      return (int)Math.sqrt((double)(deviceX * deviceX + deviceY * deviceY));
   }

   /**
    * Each entry is the linear part of userMatrix times that of matrix, times scale, truncated to
    * int. The first two entries, the image of the x axis, are then scaled by horizontalScale and
    * truncated again. Example: an identity user matrix, matrix 2,0,0,2, a scale of 10 and a
    * horizontalScale of 0.5 give 20,0,0,20 and then 10,0,0,20.
    */
   final int[] getDeviceMatrixInts() {
      int[] values = new int[]{(int)((this.userMatrix[0] * this.matrix[0] + this.userMatrix[1] * this.matrix[2]) * this.scale), (int)((this.userMatrix[0] * this.matrix[1] + this.userMatrix[1] * this.matrix[3]) * this.scale), (int)((this.userMatrix[2] * this.matrix[0] + this.userMatrix[3] * this.matrix[2]) * this.scale), (int)((this.userMatrix[2] * this.matrix[1] + this.userMatrix[3] * this.matrix[3]) * this.scale)};
      values[0] = (int)((float)values[0] * this.horizontalScale);
      values[1] = (int)((float)values[1] * this.horizontalScale);
      return values;
   }

   /**
    * Premultiplies the given matrix onto matrix, so the new transform applies before the existing
    * one. e and f pass through the old linear part and add to the existing translation. The old
    * linear entries are saved first because every new entry reads them.
    */
   final void concatMatrix(float a, float b, float c, float d, float e, float f) {
      float m0 = this.matrix[0];
      float m1 = this.matrix[1];
      float m2 = this.matrix[2];
      float m3 = this.matrix[3];
      this.matrix[0] = a * m0 + b * m2;
      this.matrix[1] = a * m1 + b * m3;
      this.matrix[2] = c * m0 + d * m2;
      this.matrix[3] = c * m1 + d * m3;
      this.matrix[4] = e * m0 + f * m2 + this.matrix[4];
      this.matrix[5] = e * m1 + f * m3 + this.matrix[5];

      // Clamps every entry to plus or minus 1e10, which also bounds infinities. A NaN fails both
      // tests and stays.
      for(int index = 0; index < 6; ++index) {
         if((double)this.matrix[index] > 1.0E10D) {
            this.matrix[index] = 1.0E10F;
         } else if((double)this.matrix[index] < -1.0E10D) {
            this.matrix[index] = -1.0E10F;
         }
      }

      // Rebuilds scaledMatrix with the same rounding as the constructor, so the two stay in step.
      if(this.matrix[0] >= 0.0F) {
         this.scaledMatrix[0] = (int)(this.matrix[0] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[0] = (int)(this.matrix[0] * 100.0F - 0.5D);
      }

      if(this.matrix[1] >= 0.0F) {
         this.scaledMatrix[1] = (int)(this.matrix[1] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[1] = (int)(this.matrix[1] * 100.0F - 0.5D);
      }

      if(this.matrix[2] >= 0.0F) {
         this.scaledMatrix[2] = (int)(this.matrix[2] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[2] = (int)(this.matrix[2] * 100.0F - 0.5D);
      }

      if(this.matrix[3] >= 0.0F) {
         this.scaledMatrix[3] = (int)(this.matrix[3] * 100.0F + 0.5D);
      } else {
         this.scaledMatrix[3] = (int)(this.matrix[3] * 100.0F - 0.5D);
      }

      this.scaledMatrix[4] = (int)(this.matrix[4] * 100.0F);
      this.scaledMatrix[5] = (int)(this.matrix[5] * 100.0F);
   }

   final void setUserMatrix(float a, float b, float c, float d, float e, float f) {
      this.userMatrix[0] = a;
      this.userMatrix[1] = b;
      this.userMatrix[2] = c;
      this.userMatrix[3] = d;
      this.userMatrix[4] = e;
      this.userMatrix[5] = f;
   }

   final void setFillRule(int fillRule) {
      this.fillRule = fillRule;
   }

   final float getLeading() {
      return this.leading;
   }

   final void setLeading(float leading) {
      this.leading = leading;
   }

   final void setCharSpacing(float charSpacing) {
      this.charSpacing = charSpacing;
   }

   final void setWordSpacing(float wordSpacing) {
      this.wordSpacing = wordSpacing;
   }

   final void setLineJoin(int lineJoin) {
      this.lineJoin = lineJoin;
   }

   final ColorSpace getFillPainter() {
      return this.fillPainter;
   }

   final ColorSpace getStrokePainter() {
      return this.strokePainter;
   }

   final PathBuilder getPathBuilder() {
      return this.pathBuilder;
   }

   final void setFillColor(FixedValues values) {
      this.fillColor.copyFrom(values);
   }

   final void setStrokeColor(FixedValues values) {
      this.strokeColor.copyFrom(values);
   }

   final void setFillPainter(ColorSpace fillPainter) {
      this.fillPainter = fillPainter;
   }

   final void setStrokePainter(ColorSpace strokePainter) {
      this.strokePainter = strokePainter;
   }

   final void setPathBuilder(PathBuilder pathBuilder) {
      this.pathBuilder = pathBuilder;
   }

   final void setFillPattern(Shading fillPattern) {
      this.fillPattern = fillPattern;
   }

   final void setStrokePattern(Shading strokePattern) {
      this.strokePattern = strokePattern;
   }

   /**
    * Resolves the stored values through the current painter, so setting a different painter
    * changes the colour returned for the same values.
    */
   final ColorValue getFillColor() {
      return this.fillPainter.resolve(this.fillColor);
   }

   final ColorValue getStrokeColor() {
      return this.strokePainter.resolve(this.strokeColor);
   }

   /**
    * Keeps the given array reference itself; clone makes its own copy.
    */
   final void setDash(float[] dashArray, float dashPhase) {
      this.dashArray = dashArray;
      this.dashPhase = dashPhase;
   }

   final void setStrokeWidth(float strokeWidth) {
      this.strokeWidth = strokeWidth;
   }

   /**
    * The argument needs at least four elements, and only the first four are read.
    */
   final void setFunctions(PDFFunction[] functions) {
      for(int index = 0; index < 4; ++index) {
         this.functions[index] = functions[index];
      }

   }

   /**
    * Pads the device bounds by strokeWidth times the larger of |a| and |c| (horizontally) or of
    * |b| and |d| (vertically), halved. For example, 100 and 200 give a pad of 10000. Unlike
    * updateClipBounds, this does not close the path.
    */
   final void updateClipBoundsStroked() {
      // Device bounds of the current path, with no margin, as integer edges.
      IntRect bounds = this.pathBuilder.getDeviceBounds(this.matrix, 0.0F);
      int left = bounds.x;
      int top = bounds.y;
      int right = bounds.x + bounds.width;
      int bottom = bounds.y + bounds.height;
      int scaleA = Math.abs(this.scaledMatrix[0]);
      int scaleB = Math.abs(this.scaledMatrix[2]);
      int paddedLeft;
      if(scaleA > scaleB) {
         paddedLeft = left - (int)(this.strokeWidth * (float)scaleA / 2.0F);
         right += (int)(this.strokeWidth * (float)scaleA / 2.0F);
      } else {
         paddedLeft = left - (int)(this.strokeWidth * (float)scaleB / 2.0F);
         right += (int)(this.strokeWidth * (float)scaleB / 2.0F);
      }

      scaleA = Math.abs(this.scaledMatrix[1]);
      scaleB = Math.abs(this.scaledMatrix[3]);
      int paddedTop;
      if(scaleA > scaleB) {
         paddedTop = top - (int)(this.strokeWidth * (float)scaleA / 2.0F);
         bottom += (int)(this.strokeWidth * (float)scaleA / 2.0F);
      } else {
         paddedTop = top - (int)(this.strokeWidth * (float)scaleB / 2.0F);
         bottom += (int)(this.strokeWidth * (float)scaleB / 2.0F);
      }

      // Edges only move inward, so the clip becomes the intersection of the old bounds and the
      // padded path box.
      if((float)paddedLeft > this.clipBounds.minX) {
         this.clipBounds.minX = (float)paddedLeft;
      }

      if((float)paddedTop > this.clipBounds.minY) {
         this.clipBounds.minY = (float)paddedTop;
      }

      if((float)right < this.clipBounds.maxX) {
         this.clipBounds.maxX = (float)right;
      }

      if((float)bottom < this.clipBounds.maxY) {
         this.clipBounds.maxY = (float)bottom;
      }

   }

   /**
    * Closes the current subpath first, which moves the current point back to the subpath start,
    * then intersects clipBounds with the path's device bounds. If the path lies wholly outside the
    * bounds, a minimum edge can end up beyond its maximum, and nothing here normalises that.
    */
   final void updateClipBounds() {
      this.closePath();
      IntRect bounds = this.pathBuilder.getDeviceBounds(this.matrix, 0.0F);
      int left = bounds.x;
      int top = bounds.y;
      int right = bounds.x + bounds.width;
      int bottom = bounds.y + bounds.height;
      if((float)left > this.clipBounds.minX) {
         this.clipBounds.minX = (float)left;
      }

      if((float)top > this.clipBounds.minY) {
         this.clipBounds.minY = (float)top;
      }

      if((float)right < this.clipBounds.maxX) {
         this.clipBounds.maxX = (float)right;
      }

      if((float)bottom < this.clipBounds.maxY) {
         this.clipBounds.maxY = (float)bottom;
      }

   }

   /**
    * Returns the code for a known name, and null for an unknown name or for a value that is
    * neither a name nor an array. For an array, the first known name wins and an entry that is not
    * a name gives null. An empty array, or one with no known name, gives 0.
    */
   final Integer blendModeOf(Object value) {
      if(value instanceof String && ((String)value).startsWith("/")) {
         // names are compared by reference
         for(int index = 0; index < this.blendModes.length; ++index) {
            if(value == this.blendModes[index].name) {
               return new Integer(this.blendModes[index].value);
            }
         }

         return null;
      } else if(value instanceof PDFArray) {
         for(int index = 0; index < ((PDFArray)value).items.size(); ++index) {
            Object item = ((PDFArray)value).getResolved(index);
            if(!(item instanceof String) || !((String)item).startsWith("/")) {
               return null;
            }

            for(int modeIndex = 0; modeIndex < this.blendModes.length; ++modeIndex) {
               if(item == this.blendModes[modeIndex].name) {
                  return new Integer(this.blendModes[modeIndex].value);
               }
            }
         }

         return new Integer(0);
      } else {
         return null;
      }
   }

   /**
    * The no-argument constructor still runs the field initialisers, so the copy gets its own
    * blend-mode table. Arrays, colour values, patterns, functions, the dash array and clip bounds
    * are duplicated. Painters, the soft mask and the path builder are shared, so path edits
    * through either state affect both. parentState is not copied and stays null.
    */
   @Override
   public final Object clone() {
      GraphicsState copy = new GraphicsState();
      copy.pageWidth = this.pageWidth;
      copy.pageHeight = this.pageHeight;
      copy.scaledMatrix = this.scaledMatrix.clone();
      copy.matrix = this.matrix.clone();
      copy.initialMatrix = this.initialMatrix.clone();
      copy.boxLeft = this.boxLeft;
      copy.boxBottom = this.boxBottom;
      copy.boxRight = this.boxRight;
      copy.boxTop = this.boxTop;
      copy.width = this.width;
      copy.height = this.height;
      copy.rotation = this.rotation;
      copy.fillPainter = this.fillPainter;
      copy.strokePainter = this.strokePainter;
      copy.fillColor = (FixedValues)this.fillColor.clone();
      copy.strokeColor = (FixedValues)this.strokeColor.clone();
      if(this.fillPattern != null) {
         copy.fillPattern = (Shading)this.fillPattern.clone();
      }

      if(this.strokePattern != null) {
         copy.strokePattern = (Shading)this.strokePattern.clone();
      }

      copy.clipDepth = this.clipDepth;
      copy.fillAlpha = this.fillAlpha;
      copy.strokeAlpha = this.strokeAlpha;
      copy.knockout = this.knockout;
      copy.isolated = this.isolated;
      copy.functions = new PDFFunction[this.functions.length];

      for(int index = this.functions.length - 1; index >= 0; --index) {
         if(this.functions[index] != null) {
            copy.functions[index] = (PDFFunction)this.functions[index].clone();
         }
      }

      copy.strokeWidth = this.strokeWidth;
      if(this.dashArray != null) {
         copy.dashArray = this.dashArray.clone();
      }

      copy.dashPhase = this.dashPhase;
      copy.lineCap = this.lineCap;
      copy.lineJoin = this.lineJoin;
      copy.fillRule = this.fillRule;
      copy.miterLimit = this.miterLimit;
      copy.clipped = this.clipped;
      copy.softMask = this.softMask;
      copy.scale = this.scale;
      copy.userMatrix = this.userMatrix.clone();
      copy.charSpacing = this.charSpacing;
      copy.wordSpacing = this.wordSpacing;
      copy.horizontalScale = this.horizontalScale;
      copy.leading = this.leading;
      copy.rise = this.rise;
      copy.renderMode = this.renderMode;
      copy.pathBuilder = this.pathBuilder;
      copy.currentX = this.currentX;
      copy.currentY = this.currentY;
      copy.lastX = this.lastX;
      copy.lastY = this.lastY;
      copy.clipBounds = (BoundsRect)this.clipBounds.clone();
      return copy;
   }

   /**
    * Inverts matrix through its determinant, maps all four corners of clipBounds back through the
    * inverse and returns their bounding box. Example: matrix 2,0,0,2,0,0 with clip bounds 0 to 200
    * gives 0 to 100. A singular matrix makes invDet infinite.
    */
   final BoundsRect getTransformedBounds() {
      float[] inverse = new float[6];
      float invDet = 1.0F / (this.matrix[0] * this.matrix[3] - this.matrix[1] * this.matrix[2]);
      inverse[0] = this.matrix[3] * invDet;
      inverse[1] = -this.matrix[1] * invDet;
      inverse[2] = -this.matrix[2] * invDet;
      inverse[3] = this.matrix[0] * invDet;
      inverse[4] = (this.matrix[2] * this.matrix[5] - this.matrix[3] * this.matrix[4]) * invDet;
      inverse[5] = (this.matrix[1] * this.matrix[4] - this.matrix[0] * this.matrix[5]) * invDet;
      float minX = this.clipBounds.minX * inverse[0] + this.clipBounds.minY * inverse[2] + inverse[4];
      float minY = this.clipBounds.minX * inverse[1] + this.clipBounds.minY * inverse[3] + inverse[5];
      // The first two corners share minX. They are ordered here, and an equal or NaN pair
      // collapses max onto min.
      float maxX = this.clipBounds.minX * inverse[0] + this.clipBounds.maxY * inverse[2] + inverse[4];
      float maxY = this.clipBounds.minX * inverse[1] + this.clipBounds.maxY * inverse[3] + inverse[5];
      if(maxX < minX) {
         float swap = maxX;
         maxX = minX;
         minX = swap;
      } else if(!(maxX > minX)) {
         maxX = minX;
      }

      if(maxY < minY) {
         float swap = maxY;
         maxY = minY;
         minY = swap;
      } else if(!(maxY > minY)) {
         maxY = minY;
      }

      // The remaining two corners can only extend the box.
      float cornerX = this.clipBounds.maxX * inverse[0] + this.clipBounds.minY * inverse[2] + inverse[4];
      float cornerY = this.clipBounds.maxX * inverse[1] + this.clipBounds.minY * inverse[3] + inverse[5];
      if(cornerX < minX) {
         minX = cornerX;
      } else if(cornerX > maxX) {
         maxX = cornerX;
      }

      if(cornerY < minY) {
         minY = cornerY;
      } else if(cornerY > maxY) {
         maxY = cornerY;
      }

      cornerX = this.clipBounds.maxX * inverse[0] + this.clipBounds.maxY * inverse[2] + inverse[4];
      cornerY = this.clipBounds.maxX * inverse[1] + this.clipBounds.maxY * inverse[3] + inverse[5];
      if(cornerX < minX) {
         minX = cornerX;
      } else if(cornerX > maxX) {
         maxX = cornerX;
      }

      if(cornerY < minY) {
         minY = cornerY;
      } else if(cornerY > maxY) {
         maxY = cornerY;
      }

      return new BoundsRect(minX, minY, maxX, maxY);
   }

   /**
    * Maps through the full device matrix and truncates toward zero, so -0.7 becomes 0.
    */
   final Point2 toDevicePoint(float x, float y) {
      return new Point2((int)(x * this.matrix[0] + y * this.matrix[2] + this.matrix[4]), (int)(x * this.matrix[1] + y * this.matrix[3] + this.matrix[5]));
   }

   final boolean hasSegments() {
      return this.pathBuilder.pointCount > 0;
   }

   /**
    * Leaves every field at its initialiser or default value; clone calls it and fills the fields
    * in afterwards.
    */
   GraphicsState() {
   }

   /**
    * Pairs a name with its integer blend code for blendModeOf.
    */
   private static final class BlendModeEntry {
      String name;
      int value;

      BlendModeEntry(String name, int value) {
         this.name = name;
         this.value = value;
      }
   }
}
