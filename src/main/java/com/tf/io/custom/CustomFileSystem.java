/*
 * Maps path strings to FileObject instances chosen by scheme. extractScheme picks a protocol name,
 * loadFileObjectClass2 turns it into a provider class found by reflection and caches it, and
 * invokeNewInstance or newFileObject call one of that class's constructors. The static initializer
 * reads system properties to register the known protocol names and, through
 * CustomFileSystemInfo.create, the configured file systems. Those entries later drive
 * real-protocol matching and the show-in-dialog rule. Paths with an unregistered scheme, and
 * failed custom resolutions in resolveFile2, fall back to the local provider, and all shared state
 * lives in static synchronized maps that are iterated inside blocks synchronized on the map.
 */
package com.tf.io.custom;

import com.tf.base.TFLog;
import com.tf.base.TFLog.Category;
import com.tf.common.util.ConfigHolder;
import com.tf.io.FileSystemPaths;
import com.tf.io.custom.provider.local.LocalFileObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * <p>
 * 커스텀 프로토콜에 따라 FileObject 를 생성하는 파일시스템 클래스
 * </p>
 */
public final class CustomFileSystem {
    /**
     * checkSecurity only tests whether this has been set; its value is not read anywhere in this
     * class.
     */
    private static CustomFileSystemMarker securityInfo;

    private static PathMapper pathMapper;

    private static ConfigHolder configHolder;
    
    /**
     * Must be called before checkSecurity, which otherwise throws IllegalStateException.
     */
    public static void setSecurityInfo(CustomFileSystemMarker checker){
    	securityInfo = checker;
    }
    
    public static interface CustomFileSystemMarker{
    	
    }
    
    public static ConfigHolder getConfigHolder(){
    	return configHolder;
    }
    
    /**
     * The path argument is not examined; the result is true whenever a marker has been set.
     */
    public static boolean checkSecurity(String path) {
    	if(securityInfo == null){
    		throw new IllegalStateException("SecurityFileSystem");
    	}
    	return true;
    }
    
    /**
     * Only the exact lowercase string "hide" in the eighth field of a protocol entry turns the
     * dialog flag off; any other value leaves it on.
     */
    private static String hideValue = "hide";

	/**
	 * The map of protocol name to FileObject class.
	 * The key is the protocol name, the value is a Class object.
	 */
	private static Map<String, Class<? extends FileObject>> providerClasses = Collections
			.synchronizedMap(new HashMap<String, Class<? extends FileObject>>(8));

	private static Map<String, Class<? extends CustomRootFileObject>> rootProviderClasses = Collections
			.synchronizedMap(new HashMap<String, Class<? extends CustomRootFileObject>>(8));

    /**
     * File System Information 저장
     * key(url,rootPath), value( CustomFileSystemInfo 클래스 )
     */
    private static Map<String, CustomFileSystemInfo> fileSystemInfos =
        Collections.synchronizedMap(new TreeMap<String, CustomFileSystemInfo>());

    /** 등록된 프로토콜 이름 */
	private static Map<String, String> protocolNames = Collections
			.synchronizedMap(new TreeMap<String, String>());

	/** 커스텀 파일시스템이 초기화되어있는지 */
    private static boolean initialized;

	/**
	 * Read once, at class initialization, from the system property of that name; when true,
	 * resolution steps and caught exceptions are logged.
	 */
	public static boolean verbose = Boolean
			.getBoolean("tfo.common.filesystem.verbose");

	static {
		// Runs after the static maps above are initialized, which matters because
		// CustomFileSystemInfo.create writes into fileSystemInfos and protocolNames during this
		// call; moving this block above those fields would leave them null at that point.
		CustomFileSystem.loadProtocols();
	}

