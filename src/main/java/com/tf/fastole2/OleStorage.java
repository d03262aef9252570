/*
 * Builds a writable OLE directory tree under one storage node. addStorageEntry and addStreamEntry
 * each create a DirectoryRecord of type 1 or 2 with no siblings, no child and start block 0, link
 * it under this node's record, and wrap it in children as an OleStorage or a PdfSubStream.
 * copyStorageFrom uses these to rebuild a source storage: it adds a storage with the same name and
 * CLSID, then copies each named entry into it, streams through copyStreamFrom and sub-storages
 * through the new target's copyStorageFrom.
 */
package com.tf.fastole2;

import org.apache.poi.hpsf.ClassID;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.Entry;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;
import com.seltatec.ole.WritableStorageEntry;

/**
 * Each add keeps two structures in step: the new DirectoryRecord is linked under record, and its
 * wrapper is added to children.
 */
public final class OleStorage extends StorageNode implements WritableStorageEntry {
	
	
	/**
	 * parent is null for a root storage, as the factory's writable file system passes it.
	 */
	OleStorage(DirectoryRecord record, StorageEntry parent) {
		super(record, parent);
	}

	@Override
	public final void setCLSID(byte[] classId) {
		// Replaces this node's class ID, read from classId starting at offset 0.
		record.classId = new ClassID(classId, 0);
	}

    @Override
	public final WritableStorageEntry addStorageEntry(String name, byte[] clsid) {
    	
    	DirectoryRecord directoryRecord = new DirectoryRecord();
    	directoryRecord.name = name;
    	directoryRecord.type = 1;
    	directoryRecord.color = 1;
    	directoryRecord.size = 0;
    	directoryRecord.leftSibling = -1;
    	directoryRecord.rightSibling = -1;
    	directoryRecord.child = -1;	
    	directoryRecord.startBlock = 0;
    	// clsid must hold a class ID starting at offset 0.
    	directoryRecord.classId = new ClassID(clsid, 0);
    	
    	record.addChild(directoryRecord);
    	
    	OleStorage directory = new OleStorage(directoryRecord, this);
        children.add(directory);
        return directory;
    }

	@SuppressWarnings("deprecation")
	@Override
	public final StreamEntry addStreamEntry(final String streamName, final RoBinary buf) {
		
		// The recorded size is buf's size at the time the stream is added.
		final int length = buf.getSize();
		
    	DirectoryRecord streamRecord = new DirectoryRecord();
    	streamRecord.name = streamName;
    	streamRecord.type = 2;
    	streamRecord.color = 1;
    	streamRecord.size = length;
    	streamRecord.leftSibling = -1;
    	streamRecord.rightSibling = -1;
    	streamRecord.child = -1;
    	streamRecord.startBlock = 0;
    	streamRecord.classId = new ClassID();
    	
    	record.addChild(streamRecord);
    	
        PdfSubStream stream = new PdfSubStream(streamRecord, this, buf);
        children.add(stream);
        
        return stream;
    }


	@Override
	public final WritableStorageEntry copyStorageFrom(final StorageEntry sourceStorage) {
		// The target is added before any entry is copied, so every copy lands under it; for an
		// OleStorage target, nested storages recurse the same way.
		WritableStorageEntry targetStorage = addStorageEntry(
				sourceStorage.getName(), sourceStorage.getCLSID());
		
		String[] entryNames = sourceStorage.getEntryNames();
		for (String entryName : entryNames) {
			Entry copyableEntry = sourceStorage.getEntry(entryName);
			// Entries that aren't streams are treated as storages, so an entry that is neither
			// throws ClassCastException at the cast.
			if (copyableEntry.isStream()) {
				targetStorage.copyStreamFrom((StreamEntry)copyableEntry);
			} else {
				targetStorage.copyStorageFrom((StorageEntry)copyableEntry);
			}
		}
		
		return targetStorage;
	}
	
	@Override
	public final StreamEntry copyStreamFrom(final StreamEntry sourceStream) {
		// The new stream takes the source's name and binary.
		return addStreamEntry(sourceStream.getName(), sourceStream.getBinary());
	}

}
