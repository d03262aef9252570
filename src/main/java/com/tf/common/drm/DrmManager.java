/*
 * A process-wide facade over one DrmHandler, which is loaded by class name on the first call to
 * getInstance. Every public operation goes through getProvider() to that handler. String paths go
 * through stripScheme before they reach it. File arguments go through toPathString, which
 * canonicalizes them first. Once loading fails, loadFailed stays set, and getInstance returns null
 * from then on.
 */
package com.tf.common.drm;

import com.tf.common.util.DeviceUtil;

import java.io.File;

public class DrmManager {

    protected static boolean loadFailed;
    protected static volatile DrmManager instance;
    private DrmHandler provider;
    
    /**
     * <p> {@link #instance} is implements Singleton Pattern
     * @return
     */
    public static DrmManager getInstance() {
        // The property is read on every call, but only the name seen by the first successful load
        // matters. After that the cached instance is returned whatever the property says.
        String drmProviderClassName = System.getProperty("tfo.common.io.drm");
        return createProvider(drmProviderClassName == null || drmProviderClassName.isEmpty() ? "${drmprovider}" : drmProviderClassName);
    }
    
    private static synchronized DrmManager createProvider(String drmProviderClassName) {
        // Class.forName also runs the handler's static initializer, so a native-library
        // DRMException thrown there is caught below as a Throwable. A missing class, a failed cast
        // or the lack of a public no-argument constructor does the same: each sets loadFailed and
        // leaves instance null.
        if (instance == null && !loadFailed) {
            synchronized (DrmManager.class) {
                if (instance == null) {
                    try {
                        Class drmProviderClass = Class.forName(drmProviderClassName);
                        DrmHandler drmProvider = (DrmHandler) drmProviderClass.newInstance();
                        instance = new DrmManager(drmProvider);
                    } catch (Throwable ex) {
                        loadFailed = true;
                    }
                }
            }
        }
        return instance;
    }
    
    /**
     * <code>DrmManager</code> constructor
     */
    protected DrmManager(DrmHandler provider) {
        this.provider = provider;
        
    }
    
    /**
     * If canonicalization throws, File.toString() is returned as is, and no scheme stripping is
     * applied to it.
     */
    private String toPathString(File file) {
        try {
            return stripScheme(file.getCanonicalPath());
        } catch (Exception ex) {
            return file.toString();
        }
    }
    
    private static String stripScheme(String path) {
        if (DeviceUtil.isPathSchemeUsed()) {

            // drop a leading "scheme://" or "prefix:" from the path
            try {
                int spos = path.indexOf("://");
                if (spos >= 0) {
                    path = path.substring(spos + 3);
                } else {
                    spos = path.indexOf(":");
                    path = path.substring(spos + 1);
                }
            } catch (Exception ignore) {
            }
        }

        return path;
    }
    
    /**
     * <p> 파일 핸들을 엽니다.
     * @param path 파일 시스템 상의 경로
     * @return 핸들
     */
    public final DrmFileHandle openDrmFile(String path) {
        DrmFile file = getProvider().createFile(stripScheme(path));
        return new DrmFileHandle(file);
    }

    /**
     * Initializes the DRM handler.
     *
     * @see DrmHandler#initialize()
     * @return
     */
    public final boolean isInitialized() {
        // initialize() runs again on every call rather than being cached. For the Fasoo handler
        // that means a fresh native initialization each time.
        return getProvider().initialize();
    }
     
    public DrmHandler getProvider() {
        return provider;
    }

    /**
     * @param path
     * @return
     */
    public final boolean isDrmFile(String path){
        return getProvider().isDrmFile(stripScheme(path));
    }
    
    /**
     * @param src
     * @param dest
     */
    public final void encryptFile(File src, File dest) {
        DrmHandler drmProvider = getProvider();
        drmProvider.encryptFile(toPathString(src), toPathString(dest));
    }
    
    /**
     * @param file
     */
    public final void releaseDrm(File file) {
        // The effect depends on the handler: the Fasoo handler does nothing here, while the
        // Markany handler re-encrypts the file at its own path.
        getProvider().encryptFileInPlace(toPathString(file));
    }
}
