/*
 * Sound settings for an animation, held in a Hashtable by key, with sound disabled by default.
 */
package com.tf.show.editor.filter.slidetiming;

import java.util.Hashtable;
import java.util.Map;

final public class AnimationSubInfo {
    enum Key {
        Sound_ID, Sound_Volume, Stop_Sound;
    }

    Map<Key, Object> values = new Hashtable<Key, Object>();
    boolean soundEnabled = false;
}
