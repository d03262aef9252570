package com.tf.thinkdroid.spopup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.DisplayMetrics;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.DisplayUtils;

/**
 * spopup 관련 util
 */
public final class SpopupUtils {

	/**
	 * Multiplying by a color can only keep or darken each channel. Drawables filtered with this
	 * appear dimmed.
	 */
	public static final ColorFilter grayMultiplyFilter = new PorterDuffColorFilter(-3355444, PorterDuff.Mode.MULTIPLY);

	/**
	 * Entry 0 is 0 rather than an opaque color. Every other entry comes from Color.rgb and is
	 * fully opaque.
	 */
	public static final int[] tabColorPalette = { 0, Color.rgb(255, 255, 255),
			Color.rgb(49, 95, 151), Color.rgb(199, 82, 82),
			Color.rgb(233, 174, 43), Color.rgb(105, 155, 55),
			Color.rgb(229, 229, 229), Color.rgb(204, 204, 204),
			Color.rgb(153, 153, 153), Color.rgb(102, 102, 102),
			Color.rgb(0, 0, 0), Color.rgb(229, 238, 248),
			Color.rgb(160, 188, 224), Color.rgb(67, 123, 193),
			Color.rgb(34, 66, 105), Color.rgb(14, 28, 44),
			Color.rgb(249, 236, 236), Color.rgb(232, 184, 184),
			Color.rgb(210, 114, 114), Color.rgb(148, 48, 48),
			Color.rgb(62, 20, 20), Color.rgb(253, 247, 232),
			Color.rgb(246, 222, 169), Color.rgb(237, 190, 84),
			Color.rgb(175, 126, 18), Color.rgb(75, 54, 7),
			Color.rgb(239, 247, 231), Color.rgb(195, 224, 164),
			Color.rgb(135, 192, 76), Color.rgb(73, 108, 38),
			Color.rgb(31, 46, 16) };

	/**
	 * 탭의 indicator (방향 표시)을 나타내는 image
	 */
	public static int[] getIndicatorDrawables() {
		// A new array is built on every call, so callers may change it freely.
		int[] arr = new int[2];
		arr[0] = R.drawable.indicator1;
		arr[1] = R.drawable.indicator2;
		return arr;
	}

	/**
	 * 스크린 사이즈를 반환한다.
	 * 
	 * @return longer side, shorter side
	 */
	public static float[] getScreenSize(Context context) {
		// Returns null unless the context is an Activity. Callers that index the result must pass
		// an Activity.
		float[] screenSize = null;
		// 이 메소드는 무조건 activity에서 불러 들어 오도록....
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenSize = new float[2];
			// Sorting the sides makes the result the same in portrait and landscape. On a square
			// display both entries are equal.
			screenSize[0] = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
			screenSize[1] = metrics.heightPixels > metrics.widthPixels ? metrics.widthPixels : metrics.heightPixels;
		}
		return screenSize;
	}

	/**
	 * 탭 이름이 나타나는 container 의 최소 높이 (in px)
	 */
	public static float getTabNameContainerMinHeight(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_tab_name_container_minimum_height);
	}
	
	/**
	 * 탭 이름 텍스트의 사이즈
	 */
	public static float getSelectedTabNameTextSize(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_selected_tab_name_text_size);
	}

	/**
	 * indicator 를 display 하기 위해 이만큼의 padding 을 준다.
	 */
	public static float getIndicatorPadding(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_indicator_padding);
	}

	/**
	 * 상단 액션바의 높이
	 */
	public static float getActionbarHeight(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_actionbar_height);
	}

	/**
	 * 전체 옵션 팝업 윈도우의 너비
	 */
	public static float getPopupWidth(Context context) {
		final float[] dimen = getScreenSize(context);

		// Phones use the shorter screen side so the popup fits in either orientation. Other
		// devices use a fixed width in dips.
		return (DisplayUtils.isPhone(context)) ? dimen[1] : DisplayUtils.dipToPixels(context, 462.0F);
	}

	/**
	 * 전체 옵션 팝업 윈도우의 높이
	 */
	public static float getPopupHeight(Context context) {
		final float[] dimen = getScreenSize(context);

		// On phones this is the shorter side minus 25 dip and two 40-dip bands. With 1 dip = 2 px
		// and a 720 px shorter side: 720 - 50 - 160 = 510 px.
		return (DisplayUtils.isPhone(context))
				? dimen[1] - DisplayUtils.dipToPixels(context, 25.0F) - DisplayUtils.dipToPixel(context, 40) * 2
				: DisplayUtils.dipToPixels(context, 460.0F);
	}

	/**
	 * 탭의 메뉴 View 의 top margin 크기를 반환
	 */
	public static float getTabViewTopPadding(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_tab_view_top_padding);
	}

	/**
	 * 탭이 없는 메뉴 view 의 top margin 크기를 반환
	 */
	public static float getTabViewTopPaddingNoTab(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_tab_view_top_padding_notab);
	}

	/**
	 * tab name container 의 높이
	 */
	public static float getTabNameContainerHeight(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_tab_name_container_height);
	}

	/**
	 * 탭 버튼 하나의 높이
	 */
	public static float getTabButtonHeight(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_tab_button_height);
	}

	/**
	 * 탭이 선택되었을 때 탭 이름의 색상 반환
	 */
	public static int getSelectedTabNameColor(Context context) {
		return context.getResources().getColor(R.color.s_tab_name_selected);
	}

	/**
	 * 탭이 선택 해제 되었을 때 탭 이름의 색상 반환
	 */
	public static int getUnselectedTabNameColor(Context context) {
		return context.getResources().getColor(R.color.s_tab_name_unselected);
	}

	/**
	 * 탭안의 메뉴 collection view 의 각 버튼 간 padding 크기를 반환
	 */
	public static int getTabViewButtonPadding(Context context) {
		return getDimensionPixels(context, R.dimen.spopup_tab_view_button_padding);
	}

	/**
	 * getDimension scales the resource for the display. The cast then drops the fraction, so 12.7
	 * px becomes 12.
	 */
	private static int getDimensionPixels(Context context, int resIdx) {
		Resources r = context.getResources();
		return (int) r.getDimension(resIdx);
	}
}
