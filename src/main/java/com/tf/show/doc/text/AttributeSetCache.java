/*
 * Hands out SimpleAttributeSet instances from a shared pool and takes them back through recycle.
 * obtain pops a pooled set or creates a CachedSimpleAttributeSet when the pool is empty, and
 * obtainCopy also fills the set from a source. recycle empties a set and pushes it back. The pool
 * is a static list guarded by the singleton's lock.
 */
package com.tf.show.doc.text;

import com.tf.common.util.algo.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class AttributeSetCache {
	private static AttributeSetCache instance = new AttributeSetCache();
	private static List<MutableAttributeSet>  pool = new ArrayList(2);
	
	public static SimpleAttributeSet obtain() {
		return instance.create();
	}
	
	public static SimpleAttributeSet obtainCopy(AttributeSet2 attr) {
		return instance.createCopy(attr);
	}
	
	private SimpleAttributeSet create() {
		synchronized (this) {
			int cnt = pool.size();
			if (cnt > 0) {
				return (SimpleAttributeSet)pool.remove(cnt - 1);
			}
		}
		
		return new CachedSimpleAttributeSet();
	}
	
	/**
	 * A SimpleAttributeSet source has its level copied and its SparseArray cloned. Any other
	 * source is copied key by key through addAttributes, which also takes its level. A null source
	 * gives an empty set.
	 */
	private SimpleAttributeSet createCopy(AttributeSet2 attr) {
		synchronized (this) {
			int cnt = pool.size();
			if (cnt > 0) {
				SimpleAttributeSet newAttr = (SimpleAttributeSet)pool.remove(cnt - 1);
				if (attr != null) {
				    if (attr instanceof SimpleAttributeSet) {
                        newAttr.level = ((SimpleAttributeSet)attr).level;
                        newAttr.hashtable = ((SimpleAttributeSet)attr).hashtable.clone();
				    } else {
	                    newAttr.addAttributes(attr);
				    }
				}
				return newAttr;
			}
		}
		
		SimpleAttributeSet newAttr = new CachedSimpleAttributeSet();
		
		if (attr != null) {
            if (attr instanceof SimpleAttributeSet) {
                newAttr.level = ((SimpleAttributeSet)attr).level;
                newAttr.hashtable = ((SimpleAttributeSet)attr).hashtable.clone();
            } else {
                newAttr.addAttributes(attr);
            }
		}
		
		return newAttr;
	}
	
	/**
	 * <p>캐시에서 얻은 속성 집합을 비우고 풀에 반환합니다.</p>
	 */
	public static void recycle(MutableAttributeSet attr) {
		AttributeSetCache cache = instance;
		// Only sets this cache created are pooled; any other set is ignored. Passing the set to
		// its own removeAttributes clears every entry.
		if (attr instanceof CachedSimpleAttributeSet) {
			synchronized (cache) {
				attr.removeAttributes(attr);
				attr.setLevel(-1);
				pool.add((CachedSimpleAttributeSet)attr);
			}
		}
	}

	
	private static class CachedSimpleAttributeSet extends SimpleAttributeSet{
		
	}
}
