/*
 * Turns a PDF AcroForm dictionary into a tree of form fields and, when the form also carries an
 * XFA packet, checks that the field names agree with the XFA names. fromDict is the only way to
 * build an instance. The private constructor reads the /XFA entry and the form reference. fromDict
 * then fills the root of fieldTree from /Fields, /DA and /DR and sets the validated flag. After
 * that, bindFields, iterateFields and buildXfaStream work on that tree. syncDatasetValues edits
 * the same wrapped dictionary that resources holds.
 */
package com.tf.thinkdroid.pdf.acroform;

import android.os.Build;
import android.util.Pair;

import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PdfInput;
import com.tf.thinkdroid.pdf.pdf.PDFString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class AcroForm {
	public PDFDict dict;
	public IndirectObject acroForm;
	public IndirectRef acroFormRef;
	public IndirectRef xfaDataRef;
	private IndirectRef xfaRef;
	public XfaHandler xfa;
	public PdfObject.Dictionary resources;
	Map<String, FieldEntry> fieldMap;
	FormField fieldTree;
	private boolean validated;

	/**
	 * Returns null when dict is null or /Fields is not a non-empty array, so callers must
	 * null-check. Only /Fields entries that are indirect references resolving to dictionaries
	 * become children of the root. Each child is keyed by the reference's toString() form, the
	 * same key findField looks up.
	 */
	public static AcroForm fromDict(PDFDict dict) {

		AcroForm form = null;

		if (dict != null) {

			Object value = dict.getResolved("/Fields");

			if (value instanceof PDFArray && ((PDFArray) value).items.size() > 0) {

				form = new AcroForm(dict);
				form.fieldTree = new FormField(null, 0, null);
				FormField root = form.fieldTree;
				value = dict.getResolved("/Fields");
				PDFArray fields;
				IndirectRef ref;

				if (value != null && value instanceof PDFArray) {
					fields = (PDFArray) value;

					for (int i = 0; i < fields.items.size(); ++i) {
						value = fields.getRaw(i);
						if (value instanceof IndirectRef) {
							ref = (IndirectRef) value;
							value = fields.getResolved(i);
							if (value instanceof PDFDict) {
								PDFDict entry = (PDFDict) value;
								FormField field = FormField.create(ref, entry,
									root);
								root.children.put(ref.toString(), root.new FieldEntry(field));
							}
						}
					}
				}

				value = dict.getResolved("/DA");
				if (value instanceof PDFString) {
					root.fallbackAppearance = new DefaultAppearance();
					// The parsed /DA string is kept on the root so fields without their own
					// appearance can fall back to it.
					root.fallbackAppearance.parse(((PDFString) value).value);
				}

				value = dict.getResolved("/DR");
				if (value instanceof PDFDict) {
					root.valueActions = new PdfObject.Dictionary(value);
				}

				// xfa is only non-null when the constructor found an array or stream under /XFA on
				// API level 8 or later, so this check never runs on older platforms.
				if (form.fieldTree != null && form.xfa != null) {
					form.validated = false;
					List<String> dotFqNames = new ArrayList<String>();

					for (FormField field : new FormField.FieldFilterIterator(form.fieldTree, null)) {
						// Fields whose kind is 0 and push buttons are left out, so only
						// value-holding fields are compared against the XFA.
						if (field.getKind() != 0 && !field.isPushButtonFlag()) {
							dotFqNames.add(field.getFullName());
						}
					}

					// The first collected name is dropped before comparison.
					dotFqNames.remove(0);
					Set<String> dotFqNamesInXfa = new HashSet<String>();
					Set<String> lastPartInXfa = new HashSet<String>();
					form.xfa.collectNames(dotFqNamesInXfa, lastPartInXfa);
					Iterator<String> dotFqNameIter = dotFqNames.iterator();

					// Set only when every field name is found in the XFA names.
					while (true) {
						if (!dotFqNameIter.hasNext()) {
							form.validated = true;
							break;
						}
						String dotFqName = dotFqNameIter.next();
						if (!dotFqNamesInXfa.contains(dotFqName)) {
							// Fallback when the full dotted name is absent: compare only the last
							// segment with any trailing [n] index removed. For example,
							// "form1.page1.name[0]" becomes "name[0]" and then "name". A match
							// lets the loop go on, while a miss breaks out with validated still
							// false.
							String lastPart = dotFqName;
							String[] name = dotFqName.split("\\.");
							if (name.length > 1) {
								lastPart = name[name.length - 1];
							}
							Matcher matcher = Pattern.compile("(.+)\\[[0-9]+\\]$").matcher(lastPart);
							if (matcher.matches()) {
								lastPart = matcher.group(1);
							}
							if (lastPartInXfa.contains(lastPart)) {
								continue;
							}
							break;
						}
					}
				}
			}
		}

		return form;
	}

	private AcroForm(PDFDict dict) {

		this.dict = dict;
		// The "AcroFormRef" key is taken out of the dictionary once read, and its number and
		// generation are reused to build the IndirectObject.
		acroFormRef = (IndirectRef) dict.get("AcroFormRef");

		if (acroFormRef != null) {
			dict.remove("AcroFormRef");
			acroForm = new IndirectObject(this.dict.xref,
				acroFormRef.objectNumber, acroFormRef.generation);
		}

		// resources wraps this same dictionary, so edits made through it, as in syncDatasetValues,
		// act on the form's own /XFA array.
		resources = (PdfObject.Dictionary) PdfObject.wrap(dict);
		Object value = dict.get("/XFA");

		if (value instanceof IndirectRef) {
			xfaRef = (IndirectRef) value;
		}

		if (Build.VERSION.SDK_INT >= 8) {
			value = dict.getResolved("/XFA");
			if (value instanceof PDFArray || value instanceof PdfInput) {
				xfa = new XfaHandler(this, value);
			}
		}
	}

	/**
	 * Asks each top-level field of the root to link its widget back to this form; fromDict must
	 * have run so fieldTree is set.
	 */
	public final void bindFields() {

		Iterator<FormField.FieldEntry> iterator = fieldTree.getKidEntries().iterator();

		while (iterator.hasNext()) {
			FormField.FieldEntry entry = iterator.next();
			entry.field.linkWidget(this);
		}
	}

	/**
	 * fieldMap may still be null, which gives null for every reference. Entries marked hidden are
	 * treated as absent.
	 */
	final FieldEntry findField(IndirectRef ref) {

		if (fieldMap == null) {
			return null;
		}

		FieldEntry entry = fieldMap.get(ref.toString());

		if (entry != null && !entry.hidden) {
			return entry;
		} else {
			return null;
		}
	}

	/**
	 * Returns the serialized XFA data, or null if any step throws. If the form has no XFA it
	 * returns an empty array. When the XFA has no "datasets" part, ref is the object the new data
	 * stream is written under. Otherwise formFields supplies the values and ref is not used.
	 */
	public final byte[] buildXfaStream(IndirectRef ref, List<FormField> formFields) {

		byte[] data = null;

		try {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			if (xfa != null) {

				XfaHandler xfa = this.xfa;
				Iterable<FormField> fields = iterateFields((FormField.FieldFilterIterator.FieldFilter) null);

				if (xfa.findPart("datasets") == null) {

					List<Pair<String, FormField>> list = XfaHandler.collectFieldPairs(fields);
					// hasPostamble is true only when a "preamble"/"postamble" pair was found. The
					// "xdp:xdp" header with its closing tag leaves it false.
					xfa.hasPostamble = false;
					XfaHandler.Section preamble = xfa.findPart("preamble");
					XfaHandler.Section postamble = null;

					if (preamble != null) {
						postamble = xfa.findPart("postamble");
						if (postamble != null) {
							xfa.hasPostamble = true;
						}
					} else {
						preamble = xfa.findPart("xdp:xdp");
						if (preamble != null) {
							postamble = xfa.findPart("</xdp:xdp>");
						}
					}

					if (preamble == null || postamble == null) {
						throw new Exception("no XDP header or footer");
					}

					XfaHandler.Section template = xfa.findPart("template");

					if (template == null) {
						throw new Exception("no XDP template");
					}

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						// Asks the parser to reject DOCTYPE declarations. A parser that does not
						// support this feature throws, the setting is skipped, and parsing goes
						// on.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Vector<ByteArrayInputStream> streams = new Vector<ByteArrayInputStream>();
					ByteArrayOutputStream result = new ByteArrayOutputStream();

					streams.add(new ByteArrayInputStream(preamble.bytes));
					streams.add(new ByteArrayInputStream(template.bytes));
					streams.add(new ByteArrayInputStream(postamble.bytes));
					// The three parts are parsed as one XML document. Only the first "template"
					// element is used to seed the data.
					Document document = builder.parse(new SequenceInputStream(streams.elements()));
					Element docElement = document.getDocumentElement();
					NodeList nodeList = docElement.getElementsByTagName("template");
					Element templateElem = null;

					if (nodeList != null && nodeList.getLength() > 0) {
						templateElem = (Element) nodeList.item(0);
					}

					if (templateElem == null) {
						throw new Exception("did not find XDB template");
					}

					Element datasets = document.createElementNS("http://www.xfa.org/schema/xfa-data/1.0/",
						"xfa:datasets");
					docElement.appendChild(datasets);
					Element dataElem = document.createElement("xfa:data");
					datasets.appendChild(dataElem);
					// Data nodes are first built from the template, then filled from the field
					// name and field pairs collected above.
					XfaHandler.populateData(document, dataElem, templateElem);
					XfaHandler.populateData(document, dataElem, list);
					// Only the new datasets element is written out, deflated, and wrapped in a
					// stream whose /Length is the compressed size.
					XfaHandler.writeXml(datasets, result);
					byte[] compressed = LinkUtils.compress(result.toByteArray());
					PdfObject.Stream stream = new PdfObject.Stream(null);
					stream.dictionary.setValue("/Length", new PdfObject.Integer(compressed.length));
					stream.dictionary.setValue("/Filter", new PdfObject.Name("/FlateDecode"));
					stream.data = compressed;
					IndirectObject indirect = new IndirectObject(xfa.form.dict.xref,
						ref.objectNumber, ref.generation);
					PdfObject.Reference refer = new PdfObject.Reference(ref);
					refer.writeIndirectObject(dos, indirect, stream);
				} else {
					Map<String, Object> values = XfaHandler.collectValues(formFields);
					xfa.writeData(dos, values);
				}
			}

			data = bos.toByteArray();
		} catch (Exception e) {
		}

		return data;
	}

	/**
	 * Assumes resources holds /XFA as an array of name and reference pairs.
	 */
	public void syncDatasetValues() {

		PdfObject.Array2 array = (PdfObject.Array2) resources.getValue("/XFA");

		Iterator<PdfObject> iterator = array.iterator();
		int index = 0;
		int n = -1;

		PdfObject obj;

		while (iterator.hasNext()) {
			obj = iterator.next();
			if (obj instanceof PdfObject.Text) {
				PdfObject.Text text = (PdfObject.Text) obj;
				if (text.equals("preamble")) {
					text.text = "xdp:xdp";
				} else if (text.equals("postamble")) {
					text.text = "</xdp:xdp>";
				} else if (text.equals("form")) {
					// Only the index is recorded here, because removing entries while the iterator
					// is running would break the iteration. If "form" occurs more than once, the
					// last index wins.
					n = index;
				} else if (text.equals("datasets") && xfaDataRef != null) {
					// The entry after the "datasets" name is taken as its reference and is pointed
					// at xfaDataRef in place.
					obj = array.items.get(index + 1);
					PdfObject.Reference ref = (PdfObject.Reference) obj;
					int objectNumber = xfaDataRef.objectNumber;
					short generation = xfaDataRef.generation;
					ref.objectNumber = objectNumber;
					ref.generation = generation;
				}
			}
			++index;
		}

		// Drops the "form" name and the entry that follows it.
		if (n != -1) {
			array.removeAt(n);
			// The first removal shifts the following entry into position n, so the same index is
			// removed twice.
			array.removeAt(n);
		}
	}

	public final Iterable<FormField> iterateFields(FormField.FieldFilterIterator.FieldFilter fieldFilter) {

		// Wraps the caller's filter so the root node is never returned. A null fieldFilter accepts
		// every other field.
		FormField.FieldFilterIterator.FieldFilter filter = new FormField.FieldFilterIterator.FieldFilter() {
			@Override
			public final boolean accept(FormField field) {
				return field != fieldTree
					&& (fieldFilter == null || fieldFilter.accept(field));
			}
		};

		return new FormField.FieldFilterIterator(fieldTree, filter);
	}

	public final boolean hasAcroForm() {
		return acroFormRef != null;
	}

	public final boolean hasXfa() {
		return xfa != null;
	}

	/**
	 * True when an XFA exists but fromDict found a field name that matches neither a full XFA name
	 * nor an XFA last part.
	 */
	public final boolean hasMismatchedXfa() {
		return fieldTree != null && hasXfa() && !validated;
	}

	final class FieldEntry {

		WidgetAnnotation field;
		/**
		 * When set, findField acts as if the entry did not exist.
		 */
		boolean hidden;

		FieldEntry(WidgetAnnotation widget) {
			field = widget;
		}
	}

	public final boolean hasXfaRef() {
		return xfaRef != null;
	}
}
