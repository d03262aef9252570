package com.tf.thinkdroid.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.tf.thinkdroid.manager.util.ManagerUtils;

/**
 * Builds a message dialog
 * 
 */
public class MessageDialogFragment extends TFDialogFragment {

    /* *****************************************************************************
     * Override Methods
     * *****************************************************************************/
    
    /**
     * Called whenever the fragment is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes so the click and cancel listeners,
        // which are not in the arguments, stay attached.
        setRetainInstance(true);
    }
    
    /**
     * Called when the dialog needs to be created
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // With no arguments no dialog is built.
        if (bundle == null) {
            return null;
        }

        String title = bundle.getString(TITLE);
        String message = bundle.getString(MESSAGE);
        String positive = bundle.getString(POSITIVE);
        String negative = bundle.getString(NEGATIVE);
        
        //setup the dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The icon is applied only together with a title. An iconAttr of -1 means no icon, which
        // is what showMessage passes.
        if (title != null) {
            alertDialogBuilder.setTitle(title);
            int iconAttr = bundle.getInt(ICON_ATTR);
            if (iconAttr != -1) {
                alertDialogBuilder.setIconAttribute(iconAttr);    
            }
        }
        if (message != null) {
            alertDialogBuilder.setMessage(message);
        }
        // A button is added only when its text is non-null. With both texts null the dialog has no
        // buttons.
        if (positive != null) {
            alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    // A tap inside the multi-tap window is ignored, so the listener is not run
                    // twice for a double tap.
                    if (ManagerUtils.isPreventingMultiTap()) {
                        return;
                    }
                    if(clickListener!=null) {
                        clickListener.onClick(dialog, id);
                    }
                    // Dismissing the fragment, not only the dialog, removes the retained instance.
                    // Otherwise findFragmentByTag would keep returning it and later calls would
                    // reuse its old texts.
                    dismiss();
                }
            });
        }
        if (negative != null) {
            alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    if (ManagerUtils.isPreventingMultiTap()) {
                        return;
                    }
                    if(clickListener!=null) {
                        clickListener.onClick(dialog, id);
                    }
                    dismiss();
                }
            });
        }

        return alertDialogBuilder.create();
    }
    
    /**
     * When canceled we have to pass a cancel
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel listener is called only after the base class has handled the cancel.
        super.onCancel(dialog);
        if(cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
    
    /* *****************************************************************************
     * Requested Methods
     * *****************************************************************************/
    
    /**
     * Shows a message a dialog
     */
    public static final void showMessage(Activity activity, String title,String message, String positive, String negative, OnClickListener clickListener) {
        // -1 means no icon attribute, and no cancel listener is given.
        showMessageWithCancel(activity, title, message, positive, negative, -1, clickListener, null);
    }
    
    /**
     * Does the actual work of showing and rebinding the alert
     */
    private static void showMessageWithCancel(Activity activity, String title, String message, String positive, String negative, int iconAttr, OnClickListener clickListener, OnCancelListener cancelListener) {
        FragmentManager fm = activity.getFragmentManager();
        // Only one message dialog exists per activity, under MESSAGE_TAG. If one is already there,
        // its texts are kept and only the click listener is rebound to the new caller.
        MessageDialogFragment messageFragment = (MessageDialogFragment) fm.findFragmentByTag(MESSAGE_TAG);
        if(messageFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString(TITLE, title);
            bundle.putString(MESSAGE, message);
            bundle.putString(POSITIVE, positive);
            bundle.putString(NEGATIVE, negative);
            bundle.putInt(ICON_ATTR, iconAttr);
            messageFragment = new MessageDialogFragment();
            
            //set the arugments
            try {
                // A failure is only logged. The dialog then has no arguments and builds nothing.
                messageFragment.setArguments(bundle);
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            //try to add the fragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(messageFragment, MESSAGE_TAG);
            // Allowing state loss lets this run after the activity has saved its state without
            // throwing, though the add may not survive a restore.
            ft.commitAllowingStateLoss();
        }
        
        //set the new listeners
        messageFragment.clickListener = clickListener;
        messageFragment.cancelListener = null;
    }
    
    /* *****************************************************************************
     * Listener Methods
     * *****************************************************************************/
    
    /**
     * The listener for the dialogs
     */
    private OnClickListener clickListener;
    
    /**
     * The cancel listener for the dialogs
     */
    private OnCancelListener cancelListener;

    /* *****************************************************************************
     * Keys
     * *****************************************************************************/
    /**
     * Constant to access the tag of the dialog fragment
     */
    private static final String MESSAGE_TAG = "MessageDialogFragment";

    /**
     * Constant to access the title of the dialog fragment
     */
    private static final String TITLE = "title";

    /**
     * Constant to access the message of the dialog fragment
     */
    private static final String MESSAGE = "message";

    /**
     * Constant to access the positive button text of the dialog fragment
     */
    private static final String POSITIVE = "positive";

    /**
     * Constant to access the negative button text of the dialog fragment
     */
    private static final String NEGATIVE = "negative";

    /**
     * Constant to access the iconAttr value of the dialog fragment
     */
    private static final String ICON_ATTR = "iconAttr";
}
