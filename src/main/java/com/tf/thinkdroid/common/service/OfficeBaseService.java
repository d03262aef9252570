/*
 * Runs a bound Android service that hands each client one of three binder types, all working on a
 * document converter supplied by the subclass through getCoreConverter. onBind caches one
 * converter per intent in a static map guarded by sLock, keyed with Intent.FilterComparison, and
 * picks the binder from the intent's "version" extra. onUnbind drops that cache entry and stops
 * the service once the map is empty. The 1.x and thumbnail binders call the converter directly and
 * return its results. SofficeSdk21Binder checks each request, tracks whether a document was opened
 * or created, and passes work to its taskManager, reporting early failures as negative codes to a
 * listener the client sets.
 */
package com.tf.thinkdroid.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lordedor.office.service.IEncryptInterface;
import com.lordedor.office.service.IHanOfficeService;
import com.lordedor.office.service.IServiceCallback;
import com.lordedor.office.service.IThumbnail;
import com.lordedor.office.service.common.HyperLinkCallback;
import com.lordedor.office.service.common.HyperLinkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses supply only the converter. The client callback and the encryption interface are
 * static fields, so every binder in the process shares the most recent registration.
 */
public abstract class OfficeBaseService extends Service {
	protected static final String TAG = "OfficeServiceBase";
        public static final int ERR_OPEN_DRM_FAIL = -11;
        public static final int ERR_OPEN_PASSWORD_FAIL = -12;
        public static final int ERR_OPEN_UNKNOWN_FAIL = -10;
        /**
         * RESULT_FAILED is what the 1.x binder's count and cancel methods return when no converter
         * is bound.
         */
        public static final int RESULT_FAILED = -1;
        public static boolean isSharedInstalled = false;
	/**
	 * Keyed by FilterComparison, which ignores extras, so intents that differ only in "version"
	 * share one converter and its state.
	 */
	private static final HashMap<Intent.FilterComparison, CoreConverter> sRemoteHCores =
	        new HashMap<Intent.FilterComparison, CoreConverter>();
    /**
     * Serialises onBind and onUnbind access to sRemoteHCores, because several clients can bind at
     * the same time.
     */
    private static final Object sLock = new Object();
    private Context mContext;
	
	/**
     * Service Callback
     */
    private static IServiceCallback serviceCallback;
    
    /**
     * Upper bound on width times height, in pixels, for SofficeSdk21Binder page extraction: 307200
     * * 30 = 9,216,000, so 3000x3000 (9,000,000) passes and 4000x2400 (9,600,000) is rejected with
     * -42.
     */
    public static final int MAXIMUM_SIZE = 307200 * 30;
    
    /**
     * EncryptInterface
     */
    private static IEncryptInterface encryptInterface;
	
	@Override
	public IBinder onBind(Intent intent)
	{
	    // The application context is stored once on the first bind and reused by later binds.
	    if (mContext == null) {
            mContext = getApplicationContext();
        }
	    
	    synchronized (sLock) {
            // FilterComparison compares action, data, type, component and categories, but not
            // extras.
            Intent.FilterComparison fc = new Intent.FilterComparison(intent);
    	    CoreConverter remoteHCore;
            // The subclass is asked for a converter only the first time an equal intent binds.
            // Later binds reuse the cached value, even a null one, because containsKey is true for
            // a null value.
            if (!sRemoteHCores.containsKey(fc)) {
                remoteHCore = getCoreConverter(intent);
                sRemoteHCores.put(fc, remoteHCore);
            } else {
                remoteHCore = sRemoteHCores.get(fc);
            }
            // Compared case-insensitively: "thumbnail-only" gives ThumbnailBinder and "soffice2.1"
            // gives SofficeSdk21Binder. Any other value returns null so the bind yields no
            // interface, yet the converter stays cached until unbind.
            String vesion = intent.getStringExtra("version");
            if (vesion != null) {
                Log.i(TAG, " onBind() version = " + vesion);
                if (vesion.equalsIgnoreCase("thumbnail-only")) {
                    return new ThumbnailBinder(getApplicationContext(),
                            remoteHCore);
                } else if (vesion.equalsIgnoreCase("soffice2.1")) {
                    return new SofficeSdk21Binder(getApplicationContext(),
                            remoteHCore);
                } else {
                    return null;
                }
            } else {
                Log.i(TAG, " onBind() version = 1.x");
                HanOfficeBinder binder = new HanOfficeBinder(getApplicationContext(),
                        remoteHCore);
                return binder;
            }
        }
	}
	
