/*
 * Holds build settings as keyed values in a Hashtable, plus a build type fixed at construction.
 * setProperty deletes on null, and clone copies every entry into a fresh instance.
 */
package com.tf.show.editor.filter.slidetiming;

import com.tf.show.editor.filter.slidetiming.type.AnimationInfoBuildType;

import java.util.Hashtable;
import java.util.Map;

final public class BuildInfo implements Cloneable {

    enum Key {
        shapeID, groupID, buildLevel, paraBuildType, animateAttachedShapeOption, autoAdvanceTime, animateBackground, autoUpdateAnimationBackground
    };

    private Map<Key, Object> properties = new Hashtable<Key, Object>();
    private AnimationInfoBuildType buildType;

    /**
     * New builds default to animating attached shapes and to a zero auto-advance time stored as a
     * Long.
     */
    public BuildInfo(AnimationInfoBuildType buildType) {
        this.buildType = buildType;
        setProperty(Key.animateAttachedShapeOption, true);
        setProperty(Key.autoAdvanceTime, 0L);
    }

    // A null value removes the key
    public final void setProperty(Key key, Object value) {
        if (properties.containsKey(key)) {
            properties.remove(key);
        }
        if (value != null) {
            properties.put(key, value);
        }
    }

    /**
     * Going through the constructor restores the two defaults first; copied entries then overwrite
     * them, and the clone shares the same value objects.
     */
    @Override
    public final Object clone() {
        BuildInfo info = new BuildInfo(this.buildType);
        for (Key key : Key.values()) {
            Object value = null;
            if (properties.containsKey(key) == false) {
                value = null;
            } else {
                value = properties.get(key);
            }

            if (value != null)
                info.setProperty(key, value);
        }

        return info;
    }
}
