/*
 * Base class of the viewer's actions: the Action framework calls doIt, which runs performAction on
 * the ShowActivity given at construction. By default performAction shares createShareIntent's
 * intent through a chooser; subclasses override one or the other. Two static helpers read a key
 * event from and write a follow-up action type into ActionArgs under private keys.
 */
package com.tf.thinkdroid.show.action;

import android.content.Intent;
import android.view.KeyEvent;

import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.ShowActivity;

/**
 * An action of the Show viewer: what it does is in performAction (or doIt, for the actions
 * that override it), on the viewer that it was made for.
 */
public abstract class ShowAction extends Action {

	/**
	 * Keys in ActionArgs; only this class reads or writes them.
	 */
	private static final String EXTRA_KEY_EVENT = "show.action.keyevent";
	private static final String EXTRA_ACTION_TYPE = "show.action.type";

	public ShowAction(ShowActivity activity, int actionId) {
		super(activity, actionId);
	}

	@Override
	public ShowActivity getActivity() {
		// The cast holds because the constructor only takes a ShowActivity.
		return (ShowActivity) super.getActivity();
	}

	public final ShowActivity getShowActivity() {
		return getActivity();
	}

	@Override
	protected void doIt(ActionArgs args) {
		// The boolean result of performAction is not passed on here.
		performAction(args);
	}

	/**
	 * Shares what the action's share intent holds, when it has one.
	 *
	 * @return whether the action was done
	 */
	protected boolean performAction(ActionArgs args) {
		Intent share = createShareIntent();
		// No share intent counts as done; otherwise the result is whether the chooser could start.
		return share == null || IntentUtils.startChooser(getActivity(), share);
	}

	/** @return the intent that shares what the action shares, null for an action that shares none */
	protected Intent createShareIntent() {
		return null;
	}

	/** @return the key event that started the action, null for none */
	protected static KeyEvent getExtraKeyEvent(ActionArgs args) {
		// Null args give null rather than throwing.
		return args == null ? null : (KeyEvent) args.get(EXTRA_KEY_EVENT);
	}

	/** Tells the caller what the action leaves to do next (a ShowActionType's name). */
	protected static void setExtraActionType(ActionArgs args, String type) {
		// Null args are ignored, so the type is dropped.
		if (args != null) {
			args.put(EXTRA_ACTION_TYPE, type);
		}
	}
}
