package com.tf.show.doc.text;

import com.tf.common.util.algo.SparseArray;
import com.tf.show.doc.text.event.ChangeListener;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 자주 사용하는 개념의 Option 은 같은 것끼리 모아두는 컨텍스트입니다.
 */
public class MasterStyleContext implements Serializable, Cloneable {
    
    /**
     * Styles keyed by their int name. Only names other than -1 are stored.
     */
    SparseArray<LogicalStyle> styles = new SparseArray<LogicalStyle>();
    private String name;
    
    
    /**
     * The name is only stored. clone does not carry it over.
     */
    public MasterStyleContext(String name) {
        this.name=name;
    }
    
    /**
     * Creates a style with the given parent. The style is
     * registered in the collection of defined styles unless
     * the name is -1.
     *
     */
    public final LogicalStyle addStyle(int nameAttr, LogicalStyle parent) {
        NamedStyle style = new NamedStyle(nameAttr, parent);
        // -1 makes an anonymous style: it is returned but never registered, so getStyle cannot
        // find it. Adding a style under a name already present replaces the earlier entry.
        if(nameAttr != -1) {
            styles.put(nameAttr, style);
        }
        return style;
    }

    /**
     * <p>스타일을 얻습니다.</p>
     *
     * @param nameAttr 스타일 식별자
     */
    public final LogicalStyle getStyle(int nameAttr) {
        return styles.get(nameAttr);
    }
    
    /**
     * @return the name a master keeps its style of a text type and outline level under
     */
    public static int keyOf(int textType, int level) {
        return textType * 10 + level;
    }

    @Override
    public Object clone() {
        // The copy is named "clone", not after this context.
        MasterStyleContext sc = new MasterStyleContext("clone");
        sc.styles = styles.clone();
        return sc;
    }
    
    public final void dispose() {
        // The null check makes a second dispose harmless. Afterwards styles is null.
        if( styles != null ) {
            styles.clear();
            styles = null;
        }
    }
    
    //-----------------------------------------------------------Inner Class------------------------------------------------
    
    /**
     * Maintains the set of attributes for a style.  It can
     * be used to share the set of attributes among stylized
     * elements within a document.
     */
    public class NamedStyle implements LogicalStyle, Serializable {

        /**
         * Creates a new NamedStyle.
         *
         * @param name   the name of the style
         * @param parent the parent style (may be <code>null</code>).
         *               This style can be used to resolve things not
         *               resolved in this instance.
         */
        public NamedStyle(int name, LogicalStyle parent) {
            // create storage
            attributes = AttributeSetCache.obtain();
            // A name of -1 leaves the field at 0. Attribute storage is taken from
            // AttributeSetCache.
            if (name != -1) {
                this.name = name;
            }

            // set resolve parent
            if (parent != null) {
                // With no parent, getAttribute answers from local values only.
                resolveParent = parent;
            }
        }

        /**
         * Add a <code>ChangeListener</code>
         * to this style.
         *
         * @param listener the <code>ChangeListener</code>
         */
        @Override
        public final void addChangeListener(ChangeListener listener) {
            // The set is created lazily on the first add. Adding the same listener twice keeps one
            // entry.
            if(changeListeners == null) {
                changeListeners = new HashSet<ChangeListener>(1);
            }
            changeListeners.add(listener);
        }

        /**
         * Removes a <code>ChangeListener</code>
         * from this style.
         *
         * @param listener the <code>ChangeListener</code>
         */
        @Override
        public final void removeChangeListener(ChangeListener listener) {
            // Removing before any listener was added does nothing.
            if(changeListeners != null) {
                changeListeners.remove(listener);
            }
        }

        // --- AttributeSet ODC 메서드 -----------------------------------------

        /**
         * Gets the resolving parent.
         *
         * @return AttributeSet2 the attributes from which to resolve
         *          an attribute when <code>getAttribute()</code>
         *          returns <code>null</code>
         * @see     AttributeSet2#getResolveParent
         */
        @Override
        public final AttributeSet2 getResolveParent() {
            return resolveParent;
        }

