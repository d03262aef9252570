/*
 * Implements a one-input exponential PDF function: output i is C0[i] + x^N * (C1[i] - C0[i]), with
 * x clamped to the domain and each output clamped to Range when one is given. fromDict checks C0,
 * C1 and N against the counts set by the inherited initFromDict and rejects the function with a
 * logged error on any mismatch.
 */
package com.tf.thinkdroid.pdf.pdf;

final class ExponentialFunction extends PDFFunction
{
  private double[] startValues;
  private double[] endValues;
  private double exponent;

  static ExponentialFunction fromDict(PDFDict d)
  {
    ExponentialFunction func = new ExponentialFunction();

    if (!func.initFromDict(d))
      return null;
    // Domain must give exactly one pair; several pairs, or none, are refused.
    if (func.inputCount != 1) {
      PdfLog.logError(-1, "Exponential function with more than one input");
      return null;
    }

    Object obj = d.getResolved("/C0");
    if ((obj instanceof PDFArray)) {
      PDFArray a = (PDFArray)obj;
      // With a Range, the C0 length must equal the number of Range pairs; without one, C0 alone
      // sets outputCount.
      if ((func.hasRange) && (a.items.size() != func.outputCount)) {
        PdfLog.logError(-1, "Function's C0 array is wrong length");
        return null;
      }
      if (a.items.size() > 32) {
        PdfLog.logError(-1, "Functions with more than 32 outputs are unsupported");
        return null;
      }
      func.outputCount = a.items.size();
      func.startValues = new double[func.outputCount];
      for (int i = 0; i < func.outputCount; i++) {
        obj = a.getResolved(i);
        if ((obj instanceof Number))
          func.startValues[i] = ((Number)obj).doubleValue();
        else {
          PdfLog.logError(-1, "Illegal value in function C0 array");
          return null;
        }
      }
    }
    else if ((!func.hasRange) || (func.outputCount == 1)) {
      func.outputCount = 1;
      func.startValues = new double[func.outputCount];
      func.startValues[0] = 0.0D;
    } else {
      PdfLog.logError(-1, "Function's C0 array is wrong length");
      return null;
    }

    func.endValues = new double[func.outputCount];

    obj = d.getResolved("/C1");
    if ((obj instanceof PDFArray)) {
      PDFArray a = (PDFArray)obj;
      // C1 must match the output count fixed by C0; a missing C1 defaults to 1 only for a single
      // output.
      if (a.items.size() != func.outputCount) {
        PdfLog.logError(-1, "Function's C1 array is wrong length");
        return null;
      }
      for (int i = 0; i < func.outputCount; i++) {
        obj = a.getResolved(i);
        if ((obj instanceof Number))
          func.endValues[i] = ((Number)obj).doubleValue();
        else {
          PdfLog.logError(-1, "Illegal value in function C1 array");
          return null;
        }
      }
    }
    else if (func.outputCount == 1) {
      func.endValues[0] = 1.0D;
    } else {
      PdfLog.logError(-1, "Function's C1 array is wrong length");
      return null;
    }

    // N is required; there is no default exponent.
    obj = d.getResolved("/N");
    if ((obj instanceof Number))
      func.exponent = ((Number)obj).doubleValue();
    else {
      PdfLog.logError(-1, "Function has missing or invalid N");
      return null;
    }

    return func;
  }

  /**
   * Worked example: C0 = [0], C1 = [1], N = 2 and input 0.5 give 0 + 0.25 * 1 = 0.25; an input of
   * 1.3 with Domain [0 1] is first clamped to 1, giving 1.
   */
  final void evaluate(double[] eIn, double[] eOut)
  {
    double x = eIn[0];
    if (x < this.domain[0][0])
      x = this.domain[0][0];
    else if (x > this.domain[0][1])
      x = this.domain[0][1];
    for (int i = 0; i < this.outputCount; i++) {
      eOut[i] = (this.startValues[i] + Math.pow(x, this.exponent) * (this.endValues[i] - this.startValues[i]));
      if (this.hasRange) {
        if (eOut[i] < this.range[i][0])
          eOut[i] = this.range[i][0];
        else if (eOut[i] > this.range[i][1])
          eOut[i] = this.range[i][1];
      }
    }
  }

  public final Object clone()
  {
    ExponentialFunction e = new ExponentialFunction();
    super.copyTo(e);
    // The coefficient arrays are cloned so the copy owns its own values.
    e.startValues = this.startValues.clone();
    e.endValues = this.endValues.clone();
    e.exponent = this.exponent;
    return e;
  }
}