	static private void loadProtocols() {
		String protocolHandler = System.getProperty("tf.custom.protocols");
		if (verbose)
			TFLog.debug(Category.COMMON, "=== protocol Handler : "
					+ protocolHandler);

        // An unset or empty property leaves initialized false and registers no file system
        // entries, but the protocol type list below is still loaded.
        if ((null == protocolHandler) || ( protocolHandler.equalsIgnoreCase(""))) {
            /** 커스텀 프로토콜을 사용하지 않을 경우를 체크하기 위해 */
            initialized = false;
        } else {
            /** protocolHandler 가 설정되어있으면, 무조건 초기화 가능이다 */
            initialized = true;
            
            String[] list = protocolHandler.split("\\|");
            for (int i = 0; i < list.length; i++) {
                try {
                    // String.split drops trailing empty fields, so "a,b,,," yields two fields and
                    // all later fields keep their defaults.
                    String[] param = list[i].split(",");
                    
                    String m_uri = param[0];
                    // An entry with fewer than two fields throws here; the catch below skips just
                    // that entry and the loop goes on with the next one.
                    String m_rootPath = param[1];

                    String m_username = "";
                    String m_password = "";
                    String m_realProtocol = "";
                    String m_rootDisplayName = "";
                    boolean m_isShowFileDialog = true;
                    String m_userAdditionalData = "";
                    
                    if (param.length > 2) {
                    	m_username = param[2];
                    
                    	if (param.length > 3) {
                    		m_password = param[3];
                    	}
                    }
                    
                    // Fields from the fifth on are read only when present; missing ones stay empty
                    // and the dialog flag stays true.
                    if (param.length > 4) {
                        m_realProtocol = param[4];
                        
                        if (param.length > 5) {
                            m_rootDisplayName = param[5];
                            
                            if (param.length > 6){
                            	m_userAdditionalData = param[6];
                            	
                            	if (param.length > 7){
                                    String fileDialogIsShow = param[7];
                                    m_isShowFileDialog = hideValue.equals(fileDialogIsShow) ? false : true;
                            	}
                            }
                        }
                    }
                    
                    // create stores the entry in fileSystemInfos under uri + rootPath and
                    // registers its real protocol name; the returned object is used here only for
                    // logging.
                    CustomFileSystemInfo fileSystemInfo =
                        CustomFileSystemInfo.create(m_uri, m_rootPath, m_username, m_password, m_realProtocol,
                            m_rootDisplayName, m_isShowFileDialog, m_userAdditionalData);

                    if (verbose)
                        TFLog.debug(Category.COMMON, "FileSystemInfo : " + fileSystemInfo.toString());
                } catch (Exception e) {
                    if (verbose) {
                        TFLog.debug(Category.COMMON, "=========== Exception in set Custom Protocol Handler===");
                        TFLog.trace(Category.COMMON, e.getMessage(), e);
                    }
                }
            }
        }
		
        String protocolTypeList = System.getProperty("tf.custom.protocols.typelist");
        if (protocolTypeList == null) {
            // The built-in protocol names are always registered, and a list from the typelist
            // property is appended after them.
            protocolTypeList = "local|http|https|nos|editorapi";
        } else {
            // Avoids a doubled '|', which would make split yield an empty protocol name.
            if (protocolTypeList.startsWith("|")) {
                protocolTypeList = "local|http|https|nos|editorapi" + protocolTypeList;
            } else {
                protocolTypeList = "local|http|https|nos|editorapi" + '|' + protocolTypeList;
            }
        }

        if ((protocolTypeList != null) && (!protocolTypeList.trim().equals(""))) {
            String[] protocols = protocolTypeList.split("\\|");
            for (int i = 0; i < protocols.length; i++) {
                // Key and value are the same name; extractScheme compares the keys ignoring case.
                protocolNames.put(protocols[i], protocols[i]);
            }
        }
	}

	/**
	 * Returns the live synchronized map itself, so callers that iterate it must synchronize on it,
	 * as this class does.
	 */
	public static final Map<String, CustomFileSystemInfo> getFileSystemInfos() {
		return fileSystemInfos;
	}

	public static final Map<String, String> getProtocolNames() {
		return protocolNames;
	}
    
