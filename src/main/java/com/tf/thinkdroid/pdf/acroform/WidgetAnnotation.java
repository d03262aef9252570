/*
 * Models a form-field widget on a PDF page. The constructor reads the widget dictionary's
 * appearance, /MK colors, caption, rotation, /DA, /AS, /AA and /Parent. setCharacteristics must
 * then be called with the owning FormField; it picks the content generator and the
 * appearance-state writer by field kind, and most other methods read fieldInfo, so they rely on
 * that call coming first. On save, writeEntries emits the widget's dictionary entries. buildStream
 * and buildFormStream produce a compressed Form XObject from the generator's output, either as a
 * new object at refs[0] or by replacing the data of the widget's existing appearance stream. Text
 * color, font name, font size and leading fall back from the widget's own /DA to the field's /DA
 * and then to fixed defaults.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PDFString;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.XRefTable;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * A Widget annotation that displays a form field on a page.
 */
public final class WidgetAnnotation extends Annotation2 {
	/**
	 * The ContentGenerator for modifying values.
	 */
	ContentGenerator contentGenerator;

	/**
	 * The object for writing the AP or AS entry to the Widget.
	 */
	AppearanceState stateWriter;

	/**
	 * The reference in the file to the appearance stream dictionaries, if 
	 * applicable.
	 */
	IndirectRef[] refs;

	/**
	 * Wrapper of the /AP dictionary; left null when the wrapped object is null, so null checks
	 * elsewhere mean the widget has no usable appearance.
	 */
	Appearance appearance;

	/**
	 * The field in the form represented by this widget.
	 */
	public FormField fieldInfo;

	/**
	 * Fill color from /MK /BG; the constructor replaces a missing value with Color2(0), so it is
	 * non-null after construction.
	 */
	Color2 backgroundColor;
	/**
	 * Caption from /MK /CA; setCharacteristics may assign "l" or "4" to buttons that have none,
	 * and fieldValue returns it as a button's displayed value.
	 */
	String caption;
	/**
	 * Parsed /DA of this widget; when null, the field's default appearance is consulted instead.
	 */
	DefaultAppearance defaultAppearance;
	/**
	 * /AS value read from the file, written back by AppearanceState when the field value is not a
	 * name.
	 */
	PdfObject.Name appearanceState;
	/**
	 * The additional actions for this widget.
	 */
	PdfObject.Dictionary additionalActions;

	/**
	 * The format type taken from the format script of this widget, or -1.
	 */
	int triggerFlags;

	/**
	 * True, if the calculate script of this widget is a simple calculation.
	 */
	boolean validated;

	/**
	 * The form field to which this widget belongs, if applicable.
	 */
	PdfObject.Reference parentRef;

	/**
	 * The AP Name object designating the state of a radio button where the
	 * form field that represents it is on.
	 */
	PdfObject.Name onState;

	/**
	 * The xref table for this PDF file.
	 */
	XRefTable xref;

