package com.tf.show.doc.text;

import java.io.Serializable;

public class StyleContext implements Serializable{
    
    /**
     * <p>Attributes 값을 Mutable 시켜서 추가로 값을 설정할 수 있도록 만듭니다.</p>
     * 
     */
    static MutableAttributeSet toMutable(AttributeSet2 attr){
        // Mutable sets are returned as they are, so edits reach the caller's set. EMPTY and
        // read-only sets are replaced by a pooled copy.
        if( attr instanceof MutableAttributeSet && attr != SimpleAttributeSet.EMPTY ) {
            return (MutableAttributeSet)attr;
        } else {
            return AttributeSetCache.obtainCopy(attr);
        }
    }
}
