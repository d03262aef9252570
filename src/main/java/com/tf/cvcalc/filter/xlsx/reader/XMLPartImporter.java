/*
 * Parses one XML part with SAX and passes each element's start, text and end to a TagAction looked
 * up by the element's local name. Actions are found lazily: initTagActions runs once, at the first
 * element, and createTagAction is then asked once for each name not yet mapped, with its answer
 * (null too) kept. openActions runs in step with trace, so characters and endElement reach the
 * action of the innermost open element. The relationship helpers read the part's _rels file and
 * map ids or types to resolved part names. Unsupported-feature reports climb the parent chain to
 * the root importer, which alone holds the lists.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.base.TFLog;
import com.tf.common.framework.context.ImportErrorInfo;
import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.io.TfIoFile;
import com.seltatec.io.BinarySource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one XML part of an OOXML package. Each element goes to the TagAction that
 * createTagAction (or initTagActions) gives for its local name; trace holds the names of the open
 * elements, the current one last.
 */
public abstract class XMLPartImporter extends DefaultHandler {

	/** the importer of the part that refers to this one, or null for the first */
	protected final XMLPartImporter parent;

	/**
	 * The package the part and its relationship file are read from, through exists and
	 * getInputStream.
	 */
	protected final TfIoFile file;

	/** the name of this part in the package */
	protected final String filepath;

	protected final BinarySource session;

	/** names of the open elements, the current one last */
	protected final ArrayList<String> trace = new ArrayList<String>();

	/**
	 * Action per element name, filled by putTagAction and getTagAction; a null value means the
	 * name was already asked for and has no action, so createTagAction is not asked again.
	 */
	private final HashMap<String, TagAction> tagActions = new HashMap<String, TagAction>();

	/**
	 * Action of each open element, innermost last; a null entry stands for an element without an
	 * action, so the pop in endElement still matches its own start.
	 */
	private final ArrayList<TagAction> openActions = new ArrayList<TagAction>();

	/**
	 * Only the root importer (parent null) has this list and the next one; on every other importer
	 * they are null and the fill methods forward to the parent instead.
	 */
	private final List<ImportErrorInfo> unSupportedList;

	private final List<ImportErrorInfo> criticalUnSupportedList;

	/**
	 * Set before initTagActions runs, so it runs only once, at the first element, after the
	 * subclass constructor has finished.
	 */
	private boolean actionsReady;

	protected XMLPartImporter(XMLPartImporter parent, TfIoFile file, String filepath,
			BinarySource session) throws PartNotFoundException {
		// The check runs before any field is set, so a null or absent part throws
		// PartNotFoundException and no importer is made.
		if (filepath == null || !file.exists(filepath)) {
			throw new PartNotFoundException(filepath);
		}
		this.parent = parent;
		this.file = file;
		// Part names are kept without a leading slash, e.g. "/xl/workbook.xml" becomes
		// "xl/workbook.xml", the form that resolve returns and that the relationship helpers build
		// their paths from.
		this.filepath = filepath.startsWith("/") ? filepath.substring(1) : filepath; //$NON-NLS-1$
		this.session = session;
		this.unSupportedList = parent == null ? new ArrayList<ImportErrorInfo>() : null;
		this.criticalUnSupportedList = parent == null ? new ArrayList<ImportErrorInfo>() : null;
	}

	/**
	 * Reads the part into the book.
	 *
	 * @return true when it was read
	 */
	public abstract boolean doImport();

	/** @return the action for elements of that name, or null to pass them by */
	protected abstract TagAction createTagAction(String start);

	/** Puts the actions that are known before reading, through putTagAction. */
	protected abstract void initTagActions();

	/**
	 * An entry put here keeps createTagAction from being asked for that name; putting the same
	 * name again replaces the action.
	 */
	protected final void putTagAction(String name, TagAction action) {
		tagActions.put(name, action);
	}

