/*
 * Wraps a peer java.io.File as a file object whose calls are almost all forwarded to that peer,
 * with path strings and names passed through CustomFileSystem.mapPath on the way out. canWrite
 * counts a file as writable when FileLocker already reports it locked. Otherwise the peer must be
 * writable, and then either be a directory or allow a short exclusive channel lock that is
 * released at once. lock2 opens the peer read-write and keeps that RandomAccessFile in thisLock
 * until unlock closes it. Equality compares CustomFileSystem display names when both sides pass
 * the isHidden check, and peers otherwise.
 */
package com.tf.io.custom.provider.local;

import com.tf.base.TFLog;
import com.tf.common.util.DeviceUtil;
import com.tf.io.custom.CustomFileSystem;
import com.tf.io.custom.LabeledResource;
import com.tf.io.custom.LockableFile;
import com.tf.io.FileObject;
import com.tf.io.FileLocker;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class LocalFileObject extends File implements LockableFile, LabeledResource, FileObject{
	private static final long serialVersionUID = 6396299671052789020L;
	/**
	 * Open handle kept from a successful lock2 until unlock, and null when nothing is held; any
	 * channel lock taken on it lasts as long as the handle stays open.
	 */
	private RandomAccessFile thisLock = null;


    /**
     * Target of almost all delegation; it keeps the path as given, while the superclass path is
     * always made absolute, so File methods not overridden here see the absolute form.
     */
    private File peer;


    public LocalFileObject(File fd){
    	super(fd.getAbsolutePath());
        this.peer = fd;
    }


    public LocalFileObject(String fd){
        this(new File(fd));
    }


    /**
     * Joins the parent's mapped absolute path and the child, adding a separator only when it is
     * missing: "/docs" or "/docs/" with "a.txt" both give "/docs/a.txt". The peer is built from
     * the parent's peer, not from that mapped string.
     */
    public LocalFileObject(LockableFile parent, String child){
    	super( (parent == null) ? child :
        		parent.getAbsolutePath().endsWith(File.separator) ?
    			parent.getAbsolutePath() + child :
    			parent.getAbsolutePath() + File.separator + child);
        if (parent == null) {
            this.peer = new File(child);

        } else if(parent instanceof LocalFileObject){


            this.peer = new File(((LocalFileObject)parent).peer, child);


        }else{
        	// Only a null parent or a LocalFileObject parent is accepted, since a peer is needed
        	// to build this peer.
        	throw new IllegalArgumentException ("invalid parent");
        }
    }
    
    public boolean canWrite(){
    	
    	// A lock that FileLocker already reports is taken as proof of write access, and no probe
    	// lock is tried.
    	boolean hasLock = FileLocker.isLocked(this);

		if( hasLock )
		{
			if(CustomFileSystem.verbose) {
				TFLog.debug(TFLog.Category.COMMON, "[LocalFileObject] canWrite-hasLock " + hasLock);	
			}
			return true;
		}
    	
    	boolean canWrite = peer.canWrite();

    	if(CustomFileSystem.verbose) {
    		TFLog.debug(TFLog.Category.COMMON, "[LocalFileObject] canWrite " + canWrite);
    	}

    	if ( canWrite )
    	{
    		// A directory cannot be opened as an output stream, so the canWrite flag alone decides
    		// for it.
    		if ( peer.isDirectory() )
    			return true;
    		
    		FileOutputStream fos = null;
			FileChannel channel = null;
			FileLock lock = null;

			try {
				// Append mode, so the probe never truncates the file; tryLock returns null while
				// another process holds a lock, and any exception is caught below and reported as
				// not writable.
				fos = new FileOutputStream(peer, true);
				channel = fos.getChannel();
				lock = channel.tryLock();

				if(lock != null)
				{
					if(CustomFileSystem.verbose) {
						TFLog.debug(TFLog.Category.COMMON, "[LocalFileObject] canWrite - tryLock : true ");	
					}
					return true;
				}
				else
				{
					if(CustomFileSystem.verbose) {
						TFLog.debug(TFLog.Category.COMMON, "[LocalFileObject] canWrite - isLocked ");	
					}
					return false;
				}

			} catch (Throwable e) {
				if (CustomFileSystem.verbose) {
					TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
				}
				return false;
			} finally {

				// Releases the probe lock before closing the channel and then the stream, so the
				// check leaves nothing held.
				if (null != lock) {
					try {
						lock.release();
						
					}

					catch (Exception e) {
						if (CustomFileSystem.verbose) {
							TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
						}
					}
					finally {
						
						if (fos != null) {
							try {
								channel.close();
							} catch (IOException e) {
								TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
							}
							try {
								fos.close();
							} catch (IOException e) {
								TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
							}
						}
					}
				}
				else
				{
					if (fos != null) {
						try {
							channel.close();
						} catch (IOException e) {
							TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
						}
						try {
							fos.close();
						} catch (IOException e) {
							TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
						}
					}
				}
			}
    	}

        // Reached only when the peer itself reports that it is not writable.
        return false;
    }


    public String getPath(){
        return CustomFileSystem.mapPath(peer.getPath());
    }


    public String getAbsolutePath(){


            return CustomFileSystem.mapPath(peer.getAbsolutePath());


    }


    public String getCanonicalPath() throws IOException{


            return CustomFileSystem.mapPath(peer.getCanonicalPath());


    }


    public String getParent(){


            return CustomFileSystem.mapPath(peer.getParent());


    }


    public String[] list(){


        String[] ret = peer.list();


        // peer.list gives null for a non-directory or an I/O error, and that null is passed on
        // unchanged.
        if(ret == null)
            return null;


        for(int i=0; i<ret.length; i++){
            // Each entry name is mapped in place in the array returned by the peer.
            ret[i] = CustomFileSystem.mapPath(ret[i]);
        }


        return ret;
    }


    private boolean isSharedIdentity() {


            return CustomFileSystem.isHidden(this, peer);


    }


    private String getIdentityKey() {


            return CustomFileSystem.getDisplayName(this, peer);


    }


    public boolean equals(Object obj){


        if (obj instanceof LocalFileObject) {


                // Display names are compared only when both objects pass the isHidden check; if
                // only one side does, the peers are compared instead.
                if (isSharedIdentity()) {


                    LocalFileObject oth = (LocalFileObject) obj;


                    if (oth.isSharedIdentity()) {


                        return getIdentityKey().equals(oth.getIdentityKey());


                    }


                }


                return peer.equals(((LocalFileObject)obj).peer);


        }


        return false;
    }


    @Override
    public final InputStream openInputStream() throws FileNotFoundException  {


            return new FileInputStream(peer);


    }


    @Override
    public final OutputStream openOutputStream() throws FileNotFoundException  {


            // No append flag, so any existing content is truncated when the stream opens.
            return new FileOutputStream(peer);


    }


    public boolean canRead(){


        return peer.canRead();
    }


    public boolean isDirectory(){


        return peer.isDirectory();
    }


    public boolean isFile(){


        return peer.isFile();
    }


    public boolean isHidden(){


        return peer.isHidden();
    }


    public boolean isAbsolute(){


        return peer.isAbsolute();
    }


    public boolean exists(){


        return peer.exists();
    }


    public long lastModified(){


        return peer.lastModified();
    }


    public long length(){


        return peer.length();
    }


    public boolean createNewFile() throws IOException{


        return peer.createNewFile();
    }


    public boolean delete(){


        return peer.delete();
    }


    public boolean mkdir(){


        return peer.mkdir();
    }


    public boolean mkdirs(){


        return peer.mkdirs();
    }


   public boolean setLastModified(long time){


        return peer.setLastModified(time);
    }


    public boolean setReadOnly(){


        return peer.setReadOnly();
    }


    public String getName(){


            return CustomFileSystem.mapPath(peer.getName());


    }


    public URL toURL(){


        try{


                return peer.toURI().toURL();


        }catch(MalformedURLException e){
            // The checked exception is wrapped so toURL can keep a signature without checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }


	@Override
	public final boolean lock2() throws IOException
	{
		// A peer that is not writable returns false and is never opened.
		if (peer.canWrite()) {
			FileLock fileLock = null;
			boolean locked = false;

			try {
		        // Mode "rw" creates the file if it does not exist.
		        thisLock = new RandomAccessFile(this.peer, "rw");

		        TFLog.debug(TFLog.Category.COMMON, "[LocalFileObject].lock() file=" + this.peer.getName());

		        // 파일 lock 이 지원되는 경우에만 채널에 lock 을 시도함.
				if (DeviceUtil.isFileLockSupported()) {
					// On success the file stays open in thisLock, holding the lock until unlock.
					if (null != (fileLock = thisLock.getChannel().tryLock())) {
						if (CustomFileSystem.verbose) {
							TFLog.debug(TFLog.Category.COMMON, "[LocalFileObject] canWrite - tryLock : true ");
						}
						locked = true;
						// The finally block still runs, but locked is true, so the handle holding
						// the lock stays open.
						return true;
					}
				}

			} catch (FileNotFoundException ex) {
				TFLog.trace(TFLog.Category.COMMON, ex.getMessage(), ex);
				// The handle is closed and cleared here, so the result at the end is false.
				if (thisLock != null) {
					thisLock.close();
					thisLock = null;
				}

			} catch (Throwable e) {
				if (CustomFileSystem.verbose) {
					TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
				}
			} finally {
				// When locking is unsupported or the lock was taken, nothing is closed here. The open
				// file stays in thisLock until unlock.
				if (DeviceUtil.isFileLockSupported() && thisLock != null && !locked) {
					if (fileLock != null) {
						try {
							fileLock.release();

						} catch (Exception e) {
							if (CustomFileSystem.verbose) {
								TFLog.trace(TFLog.Category.COMMON, e.getMessage(), e);
							}
						} finally {
							try {
								thisLock.getChannel().close();
							} catch (IOException ex) {
								TFLog.trace(TFLog.Category.COMMON, ex.getMessage(), ex);
							}
							try {
								thisLock.close();
							} catch (IOException ex) {
								TFLog.trace(TFLog.Category.COMMON, ex.getMessage(), ex);
							}
						}
					} else { // 별도로 lock 을 걸지 않았다면 thisLock 자체를 close 해줌.
						try {
							thisLock.getChannel().close();
						} catch (IOException ex) {
							TFLog.trace(TFLog.Category.COMMON, ex.getMessage(), ex);
						}
						try {
							thisLock.close();
						} catch (IOException ex) {
							TFLog.trace(TFLog.Category.COMMON, ex.getMessage(), ex);
						}
					}
					thisLock = null;
				}
			}
		} else {
			TFLog.debug(TFLog.Category.COMMON, "[LocalFileObject].lock() readonly file=" + this.peer.getName());
			return false;
		}
		
		// True only while the file stays open in thisLock, which happens when locking is
		// unsupported. A failed lock attempt clears thisLock.
		return thisLock != null;
	}


	@Override
	public final void unlock() throws IOException{
		// Closing the RandomAccessFile also closes its channel, which releases any lock taken on
		// it; calling unlock again does nothing.
		if (null != thisLock)  {
			thisLock.close();
			thisLock = null;
		}
        thisLock = null;
	}


    public String[] list(FilenameFilter filter){


        // Unlike list(), the filtered list and the listFiles methods below return the peer's names
        // or File objects unmapped.
        return peer.list(filter);
    }


    public File[] listFiles(){


        return peer.listFiles();
    }


    public File[] listFiles(FilenameFilter filter){


        return peer.listFiles(filter);
    }


    public File[] listFiles(FileFilter filter){


        return peer.listFiles(filter);
    }


    public File getAbsoluteFile(){


        // The result is a plain File from the peer, not a LocalFileObject, so later calls on it
        // skip mapPath and locking.
        return peer.getAbsoluteFile();
    }


    public File getCanonicalFile() throws IOException{


        return peer.getCanonicalFile();
    }


    public File getParentFile(){


        return peer.getParentFile();
    }


    public boolean renameTo(File dest){


        // Only the file on disk moves; this object's superclass path and its peer still name the
        // old path.
        return peer.renameTo(dest);
    }


    @Override
    public final String getLabel(){


            // Gives the peer's raw absolute path, not passed through mapPath the way
            // getAbsolutePath is.
            return peer.getAbsolutePath();


    }
}
