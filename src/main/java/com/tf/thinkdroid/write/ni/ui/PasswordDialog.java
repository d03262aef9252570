/*
 * Shows a password input dialog from a worker thread and blocks that thread until the user
 * dismisses the dialog, then returns whatever was typed. getPassword raises a flag, posts show()
 * to the UI thread and waits on a shared lock. onDismiss clears the flag, wakes the waiter and
 * asks the document view to redraw.
 */
package com.tf.thinkdroid.write.ni.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.Log;

import com.tf.thinkdroid.common.dialog.InputDialog;
import com.tf.thinkdroid.write.ni.view.WriteView;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * Asks for the password of an encrypted document.
 */
public class PasswordDialog extends InputDialog implements OnDismissListener, IDocPassword {
	private AbstractWriteActivity mWriteActivity;
	/**
	 * Guards mLocked: getPassword waits on it and onDismiss notifies it.
	 */
	private Object lock = new Object();
	private boolean mLocked = true;

	public PasswordDialog(Context context) {
		super(context);
		mWriteActivity = (AbstractWriteActivity) context;
		setOnDismissListener(this);
		setPasswordMode(true);
		setCancelable(true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.tf.thinkdroid.write.ni.ui.IDocPassword#getPassword(java.lang.String,
	 * boolean)
	 */
	@Override
	public String getPassword(String fileName, boolean firstTime) {
		synchronized (lock) {
			// Set before show() is posted, so the wait below cannot pass until this showing is
			// dismissed.
			mLocked = true;
		}
		mWriteActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show();
			}
		});

		// blocks the calling thread until the dialog is dismissed
		synchronized (lock) {
			try {
				// Loops on the flag rather than waiting once, so a spurious wakeup just waits
				// again. Calling this on the UI thread would block the thread that must deliver
				// onDismiss.
				while (mLocked) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				// On interrupt the wait ends early and the current input is returned anyway.
				Log.d("PasswordDialog", e.getMessage(), e);
			}
		}

		return getLastInput();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.DialogInterface.OnDismissListener#onDismiss(android.content
	 * .DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		synchronized (lock) {
			mLocked = false;
			lock.notifyAll();
		}

		// The waiter is released first. The redraw is then skipped while the activity is filtering
		// or laying out, and also when it has no view.
		boolean noRedraw = mWriteActivity.isFiltering() || mWriteActivity.isLayouting();

		final WriteView writeView;
		if (!noRedraw && null != (writeView = mWriteActivity.getWriteView())) {
			mWriteActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					writeView.invalidate();
				}
			});
		}
	}
}