	/**
	 * Reads the widget entries only; fieldInfo stays null here, so setCharacteristics must follow
	 * before any method that touches the field.
	 */
	protected WidgetAnnotation(int annotNum, PDFDict widgetEntry, IndirectRef ref,
			int index, int generation, AnnotationStore store)
			throws Exception {
		super(annotNum, widgetEntry, ref, index, generation, store);
		annotType = 21;
		xref = widgetEntry.xref;
		// -1 means no format script was found; writeEntries writes /AA back only when this has
		// changed from -1.
		triggerFlags = -1;
		Object o = widgetEntry.getResolved("/AP");
		if (o instanceof PDFDict) {
			appearance = new Appearance((PDFDict) o);
			// An /AP whose wrapped object is null is treated as having no appearance at all.
			if (appearance.object == null) {
				appearance = null;
			}
		}
		o = widgetEntry.getResolved("/MK");
		if (o instanceof PDFDict) {
			PDFDict mkDict = (PDFDict) o;
			o = mkDict.getResolved("/BC");
			// These components are declared once for both /BC and /BG, so a /BG entry that is not
			// a number keeps the value left from /BC rather than 0.
			double red = 0;
			double green = 0;
			double blue = 0;
			if (o instanceof PDFArray) {
				PDFArray cols = (PDFArray) o;
				o = cols.getResolved(0);
				if (o instanceof Number) {
					red = ((Number) o).doubleValue();
				}
				o = cols.getResolved(1);
				if (o instanceof Number) {
					green = ((Number) o).doubleValue();
				}
				o = cols.getResolved(2);
				if (o instanceof Number) {
					blue = ((Number) o).doubleValue();
				}
				// Only gray (one entry) and RGB (three entries) arrays set a color; for example
				// [0.5] gives Color2(0.5, 0.5, 0.5), while a four-entry array leaves borderColor
				// as it was.
				switch (cols.size()) {
					case 1:
						borderColor = new Color2(red, red, red);
						break;
					case 3:
						borderColor = new Color2(red, green, blue);
						break;
				}
			}
			o = mkDict.getResolved("/BG");
			if (o instanceof PDFArray) {
				PDFArray cols = (PDFArray) o;
				o = cols.getResolved(0);
				if (o instanceof Number) {
					red = ((Number) o).doubleValue();
				}
				o = cols.getResolved(1);
				if (o instanceof Number) {
					green = ((Number) o).doubleValue();
				}
				o = cols.getResolved(2);
				if (o instanceof Number) {
					blue = ((Number) o).doubleValue();
				}
				switch (cols.size()) {
					case 1:
						backgroundColor = new Color2(red, red, red);
						break;
					case 3:
						backgroundColor = new Color2(red, green, blue);
						break;
				}
			}
			o = mkDict.getResolved("/CA");
			if (o instanceof PDFString) {
				caption = ((PDFString) o).value;
			}
			o = mkDict.getResolved("/R");
			// /R is taken only when it resolves to an Integer; other number types leave the
			// inherited rotation unchanged.
			if (o instanceof Integer) {
				rotation = ((Integer) o).intValue();
			}
		}
		// Ensures both colors are non-null, since refresh and writeEntries call hasAlpha on them
		// without checks.
		if (borderColor == null) {
			borderColor = new Color2(0);
		}
		if (backgroundColor == null) {
			backgroundColor = new Color2(0);
		}
		o = widgetEntry.getResolved("/DA");
		if (o instanceof PDFString) {
			String pdfDA = ((PDFString) o).value;
			defaultAppearance = new DefaultAppearance();
			defaultAppearance.parse(pdfDA);
		}
		o = widgetEntry.getResolved("/AS");
		// /AS is kept only when it resolves to a String, which is then wrapped as a Name.
		if (o instanceof String) {
			appearanceState = new PdfObject.Name(o);
		}
		o = widgetEntry.getResolved("/AA");
		if (o instanceof PDFDict) {
			// The /AA dictionary is kept for writing back, and its format and calculate scripts
			// are inspected to set triggerFlags and validated.
			additionalActions = (PdfObject.Dictionary) PdfObject.wrap(o);
			PDFDict aaDict = (PDFDict) o;
			String script = FormField.getFormatScript(aaDict);
			if (script != null && script.length() > 0) {
				triggerFlags = FormField.getFormatType(script);
			}
			script = FormField.getCalcScript(aaDict);
			if (script != null && script.length() > 0) {
				validated = FormField.isSimpleCalc(script);
			}
		}

		// /Parent is read without resolving, so it is kept only when it is an indirect reference.
		o = widgetEntry.get("/Parent");
		if (o instanceof IndirectRef) {
			parentRef = new PdfObject.Reference((IndirectRef) o);
		}
		// onState becomes the first key of the appearance dictionary other than Off; which key
		// comes first depends on the map's iteration order.
		if (appearance != null) {
			if (appearance.object instanceof PdfObject.Dictionary) {
				for (String name : ((PdfObject.Dictionary) appearance.object).map.keySet()) {
					if (name.equals("Off")) {
						continue;
					}
					onState = new PdfObject.Name(name);
					break;	
				}
			} else {
				// Fallback that looks up /AP /N directly, resolving it through the xref when
				// indirect, and takes its first key other than /Off.
				o = widgetEntry.getResolved("/AP");
				if (o instanceof PDFDict) {
					o = ((PDFDict) o).getResolved("/N");
					PDFDict stateDict = null;
					if (o instanceof PDFDict) {
						stateDict = (PDFDict) o;
					} else if (o instanceof IndirectRef) {
						o = xref.getObject(((IndirectRef) o));
						// If the resolved object is not a dictionary this cast throws, and the
						// exception leaves the constructor.
						stateDict = (PDFDict) o;
					}
					if (stateDict != null) {
						for (Iterator it = stateDict.keySet().iterator(); it.hasNext();) {
							String name = (String) it.next();
							if (name.equals("/Off")) {
								continue;
							}
							onState = new PdfObject.Name(name);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the text color for this widget. If no individual widget color is
	 * set, checks the default appearance of the field, then falls back to a
	 * default color.
	 */
	protected final Color2 textColor() {
		// Example: with no widget /DA but a field /DA that sets a color, the field's color is
		// returned; with neither, a new Color2(0). fieldInfo is dereferenced whenever the widget
		// has no color of its own.
		Color2 retval = null;
		if (defaultAppearance != null) {
			retval = defaultAppearance.color;
		}
		if (retval == null) {
			DefaultAppearance fieldDA = fieldInfo.getDefaultAppearanceField();
			if (fieldDA != null) {
				retval = fieldDA.color;
			}
		}
		if (retval != null) {
			return retval;
		}
		return new Color2(0);
	}

	/**
	 * Same widget-then-field lookup as textColor, for the font name, falling back to "Helv".
	 */
	final String getDefaultFontName() {
		String retval = null;
		if (defaultAppearance != null) {
			retval = defaultAppearance.fontName;
		}
		if (retval == null) {
			DefaultAppearance fieldDA = fieldInfo.getDefaultAppearanceField();
			if (fieldDA != null) {
				retval = fieldDA.fontName;
			}
		}
		if (retval != null) {
			return retval;
		}
		return "Helv";
	}

	/**
	 * Same lookup for the font size; 0.0 is returned when neither /DA supplies one.
	 */
	protected final float fontSize() {
		Float retval = null;
		if (defaultAppearance != null) {
			retval = defaultAppearance.fontSize;
		}
		if (retval == null) {
			DefaultAppearance fieldDA = fieldInfo.getDefaultAppearanceField();
			if (fieldDA != null) {
				retval = fieldDA.fontSize;
			}
		}
		if (retval != null) {
			return retval.floatValue();
		}
		return 0.0f;
	}

	/**
	 * Same lookup for leading; writeEntries divides the result by 100, so a stored 1200 is written
	 * as 12.0 TL.
	 */
	private int leading() {
		Integer retval = null;		
		if (defaultAppearance != null) {
			retval = defaultAppearance.leading;
		}
		if (retval == null) {
			DefaultAppearance fieldDA = fieldInfo.getDefaultAppearanceField();
			if (fieldDA != null) {
				retval = fieldDA.leading;
			}
		}
		if (retval != null) {
			return retval.intValue();
		}
		return 0;
	}

	/**
	 * This method retrieves the text value of the field represented by this
	 * widget. If this widget is a checkbox or a radio button, it will only
	 * return a non-null value if this Widget represents a valid value for
	 * the field.
	 */
	public final String fieldValue() {
		// Kinds 1, 2 and 3 are handled as button, text and choice; any other kind returns null.
		int kind = fieldInfo.getKind();
		String retval = null;
		// button field
		if (kind == 1) {
			FormField.FieldValue value = fieldInfo.getEffectiveValue();
			// A button shows its caption only when the field value selects this widget: a name
			// value must match onState, and an empty string value counts as unset.
			if (caption != null) {
				if (value == null) {
					return null;
				} else if (value.isObject() && (onState == null || !value.
						objectValue.matches(onState.toNameString()))) {
					return null;
				} else if (value.isString() && value.stringValue.length() == 0) {
					return null;
				}
				// A radio button with caption "l", or any button with caption "8", still returns
				// null, so those captions are not returned as text.
				if ((fieldInfo.isRadioFlag() && caption.equals("l"))
						|| caption.equals("8")) {
					return null;
				}
				return caption;
			}
			return null;
		// text field
		} else if (fieldInfo.getKind() == 2) {
			FormField.FieldValue value = fieldInfo.getEffectiveValue();

			if (value != null && value.isString()) {
				String strval = value.stringValue;
				// password fields show masked text
				if (fieldInfo.hasFlag(8192)) {
					// Every character except line terminators becomes '*', because '.' does not
					// match newlines by default; for example "abc" becomes "***".
					strval = strval.replaceAll(".", "*");
				}
				return strval;
			}
			return null;
		// choice field
		} else if (fieldInfo.getKind() == 3) {
			// Combo boxes map the stored export value back to its display text by position; list
			// boxes instead join all string options.
			if (fieldInfo.isCombo()) {
				FormField.FieldValue value = fieldInfo.getEffectiveValue();
				if (value == null) {
					return null;
				}
				String strVal = null;
				if (value.isObject()) {
					PdfObject.Name name = value.objectValue;
					strVal = name.toNameString();
				} else if (value.isString()) {
					strVal = value.stringValue;
				}
				if (strVal != null) {
					Object[] disp = fieldInfo.options;
					String[] values = fieldInfo.exportValues;
					// Without options or export values, or when the first export value is null,
					// the raw value is returned unchanged.
					if (disp == null || values == null || values[0] == null) {
						return strVal;
					}
					// Example: exportValues {"a","b"}, options {"Apple","Banana"} and value "b"
					// stop the loop at i = 1 and return "Banana"; a value matching no entry leaves
					// i at the array length and returns null.
					int i = 0;
					for (String export : values) {
						if ((export != null) && (export.equals(strVal))) {
							break;
						}
						++i;
					}
					if (i < values.length) {
						// The option at the matched index is cast to String.
						return (String) disp[i];
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				Object[] opts = fieldInfo.options;
				if (opts == null) {
					return null;
				}
				int i = 0;
				// Non-string options are skipped without adding a separator; for example options
				// {"x", 5, "y"} give "x", a newline, then "y".
				retval = new String();
				for (Object option : opts) {
					if (option instanceof String) {
						if (i++ > 0) {
							retval += "\n";
						}
						retval += (String) option;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Text and choice widgets with no existing appearance report 1 once the field holds a string
	 * or a modified value; all other cases report 0.
	 */
	@Override
	public final int getHiddenFlag() {
		if ((fieldInfo.getKind() == 2
				|| fieldInfo.getKind() == 3)
				&& appearance == null) {
			FormField.FieldValue value = fieldInfo.getEffectiveValue();
			if (value != null && (value.isString() || value.modified)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * This method returns a byte array representing a Form External Object
	 * holding the generated appearance of this widget.
	 */
	@Override
	public final byte[] buildStream(int returnIndex) throws IOException {
		// The new object is written under refs[0], so setRefs must already have supplied a
		// non-empty array.
		IndirectRef ref = refs[0];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// The US locale keeps the object and generation numbers in ASCII digits.
		dos.writeBytes(String.format(java.util.Locale.US, "%d %d obj\n", ref.objectNumber,
				ref.generation));
		dos.writeBytes("<<");
		dos.writeBytes("/Type/XObject");
		dos.writeBytes("/Subtype/Form");
		dos.writeBytes("/FormType 1");
		dos.writeBytes("/Matrix");
		String matrix = "[1.0 0.0 0.0 1.0 0.0 0.0]";
		// A 90 degree rotation gives [0 1 -1 0 w 0] with w the rect width, 270 or -90 gives [0 -1
		// 1 0 0 h] with h the rect height, and any other value keeps the identity matrix.
		if (rotation == 90) {
			matrix = "[0.0 1.0 -1.0 0.0 ";
			dos.writeBytes(matrix);
			dos.writeBytes(LinkUtils.formatComponent(rect.width, 4, 100));
			matrix = " 0.0]";
		} else if (rotation == 270 || rotation == -90) {
			matrix = "[0.0 -1.0 1.0 0.0 0.0 ";
			dos.writeBytes(matrix);
			dos.writeBytes(LinkUtils.formatComponent(rect.height, 4, 100));
			matrix = "]";
		}
		dos.writeBytes(matrix);
		dos.writeBytes("/Resources ");
		PdfObject.Dictionary resourcesDict = new PdfObject.Dictionary(null);
		String fontName = "Helv";
		// The font comes only from the field's /DA, not this widget's, defaulting to Helv; when
		// findFont returns null the /Font entry is omitted.
		DefaultAppearance DA = fieldInfo.getDefaultAppearanceField();
		if (DA != null) {
			fontName = DA.fontName;
		}
		PdfObject.Reference fontRef = findFont(fontName);
		if (fontRef != null) {
			PdfObject.Dictionary fontDict = new PdfObject.Dictionary(null);
			fontDict.setValue("/" + fontName, fontRef);
			resourcesDict.setValue("/Font", fontDict);
		}
		PdfObject.Array2 attrs = (PdfObject.Array2) resourcesDict.getValue(
				"/ProcSet");
		if (attrs == null) {
			PdfObject[] vec = {new PdfObject.Name("/PDF"),
					new PdfObject.Name("/Text")};
			attrs = new PdfObject.Array2(vec);
			resourcesDict.setValue("/ProcSet", attrs);
		} else if (!containsName(attrs, "Text")) {
			attrs.put(null, new PdfObject.Name("/Text"));
		}
		resourcesDict.writeTo(dos, null);
		if (rotation == 90 || rotation == 270 || rotation == -90) {
			// For quarter turns the BBox swaps width and height to match the rotated matrix.
			writeRect(dos, "/BBox", new IntRect(0, 0, rect.height, rect.width));
		} else {
			writeRect(dos, "/BBox", new IntRect(0, 0, rect.width, rect.height));
		}
		dos.writeBytes("/Filter/FlateDecode");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream gendos = new DataOutputStream(data);
		// Content goes to its own buffer so its compressed length is known before /Length is
		// written ahead of the data.
		contentGenerator.generate(gendos);
		gendos.flush();
		gendos.close();
		byte[] contentBytes = data.toByteArray();
		if (contentBytes == null) {
			contentBytes = new byte[0];
		}
		contentBytes = LinkUtils.compress(contentBytes);
		// Encryption runs after compression and is keyed by this object's number and generation;
		// /Length then counts the encrypted bytes.
		if (xref.encrypted) {
			contentBytes = xref.encryptBytes(contentBytes, ref.objectNumber,
					ref.generation);
		}
		dos.writeBytes("/Length ");
		dos.writeBytes(Integer.toString(contentBytes.length));
		dos.writeBytes(">>\n");
		dos.writeBytes("stream\n");
		dos.write(contentBytes);
		dos.write('\n');
		dos.writeBytes("endstream\n");
		dos.writeBytes("endobj\n");
		dos.flush();
		dos.close();
		baos.flush();
		baos.close();
		return baos.toByteArray();
	}

	@Override
	public final IndirectRef[] getAppearanceRefs() {
		// For text and choice widgets with a set value, returns the existing normal appearance:
		// the first value of a state dictionary, or the direct reference; an empty dictionary
		// leaves the single slot null.
		if ((fieldInfo.getKind() == 2 || fieldInfo.getKind()
				== 3) && appearance != null) {
			FormField.FieldValue value = fieldInfo.getEffectiveValue();
			if (value != null && (value.isString() || value.modified)) {
				IndirectRef[] retval = new IndirectRef[1];
				Object o = appearance.object.value;
				if (o instanceof PDFDict) {
					PDFDict dict = (PDFDict) o;
					if (dict.size() > 0) {
						// The first state entry is cast to an indirect reference.
						retval[0] = (IndirectRef) dict.values().iterator().
								next();
					}
				} else if (o instanceof IndirectRef) {
					retval[0] = (IndirectRef) o;
				}
				return retval;
			}
		}
		return null;
	}

	@Override
	public final byte[] buildFormStream(int returnIndex) throws IOException {
		// Index 0 rewrites the widget's existing appearance stream under its own object number;
		// other indices go to the superclass.
		if (returnIndex == 0) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			Object o = appearance.object.value;
			IndirectRef ref = null;
			if (o instanceof PDFDict) {
				ref = (IndirectRef) ((PDFDict) o).values().iterator().next();
			} else if (o instanceof IndirectRef) {
				ref = (IndirectRef) o;
			}
			// The existing stream is fetched and wrapped so that its other dictionary entries
			// survive while data, /Filter and /Length are replaced.
			o = appearance.dict.xref.getObject(ref);
			PdfObject.Stream stream = (PdfObject.Stream) PdfObject.wrap(o);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DataOutputStream gendos = new DataOutputStream(data);
			ContentGenerator.Result model = contentGenerator.generate(gendos);
			gendos.flush();
			gendos.close();
			byte[] contentBytes = data.toByteArray();
			if (contentBytes == null) {
				contentBytes = new byte[0];
			}
			contentBytes = LinkUtils.compress(contentBytes);
			stream.data = contentBytes;
			PdfObject.Dictionary dict = stream.dictionary;
			dict.setValue("/Filter", new PdfObject.Name("/FlateDecode"));
			dict.setValue("/Length", new PdfObject.Integer(contentBytes.length));
			o = dict.getValue("/Resources");
			PdfObject.Dictionary resourcesDict;
			// /Resources may be inline, missing (then a new one is attached to the stream), or
			// indirect (then the resolved dictionary is wrapped and edited without setting
			// /Resources again).
			if (o instanceof PdfObject.Dictionary) {
				resourcesDict = (PdfObject.Dictionary) o;
			} else if (o == null) {
				resourcesDict = new PdfObject.Dictionary(null);
				dict.setValue("/Resources", resourcesDict);
			} else {
				o = appearance.dict.xref.getObject((IndirectRef) ((PdfObject) o).value);
				resourcesDict = new PdfObject.Dictionary(o);
			}
			// Uses the font name reported by the generator's result, where buildStream reads the
			// field's /DA instead.
			o = findFont(model.fontName);
			if (o != null) {
				PdfObject.Dictionary fontDict = new PdfObject.Dictionary(null);
				fontDict.setValue("/" + model.fontName, (PdfObject) o);
				resourcesDict.setValue("/Font", fontDict);
			}
			PdfObject.Array2 attrs = (PdfObject.Array2) resourcesDict.getValue(
					"/ProcSet");
			if (attrs == null) {
				PdfObject[] vec = {new PdfObject.Name("/PDF"),
						new PdfObject.Name("/Text")};
				attrs = new PdfObject.Array2(vec);
				resourcesDict.setValue("/ProcSet", attrs);
			} else if (!containsName(attrs, "Text")) {
				attrs.put(null, new PdfObject.Name("/Text"));
			}
			// The edited stream is written as an indirect object with the original object number
			// and generation.
			IndirectObject buddy = new IndirectObject(writer.resolver,
					ref.objectNumber, ref.generation);
			new PdfObject.Reference(ref).writeIndirectObject(dos, buddy, stream);
			dos.flush();
			return bytes.toByteArray();
		}
		return super.buildFormStream(returnIndex);
	}

	/**
	 * Returns false for a null or empty array or an empty name; each item is cast to Name, so a
	 * non-name item throws.
	 */
	private static boolean containsName(PdfObject.Array2 attrs, String name) {
		if (attrs == null || attrs.items.size() <= 0 || name.length() <= 0) {
			return false;
		}
		for (PdfObject o : attrs) {
			PdfObject.Name objName = (PdfObject.Name) o;
			if (objName.text.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the first ancestor whose valueActions is set and asks FormCache for the font; on a
	 * miss it reads /Font, inline or indirect, looks up the name and caches the result.
	 */
	protected final PdfObject.Reference findFont(String name) {
		PdfObject.Reference retval = null;
		PdfObject.Dictionary drDict = null;
		for (FormField ancestor : fieldInfo.getAncestors()) {
			if (ancestor.valueActions != null) {
				drDict = ancestor.valueActions;
				break;
			}
		}
		if (drDict != null && FormCache.getFont(drDict, name) != null) {
			return FormCache.getFont(drDict, name);
		}
		if (drDict != null) {
			PdfObject tmp = drDict.getValue("/Font");
			PdfObject.Dictionary fontsDict = null;
			if (tmp != null) {
				if (tmp instanceof PdfObject.Reference) {
					IndirectRef ref = (IndirectRef) tmp.value;
					Object resolved = ((PDFDict) drDict.value).xref.getObject(ref);
					if (resolved != null && resolved instanceof PDFDict) {
						fontsDict = new PdfObject.Dictionary(resolved);
					}
				} else if (tmp instanceof PdfObject.Dictionary) {
					fontsDict = (PdfObject.Dictionary) tmp;
				} 
			}
			if (fontsDict != null) {
				retval = (PdfObject.Reference) fontsDict.getValue("/" + name);
				// A null lookup result is cached too, keyed by the dictionary and the font name.
				FormCache.putFont(drDict, name, retval);
			}
		}
		return retval;
	}

	/**
	 * Writes the Widget specific entries of the annotation dictionary.
	 */
	@Override
	protected final void writeEntries(DataOutputStream dos) throws IOException {
		super.writeEntries(dos);
		// Write the border style to the stream.
		if (borderWidth != 1 || borderStyle != 1) {
			dos.writeBytes("/BS<<");
			if (borderWidth != 1) {
				dos.writeBytes("/W ");
				dos.writeBytes(LinkUtils.formatFloat(borderWidth, 3));
			}
			if (borderStyle != 1) {
				dos.writeBytes("/S");
				dos.writeBytes(borderStyle == 3 ? "/B"
						: borderStyle == 4 ? "/I"
						: borderStyle == 5 ? "/U"
						: borderStyle == 2 ? "/D"
						: "/S");
			}
			dos.writeBytes(">>");
		}
		// stateWriter is null until setCharacteristics runs; after that it writes /AP and /AS
		// according to the field kind.
		if (stateWriter != null) {
			stateWriter.writeState(dos);
		}
		dos.writeBytes("/MK <<");
		// Write the stroke color to the stream.
		if (borderColor.hasAlpha()) {
			dos.writeBytes(String.format("/BC %s", borderColor.formatRgbArray(
			)));
		}
		// Write the fill color to the stream.
		if (backgroundColor.hasAlpha()) {
			dos.writeBytes(String.format("/BG %s ", backgroundColor.
					formatRgbArray()));
		}
		if (caption != null && caption.length() > 0) {
			dos.writeBytes("/CA");
			writer.writeString(caption, dos);
		}
		if (rotation != 0) {
			dos.writeBytes(String.format(java.util.Locale.US, "/R %d ", rotation));
		}
		dos.writeBytes(">> ");
		// When fieldInfo.hasSingleSelfKid() holds, the field writes its own entries here in place
		// of the widget /DA, and /Parent is skipped below.
		if (fieldInfo != null && fieldInfo.hasSingleSelfKid()) {
			fieldInfo.writeTo(dos);
		} else {
			if (defaultAppearance != null) {
				dos.writeBytes("/DA");
				StringBuffer da = new StringBuffer();
				// The /DA is rebuilt from resolved values rather than copied: color operators,
				// then " 12.0 TL" for a leading of 1200, then the generator's font name with the
				// size and Tf.
				da.append(LinkUtils.formatColor(textColor(), false));
				int lead = leading();
				if (lead != 0) {
					da.append(' ');
					da.append(lead / 100f);
					da.append(" TL");
				}
				da.append(" /").append(contentGenerator.getFontName()).append(' ').
						append(LinkUtils.formatFloat(fontSize(), 2)).append(" Tf");
				writer.writeString(da.toString(), dos);
			}
		}

		// /AA is written back only when a format script set triggerFlags.
		if (triggerFlags != -1 && additionalActions != null) {
			dos.writeBytes("/AA");
			additionalActions.writeTo(dos, writer);
		}
		if (parentRef != null && !fieldInfo.hasSingleSelfKid()) {
			dos.writeBytes("/Parent ");
			parentRef.writeTo(dos, null);
		}
	}

	@Override
	public final IndirectRef[] getRefs() {
		return refs;
	}

	@Override
	public final void refresh() {
		// Invisible widgets are skipped, as are widgets with no visible border, no background and
		// no value.
		if (isVisible() && ((borderWidth != 0 && borderColor.hasAlpha()) 
				|| backgroundColor.hasAlpha() || fieldInfo.getEffectiveValue() 
				!= null)) {
			super.refresh();
		}
	}

	@Override
	protected final int getAnnotType(int index) {
		return 20;
	}

	@Override
	protected final IntRect getRect(PDFDict annotDict, String pageRotationField)
			throws Exception {
		// The inherited rectangle is passed through adjustForRotation before use.
		return adjustForRotation(super.getRect(annotDict, pageRotationField));
	}

	@Override
	public final Vector<PageAnnotation2> render(IntRect dst, int pageRotation,
			boolean showHidden) {
		// Drawing is delegated to the generator chosen in setCharacteristics.
		return contentGenerator.render(dst, pageRotation, showHidden);
	}

	/**
	 * Buttons get ButtonContentGenerator with AppearanceState; text and choice fields get their
	 * own generators with StreamAppearance; other kinds get the base pair. A button without a
	 * caption gets "l" when flag 32768 is set, otherwise "4" when isNotComb(65536) holds.
	 */
	final void setCharacteristics(FormField field) {
		fieldInfo = field;
		if (field.getKind() == 1) {
			contentGenerator = new ButtonContentGenerator(this);
			stateWriter = new AppearanceState(this);
			if (caption == null) {
				if (field.hasFlag(32768)) {
					caption = "l";
				} else if (field.isNotComb(65536)) {
					caption = "4";
				}
			}
		} else if (field.getKind() == 2) {
			contentGenerator = new TextContentGenerator(this);
			stateWriter = new StreamAppearance(this);
		} else if (field.getKind() == 3) {
			contentGenerator = new ChoiceContentGenerator(this);
			stateWriter = new StreamAppearance(this);
		} else {
			contentGenerator = new ContentGenerator(this);
			stateWriter = new AppearanceState(this);
		}
	}

	@Override
	public final void setRefs(IndirectRef[] refs) {
		// Null or empty arrays are ignored and the previous refs are kept, since buildStream and
		// StreamAppearance read refs[0].
		if (refs == null || refs.length == 0) {
			return;
		}
		this.refs = refs;
	}

	@Override
	public final boolean isVisible() {
		// Hidden when no field is attached, when the field has flag 1, 1048576 or 8192, or when
		// annotation flag bit 2 is set; otherwise text and choice fields are visible, and buttons
		// only when isNotComb(65536) holds.
		if (fieldInfo == null) {
			return false;
		} else if (fieldInfo.hasFlag(1) || (flags & 2) != 0) {
			return false;
		} else if (fieldInfo.hasFlag(1048576)) {
			return false;
		} else if (fieldInfo.hasFlag(8192)) {
			return false;
		} else if (fieldInfo.getKind() == 2) {
			return true;
		} else if (fieldInfo.getKind() == 3) {
			return true;
		} else if (fieldInfo.getKind() == 1 &&
				fieldInfo.isNotComb(65536)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean isInteractive() {
		return true;
	}

	@Override
	protected final String getSubtypeName() {
		return "Widget";
	}

	@Override
	public final Vector<IntRect> getBoundsList() {
		Vector<IntRect> retval = new Vector<IntRect>(1);
		retval.addElement(getBounds());
		return retval;
	}

	@Override
	public final IntRect getBoundsRect() {
		return new IntRect(rect);
	}

	@Override
	public final Color2 getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Writer of /AP and /AS for buttons and other kinds, holding its own reference to the widget
	 * it writes for.
	 */
	private class AppearanceState {
		WidgetAnnotation owner;

		void writeState(DataOutputStream dos) throws IOException {
			if (owner.appearance != null) {
				dos.writeBytes("/AP");
				owner.appearance.write(dos, owner.getAppearanceRect());
			}
			FormField.FieldValue value = owner.fieldInfo.getEffectiveValue();;
			// When the field value is not a name, the /AS read from the file is written back, or
			// nothing when there was none.
			if (value == null || !value.isObject()) {
				if (owner.appearanceState == null) {
					return;
				}
				dos.writeBytes("/AS ");
				PdfObject.Name o = owner.appearanceState;
				o.writeTo(dos, null);
				return;
			}
			dos.writeBytes("/AS ");
			PdfObject.Name o = value.objectValue;
			// A name value equal to onState writes that name; any other name writes /Off, so only
			// the widget whose on state matches appears selected.
			if (owner.onState != null && o.text.equals(owner.onState.text)) {
				o.writeTo(dos, null);
			} else {
				o = new PdfObject.Name("/Off");
				o.writeTo(dos, null);
			}
		}

		AppearanceState(WidgetAnnotation owner) {
			this.owner = owner;
		}

	}

	/**
	 * Used for text and choice fields: keeps an existing /AP, or, once the value is set, points
	 * /AP at refs[0], where buildStream writes the generated stream.
	 */
	private final class StreamAppearance extends
			AppearanceState {

		@Override
		final void writeState(DataOutputStream dos) throws IOException {
			if (owner.appearance != null) {
				dos.writeBytes("/AP");
				owner.appearance.write(dos, owner.getAppearanceRect());
			} else {
				FormField.FieldValue value = fieldInfo.getEffectiveValue();
				if (value != null && (value.isString() || value.modified)
						&& owner.appearance == null) {
					dos.writeBytes("/AP");
					IndirectRef ref = refs[0];
					RefAppearance appearance = new RefAppearance(ref);
					appearance.write(dos, owner.getAppearanceRect());
				}
			}
		}

		StreamAppearance(WidgetAnnotation owner) {
			super(owner);
		}

		/**
		 * Appearance whose object is a plain reference to the generated stream, built without a
		 * source dictionary.
		 */
		private final class RefAppearance extends Appearance {

			RefAppearance(IndirectRef ref) {
				super(null);
				object = new PdfObject.Reference(ref);
			}

		}

	}

}
