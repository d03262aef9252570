/*
 * Maps a numeric screen type to a constant that carries the class name of its save delegate; all
 * three constants name DocumentCopyDelegator.
 */
package com.tf.common.framework.commonaction;

/**
 * The kinds of document screens (1 calc, 2 write, 3 show), each with the class of its save
 * delegate (an ActionDelegator).
 */
public enum CommonActionType {

    CALC(1, DocumentCopyDelegator.class.getName()),
    WRITE(2, DocumentCopyDelegator.class.getName()),
    SHOW(3, DocumentCopyDelegator.class.getName());

    public final int type;
    /**
     * A fully qualified class name, so the delegate can be made by reflection.
     */
    public final String saveAction;

    CommonActionType(int type, String saveAction) {
        this.type = type;
        this.saveAction = saveAction;
    }

    /** The kind of the given type; unknown types are handled as calc. */
    public static CommonActionType fromType(int type) {
        for (CommonActionType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        // Any number without a match, such as 0 or 7, falls back to CALC rather than failing.
        return CALC;
    }
}
