/*
 * Holds the choices of the slide show dialog as a sparse map from Key to value. setSetting drops
 * any entry equal to its key's default, so the map keeps only non-default choices and toString
 * prints just those.
 */
package com.tf.show.doc;

import com.tf.drawing.MSOColor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 파워포인트의 Slide Show 대화상자에서 선택 가능한 각종 정보를 담는 클래스.
 *  
 */
public class SlideShowSettings implements Serializable {
	private static final long serialVersionUID = 490862959128809701L;

	private Map<Key, Object> map;

	
	public SlideShowSettings() {
		// Sized for one entry per key, the most the map can hold.
		map = new HashMap<Key, Object>(Key.values().length);
	}
	
	//accessor ---------------------------------------------------------------
	public final void setShowType(ShowType showType) {
		setSetting(Key.SHOW_TYPE, showType);
	}

	public final void setBrowseScrollbar(Boolean b) {
		setSetting(Key.SHOW_TYPE_BROWSE_SHOW_SCROLLBAR, b);
	}

	public final void setSlideListChoice(SlideListChoice choice) {
		setSetting(Key.SLIDE_LIST_CHOICE, choice);
						
	}

	public final void setRangeStart(Integer integer) {
		setSetting(Key.SLIDE_LIST_CHOICE_RANGE_START, integer);
	}

	public final void setRangeEnd(Integer integer) {
		setSetting(Key.SLIDE_LIST_CHOICE_RANGE_END, integer);
	}

	public final void setCustomShowId(Integer integer) {
		setSetting(Key.SLIDE_LIST_CHOICE_CUSTOMSHOW_ID, integer);
	}

	public final void setLoop(Boolean b) {
		setSetting(Key.LOOP, b);
		
	}
	
	public final void setShowNarration(Boolean b) {
		setSetting(Key.SHOW_NARRATION, b);
	}

	public final void setShowAnimation(Boolean b) {
		setSetting(Key.SHOW_ANIMATION, b);
	}

	public final void setUseTiming(Boolean b) {
		setSetting(Key.USE_TIMING, b); 
	}

	public void setSetting(Key key, Object val) {
		// Compared with equals against the key's default, and no key has a null default.
		// setLoop(false) removes LOOP, while setLoop(true) stores it. A null value is stored
		// because equals(null) is false, and an Integer default matches only an Integer value.
		if (key.defaultValue.equals(val)) {
			map.remove(key);
			return;
		}
		
		map.put(key, val);
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return map.toString();
	}
	
	// inner classes
	
	public static enum Key {
		// Type
		SHOW_TYPE(ShowType.PRESENTER),
		SHOW_TYPE_BROWSE_SHOW_SCROLLBAR(Boolean.TRUE),
		SHOW_TYPE_KIOSK_RESTART_TIME(300000),
		
		// Slides
		SLIDE_LIST_CHOICE(SlideListChoice.ALL_SLIDES),
		SLIDE_LIST_CHOICE_RANGE_START(0),
		SLIDE_LIST_CHOICE_RANGE_END(Integer.MAX_VALUE),
		SLIDE_LIST_CHOICE_CUSTOMSHOW_ID(0),
				
		// Pen Color
		PEN_COLOR(MSOColor.DEFAULT_PEN_COLOR),
		
		// Advance
		LOOP(Boolean.FALSE),
		SHOW_NARRATION(Boolean.FALSE),
		SHOW_ANIMATION(Boolean.TRUE),
		USE_TIMING(Boolean.TRUE),
		
		// Multi Monitors
		SHOW_DEVICE(0),
		;
		
		/**
		 * Decides which values setSetting leaves out of the map.
		 */
		final Object defaultValue;
		
		Key(Object defaultValue) {
			this.defaultValue = defaultValue;
		}
	}
	
	public static enum ShowType {
		PRESENTER, BROWSE, KIOSK;
	}
	
	public static enum SlideListChoice {
		ALL_SLIDES, SLIDE_RANGE, CUSTOM_SHOW;
	}

}
