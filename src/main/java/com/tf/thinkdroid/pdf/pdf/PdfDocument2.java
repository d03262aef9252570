/*
 * Opens a PDF from a path, a stream or a caller-owned file, and renders its pages into display
 * items. Each constructor runs load, which checks the header bytes and builds the cross-reference
 * table. When the trailer has an /Encrypt dictionary, load authenticates through a security
 * handler, then builds the catalog, page list and outline. Progress goes to the listener only when
 * it is a PdfRenderListener. On a load exception the constructor calls close and rethrows.
 * renderPage interprets a page's content, then calls drawAnnotations, which overlays annotation
 * appearances, markup quads and link borders through its own interpreter on the same target.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.acroform.AnnotationStore;
import com.tf.thinkdroid.pdf.app.RenderState;
import com.tf.thinkdroid.pdf.render.PageView;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

final class PdfDocument2
{
    /**
     * Progress receiver. load casts it only when it is a PdfRenderListener; with any other value
     * no progress is reported and no cancel is checked.
     */
    Object listener;
    /**
     * Path opened by the path constructor and handed to each LinkAnnotation; the other
     * constructors leave it null.
     */
    String filePath;
    /**
     * Set only by the path constructor and the file constructor; close closes it whenever it is
     * not null.
     */
    RandomAccessFile file;
 
    /**
     * Cross-reference table built by load; close clears its object cache and sets it to null.
     */
    XRefTable objects;
    Catalog catalog;
    PageList pageTree;
    OutlineTree outline;
    private final double zoom = 1.0D;
    /**
     * Number after %PDF- in the header, or 0 when the marker is absent or the number cannot be
     * parsed.
     */
    private double version;
    /**
     * Version text after the DRM marker, as parsed by checkDrmHeader.
     */
    private double drmVersion;
    private final String formatVersion = "1.00";

    /**
     * Throws DRMException when the DRM marker and a closing ##> are found, and DamagedException
     * when no %PDF- appears in the first 1024 bytes. Throws EncryptedException when authentication
     * fails or the /Encrypt filter has no handler, and BadCatalogException when the catalog cannot
     * be parsed. A cancel seen through the listener makes it return quietly, leaving catalog or
     * pageTree null.
     */
    private void load(String userPassword, String ownerPassword) throws BadCatalogException, DRMException, DamagedException, EncryptedException
    {
        boolean success = false;

        // Reading starts at the stream's beginning, so the header scan sees the first bytes even
        // if the stream was read before.
        this.input.rewind();

        PdfRenderListener pdfListener = null;
        if (this.listener instanceof PdfRenderListener) {
            pdfListener = (PdfRenderListener)this.listener;
        }
        this.version = 0.0D;
        StringBuffer buf = new StringBuffer(1024);
        // Reads at most 1024 bytes, one char per byte, and stops early at end of input (-1), so a
        // short file still gives a partial header string.
        for (int i = 0; i < 1024; i++)
        {
            int ch = this.input.readByte();
            if (ch == -1) {
                break;
            }
            buf.append((char)ch);
        }
        String s = buf.toString();

        // The DRM check comes first, so a file carrying the DRM marker is rejected before the
        // %PDF- search.
        if(checkDrmHeader(s)){
            throw new DRMException();
        }
        boolean isPdf = checkHeader(s);
        if (isPdf) {
            // The second pdfUpdate argument rises through 10, 50, 85, 95 and 100 as the stages
            // below complete.
            if (pdfListener != null) {
                pdfListener.pdfUpdate(2, 10);
            }
            // Parses the cross-reference data and trailer; every later object lookup goes through
            // objects.
            this.objects = new XRefTable(this.input, pdfListener);
            if ((pdfListener == null) || (!pdfListener.pdfCancelled()))
            {
                Object encryptObj = this.objects.trailer.getResolved("/Encrypt");
                SecurityHandler secHandler;
                // Without an /Encrypt dictionary the document opens directly, with success set to
                // true.
                if ((encryptObj instanceof PDFDict))
                {
                    // Stays null for any filter other than /Standard; success then stays false and
                    // EncryptedException follows.
                    secHandler = null;

                    Object filt = ((PDFDict)encryptObj).getResolved("/Filter");
                    if (filt == "/Standard")
                    {
                        secHandler = new StandardSecurityHandler(this, encryptObj);
                    }
                    else
                    {
                        String error;
                        if (((filt instanceof String)) && (((String)filt).startsWith("/"))){
                            PdfLog.reportedError = true;
                            error = "Couldn't find the " + filt + " security handler";
                        }else{
                            error = "Missing or invalid 'Filter' entry in encryption dictionary";
                        }
                        PdfLog.logError(-1, error);
                    }
                    if (secHandler != null)
                    {
                        // Open access needs no password. Otherwise, when both passwords are null,
                        // authenticate is called with a null credential.
                        if (!secHandler.isOpenAccess())
                        {
                            Object credential = null;
                            if ((userPassword != null) || (ownerPassword != null)) {
                                credential = secHandler.toCredential(userPassword, ownerPassword);
                            }
                            success = secHandler.authenticate(credential);
                            if (!success) {
                                PdfLog.logError(-1, "Incorrect password");
                            }
                            if (success)
                            {
                                // The key and settings reach the table only after a successful
                                // authenticate, so they are in place before the catalog is read
                                // below.
                                this.objects.setEncryption(secHandler.getPermissions(), secHandler.isEncryptMetadata(), secHandler.getEncryptionKey(), secHandler.getKeyLength(), secHandler.getRevision(), secHandler.getAlgorithm());
                            }
                        }
                        else
                        {
                            success = true;
                        }
                    }
                }
                else
                {
                    success = true;
                }
                if (success)
                {
                    if (pdfListener != null) {
                        pdfListener.pdfUpdate(2, 50);
                    }
                    // A SyntaxException from the catalog becomes BadCatalogException, which the
                    // constructors catch so they can close the document.
                    try {
                        this.catalog = new Catalog(this.objects);
                    } catch (SyntaxException ex) {
                        throw new BadCatalogException(ex.getMessage());
                    }
                    // A second cancel check: a cancel during catalog parsing skips the page list
                    // and the outline.
                    if ((pdfListener == null) || (!pdfListener.pdfCancelled()))
                    {
                        if (pdfListener != null) {
                            pdfListener.pdfUpdate(2, 85);
                        }
                        this.pageTree = new PageList(this.catalog.pages, this.objects);
                        if (pdfListener != null) {
                            pdfListener.pdfUpdate(2, 95);
                        }
                        this.outline = new OutlineTree(this.catalog);
                        if (pdfListener != null) {
                            pdfListener.pdfUpdate(2, 100);
                        }
                    }
                }
                else
                {
                    throw new EncryptedException();
                }
            }
        }
        else
        {
            throw new DamagedException();
        }
    }

    /**
     * Renders the page into the state: its content and then its annotations as display items in
     * points of the rotated page (y down), its size in hundredths of a point, the mapping from
     * page space and its links. The arguments after the page are those of drawAnnotations; a
     * target with no view (noview) draws no annotation appearances.
     */
    final synchronized void renderPage(RenderState state, int pageIndex, int zoom, int zoom2, int paneHeight, boolean b_hidden, boolean b_nopreview, boolean b_noview)
    {
        // A page index with no page throws IndexOutOfBoundsException here instead of rendering
        // nothing.
        PdfObject page = this.catalog.getPage(pageIndex);
        if (page == null) {
            throw new IndexOutOfBoundsException("page " + pageIndex);
        }
        page.ensureLoaded();
        int rotate = page.getRotation();
        PageBox box = page.pageInfo.box;
        int width = box.right - box.left;
        int height = box.top - box.bottom;
        // Only 90 and 270 swap the sides, so the state gets the page as displayed. For example, a
        // 61200 by 79200 box rotated 90 becomes 79200 wide.
        if (rotate == 90 || rotate == 270) {
            int t = width;
            width = height;
            height = t;
        }
        Vector items = new Vector();
        // The target is sized in whole points; (width + 99) / 100 rounds up, so 61201 hundredths
        // gives 613.
        RenderTarget target = new RenderTarget(items, (width + 99) / 100, (height + 99) / 100);
        if (!b_noview) {
            target.view = new PageView(target);
        }
        // one unit a point: the items are drawn again at any size
        ContentStreamInterpreter interp = new ContentStreamInterpreter(page.resolver, target,
                page.generation, page.pageInfo.pageResources, 72, 72, box, null, rotate);
        // Content is interpreted and its output finished before drawAnnotations runs, so
        // annotation items follow the content items.
        interp.processPage(page.contents, false);
        interp.output.finish();
        drawAnnotations(target, pageIndex, 72, 72, paneHeight, b_hidden, b_nopreview, b_noview);
        Vector links = new Vector();
        PDFArray annots = page.getAnnotArray();
        // Link annotations are collected apart from drawing; a malformed one is logged and left
        // out while the rest are kept.
        for (int i = 0; annots != null && i < annots.size(); i++) {
            Object annot = annots.getResolved(i);
            if (annot instanceof PDFDict && "/Link".equals(((PDFDict) annot).getResolved("/Subtype"))) {
                try {
                    links.addElement(new LinkAnnotation((PDFDict) annot, this.filePath));
                } catch (SyntaxException ex) {
                    PdfLog.logError(-1, ex.getMessage());
                }
            }
        }
        // The 100 matches width and height being in hundredths of a point; interp.initialMatrix
        // carries the page-to-output mapping.
        state.setPage(items, 100, width, height, interp.initialMatrix, links);
    }

    /**
     * Draws a page's annotations into target with a new interpreter at the given zooms, and does
     * nothing for a preview-only target. The page's /Annots value is run first. Then, if the
     * target has an unsuppressed view, the annotation list is rebuilt, form fields are added when
     * the catalog asks for appearances, and each visible annotation is drawn. Finally every saved
     * graphics state is restored, and the output is finished unless the interpreter is inside a
     * form.
     */
    final synchronized void drawAnnotations(RenderTarget target, int pageIndex, int zoom, int zoom2, int paneHeight, boolean b_hidden, boolean b_nopreview, boolean b_noview)
    {
        PdfObject page = this.catalog.getPage(pageIndex);
        // Folds the rotation into 0..359 with a single wrap, so 450 gives 90 and -90 gives 270.
        int rotate = page.getRotation() + 0;
        if (rotate >= 360) {
            rotate -= 360;
        } else if (rotate < 0) {
            rotate += 360;
        }
        // The interpreter gets its own PageBox carrying the page box's edges, not the page's box
        // object.
        PageBox trim = new PageBox();
        page.ensureLoaded();
        trim.left = page.pageInfo.box.left;
        trim.bottom = page.pageInfo.box.bottom;
        trim.right = page.pageInfo.box.right;
        trim.top = page.pageInfo.box.top;
        PageBox cb = page.pageInfo.box;

        ContentStreamInterpreter interp = new ContentStreamInterpreter(page.resolver, target,
                page.generation, page.pageInfo.pageResources, zoom, zoom2, trim, null, rotate);

        if (!target.isPreviewOnly())
        {
            Object annots = page.annots;
            if (annots instanceof IndirectRef) {
                annots = page.resolver.getObject((IndirectRef)annots);
            }
            if (annots != null)
            {
                // Running /Annots between saveState and restoreState keeps any state it sets away
                // from the appearance drawing that follows.
                interp.saveState();
                interp.processPage(annots, true);
                interp.restoreState();
            }
            if ((target.view != null) && (!target.view.suppressed))
            {
                // The list is rebuilt on every call and stored on the page, replacing any earlier
                // one.
                page.annotList = new PdfAnnotList(page.resolver, this.catalog, page.getAnnotArray());
                PDFDict cat = null;
                if ((this.catalog.dict instanceof PDFDict)) {
                    cat = this.catalog.dict;
                }
                if (cat != null)
                {
                    // Form fields are added only when /NeedAppearances is a Boolean true; a
                    // missing or non-Boolean value leaves just the page's annotations.
                    Object needAppearances = cat.getResolved("/NeedAppearances");
                    if (((needAppearances instanceof Boolean)) && (((Boolean)needAppearances).booleanValue()))
                    {
                        PdfAnnotList annots2 = page.annotList;
                        Object fields = cat.getResolved("/Fields");
                        if ((fields instanceof PDFArray))
                        {
                            for (int i = 0; i < ((PDFArray)fields).items.size(); i++)
                            {
                                Object value = ((PDFArray)fields).getRaw(i);
                                IndirectRef ref;
                                // A field given by reference keeps that reference, while a direct
                                // dictionary gets IndirectRef(-1, -1). Entries that do not resolve
                                // to a dictionary are skipped.
                                if ((value instanceof IndirectRef))
                                {
                                    ref = (IndirectRef)value;
                                    value = ((PDFArray)fields).getResolved(i);
                                }
                                else
                                {
                                    ref = new IndirectRef(-1, -1);
                                }
                                if ((value instanceof PDFDict)) {
                                    annots2.addField((PDFDict)value, ref, null, cat);
                                }
                            }
                        }
                    }
                }
                if (page.annotList.annots.size() > 0)
                {
                    for (int i = 0; i < page.annotList.annots.size(); i++)
                    {
                        AnnotRef aref = page.annotList.get(i);
                        // Skips annotations with flag bit 0x2 or 0x20 set, and every /Link, which
                        // renderPage collects instead.
                        if (((aref.flags & 0x2) == 0) && ((aref.flags & 0x20) == 0) && (!aref.subtype.equals("/Link")))
                        {
                            Object app = null;
                            // The appearance is the resolved value, or defaultValue when that is
                            // null. A PdfInput is drawn as a form and a Vector as markup quads;
                            // other kinds take neither branch.
                            if ((aref.value instanceof IndirectRef)) {
                                app = aref.resolver.getObject((IndirectRef)aref.value);
                            } else {
                                app = aref.value;
                            }
                            if (app == null) {
                                app = aref.defaultValue;
                            }
                            String subtype = aref.subtype;
                            BorderStyle border = aref.border;
                            float xmin = aref.left;
                            float ymin = aref.bottom;
                            float xmax = aref.right;
                            float ymax = aref.top;
                            int color = aref.color.rgb;
                            float[] matrix = new float[6];
                            float[] form_bbox = new float[4];
                            float[] winv = new float[6];
                            PageOutput annot = interp.output;
                            // With the store enabled, output from here on is tagged as annotation
                            // mode 1 with this colour and object number, until the reset to mode 0
                            // at the end of the loop body.
                            if (AnnotationStore.isEnabled())
                            {
                                annot.resetAnnotation();
                                annot.annotationMode = 1;
                                annot.annotationColor = color;
                                annot.annotationId = aref.objectNumber;
                            }
                            float[] ctm = interp.graphicsState.matrix;
                            float[] initialMatrix = interp.initialMatrix;
                            // inverse of the current transformation matrix
                            float d = ctm[0] * ctm[3] - ctm[1] * ctm[2];
                            // Example: ctm [2, 0, 0, 2, 10, 20] gives d 4 and winv [0.5, 0, 0,
                            // 0.5, -5, -10], which maps (30, 40) back to (10, 10).
                            float di = 1.0F / d;
                            winv[0] = (ctm[3] * di);
                            winv[1] = (-ctm[1] * di);
                            winv[2] = (-ctm[2] * di);
                            winv[3] = (ctm[0] * di);
                            winv[4] = ((ctm[2] * ctm[5] - ctm[3] * ctm[4]) * di);
                            winv[5] = ((ctm[1] * ctm[4] - ctm[0] * ctm[5]) * di);
                            // Each rectangle corner goes from page space through initialMatrix to
                            // output space, then through winv back into the current user space,
                            // where the drawing commands below are given.
                            float ox0 = initialMatrix[0] * xmin + initialMatrix[2] * ymin + initialMatrix[4];
                            float oy0 = initialMatrix[1] * xmin + initialMatrix[3] * ymin + initialMatrix[5];
                            float x0 = winv[0] * ox0 + winv[2] * oy0 + winv[4];
                            float y0 = winv[1] * ox0 + winv[3] * oy0 + winv[5];
                            float ox1 = initialMatrix[0] * xmax + initialMatrix[2] * ymax + initialMatrix[4];
                            float oy1 = initialMatrix[1] * xmax + initialMatrix[3] * ymax + initialMatrix[5];
                            float x1 = winv[0] * ox1 + winv[2] * oy1 + winv[4];
                            float y1 = winv[1] * ox1 + winv[3] * oy1 + winv[5];
                            // After these swaps x0 >= x1 and y0 >= y1, so (x1, y1) is the low
                            // corner.
                            if (!(x0 > x1))
                            {
                                float t = x0;
                                x0 = x1;
                                x1 = t;
                            }
                            if (!(y0 > y1))
                            {
                                float t = y0;
                                y0 = y1;
                                y1 = t;
                            }
                         
                            if ((app instanceof PdfInput))
                            {
                                PDFDict appDict = ((PdfInput)app).getDict();
                                Object bbox = appDict.getResolved("/BBox");
                                // An appearance without a /BBox array is logged, and this
                                // annotation is skipped.
                                if (!(bbox instanceof PDFArray))
                                {
                                    PdfLog.logError(interp.getStreamPosition(), "Bad form bounding box");
                                    continue;
                                }
                                else
                                {
                                    // Missing or non-numeric entries read as 0.
                                    for (int idx = 0; idx < 4; idx++)
                                    {
                                        Object v = ((PDFArray)bbox).getResolved(idx);
                                        if ((v instanceof Number)) {
                                            form_bbox[idx] = ((Number)v).floatValue();
                                        } else {
                                            form_bbox[idx] = 0.0F;
                                        }
                                    }
                                    Object m = appDict.getResolved("/Matrix");
                                    if ((m instanceof PDFArray))
                                    {
                                        for (int idx = 0; idx < 6; idx++)
                                        {
                                            Object v = ((PDFArray)m).getResolved(idx);
                                            if ((v instanceof Number)) {
                                                matrix[idx] = ((Number)v).floatValue();
                                            } else {
                                                matrix[idx] = 0.0F;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // With no /Matrix the identity is used; the other four
                                        // entries are already 0 in the new array.
                                        matrix[0] = 1.0F;
                                        matrix[3] = 1.0F;
                                    }
                                    // These are the form box corners after /Matrix. The swaps
                                    // leave ex0 >= ex1 but ey0 <= ey1, so ex1 and ey0 are the low
                                    // edges.
                                    float ex0 = form_bbox[0] * matrix[0] + form_bbox[1] * matrix[2] + matrix[4];
                                    float ey0 = form_bbox[0] * matrix[1] + form_bbox[1] * matrix[3] + matrix[5];
                                    float ex1 = form_bbox[2] * matrix[0] + form_bbox[3] * matrix[2] + matrix[4];
                                    float ey1 = form_bbox[2] * matrix[1] + form_bbox[3] * matrix[3] + matrix[5];
                                    if (!(ex0 > ex1))
                                    {
                                        float t = ex1;
                                        ex1 = ex0;
                                        ex0 = t;
                                    }
                                    if (ey0 > ey1)
                                    {
                                        float t = ey0;
                                        ey0 = ey1;
                                        ey1 = t;
                                    }
                                    // The scales fit the transformed box to the annotation
                                    // rectangle; a flat box keeps scale 1 on that axis instead of
                                    // dividing by zero.
                                    float scaleX;
                                    if (ex0 == ex1) {
                                        scaleX = 1.0F;
                                    } else {
                                        scaleX = (x0 - x1) / (ex0 - ex1);
                                    }
                                    float scaleY;
                                    if (ey1 == ey0) {
                                        scaleY = 1.0F;
                                    } else {
                                        scaleY = (y0 - y1) / (ey1 - ey0);
                                    }
                                    // Scales the matrix, then moves the low corner (ex1, ey0) onto
                                    // (x1, y1). Example: bbox 0 0 100 50 with the identity matrix
                                    // and a rectangle spanning x 10..210 and y 20..45 give scaleX
                                    // 2, scaleY 0.5 and matrix [2, 0, 0, 0.5, 10, 20].
                                    matrix[0] *= scaleX;
                                    matrix[2] *= scaleX;
                                    matrix[4] = ((matrix[4] - ex1) * scaleX + x1);
                                    matrix[1] *= scaleY;
                                    matrix[3] *= scaleY;
                                    matrix[5] = ((matrix[5] - ey0) * scaleY + y1);
                                    PDFDict resources = null;
                                    Object res = appDict.getResolved("/Resources");
                                    if ((res instanceof PDFDict)) {
                                        resources = (PDFDict)res;
                                    }
                                    // The fitted matrix and the form's own bbox are passed with
                                    // its /Resources, which is null when that entry is absent or
                                    // not a dictionary.
                                    interp.drawFormAppearance((PdfInput)app, resources, matrix, form_bbox, false, false, null, false, false, false, null, null);
                                }
                            }
                            else if ((app instanceof Vector))
                            {
                                boolean highlight = subtype.equals("/Highlight");
                                boolean underline = (subtype.equals("/Underline")) || (subtype.equals("/Squiggly"));
                                boolean strikeout = subtype.equals("/StrikeOut");
                                // Markup is drawn only for these subtypes and only with a border
                                // of positive width; the border's colour is used as the mark
                                // colour.
                                if (((highlight) || (underline) || (strikeout)) && (border != null) && (border.width > 0.0D))
                                {
                                    if (highlight)
                                    {
                                        // Highlight paints with the fill colour, while the line
                                        // marks use the stroke colour. Unless the painter's kind
                                        // is already 2, it is replaced by a SolidPainter and its
                                        // pattern cleared before the colour is set.
                                        if (interp.graphicsState.fillPainter.getKind() != 2)
                                        {
                                            interp.graphicsState.fillPattern = null;
                                            interp.graphicsState.fillPainter = new SolidPainter();
                                            annot.applyFillPaint(interp.graphicsState);
                                        }
                                    }
                                    else if (interp.graphicsState.strokePainter.getKind() != 2)
                                    {
                                        interp.graphicsState.strokePattern = null;
                                        interp.graphicsState.strokePainter = new SolidPainter();
                                        annot.applyStrokePaint(interp.graphicsState);
                                    }
                                    FixedValues borderColor = new FixedValues();
                                    borderColor.values[0] = FixedValues.toFixed(border.red);
                                    borderColor.values[1] = FixedValues.toFixed(border.green);
                                    borderColor.values[2] = FixedValues.toFixed(border.blue);
                                    if (highlight)
                                    {
                                        interp.graphicsState.setFillColor(borderColor);
                                        if (interp.graphicsState.fillAlpha == 1.0D) {
                                            interp.graphicsState.clipDepth = 1;
                                        }
                                    }
                                    else
                                    {
                                        interp.graphicsState.setStrokeColor(borderColor);
                                    }
                                    Vector quads = (Vector)app;
                                    int n = quads.size();
                                    for (int qi = 0; qi < n; qi++)
                                    {
                                        // The path is cleared for each quad, so each quad is
                                        // painted or stroked on its own.
                                        interp.graphicsState.resetPath();

                                        PageBox q = (PageBox)quads.elementAt(qi);
                                        float dx0 = q.left / 100.0F;
                                        float dy0 = q.bottom / 100.0F;
                                        float dx1 = q.right / 100.0F;
                                        float dy1 = q.top / 100.0F;
                                        float cx0 = initialMatrix[0] * dx0 + initialMatrix[2] * dy0 + initialMatrix[4];
                                        float cy0 = initialMatrix[1] * dx0 + initialMatrix[3] * dy0 + initialMatrix[5];
                                        // Quad edges are in hundredths of a point, hence the
                                        // division by 100 above. Here y1 comes from the low corner
                                        // and y0 from the high one; after the swaps x0 >= x1 and
                                        // y1 >= y0.
                                        x0 = winv[0] * cx0 + winv[2] * cy0 + winv[4];
                                        y1 = winv[1] * cx0 + winv[3] * cy0 + winv[5];
                                        float cx1 = initialMatrix[0] * dx1 + initialMatrix[2] * dy1 + initialMatrix[4];
                                        float cy1 = initialMatrix[1] * dx1 + initialMatrix[3] * dy1 + initialMatrix[5];
                                        x1 = winv[0] * cx1 + winv[2] * cy1 + winv[4];
                                        y0 = winv[1] * cx1 + winv[3] * cy1 + winv[5];
                                       
                                        if (!(x0 > x1))
                                        {
                                            float t = x0;
                                            x0 = x1;
                                            x1 = t;
                                        }
                                        if (!(y1 > y0))
                                        {
                                            float yt = y1;
                                            y1 = y0;
                                            y0 = yt;
                                        }
                                        if (highlight)
                                        {
                                            // rounded box around the quad, corner radius a quarter of its height
                                            float inset = (y1 - y0) / 4.0F;
                                            // Example: a quad 8 tall gives inset 2. The straight
                                            // edges stop 2 inside x1 and x0, and the curves use
                                            // control points at x0 and x1.
                                            float left = x1 + inset;
                                            float right = x0 - inset;
                                            interp.graphicsState.moveTo(left, y1);
                                            interp.graphicsState.lineTo(right, y1);
                                            float cxr = right + inset;
                                            float top = y1 - inset;
                                            float bottom = y0 + inset;
                                            interp.graphicsState.curveTo(cxr, top, cxr, bottom, right, y0);
                                            interp.graphicsState.lineTo(x1, y0);
                                            float cxl = left - inset;
                                            interp.graphicsState.curveTo(cxl, bottom, cxl, top, left, y1);
                                            interp.graphicsState.closePath();

                                            annot.paintPath(interp.graphicsState, false);
                                        }
                                        else
                                        {
                                            // The line sits above y0 by a share of the quad
                                            // height: 13% for underline and squiggly, 43% for
                                            // strikeout. A quad 10 tall with y0 at 100 puts the
                                            // line at 101.3 or 104.3.
                                            float lineY = Math.abs(y0 - y1) * (strikeout ? 43.0F : 13.0F) / 100.0F + y0;
                                            interp.graphicsState.moveTo(x1, lineY);
                                            interp.graphicsState.lineTo(x0, lineY);

                                            annot.strokePath(interp.graphicsState);
                                        }
                                    }
                                }
                            }
                            // Link border: the colour comes from the border, and the width and
                            // dashes are scaled from border units into the current user space.
                            if ((subtype.equals("/Link")) && (border != null) && (border.width > 0.0D))
                            {
                                if (interp.graphicsState.strokePainter.getKind() != 2)
                                {
                                    interp.graphicsState.strokePattern = null;
                                    interp.graphicsState.strokePainter = new SolidPainter();
                                    annot.applyStrokePaint(interp.graphicsState);
                                }
                                FixedValues borderColor = new FixedValues();
                                borderColor.values[0] = FixedValues.toFixed(border.red);
                                borderColor.values[1] = FixedValues.toFixed(border.green);
                                borderColor.values[2] = FixedValues.toFixed(border.blue);
                                interp.graphicsState.setStrokeColor(borderColor);
                                // Maps the diagonal (1, 1) through the linear parts of
                                // initialMatrix and winv; sqrt(0.5 * length squared) then gives
                                // the uniform scale. A factor s gives (s, s), which comes back as
                                // s.
                                float z0 = initialMatrix[0] + initialMatrix[2];
                                float z1 = initialMatrix[1] + initialMatrix[3];
                                float v0 = z0 * winv[0] + z1 * winv[2];
                                float v1 = z0 * winv[1] + z1 * winv[3];
                                float scale = (float)Math.sqrt(0.5D * (v0 * v0 + v1 * v1));
                                // The width is scaled by a further 100, so border width 1 at scale
                                // 1 gives 100.
                                interp.graphicsState.strokeWidth = ((float)(border.width * scale * 100.0D));
                                double[] dashArray = border.dashArray;
                                // Dashes apply only for style 2 with a non-empty array, each dash
                                // scaled like the width.
                                if ((border.style == 2) && (dashArray.length > 0))
                                {
                                    float[] multiple_array = new float[dashArray.length];
                                    for (int idx = 0; idx < dashArray.length; idx++) {
                                        multiple_array[idx] = ((float)(dashArray[idx] * scale * 100.0D));
                                    }
                                    interp.graphicsState.setDash(multiple_array, 0.0F);
                                }
                                interp.graphicsState.resetPath();
                                interp.graphicsState.moveTo(x1, y0);
                                interp.graphicsState.lineTo(x0, y0);
                                // Style 5 strokes only the edge at y0, from x1 to x0; every other
                                // style closes the full rectangle.
                                if (border.style != 5)
                                {
                                    interp.graphicsState.lineTo(x0, y1);
                                    interp.graphicsState.lineTo(x1, y1);
                                    interp.graphicsState.closePath();
                                }
                                annot.strokePath(interp.graphicsState);
                            }
                            PageOutput anno = interp.output;
                            if (AnnotationStore.isEnabled())
                            {
                                anno.resetAnnotation();
                                anno.annotationMode = 0;
                            }
                        }
                    }
                    // The target is flushed once, after all annotations have been drawn.
                    target.flush();
                }
            }
            // Pops every remaining saved state back to the root, including any that an appearance
            // left behind.
            while (interp.graphicsState.parentState != null) {
                interp.restoreState();
            }
            // Output is finished only when the interpreter is not inside a form.
            if (!interp.inForm) {
                interp.output.finish();
            }
        }
    }

    /**
     * Searches the header bytes for %PDF-. If found, it advances input by that offset and parses
     * the text up to the next delimiter as the version, so '%PDF-1.4' at offset 0 gives 1.4. A
     * missing marker returns false. Versions above the 1.7001 bound, such as 2.0, and unparsable
     * version strings are only logged, and loading continues.
     */
    private boolean checkHeader(String buf)
    {
        boolean ret;
        int start = buf.indexOf("%PDF-");
        if (start < 0)
        {
            ret = false;
            PdfLog.logError(-1, "May not be a PDF file (continuing anyway)");
        }
        else
        {
            ret = true;
            this.input.skip(start);
            start += 5;
            int end = start;
            while ((end < buf.length()) && (!CharUtil.isDelimiter(buf.charAt(end)))) {
                end++;
            }
            try
            {
                this.version = Double.parseDouble(buf.substring(start, end));
                if (this.version > 1.7001D) {
                    PdfLog.logError(-1, "PDF version " + buf.substring(start, end) + " -- supports version 1.7 (continuing anyway)");
                }
            } catch (NumberFormatException ex) {
                PdfLog.logError(-1, "Weird PDF version string '" + buf.substring(start, end) + " '(continuing anyway)");
            }
        }
        return ret;
    }
  
    /**
     * Searches the header bytes for the DRM marker. If found, it advances input by that offset and
     * parses the version that follows the 24-character marker, up to a delimiter. It returns true
     * only when the first ##> in the buffer lies at or after the version start; otherwise it logs
     * and returns false. Version problems are only logged.
     */
    private boolean checkDrmHeader(String buf)
    {
        boolean ret;

        int start = buf.indexOf("<## NASCA DRM FILE - VER");
        if (start < 0)
        {
            ret = false;
        }
        else
        {
            ret = true;
            this.input.skip(start);
            start += 24;
            int end = start;
            while ((end < buf.length()) && (!CharUtil.isDelimiter(buf.charAt(end)))) {
                end++;
            }
            try
            {
                this.drmVersion = Double.parseDouble(buf.substring(start, end));
                if (this.drmVersion > 1.0001D) {
                    PdfLog.logError(-1, "Naska DRM version " + buf.substring(start, end) + " -- supports version 1.00 (continuing anyway)");
                }
            } catch (NumberFormatException ex) {
                PdfLog.logError(-1, "Weird naska version string '" + buf.substring(start, end) + " '(continuing anyway)");
            }
            int closePartnerIndex = buf.indexOf("##>");
            if((closePartnerIndex >= 0) && (closePartnerIndex >= start) ){
                ret = true;
            }else{
                ret = false;
            }
        }
        if(ret == false){
            PdfLog.logError(-1, "May not be a NASCA DRM FILE");
        }
        return ret;
    }

    /**
     * Opens the path read-only, turning a missing file into OpenFileException. On any load
     * exception the stream and file are closed before the exception is rethrown.
     */
    PdfDocument2(String file, String upassword, String opassword, Object listener)
            throws BadCatalogException, DRMException, DamagedException, EncryptedException, OpenFileException
    {
        this.listener = listener;
        this.filePath = file;
        this.file = null;
        this.input = null;
        this.objects = null;
        this.catalog = null;
        this.pageTree = null;
        this.outline = null;
        try
        {
            this.file = new RandomAccessFile(this.filePath, "r");
        }
        catch (FileNotFoundException ex)
        {
            throw new OpenFileException("Couldn't open file '" + this.filePath + "'");
        }
     
        try
        {
            // The stream covers the whole file from offset 0, with the file length cast to int.
            this.input = new RandomAccessStream(this.file, 0, false, (int)this.file.length(), null);
        } catch (IOException ex) {
        }
        try
        {
            load(upassword, opassword);
        }
        catch (DamagedException ex)
        {
            close();
            throw ex;
        }
        catch (EncryptedException ex)
        {
            close();
            throw ex;
        }
        catch (BadCatalogException ex)
        {
            close();
            throw ex;
        }
        catch (DRMException ex)
        {
            close();
            throw ex;
        }
    }

    /**
     * Reads from a stream the caller supplies and keeps no file or path, so links get a null path.
     * A failed load still closes the stream.
     */
    PdfDocument2(RandomAccessStream input, String upassword, String opassword, Object listener)
            throws BadCatalogException, DRMException, DamagedException, EncryptedException
    {
        this.listener = listener;
        this.filePath = null;
        this.file = null;
        this.input = input;
        this.objects = null;
        this.catalog = null;
        this.pageTree = null;
        this.outline = null;
        try
        {
            load(upassword, opassword);
        }
        catch (DamagedException ex)
        {
            close();
            throw ex;
        }
        catch (EncryptedException ex)
        {
            close();
            throw ex;
        }
        catch (BadCatalogException ex)
        {
            close();
            throw ex;
        }
        catch (DRMException ex)
        {
            close();
            throw ex;
        }
    }
 
    /**
     * The stream every parse reads from; load rewinds it, and the header checks advance it by the
     * marker's offset.
     */
    RandomAccessStream input;

    /**
     * Wraps a file the caller has opened; filePath is left null.
     */
    PdfDocument2(RandomAccessFile file, String upassword, String opassword, Object listener)
            throws BadCatalogException, DRMException, DamagedException, EncryptedException
    {
        this.file = file;
        this.listener = listener;
      
        this.objects = null;
        this.catalog = null;
        this.pageTree = null;
        this.outline = null;
        try
        {
            this.input = new RandomAccessStream(this.file, 0, false, (int)this.file.length(), null);
        } catch (IOException ex) {
        }
        // the caller owns the file, so it is not closed on failure
        try
        {
            load(upassword, opassword);
        }
        catch (DamagedException ex)
        {
            // Clearing the field before close keeps the caller's file open while the stream is
            // still closed.
            this.file = null;
            close();
            throw ex;
        }
        catch (EncryptedException ex)
        {
            this.file = null;
            close();
            throw ex;
        }
        catch (BadCatalogException ex)
        {
            this.file = null;
            close();
            throw ex;
        }
        catch (DRMException ex)
        {
            this.file = null;
            close();
            throw ex;
        }
    }

    /**
     * Closes the stream, then the file if one is held, ignoring IOException, and empties the
     * object cache. objects is null afterwards, and getInfo dereferences it.
     */
    final void close()
    {
      this.input.close();
      if (this.file != null) {
        try
        {
            this.file.close();
        }
        catch (IOException ex) {}
        }
      if (this.objects != null)
      {
        XRefTable resolver = this.objects;
        if (resolver.objectCache != null) {
            resolver.objectCache.clear();
        }
        this.objects = null;
      }
    }

    /**
     * Returns the file length when a file is held, otherwise the stream's length, and 0 when
     * neither is set or the length query throws IOException.
     */
    final long getLength()
    {
      try
      {
        if (this.file != null) {
          return this.file.length();
        }
        if (this.input != null) {
          return this.input.getLength();
        }
      }
      catch (IOException ex) {}
      return 0L;
    }
 

    /**
     * Resolves the trailer's /Info entry through objects, so it must be called before close.
     */
    final Object getInfo()
    {
      return this.objects.trailer.getResolved("/Info");
    }
}
