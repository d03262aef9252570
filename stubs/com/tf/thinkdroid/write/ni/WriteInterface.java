package com.tf.thinkdroid.write.ni;

import android.graphics.Bitmap;
import android.os.CancellationSignal;

import com.tf.ni.Bounds;
import com.tf.ni.HyperlinkInfo;
import com.tf.ni.NativeDocument;
import com.tf.ni.NativeInterface;
import com.tf.ni.Position;
import com.tf.ni.Range;
import com.tf.ni.ScrollInfo;
import com.tf.thinkdroid.ni.AndroidFontExtracter;
import com.tf.thinkdroid.write.ni.preferences.WriteNativePreferences;
import com.tf.thinkdroid.write.ni.ui.CommentInfo;
import com.tf.thinkdroid.write.ni.ui.ShapeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.OldFileFormatException;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;

/**
 * Stand-in for the native word-processing engine (libTfoWrite with its skia, font and image
 * libraries, reached through JNI), which can't be had. It tells a file's type from its first
 * bytes (a password-protected doc or docx as such, so that the viewer asks for the password), and
 * answers an open with the codes the viewer already handles: a file it can't find is "not found"
 * (1), one it can't read is "failed" (2), a wrong password is "incorrect password" (4). A plain-text
 * file it reads in its encoding; the text of a doc, docx or rtf it reads with Apache POI (doc,
 * docx, their decryption) and the JVM's RTF reader. It reports the pages as the document's page
 * breaks mark them (form feeds in a text), its text, and the matches of a find.
 * It keeps what the viewer sets for a document (its zoom, the page in view, the colour around
 * the pages) and tells the document of a zoom change. It draws nothing (laying out and drawing
 * text is the engine's work), and has no selection.
 * Its load extracts the engine's font archive (the asset tfont.zip, empty: the stand-in has no
 * fonts of its own) as the engine does, since the viewer checks for it on each resume.
 */
public class WriteInterface extends NativeInterface {
    // file types, as the viewer knows them (DocumentSessionManager)
    private static final int TYPE_TXT = 0;
    private static final int TYPE_RTF = 1;
    private static final int TYPE_DOC = 2;
    private static final int TYPE_DOCX = 3;
    private static final int TYPE_DOC_ENCRYPTED = 6;
    private static final int TYPE_DOCX_ENCRYPTED = 7;
    private static final int TYPE_UNKNOWN = 16;
    private static final int TYPE_MISSING = 17;

    // open results
    private static final int RESULT_NOT_FOUND = 1;
    private static final int RESULT_FAILED = 2;
    private static final int RESULT_INVALID_VERSION = 8;
    private static final int RESULT_WRONG_PASSWORD = 4;

    private WriteDocument activeDocument;
    private int nextDocId = 1;
    private String fileStoragePath;
    /** The text of each document that is open, a page break as a form feed, by document id. */
    private final java.util.Map<Integer, String> texts = new java.util.concurrent.ConcurrentHashMap<Integer, String>();
    /** The colour around the pages of each document, as the viewer set it, by document id. */
    private final java.util.Map<Integer, Integer> viewBackgroundColors = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();
    /** The zoom and the page in view of each document, as they were last set, by document id. */
    private final java.util.Map<Integer, Float> zooms = new java.util.concurrent.ConcurrentHashMap<Integer, Float>();
    private final java.util.Map<Integer, Integer> currentPages = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();

    @Override
    public void setActiveDocument(NativeDocument document) {
        activeDocument = (WriteDocument) document;
    }

    public WriteDocument getActiveDocument() {
        return activeDocument;
    }

    @Override
    public void setDocumentViewBackgroundColor(int docType, int docId, int color) {
        viewBackgroundColors.put(docId, color);
    }

    // ---- process ----

    /** Starts the engine for the process: its font archive (tfont.zip) goes to the storage folder. */
    public void load(int scale, int widthPx, int heightPx, String locale, String inputLocale, String systemLocale,
            boolean useDefault) {
        AndroidFontExtracter extracter = AndroidFontExtracter.getInstance();
        if (extracter != null && fileStoragePath != null) {
            extracter.copyFontInfo(fileStoragePath);
        }
    }

    public void setFileStoragePath(String path) {
        fileStoragePath = path;
    }

    public void setClipboardPath(String path) {
    }

    public boolean isFontUpdated() {
        return false;
    }

    public void updateFont() {
    }

    public void setBlockDraw(boolean block) {
    }

    // ---- open, close, layout ----