	/**
	 * parsePart closes whatever stream this returns, so an override must hand over a stream it no
	 * longer needs itself.
	 */
	protected InputStream getInputStream() throws IOException {
		return file.getInputStream(filepath);
	}

	/**
	 * Reads the part with this importer's actions.
	 *
	 * @return false when the part could not be read
	 */
	protected boolean parsePart() {
		InputStream in = null;
		// Any failure, whether a missing stream, parser setup, malformed XML or an exception
		// thrown from a TagAction, is logged and gives false; elements handled before the failure
		// stay handled.
		try {
			in = getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try { // DOCTYPE is refused where the parser supports this; else parsing goes ahead
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			} catch (Exception e) {
			}
			// Namespace awareness makes SAX fill localName, so actions are keyed by unprefixed
			// names such as "c" rather than "x:c".
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			// This importer is the handler, so the parse drives startElement, characters and
			// endElement below; trace and openActions are not reset here, and a parse that ends
			// normally leaves both empty because every start is matched by an end.
			parser.parse(in, this);
			return true;
		} catch (Exception e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	/**
	 * containsKey rather than a null check is what keeps a null answer: an element name with no
	 * action, met a thousand times, costs one createTagAction call.
	 */
	private TagAction getTagAction(String name) {
		if (!actionsReady) {
			actionsReady = true;
			initTagActions();
		}
		if (!tagActions.containsKey(name)) {
			tagActions.put(name, createTagAction(name));
		}
		return tagActions.get(name);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// With a namespace-aware parser localName is the unprefixed name; qName, possibly
		// prefixed, is taken when a parser leaves localName empty.
		String name = localName != null && localName.length() > 0 ? localName : qName;
		trace.add(name);
		TagAction action = getTagAction(name);
		// null is pushed as well, so openActions and trace keep the same length and endElement
		// pops the entry of the element that closes.
		openActions.add(action);
		if (action != null) {
			action.start(name, attributes);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text goes only to the innermost open element's action, so an enclosing element's action
		// never sees its children's text; the guard drops text reported while no element is open.
		if (!openActions.isEmpty()) {
			TagAction action = openActions.get(openActions.size() - 1);
			if (action != null) {
				action.characters(ch, start, length);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName != null && localName.length() > 0 ? localName : qName;
		TagAction action = openActions.remove(openActions.size() - 1);
		if (action != null) {
			action.end(name);
		}
		// trace is popped after end runs, so inside end(name) trace still ends with name and
		// getParent gives the element that holds it.
		trace.remove(trace.size() - 1);
	}

	/** @return the name of the element that holds the current one, or "" */
	public String getParent() {
		// E.g. with trace [worksheet, sheetData, row, c], getParent gives "row" and getAncestor
		// "sheetData".
		return trace.size() > 1 ? trace.get(trace.size() - 2) : ""; //$NON-NLS-1$
	}

	/** @return the name of the element that holds the parent of the current one, or "" */
	public String getAncestor() {
		return trace.size() > 2 ? trace.get(trace.size() - 3) : ""; //$NON-NLS-1$
	}

	/**
	 * Reads the relationships of this part.
	 *
	 * @return the part names of the targets by relationship id
	 */
	protected HashMap<String, String> getRelationships() {
		final HashMap<String, String> rels = new HashMap<String, String>();
		int slash = filepath.lastIndexOf('/');
		// E.g. "xl/worksheets/sheet1.xml" gives dir "xl/worksheets/" and
		// "xl/worksheets/_rels/sheet1.xml.rels"; a top-level "workbook.xml" gives dir "" and
		// "_rels/workbook.xml.rels".
		final String dir = slash < 0 ? "" : filepath.substring(0, slash + 1); //$NON-NLS-1$
		String relsPath = dir + "_rels/" + filepath.substring(slash + 1) + ".rels"; //$NON-NLS-1$ //$NON-NLS-2$
		// A part without a relationship file gets an empty map, never null.
		if (!file.exists(relsPath)) {
			return rels;
		}
		InputStream in = null;
		try {
			in = file.getInputStream(relsPath);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try { // DOCTYPE is refused where the parser supports this; else parsing goes ahead
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			} catch (Exception e) {
			}
			factory.setNamespaceAware(true);
			// Every element carrying Id and Target counts, whatever its name; external targets are
			// left out because they name no part, and a repeated Id keeps its last target.
			factory.newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					String id = attributes.getValue("Id"); //$NON-NLS-1$
					String target = attributes.getValue("Target"); //$NON-NLS-1$
					if (id != null && target != null && !"External".equals(attributes.getValue("TargetMode"))) { //$NON-NLS-1$ //$NON-NLS-2$
						rels.put(id, resolve(dir, target));
					}
				}
			});
		} catch (Exception e) {
			// A broken relationship file is logged, and the ids read before the error stay in the
			// returned map.
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
		return rels;
	}

	/**
	 * @return the part names of the part's relationship targets by the last word of their type,
	 *         such as "sharedStrings" or "styles"
	 */
	protected HashMap<String, String> getRelationshipTypes() {
		final HashMap<String, String> types = new HashMap<String, String>();
		int slash = filepath.lastIndexOf('/');
		final String dir = slash < 0 ? "" : filepath.substring(0, slash + 1); //$NON-NLS-1$
		String relsPath = dir + "_rels/" + filepath.substring(slash + 1) + ".rels"; //$NON-NLS-1$ //$NON-NLS-2$
		if (!file.exists(relsPath)) {
			return types;
		}
		InputStream in = null;
		try {
			in = file.getInputStream(relsPath);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try { // DOCTYPE is refused where the parser supports this; else parsing goes ahead
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			} catch (Exception e) {
			}
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes a) {
					String type = a.getValue("Type"); //$NON-NLS-1$
					String target = a.getValue("Target"); //$NON-NLS-1$
					if (type != null && target != null) {
						// E.g. a type ending in "/styles" is keyed "styles"; two targets of one
						// type keep the last, and external targets are not filtered here but
						// resolved like the rest.
						types.put(type.substring(type.lastIndexOf('/') + 1), resolve(dir, target));
					}
				}
			});
		} catch (Exception e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (java.io.IOException e) {
				// nothing more to do
			}
		}
		return types;
	}

