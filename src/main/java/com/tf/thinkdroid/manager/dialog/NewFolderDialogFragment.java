package com.tf.thinkdroid.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tf.thinkdroid.bridge.wrapper.BridgeHelper;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.util.FileNameFilter;
import com.tf.thinkdroid.manager.util.MaxLengthFilter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds a new folder dialog
 * 
 */
public class NewFolderDialogFragment extends TFDialogFragment implements OnClickListener, TextWatcher {

    /* *****************************************************************************
     * Override Methods
     * *****************************************************************************/
    
    /**
     * Constructor
     */
    public NewFolderDialogFragment() {
        super();
        // The base class is asked to bring up the keyboard when this dialog resumes.
        mShowKeyboardOnResume = true;
    }
    
    /**
     * Called whenever the fragment is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained so mCurName and mExistNames survive rotation, and the typed
        // text goes into the new view in onCreateDialog.
        setRetainInstance(true);
    }
    
    /**
     * Called when the dialog needs to be created
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On API 19 only, a dialog being recreated from saved state is dismissed instead of
        // rebuilt.
        if ((savedInstanceState != null) && (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)) {
            dismiss();
            return null;
        }
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The names are compared against the lowercased input, so this list must hold
            // lowercase entries.
            mExistNames = bundle.getStringArrayList(EXIST_NAMES);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.new_folder_title);
        alertDialogBuilder.setPositiveButton(R.string.ok, this);
        alertDialogBuilder.setNegativeButton(R.string.cancel, this);
        
        if (mView == null) {
            final Activity activity = getActivity();
            mView = LayoutInflater.from(activity).inflate(R.layout.enter_text, null);
            mNameEdit = (EditText) mView.findViewById(R.id.enter_text);
            mNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mNameEdit.setHint(R.string.new_folder_hint);
            mNameEdit.setPrivateImeOptions("com.pantech.skyime.noEmoji");
            if (BridgeHelper.useFileNameInputType()) {
                // This replaces the input type set above rather than adding to it.
                mNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                mNameEdit.setPrivateImeOptions("inputType=filename");
            }
            mNameEdit.setFilters(new InputFilter[]{
                    new MaxLengthFilter(activity),
                    new FileNameFilter(activity)
            });
            alertDialogBuilder.setView(mView);
            mNameEdit.setText(mCurName);
            // Puts the cursor at the end of the kept name. mCurName starts as "", so it never
            // starts null.
            mNameEdit.setSelection(mCurName.length());
        }
        // Validation is posted so it runs after onStart has fetched the OK button and disabled
        // it. This re-enables OK for a valid name that was kept.
        mView.post(new Runnable() {
            @Override
            public void run() {
                validateName(mCurName, false);
            }
        });
        // Added on every dialog creation and removed in onDestroyView.
        mNameEdit.addTextChangedListener(this);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            mPositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // OK starts disabled. Only validateName enables it, and an empty name never passes.
            mPositiveBtn.setEnabled(false);
        }
    }
    
    @Override
    public EditText getFocusableEditText() {
        return mNameEdit;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mNameEdit != null) {
            mNameEdit.removeTextChangedListener(this);
        }
        // The views belong to the old activity; onCreateDialog makes new ones with mCurName.
        mView = null;
        mNameEdit = null;
    }
    
    /* *****************************************************************************
     * Requested Methods
     * *****************************************************************************/
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && mFolderListener != null) {
            // mCurName is the trimmed text from the last validation. OK is enabled only when that
            // name is valid and new.
            mFolderListener.onFolderNameEntered(mCurName);
        }
        dialog.dismiss();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String newName = null;
        try {
            newName = s != null ? s.toString() : null;
            // Surrounding spaces are ignored: "  " becomes "" and "a b " becomes "a b".
            newName = newName != null && newName.length() > 0 ? newName.trim() : "";
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        validateName(newName, true);
    }
    
    /**
     * Is the name valid? 
     * @param newName The name to validate
     * @param showToastIfInvalid if the toast should be shown if the name is invalid
     */
    private void validateName(String newName, boolean showToastIfInvalid) {
        if (newName == null) {
            newName = "";
        }
        boolean valid = false;
        boolean isExist = false;
        try {
            // An empty name leaves valid false, which disables OK without showing a toast.
            if (!TextUtils.isEmpty(newName)) {
                valid = StoragePaths2.isValidFileName(newName);
                if (!valid && showToastIfInvalid) {
                    showToast(R.string.msg_invalid_filename);
                }
                if (valid && mExistNames != null) {
                    // The match ignores case: "Docs" is rejected when "docs" is in the list.
                    String lowerStr = newName.toLowerCase(Locale.US);
                    isExist = mExistNames.contains(lowerStr);
                    if (isExist && showToastIfInvalid) {
                        showToast(R.string.msg_exist_folder_name);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The name is stored even when invalid, so it is what reappears in a recreated view.
        mCurName = newName;
        if (mPositiveBtn != null) {
            mPositiveBtn.setEnabled(valid && !isExist);
            mPositiveBtn.setFocusable(valid && !isExist);
        }
    }
    
    /**
     * Shows a given toast
     * @param stringId The String resource id of the toast
     */
    private void showToast(int stringId) {
        // A single toast is reused, so fast typing replaces its text instead of queueing many
        // toasts.
        if (mFolderToast != null) {
            mFolderToast.setText(stringId);
        } else {
            mFolderToast = Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT);
            mFolderToast.show();
        }
        mFolderToast.show();
    }
    
    /* *****************************************************************************
     * Listener Interface
     * *****************************************************************************/
    
    /**
     * Interface for listening to a folder created dialog
     */
    public interface FolderNameListener {
        public void onFolderNameEntered(String name);
    }
    
    /* *****************************************************************************
     * Instance Variables
     * *****************************************************************************/
    /**
     * The listener notified with the entered folder name
     */
    public FolderNameListener mFolderListener;
    
    /**
     * The edit text to edit the folder name
     */
    private EditText mNameEdit;
    
    /**
     * The toast to show issues with the given folder name
     */
    private Toast mFolderToast;
    
    /**
     * The names of the folders existing in the same directory
     */
    private ArrayList<String> mExistNames;
    
    /**
     * The current folder name
     */
    private String mCurName = "";
    
    /**
     * The OK button of the dialog
     */
    private Button mPositiveBtn;
    
    /**
     * The content view of the dialog holding the edit text
     */
    private View mView;
    
    /* *****************************************************************************
     * Keys
     * *****************************************************************************/
    
    /**
     * The names of existing folders
     */
    private static final String EXIST_NAMES = "exist_names";
}
