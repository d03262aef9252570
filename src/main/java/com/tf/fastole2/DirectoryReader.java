/*
 * Parses an OLE compound file from the RandomAccessFile of a PerThreadData slot into a tree of
 * StorageNode and PdfSubStream objects. read() first loads the header, then the FAT, mini FAT and
 * directory records into fields, and only then walks the directory tree from the root's child.
 * Every sector lookup goes through chain() over the FAT or mini FAT. Each stream is given a
 * VirtualStream holding only the file offsets of its blocks.
 */
package com.tf.fastole2;

import com.seltatec.ole.StorageEntry;
import com.tf.common.collection.IntList;

import org.apache.poi.hpsf.ClassID;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the header, the sector tables and the directory of an OLE compound file, and builds the
 * tree of its storages and streams. Streams are read later, block by block, through their
 * VirtualStream.
 */
final class DirectoryReader {

    private static final int END_OF_CHAIN = -2;
    private static final byte[] SIGNATURE = {
        (byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, (byte) 0x1A, (byte) 0xE1 };

    private RandomAccessFile file;
    private int sectorSize;
    private int miniSectorSize;
    private int miniCutoff;
    private int[] fat;
    private int[] miniFat;
    private int[] miniStreamSectors;
    private DirectoryRecord[] records;

    /** Reads the file of perThreadData; a file that is no OLE compound file fails. */
    StorageNode read(PerThreadData perThreadData) {
        // The file and every table filled below belong to this reader, so each call to read()
        // replaces the previous state.
        file = perThreadData.getSlot().source;
        try {
            readHeaderAndTables();
            DirectoryRecord root = records[0];
            // The root record's chain in the FAT holds the mini stream. This must be set before
            // fill(), because openStream() maps mini sectors through it.
            miniStreamSectors = chain(root.startBlock, fat);
            StorageNode rootNode = new StorageNode(root, null);
            // The seen array is indexed by record id and is shared by the whole walk, so no record
            // is added twice.
            fill(rootNode, root.child, perThreadData, new boolean[records.length]);
            return rootNode;
        } catch (IOException e) {
            throw new IllegalStateException("not a readable OLE file: " + perThreadData.file, e);
        }
    }

    private void readHeaderAndTables() throws IOException {
        byte[] header = new byte[512];
        file.seek(0);
        file.readFully(header);
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (header[i] != SIGNATURE[i]) {
                throw new IOException("no OLE signature");
            }
        }
        // The header stores sector sizes as powers of two. For example, 9 gives 1 << 9 = 512
        // bytes.
        sectorSize = 1 << u16(header, 0x1E);
        miniSectorSize = 1 << u16(header, 0x20);
        int fatSectorCount = i32(header, 0x2C);
        int firstDirSector = i32(header, 0x30);
        miniCutoff = i32(header, 0x38);
        int firstMiniFatSector = i32(header, 0x3C);
        int firstDifatSector = i32(header, 0x44);
        int difatSectorCount = i32(header, 0x48);

        IntList fatSectors = new IntList(fatSectorCount);
        // The header holds up to 109 FAT sector numbers. Any further ones come from the DIFAT
        // chain below.
        for (int i = 0; i < 109 && fatSectors.size < fatSectorCount; i++) {
            fatSectors.add(i32(header, 0x4C + 4 * i));
        }
        int difat = firstDifatSector;
        byte[] sector = new byte[sectorSize];
        for (int n = 0; n < difatSectorCount && difat >= 0 && fatSectors.size < fatSectorCount; n++) {
            readSector(difat, sector);
            // Each DIFAT sector keeps its last four bytes for the next DIFAT sector, so a 512-byte
            // sector yields 127 entries.
            int perSector = sectorSize / 4 - 1;
            for (int i = 0; i < perSector && fatSectors.size < fatSectorCount; i++) {
                fatSectors.add(i32(sector, 4 * i));
            }
            difat = i32(sector, sectorSize - 4);
        }

        int perSector = sectorSize / 4;
        // Each FAT sector holds sectorSize / 4 entries, for example 128 in a 512-byte sector.
        fat = new int[fatSectors.size * perSector];
        for (int s = 0; s < fatSectors.size; s++) {
            readSector(fatSectors.get(s), sector);
            for (int i = 0; i < perSector; i++) {
                fat[s * perSector + i] = i32(sector, 4 * i);
            }
        }

        // A negative first mini FAT sector means there is no mini FAT, so the table stays empty.
        int[] miniFatSectors = firstMiniFatSector >= 0 ? chain(firstMiniFatSector, fat) : new int[0];
        miniFat = new int[miniFatSectors.length * perSector];
        for (int s = 0; s < miniFatSectors.length; s++) {
            readSector(miniFatSectors[s], sector);
            for (int i = 0; i < perSector; i++) {
                miniFat[s * perSector + i] = i32(sector, 4 * i);
            }
        }

        int[] dirSectors = chain(firstDirSector, fat);
        // Directory records are 128 bytes each, so a 512-byte sector holds 4.
        int perDirSector = sectorSize / 128;
        records = new DirectoryRecord[dirSectors.length * perDirSector];
        for (int s = 0; s < dirSectors.length; s++) {
            readSector(dirSectors[s], sector);
            for (int i = 0; i < perDirSector; i++) {
                records[s * perDirSector + i] = readRecord(sector, i * 128);
            }
        }
        // Record 0 must be the root entry, type 5, or the file is rejected.
        if (records.length == 0 || records[0].type != 5) {
            throw new IOException("no root entry");
        }
    }