	/** @return the part name of a relationship target, taken from the folder dir */
	static String resolve(String dir, String target) {
		// A leading slash makes the target absolute from the package root, otherwise it is
		// relative to dir; ".." drops the previous segment (and is ignored at the root), "." and
		// empty segments are skipped, e.g. dir "xl/worksheets/" with "../drawings/drawing1.xml"
		// gives "xl/drawings/drawing1.xml".
		String path = target.startsWith("/") ? target.substring(1) : dir + target; //$NON-NLS-1$
		ArrayList<String> parts = new ArrayList<String>();
		for (String p : path.split("/")) { //$NON-NLS-1$
			if (p.equals("..")) { //$NON-NLS-1$
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (p.length() > 0 && !p.equals(".")) { //$NON-NLS-1$
				parts.add(p);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(p);
		}
		return sb.toString();
	}

	public void fillUnsupportedList(ImportErrorInfo errorInfo) {
		if (parent != null) {
			parent.fillUnsupportedList(errorInfo);
		} else if (!unSupportedList.contains(errorInfo)) {
			unSupportedList.add(errorInfo);
		}
	}

	public void fillCriticalUnsupportedList(ImportErrorInfo errorInfo) {
		if (parent != null) {
			parent.fillCriticalUnsupportedList(errorInfo);
		} else if (!criticalUnSupportedList.contains(errorInfo)) {
			criticalUnSupportedList.add(errorInfo);
		}
	}

	/** @return what the package holds and could not be read, gathered on the first importer */
	public List<ImportErrorInfo> getUnSupportedList() {
		// Returns the root's own list, not a copy, so callers see reports added later.
		return parent != null ? parent.getUnSupportedList() : unSupportedList;
	}
}
