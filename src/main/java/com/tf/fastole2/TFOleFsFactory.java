/*
 * Creates OLE file systems: openFileSystem reads the directory of an existing compound file, and
 * createWritableOleFileSystem starts an empty one around a new root entry. Opening builds a
 * PerThreadData for the file, lets DirectoryReader produce the root storage node and wraps both in
 * an OleFileSystem that is also stored on the session.
 */
package com.tf.fastole2;

import com.tf.base.DebugFlags;
import com.seltatec.io.BinarySource;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.IOleFileSystem;
import com.seltatec.ole.IWritableOleFileSystemFactory;
import com.seltatec.ole.WritableOleFileSystem;

import java.io.File;

public class TFOleFsFactory implements IWritableOleFileSystemFactory {
    
	@Override
	public IOleFileSystem openFileSystem(RoBinary entry, BinarySource session) {
		
	  //For debug
	  if (DebugFlags.isEnabled()) {
		  DebugFlags.log("[TFOleFsFactory] Session Uri: " + session.getUriString());
	  }
	  
	  // Only file-backed entries are accepted; any other RoBinary fails this cast.
	  File file = ((FileRoBinary)entry).srcFile;
	  
	  PerThreadData perThreadData = new PerThreadData(file);
	  perThreadData.session = session;
	  
	  DirectoryReader dfr = new DirectoryReader();
	  
	  StorageNode rootDirectory = dfr.read(perThreadData);
	  
      OleFileSystem fileSystem = new OleFileSystem(rootDirectory, perThreadData);
      
      // The file system is stored on the session under "session.importFileSystem" as well as
      // returned.
      session.setAttribute("session.importFileSystem", fileSystem);
      
      return fileSystem;		
	  	
    }

	@Override
    public WritableOleFileSystem createWritableOleFileSystem() {
		
		DirectoryRecord rootDirRecord = new DirectoryRecord();
		rootDirRecord.name = "Root Entry";
		// In the compound file format type 5 marks the root storage and color 1 is black; -1 means
		// no sibling or child.
		rootDirRecord.type = 5;
		rootDirRecord.color = 1;
		rootDirRecord.size = 0;
		rootDirRecord.leftSibling = -1;
		rootDirRecord.rightSibling = -1;
		rootDirRecord.child = -1;
		rootDirRecord.startBlock = 0;
		rootDirRecord.classId = new org.apache.poi.hpsf.ClassID();
		
        OleStorage rootDirectory = new OleStorage(rootDirRecord, null);      
        return new TFWritableOleFileSystem(rootDirectory);
    }
}
