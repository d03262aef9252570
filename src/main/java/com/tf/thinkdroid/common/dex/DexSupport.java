/*
 * Copies a dex archive bundled in the app's assets into private storage and gives out a class
 * loader that can see its classes. installDefaultDex and installDexAsset write the file under a
 * name that includes a fixed label, then record its path in the system property tfm.dex.path.
 * getDexClassLoader reads that property and adds the file to the application class loader through
 * MultiDex. createInstance instantiates classes by name. The property acts as the shared installed
 * flag, and the cached loader and copy buffer are static state used inside class-level
 * synchronized methods.
 */
package com.tf.thinkdroid.common.dex;

import android.content.Context;
import android.util.Log;

import com.tf.base.TFLog;
import com.tf.base.measure.PerformanceMeasure;
import com.tf.thinkdroid.multidex.MultiDex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DexSupport {

	static String tag = "DexSupport";

	/**
	 * DexClassLoader. <br>
	 * 싱글톤으로 사용합니다.
	 */
	static ClassLoader dexClassLoader;

	/**
	 * copy용 buffer
	 */
	static byte[] copyBuffer = new byte[8192];

	/**
	 * 주어진 assets dex를 설치?합니다.<br>
	 * System.setProperty 로 설치된 dex 위치를 설정합니다.<br>
	 *                     tfm.dex.path<br>
	 * @param ctx 주로 application context
	 * @param dexasset assets 폴더에서 경로. "secondary.jar" -> "assets/secondary.jar"
	 */
	private static synchronized void installDexAsset(Context ctx, String dexasset) {
		PerformanceMeasure.mark("INIT_OPEN", "MultiDexSupport.installDex - start");
		
		// The system property doubles as the installed flag, so a second call in the same process
		// returns before touching the disk.
		if (!isNotInstalled()) {
			PerformanceMeasure.mark("INIT_OPEN", "MultiDexSupport.installDex - already installed");
			return;
		}

		long t1 = System.currentTimeMillis();

		// install dex file
		File odx = ctx.getDir("dex", Context.MODE_PRIVATE);
		String dexname = dexasset;

	    // Splits the name at its last dot, so "secondary.jar" gives the base "secondary" and the
	    // extension ".jar"; a name without a dot gets no extension.
	    int index = dexname.lastIndexOf('.');
		String filename = index >= 0 ? dexname.substring(0, index) : dexname;
		String ext = index >= 0 ? dexname.substring(index) : null;

		// The fixed label is appended to the base name after an underscore: only the text inside
		// its parentheses when it has an opening parenthesis, otherwise the whole label. The
		// exists check below therefore reuses only a copy written under the same label.
		if ("210511(R357134)".indexOf('$') < 0) {
		    index = "210511(R357134)".indexOf('(');
		    if (index >= 0) {
		        int k = "210511(R357134)".indexOf(')');
		        if (k >= 0) {
		            filename = filename + "_" + "210511(R357134)".substring(index + 1, k);
		        } else {
		            filename = filename + "_" + "210511(R357134)".substring(index + 1);
		        }
		    } else {
		        filename = filename + "_" + "210511(R357134)";
		    }
		}

		// The extension is reattached last, giving base_label.ext.
		if (ext != null) {
		    filename = filename + ext;
		}
		File df = new File(odx, filename);
		String dexPath = df.getAbsolutePath();
		File f = new File(dexPath);

		PerformanceMeasure.mark("INIT_OPEN", "MultiDexSupport.installDex - dexPath : " + dexPath);
		
		// 만약 같은이름 있으면 skip.
		if (!f.exists()) {
			Log.d(tag, "install new dex: " + dexPath);
			BufferedInputStream bi = null;
			BufferedOutputStream bo = null;
			try {
				bi = new BufferedInputStream(ctx.getAssets().open(dexasset));
				bo = new BufferedOutputStream(new FileOutputStream(f));
				int len = -1;
				// Copies in 8192-byte chunks through the shared static buffer, which is safe to
				// share only because this method holds the class lock.
				while ((len = bi.read(copyBuffer, 0, 8192)) > 0) {
					bo.write(copyBuffer, 0, len);
				}
				// The path is published only after the copy loop finishes. On failure the partial
				// file is deleted and the property stays unset, so isNotInstalled still reports
				// true and a later call tries again.
				System.setProperty("tfm.dex.path", f.getAbsolutePath());
			} catch (Exception e) {
				Log.d(tag, "install dex failed");
				f.delete();
			} finally {
				try {
					bo.close();
					bi.close();
				} catch (Exception e) {
				}
			}
		} else {
			Log.d(tag, "install dex skip: " + dexPath);
			System.setProperty("tfm.dex.path", dexPath);
		}

		long t2 = System.currentTimeMillis();
		Log.d(tag, "MultiDexSupport.installDex() in ms. " + (t2 - t1));
		PerformanceMeasure.mark("INIT_OPEN", "MultiDexSupport.installDex - end");

	}

	public static boolean isNotInstalled() {
		return System.getProperty("tfm.dex.path") == null;
	}

	/**
	 *  기본 dex file이름으로 설치합니다. secondary.jar
	 */
	public static void installDefaultDex(Context ctx) {
		installDexAsset(ctx, "secondary.jar");
	}

	/**
	 * 사용할 Dex의 classloader를 직접 만들어서 반환합니다.
	 * 이미 있으면 기존걸 반환합니다.
	 *
	 * @param ctx 주로 application context
	 * @return Classloader
	 */
	public static synchronized ClassLoader getDexClassLoader(Context ctx) {
	    // Uses the application context so that the loader and directories do not depend on the
	    // caller's activity.
	    ctx = ctx.getApplicationContext();
	    
		File optimizedDir = ctx.getDir("dexdex", Context.MODE_PRIVATE);
		
		Log.d(tag, "dexDir :" + optimizedDir.getAbsoluteFile().toString());
		Log.d(tag, "getDexClassLoader");

		// Once a loader is cached it is returned unchanged on every later call, even if it is a
		// fallback chosen before the dex was installed.
		if (dexClassLoader == null) {
			String dexPath = System.getProperty("tfm.dex.path");
			Log.d(tag, "getDexClassLoader:"+dexPath);
			if (dexPath != null) {
				File f = new File(dexPath);

				if (f.exists()) {
					long t1 = System.currentTimeMillis();
			        List<File> additionalClassPathEntries = new ArrayList<File>();
			        additionalClassPathEntries.add(f);
		            // Adds the copied file to the application's own class loader instead of
		            // creating a separate loader, so its classes resolve through the normal
		            // loader, which is then cached.
		            MultiDex.install(ctx.getClassLoader(), optimizedDir, additionalClassPathEntries);
					dexClassLoader = ctx.getClassLoader();
					Log.d(tag, "loading dexloader:" + (System.currentTimeMillis() - t1) + "ms elapsed!");
					return dexClassLoader;
				}
			}

			// Reached when the property is unset or its file no longer exists.
			if (dexClassLoader == null) {
				// class loader는 일단 현재의 것을 사용한다.
				Log.d(tag, "DexClassLoader not found. Using default classloader!");
				dexClassLoader = DexSupport.class.getClassLoader();
			}
		}

		return dexClassLoader;
	}

	/**
	 * Never installs anything; it only fills an empty cache with this class's own loader.
	 */
	private static synchronized ClassLoader ensureClassLoader() {
		Log.d(tag, "getDexClassLoader");

		if (dexClassLoader == null) {
			// class loader는 일단 현재의 것을 사용한다.
			Log.d(tag, "DexClassLoader not found. Using default classloader!");
			dexClassLoader = DexSupport.class.getClassLoader();
		}

		return dexClassLoader;
	}

	/**
	 * find class loader and load class.
	 */
	protected static Object createInstance(String className) throws ClassNotFoundException {
		ClassLoader cl = ensureClassLoader();

		if (cl == null) {
			TFLog.error(TFLog.Category.COMMON, "ClassLoader not found. install first!");
			throw new ClassNotFoundException(className);
		}

		try {
			// The class needs an accessible no-argument constructor; any load or instantiation
			// failure is rethrown as ClassNotFoundException with the cause attached.
			return cl.loadClass(className).newInstance();
		} catch (Exception e) {
			throw new ClassNotFoundException(className, e);
		}
	}
}