	 @Override
	/**
      * Removes the cached converter for this intent and stops the service once none remain.
      */
    public boolean onUnbind(Intent intent) {
         
        synchronized (sLock) {
	         Intent.FilterComparison fc = new Intent.FilterComparison(intent);
	         CoreConverter remoteHCore;
	         // Only the map entry is removed; this method neither uninitializes nor closes the
	         // converter.
	         if (sRemoteHCores.containsKey(fc)) {
	             remoteHCore = sRemoteHCores.get(fc);
	             sRemoteHCores.remove(fc);
	         }
        }
        // stopSelf is requested only when the last cached intent has been unbound.
        if (sRemoteHCores.isEmpty()) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }
	
	/**
	 * Called under sLock the first time an intent binds; every binder later created for an equal
	 * intent shares the result.
	 */
	public abstract CoreConverter getCoreConverter(Intent intent);

    /**
     * Centres the bitmap on a width x height canvas filled with bkColor. A bkColor of 0, or a
     * bitmap already at the target size, comes back unchanged. Otherwise the source is recycled,
     * so callers must use only the returned bitmap. Example: an 80x60 page on a 100x100 canvas
     * gets left = (100-80)/2 = 10 and top = (100-60)/2 = 20.
     */
    public static Bitmap getBitmapWithColor(Bitmap bitmap, int width, int height, int bkColor) {
        Log.e(TAG, "getBitmapWithColor: color = " + bkColor);
        if (bkColor == 0)
            return bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == width && h == height)
        {
            return bitmap;
        }
        // The source is read into w*h ints with stride w so it can be written into the new bitmap
        // at the left/top offset.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = (width - w) / 2;
        int top = (height - h) / 2;

        // The new bitmap is ARGB_8888 whatever the source config, and eraseColor fills it
        // completely before the page is written over the centre.
        Bitmap b2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b2.eraseColor(bkColor);
        b2.setPixels(pixels, 0, w, left, top, w, h);

        bitmap.recycle();

