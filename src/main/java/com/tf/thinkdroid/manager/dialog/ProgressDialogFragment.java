package com.tf.thinkdroid.manager.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;

import com.tf.thinkdroid.manager.R;

/**
 * Fragment to handle a Progress
 *
 */
public class ProgressDialogFragment extends TFDialogFragment {
    /* *****************************************************************************
     * Override Methods
     * *****************************************************************************/
    
    /**
     * Called whenever the fragment is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is not retained. The cancel listener is not saved and is lost when the
        // fragment is recreated.
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // -1 means no title. The arguments are read only here, once per instance.
            mTitle = bundle.getInt(TITLE_RES_ID, -1);
            mMessage = bundle.getString(MESSAGE);
            // With the key absent the dialog is an indeterminate spinner. showSpinnerWithTitle
            // never sets it.
            mIsIndeterminate = bundle.getBoolean(INDETERMINATE, true);
            // No caller sets this key, so the default of true applies and progress numbers are
            // shown.
            mDisplayProgressNumber = bundle.getBoolean(DISPLAY_PROGRESS_NUMBER, true);
        }
    }
    
    /**
     * Called when the Dialog needs to be created
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(mIsIndeterminate);
        // Values saved in onSaveInstanceState take over from the arguments. -1 means
        // updateProgress was never called.
        if (savedInstanceState != null) {
            mMax = savedInstanceState.getInt("max");
            mProgress = savedInstanceState.getInt("progress");
        }
        if (mTitle != -1) {
            progressDialog.setTitle(mTitle);
        }
        // The horizontal bar and its max and progress apply only to the determinate style.
        if (!mIsIndeterminate) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The max from the arguments is a starting value, replaced below by mMax once it
                // has been set.
                progressDialog.setMax(bundle.getInt("max", 0));
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            if (!mDisplayProgressNumber) {
                // A null format hides the "progress/max" text.
                progressDialog.setProgressNumberFormat(null);
            }
            if (mProgress != -1) {
                progressDialog.setProgress(mProgress);
            }
            if (mMax != -1) {
                progressDialog.setMax(mMax);
            }
        }
        if(mMessage != null) {
            progressDialog.setMessage(mMessage);
        } else {
            // Without a message the generic processing text is shown.
            progressDialog.setMessage(getActivity().getString(R.string.msg_processing));
        }
        return progressDialog;
    }

    /**
     * Called when the dialog is removed from the screen
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    
    /**
     * Called when the dialog is cancled
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 is saved when no update came, so a restore keeps the argument values.
        outState.putInt("max", mMax);
        outState.putInt("progress", mProgress);
    }
    
    /* *****************************************************************************
     * Requested Methods
     * *****************************************************************************/
    
    /**
     * Shows a spinner ProgressDialog with a message
     */
    public static void showSpinner(FragmentManager fm, OnCancelListener listener, String message) {
        showSpinnerWithTitle(fm, listener, -1, message);
    }
    
    /**
     * Updates the progress dialog with a new progress
     */
    public static void updateProgress(FragmentManager fm, int progress, int max) {
        // Does nothing unless the dialog fragment is added. Values are also stored in fields so
        // onSaveInstanceState can carry them across recreation.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG);
        if((progressDialogFragment != null) && (progressDialogFragment.isAdded())) {
            ProgressDialog oldDialog = (ProgressDialog) progressDialogFragment.getDialog();
            if (oldDialog != null) {
                progressDialogFragment.mProgress = progress;
                oldDialog.setProgress(progress);
            }
            oldDialog =  (ProgressDialog) progressDialogFragment.getDialog();
            if (oldDialog != null) {
                progressDialogFragment.mMax = max;
                oldDialog.setMax(max);
            }
        }
    }
    
