/*
 * Serves reads of one OLE stream from its VirtualStream, or from clonedBinary when that is set.
 * Single bytes and ranges go straight to the stream's block cache, the input stream is a
 * PdfEncrypter over the same stream, and copyRange writes a slice into a temporary file made by
 * the document session and returns it as a file-backed binary.
 */
package com.tf.fastole2;

import com.tf.io.Seekable;
import com.seltatec.io.BinarySource;
import com.seltatec.io.CopyableBinary;
import com.seltatec.io.EntryNames;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 *  A read-only binary over a stream of an OLE file. A range of it can be
 *  copied to a temporary file.
 */
public class TFRoBinary extends RoBinary implements CopyableBinary {
	private VirtualStream virtualStream;
	
	private BinarySource documentSession;
	
	private boolean isCopy;
	private RoBinary clonedBinary;
	
	public TFRoBinary(VirtualStream virtualStream, BinarySource documentSession) {
		this.virtualStream = virtualStream;
		this.documentSession = documentSession;
	}
	
	@Override
	public final void open() {
		VirtualStream.initialize();
	}
	
	@Override
    public final InputStream getInputStream() {
    	return clonedBinary == null ? new PdfEncrypter(virtualStream) : clonedBinary.getInputStream();
    }

    @Override
    public final byte byteAt(int pos) {
    	if (clonedBinary == null) {
    		// Reuses the stream's one-byte buffer, cleared before each read; the static readCount
    		// counts these calls.
    		VirtualStream.readCount++;
    		byte[] buffer = virtualStream.buffer;
    		buffer[0]= (byte) 0;
    		
			int nReadBytes= virtualStream.internalReadBytes(pos, buffer, 0, 1);
    		if (nReadBytes != -1) {
    			return buffer[0];
    		} else {
    			return -1;
    		}
		} else {
	    	return clonedBinary.byteAt(pos);
		}
    }

    /** {@inheritDoc} */
    @Override
    public final byte[] toByteArray() {
        return readAll();
    }

    @Override
    public final int getSize() {
    	return clonedBinary == null ? virtualStream.size : clonedBinary.getSize();
    }
	
    @Override
    public final byte[] getBytes(int pos, int len) {
        byte[] data = null;
        // An len of zero or less returns null rather than an empty array.
        if (len > 0) {
        	if (clonedBinary == null) {
        		data = new byte[len];
        		// The returned count is not checked, so bytes past the stream's end stay zero.
        		virtualStream.read(pos, data, 0, len);
        	} else {
        		data = clonedBinary.readAll();
        	}
        }
		return data;
	}

    
	@Override
	public final boolean isCopy() {
		return isCopy;
	}
	
	@Override
	public final RoBinary copyRange(int pos, int length) {
		// Returns null when copying fails.
		return copyToTempFile(documentSession, pos, length);
	}
	
	private FileRoBinary copyToTempFile(BinarySource session, int pos, int length) {
    	FileRoBinary copyOfStream = null;
    	InputStream in = null;
    	FileOutputStream out = null;
        // The input stream must be Seekable to move to pos before EntryNames.copy moves length
        // bytes. Any Throwable is printed and leaves the result null, and both streams are closed
        // in every case.
        try {
        	File tempFile = session.createTempFile(null);
			in = getInputStream();
        	out = new FileOutputStream(tempFile);
        	((Seekable)in).seek(pos);
        	EntryNames.copy(in, out, length);
        	copyOfStream = RoBinary.fromFile(tempFile);
        } catch (Throwable e) {
        	e.printStackTrace();
		} finally {
			EntryNames.closeQuietly(in);
			EntryNames.closeQuietly(out);
        }
        
        return copyOfStream;
    }

}
