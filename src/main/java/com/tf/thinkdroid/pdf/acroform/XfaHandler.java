/*
 * Holds an AcroForm's XFA packets as raw bytes and works on them as XML only when needed. The
 * constructor reads each packet stream once, and collectNames parses the template to learn which
 * dotted field names it declares. writeData re-parses the datasets packet, puts field values into
 * its data elements and writes it back compressed under the packet's own object number. Packets
 * from an /XFA array keep their name and indirect reference, while a single stream becomes one
 * packet named xdp:xdp with no reference and sets complete. dataElement is the shared step that
 * maps a dotted name to nested elements, creating them along the way.
 */
package com.tf.thinkdroid.pdf.acroform;

import android.util.Pair;

import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PDFString;
import com.tf.thinkdroid.pdf.pdf.PdfInput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The XFA forms package of an AcroForm (its /XFA entry): the XDP packets (preamble, template,
 * datasets, postamble ...) with their bytes, the field names that the template declares, and the
 * datasets XML that carries the fields' values when the form is saved. An /XFA that is one stream
 * holds the whole XDP as one packet (complete).
 */
public final class XfaHandler {
	final AcroForm form;
	final List<Section> parts = new ArrayList<Section>();
	boolean hasPostamble;
	public boolean complete;

	/** A packet: its name, the reference of its stream (null for a direct one) and its bytes. */
	public static final class Section {
		public final String name;
		public final PdfObject.Reference reference;
		public final byte[] bytes;

		Section(String name, Object reference, byte[] bytes) {
			this.name = name;
			// The raw, unresolved array entry is wrapped, so the reference keeps the stream's
			// object number for writeData; a single-stream /XFA passes null.
			this.reference = reference == null ? null : new PdfObject.Reference(reference);
			this.bytes = bytes;
		}
	}

	XfaHandler(AcroForm form, Object value) {
		this.form = form;
		if (value instanceof PDFArray) {
			PDFArray array = (PDFArray) value;
			// Entries come in name/stream pairs. i + 1 < size ignores an odd trailing entry, and a
			// pair whose name is not a string or whose value is not a stream is skipped.
			for (int i = 0; i + 1 < array.items.size(); i += 2) {
				Object name = array.getResolved(i);
				Object stream = array.getResolved(i + 1);
				if (name instanceof PDFString && stream instanceof PdfInput) {
					parts.add(new Section(((PDFString) name).value, array.getRaw(i + 1), readAll((PdfInput) stream)));
				}
			}
		} else {
			// Any value that is not an array is taken as one stream holding the full XDP.
			complete = true;
			parts.add(new Section("xdp:xdp", null, readAll((PdfInput) value)));
		}
	}

