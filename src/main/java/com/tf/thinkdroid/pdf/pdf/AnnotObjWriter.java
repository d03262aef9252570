package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.acroform.AcroForm;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.FormField;
import com.tf.thinkdroid.pdf.acroform.LinkUtils;
import com.tf.thinkdroid.pdf.acroform.IndirectObject;
import com.tf.thinkdroid.pdf.acroform.PendingBlock;
import com.tf.thinkdroid.pdf.acroform.WidgetAnnotation;
import com.tf.thinkdroid.pdf.acroform.XfaHandler;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.Deflater;

public final class AnnotObjWriter {

    // created in constructors
    private PdfDocument2 context;
    private String readerInfo;
    private com.tf.thinkdroid.pdf.acroform.AnnotationStore pages;

    private PdfDocumentRenderer document;

    XRefEntryList xrefEntries;

    /** The byte offset of the start of the xref section. */
    private int xrefOffset;

    /** The internal buffer. */
    private PdfBuffer output;

    public AnnotObjWriter(final PdfDocumentRenderer document, final String readerInfo) {
        // save document; the reader info is not used
        this.document = document;
        this.readerInfo = null;

        // set page store
        this.pages = document.annotationStore;

        // prepare internals from document context
        this.context = document.document;
    }

    /**
     * Writes one incremental update for all visible annotations, changed form fields and the info
     * dictionary. With reopen the in-memory page annotRef follows the written pages.
     */
    public final void writeToFile(final File outputFile, final boolean reopen) {
        final XRefTable objects = context.objects;
        FileOutputStream out = null;
        try {
            output = new PdfBuffer();
            final List<FormField> aforms = new ArrayList<FormField>();
            final Vector<IndirectRef> annots = new Vector<IndirectRef>();
            xrefEntries = new XRefEntryList(objects.nextFreeRef().objectNumber);

            // Write any page annotations that need to be updated
            final int numPages = context.catalog.pageList.size();
            // Page numbers are 1-based, up to and including numPages.
            for (int i = 1; i <= numPages; i++) {

                // Skip pages without visible annotations, unless one was deleted (hidden) there:
                // that page is written without it below
                final Vector<Annotation2> listed = pages.annotsByPage.get(i);
                boolean deleted = false;
                for (int j = 0; listed != null && j < listed.size(); j++) {
                    deleted |= listed.elementAt(j).isHidden();
                }
                if (pages.hasVisible(i) == false && !deleted) {
                    continue;
                }

                // Get the array for this page
                annots.removeAllElements();
                final Vector<Annotation2> ants = pages.getAnnotations(i, false);
                final int len = ants.size();
                int numVisible = 0;
                for (int j = 0; j < len; j++) {
                    final Annotation2 ant = ants.elementAt(j);
                    if (ant.isHidden()) {
                        continue;
                    } else {
                        numVisible++;
                    }

                    // Field-backed annotations are rewritten on every save. Others are written
                    // only when new, i.e. still without a reference.
                    if (ant.isFieldBacked()) {
                        // Encode and write this annotation
                        writeAnnotation(ant, annots, objects, xrefEntries);

                        // The annotation is backed by a form field, also
                        // incrementally write the field
                        if (ant instanceof WidgetAnnotation) {
                            final FormField field = ((WidgetAnnotation) ant).fieldInfo;
                            aforms.add(field);
                        }
                    } else {
                        // If this is a new annotation, write it
                        if (ant.getRef() == null) {
                            writeAnnotation(ant, annots, objects, xrefEntries);
                        }
                    }
                }

                // update the page
                final PdfObject page = context.catalog.getPage(i);
                // If no visible annotations, write the page and remove all
                // Annots references
                if (numVisible == 0) {
                    // With a null annotsRef the page is written without /Annots, dropping every
                    // annotation reference from it.
                    writePage(page, null, xrefEntries);
                    // remove annot referance so that reopen page object won't have
                    // annotation
                    if (reopen) {
                        page.annots = null;
                    }
                    continue;
                }

                // Check if the top-level Annots array must be updated
                if (AnnotObjWriter.needsRewrite(page, ants, numVisible)) {
                    // yes, if the top-level Annots array must be updated,
                    // determine the IndirectRef for the array.
                    IndirectRef annotsRef;
                    final Object annotRef = page.annots;
                    if (annotRef instanceof IndirectRef) {
                        // Annots in an indirect array
                        annotsRef = (IndirectRef) annotRef;
                    } else {
                        // The Annots array is an in-line array, that must now be
                        // written as an indirect object. Rewrite the page with a
                        // reference to the new object.

                        annotsRef = objects.makeRef(objects.nextFreeRef().objectNumber + xrefEntries.numNewObjects);

                        writePage(page, annotsRef, xrefEntries);

                        // keep the new Annots reference on the page when reopening
                        if (reopen) {
                            page.annots = annotsRef;
                        }
                    }

                    // Output the Annots array
                    writeAnnotsArray(annotsRef, ants, xrefEntries);
                }
            }

            // output form content into the file that is being closing
            if (document.acroForm != null) {

                // Iterate through the cache and update changed fields
                final AcroForm acroform = this.document.acroForm;
                // create field filter for that field is modified and field has kid
                final FormField.FieldFilterIterator.FieldFilter ff = new FormField.FieldFilterIterator.FieldFilter() {
                    @Override
                    public final boolean accept(final FormField _field) {
                        final boolean hasValue = _field.value != null && _field.value.modified;
                        final boolean isKid = _field.hasSingleSelfKid();
                        return hasValue && !isKid;
                    }
                };
                // Only fields with a flagged value that are not a single self-kid are rewritten.
                // Each keeps its object number and generation and also feeds the XFA dataset
                // build.
                for (final FormField field : acroform.iterateFields(ff)) {
                    final IndirectRef ref = field.ref;
                    xrefEntries.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, ref.objectNumber, ref.generation, (int) context.getLength()
                            + output.length));
                    output.writeBytes(field.toBytes());

                    aforms.add(field);
                }

                // Write the AcroForm dictionary, XFA Datasets
                final String MARKER_DATASETS = "datasets";

                final ObjectAllocator allocator = new ObjectAllocator() {
                    @Override
                    public IndirectRef allocate() {
                        // A number handed out here is taken only once an entry with it is added.
                        // Two allocations with no addEntry between them return the same number.
                        return objects.makeRef(objects.nextFreeRef().objectNumber + xrefEntries.numNewObjects);
                    }
                };
                // Cleared on every save and set again only when a new datasets object has to be
                // created.
                acroform.xfaDataRef = null;
                IndirectRef datasetsRef = null;
                if (acroform.xfa != null) {
                    final XfaHandler.Section datasetsEntry = acroform.xfa.findPart(MARKER_DATASETS);
                    if (datasetsEntry == null) {
                        datasetsRef = null;
                    } else {
                        datasetsRef = (IndirectRef) datasetsEntry.reference.value;
                    }
                    if (datasetsRef == null) {
                        datasetsRef = allocator.allocate();

                        acroform.xfaDataRef = datasetsRef;
                    }
                } else {
                    datasetsRef = null;
                }

                // XFA data is rebuilt only when this save collected at least one field.
                if (datasetsRef != null && aforms.size() > 0) {
                    // It will force the creation of the XFA dataset and content
                    final byte[] xdp = acroform.buildXfaStream(datasetsRef, aforms);
                    if (xdp != null) {
                        if (!acroform.hasMismatchedXfa()) {
                            xrefEntries.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, datasetsRef.objectNumber, datasetsRef.generation,
                                    (int) context.getLength() + output.length));
                            output.writeBytes(xdp);
                        }

                        if (acroform.hasXfa() && !acroform.hasXfaRef()) {
                            if (acroform.xfa.complete || acroform.hasMismatchedXfa()) {
                                if (acroform.hasAcroForm()) {
                                    // Rewrite the AcroForm dictionary
                                    final IndirectRef acroFormRef = acroform.acroFormRef;

                                    xrefEntries.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, acroFormRef.objectNumber, acroFormRef.generation,
                                            (int) context.getLength() + output.length));

                                    final PdfBuffer out2 = this.output;
                                    final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                    final DataOutputStream dout = new DataOutputStream(bout);

                                    // An XFA whose names do not match the fields is dropped from the AcroForm.
                                    // Otherwise the AcroForm values are synced from the datasets
                                    // first. Either change stays in the in-memory resources after
                                    // the save.
                                    if (acroform.hasMismatchedXfa()) {
                                        acroform.resources.remove("/XFA");
                                    } else {
                                        // set AcroForm value to dataset values
                                        acroform.syncDatasetValues();
                                    }

                                    // Write the acroform dictionary
                                    new com.tf.thinkdroid.pdf.acroform.PdfObject.Reference(acroform.acroFormRef)
                                            .writeIndirectObject(dout, acroform.acroForm, acroform.resources);
                                    dout.flush();

                                    out2.writeBytes(bout.toByteArray());
                                } else if (!acroform.hasXfaRef()) { // AcroForm is a direct object, inside the Document Catalog
                                    // Re-write the catalog object.

                                    final IndirectRef root = objects.rootRef;

                                    xrefEntries.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, root.objectNumber, root.generation,
                                            (int) context.getLength() + output.length));

