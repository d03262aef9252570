/*
 * Reads a PDF number tree, starting from its root dictionary, into one sorted map from integer
 * keys to values. The constructor builds a NumberTreeNode for the root, and that node builds nodes
 * for its /Kids dictionaries in turn and reads its /Nums pairs. NumberTreeCollector then walks the
 * finished node tree depth-first and merges each childless node's map into entries. openNodes
 * holds only the dictionaries on the current construction path, so a kid that points back to an
 * ancestor is skipped instead of recursed into forever.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Point;

import java.util.IdentityHashMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * PDF Number Tree
 * 
 */
public final class NumberTree {

	public static enum NODETYPE {
		ROOT, INTERMEDIATE, LEAF, UNKNOWN
	}

	private final int LIMIT = 45;
	public final String messages[] = {
			"[NT0] Invalid NumberTree ROOT",
			"[NT1] Invalid Nums",
			"[NT2] Invalid Limits",
			"[NT3] Invalid Number Tree : Unknown Node"
	};

	
	private PDFDict root;
	private NumberTreeNode rootNode;
	
	private final IdentityHashMap<PDFDict, Boolean> openNodes = new IdentityHashMap<PDFDict, Boolean>();
	
	TreeMap<Integer, Object> entries;
	
	public NumberTree(PDFDict root) throws SyntaxException {
		this.root = root;		
		rootNode = new NumberTreeNode(this.root);
		
		// The node constructor tests the /Kids-or-/Nums exclusive case first and throws for shapes
		// it cannot classify, so a root only reaches this check as INTERMEDIATE: /Kids, /Nums and
		// /Limits all present.
		if(rootNode.type != NODETYPE.ROOT) {
			throw new SyntaxException(messages[0]);
		}
		
		NumberTreeCollector numberTreeCollector = new NumberTreeCollector();
		entries = numberTreeCollector.collect(rootNode);
	}
	
	/**
	 * One result map is shared across the recursive calls, and putAll lets a later leaf overwrite
	 * an equal key from an earlier one. Leaves are visited in /Kids array order.
	 */
	private final class NumberTreeCollector {
		private Vector<NumberTreeNode> nodes  = null;
		private TreeMap<Integer, Object> result = new TreeMap<Integer, Object>();
		
		public final TreeMap<Integer, Object> collect(NumberTreeNode node) {
			
			// A node with /Kids contributes only through its children, so any /Nums it also holds
			// is not collected.
			if(node.kids == null) {
				if(node.numberMap != null) {
					result.putAll(node.numberMap);
				}
			} else {
				Vector<NumberTreeNode> nodes = node.children;
				for(int i = 0; i < nodes.size(); i++) {
					collect(nodes.get(i));
				}
			}
			
			return result;
		}
	}
	
	private final class NumberTreeNode {
		private Integer maxKids = Integer.valueOf(10);
		
		PDFArray kids = null; 
		private PDFArray nums  = null;
		private PDFArray limits = null;
		
		private PDFDict dict = null;
		
		private NumberTreeNode parent = null;
		Vector<NumberTreeNode> children = null;
		
		TreeMap<Integer, Object> numberMap = null;
		private Point limitPoint = null;
		
		NODETYPE type = null;
		
		public NumberTreeNode(PDFDict dict) throws SyntaxException {			
			this.dict = dict;			
			
			kids = null;
			Object object = this.dict.getResolved("/Kids");
			if(object instanceof PDFArray) {
				kids = (PDFArray) object;
				// The finally block removes the mark even when a child throws, so the map never
				// keeps entries from an abandoned path.
				openNodes.put(this.dict, Boolean.TRUE);
				try {
					loadKids();
				} finally {
					openNodes.remove(this.dict);
				}
			}
			
			nums  = null;
			object = this.dict.getResolved("/Nums");
			if(object instanceof PDFArray) {
				nums = (PDFArray) object;
				loadNums();
			}
			
			limits = null;
			object = this.dict.getResolved("/Limits");		
			if(object instanceof PDFArray) {
				limits = (PDFArray) object;
				
				if(limits == null) {
					if(limits.items.size() == 2) {
						Object lower = limits.getResolved(0);
						if(lower instanceof Number) {
							object = limits.getResolved(1);
							if(object instanceof Number) {
								limitPoint = new Point(((Number) lower).intValue(), ((Number) object).intValue());
							}
						}
					} else {
						throw new SyntaxException(messages[2]);
					}
				}
			}
			
			// Every node, child or root, is classified the same way, so a child holding only /Kids
			// or only /Nums is typed ROOT rather than rejected.
			if(kids != null ^ nums != null) {
				/** ROOT NODE */				
				type = NODETYPE.ROOT;
				
			} else if(kids != null && limits != null) {
				/** INTERMEDIATE NODE */
				type = NODETYPE.INTERMEDIATE;
				
			} else if (nums != null && limits != null) {
				/** LEAF NODE */
				type = NODETYPE.LEAF;
				
			} else {
				/** ERROR */
				type = NODETYPE.UNKNOWN;
				throw new SyntaxException(messages[3]);
			}
		}
		
		private void loadKids() throws SyntaxException {
			if(kids == null) {
				return;
			}
			NumberTreeNode node = null;
			// maxKids only sets the initial capacity; the vector grows past ten kids.
			children = new Vector<NumberTreeNode>(maxKids.intValue());
			Object object = null;
			
			for(int i = 0; i < kids.items.size(); i++) {
				object = kids.getResolved(i);
				// Membership is by identity, so only the very same dictionary instance on the
				// current path counts as a cycle.
				if(object instanceof PDFDict && !openNodes.containsKey(object)) {
					node = new NumberTreeNode((PDFDict) object);
					node.parent = this;
					
					children.add(node);	
				}				
			}
		}
		
		private void loadNums() throws SyntaxException {
			if(nums == null) {
				return;
			}
			
			// /Nums must alternate key and value, so an odd length is rejected before anything is
			// stored.
			if(nums.items.size() % 2 != 0) {
				throw new SyntaxException(messages[1]);
			}
			
			numberMap = new TreeMap<Integer, Object>();
			Object object = null;
			int key = 0;
			
			for(int i = 0; i < nums.items.size(); i++) {
				// Even indexes set the key and odd indexes store the value. For [1 (a) 5 (b)] this
				// gives {1=(a), 5=(b)}. A non-number key leaves the previous key in place, so its
				// value overwrites that entry, or lands on key 0 when it comes first.
				switch(i % 2) {
				case 0:
					object = nums.getResolved(i);
					if(object instanceof Number) { 
						key = ((Number) object).intValue();
					}
					break;
				case 1:
					object = nums.getResolved(i);
					numberMap.put(Integer.valueOf(key), object);
					break;
				}
			}
		}
	}
}