	private static byte[] readAll(PdfInput input) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			// Rewinding first means a stream already read elsewhere is read from its start.
			// Reading ends when read returns 0 or less, and an IOException keeps the bytes read so
			// far.
			input.rewind();
			for (int n; (n = input.read(buf, 0, buf.length)) > 0;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	/** The packet of that name, or null. */
	public Section findPart(String name) {
		for (Section part : parts) {
			if (part.name.equals(name)) {
				return part;
			}
		}
		return null;
	}

	private static Document parse(byte[] bytes) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness gives elements the local names that collectNames compares, and lets
		// getElementsByTagNameNS in writeData match on local name.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}

	/**
	 * The template's named fields and exclusion groups, by their dotted names under the named
	 * subforms ("form1.page1.name"), and by their own names.
	 */
	void collectNames(Set<String> dottedNames, Set<String> lastParts) {
		// In a complete XDP the template lies inside the single packet, so the lookup below
		// searches it for a template element.
		Section template = findPart(complete ? "xdp:xdp" : "template");
		if (template == null) {
			return;
		}
		try {
			Element root = parse(template.bytes).getDocumentElement();
			// getElementsByTagName searches descendants by qualified name, so only an unprefixed
			// "template" below the root is found; otherwise the document element itself is walked.
			// Any parse error leaves the sets with whatever was added before it.
			NodeList templates = root.getElementsByTagName("template");
			collectNames(templates.getLength() > 0 ? (Element) templates.item(0) : root, null, dottedNames, lastParts);
		} catch (Exception e) {
		}
	}

	private static void collectNames(Element parent, String prefix, Set<String> dottedNames, Set<String> lastParts) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element)) {
				continue;
			}
			Element element = (Element) child;
			// getAttribute returns "" when the attribute is absent, so unnamed elements add
			// nothing to the path and their children keep the parent's prefix.
			String name = element.getAttribute("name");
			String tag = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
			String path = name.length() == 0 ? prefix : (prefix == null ? name : prefix + "." + name);
			// Example: subform form1 > subform page1 > field name adds "form1.page1.name" and
			// "name". Any named element lengthens the path for what lies under it, not only
			// subforms.
			if ((tag.equals("field") || tag.equals("exclGroup")) && name.length() > 0) {
				dottedNames.add(path);
				lastParts.add(name);
			}
			// Fields are leaves and are not entered. Exclusion groups are entered, so their fields
			// get names such as "group.option" under the group's path.
			if (!tag.equals("field")) {
				collectNames(element, path, dottedNames, lastParts);
			}
		}
	}

	/** Each field with a name, under its dotted name. */
	static List<Pair<String, FormField>> collectFieldPairs(Iterable<FormField> fields) {
		List<Pair<String, FormField>> pairs = new ArrayList<Pair<String, FormField>>();
		for (FormField field : fields) {
			String name = field.getFullName();
			// Fields with a null full name or kind 0 are left out.
			if (name != null && field.getKind() != 0) {
				pairs.add(new Pair<String, FormField>(name, field));
			}
		}
		return pairs;
	}

	/** The element for a dotted name under data, made where it is missing. */
	private static Element dataElement(Document doc, Element data, String dottedName) {
		Element element = data;
		// Each dot-separated part picks the first child whose qualified tag name equals it, or
		// else appends a new element without a namespace: "a.b" under data finds or makes
		// data/a/b. split drops trailing empty parts, so "a.b." acts like "a.b".
		for (String part : dottedName.split("\\.")) {
			Element found = null;
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && ((Element) child).getTagName().equals(part)) {
					found = (Element) child;
					break;
				}
			}
			if (found == null) {
				found = doc.createElement(part);
				element.appendChild(found);
			}
			element = found;
		}
		return element;
	}

	/** The template's fields with their default text values, as data elements. */
	static void populateData(Document doc, Element data, Element template) {
		// LinkedHashSet keeps template order and drops repeated names; the set of last parts is
		// thrown away. Only absent elements are made, and existing elements and their text are
		// left as they are.
		java.util.Set<String> names = new java.util.LinkedHashSet<String>();
		collectNames(template, null, names, new java.util.HashSet<String>());
		for (String name : names) {
			dataElement(doc, data, name);
		}
	}

	/** The fields' values into their data elements. */
	static void populateData(Document doc, Element data, List<Pair<String, FormField>> fields) {
		for (Pair<String, FormField> pair : fields) {
			// setNodeValue receives the document to make nodes in and the element for the field's
			// dotted name.
			pair.second.setNodeValue(doc, dataElement(doc, data, pair.first));
		}
	}

	static void writeXml(Element element, OutputStream out) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The packets of an /XFA array are read in order as one XDP document, and an XML
		// declaration may only come first in such a document.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(element), new StreamResult(out));
	}

	/** The changed fields by their dotted names. */
	static Map<String, Object> collectValues(List<FormField> fields) {
		// Insertion order follows the list. A repeated full name replaces the earlier field but
		// keeps the first position.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (FormField field : fields) {
			String name = field.getFullName();
			if (name != null) {
				values.put(name, field);
			}
		}
		return values;
	}

	/**
	 * Writes the datasets packet again as its own object, with the values of the given fields in
	 * their data elements.
	 */
	void writeData(DataOutputStream out, Map<String, Object> values) throws Exception {
		// Needs a datasets packet held in its own indirect stream: its reference supplies the
		// object number and generation that the new stream is written under.
		Section datasets = findPart("datasets");
		Document doc = parse(datasets.bytes);
		Element root = doc.getDocumentElement();
		// The first element with local name data in any namespace, in document order, receives the
		// values; without one, the root is used. The whole root is serialized, so other content of
		// the datasets packet is kept.
		NodeList dataList = root.getElementsByTagNameNS("*", "data");
		Element data = dataList.getLength() > 0 ? (Element) dataList.item(0) : root;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			((FormField) entry.getValue()).setNodeValue(doc, dataElement(doc, data, entry.getKey()));
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		writeXml(root, xml);
		byte[] compressed = LinkUtils.compress(xml.toByteArray());
		PdfObject.Stream stream = new PdfObject.Stream(null);
		// /Length is the compressed size, matching the bytes in stream.data; /FlateDecode tells
		// readers to inflate the zlib data from LinkUtils.compress.
		stream.dictionary.setValue("/Length", new PdfObject.Integer(compressed.length));
		stream.dictionary.setValue("/Filter", new PdfObject.Name("/FlateDecode"));
		stream.data = compressed;
		PdfObject.Reference ref = datasets.reference;
		// Using the same number and generation lets strings and stream data be encrypted with that
		// object's key when the document is encrypted.
		ref.writeIndirectObject(out, new IndirectObject(form.dict.xref, ref.objectNumber, ref.generation), stream);
	}
}