        return b2;
    }

    /**
     * Accepts ppt or pptx only for documentType 2 and pdf only for documentType 4; any other type
     * or a null extension gives false. Example: (2, "a.PPTX") is true and (4, "a.ppt") is false.
     */
    public static boolean checkFilePathValid(int documentType, String path) {
        String ext = FilePathUtil.getFileExtension(path);
        if (ext != null) {
            ext = ext.toLowerCase(Locale.US);
            if (documentType == 2) {
                if (ext.equalsIgnoreCase("ppt") ||
                        ext.equalsIgnoreCase("pptx")) {
                    return true;
                }
            } else if (documentType == 4) {
                if (ext.equalsIgnoreCase("pdf")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Insert-image requests use this to accept only png, jpg and jpeg sources; a null extension
     * gives false.
     */
    public static boolean checkSupportedImageType(String path) {
        String ext = FilePathUtil.getFileExtension(path);
        if (ext != null) {
            ext = ext.toLowerCase(Locale.US);
            if (ext.equalsIgnoreCase("png") ||
                    ext.equalsIgnoreCase("jpg") ||
                    ext.equalsIgnoreCase("jpeg")) {
                return true;
            }
        }
        return false;
    }

    /**
     * SofficeSdk21Binder allows create, insert-image and save only for these two types.
     */
    protected static boolean isCreateSupportedDocument(int documentType) {
        return (documentType == 4 ||
                documentType == 2);
    }

    /**
     * Serves 1.x clients by forwarding each call straight to the shared converter. When the
     * converter is null, methods return false, 0, null or RESULT_FAILED instead of throwing.
     */
    protected static final class HanOfficeBinder extends IHanOfficeService.Stub {
        private final Context context;
        private CoreConverter coreConverter;
        private boolean cancelled;

        public HanOfficeBinder(Context appContext, CoreConverter remoteHCore) {
            context = appContext;
            coreConverter = remoteHCore;
        }
        /**
         * Repacks hyperlink results for the registered client callback. Null targets become empty
         * strings and null bounds become empty Rects, so the client gets no null fields, and the
         * list is stored under the hyperlink info key. Nothing is sent when no callback is
         * registered or the array is null, and a RemoteException is only printed.
         */
        public HyperLinkCallback hyperLinkCallback = new HyperLinkCallback() {
            @Override
            public void callback_proc(HyperLinkInfo[] hyperlinks) {
                if (cancelled) {
                    return;
                }
                if (serviceCallback != null && hyperlinks != null) {
                    HashMap<String, Object> bundle = new HashMap<String, Object>();
                    List<HyperLinkInfo> links = new ArrayList<HyperLinkInfo>();
                    for (HyperLinkInfo info : hyperlinks) {
                        if (info.target == null) {
                            info.target = "";
                        }
                        if (info.bounds == null) {
                            info.bounds = new Rect();
                        }
                        links.add(info);
                    }
                    bundle.put("com.lordedor.office.hyperlink.info", links);
                    try {
                        serviceCallback.onHyperLink(bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
          };

        /**
         * Writes the outer class's static fields, so this registration replaces any earlier one
         * for every binder in the process.
         */
        @Override
        public void registerCallback(IServiceCallback callback, IEncryptInterface encryptInterface) {
            serviceCallback = callback;
            OfficeBaseService.encryptInterface = encryptInterface;
        }

        @Override
        public void unregisterCallback() {
            // Clears the shared static registration for every binder, not just this one.
            serviceCallback = null;
            encryptInterface = null;
        }

        @Override
        public boolean initialize() {
            // Same as initializeE(false).
            if (coreConverter != null) {
                return coreConverter.initialize(false);
            }
            return false;
        }

        @Override
        public boolean initializeE(boolean isLimited) {
            if (coreConverter != null) {
                return coreConverter.initialize(isLimited);
            }
            return false;
        }

        @Override
        public void unInitialize() {
            if (coreConverter != null) {
                coreConverter.unInitialize();
            }
        }

        @Override
        public int openDocument(String path, float scale, int width, int height) {
            // Opens with no password and colour 0, passing back the converter's int result; 0 is
            // returned when there is no converter.
            if (coreConverter != null) {
                return coreConverter.openDocument(path, scale, width, height, null, 0);
            }
            return 0;
        }

        @Override
        public int openEncryptDocument(String path, float scale,
                int width, int height, String password) {
            if (coreConverter != null) {
                return coreConverter.openDocument(path, scale, width, height, password, 0);
            }
            return 0;
        }

        @Override
        public void closeDocument() {
            if (coreConverter != null) {
                coreConverter.closeDocument();
            }
        }

        @Override
        public int getTotalPageNum() {
            if (coreConverter != null) {
                return coreConverter.getTotalPageNum();
            }
            return RESULT_FAILED;
        }

        @Override
        public Bitmap getPageBitmap(int width, int height, int page) {
            PageExtract extract;
            // Returns the rendered bitmap itself, drawn with colour 0 and no OLE links; no file is
            // written.
            if (coreConverter != null) {
                extract = coreConverter.getPageExtract(page, width, height, null, 0, false);
                if (extract != null) {
                    return extract.bitmap;
                }
            }
            return null;
        }

        @Override
        public String getPathPageBitmap(int width, int height, int page, String path) {
            PageExtract extract;
            // The same path goes to the converter and is then used as the output location for the
            // PNG, written with the page number and the shared encryptInterface.
            if (coreConverter != null) {
                extract = coreConverter.getPageExtract(page, width, height, path, 0, false);
                if (extract != null && extract.bitmap != null) {
                    return ServiceImageUtil.generateBitmapToPNGFile(extract.bitmap,
                            path, page, encryptInterface, cancelled);
                }
            }
            return null;
        }

        @Override
        public String getPathPageBitmapIncOleLink(int width, int height, int page, String path)
        {
            if (coreConverter != null) {
                // The converter renders from the path returned by ServiceImageUtil.prepare, with
                // the OLE-link flag on. The PNG is still generated against the caller's original
                // path.
                String preparedPath = ServiceImageUtil.prepare(path);
                PageExtract extract = coreConverter.getPageExtract(page, width, height, preparedPath, 0, true);
                if (extract != null && extract.bitmap != null) {
                    return ServiceImageUtil.generateBitmapToPNGFile(extract.bitmap,
                            path, page, encryptInterface, cancelled);
                }
            }
            return null;
        }

        @Override
        public String getPathPageBitmapWithColor(int width, int height, int page, 
                    String path, int color) 
        {
            // The colour goes to the converter and is also used to pad the result to width x
            // height. A page rendered smaller than requested is therefore centred on that colour
            // before it is saved.
            if (coreConverter != null) {
                PageExtract extract = coreConverter.getPageExtract(page, width, height, path,
                        color, false);
                if (extract != null && extract.bitmap != null) {
                    Bitmap b = getBitmapWithColor(extract.bitmap, width, height, color);
                    if (b != null) {
                        return ServiceImageUtil.generateBitmapToPNGFile(b,
                                path, page, encryptInterface, cancelled);
                    }
                }
            }
            return null;
        }

        @Override
        public String getPathPageBitmapImgType(int width, int height, int page,
                String path, int color, int imageType) {
            // Same flow as getPathPageBitmapWithColor, except that imageType is passed on to
            // generateBitmapToImgFile.
            if (coreConverter != null) {
                PageExtract extract = coreConverter.getPageExtract(page, width, height, path,
                        color, false);
                if (extract != null && extract.bitmap != null) {
                    Bitmap b = getBitmapWithColor(extract.bitmap, width, height, color);
                    if (b != null) {
                        return ServiceImageUtil.generateBitmapToImgFile(b,
                                path, page, encryptInterface, cancelled, imageType);
                    }
                }
            }
            return null;
        }

        @Override
        public boolean newDocument(int width, int height) {
            if (coreConverter != null) {
                return coreConverter.newDocument(width, height);
            }
            return false;
        }

        @Override
        public int insertImage(int page, String path, Bitmap bitmap) {
            if (coreConverter != null) {
                return coreConverter.insertImage(page, path, bitmap);
            }
            return 0;
        }

        @Override
        public int insertPageAfter(int page) {
            if (coreConverter != null) {
                return coreConverter.insertPageAfter(page);
            }
            return 0;
        }

        @Override
        public boolean saveDocument(String path) {
            if (coreConverter != null) {
                // Any non-negative converter result counts as success, and negative results become
                // false.
                return (coreConverter.saveDocument(path) >= 0);
            }
            return false;
        }

        @Override
        public Map getHyperLinkInfo(int page) {
            return null;
        }

        @Override
        public String getSlideNoteString(int slideNo) {
            if (coreConverter != null) {
                return coreConverter.getSlideNoteString(slideNo);
            }
            return null;
        }

        @Override
        public String getSheetName(int sheetNo) {
            if (coreConverter != null) {
                return coreConverter.getSheetName(sheetNo);
            }
            return null;
        }

        @Override
        public int getSheetCount() {
            if (coreConverter != null) {
                return coreConverter.getSheetCount();
            }
            return RESULT_FAILED;
        }

        @Override
        public int getSheetNumOfPage(int page) {
            if (coreConverter != null) {
                return coreConverter.getSheetNumOfPage(page);
            }
            return RESULT_FAILED;
        }

        @Override
        public int getSheetPageOfPage(int globalSheetPageNo) {
            if (coreConverter != null) {
                return coreConverter.getSheetPageOfPage(globalSheetPageNo);
            }
            return RESULT_FAILED;
        }

        @Override
        public int insertHyperLinkInfo(int page, int linkId, int positionY, 
                String tagStream, Rect bounds) {
            return 0;
        }

        @Override
        public int cancel() {
            if (coreConverter != null) {
                // Returns the converter's own cancel result, or RESULT_FAILED when there is no
                // converter.
                return coreConverter.cancel();
            }
            return RESULT_FAILED;
        }
    }

    /**
     * Serves "thumbnail-only" clients: initialize, getThumbnail and unInitialize map directly onto
     * the shared converter.
     */
    protected static final class ThumbnailBinder extends IThumbnail.Stub {
        private final Context context;
        private CoreConverter coreConverter;

        public ThumbnailBinder(Context appContext, CoreConverter remoteHCore) {
            context = appContext;
            coreConverter = remoteHCore;
        }

        @Override
        public final boolean initialize() {
            if (coreConverter != null) {
                return coreConverter.initialize(false);
            }
            return false;
        }

        /**
         * The bitmap comes from getThumbnail(path) alone, without width, and is written through
         * ServiceImageUtil.generateFiles under fileName. Returns that result, or null when no
         * bitmap was produced.
         */
        @Override
        public final String getThumbnail(String path, String fileName, int width) {
            String result = null;
            if (coreConverter != null) {
                Bitmap bitmap = coreConverter.getThumbnail(path);
                if (bitmap != null) {
                    result = ServiceImageUtil.generateFiles(bitmap, fileName); 
                }
            }
            return result;
        }

        @Override
        public final void unInitialize() {
            if (coreConverter != null) {
                coreConverter.unInitialize();
            }
        }
    }

    /**
     * Serves "soffice2.1" clients. Each request method returns void: it checks its arguments,
     * builds a c info object whose first constructor argument differs per request (0 open, 1
     * extract, 2 create, 3 insert image, 4 save, 5 close), and passes it with a new a instance to
     * taskManager.a. Errors found before that point go to statusListener as negative codes. Every
     * method except b() is synchronized on the binder, so one client's requests are checked one at
     * a time.
     */
    protected static final class SofficeSdk21Binder extends com.samsung.android.sdk.office.aidl.b.a {
        private final Context context;
        private CoreConverter coreConverter;
        private com.samsung.android.sdk.office.support.b taskManager;

        private com.samsung.android.sdk.office.aidl.c statusListener;
        private com.samsung.android.sdk.office.aidl.a fileCallback;

        /**
         * Set by open when limitedSize is non-zero, and reused as the initialize flag by
         * createNew.
         */
        private boolean maxSizeEnabled = false;
        /**
         * -1 until createNew records a page count; reset to -1 by close or by an unsupported
         * document type.
         */
        private int initialPageCount = -1;
        private int documentWidth;
        private int documentHeight;
        /**
         * True after open, false after createNew, close or cancel. Insert-image and save need it
         * false; the sheet, note and page queries need it true.
         */
        private boolean documentOpened = false;

        public SofficeSdk21Binder(Context appContext,
                CoreConverter remoteHCore) {
            Log.e("SofficeSDK21Manager", " SofficeSDK21Manager : context = "
                    + appContext);
            context = appContext;
            coreConverter = remoteHCore;
            taskManager = new com.samsung.android.sdk.office.support.b();
        }

        /**
         * Initializes the converter with the limit flag. When limitedSize is non-zero, a file
         * longer than limitedSize bytes is rejected with -13 and documentOpened is left unchanged.
         * Example: a limit of 1048576 with a 2 MB file reports -13, while a limit of 0 skips the
         * check. File.length() is 0 for a missing file, so a missing path passes.
         */
        @Override
        public synchronized void a(
                String path,
                int width,
                int height,
                float density,
                String pwd,
                long limitedSize) throws RemoteException {
            Log.e("SofficeSDK21Manager", " SofficeSDK21Manager: open : max = "
                    + limitedSize);
            maxSizeEnabled = (limitedSize != 0);
            Log.e("SofficeSDK21Manager", " SofficeSDK21Manager:open -- 2");
            if ( coreConverter != null) {
                Log.e("SofficeSDK21Manager", " SofficeSDK21Manager:open -- 2.1");
                coreConverter
                        .initialize(maxSizeEnabled);
            }

            if (maxSizeEnabled) {
                File file = new File(path);
                if (file.length() > limitedSize) {
                    if (statusListener != null) {
                        Log.e("SofficeSDK21Manager", " SofficeSDK21Manager:open -- 2.3");
                        statusListener
                                .a(-13);
                    }
                    return;
                }
            }
            if ( coreConverter != null) {
                Log.e("SofficeSDK21Manager", " SofficeSDK21Manager:open -- 3");
                // The open parameters are copied into info fields f, j, k, l, g and n before the
                // request is passed on.
                com.samsung.android.sdk.office.support.c info = new com.samsung.android.sdk.office.support.c(0,
                        coreConverter, taskManager, statusListener, fileCallback);
                info.f = path;
                info.j = width;
                info.k = height;
                info.l = density;
                info.g = pwd;
                info.n = limitedSize;
                taskManager.a(new com.samsung.android.sdk.office.support.a(), info);
            } else {
                if (statusListener != null) {
                    Log.e("SofficeSDK21Manager",
                            " SofficeSDK21Manager:open -- 4");
                    statusListener.a(-1);
                }
            }

            // documentOpened becomes true both when the task was passed on and when -1 was
            // reported. That switches the binder to opened-document mode until close, cancel or
            // createNew.
            documentOpened = true;
        }

        @Override
        public synchronized void a(int index, int width, int height,
                String path, int format, int quality, boolean useOleLink)
                throws RemoteException {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: extractPage ");
            if ( coreConverter != null) {
                // A request whose pixel area exceeds MAXIMUM_SIZE gets -42 before any info object
                // is built. The listener receives the page index with nulls and -1 for the
                // remaining arguments, the same shape used for -1 when there is no converter.
                if (width * height > MAXIMUM_SIZE) {
                    if (statusListener != null) {
                        statusListener.a(
                                -42, index, null,
                                null, null, -1,
                                -1);
                    }
                    return;
                }

                com.samsung.android.sdk.office.support.c info = new com.samsung.android.sdk.office.support.c(1,
                        coreConverter, taskManager, statusListener,
                        fileCallback);
                info.i = index;
                info.j = width;
                info.k = height;
                info.f = path;
                info.m = format;
                info.o = quality;
                info.p = useOleLink;

                // The OLE-link option is kept only when FilePathUtil reports the output path
                // writable. Otherwise the page is still extracted, with info.p false.
                if (useOleLink &&
                        !FilePathUtil.isPathWritable(path)) {
                    info.p = false;
                }

                taskManager
                        .a(new com.samsung.android.sdk.office.support.a(), info);
            } else {
                if (statusListener != null) {
                    statusListener.a(
                            -1, index, null,
                            null, null, -1,
                            -1);
                }
            }
        }

        @Override
        public synchronized void a(int width, int height, int pageCount)
                throws RemoteException {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: createNew ");

            // The page count and size are stored before validation, so d() reports pageCount as
            // soon as this call starts.
            initialPageCount = pageCount;
            documentWidth = width;
            documentHeight = height;
            documentOpened = false;

            if ( coreConverter != null) {
                // Uses the maxSizeEnabled left by the last open, or false if open never ran on
                // this binder.
                coreConverter
                        .initialize(maxSizeEnabled);
            }

            if ( coreConverter != null) {
                // Creation is allowed only for document types 2 and 4. Any other type resets
                // initialPageCount to -1 and reports -31 through c.
                if (!OfficeBaseService.isCreateSupportedDocument(coreConverter.getDocumentType())) {
                    initialPageCount = -1;

                    if (statusListener != null) {
                        statusListener
                                .c(-31);
                    }

                    return;
                }

                com.samsung.android.sdk.office.support.c info = new com.samsung.android.sdk.office.support.c(2,
                        coreConverter, taskManager, statusListener,
                        fileCallback);
                info.j = width;
                info.k = height;
                info.h = pageCount;
                taskManager.a(new com.samsung.android.sdk.office.support.a(), info);
            } else {
                if (statusListener != null) {
                    statusListener
                            .c(-1);
                }
            }
        }

        /**
         * Only the first failed check is reported, in this order: an unsupported type with no
         * opened document gives -1; an opened document or no prior createNew gives -72; neither
         * bitmap nor path gives -70. The chosen file is then checked for existence (-70), non-zero
         * length (-71) and a png/jpg/jpeg extension (-73).
         */
        @Override
        public synchronized void a(int pageNoToInsert,
                Bitmap bitmap, String path) throws RemoteException {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: insertImage ");

            String imagePath = "";
            File file;
            if (coreConverter != null
                    && !documentOpened
                    && !OfficeBaseService
                            .isCreateSupportedDocument(coreConverter
                                    .getDocumentType())) {
                if (statusListener != null) {
                    statusListener.a(
                            -1, pageNoToInsert);
                }
                return;
            }

            if (documentOpened || initialPageCount <= 0) {
                if (statusListener != null) {
                    statusListener.a(
                            -72, pageNoToInsert);
                }
                return;
            }

            if (bitmap == null && path == null) {
                if (statusListener != null) {
                    statusListener.a(
                            -70, pageNoToInsert);
                }
                return;
            }

            // A bitmap is written to a temporary image file only when no path is given. When both
            // are given the path wins, and the bitmap still travels in info.q. Example: a bitmap
            // plus "a.gif" uses a.gif, and if that file exists and is non-empty the request fails
            // with -73.
            if (bitmap != null && path == null) {
                imagePath = ServiceImageUtil
                        .makeTemporaryBitmapToImageFile(bitmap);
            }

            imagePath = path == null ? imagePath : path;

            file = new File(imagePath);

            if (!file.exists()) {
                if (statusListener != null) {
                    statusListener.a(
                            -70, pageNoToInsert);
                }
                return;
            }

            if (file.length() <= 0) {
                if (statusListener != null) {
                    statusListener.a(
                            -71, pageNoToInsert);
                }
                return;
            }

            if (!OfficeBaseService
                    .checkSupportedImageType(imagePath)) {
                if (statusListener != null) {
                    statusListener
                            .a(-73,
                                    pageNoToInsert);
                }
                return;
            }

            if ( coreConverter != null
                    && !documentOpened) {
                com.samsung.android.sdk.office.support.c info = new com.samsung.android.sdk.office.support.c(3,
                        coreConverter, taskManager, statusListener,
                        fileCallback);
                info.i = pageNoToInsert;
                // info.h carries the page count recorded by createNew alongside the target page in
                // info.i.
                info.h = initialPageCount;
                info.f = imagePath;
                info.q = bitmap;
                taskManager.a(new com.samsung.android.sdk.office.support.a(), info);
            } else {
                if (statusListener != null) {
                    statusListener.a(
                            -1, pageNoToInsert);
                }
            }
        }

        @Override
        public synchronized void a(String path)
                throws RemoteException {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: save ");

            // Saving applies only to a document built with createNew. An opened document, a
            // missing converter or an unsupported type each report -1 through d.
            if ( coreConverter == null || documentOpened) {
                if (statusListener != null) {
                    statusListener
                            .d(-1);
                }
                return;
            }

            if (!OfficeBaseService
                    .isCreateSupportedDocument(coreConverter.getDocumentType())) {
                if (statusListener != null) {
                    statusListener
                            .d(-1);
                }
                return;
            }

            com.samsung.android.sdk.office.support.c info = new com.samsung.android.sdk.office.support.c(4,
                    coreConverter, taskManager, statusListener,
                    fileCallback);
            info.f = path;
            taskManager.a(new com.samsung.android.sdk.office.support.a(), info);
        }

        @Override
        public synchronized void a() throws RemoteException {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: close ");

            // The close task is passed on only when there is a converter, but the state below is
            // reset either way. After this, d() returns -1 and insert-image reports -72 until the
            // next createNew.
            if (coreConverter != null) {
                com.samsung.android.sdk.office.support.c info = new com.samsung.android.sdk.office.support.c(5,
                        coreConverter, taskManager, statusListener,
                        fileCallback);
                taskManager.a(new com.samsung.android.sdk.office.support.a(), info);
            } else {
                if (statusListener != null) {
                    statusListener.b(-1);
                }
            }

            initialPageCount = -1;
            documentOpened = false;
        }

        /**
         * Not synchronized, so it does not wait for a request that holds the binder's monitor. It
         * clears documentOpened and calls cancel(true) on each element of taskManager.a. It
         * returns true whenever taskManager is non-null, even when the list is empty.
         */
        @Override
        public boolean b() {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: cancel ");
            documentOpened = false;

            if (taskManager != null) {
                com.samsung.android.sdk.office.support.b manager = taskManager;
                Log.w("TaskManager", " cancelAll() ");
                // Cancels every queued task; failures while cancelling are ignored.
                try {
                    for (com.samsung.android.sdk.office.support.a task : manager.a) {
                        Log.w("TaskManager", " cancelAll() task = " + task);
                        task.cancel(true);
                    }
                } catch (Exception e) {
                }
                return true;
            }
            return false;
        }

        @Override
        public synchronized int c() {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: getSheetCount ");

            // The sheet count is available only for an opened document; otherwise 0 is returned,
            // including after createNew.
            if (documentOpened && coreConverter != null) {
                return coreConverter.getSheetCount();
            }

            return 0;
        }

        @Override
        public synchronized String a(int pageNo) {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: getSheetName ");

            // Returns null unless a document is opened. pageNo goes to getSheetNameWithIndex, not
            // the getSheetName used by the 1.x binder.
            if (documentOpened && coreConverter != null) {
                return coreConverter.getSheetNameWithIndex(pageNo);
            }
            return null;
        }

        @Override
        public synchronized String b(int pageNo) {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: getSlideNoteString ");

            if (documentOpened && coreConverter != null) {
                return coreConverter.getSlideNoteString(pageNo);
            }
            return null;
        }

        @Override
        public synchronized int d() {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: getTotalPageCount ");

            // For an opened document this is the converter's page total, or 0 without a converter.
            // Otherwise it is initialPageCount. Example: createNew(w, h, 5) and then d() gives 5;
            // after close it gives -1.
            if (documentOpened) {
                if ( coreConverter != null) {
                    return coreConverter.getTotalPageNum();
                }
                return 0;
            }

            return initialPageCount;
        }

        @Override
        public synchronized void a(com.samsung.android.sdk.office.aidl.c listener) {
            Log.e("SofficeSDK21Manager",
                    " SofficeSDK21Manager: setStatusListener ");
            // Takes effect for requests made after this call. Requests made while it is null still
            // run their checks, but their error codes are not reported.
            statusListener = listener;
        }
    }
}
