package com.tf.thinkdroid.common.app;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * A command of a screen, registered there under its id ({@link ActionFrameWorkActivity#putAction}).
 * Menu items, buttons, keys and popups run it through {@link #action(ActionArgs)}; an action that
 * starts another activity for a result runs again with that result in its arguments.
 */
public abstract class Action implements View.OnClickListener {

	/** The arguments of one run of an action, by key. */
	public static class ActionArgs extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public ActionArgs() {
			super();
		}

		public ActionArgs(int initialCapacity) {
			super(initialCapacity);
		}
	}

	private static final String EXTRA_RESULT_CODE = "thinkdroid.action.resultcode";
	private static final String EXTRA_INTENT = "thinkdroid.action.intent";
	private static final String EXTRA_SELECTED = "thinkdroid.action.selected";
	private static final String EXTRA_DATA = "thinkdroid.action.data";
	private static final String EXTRA_FILE_NAME = "thinkdroid.action.filename";

	private final ActionFrameWorkActivity activity;
	private final int actionID;

	public Action(ActionFrameWorkActivity activity, int actionID) {
		this.activity = activity;
		this.actionID = actionID;
	}

	/** What the action does. */
	protected abstract void doIt(ActionArgs args);

	public final void action(ActionArgs args) {
		doIt(args);
	}

	@Override
	public void onClick(View v) {
		action(null);
	}

	public ActionFrameWorkActivity getActivity() {
		return activity;
	}

	public int getActionID() {
		return actionID;
	}

	public boolean isEnabled() {
		return true;
	}

	/** Brings a menu item that runs this action up to date before the menu shows. */
	public void onPrepareMenuItem(MenuItem item) {
	}

	public static Integer getExtraResultCode(ActionArgs args) {
		return args == null ? null : (Integer) args.get(EXTRA_RESULT_CODE);
	}

	public static void setExtraResultCode(ActionArgs args, int resultCode) {
		args.put(EXTRA_RESULT_CODE, Integer.valueOf(resultCode));
	}

	public static Intent getExtraIntent(ActionArgs args) {
		return args == null ? null : (Intent) args.get(EXTRA_INTENT);
	}

	public static void setExtraIntent(ActionArgs args, Intent intent) {
		args.put(EXTRA_INTENT, intent);
	}

	public static void setExtraSelected(ActionArgs args, Object selected) {
		args.put(EXTRA_SELECTED, selected);
	}

	public static Uri getExtraData(ActionArgs args) {
		return args == null ? null : (Uri) args.get(EXTRA_DATA);
	}

	public static void setExtraData(ActionArgs args, Uri data) {
		args.put(EXTRA_DATA, data);
	}

	public static String getExtraFileName(ActionArgs args) {
		return args == null ? null : (String) args.get(EXTRA_FILE_NAME);
	}

	public static void setExtraFileName(ActionArgs args, String fileName) {
		args.put(EXTRA_FILE_NAME, fileName);
	}
}
