/*
 * Compiles the text of a type 4 function once, in fromDict, into nested arrays, and interprets
 * them on every evaluate call. Inputs are clamped to the domain and pushed, run executes the
 * program, and the top outputCount stack values, clamped to the range, become the outputs. Brace
 * blocks are parsed recursively and attached to the if or ifelse that follows them, so run
 * branches without reparsing. clone shares the parsed program, which is assigned only here and in
 * clone.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.ArrayList;

/**
 * A type 4 function: a program of PostScript calculator operators, run on a stack that starts
 * with the inputs and ends with the outputs.
 */
final class PostScriptFunction extends PDFFunction {
	/** The program: Double operands, String operators, and Object[] {then, else} for if/ifelse. */
	private Object[] code;

	static PostScriptFunction fromDict(Object stream, PDFDict d) {
		PostScriptFunction func = new PostScriptFunction();
		if (!func.initFromDict(d)) {
			return null;
		}
		// A range is required because every output is clamped by it.
		if (!(stream instanceof PdfInput) || !func.hasRange) {
			PdfLog.logError(-1, "Type 4 function is not a stream or has no range");
			return null;
		}
		PdfInput in = (PdfInput) stream;
		in.rewind();
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.readByte()) != -1) {
			sb.append((char) c);
		}
		String text = sb.toString();
		int open = text.indexOf('{');
		if (open < 0) {
			PdfLog.logError(-1, "Expected '{' at start of PostScript function");
			return null;
		}
		// pos is a one-element array, so the recursive parse calls all advance one shared cursor.
		int[] pos = { open + 1 };
		func.code = parse(text, pos);
		return func;
	}

	private static Object[] parse(String s, int[] pos) {
		ArrayList<Object> out = new ArrayList<Object>();
		// Parsed {...} blocks wait here for their if or ifelse; "{ 1 } { 2 } ifelse" becomes one
		// entry {[1.0], [2.0]}, and blocks that no if or ifelse claims are dropped.
		ArrayList<Object[]> blocks = new ArrayList<Object[]>();
		while (pos[0] < s.length()) {
			char ch = s.charAt(pos[0]);
			if (CharUtil.isWhitespace(ch)) {
				pos[0]++;
			} else if (ch == '{') {
				pos[0]++;
				blocks.add(parse(s, pos));
			} else if (ch == '}') {
				pos[0]++;
				// A '}' closes this level and returns its code to the caller, whose loop carries
				// on after the brace.
				break;
			} else {
				int start = pos[0];
				while (pos[0] < s.length() && !CharUtil.isWhitespace(s.charAt(pos[0]))
						&& s.charAt(pos[0]) != '{' && s.charAt(pos[0]) != '}') {
					pos[0]++;
				}
				String tok = s.substring(start, pos[0]);
				if (tok.equals("if") && blocks.size() >= 1) {
					out.add(new Object[] { blocks.remove(blocks.size() - 1), null });
				} else if (tok.equals("ifelse") && blocks.size() >= 2) {
					Object[] elseBlock = blocks.remove(blocks.size() - 1);
					out.add(new Object[] { blocks.remove(blocks.size() - 1), elseBlock });
				} else {
					try {
						// Any token that parses as a Java double becomes a number; any other token
						// becomes an interned operator name.
						out.add(Double.valueOf(tok));
					} catch (NumberFormatException e) {
						out.add(tok.intern());
					}
				}
			}
		}
		return out.toArray();
	}

	@Override
	final void evaluate(double[] input, double[] output) {
		// The stack is fixed at 100 slots and is local to each call, so concurrent evaluations do
		// not share it.
		double[] stack = new double[100];
		int[] sp = { 0 };
		for (int i = 0; i < inputCount; i++) {
			stack[sp[0]++] = Math.max(domain[i][0], Math.min(domain[i][1], input[i]));
		}
		run(code, stack, sp);
		int base = sp[0] - outputCount;
		for (int i = 0; i < outputCount; i++) {
			// When the program leaves fewer values than needed, the lowest outputs read 0: with 3
			// outputs and one value left, base is -2, so the outputs are 0, 0 and stack[0], each
			// then clamped.
			double v = base + i >= 0 ? stack[base + i] : 0;
			output[i] = Math.max(range[i][0], Math.min(range[i][1], v));
		}
	}

	private static void run(Object[] prog, double[] st, int[] sp) {
		for (Object op : prog) {
			// Execution stops silently once sp is negative or within three slots of the top, which
			// leaves room for an operator that pushes one value.
			if (sp[0] < 0 || sp[0] > st.length - 3) {
				return;
			}
			if (op instanceof Double) {
				st[sp[0]++] = (Double) op;
				continue;
			}
			if (op instanceof Object[]) {
				Object[] branch = (Object[]) op;
				// The condition is popped, and any nonzero value counts as true.
				boolean cond = st[--sp[0]] != 0;
				if (cond) {
					run((Object[]) branch[0], st, sp);
				} else if (branch[1] != null) {
					run((Object[]) branch[1], st, sp);
				}
				continue;
			}
			int n = sp[0];
			// a is the top value and b the one below; missing values read as 0.
			double a = n > 0 ? st[n - 1] : 0;
			double b = n > 1 ? st[n - 2] : 0;
			switch ((String) op) {
			// Binary operators write into b's slot and drop one value: "3 4 sub" leaves -1.
			case "add": st[n - 2] = b + a; sp[0]--; break;
			case "sub": st[n - 2] = b - a; sp[0]--; break;
			case "mul": st[n - 2] = b * a; sp[0]--; break;
			// Division by zero gives 0 rather than an infinity.
			case "div": st[n - 2] = a == 0 ? 0 : b / a; sp[0]--; break;
			// idiv and mod truncate toward zero through long: "-7 2 idiv" gives -3 and "-7 2 mod"
			// gives -1.
			case "idiv": st[n - 2] = a == 0 ? 0 : (long) b / (long) a; sp[0]--; break;
			case "mod": st[n - 2] = a == 0 ? 0 : (long) b % (long) a; sp[0]--; break;
			case "exp": st[n - 2] = Math.pow(b, a); sp[0]--; break;
			case "atan": {
				// "1 -1 atan" gives 135 degrees; negative results move into 0 to 360, so "-1 1
				// atan" gives 315.
				double deg = Math.toDegrees(Math.atan2(b, a));
				st[n - 2] = deg < 0 ? deg + 360 : deg;
				sp[0]--;
				break;
			}
			case "neg": st[n - 1] = -a; break;
			case "abs": st[n - 1] = Math.abs(a); break;
			case "ceiling": st[n - 1] = Math.ceil(a); break;
			case "floor": st[n - 1] = Math.floor(a); break;
			// Halves round upward, so -2.5 gives -2.
			case "round": st[n - 1] = Math.floor(a + 0.5); break;
			case "truncate": case "cvi": st[n - 1] = (long) a; break;
			case "cvr": break;
			case "sqrt": st[n - 1] = Math.sqrt(a); break;
			case "sin": st[n - 1] = Math.sin(Math.toRadians(a)); break;
			case "cos": st[n - 1] = Math.cos(Math.toRadians(a)); break;
			case "ln": st[n - 1] = Math.log(a); break;
			case "log": st[n - 1] = Math.log10(a); break;
			case "eq": st[n - 2] = b == a ? 1 : 0; sp[0]--; break;
			case "ne": st[n - 2] = b != a ? 1 : 0; sp[0]--; break;
			case "gt": st[n - 2] = b > a ? 1 : 0; sp[0]--; break;
			case "ge": st[n - 2] = b >= a ? 1 : 0; sp[0]--; break;
			case "lt": st[n - 2] = b < a ? 1 : 0; sp[0]--; break;
			case "le": st[n - 2] = b <= a ? 1 : 0; sp[0]--; break;
			case "and": st[n - 2] = (long) b & (long) a; sp[0]--; break;
			case "or": st[n - 2] = (long) b | (long) a; sp[0]--; break;
			case "xor": st[n - 2] = (long) b ^ (long) a; sp[0]--; break;
			case "not": st[n - 1] = a == 0 ? 1 : 0; break;
			// A positive count shifts left and a negative one shifts right with sign: "8 -2
			// bitshift" gives 2.
			case "bitshift": st[n - 2] = a >= 0 ? (long) b << (long) a : (long) b >> (long) -a; sp[0]--; break;
			case "true": st[sp[0]++] = 1; break;
			case "false": st[sp[0]++] = 0; break;
			case "pop": sp[0]--; break;
			case "exch": st[n - 1] = b; st[n - 2] = a; break;
			case "dup": st[sp[0]++] = a; break;
			case "copy": {
				// The count is popped, then the top k values are duplicated: 1 2 3 with "2 copy"
				// gives 1 2 3 2 3.
				int k = (int) a;
				sp[0]--;
				for (int i = 0; i < k && sp[0] < st.length - 3; i++) {
					st[sp[0]] = st[sp[0] - k];
					sp[0]++;
				}
				break;
			}
			case "index": {
				int k = (int) a;
				// The count is replaced by the value k places below it: 5 6 7 with "1 index" gives
				// 5 6 7 6.
				st[n - 1] = n - 2 - k >= 0 ? st[n - 2 - k] : 0;
				break;
			}
			case "roll": {
				// b is the number of values and a the shift, and both are popped; 1 2 3 with "3 1
				// roll" gives 3 1 2, and the double modulo makes "3 -1 roll" give 2 3 1.
				int j = (int) a;
				int k = (int) b;
				sp[0] -= 2;
				if (k > 0 && k <= sp[0]) {
					int start = sp[0] - k;
					double[] tmp = new double[k];
					for (int i = 0; i < k; i++) {
						tmp[((i + j) % k + k) % k] = st[start + i];
					}
					System.arraycopy(tmp, 0, st, start, k);
				}
				break;
			}
			default:
				// An unknown operator is logged and skipped, and the stack is left unchanged.
				PdfLog.logError(-1, "Unknown operator in PostScript function: " + op);
				break;
			}
		}
	}

	@Override
	public final Object clone() {
		PostScriptFunction copy = new PostScriptFunction();
		copyTo(copy);
		copy.code = code;
		return copy;
	}
}
