/*
 * Base for PDF function objects: it reads the Domain and Range pairs that every function type
 * shares, and parse picks the concrete subclass from FunctionType. Subclasses fill in the rest and
 * supply evaluate, which maps input values to output values.
 */
package com.tf.thinkdroid.pdf.pdf;

public abstract class PDFFunction
  implements Cloneable
{
  /**
   * inputCount is the number of Domain pairs; outputCount is the number of Range pairs, or 0 until
   * a subclass sets it when there is no Range.
   */
  protected int inputCount;
  protected int outputCount;
  protected double[][] domain;
  protected double[][] range;
  protected boolean hasRange;

  /**
   * Logs an error and returns false when Domain is missing, holds a non-numeric entry or has more
   * than 32 pairs; Range is optional but is checked the same way.
   */
  protected final boolean initFromDict(PDFDict d)
  {
    // Always 32 rows of [min, max], however many inputs are declared.
    this.domain = new double[32][2];
    PDFArray a;
    Object obj;
    int i;
    if (((obj = d.getResolved("/Domain")) instanceof PDFArray))
    {
      a = (PDFArray)obj;
      // An odd-length array drops its last item, so five numbers give two inputs.
      this.inputCount = (a.items.size() / 2);
      if (this.inputCount > 32) {
        PdfLog.logError(-1, "Functions with more than 32 inputs are unsupported");
        return false;
      }
      for (i = 0; i < this.inputCount; i++) {
        if (((obj = a.getResolved(2 * i)) instanceof Number)) {
          this.domain[i][0] = ((Number)obj).doubleValue();
          if (((obj = a.getResolved(2 * i + 1)) instanceof Number)) {
            this.domain[i][1] = ((Number)obj).doubleValue();
            continue;
          }
        }
        PdfLog.logError(-1, "Illegal value in function domain array");
        return false;
      }

    }
    else
    {
      PdfLog.logError(-1, "Function is missing domain");
      return false;
    }

    this.hasRange = false;
    this.outputCount = 0;
    if ((obj = d.getResolved("/Range")) instanceof PDFArray) {
      this.range = new double[32][2];
      this.hasRange = true;
      a = (PDFArray)obj;
      this.outputCount = (a.items.size() / 2);
      if (this.outputCount <= 32) {
        for (i = 0; i < this.outputCount; i++) {
          if (((obj = a.getResolved(2 * i)) instanceof Number)) {
            this.range[i][0] = ((Number)obj).doubleValue();
            if (((obj = a.getResolved(2 * i + 1)) instanceof Number)) {
              this.range[i][1] = ((Number)obj).doubleValue();
              continue;
            }
          }
          PdfLog.logError(-1, "Illegal value in function range array");
          return false;
        }

      }
      else
      {
        PdfLog.logError(-1, "Functions with more than 32 outputs are unsupported");
        return false;
      }
    }

    return true;
  }

  PDFFunction()
  {
  }

  abstract void evaluate(double[] input, double[] output);

  final int getInputCount()
  {
    return this.inputCount;
  }

  final int getOutputCount() {
    return this.outputCount;
  }

  /**
   * Array clone is shallow: the copy gets a new outer array but shares each [min, max] row with
   * this function.
   */
  protected final void copyTo(PDFFunction f) {
    f.inputCount = this.inputCount;
    f.outputCount = this.outputCount;
    if (this.domain != null)
      f.domain = this.domain.clone();
    if (this.range != null)
      f.range = this.range.clone();
    f.hasRange = this.hasRange;
  }

  /**
   * Accepts a stream, whose dictionary is used, or a plain dictionary; the name /Identity gives a
   * SampledFunction without reading anything.
   */
  protected static PDFFunction parse(Object f)
  {
    PDFDict d;
    if ((f instanceof PdfInput))
      d = ((PdfInput)f).getDict();
    else if ((f instanceof PDFDict))
      d = (PDFDict)f;
    else if (f == "/Identity") {
      return new SampledFunction();
    }
    else
    {
      PdfLog.logError(-1, "Expected function dictionary or stream");
      return null;
    }

    Object obj = d.getResolved("/FunctionType");
    String error;
    if ((obj instanceof Integer)) {
      int typ = ((Integer)obj).intValue();
      switch (typ) {
      case 0:
        // Sampled and PostScript functions also receive f itself, because their data is in the
        // stream body.
        return SampledFunction2.fromDict(f, d);
      case 2:
        return ExponentialFunction.fromDict(d);
      case 3:
        return StitchingFunction.fromDict(d);
      case 4:
        return PostScriptFunction.fromDict(f, d);
      }
      // Any other number, including 1, ends here and is logged.
      error = "Unimplemented function type (" + typ + ")";
    }
    else
    {
      error = "Function type is missing or wrong type";
    }

    PdfLog.logError(-1, error);
    return null;
  }

  /**
   * Returns null here; subclasses that can be copied override it, as ExponentialFunction does.
   */
  public Object clone()
  {
    return null;
  }
}
