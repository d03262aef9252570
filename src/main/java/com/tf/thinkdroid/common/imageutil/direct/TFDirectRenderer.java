/*
 * Loads the native imaging libraries and exposes their JNI drawing entry points. The static
 * initializer runs once, on first use of the class. If ImageManager does not already report native
 * code as usable, it loads five libraries, makes sure an AndroidFontExtracter instance exists and
 * initializes the font manager from the app storage path. It then asks the native side whether it
 * is the custom build and records the answers in customSkia and supportedFontManager. initFonts()
 * registers bundled fallback fonts with the native side. The draw…IfSupported wrappers reach the
 * bitmap-drawing natives only when customSkia is true.
 */
package com.tf.thinkdroid.common.imageutil.direct;

import android.util.Log;

import com.tf.thinkdroid.ni.AndroidFontExtracter;
import com.tf.common.font.AndroidFontManager;
import com.tf.common.util.FeatureFlags;
import com.tf.thinkdroid.common.app.TFApplication;
import com.tf.thinkdroid.common.image.ImageManager;
import com.tf.thinkdroid.common.util.ResourceExtractor;
import com.tf.thinkdroid.common.util.StoragePaths2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TFDirectRenderer {
	
	static {
		try{
			if(!ImageManager.isNativeUsable()){
				FeatureFlags.loadLibrary("skia_tf", true);
				FeatureFlags.loadLibrary("tfexternal", true);
				FeatureFlags.loadLibrary("fontbase", true);
				FeatureFlags.loadLibrary("tffont2", true);
				FeatureFlags.loadLibrary("tfimage", true);
				
				String fontStoragePath = StoragePaths2.getStoragePath(TFApplication.applicationContext) + "/";
				Log.d("TFDirectRenderer", "TFDirectRenderer fontStoragePath : " + fontStoragePath);
				if(AndroidFontExtracter.getInstance() == null) {
					AndroidFontExtracter extracter = new AndroidFontExtracter(TFApplication.applicationContext);
					AndroidFontExtracter.setInstance(extracter);
				}
				
				// If the font manager cannot initialize from the stored data, it is built at that
				// path and initialized a second time; the second result is not checked.
				boolean fontMgrBuilt = AndroidFontManager.initialize(fontStoragePath);
				if (!fontMgrBuilt) {
					AndroidFontManager.build(fontStoragePath);
					AndroidFontManager.initialize(fontStoragePath);
				}
			}
			
			// These queries throw when the loaded library lacks the two native methods, so such a
			// library is treated as having neither feature and as not loaded.
			try {
				customSkia = JNIUsedCustomSkia();
				supportedFontManager = JNISupportedFontManager();
				Log.e("JNI", " libtfimage.so is new custom version..TFDirectRenderer.mIsJniUsedCustomSkia = " + TFDirectRenderer.customSkia);
			} catch(Throwable t) {
				t.printStackTrace();
				Log.e("JNI", " libtfimage.so is old version..");
				customSkia = false;
				supportedFontManager = false;
				ImageManager.setNativeLibLoaded(false);
			}
		} catch(Throwable err) {
			// Only a link error triggers this fallback, which loads tfimage alone. customSkia and
			// supportedFontManager keep their default false, so the …IfSupported wrappers then
			// return -1.
			if(err instanceof UnsatisfiedLinkError) {
				// fall back to loading the image library directly
				try {
        			System.loadLibrary("tfimage");
                    ImageManager.setNativeLibLoaded(true);
        		} catch(Throwable t) {
        			t.printStackTrace();
                    ImageManager.setNativeLibLoaded(false);
        		}
			}
			err.printStackTrace();
		}
	}
	
	public static native boolean JNIUsedCustomSkia();
	
	public static native boolean JNISupportedFontManager();
	
	/**
	 * Written only by the static initializer, and read by the wrappers below to decide whether the
	 * bitmap natives may be called.
	 */
	public static boolean customSkia;
	public static boolean supportedFontManager;
	
	/**
	 * The synchronized natives here lock on the class object, so no two of them run at once;
	 * setExFontsPaths is not synchronized.
	 */
	private static synchronized native int drawWithBitmapFile(int type, String strName, Object oBitmap, int appScale, int floatScale, int paddingRight, int paddingBottom);
	private static synchronized native int drawWithBitmapMemory(int type, byte[] imageData, int imageDataLen, Object oBitmap, int appScale, int floatScale, int paddingRight, int paddingBottom);
	public static native int setExFontsPaths(String[] fontPaths, String[] fontNames);
	public static synchronized native int drawWithFile(int nType, String fileName, Object canvas, int appDisplayWidth, int appDisplayHeight, int appScale, int floatScale);
	public static synchronized native int drawWithMemory(int nType, byte[] pBuffer, int nLength, Object canvas, int appDisplayWidth, int appDisplayHeight, int appScale, int floatScale);
	
	/**
	 * Parallel to FONT_FAMILIES: entry i here is the file backing family i there, so
	 * XITS-Regular.otf serves both MT Extra and Cambria Math.
	 */
	private static final String[] FONT_FILES = {"HANSymbol.ttf", "LiberationSerif-Regular.ttf", 
		"XITS-Regular.otf", "XITS-Regular.otf" };
    private static final String[] FONT_FAMILIES = {"Symbol", "Times New Roman", "MT Extra", "Cambria Math" };
    public static void initFonts() {
    	
        String resPath = ResourceExtractor.getResourcePath();
        
        List<String> fontsPath = new ArrayList<String>();
        List<String> fontsName = new ArrayList<String>();
        for (int i =0; i< FONT_FILES.length; i++) {
        	File f = new File(resPath, FONT_FILES[i]);
        	// Files missing from the resource path are skipped. Each file found adds to both lists
        	// together, so paths and names stay paired. With no files present, two empty arrays
        	// are passed.
        	if (f.exists()) {
        		fontsPath.add(f.getAbsolutePath());
        		fontsName.add(FONT_FAMILIES[i]);
        	}
        }

        setExFontsPaths(fontsPath.toArray(new String[fontsPath.size()]), 
        		fontsName.toArray(new String[fontsName.size()]));
    }
	public static int drawFileIfSupported(int type, String strName, Object oBitmap, int appDisplayWidth, int appDisplayHeight, 
			int appScale, int floatScale)
	{
		// Returns -1 without touching native code when the library is not the custom build;
		// otherwise returns whatever the native draw returns.
		if( customSkia )
			return drawWithBitmapFile(type, strName, oBitmap, appDisplayWidth, appDisplayHeight, appScale, floatScale);
		return -1;
	}
	public static int drawMemoryIfSupported(int type, byte[] imageData, int imageDataLen, Object oBitmap, int appDisplayWidth, int appDisplayHeight, 
			int appScale, int floatScale)
	{
		if( customSkia )
			return drawWithBitmapMemory(type, imageData, imageDataLen, oBitmap, appDisplayWidth, appDisplayHeight, appScale, floatScale);
		return -1;
	}
}
