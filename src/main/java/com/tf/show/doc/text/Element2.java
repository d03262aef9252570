/*
 * Read-only view of a node in a document's element tree: offsets, attributes, parent, children by
 * index and leaf status.
 */
package com.tf.show.doc.text;

public interface Element2 {
	
	public Document2 getDocument();
	
	public Element2 getParentElement();
	
	public AttributeSet2 getAttributes();
	
	public int getElementIndex(int pos);
	
	public Element2 getElement(int index);
	
	public String getName();
	
	public int getStartOffset();
	
	public int getEndOffset();
	
	public int getElementCount();
	
	public boolean isLeaf();
	
	public int getDepth();
}