        /**
         * Set the resolve parent. The resolving parent is only used if
         * this element does not have a requested attribute.
         *
         * @param parent  the attribute set to use as the resolve parent
         * @see MutableAttributeSet#setResolveParent
         */
        @Override
        public final void setResolveParent(AttributeSet2 parent) {
            this.resolveParent = parent;
        }

        /**
         * Checks whether the attribute is defined in this style.
         *
         * @param attrName the attribute name
         * @return true if this style defines the attribute, false otherwise
         */
        @Override
        public final boolean isDefined(int attrName) {
            // Checks local attributes only, never the resolve parent.
            return attributes.isDefined(attrName);
        }

        /**
         * Checks whether this style and the passed in style
         * have the same attributes.
         *
         * @param attr the attribute set to compare this instance
         *          with
         * @return true if the two style are the same, otherwise false
         */
        @Override
        public final boolean isEqual(AttributeSet2 attr) {
            // Compares local attributes only. Another NamedStyle is not a SimpleAttributeSet, so
            // comparing against one yields false.
            return attributes.isEqual(attr);
        }

        /**
         * Copies the key/values in the AttributeSet2.
         * @return a copy of the AttributeSet2 attributes
         */
        @Override
        public final AttributeSet2 copyAttributes() {
            // The copy comes from the pool. It holds local attributes and level, not the parent's
            // values.
            return AttributeSetCache.obtainCopy(attributes);
        }

        /**
         * Gets the value of an attribute by name.
         * @param attrName  the attribute name
         * @return the value of the attribute
         */
        @Override
        public final Object getAttribute(int attrName) {
            Object value = attributes.getAttribute(attrName);

            // A local null falls through to the parent, so a stored null cannot mask an inherited
            // value.
            if ((value == null) && (resolveParent != null)) {
              value = resolveParent.getAttribute(attrName);
            }
            return value;
        }
        
        /**
         * Gets the value of an attribute from this style only,
         * without consulting the resolving parent.
         */
        @Override
        public final Object getLocalAttribute(int attrName) {
            // Never consults resolveParent.
            return attributes.getAttribute(attrName);
        }

        /**
         * Adds an attribute to the style.
         *
         * @param name  the name of the attribute
         * @param value the value of the attribute
         * @see MutableAttributeSet#addAttribute
         */
        @Override
        public final void addAttribute(int name, Object value) {
            attributes.addAttribute(name, value);
        }

        /**
         * Returns the names of all the attributes in this style.
         *
         * @return the names as an array
         */
        @Override
        public final int[] getAttributeNames() {
            // Names of local attributes only.
            return attributes.getAttributeNames();
        }


        // --- MutableAttributeSet ODC 메서드 ----------------------------------

        /**
         * Adds an set of attributes to the element.
         *
         * @param attr the attributes to add
         */
        @Override
        public final void addAttributes(AttributeSet2 attr) {
            attributes.addAttributes(attr);
        }

        /**
         * Removes an attribute from the set.
         *
         * @param name the name of the attribute
         * @see MutableAttributeSet#removeAttribute
         */
        @Override
        public final void removeAttribute(int name) {
            attributes.removeAttribute(name);
        }

        /**
         * Removes a set of attributes for the element.
         *
         * @param attrs the attributes to remove
         */
        @Override
        public final void removeAttributes(AttributeSet2 attrs) {
            attributes.removeAttributes(attrs);

            // Only when given this style's own storage object: everything is cleared and the
            // parent link is dropped as well.
            if (attributes == attrs) {
                resolveParent = null;
            }
        }

        
        // 변수들

        /**
         * The style attributes.
         */
        private SimpleAttributeSet attributes;

        /**
         * The resolving parent.  This is the set of
         * attributes that this set might inherit from.
         */
        private AttributeSet2 resolveParent;
        
        /** The name of the style. */
        private int name;
        
        /**
         * Stays null until the first listener is added.
         */
        HashSet<ChangeListener> changeListeners = null;

        
        /**
         * <p>레벨을 설정합니다.</p>
         */
        @Override
        public final void setLevel(int level) {
            // The level lives in the attribute storage, so copyAttributes carries it along.
            attributes.setLevel( level );
        }
        
        @Override
        public final int getLevel() {
            return this.attributes.getLevel();
        }
    }
    
}