    /**
     * 들어온 URL에 Protocol에 따라서 적당한 FileObject를 뱉어내 준다.
     * 인자로 전체 url이 들어 올 것이라는 가정을 가지고 한다.
     */
    public static FileObject resolveFile2(String filePath) {
        if (verbose) {
            TFLog.debug(Category.COMMON, "FileSystem : filePath : " + filePath);
        }

    	// Null means the scheme is not registered; a registered scheme, including "local" for
    	// plain paths such as "/tmp/a", goes through the provider lookup.
    	String scheme = extractScheme(filePath);
    	
        // custom 프로토콜을 사용하고 있다면
    	if(scheme != null){
            try {
                Class fileObjectClass = loadFileObjectClass2(filePath);
                if (verbose) {
                    TFLog.debug(Category.COMMON, "파일 및 클래스 이름 : " + filePath + " : " + fileObjectClass);
                }
                
                // Uses the provider's String constructor with the full path; the result is null
                // when the class lacks that constructor or rejects the argument.
                FileObject fileObject = invokeNewInstance(fileObjectClass, stringParamTypes, new Object[]{filePath});
                if (verbose) {
                    TFLog.debug(Category.COMMON, "[FileSystem].resolveFile(String) : filePath = " + filePath);
                    TFLog.debug(Category.COMMON, fileObject + "");
                }
                return fileObject;
            } catch (Throwable e) {
                if (verbose) {
                    TFLog.debug(Category.COMMON, "================ Error in FileSystem resolveFile(String)");
                    TFLog.debug(Category.COMMON, "filePath : " + filePath);
                    TFLog.trace(Category.COMMON, e.getMessage(), e);
                }
                
                // Any failure in lookup or construction, including an exception thrown by the
                // provider constructor, falls back to a local FileObject for the same string.
                FileObject fileObjectLocal = resolveLocal(filePath);
                if (verbose) {
                    TFLog.debug(Category.COMMON, "[FileSystem].resolveFile(String) : filePath - throw Exception = " + filePath);
                    TFLog.debug(Category.COMMON, String.valueOf(fileObjectLocal.getClass()));
                }
                return fileObjectLocal;
            }
        } else {
            FileObject fileObject = resolveLocal(filePath);
            return fileObject;
        }
    }

    /**
     * Builds a child using the provider chosen from the parent's absolute path and its
     * (FileObject, String) constructor; unlike resolveFile2, a failure for a custom scheme is
     * reported as an IOException instead of falling back to local.
     */
    public static FileObject resolveChild(FileObject filePath, String fileName) throws IOException {
        if (verbose) {
            TFLog.debug(Category.COMMON, "FileSystem : parent : " + filePath.getAbsolutePath() + "    filePath : " + fileName);
        }
        String scheme = extractScheme(filePath.getAbsolutePath());
        if(scheme != null){
            try {
                Class fileObjectClass = loadFileObjectClass2(filePath.getAbsolutePath());
            	FileObject fileObject = newFileObject(fileObjectClass, filePath, fileName);
            	if (verbose) {
                    TFLog.debug(Category.COMMON, "[FileSystem].resolveFile(FileObject,fileName) : = " + filePath.getAbsolutePath() + " :: " + fileName);
                    TFLog.debug(Category.COMMON, fileObject.toString());
                }

                return fileObject;
            } catch (Throwable e) {
            	if (verbose) {
                    TFLog.debug(Category.COMMON, "================ Error in FileSystem resolveFile(FileObject,String)");
                    TFLog.debug(Category.COMMON, "parent   : " + filePath.getAbsolutePath());
                    TFLog.debug(Category.COMMON, "fileName : " + fileName);
                    TFLog.trace(Category.COMMON, e.getMessage(), e);
                }
        	    throw new IOException("can't create FileObject(parent,fileName");
    	    }
    	} else {
            return resolveLocalChild(filePath, fileName);
    	}
    }

