/*
 * Parses an axial shading dictionary into two end points, a parameter domain, up to 32 colour
 * functions and two extend flags, and turns a parameter value into fixed-point colour components.
 * fromDict reads each entry and falls back to a default where one is allowed. It builds the object
 * through the private constructor and lets the inherited initFromDict accept or reject it. colorAt
 * then evaluates the stored functions at one parameter value, and clone gives each copy its own
 * function objects.
 */
package com.tf.thinkdroid.pdf.pdf;

final class AxialShading extends Shading
{
  /**
   * Start and end points come from Coords in the order x0, y0, x1, y1; a non-numeric entry leaves
   * its coordinate at 0.
   */
  float startX;
  float startY;
  float endX;
  float endY;
  /**
   * Parameter interval from Domain, 0 to 1 unless a two-item array gives other numbers.
   */
  float t0;
  float t1;
  /**
   * Always sized 32; only the first functionCount slots are filled and evaluated.
   */
  private PDFFunction[] functions;
  private int functionCount;
  /**
   * From Extend; both stay false unless a two-item array holds booleans.
   */
  boolean extendStart;
  boolean extendEnd;
  /** For a shading pattern: the pattern space (to device) and the shading's colour space. */
  float[] patternMatrix;
  ColorSpace patternSpace;

  static AxialShading fromDict(PDFDict d)
  {
    // A fixed capacity of 32 matches the largest Function array accepted below.
    PDFFunction[] functions = new PDFFunction[32];

    float coords2 = 0.0F; float coords3 = 0.0F;
    float coords0 = 0.0F; float coords1 = 0.0F;
    Object obj = d.getResolved("/Coords");
    // Coords must be an array of exactly four items; any other shape, or no entry at all, rejects
    // the whole shading.
    if (((obj instanceof PDFArray)) && (((PDFArray)obj).items.size() == 4))
    {
      PDFArray a = (PDFArray)obj;

      obj = a.getResolved(0);
      if ((obj instanceof Number)) {
        coords0 = ((Number)obj).floatValue();
      }

      obj = a.getResolved(1);
      if ((obj instanceof Number)) {
        coords1 = ((Number)obj).floatValue();
      }

      obj = a.getResolved(2);
      if ((obj instanceof Number)) {
        coords2 = ((Number)obj).floatValue();
      }

      obj = a.getResolved(3);
      if ((obj instanceof Number)) {
        coords3 = ((Number)obj).floatValue();
      }
    }
    else {
      PdfLog.logError(-1, "Missing or invalid Coords in shading dictionary");
      return null;
    }

    float t0 = 0.0F; float t1 = 1.0F;
    obj = d.getResolved("/Domain");
    if (((obj instanceof PDFArray)) && (((PDFArray)obj).items.size() == 2)) {
      PDFArray a = (PDFArray)obj;

      obj = a.getResolved(0);
      if ((obj instanceof Number)) {
        t0 = ((Number)obj).floatValue();
      }

      obj = a.getResolved(1);
      if ((obj instanceof Number)) {
        t1 = ((Number)obj).floatValue();
      }
    }

    int functionCount = 0;
    // A non-array Function entry is parsed as one function; a missing entry reaches parse as null,
    // which logs an error and makes this return null.
    obj = d.getResolved("/Function");
    if ((obj instanceof PDFArray)) {
      PDFArray a = (PDFArray)obj;
      functionCount = a.items.size();
      if (functionCount > 32) {
        PdfLog.logError(-1, "Invalid Function array in shading dictionary");
        return null;
      }
      // If any one function fails to parse, the shading is rejected.
      for (int i = 0; i < functionCount; i++) {
        functions[i] = PDFFunction.parse(a.getResolved(i));
        if (functions[i] == null) {
          return null;
        }
      }
    }
    else {
      functions[0] = PDFFunction.parse(obj);
      if (functions[0] == null) {
        return null;
      }
      functionCount = 1;
    }

    boolean extendStart = false;
    boolean extendEnd = false;
    obj = d.getResolved("/Extend");
    if (((obj instanceof PDFArray)) && (((PDFArray)obj).items.size() == 2)) {
      PDFArray a = (PDFArray)obj;

      obj = a.getResolved(0);
      if ((obj instanceof Boolean)) {
        extendStart = ((Boolean)obj).booleanValue();
      }

      obj = a.getResolved(1);
      if ((obj instanceof Boolean)) {
        extendEnd = ((Boolean)obj).booleanValue();
      }

    }

    AxialShading as = new AxialShading(coords0, coords1, coords2, coords3, t0, t1, functions, functionCount, extendStart, extendEnd);
    // The inherited initFromDict reads the rest of the dictionary; a false result discards the
    // object.
    if (!as.initFromDict(d)) {
      return null;
    }
    return as;
  }

  /**
   * Evaluates the functions at t and scales each output by 65536, truncated to int, so an output
   * of 0.5 becomes 32768 and 1.0 becomes 65536.
   */
  final FixedValues colorAt(double t)
  {
    double[] outArgs = new double[32];
    double[] inArgs = new double[1];
    FixedValues p = new FixedValues();
    for (int i = 0; i < 32; i++) {
      outArgs[i] = 0.0D;
    }

    inArgs[0] = t;
    // A single function supplies every component, writing up to 32 outputs at once; slots beyond
    // its outputs keep the 0 filled in above.
    if (this.functionCount == 1) {
      this.functions[0].evaluate(inArgs, outArgs);
      for (int i = 0; i < 32; i++) {
        p.values[i] = ((int)(65536.0D * outArgs[i]));
      }
    }
    else {
      // With several functions, each yields one component from its first output, so function i
      // fills component i.
      for (int i = 0; i < this.functionCount; i++) {
        this.functions[i].evaluate(inArgs, outArgs);
        p.values[i] = ((int)(65536.0D * outArgs[0]));
      }
    }
    return p;
  }

  /**
   * Leaves every field at its default; clone fills them in.
   */
  AxialShading()
  {
  }

  private AxialShading(float sx, float sy, float ex, float ey, float t0, float t1, PDFFunction[] functions, int functionCount, boolean extendStart, boolean extendEnd)
  {
    super(2);

    this.startX = sx;
    this.startY = sy;
    this.endX = ex;
    this.endY = ey;
    this.t0 = t0;
    this.t1 = t1;
    this.functions = functions;
    this.functionCount = functionCount;
    this.extendStart = extendStart;
    this.extendEnd = extendEnd;
  }

  public final Object clone()
  {
    AxialShading gs = new AxialShading();
    super.copyTo(gs);
    gs.startX = this.startX;
    gs.startY = this.startY;
    gs.endX = this.endX;
    gs.endY = this.endY;
    gs.t0 = this.t0;
    gs.t1 = this.t1;
    // The copy gets a new array of the same length and its own clone of each non-null function,
    // not the same references.
    gs.functions = new PDFFunction[this.functions.length];
    for (int i = this.functions.length - 1; i >= 0; i--)
      if (this.functions[i] != null)
        gs.functions[i] = ((PDFFunction)this.functions[i].clone());
    gs.functionCount = this.functionCount;
    gs.extendStart = this.extendStart;
    gs.extendEnd = this.extendEnd;
    return gs;
  }
}
