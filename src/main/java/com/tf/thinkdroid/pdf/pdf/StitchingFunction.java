/*
 * Builds a stitching function by parsing each subfunction, surrounding the given /Bounds with the
 * two ends of the domain, and reading the /Encode pairs. evaluate clamps the input, finds its
 * interval, rescales it into that interval's encode pair and runs that interval's subfunction
 * alone. A malformed entry, or a subfunction that fails to parse, makes fromDict return null.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A type 3 function: one input split by /Bounds into intervals, each mapped through /Encode onto
 * the domain of its own function of /Functions.
 */
final class StitchingFunction extends PDFFunction {
	private PDFFunction[] functions;
	private double[] bounds;
	private double[] encode;

	static StitchingFunction fromDict(PDFDict d) {
		StitchingFunction func = new StitchingFunction();
		if (!func.initFromDict(d)) {
			return null;
		}
		if (func.inputCount != 1) {
			PdfLog.logError(-1, "Stitching function with more than one input");
			return null;
		}
		Object obj = d.getResolved("/Functions");
		if (!(obj instanceof PDFArray) || ((PDFArray) obj).size() == 0) {
			PdfLog.logError(-1, "Missing 'Functions' entry in stitching function");
			return null;
		}
		PDFArray fa = (PDFArray) obj;
		int k = fa.size();
		func.functions = new PDFFunction[k];
		for (int i = 0; i < k; i++) {
			func.functions[i] = PDFFunction.parse(fa.getResolved(i));
			if (func.functions[i] == null) {
				return null;
			}
			// The output count comes from the first subfunction alone; the others are not compared
			// with it.
			if (i == 0) {
				func.outputCount = func.functions[0].getOutputCount();
			}
		}
		// bounds holds k + 1 edges, so interval i runs from bounds[i] to bounds[i + 1]: with
		// domain 0..1 and /Bounds [0.5], the edges are 0, 0.5 and 1.
		func.bounds = new double[k + 1];
		func.bounds[0] = func.domain[0][0];
		func.bounds[k] = func.domain[0][1];
		obj = d.getResolved("/Bounds");
		// k functions need exactly k - 1 inner bounds here and 2k encode values below.
		if (!(obj instanceof PDFArray) || ((PDFArray) obj).size() != k - 1) {
			PdfLog.logError(-1, "Missing or invalid 'Bounds' entry in stitching function");
			return null;
		}
		for (int i = 1; i < k; i++) {
			Object b = ((PDFArray) obj).getResolved(i - 1);
			if (!(b instanceof Number)) {
				PdfLog.logError(-1, "Invalid type in 'Bounds' array in stitching function");
				return null;
			}
			func.bounds[i] = ((Number) b).doubleValue();
		}
		func.encode = new double[2 * k];
		obj = d.getResolved("/Encode");
		if (!(obj instanceof PDFArray) || ((PDFArray) obj).size() != 2 * k) {
			PdfLog.logError(-1, "Missing or invalid 'Encode' entry in stitching function");
			return null;
		}
		for (int i = 0; i < 2 * k; i++) {
			Object e = ((PDFArray) obj).getResolved(i);
			if (!(e instanceof Number)) {
				PdfLog.logError(-1, "Invalid type in 'Encode' array in stitching function");
				return null;
			}
			func.encode[i] = ((Number) e).doubleValue();
		}
		return func;
	}

	@Override
	final void evaluate(double[] input, double[] output) {
		double x = Math.max(domain[0][0], Math.min(domain[0][1], input[0]));
		int k = functions.length;
		int i = 0;
		// A point on an inner bound belongs to the interval above it: with edges 0, 0.5 and 1, the
		// input 0.5 goes to function 1.
		while (i < k - 1 && x >= bounds[i + 1]) {
			i++;
		}
		double lo = bounds[i];
		double hi = bounds[i + 1];
		// A zero-width interval maps to the start of its encode pair; otherwise x 0.75 in 0.5..1
		// with encode 0 1 gives 0.5.
		double t = hi == lo ? encode[2 * i]
				: encode[2 * i] + (x - lo) * (encode[2 * i + 1] - encode[2 * i]) / (hi - lo);
		// The subfunction gets a fresh input array in which only slot 0 is set and every other
		// slot stays 0.
		double[] in = new double[32];
		in[0] = t;
		functions[i].evaluate(in, output);
		// The stitched output is clamped only when this function has its own /Range.
		if (hasRange) {
			for (int j = 0; j < outputCount; j++) {
				output[j] = Math.max(range[j][0], Math.min(range[j][1], output[j]));
			}
		}
	}

	@Override
	public final Object clone() {
		StitchingFunction copy = new StitchingFunction();
		copyTo(copy);
		// Each subfunction is cloned, so the copy shares none of them with this function.
		copy.functions = new PDFFunction[functions.length];
		for (int i = 0; i < functions.length; i++) {
			copy.functions[i] = (PDFFunction) functions[i].clone();
		}
		copy.bounds = bounds.clone();
		copy.encode = encode.clone();
		return copy;
	}
}