    /**
     * Dismisses the progress dialog
     */
    public static void dismissProgress(FragmentManager fm) {
        // A null manager is tolerated, so callers may call this after detaching.
        if(fm == null) {
            return;
        }
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG);
        if((progressDialogFragment != null) && (progressDialogFragment.isAdded())) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state.
            progressDialogFragment.dismissAllowingStateLoss();
        }
    }
    
    /**
     * Show spinner progress.
     */
    public static void showSpinnerWithTitle(FragmentManager fm, OnCancelListener listener, int titleResId, String message) {
        if (fm == null) {
            return;
        }
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG);
        // An instance that is already added is left untouched: its message, title and listener are
        // not replaced. An instance that was found but not added is reused with new arguments.
        if (progressDialogFragment != null) {
            if (progressDialogFragment.isAdded()) {
                return;
            }
        } else {
            progressDialogFragment = new ProgressDialogFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        bundle.putInt(TITLE_RES_ID, titleResId);
        
        //set the arguments
        try {
            // A failure is only logged, and the instance then keeps its earlier arguments.
            progressDialogFragment.setArguments(bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Back cancels the dialog and reaches the listener through onCancel. Touch outside is
        // turned off in onCreateDialog.
        progressDialogFragment.setCancelable(true);
        
        //set the new listeners
        progressDialogFragment.cancelListener = listener;
        
        // show only if not already visible
        if(!progressDialogFragment.isVisible()) {
            //try to add the fragment
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(progressDialogFragment, PROGRESS_DIALOG);
                ft.commitAllowingStateLoss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Show horizontally ProgressDialog with a title
     */
    public static void showDeterminateProgress(FragmentManager fm, OnCancelListener listener, int titleResId) {
        if (fm == null) {
            return;
        }
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG);
        if (progressDialogFragment != null) {
            if (progressDialogFragment.isAdded()) {
                return;
            }
        } else {
            progressDialogFragment = new ProgressDialogFragment();
        }
        Bundle bundle = new Bundle();
        // No message is passed, so the default processing text is used.
        bundle.putInt(TITLE_RES_ID, titleResId);
        // A false value here selects the horizontal bar in onCreateDialog.
        bundle.putBoolean(INDETERMINATE, false);
        // Max stays 0 until the first updateProgress.
        bundle.putInt("max", 0);
        bundle.putInt("progress", 0);
        
        //set the arguments
        try {
            progressDialogFragment.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialogFragment.setCancelable(true);
        
        //set the new listeners
        progressDialogFragment.cancelListener = listener;
        
        // show only if not already visible
        if (!progressDialogFragment.isVisible()) {
            //try to add the fragment
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(progressDialogFragment, PROGRESS_DIALOG);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /* *****************************************************************************
     * Listeners
     * *****************************************************************************/
    
    /**
     * The listener for the dialogs
     */
    private OnCancelListener cancelListener;
    
    /* *****************************************************************************
     * Instance Variables
     * *****************************************************************************/
    
    /**
     * The title resource id of a dialog
     */
    private int mTitle = -1;
    
    /**
     * The message of a dialog
     */
    private String mMessage;
    
    /**
     * The variable if the progress of the dialog is indeterminate
     */
    private boolean mIsIndeterminate = true;
    
    /**
     * The variable that tells if the progress numbers of a dialog should be displayed
     */
    private boolean mDisplayProgressNumber;

    /**
     * The current progress of the dialog
     */
    private int mProgress = -1;
    
    /**
     * The max progress of the dialog
     */
    private int mMax = -1;

    /* *****************************************************************************
     * Keys
     * *****************************************************************************/
    /**
     * Constant to display progress numbers
     */
    private static final String DISPLAY_PROGRESS_NUMBER = "displayProgressNumber";

    /**
     * Constant to access the title resource id of the dialog fragment
     */
    private static final String TITLE_RES_ID = "titleResId";

    /**
     * Constant to determine if the progress is indeterminate or not
     */
    private static final String INDETERMINATE = "indeteminate";

    /**
     * The tag for this progress dialog
     */
    private static final String PROGRESS_DIALOG = "ProgressDialogFragment";

    /**
     * Constant to access the message of the dialog fragment
     */
    private static final String MESSAGE = "message";
}
