/*
 * Keeps four static free lists, of ElementSpec, ElementChange, Vector and Stack objects, so
 * document edits can reuse them instead of allocating. Each obtain method pops the last pooled
 * object under the singleton's lock, then resets or clears it, or creates a new one if that list
 * is empty. Each recycle method pushes an object back under the same lock. Objects are
 * reinitialised when handed out, not when returned, so a recycled object keeps its old contents
 * until it is reused.
 */
package com.tf.show.doc.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * 자주 사용하면서, 자원의 낭비가 심한 객체들에 대해
 * 풀링을 수행해준다.
 */
public final class ObjectPool {
    
    private static ObjectPool instance = new ObjectPool();
    private static List<DefaultStyledDocument.ElementSpec>  specPool = new ArrayList(2);
    private static List<ElementChange>  changePool = new ArrayList(2);
    private static List<Vector<ElementChange>>  vectorPool = new ArrayList(2);
    private static List<Stack<ElementChange>>  stackPool = new ArrayList(2);
    
    //------------------------------------------------------------------------------
    
    
    /**
     * <p>AttributeSet 이 추가된 ElementSpec 을 생성한다.</p>
     * 
     */
    public static DefaultStyledDocument.ElementSpec obtainSpec(AttributeSet2 attrs, short type, char[] content, int offset,
            int length) {
        // Content specs are always created with ContentType, whatever type is passed.
        return instance.createSpec(attrs, DefaultStyledDocument.ElementSpec.ContentType, content, offset, length);
    }
    
    
    /**
     * <p>풀링을 사용하여 ElementSpec 을 얻는다.</p>
     * 
     */
    public static DefaultStyledDocument.ElementSpec obtainSpecWithLength(AttributeSet2 attrs, short type, int length) {
        // ContentType is used whatever type is passed, with no content array and offset 0, so the
        // spec carries only attributes and a length.
        return instance.createSpec(attrs, DefaultStyledDocument.ElementSpec.ContentType, null, 0, length);
    }
    
    
    /**
     * <p>Paragraph 에서 EndTag 를 위한 ElementSpec 을 생성한다.</p>
     * 
     */
    public static DefaultStyledDocument.ElementSpec obtainSpecOfType(AttributeSet2 attrs, short type) {
        // Only this obtain method passes the caller's type through; the spec has no content and
        // zero length.
        return instance.createSpec(attrs, type, null, 0, 0);
    }
    
    
    private DefaultStyledDocument.ElementSpec createSpec(AttributeSet2 attrs, short type, char[] content, int offset,
            int length) {
        
        // Popping from the end of the ArrayList avoids shifting the other elements. A pooled spec
        // is given the new arguments through reset before it is returned.
        synchronized (this) {
            int cnt = specPool.size();
            if (cnt > 0) {
                DefaultStyledDocument.ElementSpec spec = specPool.remove(cnt - 1);
                spec.reset(attrs, type, content, offset, length);
                return spec;
            }
        }
        
        // Construction runs outside the lock because it touches no pooled state.
        return new DefaultStyledDocument.ElementSpec(attrs, type, content, offset, length);
    }
    
    
    /**
     * <p>발생하는 변화를 재빨리 담을 수 있게 만들어 두는 객체. 풀링을 사용해주면 좋음. </p>
     * 
     */
    public static ElementChange obtainChange(Element2 element, int index, boolean insert) {
        return instance.createChange(element, index, insert);
    }
    
    
    private ElementChange createChange(Element2 element, int index, boolean insert) {
        synchronized (this) {
            int cnt = changePool.size();
            if (cnt > 0) {
                ElementChange change = changePool.remove(cnt - 1);
                // reset also clears the change's added and removed vectors, so a reused change
                // starts empty.
                change.reset(element, index, insert);
                return change;
            }
        }
        return new ElementChange(element, index, insert);
    }
    
    //-------------------------------------------------------------------------------
    
    public static Vector<ElementChange> obtainVector() {
        return instance.createVector();
    }
    
    
    private Vector<ElementChange> createVector() {
        synchronized (this) {
            int cnt = vectorPool.size();
            if (cnt > 0) {
                Vector<ElementChange> vector = vectorPool.remove(cnt - 1);
                // Cleared on the way out, since recycleVector adds vectors as they are.
                vector.clear();
                return vector;
            }
        }
        
        return new Vector<ElementChange>(); 
    }
    
    //-------------------------------------------------------------------------------
    
    public static Stack<ElementChange> obtainStack() {
        return instance.createStack();
    }
    
    private Stack<ElementChange> createStack() {
        synchronized (this) {
            int cnt = stackPool.size();
            if (cnt > 0) {
                Stack<ElementChange> stack = stackPool.remove(cnt - 1);
                // Cleared on the way out, since recycleStack adds stacks as they are.
                stack.clear();
                return stack;
            }
        }
        
        return new Stack<ElementChange>();
    }
    
    //-------------------------------------------------------------------------------
    
    public static void recycleSpec(DefaultStyledDocument.ElementSpec spec) {

        // Locks the singleton, the same monitor createSpec takes with synchronized (this), so
        // pushes and pops on specPool never interleave.
        synchronized (instance) {
            specPool.add(spec);
        }
    }
    
    
    public static void recycleChange(ElementChange change) {
        synchronized (instance) {
            changePool.add(change);
        }
    }
    
    
    public static void recycleVector(Vector<ElementChange> vector) {
        synchronized (instance) {
            vectorPool.add(vector);
        }
    }
    
    
    public static void recycleStack(Stack<ElementChange> stack) {
        synchronized (instance) {
            stackPool.add(stack);
        }
    }
}
