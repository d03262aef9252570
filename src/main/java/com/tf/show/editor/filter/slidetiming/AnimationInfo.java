/*
 * Stores one slide animation effect as a property bag: enum keys map to values in a Hashtable, and
 * the effect type and name sit in separate fields. The constructor fills in defaults and derives
 * the preset class and ID from the type and name. Typed getters read the map back and return null,
 * -1 or -1L for absent keys, while typed setters write through setProperty, where null deletes an
 * entry. Cloning rebuilds an instance from the type and name, then copies every present entry over
 * the defaults.
 */
package com.tf.show.editor.filter.slidetiming;

import com.tf.show.editor.filter.slidetiming.type.AnimationEffectType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoNodeType;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoRepeat;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoSpeed;
import com.tf.show.editor.filter.slidetiming.type.AnimationInfoSubType;
import com.tf.show.editor.filter.slidetiming.type.Emphasis;
import com.tf.show.editor.filter.slidetiming.type.Entrance;
import com.tf.show.editor.filter.slidetiming.type.Exit;
import com.tf.show.editor.filter.slidetiming.type.MediaCall;
import com.tf.show.editor.filter.slidetiming.type.MotionPaths;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class AnimationInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 6733629279816721374L;

    /**
     * Package-private, so code outside this package cannot name a key, even though setProperty is
     * public.
     */
    enum Key {
        presetClass, presetID, presetSubtype, advancedSubtype, advancedValue, effectProperty, nodeType, delayTime, speed, repeat, rewindOption, shapeID, triggerShape, SubInfo, groupID, paragraphTextRange, characterRange, iterateType, iterateDeley,
    }

    /**
     * Hashtable rejects null keys and values, so setProperty deletes on null instead of storing
     * it, and getProperty can treat absence as null.
     */
    private Map<Key, Object> map = new Hashtable<AnimationInfo.Key, Object>();
    private AnimationEffectType type;
    private String name;

    /**
     * Defaults are an on-click node type, a zero delay stored as a Long, no repeat and rewind off.
     * For the five listed types, the name goes through that type's fromName and getPresetID. Any
     * other type leaves presetClass and presetID unset, so getPresetClass returns null and
     * getPresetID returns -1.
     */
    public AnimationInfo(AnimationEffectType type, String name) {
        this.type = type;
        this.name = name;
        setProperty(Key.nodeType, AnimationInfoNodeType.OnClick);
        setProperty(Key.delayTime, 0L);

        switch (this.type) {
        case Entrance:
            setProperty(Key.presetClass, AnimationEffectType.Entrance);
            setProperty(Key.presetID, Entrance.getPresetID(Entrance.fromName(name)));
            break;
        case Emphasis:
            setProperty(Key.presetClass, AnimationEffectType.Emphasis);
            setProperty(Key.presetID, Emphasis.getPresetID(Emphasis.fromName(name)));
            break;
        case Exit:
            setProperty(Key.presetClass, AnimationEffectType.Exit);
            setProperty(Key.presetID, Exit.getPresetID(Exit.fromName(name)));
            break;
        case MotionPaths:
            setProperty(Key.presetClass, AnimationEffectType.MotionPaths);
            setProperty(Key.presetID, MotionPaths.getPresetID(MotionPaths.fromName(name)));
            break;
        case MediaCall:
            setProperty(Key.presetClass, AnimationEffectType.MediaCall);
            setProperty(Key.presetID, MediaCall.getPresetID(MediaCall.fromName(name)));
            break;
        default:
            break;
        }

        setProperty(Key.repeat, AnimationInfoRepeat.None);
        setProperty(Key.rewindOption, Boolean.FALSE);
        // Passing null removes the key, so speed and trigger shape start absent and getSpeed
        // returns null.
        setProperty(Key.speed, null);
        setProperty(Key.triggerShape, null);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    Object getProperty(Key key) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return null;
        }
    }

    // A null value removes the key
    public final void setProperty(Key key, Object value) {
        if (map.containsKey(key)) {
            map.remove(key);
        }
        if (value != null)
            map.put(key, value);
    }

    public final AnimationEffectType getPresetClass() {
        Object result = getProperty(Key.presetClass);

        if (result == null) {
            return null;
        } else {
            return (AnimationEffectType) result;
        }
    }

    /**
     * The stored presetID must be an Integer; an unset preset reads as -1.
     */
    public final int getPresetID() {
        Object result = getProperty(Key.presetID);
        if (result == null) {

            return -1;
        } else {
            return ((Integer) result).intValue();
        }

    }

    public final AnimationInfoNodeType getNodeType() {
        return (AnimationInfoNodeType) getProperty(Key.nodeType);
    }

    public final void setPresetSubtype(AnimationInfoSubType subType) {
        setProperty(Key.presetSubtype, subType);
    }

    public final void setAdvancedSubtype(AnimationInfoSubType subType) {
        setProperty(Key.advancedSubtype, subType);
    }

    public final void setAdvancedValue(int advancedValue) {
        setProperty(Key.advancedValue, advancedValue);
    }

    public final void setEffectProperty(Object effectProperty) {
        setProperty(Key.effectProperty, effectProperty);
    }

    public final void setDelayTime(long delay) {
        setProperty(Key.delayTime, delay);
    }

    public final AnimationInfoSpeed getSpeed() {

        Object result = getProperty(Key.speed);

        if (result == null) {
            return null;
        } else {
            return (AnimationInfoSpeed) result;
        }

    }

    public final void setSpeed(AnimationInfoSpeed speed) {
        setProperty(Key.speed, speed);
    }

    /**
     * Returns -1L when no shape ID has been stored; a stored value of another type would fail the
     * Long cast.
     */
    public final long getShapeID() {
        Object result = getProperty(Key.shapeID);
        if (result == null) {

            return -1L;
        } else {
            return ((Long) result).longValue();
        }
    }

    public final void setSubInfo(AnimationSubInfo subInfo) {
        setProperty(Key.SubInfo, subInfo);
    }

    /**
     * The constructor first reapplies the defaults for the same type and name, and then each key
     * present here overwrites them. The clone's map holds the same value objects as this instance.
     * A default that was removed here, such as nodeType set to null, reappears in the clone.
     */
    @Override
    public Object clone() {
        AnimationInfo ret = new AnimationInfo(this.type, this.name);

        for (Key key : Key.values()) {
            Object value = this.getProperty(key);
            if (value != null)
                ret.setProperty(key, value);
        }

        return ret;
    }
}
