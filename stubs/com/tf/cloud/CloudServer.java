package com.tf.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the cloud storage server that the file manager's online client talks to (the real
 * server can't be had). It keeps each account's files in a folder on this machine: the folder
 * named by the system property "tf.cloud.root" (else "tf-cloud" in the temporary folder) holds one
 * folder per account, and "&lt;account&gt;.password" beside it holds the account's password.
 * Logging in gives a session token that every other call needs; paths are account-relative
 * ("/" is the account's top folder) and can't leave the account's folder.
 */
public final class CloudServer {

    /** One file or folder of an account. */
    public static final class Entry {
        public final String path;
        public final boolean directory;
        public final long size;
        public final long modified;

        Entry(String path, File f) {
            this.path = path;
            this.directory = f.isDirectory();
            this.size = f.isDirectory() ? 0 : f.length();
            this.modified = f.lastModified();
        }
    }

    private static CloudServer instance;

    private final File root;
    private final HashMap<String, String> sessions = new HashMap<String, String>();

    private CloudServer(File root) {
        this.root = root;
    }

    public static synchronized CloudServer get() {
        String dir = System.getProperty("tf.cloud.root");
        File r = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "tf-cloud");
        if (instance == null || !instance.root.equals(r)) {
            instance = new CloudServer(r);
        }
        return instance;
    }

    /**
     * @return a session token
     * @throws IOException when the account doesn't exist or the password is wrong
     */
    public synchronized String login(String account, String password) throws IOException {
        if (account == null || account.isEmpty() || account.contains("/") || account.startsWith(".")) {
            throw new IOException("no such account");
        }
        File pw = new File(root, account + ".password");
        File home = new File(root, account);
        if (!pw.isFile() || !home.isDirectory()) {
            throw new IOException("no such account");
        }
        String stored = new String(Files.readAllBytes(pw.toPath()), StandardCharsets.UTF_8).trim();
        if (!stored.equals(password)) {
            throw new IOException("wrong password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    public synchronized void logout(String token) {
        sessions.remove(token);
    }

    public synchronized boolean isValid(String token) {
        return token != null && sessions.containsKey(token);
    }

    private synchronized File resolve(String token, String path) throws IOException {
        String account = token != null ? sessions.get(token) : null;
        if (account == null) {
            throw new IOException("not logged in");
        }
        File home = new File(root, account).getCanonicalFile();
        File f = new File(home, path == null ? "" : path).getCanonicalFile();
        if (!f.equals(home) && !f.getPath().startsWith(home.getPath() + File.separator)) {
            throw new IOException("outside the account: " + path);
        }
        return f;
    }

    private static String child(String folder, String name) {
        return (folder.endsWith("/") ? folder : folder + "/") + name;
    }

    public List<Entry> list(String token, String folder) throws IOException {
        File dir = resolve(token, folder);
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + folder);
        }
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (File f : files) {
            entries.add(new Entry(child(folder, f.getName()), f));
        }
        return entries;
    }

    public void download(String token, String path, File target) throws IOException {
        File f = resolve(token, path);
        if (!f.isFile()) {
            throw new IOException("not a file: " + path);
        }
        copy(f, target);
    }

    /**
     * Stores a local file in the folder under the given name.
     * @return the new file's path
     */
    public String upload(String token, File source, String folder, String name) throws IOException {
        File dir = resolve(token, folder);
        if (!dir.isDirectory()) {
            throw new IOException("not a folder: " + folder);
        }
        String path = child(folder, name);
        copy(source, resolve(token, path));
        return path;
    }

    public String mkdir(String token, String folder, String name) throws IOException {
        String path = child(folder, name);
        File f = resolve(token, path);
        if (f.exists() || !f.mkdir()) {
            throw new IOException("can't make " + path);
        }
        return path;
    }

    public void delete(String token, String path) throws IOException {
        File f = resolve(token, path);
        if (f.equals(resolve(token, "/")) || !deleteTree(f)) {
            throw new IOException("can't delete " + path);
        }
    }

    public String rename(String token, String path, String newName) throws IOException {
        File f = resolve(token, path);
        String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        String newPath = child(parent.isEmpty() ? "/" : parent, newName);
        File to = resolve(token, newPath);
        if (!f.exists() || to.exists() || !f.renameTo(to)) {
            throw new IOException("can't rename " + path);
        }
        return newPath;
    }

    /**
     * Copies a file or folder into another folder of the same account.
     */
    public String copy(String token, String path, String folder) throws IOException {
        File f = resolve(token, path);
        String newPath = child(folder, f.getName());
        File to = resolve(token, newPath);
        if (!f.exists() || to.exists() || to.getPath().startsWith(f.getPath() + File.separator)) {
            throw new IOException("can't copy " + path);
        }
        copyTree(f, to);
        return newPath;
    }

    public String move(String token, String path, String folder) throws IOException {
        File f = resolve(token, path);
        String newPath = child(folder, f.getName());
        File to = resolve(token, newPath);
        if (!f.exists() || to.exists() || !f.renameTo(to)) {
            throw new IOException("can't move " + path);
        }
        return newPath;
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdir()) {
                throw new IOException("can't make " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File c : children) {
                    copyTree(c, new File(to, c.getName()));
                }
            }
        } else {
            copy(from, to);
        }
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        return f.delete();
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
