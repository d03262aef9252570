/*
 * Mutable attribute set backed by a SparseArray from int attribute keys to values, plus a level
 * that starts at -1. It has no resolve parent: getResolveParent returns null and setResolveParent
 * does nothing, so local and resolved lookups agree. Copies come from AttributeSetCache.
 */
package com.tf.show.doc.text;

import com.tf.common.util.algo.SparseArray;

import java.io.Serializable;

/**
 * <p>Attributeset 를 쉽게 사용할 수 있는 
 * 메서드들이 있는 클래스입니다.</p>
 *
 */
public class SimpleAttributeSet implements MutableAttributeSet, Serializable, Cloneable {
    
    private static final long serialVersionUID=1009461819740432699L;
    public static final AttributeSet2 EMPTY = EmptyAttributeSet.EMPTY;
    
    // Container
    protected SparseArray<Object> hashtable = new SparseArray<Object>();
    /**
     * -1 means no level; removeAttributes(this) resets it to -1, as does
     * AttributeSetCache.recycle.
     */
    protected int level = -1;
    //-----Methods----------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void addAttribute(int nameAttr, Object value) {
        hashtable.put(nameAttr, value);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void addAttributes(AttributeSet2 attributeSet2) {
        // The level is taken even when the source has no attributes. Keys from the source
        // overwrite matching ones, and keys it lacks stay. The source is cast to
        // MutableAttributeSet to read each value.
        level = attributeSet2.getLevel();
        int[] names = attributeSet2.getAttributeNames();
        if (names == null || names.length == 0) return;
    	for( int n :names)
        {
            hashtable.put(n, ( ( MutableAttributeSet ) attributeSet2 ).getAttribute(n));
            
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final AttributeSet2 copyAttributes() {
        return AttributeSetCache.obtainCopy(this );
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if( this == obj)return true;
        if (!(obj instanceof AttributeSet2)) {
            return false;
        }
        return isEqual((AttributeSet2)obj);
    }
    
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final Object getAttribute(int nameAttr)
    {
        return hashtable.get(nameAttr);
    }
    
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final Object getLocalAttribute(int nameAttr)
    {
        return getAttribute(nameAttr);
    }
    
    /**
     * <p>속성 개수를 리턴합니다.</p>
     */
    public final int getAttributeCount() {
        return hashtable.size();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getAttributeNames() {
       // An empty set yields a zero-length array, not null.
       int length =  hashtable.size();
       int[] result = new int[length];
       for( int i=0;i<length;++i)
       {
           result[i] = hashtable.keyAt(i);
       }
       return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final AttributeSet2 getResolveParent() {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
    	// An empty set hashes to EMPTY's value, 0.
    	if( hashtable.size() == 0 )
    	{
    		return SimpleAttributeSet.EMPTY.hashCode();
    	}
    	 return hashtable.hashCode();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isDefined(int nameAttr) {
        // A key stored with a null value counts as undefined.
        return hashtable.get(nameAttr) != null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isEqual(AttributeSet2 attributeSet2) {
        // Only another SimpleAttributeSet can match, never EMPTY, and level is not compared.
        if(attributeSet2 == EMPTY || !(attributeSet2 instanceof SimpleAttributeSet)) {
        	return false;
        } 
        // 빠르고 간단하게 비교해보자.
        SparseArray<Object> t1 = hashtable;
        SparseArray<Object> t2 = ((SimpleAttributeSet) attributeSet2).hashtable;
        if(t2 == null || t1.size() != t2.size()) {
            return false;
        }
        // gc runs when mGarbage is set, before mValues is read directly by index.
        if(t1.mGarbage) t1.gc();
        if(t2.mGarbage) t2.gc();

        for(int i=0; i < t1.mSize; i++) {
            Object a = t1.mValues[ i ];
            Object b = t2.mValues[ i ];
            if(t1.keyAt(i) != t2.keyAt(i)) {
                return false;
            }
            // A null value in this set matches whatever the other holds at that key.
            if(a != b && a != null && !a.equals(b)) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeAttribute(int nameAttr) {
        hashtable.delete(nameAttr);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeAttributes(AttributeSet2 attributeSet2) {
        // Passing the set itself clears it, which AttributeSetCache.recycle relies on.
        if(attributeSet2 == this){
        	hashtable.clear();
            level = -1;
            return;
        }
        
        int[] names = attributeSet2.getAttributeNames();
        if(names == null) {
            return;
        }

        for( int n : names)
        {
            // A key is removed only where both sets hold equal values: if the argument maps key 5
            // to red and this set maps it to blue, key 5 stays.
            if( attributeSet2.getAttribute(n).equals( getAttribute(n)))
            {
                this.removeAttribute(n);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void setResolveParent(AttributeSet2 resolveParent) {
    }
    
    @Override
    public final void setLevel(int level) {
        this.level = level;
    }
    
    @Override
	public final int getLevel() {
		return this.level;
	}
    
    /**
     * <p>Text 를 출력합니다.</p>
     * 
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Object a = null;
        String s;
        int key;
        // Each entry prints as AttributeUtil.nameOf(key)(key); a nested attribute set prints as a
        // hex hash and " @" instead of its contents.
        for(int i = 0; i < getAttributeCount(); i++) {
            key = hashtable.keyAt(i);
            a = hashtable.get(key);
            s = AttributeUtil.nameOf(key)+"("+key+")";
            if(a instanceof AttributeSet2) {
                sb.append( s);
                sb.append( Integer.toHexString( a.hashCode() ) );
                sb.append( " @" );
            } else {
                sb.append( s);
                sb.append( "=" );
                sb.append( a);
                sb.append( "\n" );
            }
        }
        return sb.toString();
    }

}
