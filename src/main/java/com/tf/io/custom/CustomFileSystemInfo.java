/*
 * Holds one configured file system entry: uri, root path, credentials, real protocol, display data
 * and dialog flag. It also keeps the shared registry in CustomFileSystem current. create
 * normalizes an entry, stores it under uri + rootPath and registers its real protocol, remove2
 * drops an entry by path key, and findUsername searches the registry for a username matching a
 * URL. The static methods that change the registry lock on this class, and iteration also locks
 * the synchronized map itself.
 */
package com.tf.io.custom;

import com.tf.base.TFLog;
import com.tf.base.TFLog.Category;
import com.tf.io.FileSystemPaths;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * 커스텀 FileSystemInfo 클래스
 * </p>
 */
public final class CustomFileSystemInfo {

    /**
     * URI 정보 : "https://"
     */
    public String uri;

    /**
     * 인증이 필요한 경로 정보 : "View"
     */
    public String rootPath;

    /**
     * 인증 ID 정보
     */
    public String username;

    /**
     * 인증 패스워드 정보
     */
    public String password;

    /**
     * 실제 프로토콜 정보
     */
    public String realProtocol;

    /**
     * 루트 디렉토리의 표시 이름
     */
    String rootDisplayName;

    /**
     * Open Dialog에서 탐색 가능하게 하는 플래그
     */
    public boolean showFileDialog;

    
    /**
     * 사용자 추가 데이터
     */
    String userAdditionalData;

    /**
     * Private so that instances are made only through create, which also registers them.
     */
    private CustomFileSystemInfo(String m_uri,
                                 String m_rootPath,
                                 String m_username,
                                 String m_password,
                                 String m_realProtocol,
                                 String m_displayName,
                                 boolean m_isShowFileDialog,
                                 String additionalData) {
        this.uri = m_uri;
        this.rootPath = m_rootPath;
        this.username = m_username;
        this.password = m_password;
        this.realProtocol = m_realProtocol;
        this.rootDisplayName = m_displayName;
        this.showFileDialog = m_isShowFileDialog;
        this.userAdditionalData = additionalData;
    }
    
    @Override
    public final String toString() {
        StringBuffer value = new StringBuffer("");
        value.append("uri : " + uri);
        value.append("\nrootPath : " + rootPath);
        value.append("\nusername : " + username);
        // The password appears as "****" when set and as empty otherwise, so logging an entry
        // never prints it.
        value.append("\npassword : " + (password == null || password.length() == 0 ? "" : "****"));
        value.append("\nrealProtocol : " + realProtocol);
        value.append("\nrootDisplayName : " + rootDisplayName);
        value.append("\nisShowFileDialog : " + showFileDialog);
        value.append("\nuserAdditionalData : " + userAdditionalData);
        value.append("\n");
        return value.toString();
    }

    /**
     * Read once from the system property of that name; when true, created and removed entries are
     * logged.
     */
    private static boolean infoLogging = Boolean.getBoolean("tfo.common.filesystem.info");
    public static synchronized CustomFileSystemInfo create(String m_uri,
                                                           String m_rootPath,
                                                           String m_username,
                                                           String m_password,
                                                           String m_realProtocol,
                                                           String m_displayName,
                                                           boolean m_isShowFileDialog,
                                                           String additionalData) {
        // Nulls become empty strings, so the stored fields and the uri + rootPath key are never
        // null.
        if (m_uri == null) {
            m_uri = "";
        }
        
        if (m_rootPath == null) {
            m_rootPath = "";
        }
        
        if (m_username == null) {
            m_username = "";
        }
        
        if (m_password == null) {
            m_password = "";
        }
        
        if (m_realProtocol == null) {
            m_realProtocol = "";
        }
        
        if (m_displayName == null) {
            m_displayName = "";
        }
        
        if (additionalData == null) {
            additionalData = "";
        }
        
        CustomFileSystem.getFileSystemInfos().get(m_uri + m_rootPath);

        CustomFileSystemInfo info = new CustomFileSystemInfo(m_uri, m_rootPath, m_username, m_password, m_realProtocol,
                    m_displayName, m_isShowFileDialog, additionalData);

        // A second entry with the same uri + rootPath replaces the earlier one.
        CustomFileSystem.getFileSystemInfos().put(m_uri + m_rootPath, info);
        // The real protocol becomes a scheme name that extractScheme accepts; an empty
        // realProtocol registers the empty name.
        CustomFileSystem.getProtocolNames().put(m_realProtocol, m_realProtocol);
        
        if (infoLogging) {
            TFLog.debug(Category.COMMON, info.toString());
        }

        return info;
    }

    /**
     * <p>
     * CustomFileSystemInfo 객체를 삭제한다.
     * </p>
     * 
     * @param filePath
     *            삭제할 파일시스템의 경로
     */
    public static synchronized void remove2(String filePath) {
        // Only valid paths are looked up, and the key from toKey must equal the uri + rootPath an
        // entry was stored under for it to be removed.
        if (FileSystemPaths.isValidPath(filePath)) {
            String key = FileSystemPaths.toKey(filePath);

            CustomFileSystemInfo info = (CustomFileSystemInfo) CustomFileSystem.getFileSystemInfos().remove(key);

            if (infoLogging) {
                TFLog.debug(Category.COMMON, "=== remove CustomFileSystemInfo :");
                TFLog.debug(Category.COMMON, info.toString());
            }
        }
    }

    /**
     * 접근을 시도하고자 하는 경로에 필요한 username 정보를 반환한다.
     * 등록된 URL과 연결을 시도하려는 URL을 비교해서 맞는 username이 있을 때는 반환한다.
     * @param checkingURL 접근하려는 URL
     * @return 일치하는 username, 없으면 빈 문자열
     */
    public static String findUsername(String checkingURL) {
        // Exact matches return at once; a prefix match only records the username and the scan goes
        // on, so the last prefix match in key order wins.
        String username = "";
        Map<String, CustomFileSystemInfo> fileSystemInfoMap = CustomFileSystem.getFileSystemInfos();

        synchronized (fileSystemInfoMap) {
            Iterator<String> it = fileSystemInfoMap.keySet().iterator();
            
            while (it.hasNext()) {
                CustomFileSystemInfo customFileSystemInfo = (CustomFileSystemInfo) CustomFileSystem.getFileSystemInfos().get(it.next());
                String storedURL = customFileSystemInfo.uri + customFileSystemInfo.rootPath;
                
                try {
                    // Only the first element of the split stored URL is compared against the
                    // checking URL.
                    String result[] = FileSystemPaths.splitRoot(storedURL);
                    String storedRoot = result[0];
                    if (checkingURL.equals(storedRoot)) {
                        return customFileSystemInfo.username;
                    }
                    
                    if ((checkingURL+"/").equals(storedRoot)) {
                        return customFileSystemInfo.username;
                    }
                    
                    if (checkingURL.startsWith(storedRoot)) {
                        username = customFileSystemInfo.username;
                    } else if ((checkingURL+"/").startsWith(storedRoot)) {
                        username = customFileSystemInfo.username;
                    }
                } catch (MalformedURLException e) {
                    if (infoLogging) {
                        TFLog.trace(Category.COMMON, e.getMessage(), e);
                    }
                    
                    return "";
                }
            }
        }
        
        return username;
    }
}
