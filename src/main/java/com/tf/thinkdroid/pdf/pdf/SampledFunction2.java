/*
 * Builds a sampled function from its dictionary and stream by reading every sample once into a
 * table of fractions from 0 to 1. evaluate maps each input through the domain and encode ranges to
 * a position in the table, blends the 2^m surrounding samples, and maps the result through decode
 * and range. fromDict logs the problem and returns null whenever an entry is missing or malformed.
 * Clones share the sample table but copy the other arrays.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A type 0 function: a table of samples over the input domain (/Size, /BitsPerSample, /Encode,
 * /Decode), interpolated linearly between neighbouring samples of each input.
 */
final class SampledFunction2 extends PDFFunction {
	private int[] size;
	private double[] encode;
	private double[] decode;
	private double[] samples;

	static SampledFunction2 fromDict(Object stream, PDFDict d) {
		SampledFunction2 func = new SampledFunction2();
		if (!func.initFromDict(d)) {
			return null;
		}
		if (!(stream instanceof PdfInput)) {
			PdfLog.logError(-1, "Type 0 function isn't a stream");
			return null;
		}
		if (!func.hasRange) {
			PdfLog.logError(-1, "Type 0 function is missing range");
			return null;
		}
		int m = func.inputCount;
		int n = func.outputCount;
		Object obj = d.getResolved("/Size");
		if (!(obj instanceof PDFArray) || ((PDFArray) obj).size() != m) {
			PdfLog.logError(-1, "Function has missing or invalid size array");
			return null;
		}
		func.size = new int[m];
		// count is the number of outputs times the product of the sizes: 2 inputs of sizes 3 and 4
		// with 3 outputs give 36 samples.
		int count = n;
		for (int i = 0; i < m; i++) {
			Object s = ((PDFArray) obj).getResolved(i);
			if (!(s instanceof Integer) || (Integer) s < 1) {
				PdfLog.logError(-1, "Illegal value in function size array");
				return null;
			}
			func.size[i] = (Integer) s;
			count *= func.size[i];
		}
		obj = d.getResolved("/BitsPerSample");
		if (!(obj instanceof Integer)) {
			PdfLog.logError(-1, "Function has missing or invalid BitsPerSample");
			return null;
		}
		int bps = (Integer) obj;
		func.encode = new double[2 * m];
		PDFArray enc = d.getResolved("/Encode") instanceof PDFArray ? (PDFArray) d.getResolved("/Encode") : null;
		// Missing /Encode entries default to 0 and size - 1, so the domain spans the whole table.
		for (int i = 0; i < m; i++) {
			func.encode[2 * i] = number(enc, 2 * i, 0);
			func.encode[2 * i + 1] = number(enc, 2 * i + 1, func.size[i] - 1);
		}
		func.decode = new double[2 * n];
		PDFArray dec = d.getResolved("/Decode") instanceof PDFArray ? (PDFArray) d.getResolved("/Decode") : null;
		// Missing /Decode entries default to that output's range.
		for (int i = 0; i < n; i++) {
			func.decode[2 * i] = number(dec, 2 * i, func.range[i][0]);
			func.decode[2 * i + 1] = number(dec, 2 * i + 1, func.range[i][1]);
		}
		PdfInput in = (PdfInput) stream;
		in.rewind();
		func.samples = new double[count];
		// Raw samples are divided by the largest value bps bits can hold: with 8 bits, a sample of
		// 255 becomes 1.0.
		double max = Math.pow(2, bps) - 1;
		long buf = 0;
		int bits = 0;
		for (int i = 0; i < count; i++) {
			// Samples are packed most significant bit first across byte boundaries; a read below
			// 0, past the end of the data, counts as a zero byte.
			while (bits < bps) {
				int b = in.readByte();
				buf = (buf << 8) | (b < 0 ? 0 : b);
				bits += 8;
			}
			// The top bps of the bits held form the next sample: with bps 4 and buf 0xAB, the
			// first sample is 0xA and the next is 0xB.
			long v = (buf >> (bits - bps)) & ((1L << bps) - 1);
			bits -= bps;
			func.samples[i] = v / max;
		}
		return func;
	}

	private static double number(PDFArray a, int i, double def) {
		Object o = a != null ? a.getResolved(i) : null;
		return o instanceof Number ? ((Number) o).doubleValue() : def;
	}

	@Override
	final void evaluate(double[] input, double[] output) {
		int m = inputCount;
		int n = outputCount;
		int[] lo = new int[m];
		double[] frac = new double[m];
		for (int i = 0; i < m; i++) {
			// The input is clamped to the domain; a zero-width domain maps straight to the start
			// of the encode range.
			double x = Math.max(domain[i][0], Math.min(domain[i][1], input[i]));
			double e = domain[i][1] == domain[i][0] ? encode[2 * i]
					: encode[2 * i] + (x - domain[i][0]) * (encode[2 * i + 1] - encode[2 * i]) / (domain[i][1] - domain[i][0]);
			// e is a fractional table index clamped to 0..size-1: with size 5 and e 2.25, lo is 2
			// and frac is 0.25.
			e = Math.max(0, Math.min(size[i] - 1, e));
			lo[i] = Math.min((int) Math.floor(e), size[i] - 1);
			frac[i] = e - lo[i];
		}
		for (int j = 0; j < n; j++) {
			double sum = 0;
			// the 2^m corners around the point, weighted by their share
			for (int corner = 0; corner < (1 << m); corner++) {
				double w = 1;
				int index = 0;
				// All outputs of one point are stored together, and the first input varies
				// fastest, so the stride starts at n and is multiplied by each size in turn.
				int stride = n;
				for (int i = 0; i < m; i++) {
					int up = (corner >> i) & 1;
					// At the top edge the upper neighbour is the edge sample itself, and frac is 0
					// there, so it adds nothing.
					int pos = Math.min(lo[i] + up, size[i] - 1);
					w *= up == 1 ? frac[i] : 1 - frac[i];
					index += pos * stride;
					stride *= size[i];
				}
				if (w != 0) {
					sum += w * samples[index + j];
				}
			}
			// sum is a fraction from 0 to 1; it is mapped onto the decode range and then clamped
			// to the output range.
			double v = decode[2 * j] + sum * (decode[2 * j + 1] - decode[2 * j]);
			output[j] = Math.max(range[j][0], Math.min(range[j][1], v));
		}
	}

	@Override
	public final Object clone() {
		SampledFunction2 copy = new SampledFunction2();
		copyTo(copy);
		copy.size = size.clone();
		copy.encode = encode.clone();
		copy.decode = decode.clone();
		// The sample table is shared with the copy; nothing in this class writes it after
		// fromDict.
		copy.samples = samples;
		return copy;
	}
}