    /** The type of the file by its first bytes (its name's extension for plain text). */
    public int getFileType(WriteDocument document, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return TYPE_MISSING;
        }
        byte[] head = new byte[8];
        int n = 0;
        try (InputStream in = new FileInputStream(file)) {
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return TYPE_UNKNOWN;
        }
        if (n >= 8 && (head[0] & 0xff) == 0xD0 && (head[1] & 0xff) == 0xCF && (head[2] & 0xff) == 0x11
                && (head[3] & 0xff) == 0xE0) {
            return compoundFileType(file);
        }
        if (n >= 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
            return TYPE_DOCX;
        }
        if (n >= 5 && new String(head, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1).equals("{\\rtf")) {
            return TYPE_RTF;
        }
        if (path.toLowerCase(java.util.Locale.ROOT).endsWith(".txt")) {
            return TYPE_TXT;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * A compound file: an encrypted docx (its EncryptionInfo stream), else a doc, encrypted when
     * its file information block says so (fEncrypted, bit 8 of the flags at offset 10).
     */
    private static int compoundFileType(File file) {
        try (POIFSFileSystem fs = new POIFSFileSystem(file, true)) {
            DirectoryNode root = fs.getRoot();
            if (root.hasEntry("EncryptionInfo")) {
                return TYPE_DOCX_ENCRYPTED;
            }
            if (root.hasEntry("WordDocument")) {
                byte[] fib = new byte[12];
                try (InputStream in = root.createDocumentInputStream("WordDocument")) {
                    if (in.readNBytes(fib, 0, fib.length) == fib.length && (fib[11] & 0x01) != 0) {
                        return TYPE_DOC_ENCRYPTED;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // a broken file: the open tells it
        }
        return TYPE_DOC;
    }

    /**
     * Opens the file as the engine would, on a thread of its own: the document gets an id, the
     * filter starts and ends with the result.
     */
    public void open(final WriteDocument document, final String path, final String password, final int fileType,
            final String encoding, String workDir, boolean useDefault) {
        final int docId;
        synchronized (this) {
            docId = nextDocId++;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                document.onDocumentCreated(docId);
                document.onFilterStarted(0, 0, docId, 0);
                int result;
                if (!new File(path).isFile()) {
                    result = RESULT_NOT_FOUND;
                } else if (fileType == TYPE_TXT) {
                    result = readText(docId, path, encoding) ? 0 : RESULT_FAILED;
                } else {
                    result = readDocument(docId, path, password, fileType);
                }
                document.onFilterEnded(0, 0, docId, result);
            }
        }, "WriteInterface.open");
        thread.start();
    }

    private boolean readText(int docId, String path, String encoding) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(new File(path).toPath());
            java.nio.charset.Charset charset = encoding != null && java.nio.charset.Charset.isSupported(encoding)
                    ? java.nio.charset.Charset.forName(encoding) : java.nio.charset.StandardCharsets.UTF_8;
            String text = new String(bytes, charset);
            if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
                text = text.substring(1);
            }
            texts.put(docId, text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the text of a doc, docx or rtf (with the password, if it is encrypted): the open's result. */
    private int readDocument(int docId, String path, String password, int fileType) {
        String text;
        try {
            if (fileType == TYPE_RTF) {
                text = rtfText(path);
            } else if (fileType == TYPE_DOCX) {
                try (XWPFDocument document = new XWPFDocument(new FileInputStream(path))) {
                    text = docxText(document);
                }
            } else if (fileType == TYPE_DOCX_ENCRYPTED) {
                try (POIFSFileSystem fs = new POIFSFileSystem(new File(path), true)) {
                    Decryptor decryptor = Decryptor.getInstance(new EncryptionInfo(fs));
                    if (!decryptor.verifyPassword(password == null ? "" : password)) {
                        return RESULT_WRONG_PASSWORD;
                    }
                    try (XWPFDocument document = new XWPFDocument(decryptor.getDataStream(fs))) {
                        text = docxText(document);
                    }
                }
            } else if (fileType == TYPE_DOC || fileType == TYPE_DOC_ENCRYPTED) {
                Biff8EncryptionKey.setCurrentUserPassword(fileType == TYPE_DOC_ENCRYPTED ? password : null);
                try (POIFSFileSystem fs = new POIFSFileSystem(new File(path), true);
                        HWPFDocument document = new HWPFDocument(fs)) {
                    text = docText(document);
                } finally {
                    Biff8EncryptionKey.setCurrentUserPassword(null);
                }
            } else {
                return RESULT_FAILED;
            }
        } catch (OldFileFormatException e) {
            return RESULT_INVALID_VERSION;
        } catch (EncryptedDocumentException e) {
            return fileType == TYPE_DOC_ENCRYPTED ? RESULT_WRONG_PASSWORD : RESULT_FAILED;
        } catch (Exception e) {
            return RESULT_FAILED;
        }
        texts.put(docId, text);
        return 0;
    }

    /** A docx's paragraphs and tables; a page break (a break of type page, or page break before) is a form feed. */
    private static String docxText(XWPFDocument document) {
        StringBuilder text = new StringBuilder();
        for (IBodyElement element : document.getBodyElements()) {
            if (element instanceof XWPFParagraph) {
                XWPFParagraph paragraph = (XWPFParagraph) element;
                if (paragraph.isPageBreak()) {
                    text.append('\f');
                }
                for (XWPFRun run : paragraph.getRuns()) {
                    for (CTBr br : run.getCTR().getBrList()) {
                        if (br.getType() == STBrType.PAGE) {
                            text.append('\f');
                        }
                    }
                    text.append(run.text());
                }
                text.append('\n');
            } else if (element instanceof XWPFTable) {
                text.append(((XWPFTable) element).getText());
            }
        }
        return text.toString();
    }

    /**
     * A doc's main text, its fields' codes left out: a paragraph's end is a line's, a cell's end a
     * tab, a page or section break stays a form feed, other marks (pictures, objects) go.
     */
    private static String docText(HWPFDocument document) {
        String raw = org.apache.poi.hwpf.usermodel.Range.stripFields(document.getRange().text());
        StringBuilder text = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\r' || c == '\u000b') {
                text.append('\n');
            } else if (c == '\u0007') {
                text.append('\t');
            } else if (c >= ' ' || c == '\t' || c == '\f') {
                text.append(c);
            }
        }
        return text.toString();
    }