    public static final String extractScheme(String fullPath) {
        if (verbose) {
            TFLog.debug(Category.COMMON, "======================= FileSystem.extractSchema(String)");
        }
        int iLen = fullPath.length();
        
        String currentProtocol = "local";
        for ( int i=0; i<iLen; i++ ) {
        	char ch = fullPath.charAt(i);
        	
        	// The colon itself is not a scheme character, so the scan breaks right after recording
        	// the protocol; only the first colon is used.
        	if ( ':' == ch ) {
        		currentProtocol = fullPath.substring(0, i);
        	}
        	
        	if ( ( 'a' <= ch ) && ( 'z' >= ch ) ) {
        		continue;
        	}
        	
        	if ( ( 'A' <= ch ) && ( 'Z' >= ch ) ) {
        		continue;
        	}
        	
        	if ( i > 0 ) {
        		if ( ( '0' <= ch ) && ( '9' >= ch ) ) {
        			continue;
        		}
        		
        		if ( ( '+' == ch ) || ( '-' == ch ) || ( '.' == ch ) ) {
        			continue;
        		}
        	}
        	
        	// invalidate scheme 
        	break;
        }
        

        if (verbose) {
            TFLog.debug(Category.COMMON, "[FileSystem] extractScheme : FullPath Protocol = " + currentProtocol);
        }
        
        // 등록된 프로토콜 리스트에 없는 프로토콜이면 null 을 반환한다.
        boolean isUseCustomProtocol = false;
        
        synchronized(protocolNames) {
	        Iterator<String> keys = protocolNames.keySet().iterator();
	        while (keys.hasNext()) {
	        	String protocolName = keys.next();
	        	if (currentProtocol.equalsIgnoreCase(protocolName)) {
	        		isUseCustomProtocol = true;
	        		break;
	        	}
	        }
        }
        
            
        // An unregistered scheme, such as a drive letter, is reported as null so callers treat the
        // path as local.
        if (!isUseCustomProtocol) {
        	return null;
        }
        
        synchronized (fileSystemInfos) {
            CustomFileSystemInfo fileSystemInfo;

            Iterator<String> it = fileSystemInfos.keySet().iterator();
            String matchProtocol = "";

            // For a non-local scheme, a registered file system covering the path may substitute
            // its real protocol name.
            if (!currentProtocol.equals("local")) {
            	String fullPathKey = FileSystemPaths.toKey(fullPath);

                while (it.hasNext()) {
                    fileSystemInfo = (CustomFileSystemInfo) fileSystemInfos.get(it.next());

                    // FTP의 경우를 생각해볼 때 원구를 던진 URL은(fullPath) 등록된 uri보다 길어야한다.
                    String key = fullPathKey + "/";
                    // The appended '/' lets a path equal to a registered root match a uri +
                    // rootPath that ends in '/'. Every entry whose uri + rootPath prefixes the key
                    // and whose realProtocol is set is taken, and the last in the TreeMap's key
                    // order wins, which for nested roots is the longer one.
                    if (key.startsWith(fileSystemInfo.uri)) {
                    	if (fileSystemInfo.realProtocol.equals("") == false){
                            if (key.startsWith(fileSystemInfo.uri + fileSystemInfo.rootPath)) {
                                if (fileSystemInfo.realProtocol.equals("") == false) {
                                    matchProtocol = fileSystemInfo.realProtocol;
                                }
                            }
                    	}
                    }
                }
                // With no matching real protocol, http and https both map to "abstractHttp", which
                // loadFileObjectClass2 turns into class AbstractHttpFileObject in subpackage
                // "abstractHttp".
                if ((matchProtocol == null) || matchProtocol.equals("")) {
                    if ( currentProtocol.equalsIgnoreCase("http") || currentProtocol.equalsIgnoreCase("https") ) {
                        currentProtocol = "abstractHttp";
                    }
                } else {
                    currentProtocol = matchProtocol;
                }
            }
        }

        if (verbose) {
            TFLog.debug(Category.COMMON, "[FileSystem] extractScheme : Match Protocol = " + currentProtocol);
        }

        return currentProtocol;
    }

    public static FileObject resolveLocalFile(File file) {
        return resolveLocal(file.getAbsolutePath());
    }

    private static FileObject resolveLocalChild(FileObject filePath, String fileName) {
        try {
    	    // "local:" makes extractScheme return "local", so this resolves through the class
    	    // found or cached for the local protocol; failures are rethrown as an undeclared
    	    // IOException wrapping the cause.
    	    FileObject fileObject = newFileObject(loadFileObjectClass2("local:"), filePath, fileName);
    	    return fileObject;
        } catch (Throwable e) {
            IOException e2 = new IOException();
            e2.initCause(e);
            throw sneakyThrow(e2);
        }
    }

    private static FileObject resolveLocal(String filePath) {
        try {
            // Calls the local provider's (FileObject, String) constructor with a null parent and
            // the whole path as the name.
            FileObject fileObjectLocal = newFileObject(loadFileObjectClass2("local:"), null, filePath);
            return fileObjectLocal;
        } catch (Throwable e) {
            IOException e2 = new IOException();
            e2.initCause(e);
            throw sneakyThrow(e2);
        }
    }

    
    /**
     * Parameter types of the two constructor shapes that providers are looked up by: (String) for
     * full paths and (FileObject, String) for parent and name.
     */
    private static final Class<?>[] stringParamTypes = new Class<?>[] {String.class};
    private static final Class<?>[] resolverParamTypes = new Class[] { FileObject.class, String.class};
    private static FileObject newFileObject(Class<? extends FileObject> fileObjectClass, FileObject parent, String fileName) {

        return invokeNewInstance(fileObjectClass, resolverParamTypes, new Object[] { parent, fileName });
    }

