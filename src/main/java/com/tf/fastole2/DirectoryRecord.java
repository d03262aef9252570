/*
 * Plain mutable fields with no checks of their own. A record read from a file links to other
 * records by id, while a record built in memory holds its child objects directly.
 */
package com.tf.fastole2;

import org.apache.poi.hpsf.ClassID;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an OLE directory: its name, type (1 storage, 2 stream, 5 root), red-black color,
 * siblings and child (directory ids, -1 for none), first sector, size and class id. A record made
 * in memory keeps its children in a list.
 */
final class DirectoryRecord {

    String name;
    int type;
    int color;
    int leftSibling = -1;
    int rightSibling = -1;
    int child = -1;
    int startBlock;
    int size;
    ClassID classId;

    /**
     * Children stay in the order addChild was called.
     */
    final List<DirectoryRecord> children = new ArrayList<DirectoryRecord>();

    void addChild(DirectoryRecord record) {
        children.add(record);
    }

}