    /** An rtf's text by the JVM's RTF reader, which knows no page break: each page control word is read as a form feed. */
    private static String rtfText(String path) throws IOException, BadLocationException {
        String rtf = new String(java.nio.file.Files.readAllBytes(new File(path).toPath()),
                java.nio.charset.StandardCharsets.ISO_8859_1);
        rtf = rtf.replaceAll("\\\\page(?![a-zA-Z]) ?", "\\\\u12\\\\'0c");
        RTFEditorKit kit = new RTFEditorKit();
        Document document = kit.createDefaultDocument();
        kit.read(new StringReader(rtf), document, 0);
        return document.getText(0, document.getLength());
    }

    /** The pages of a document as its text marks them: one more than its form feeds. */
    private int pagesOf(int docId) {
        String text = texts.get(docId);
        if (text == null) {
            return 0;
        }
        int pages = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\f') {
                pages++;
            }
        }
        return pages;
    }

    public void close(int docType, int docId) {
        texts.remove(docId);
        viewBackgroundColors.remove(docId);
        zooms.remove(docId);
        currentPages.remove(docId);
    }

    public void close(WriteDocument document) {
        close(document.getDocType(), document.getDocId());
    }

    public void requestStopFiltering(int docType, int docId) {
    }

    public void setMode(int docType, int docId, int mode) {
    }

    /**
     * The pages are known once the text is read: the layout ends with their count. The engine lays
     * out on its own thread and reports after the call has returned (the viewer marks the document
     * opened after asking, and unlocks full screen when the layout ends), so the report comes
     * through the main thread's queue.
     */
    public void layout(final WriteDocument document, boolean start, int from) {
        final int docId = document.getDocId();
        if (texts.containsKey(docId)) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (texts.containsKey(docId)) {
                        document.onLayoutStarted(0);
                        document.onLayoutEnded(pagesOf(docId), 1);
                    }
                }
            });
        }
    }

    public void stopBackgroundJob(WriteDocument document) {
    }

    public void pauseBackgroundJob(WriteDocument document) {
    }

    public void resumeBackgroundJob(WriteDocument document) {
    }

    public void setWritePreference(int docId, WriteNativePreferences preferences, boolean apply) {
    }

    public void setDisplayComment(int docType, int docId, boolean display) {
    }

    /** The colour around the pages that the viewer set for the document; light grey until it does. */
    public int getDocumentViewBackgroundColor(int docType, int docId) {
        Integer color = viewBackgroundColors.get(docId);
        return color != null ? color : 0xFFE0E2E3;
    }

    public int getDocumentBackgroundColor(int docType, int docId) {
        return 0xFFFFFFFF;
    }

    /** A document's property (0 the author, 6 the last author); a plain text has none. */
    public String getDocInfo(int docId, int key) {
        return "";
    }

    public void setDocInfo(int docId, int key, String value) {
    }

    public void setAuthor(int docId, String author) {
    }

    // ---- rendering and geometry: the engine draws, the stand-in draws nothing ----

    public void draw(WriteDocument document, Bitmap bitmap, int x, int y, int w, int h, int bitmapW, int bitmapH) {
    }

    public void drawPage(int docId, Bitmap bitmap, int page, int w, int h) {
    }

    public boolean drawShape(int docId, Bitmap bitmap, int shapeId, float w, float h) {
        return false;
    }

    public void savePicturePage(int docId, String path, int page, int w, int h) {
    }

    public void getPageBounds(int docId, int page, Bounds out) {
    }

    public void getPageBoundsListInScreen(int docId, ArrayList<Bounds> out, boolean visibleOnly) {
    }

    public void getContentLayoutBounds(int docId, Bounds out) {
    }

    public float getContainerLayoutHeight(int docId) {
        return 0;
    }

    public void getModifiedBounds(int docType, int docId, Bounds out) {
    }

    public void getScrollInfo(int docType, int docId, ScrollInfo out) {
        out.vPosRatio = 0;
        out.hPosRatio = 0;
        out.vSizeRatio = 1.0f;
        out.hSizeRatio = 1.0f;
    }

    // ---- viewport and pages ----

    /** The zoom that was last set for the document (1 until then). */
    public float getZoom(WriteDocument document) {
        Float zoom = zooms.get(document.getDocId());
        return zoom != null ? zoom : 1.0f;
    }

    /** Sets the document's zoom (0 or less: the fitted zoom) and tells the document. */
    public void changeZoom(WriteDocument document, float zoom) {
        int docId = document.getDocId();
        zooms.put(docId, zoom > 0 ? zoom : getFittedZoomAtScreen(docId));
        document.onZoomChanged();
    }

    public void changeZoom(int docId, int docType, float zoom) {
        WriteDocument document = activeDocument;
        if (document != null && document.getDocId() == docId) {
            changeZoom(document, zoom);
        } else {
            zooms.put(docId, zoom > 0 ? zoom : getFittedZoomAtScreen(docId));
        }
    }

    public float getFittedZoomAtScreen(int docId) {
        return 1.0f;
    }

    public void getPosition(WriteDocument document, Position out) {
        out.x = 0;
        out.y = 0;
    }

    public Position getPosition(WriteDocument document) {
        return new Position();
    }

    public void moveTo(WriteDocument document, Position position) {
    }

    public boolean moveBy(WriteDocument document, float dx, float dy) {
        return false;
    }

    /** The page in view (0-based): the last one changed to, the first until then. */
    public int getCurrentPage(int docId) {
        Integer page = currentPages.get(docId);
        return page != null ? page : 0;
    }

    public int getTotalPageCount(int docId) {
        return pagesOf(docId);
    }

    /** Goes to the page, kept within the document's pages (the callers report the change). */
    public void changePage(int docId, int page) {
        int last = Math.max(0, pagesOf(docId) - 1);
        currentPages.put(docId, Math.max(0, Math.min(page, last)));
    }

    public void goToWhatNumber(int docType, int docId, int what, int number, int move) {
    }

    public void goToBookmark(int docId, String name) {
    }

    // ---- find ----

    /** Counts the matches in a document's text; a document that wasn't read has none. */
    public void find(int docId, String text, boolean matchCase, boolean wholeWord, int mode) {
        WriteDocument document = activeDocument;
        if (document == null) {
            return;
        }
        document.onFindStarted(0);
        int total = countMatches(texts.get(docId), text, matchCase, wholeWord);
        document.onFindFinished(total > 0 ? 1 : 0, total);
    }

    static int countMatches(String story, String word, boolean matchCase, boolean wholeWord) {
        if (story == null || word == null || word.isEmpty()) {
            return 0;
        }
        String hay = matchCase ? story : story.toLowerCase(java.util.Locale.ROOT);
        String needle = matchCase ? word : word.toLowerCase(java.util.Locale.ROOT);
        int total = 0;
        for (int i = hay.indexOf(needle); i >= 0; i = hay.indexOf(needle, i + 1)) {
            int end = i + needle.length();
            if (wholeWord && ((i > 0 && Character.isLetterOrDigit(hay.charAt(i - 1)))
                    || (end < hay.length() && Character.isLetterOrDigit(hay.charAt(end))))) {
                continue;
            }
            total++;
        }
        return total;
    }

    public void goToFindRange(int docId) {
    }

    public void resetFindContext(int docId) {
    }

    public void replace(int docId, String text, int mode) {
    }

    // ---- selection, caret, text ----

    public int getSelectionType(int docId) {
        return 0;
    }

    public boolean hasSelection(int docId) {
        return false;
    }

    public boolean hasCaret(int docId) {
        return false;
    }

    public void getRange(int docId, Range out) {
        out.mValid = false;
    }

    public void setRange(int docId, int start, int end) {
    }

    public boolean screenToModel(int docId, float x, float y, Range out) {
        out.mValid = false;
        return false;
    }

    public boolean modelToScreen(int docId, boolean start, Bounds out) {
        return false;
    }

    public void informPosition(int docType, int docId, float x, float y, boolean multi, boolean secondary,
            boolean select) {
    }

    public void selectPosition(int docType, int docId) {
    }

    public void selectAll(int docType, int docId) {
    }

    public int moveSelection(int docId, float x, float y, int event) {
        return 0;
    }

    public boolean moveSelectionHandler(int docId, float x, float y, int event, boolean left) {
        return false;
    }

    public int checkSelectionType(int docId, float x, float y) {
        return 0;
    }

    public ArrayList<Bounds> getVisibleTextSelectionAreas(int docId) {
        return null;
    }

    public ArrayList<Bounds> getVisibleShapeSelectionAreas(int docId) {
        return null;
    }

    public ArrayList<Bounds> getVisibleTableSelectionAreas(int docId) {
        return null;
    }

    public ArrayList<Bounds> getVisibleTextComposingLine(int docId) {
        return null;
    }

    public ShapeInfo getActiveShapeInfo(int docId) {
        return null;
    }

    public void getSelectedShapeInfo(int docId, ShapeInfo out) {
    }

    public boolean getMathBounds(int docId, Bounds out) {
        return false;
    }

    public boolean isInMathContainer(int docId) {
        return false;
    }

    public boolean isComposingText(int docType, int docId) {
        return false;
    }

    public boolean isCaretVisible(int docType, int docId) {
        return false;
    }

    public void getCaretBounds(int docType, int docId, Bounds out) {
    }

    public void setCaretBlink(int docType, int docId, boolean blink) {
    }

    public void setDisplayCaret(int docType, int docId, boolean display) {
    }

    public void setDisplaySelection(int docType, int docId, boolean display) {
    }

    public void moveToDotOrMark(int docId, boolean dot) {
    }

    public String getSelectedText(int docId) {
        return "";
    }

    public String getText(int docId, int start, int length) {
        String text = texts.get(docId);
        if (text == null || start < 0 || start >= text.length()) {
            return "";
        }
        return text.substring(start, Math.min(text.length(), start + Math.max(0, length)));
    }

    public int getStoryLength(int docId) {
        String text = texts.get(docId);
        return text == null ? 0 : text.length();
    }

    public float getLineContentWidth(int docId, int position) {
        return 0;
    }

    public CharSequence getClipContents(int docId, int mimeType) {
        return "";
    }

    // ---- hyperlinks ----

    public HyperlinkInfo getHyperlinkInfo(int docType, int docId, boolean atCaret) {
        return new HyperlinkInfo();
    }

    public boolean isHyperlink(int docType, int docId) {
        return false;
    }

    public boolean checkHyperlink(int docType, int docId, float x, float y) {
        return false;
    }

    public void visitHyperlink(int docType, int docId) {
    }

    // ---- comments ----

    public boolean isComment(int docId) {
        return false;
    }

    public int getCommentIndex(int docId) {
        return -1;
    }

    public boolean getCommentInfo(int docId, int index, CommentInfo out) {
        return false;
    }

    public void insertComment(int docId, String author, String initials, String text, boolean reply) {
    }

    public void modifyComment(int docId, int index, String text) {
    }

    public void deleteComment(int docId, int index) {
    }

    // ---- output: the engine writes documents and PDF; the stand-in can't ----

    /** Saving is the engine's work: the save ends at once as failed. */
    public void save(int docType, int docId, String path, int filterType) {
        WriteDocument document = activeDocument;
        if (document != null) {
            document.onFilterEnded(1, 0, docId, RESULT_FAILED);
        }
    }

    /** 11: the export failed. */
    public int saveAsPDF(int docType, int docId, String path, int from, int count, boolean useDefault) {
        return 11;
    }

    public int savePDFPages(int docType, int docId, String path, int[] pages, boolean useDefault,
            CancellationSignal signal) {
        return 11;
    }
}