    /**
     * getConstructor finds only a public constructor with exactly these parameter types; a missing
     * one gives null, and a SecurityException is rethrown.
     */
    private static FileObject invokeNewInstance(Class<? extends FileObject> fileObjectClass, final Class<?>[] paramTypes,
            final Object[] params) {
        try {
            Constructor<? extends FileObject> constructor = fileObjectClass.getConstructor(paramTypes);
            if (verbose)
                TFLog.debug(Category.COMMON, "[FileSystem] invokeNewInstance : constructor = " + constructor);

            return instantiate(constructor, params);
        } catch (SecurityException e) {
            if (verbose) {
                TFLog.trace(Category.COMMON, e.getMessage(), e);
            }
            throw e;
        } catch (NoSuchMethodException e) {
            if (verbose) {
                TFLog.trace(Category.COMMON, e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * Illegal arguments give null, instantiation and access failures are rethrown unchanged
     * through sneakyThrow, and an exception thrown by the constructor itself is wrapped in a
     * RuntimeException that holds the original cause.
     */
    private static FileObject instantiate(Constructor<? extends FileObject> constructor, Object[] initParams) {
        try {
            return constructor.newInstance(initParams);
        } catch (IllegalArgumentException e) {
            if (verbose) {
                TFLog.trace(Category.COMMON, e.getMessage(), e);
            }
            return null;
        } catch (InstantiationException e) {
            if (verbose) {
                TFLog.trace(Category.COMMON, e.getMessage(), e);
            }
            throw sneakyThrow(e);
        } catch (IllegalAccessException e) {
            if (verbose) {
                TFLog.trace(Category.COMMON, e.getMessage(), e);
            }
            throw sneakyThrow(e);
        } catch (InvocationTargetException e) {
            if (verbose) {
                TFLog.trace(Category.COMMON, e.getMessage(), e);
            }
            Throwable targetException = e.getCause();
            RuntimeException exp = new RuntimeException(targetException);
            throw exp;
        }
    }

    /**
     * Maps a path to a provider class. The protocol from extractScheme is first looked up in the
     * providerClasses cache; otherwise pkg.protocol.ProtocolFileObject is loaded from each package
     * in turn. Packages from tfo.protocol.custom.pkgs are tried before com.tf.io.custom.provider,
     * and all failures leave through sneakyThrow without being declared.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends FileObject> loadFileObjectClass2(String fullPath)
            {

        String className;
        String protocol = extractScheme(fullPath);
        // An unregistered scheme makes extractScheme return null, which is rejected here before
        // any class name is built.
        if (protocol == null || protocol.length() <= 0)
            throw new IllegalArgumentException("invalid protocol " + protocol);
		Class<? extends FileObject> clazz = providerClasses.get(protocol);
        // A cached class is returned without another search; the cache is filled after the first
        // lookup below.
        if (clazz != null)
            return clazz;

        try {
            String pkgs = System.getProperty("tfo.protocol.custom.pkgs");

            if (null == pkgs) {
                pkgs = "";
            } else {
                // Custom packages are searched before the built-in one, so a custom class for the
                // same protocol takes precedence.
                pkgs = pkgs + "|";
            }

            pkgs += "com.tf.io.custom.provider";

            StringTokenizer st = new StringTokenizer(pkgs, "|");

            // 클래스 이름은 첫 글자만 대문자로 바꾼 프로토콜 이름 + "FileObject"
            String origProtocol = protocol;
            protocol = protocol.toUpperCase();
            String firstChar = protocol.substring(0, 1);
            // Only the first character is upper-cased, so "local" becomes "LocalFileObject" and
            // "abstractHttp" becomes "AbstractHttpFileObject".
            protocol = (origProtocol.length() > 1) ? firstChar + origProtocol.substring(1) : firstChar;
            protocol += "FileObject";

            boolean isClassLoaded = false;


            while (st.hasMoreTokens() && !isClassLoaded) {
                String pkg = st.nextToken().trim();

                // The protocol name is also the subpackage, so "local" resolves to
                // com.tf.io.custom.provider.local.LocalFileObject.
                className = pkg + "." + origProtocol + "." + protocol;

                try {

                    if (verbose) {
                        TFLog.debug(Category.COMMON, "============ FileSystem loadFileObjectClass(String) : " + fullPath);
                        TFLog.debug(Category.COMMON, "fullPath : " + fullPath);
                        TFLog.debug(Category.COMMON, "className: " + className);
                    }

                    clazz = (Class<? extends FileObject>) Class.forName(className);
                    isClassLoaded = true;
                } catch (Exception e) {
                    if (verbose) {
                        TFLog.debug(Category.COMMON, "================ Error in FileSystem loadFileObjectClass(String)");
                        TFLog.trace(Category.COMMON, e.getMessage(), e);
                        TFLog.debug(Category.COMMON, "================ Class not found. try localFileObject");
                        TFLog.debug(Category.COMMON, "find path = " + 
                        		"com.tf.io.custom.provider.local.LocalFileObject");
                    }

                    // After a miss, clazz falls back to LocalFileObject but isClassLoaded stays
                    // false, so later packages are still tried and a later hit replaces the
                    // fallback; if every package misses, the local class is what gets returned and
                    // cached.
                    try {
                        // 찾지 못하면 LocalFileObject 로 대신한다.
                    	clazz = (Class<? extends FileObject>) Class.forName("com.tf.io.custom.provider.local.LocalFileObject");
                    } catch (Throwable e2) {
                        if (verbose) {
                            TFLog.debug(Category.COMMON, "뭐냐ㅐ.. 왜 안찾아 지는거냐 -_-;; 왜 클래스에 문제가 있냐 -_- 젝일 -_-;");
                            TFLog.trace(Category.COMMON, e2.getMessage(), e2);
                        }
                    }
                }
            }

            if (clazz == null) {
                if (verbose) {
                    TFLog.debug(Category.COMMON, "============ Class Not Found in FileSystem loadFileObjectClass(String) : " + fullPath);
                }
                throw new ClassNotFoundException();
            }
            if (verbose) {
                TFLog.debug(Category.COMMON, "[FileSystem].loadFileObjectClass(fullPath) : " + clazz);
            }
            // Cached under the protocol name as given, so later calls for it skip the package
            // search, even when the cached class is the local fallback.
            providerClasses.put(origProtocol, clazz);
            return clazz;
        } catch(Throwable e){
            throw sneakyThrow(e);
        }
    }

    /**
     * Reports a missing file as existing when its path lies under a registered file system whose
     * dialog flag is on.
     */
    public static boolean exists2(String filePath) {
    	boolean existFlag = new File(filePath).exists();

		if (!existFlag && isShowFileDialog(filePath)){
			return true;
		}
		
		return existFlag;
    }
    
    /**
     * Compares the path plus '/' against every registered uri + rootPath; the last match in key
     * order decides, and no match gives false.
     */
    private static boolean isShowFileDialog(String filePath){
    	boolean isShowFileDialog = false;
        synchronized (fileSystemInfos) {
            Iterator<?> it = fileSystemInfos.keySet().iterator();

            while (it.hasNext()) {
                CustomFileSystemInfo info = (CustomFileSystemInfo) fileSystemInfos.get(it.next());
                
                String checkPath = filePath+"/";
                if (checkPath.startsWith(info.uri+info.rootPath)) {
                	isShowFileDialog = info.showFileDialog;
                }
            }
        }
        
    	return isShowFileDialog;
    }

    public static interface HiddenFileHandler {
    	boolean isHiddenFile();
    	String getDisplayName();
    }

    public static interface PathMapper {
    	String mapPath();
    }
    
    private static HiddenFileHandler hiddenFileHandler;
    
    public static boolean isHidden(LocalFileObject lfo, File file) {
    	 // Without a handler, nothing is reported as hidden.
    	 return (hiddenFileHandler != null) ? hiddenFileHandler.isHiddenFile() : false;
    }

    public static String getDisplayName(LocalFileObject lfo, File file) {
    	// Without a handler, the object's own name is shown.
    	return (hiddenFileHandler != null) ? hiddenFileHandler.getDisplayName() : lfo.getName();
    }

    public static String mapPath(String path) {
		// Without a PathMapper, the path is returned unchanged.
		return (pathMapper != null) ? pathMapper.mapPath() : path;
    }

    /** 검사 예외를 선언 없이 그대로 다시 던진다. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass through
        // undeclared; the RuntimeException return type lets callers write "throw sneakyThrow(e)"
        // so the compiler treats the branch as ended.
        throw (T) thrown;
    }
}