    private DirectoryRecord readRecord(byte[] b, int off) {
        DirectoryRecord r = new DirectoryRecord();
        // The stored length is in bytes and includes a terminating char, and it is capped at 64.
        // For example, 12 gives 5 chars, and 0 gives an empty name.
        int nameLength = Math.min(64, u16(b, off + 0x40));
        int chars = Math.max(0, nameLength / 2 - 1);
        char[] name = new char[chars];
        for (int i = 0; i < chars; i++) {
            name[i] = (char) u16(b, off + 2 * i);
        }
        r.name = new String(name);
        r.type = b[off + 0x42];
        r.color = b[off + 0x43];
        r.leftSibling = i32(b, off + 0x44);
        r.rightSibling = i32(b, off + 0x48);
        r.child = i32(b, off + 0x4C);
        r.classId = new ClassID(b, off + 0x50);
        r.startBlock = i32(b, off + 0x74);
        r.size = i32(b, off + 0x78);
        return r;
    }

    /** Adds the entries of the red-black tree at id to node, in order, and their own entries. */
    private void fill(StorageNode node, int id, PerThreadData data, boolean[] seen) {
        // Out-of-range ids end the walk, and so do negative ones, which mark "no entry". A seen id
        // stops loops in a corrupt tree.
        if (id < 0 || id >= records.length || seen[id]) {
            return;
        }
        seen[id] = true;
        DirectoryRecord r = records[id];
        fill(node, r.leftSibling, data, seen);
        // Type 1 records become nested storages and type 2 records streams. Any other type is
        // skipped, along with its subtree.
        if (r.type == 1) {
            StorageNode child = new StorageNode(r, node);
            node.children.add(child);
            fill(child, r.child, data, seen);
        } else if (r.type == 2) {
            node.children.add(new PdfSubStream(r, node, new TFRoBinary(openStream(r, data), data.session)));
        }
        fill(node, r.rightSibling, data, seen);
    }

    private VirtualStream openStream(DirectoryRecord r, PerThreadData data) {
        IntList offsets = new IntList();
        int blockSize;
        // Streams smaller than the cutoff live in the mini stream and are read in mini-sector
        // blocks.
        if (r.size < miniCutoff) {
            blockSize = miniSectorSize;
            for (int mini : chain(r.startBlock, miniFat)) {
                int pos = mini * miniSectorSize;
                int sectorIndex = pos / sectorSize;
                if (sectorIndex >= miniStreamSectors.length) {
                    break;
                }
                // For example, with 64-byte mini sectors and 512-byte sectors, mini sector 10 is
                // at pos 640. That is 128 bytes into mini stream sector 1, at file offset
                // (miniStreamSectors[1] + 1) * 512 + 128.
                offsets.add((miniStreamSectors[sectorIndex] + 1) * sectorSize + pos % sectorSize);
            }
        } else {
            blockSize = sectorSize;
            for (int s : chain(r.startBlock, fat)) {
                // Sector s starts after the 512-byte-region header block, at (s + 1) * sectorSize.
                offsets.add((s + 1) * sectorSize);
            }
        }
        // The size is capped by the blocks actually found, so a short chain cannot claim more
        // bytes than it has.
        int size = Math.min(r.size, offsets.size * blockSize);
        return new VirtualStream(data, blockSize, offsets, 2, r.name, size);
    }

    /** The sectors of the chain that starts at start, stopping at its end or at a loop. */
    private static int[] chain(int start, int[] table) {
        IntList list = new IntList();
        int s = start;
        // Capping the length at table.length + 1 stops a chain that loops back on itself.
        while (s >= 0 && s < table.length && list.size <= table.length) {
            list.add(s);
            s = table[s];
        }
        // If start lies beyond the table and nothing was added, start alone is returned. For
        // example, a 128-entry table with start 200 gives [200].
        if (s >= 0 && s != END_OF_CHAIN && list.size == 0) {
            list.add(s);
        }
        return list.toArray();
    }

    private void readSector(int sector, byte[] buffer) throws IOException {
        file.seek((long) (sector + 1) * sectorSize);
        int n = 0;
        while (n < buffer.length) {
            int r = file.read(buffer, n, buffer.length - n);
            if (r < 0) {
                // A read past the end of the file fills the rest of the buffer with zeros instead
                // of failing.
                java.util.Arrays.fill(buffer, n, buffer.length, (byte) 0);
                break;
            }
            n += r;
        }
    }

    /**
     * Both helpers read little-endian values. i32 can return negative values, which the callers
     * treat as "no sector".
     */
    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static int i32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