                                    final PdfBuffer out2 = this.output;
                                    final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                    final DataOutputStream dout = new DataOutputStream(bout);
                                    final com.tf.thinkdroid.pdf.acroform.PdfObject.Dictionary catalogDict = (com.tf.thinkdroid.pdf.acroform.PdfObject.Dictionary) com.tf.thinkdroid.pdf.acroform.PdfObject.wrap((PDFDict) acroform.dict.xref.getObject(root));

                                    if (acroform.hasMismatchedXfa()) {
                                        acroform.resources.remove("/XFA");
                                    } else {
                                        // set AcroForm value to dataset values
                                        acroform.syncDatasetValues();
                                    }

                                    catalogDict.setValue("/AcroForm", acroform.resources);

                                    // Write the catalog with the new AcroForm
                                    final IndirectObject rootContext = new IndirectObject(acroform.dict.xref,
                                            root.objectNumber, root.generation);
                                    new com.tf.thinkdroid.pdf.acroform.PdfObject.Reference(root).writeIndirectObject(dout, rootContext, catalogDict);
                                    dout.flush();

                                    out2.writeBytes(bout.toByteArray());
                                }
                            }
                        }
                    }
                }
            }

            // Write the modified Document Information, if applicable
            IndirectRef infoRef = null;
            final Object info = objects.getInfo();
            if (info instanceof IndirectRef) {
                infoRef = (IndirectRef) info;

                // Write the modified document information
                xrefEntries.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, infoRef.objectNumber, infoRef.generation, (int) context.getLength() + output.length));
                output.writeInt(infoRef.objectNumber);
                output.writeByte(' ');
                output.writeInt(infoRef.generation);
                output.writeString(" obj\n<<");
                writeInfoEntry("Producer", infoRef, true);
                writeInfoEntry("Keywords", infoRef, true);
                writeInfoEntry("Subject", infoRef, true);
                writeInfoEntry("Author", infoRef, true);
                writeInfoEntry("Title", infoRef, true);
                writeInfoEntry("Creator", infoRef, true);
                writeInfoEntry("CreationDate", infoRef, false);
                if (readerInfo != null) {
                    writeInfoEntry("RepliGoReaderInfo", "RepliGo Reader " + readerInfo, false);
                }
                output.writeString("/ModDate");
                final String modDate = LinkUtils.formatDate(System.currentTimeMillis(), Locale.US);
                // In an encrypted document the date is encrypted with the info object's own number
                // and generation.
                if (objects.encrypted) {
                    output.writeByte('(');
                    output.writeBytes(objects.encodeString(modDate, infoRef.objectNumber, infoRef.generation));
                    output.writeByte(')');
                } else {
                    output.writeString(LinkUtils.encodeString(modDate, null, false));
                }
                output.writeString(">>\n");
                output.writeString("endobj\n");
            }

            // Sort and add entries

            sortXRefEntries(xrefEntries);

            // prepare to write xref information. It depends on xref type of the
            // existing doc
            final int baseOffset = (int) context.getLength();
            if (objects.isHybridXref()) {
                // Write an xref stream, then an xref table, then an empty xref
                // table whose trailer points to the stream through /XRefStm
                final int dataStart = baseOffset + output.length;
                writeXRefStream(objects, infoRef, dataStart, xrefEntries);
                xrefOffset = baseOffset + output.length;

                writeXRefTable(objects, infoRef, xrefEntries);
                writeStartXref(xrefOffset);

                // The empty section's trailer reaches the table just written through /Prev and the
                // stream through /XRefStm. The update therefore ends with two startxref markers,
                // and the last one is the one read first.
                final int xrefoffset2 = baseOffset + output.length;
                final int xrefstm = xrefOffset;
                output.writeString("xref\n");
                output.writeString("0 0\n");
                output.writeString("trailer\n");
                output.writeString("<<");
                writeTrailer(objects, infoRef, context.filePath, xrefstm);
                output.writeString("/XRefStm ");
                output.writeInt(dataStart);
                output.writeString(">>\n");
                xrefOffset = xrefoffset2;
            } else if (objects.isXrefStream()) {
                // Write the updates with an xref stream
                xrefOffset = baseOffset + output.length;

                writeXRefStream(objects, infoRef, xrefOffset, xrefEntries);
            } else {
                // Write the updates with a classic xref table
                xrefOffset = baseOffset + output.length;
                writeXRefTable(objects, infoRef, xrefEntries);
            }
            writeStartXref(xrefOffset);

            // The file is opened only after the whole update is built in memory. A failure before
            // this line leaves out null, and only the delete and the rethrow run.
            out = new FileOutputStream(outputFile);
            final PdfBuffer buffer = output;
            buffer.data.flush();
            buffer.data.close();
            buffer.bytes.flush();
            buffer.bytes.close();
            // The file receives only the update bytes. The recorded offsets count from the start
            // of the existing document, which is context.getLength() bytes long.
            out.write(buffer.bytes.toByteArray());
            out.flush();
            // sync forces the bytes to storage before the caches below are cleared.
            out.getFD().sync();

            // A reopened document keeps the form cache and pending blocks for further editing.
            if (reopen == false) {
                com.tf.thinkdroid.pdf.acroform.FormCache.clear();
                PendingBlock.flushAll();
            }
        } catch (final Exception ex) {
            // Exceptions are printed and rethrown unchecked after the partial file is deleted, so
            // the caller applies none of the entries. Errors also delete the file and are rethrown.
            ex.printStackTrace();

            if (out != null) {
                try {
                    out.close();
                } catch (final Throwable e) {
                    // ignore exception while closing it
                }
            }

            // if exception is occurred, remove the file.
            outputFile.delete();
            throw new RuntimeException(ex);
        } catch (final Error err) {
            if (out != null) {
                try {
                    out.close();
                } catch (final Throwable e) {
                    // ignore exception while closing it
                }
            }

            outputFile.delete();
            throw err;
        } finally {
            // close errors are ignored so they never replace the original failure; closing again
            // after a catch block is harmless.
            if (out != null) {
                try {
                    out.close();
                } catch (final Throwable e) {
                    // ignore exception while closing it
                }
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public final void applyXRefEntries() {
        // Copy the written entries into the document's xref table
        final XRefTable objects = context.objects;
        objects.startXref = xrefOffset;
        final int entries = xrefEntries.size();
        for (int i = 0; i < entries; i++) {
            final XRefEntry e = (XRefEntry) xrefEntries.elementAt(i);
            final int objnum = e.objectNumber;
            final int gen = e.generation;
            final int offset = e.offset;

            // Past the current size the table is grown to objnum + 100 entries.
            if (objnum >= objects.xrefEntries.size) {
                objects.xrefEntries.ensureCapacity(objnum + 100);
            }

            objects.xrefEntries.types[objnum] = 1;
            // Generations are narrowed to short here.
            objects.xrefEntries.generations[objnum] = (short) gen;
            objects.xrefEntries.offsets[objnum] = offset;
        }

        xrefEntries.clear();
        xrefEntries = null;
    }

    /**
     * Write this Annotation and its related objects to the output buffer.
     * 
     * @param ant the Annotation to write
     * @param annots the Vector collecting references to annotations
     *        on this page
     * @param resolver the document's object resolver
     * @param xrefList the list receiving the xref entries
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private void writeAnnotation(final Annotation2 ant, @SuppressWarnings("rawtypes") final Vector annots, final XRefTable resolver, final AnnotObjWriter.XRefEntryList xrefList) throws IOException {
        // If this (potentially new) annotation doesn't have a reference yet,
        // create one now
        IndirectRef ref = ant.getRef();
        // New object numbers continue from the resolver's next free number plus the new objects
        // already listed. off is advanced locally, so the annotation, its additional objects and
        // its appearance objects get consecutive numbers before any of them is listed.
        int off = resolver.nextFreeRef().objectNumber + xrefList.numNewObjects;
        if (ref == null) {
            ref = resolver.makeRef(off++);
            ant.assignRef(ref, resolver);
        }

        // Allocate references for the annotation's additional objects
        int num = ant.getHiddenFlag();
        if (num > 0) {
            final IndirectRef[] refs = new IndirectRef[num];

            for (int i = 0; i < num; i++) {
                refs[i] = resolver.makeRef(off++);
            }

            ant.setRefs(refs);
        }

        // Allocate references for the appearance objects
        num = ant.getFieldRefCount();
        if (num > 0) {
            final IndirectRef[] refs = new IndirectRef[num];

            for (int i = 0; i < num; i++) {
                refs[i] = resolver.makeRef(off++);
            }

            ant.setAppearanceRefs(refs);
        }

        // Write the encoded annotation to the pdf
        final int docLength = (int) context.getLength();
        annots.addElement(ref);
        // Each entry's offset is the existing document length plus the bytes already buffered. The
        // entry must be added before the object's bytes go into the buffer, or it would point past
        // the object.
        xrefList.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, ref.objectNumber, ref.generation, docLength + output.length));
        output.writeBytes(ant.getStreamBytes());

        // Write the additional objects
        final IndirectRef[] sibRefs = ant.getRefs();
        if (sibRefs != null) {
            final int max = sibRefs.length;
            for (int i = 0; i < max; i++) {
                xrefList.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, sibRefs[i].objectNumber, sibRefs[i].generation, docLength + output.length));
                output.writeBytes(ant.buildStream(i));
            }
        }

        // Write any modified pending blocks
        final ArrayList<PendingBlock> blocks = ant.getPendingBlocks();
        if (blocks != null) {
            for (final PendingBlock block : blocks) {
                if (block.isDirty()) {
                    final int ab_len = block.getCount();
                    for (int i = 0; i < ab_len; i++) {
                        xrefList.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, block.refAt(i).objectNumber, block.refAt(i).generation, docLength + output.length));
                        output.writeBytes(block.bytesAt(i));
                    }

                    // Clearing the dirty flag stops the next save from writing the same block
                    // again.
                    block.setDirty(false);
                }
            }
        }

        // Write the appearance objects that haven't already been written
        final IndirectRef[] appearanceRefs = ant.getAppearanceRefs();
        if (appearanceRefs != null) {

            final int max = appearanceRefs.length;
            for (int i = 0; i < max; i++) {

                final int num2 = appearanceRefs[i].objectNumber;

                // does this entry exist in xrefList
                XRefEntry xrefEntry = null;
                // Appearance objects already listed in this update are skipped, so one object
                // number never gets two entries in a subsection.
                for (final Enumeration e = xrefList.elements(); e.hasMoreElements();) {
                    final XRefEntry search = (XRefEntry) e.nextElement();
                    if (search.objectNumber == num2) {
                        xrefEntry = search;
                        break;
                    }
                }

                // Not written yet - write it now
                if (xrefEntry == null) {
                    xrefList.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, appearanceRefs[i].objectNumber, appearanceRefs[i].generation, docLength + output.length));
                    output.writeBytes(ant.buildFormStream(i));
                }
            }
        }
    }

    /**
     * True when the existing Annots array cannot be reused: it is direct or not loaded, its length
     * differs, or a visible annotation sits at a different position or number. Only object numbers
     * are compared, not generations.
     */
    private static boolean needsRewrite(final PdfObject page, final Vector<?> annots /* the annotations on this page */, final int numVisible) {
        if ((page.annots instanceof IndirectRef) == false) {
            return true;
        }

        final PdfAnnotList list = page.annotList;
        if (list == null) {
            return true;
        }

        if (numVisible != list.annots.size()) {
            return true;
        }

        final int max = annots.size();
        for (int i = 0, j = 0; i < max; i++) {
            final Annotation2 ant = (Annotation2) annots.elementAt(i);
            if (ant.isHidden()) {
                continue;
            }

            // j advances only for visible annotations, so hidden ones do not shift the comparison.
            final AnnotRef ref1 = list.get(j++);
            final IndirectRef ref2 = ant.getRef();
            if (ref2.matchesObjectNumber(ref1.objectNumber) == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * Write the Annots array for this page to the output buffer. Hidden
     * Annotations are skipped.
     * 
     * @param annotsRef the IndirectRef to use as a reference to this output
     * @param annots a Vector of Annotations on the page
     * @param xrefList the list receiving the xref entries
     * @throws IOException
     */
    private void writeAnnotsArray(final IndirectRef annotsRef, final Vector<?> annots, final AnnotObjWriter.XRefEntryList xrefList) throws IOException {
        // Get the number of entries
        int len = annots.size();
        // With no annotations nothing is written and no entry added.
        if (len <= 0) {
            return;
        }

        final StringBuffer buffer = new StringBuffer();
        int n = 0;
        for (int i = 0; i < len; i++) {
            final Annotation2 ant = (Annotation2) annots.elementAt(i);
            if (ant.isHidden()) {
                continue;
            }

            final IndirectRef iref = ant.getRef();
            if (n != 0) {
                buffer.append(' ');
            }
            buffer.append(iref.toString());
            n++;
        }

        if (n <= 0) {
            return;
        }

        // Write the modified Annots array
        final int objnum = annotsRef.objectNumber;
        final int gen = annotsRef.generation;
        xrefList.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, objnum, gen, (int) context.getLength() + output.length));
        output.writeInt(objnum);
        output.writeByte(' ');
        output.writeInt(gen);
        output.writeString(" obj\n[");
        output.writeString(buffer.toString());
        output.writeString("]\n");
        output.writeString("endobj\n");
    }

    /**
     * Write the Page object now, including a reference to the provided
     * annotsRef.
     * 
     * @param page the page to write
     * @param annotsRef the IndirectRef of the Annots array, or null
     * @param xrefList the list receiving the xref entries
     */
    private void writePage(final PdfObject page, final IndirectRef annotsRef, final AnnotObjWriter.XRefEntryList xrefList) throws IOException {
        final IndirectRef pref = page.pageRef;
        final int objnum = pref.objectNumber;
        final int gen = pref.generation;
        xrefList.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, objnum, gen, (int) context.getLength() + output.length));
        output.writeInt(objnum);
        output.writeByte(' ');
        output.writeInt(gen);
        output.writeString(" obj\n<<");
        output.writeString("/Type/Page");
        output.writeString("/Parent ");
        output.writeString(page.pageInfo.parent.toString());

        if (page.contents != null) {
            if (page.contents instanceof IndirectRef) {
                output.writeString("/Contents ");
                output.writeString(((IndirectRef) page.contents).toString());
            } else if (page.contents instanceof PDFArray) {
                output.writeString("/Contents");
                output.writeString(((PDFArray) page.contents).toString());
            }
        }

        if (annotsRef != null) {
            output.writeString("/Annots ");
            output.writeString(annotsRef.toString());
        }

        if (page.getLastModified() != null) {
            output.writeString("/LastModified");
            output.writeString(page.getLastModified());
        }

        final int rot = page.getRotation();
        if (rot != 0) {
            output.writeString("/Rotate ");
            output.writeInt(rot);
        }

        // Write MediaBox
        final PageBox mediabox = page.getMediaBox();
        if (mediabox != null) {
            output.writeString("/MediaBox");
            output.writeString(mediabox.toString());
        }

        // Write other page boxes
        final PageBox cropbox = page.pageInfo.cropBox;
        if (cropbox != null) {
            output.writeString("/CropBox");
            output.writeString(cropbox.toString());
        }
        final PageBox bleedbox = page.pageInfo.bleedBox;
        if (bleedbox != null && bleedbox.equals(mediabox) == false) {
            output.writeString("/BleedBox");
            output.writeString(bleedbox.toString());
        }
        final PageBox trimbox = page.pageInfo.trimBox;
        if (trimbox != null && trimbox.equals(mediabox) == false) {
            output.writeString("/TrimBox");
            output.writeString(trimbox.toString());
        }
        final PageBox artbox = page.pageInfo.artBox;
        if (artbox != null && artbox.equals(mediabox) == false) {
            output.writeString("/ArtBox");
            output.writeString(artbox.toString());
        }

        if (page.pageInfo.inheritsResources == false) {
            if (page.pageInfo.resourcesRef != null) {
                output.writeString("/Resources ");
                output.writeString(page.pageInfo.resourcesRef.toString());
            } else if (page.pageInfo.resourcesDict != null) {
                output.writeString("/Resources");
                output.writeString(page.pageInfo.resourcesDict.toString());
            }
        }

        if (page.hasStructParents()) {
            output.writeString("/StructParents ");
            output.writeInt(page.pageInfo.structParentsKey);
        }

        if (page.pageInfo.tabs != null) {
            output.writeString("/Tabs");
            output.writeString(page.pageInfo.tabs);
        }

        if (page.getBoxColorInfo() != null) {
            output.writeString("/BoxColorInfo");
            output.writeString(page.getBoxColorInfo().toString());
        }

        if (page.getGroup() != null) {
            output.writeString("/Group");
            output.writeString(page.getGroup().toString());
        }

        if (page.getPieceInfo() != null) {
            output.writeString("/PieceInfo");
            output.writeString(page.getPieceInfo().toString());
        }

        final Object metadata = page.getMetadata();
        if (metadata instanceof IndirectRef) {
            output.writeString("/Metadata ");
            output.writeString(((IndirectRef) metadata).toString());
        }

        output.writeString(">>\n");
        output.writeString("endobj\n");
    }

    private void writeXRefTable(final XRefTable objects, final IndirectRef infoRef, final AnnotObjWriter.XRefEntryList xrefEntries) throws IOException {
        output.writeString("xref\n");

        // Split the entries into subsections
        final int[] sections = AnnotObjWriter.computeXRefSubsections(xrefEntries);

        // Write all entries to the xref table
        final int numEntries = xrefEntries.size();
        int offset, start, end;
        int startobj, count;
        // sections holds subsection start indexes followed by numEntries. The loop stops at that
        // terminator.
        for (int s = 0; sections[s] < numEntries;) {
            start = sections[s];
            end = sections[++s];

            final StringBuffer buffer = new StringBuffer();

            // Output the entry to output stream
            XRefEntry entry = (XRefEntry) xrefEntries.elementAt(start);
            startobj = entry.objectNumber;
            count = end - start;
            output.writeInt(startobj);
            output.writeByte(' ');
            output.writeInt(count);
            output.writeString("\n");

            for (; start < end; start++) {
                entry = (XRefEntry) xrefEntries.elementAt(start);
                offset = entry.offset;
                buffer.setLength(0);
                // setLength cuts the ten zeros down to 10 minus the digit count before the digits
                // are appended: offset 1234 gives "0000001234". The generation is padded the same
                // way to five digits: 3 gives "00003".
                buffer.append("0000000000");
                String offsetString = Integer.toString(offset);
                buffer.setLength(10 - offsetString.length());
                buffer.append(offsetString);
                buffer.append(' ');

                buffer.append("00000");
                String genString = Integer.toString(entry.generation);
                buffer.setLength(16 - genString.length());
                buffer.append(genString);

                // With the two-byte line end each line is exactly 20 bytes (10 + 1 + 5 + 1 + 1 +
                // 2), the fixed entry size of a classic xref table.
                buffer.append(" n\r\n");
                output.writeString(buffer.toString());
            }
        }

        // Write the updated trailer dictionary
        output.writeString("trailer\n");
        output.writeString("<<");
        // /Prev is the previous startxref, chaining this section to the older ones.
        writeTrailer(objects, infoRef, context.filePath, objects.startXref);
        output.writeString(">>\n");
    }

    /**
     * Write the xref entries as a compressed xref stream object.
     */
    @SuppressWarnings("rawtypes")
    private void writeXRefStream(final XRefTable objects, final IndirectRef infoRef, final int streamStart, final AnnotObjWriter.XRefEntryList xrefEntries) throws IOException {
        // The stream object lists itself at streamStart after the sort. Order is kept only because
        // its number is above every number already listed. writeXRefTable in the hybrid case lists
        // it too.
        final int objnum = objects.nextFreeRef().objectNumber + xrefEntries.numNewObjects;
        final short gen = objects.makeRef(objnum).generation;

        xrefEntries.addEntry(new XRefEntry(XRefEntry.XEF_COMPRESSED, objnum, gen, streamStart));
        output.writeInt(objnum);
        output.writeByte(' ');
        output.writeInt(gen);
        output.writeString(" obj\n");

        // Byte widths of the offset and generation fields
        final int[] fieldLengths = new int[2];

        // Size the offset field with 10000 bytes of headroom
        final int length = (int) context.getLength() + output.length + 10000;
        if (length < (1 << 7)) {
            fieldLengths[0] = 1;
        } else if (length < (1 << 15)) {
            fieldLengths[0] = 2;
        } else if (length < (1 << 23)) {
            fieldLengths[0] = 3;
        } else {
            fieldLengths[0] = 4;
        }

        // Size the generation field from the largest generation
        xrefEntries.elementAt(0);
        final int max = xrefEntries.size();
        int max_generation = 0;
        for (int i = 0; i < max; i++) {
            final XRefEntry entry2 = (XRefEntry) xrefEntries.elementAt(i);
            if (max_generation < entry2.generation) {
                max_generation = entry2.generation;
            }
        }
        // Generations below 127 take one byte, below 32767 two, otherwise three.
        if (max_generation < (1 << 7)) {
            fieldLengths[1] = 1;
        } else if (max_generation < (1 << 15) - 1) {
            fieldLengths[1] = 2;
        } else {
            fieldLengths[1] = 3;
        }

        // Split the entries into subsections
        final int[] sections = AnnotObjWriter.computeXRefSubsections(xrefEntries);

        // Encode and compress the xref stream as a single stream

        final int fieldCount = fieldLengths.length;
        // Each record is one type byte plus both widths, e.g. 1 + 3 + 1 = 5 bytes.
        int recordLength = 1;
        for (int i = 0; i < fieldCount; i++) {
            recordLength += fieldLengths[i];
        }

        final int numEntries = xrefEntries.size();
        final byte[] data = new byte[recordLength * numEntries];
        int sectionOffset = 0;
        int end;
        for (int s = 0; sections[s] < numEntries;) {
            int start = sections[s];
            end = sections[++s];
            int offset = sectionOffset;
            // Every record is type 1 (in use, absolute offset); the entry's own type field is not
            // read. Fields are big-endian: width 3 and offset 70000 (0x011170) give 0x01 0x11
            // 0x70.
            for (int i = start; i < end; i++) {
                final XRefEntry e = (XRefEntry) xrefEntries.elementAt(i);

                // Type 1 entry
                data[offset++] = 1;
                // Offset
                for (int j = (fieldLengths[0] - 1) * 8; j >= 0; j -= 8) {
                    data[offset++] = (byte) ((e.offset >> j) & 0xFF);
                }

                // Generation
                for (int j = (fieldLengths[1] - 1) * 8; j >= 0; j -= 8) {
                    data[offset++] = (byte) ((e.generation >> j) & 0xFF);
                }
            }

            // The subsections cover the entries in order, so records stay contiguous and
            // sectionOffset always equals start times recordLength.
            sectionOffset += (end - start) * recordLength;
        }

        // Compress the data
        final Deflater defl = new Deflater();
        defl.setInput(data);
        defl.finish();

        final ByteArrayOutputStream compData = new ByteArrayOutputStream(data.length);

        final byte[] byt = new byte[1024];
        // The deflater is drained in 1024-byte chunks until finished. /Length gets the compressed
        // size, not data.length.
        while (!defl.finished()) {
            final int c = defl.deflate(byt);
            compData.write(byt, 0, c);
        }
        compData.close();

        defl.end();
        final byte[] compressed = compData.toByteArray();

        // Write the updated xref stream dictionary
        output.writeString("<<");
        // An xref stream dictionary also carries the trailer keys, so the trailer is written
        // inside it.
        writeXRefStreamDict(xrefEntries, sections, fieldLengths, compressed.length);
        writeTrailer(objects, infoRef, context.filePath, objects.startXref);
        output.writeString(">>\n");

        output.writeString("stream\n");
        output.writeBytes(compressed);
        output.writeString("\n");
        output.writeString("endstream\n");
        output.writeString("endobj\n");
    }

    /*
     * Writes the trailer dictionary entries.
     */
    private void writeTrailer(final XRefTable objects, final IndirectRef infoRef, final String filePath, final int prevOffset) throws IOException {
        // Output the modified trailer
        output.writeString("/Size ");
        // /Size adds the new objects counted by the list to the existing object count.
        output.writeInt(objects.getObjectCount() + xrefEntries.numNewObjects);
        output.writeString("/Prev ");
        output.writeInt(prevOffset);
        output.writeString("/Root ");
        output.writeString(objects.rootRef.toString());

        if (infoRef != null) {
            output.writeString("/Info ");
            output.writeString(infoRef.toString());
        }

        if (objects.encrypted) {
            final Object encryptDict = objects.trailer.get("/Encrypt");
            // /Encrypt is carried over only when it is an indirect reference.
            if (encryptDict != null && encryptDict instanceof IndirectRef) {
                final IndirectRef encRef = (IndirectRef) encryptDict;
                output.writeString("/Encrypt " + encRef);
            }
        }

        // The first /ID string is kept unchanged. The second is regenerated on every save and
        // differs each time, because createFileId mixes in the current time.
        final Object idObj = objects.trailer.getResolved("/ID");
        if (idObj instanceof PDFArray) {
            final PDFArray idArr = (PDFArray) idObj;
            final Object origId = idArr.getResolved(0);
            if (origId instanceof PDFString) {
                // Two sequential strings
                output.writeString("/ID[");
                final String s = ((PDFString) origId).value;
                output.writeString("<");
                output.writeString(AnnotObjWriter.toHex(s));
                output.writeString(">");

                final String fileId = createFileId(filePath, (int) context.getLength());
                output.writeString("<");
                output.writeString(fileId);
                output.writeString(">");
                output.writeString("]");
            }
        }

    }

    /**
     * Writes one entry of the document information dictionary, if it has a
     * non-empty value.
     */
    private void writeInfoEntry(final String key, final Object info, final boolean escape) throws IOException {
        IndirectRef reference = null;
        String value = null;
        if (info instanceof IndirectRef) {
            reference = (IndirectRef) info;
            final Object object = document.getStringProperty(key);
            if (object != null) {
                if (object instanceof String) {
                    value = (String) object;
                } else if (object instanceof IndirectRef) {
                    final StringBuffer buf = new StringBuffer();
                    // The leading space separates the key name from the reference text.
                    buf.append(' ');
                    buf.append(((IndirectRef) object).toString());
                    value = buf.toString();
                }
            }
        } else if (info instanceof String) {
            value = (String) info;
        }
        // A null or empty value writes nothing, not even the key.
        if (value != null && value.length() > 0) {
            output.writeString("/");
            output.writeString(key);
            // Only values read through an indirect info reference are encrypted. A String passed
            // in directly is written plain even in an encrypted document.
            if (context.objects.encrypted && (reference != null)) {
                // The document is encrypted, so encrypt the value
                output.writeByte('(');
                output.writeBytes(context.objects.encodeString(value, reference.objectNumber, reference.generation));
                output.writeByte(')');
            } else {
                // The document is not encrypted, write the plain text string
                output.writeString(LinkUtils.encodeString(value, null, escape));
            }
        }
    }

    /**
     * @return a value corresponding to key in document's information dictionary,
     *         an empty string if no such value exists.
     */
    private String getDocInfo(final String key) {
        final Object value = document.getStringProperty(key);
        if (value instanceof String) {
            return (String) value;
        }

        return "";
    }

    /**
     * The seed mixes path, length, current time and info values. MD5 gives 16 bytes, written as 32
     * uppercase hex digits. Without MD5 the hex text of hashCode serves as the bytes, giving an id
     * twice that text's length.
     */
    private String createFileId(final String filePath, final int fileLength) {
        final StringBuffer fileId = new StringBuffer();
        fileId.append("RepliGo Reader");
        fileId.append(filePath);
        fileId.append(fileLength);
        fileId.append(System.currentTimeMillis());
        fileId.append(getDocInfo("Producer"));
        fileId.append(getDocInfo("Keywords"));
        fileId.append(getDocInfo("Subject"));
        fileId.append(getDocInfo("Author"));
        fileId.append(getDocInfo("Title"));
        fileId.append(getDocInfo("Creator"));
        fileId.append(getDocInfo("CreationDate"));

        byte[] results;
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(fileId.toString().getBytes());
            results = md.digest();
        } catch (final Exception e) {
            // md5 not supported, generate a backup
            results = Integer.toHexString(fileId.toString().hashCode()).getBytes();
        }

        // reset fileId and insert result bytes
        fileId.setLength(0);
        for (int i = 0; i < results.length; i++) {
            final String number = Integer.toHexString(results[i] & 0XFF).toUpperCase(Locale.US);
            // Values below 16 are padded to two digits: 0x0A gives "0A".
            if ((results[i] & 0XFF) < 16) {
                fileId.append('0');
            }
            fileId.append(number);
        }
        return fileId.toString();
    }

    /*
     * Writes a 'startxref' clause to a pdf file.
     */
    private void writeStartXref(final int offset) throws IOException {
        output.writeString("startxref\n");
        output.writeInt(offset);
        output.writeByte('\n');
        output.writeString("%%EOF\n");
    }

    /*
     * Writes the xref stream specific dictionary entries.
     */
    private void writeXRefStreamDict(final AnnotObjWriter.XRefEntryList xrefEntries, final int[] sections, final int[] fieldLengths, final int dataLength) throws IOException {
        output.writeString("/Type/XRef");
        output.writeString("/W[");
        output.writeByte('1'); // First field is single-byte
        output.writeByte(' ');
        output.writeInt(fieldLengths[0]);
        output.writeByte(' ');
        output.writeInt(fieldLengths[1]);
        output.writeByte(']');
        output.writeString("/Filter/FlateDecode");
        output.writeString("/Index[");
        int s = 0;
        int start;
        XRefEntry entry;
        final int numEntries = xrefEntries.size();
        // One first-object/count pair is written per subsection: numbers 5, 6, 9 give /Index[5 2 9
        // 1].
        while (sections[s] < numEntries) {
            if (s != 0) {
                output.writeByte(' ');
            }
            start = sections[s];
            entry = (XRefEntry) xrefEntries.elementAt(start);
            output.writeInt(entry.objectNumber);
            output.writeByte(' ');
            final int count = sections[++s] - start;
            output.writeInt(count);
        }

        output.writeString("]");
        output.writeString("/Length ");
        output.writeInt(dataLength);
    }

    /**
     * Splits the sorted entries into runs of consecutive object numbers.
     * Returns the start index of each run, followed by the number of entries.
     */
    private static int[] computeXRefSubsections(final AnnotObjWriter.XRefEntryList xrefEntries) {
        // Requires at least one entry, sorted ascending; elementAt(0) throws on an empty list. The
        // array holds one start per entry plus the terminator.
        final int numEntries = xrefEntries.size();

        final int[] sections = new int[numEntries + 1];
        int nextObj = ((XRefEntry) xrefEntries.elementAt(0)).objectNumber;

        int sectionStart = 0;
        int sectionsIndex = 0;

        // Find contiguous sections of entries
        for (int entryIndex = 0; entryIndex < numEntries; entryIndex++) {
            final XRefEntry entry = (XRefEntry) xrefEntries.elementAt(entryIndex);

            // Numbers 5, 6, 9 give sections [0, 2, 3]. 9 is beyond 6 + 1, so a new subsection
            // starts at index 2, and 3 is the terminator. A duplicate number stays in the current
            // subsection and inflates its count.
            nextObj++;
            if (nextObj < entry.objectNumber) {

                sections[sectionsIndex] = sectionStart;
                sectionStart = entryIndex;
                sectionsIndex++;
            }
            nextObj = entry.objectNumber;
        }

        // Start of the last section, then the terminator
        sections[sectionsIndex] = sectionStart;
        sections[sectionsIndex + 1] = numEntries;
        return sections;
    }

    /**
     * Converts the characters of s into hexadecimal representation.
     * 
     * @param s
     *            String to be converted.
     * @return String containing the converted characters.
     */
    private static String toHex(final String s) {
        final StringBuffer buff = new StringBuffer(); // put converted bytes here
        int count = s.length();
        for (int a = 0; a < count; a++) {
            final char ch = s.charAt(a);
            // Each char is taken as one byte split into two hex digits: 'A' (0x41) gives "41".
            int b = (byte) (ch >> 4);
            if (b < 10) {
                b += '0';
            } else {
                b = b - 10 + 'A';
            }
            buff.append((char) b);
            b = (byte) (ch & 0xf);
            if (b < 10) {
                b += '0';
            } else {
                b = b - 10 + 'A';
            }
            buff.append((char) b);
        }
        return buff.toString();
    }

    /**
     * Sort the table into ascending object number order
     */
    private void sortXRefEntries(final AnnotObjWriter.XRefEntryList xrefEntries) {
        // Arrays.sort on objects is stable, so entries with the same number keep their insertion
        // order. The subtraction comparator cannot overflow for non-negative object numbers.
        final Object[] sortArr = xrefEntries.toArray();
        Arrays.sort(sortArr, new AnnotObjWriter.EntryComparator());
        xrefEntries.removeAllElements();
        for (final Object element : sortArr) {
            xrefEntries.addElement(element);
        }
    }

    public interface ObjectAllocator {
        IndirectRef allocate();
    }

    private static final class XRefEntry {
        int type = XRefEntry.XEF_COMPRESSED;
        int objectNumber;
        int generation;
        int offset;

        static final int XEF_COMPRESSED = 2;

        /**
         * _type is not stored; every entry keeps XEF_COMPRESSED.
         */
        XRefEntry(final int _type, final int object, final int generation, final int offset) {
            this.objectNumber = object;
            this.generation = generation;
            this.offset = offset;
        }
    }

    private final class PdfBuffer {
        ByteArrayOutputStream bytes;
        DataOutputStream data;
        int length = 0;

        PdfBuffer() {
            bytes = new ByteArrayOutputStream();
            data = new DataOutputStream(bytes);
        }

        final void writeByte(final int b) throws IOException {
            data.writeByte(b);
            length++;
        }

        final void writeString(final String string) throws IOException {
            data.writeBytes(string);
            // The count matches the bytes written only because DataOutputStream.writeBytes emits
            // one low-order byte per char. Every xref offset below depends on this.
            length += string.length();
        }

        final void writeBytes(final byte[] bs) throws IOException {
            data.write(bs);
            length += bs.length;
        }

        /**
         * Numbers are written as decimal text, not binary.
         */
        final void writeInt(final int number) throws IOException {
            final String numstr = Integer.toString(number);
            data.writeBytes(numstr);
            length += numstr.length();
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private class XRefEntryList extends Vector {
        private static final long serialVersionUID = 1L;
        int numNewObjects;
        private int numXRefEntries;

        XRefEntryList(final int numOfxrefEntries) {
            numXRefEntries = numOfxrefEntries;
        }

        public final void addEntry(final AnnotObjWriter.XRefEntry e) {
            super.addElement(e);
            // Entries at or above the first free object number count as new objects. The count
            // feeds the next number handed out and the trailer /Size. Rewriting an existing object
            // does not change it.
            if (e.objectNumber >= numXRefEntries) {
                numNewObjects++;
            }
        }
    }

    private final class EntryComparator implements Comparator {
        @Override
        public final int compare(final Object a, final Object b) {
            return ((XRefEntry) a).objectNumber - ((XRefEntry) b).objectNumber;
        }
    }
}
