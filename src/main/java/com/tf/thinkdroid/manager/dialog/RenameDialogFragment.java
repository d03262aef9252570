/*
 * Shows an alert whose edit text starts with a file name, checks each edit against file-name rules
 * and a list of existing names, and reports the outcome through RenameListener. onCreateDialog
 * reads the old name, existing names and file type from the arguments and builds or reuses the
 * content view. onStart takes the OK button and disables it, and validateName alone turns it back
 * on while storing the current name in mNewName. onClick sends the name to the listener, but for a
 * non-directory whose extension changed it first asks for confirmation in a MessageDialogFragment.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Builds a rename dialog
 * 
 */
public class RenameDialogFragment extends TFDialogFragment implements OnClickListener, TextWatcher {

    /* *****************************************************************************
     * Override Methods
     * *****************************************************************************/
    
    /**
     * Constructor
     */
    public RenameDialogFragment() {
        super();
        mShowKeyboardOnResume = true;
    }
    
    /**
     * Called whenever the fragment is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained so mView, mNameEdit and mNewName survive and the typed text
        // is reused.
        setRetainInstance(true);
    }
    
    /**
     * Called when the dialog needs to be created
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any creation that brings saved state closes the dialog instead of rebuilding it, so the
        // code below runs only when the dialog is first shown.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        Bundle bundle = this.getArguments();
        // The arguments bundle must be set, or this line throws a NullPointerException; a missing
        // file type falls back to FILE.
        mOldName = bundle.getString(FILE_NAME);
        mExistNames = bundle.getStringArrayList(EXIST_NAMES);
        mFileType = bundle.getInt(FILE_TYPE, FILE);
        // mNewName is null only on first creation, so a name typed earlier into the retained
        // instance is kept rather than reset to the old name.
        if(mNewName == null) {
            mNewName = mOldName;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.rename_title);
        alertDialogBuilder.setPositiveButton(R.string.ok, this);
        alertDialogBuilder.setNegativeButton(R.string.cancel, this);
        
        // A reused view may still sit in the old dialog's layout, and a view can have only one
        // parent, so it is detached before being set again; if that fails, mView is cleared so a
        // fresh view is inflated below.
        if (mView != null) {
            try {
                ViewGroup viewGroup = (ViewGroup) mView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(mView);
                }
                alertDialogBuilder.setView(mView);
            } catch (Exception e) {
                e.printStackTrace();
                mView = null;
            }
            // Posting defers the check until after onStart has fetched and disabled the OK button,
            // so the kept name can re-enable it; no toast is shown for this check.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    validateName(mNewName, false);
                }
            });
        }
        
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.enter_text, null);
            mNameEdit = (EditText) mView.findViewById(R.id.enter_text);
            mNameEdit.setHint(R.string.rename_label);
            mNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mNameEdit.setText(mNewName);
            mNameEdit.setPrivateImeOptions("com.pantech.skyime.noEmoji");
            if (BridgeHelper.useFileNameInputType()) {
                // setInputType and setPrivateImeOptions replace the earlier values rather than
                // adding to them.
                mNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                mNameEdit.setPrivateImeOptions("inputType=filename");
            }
            mNameEdit.setFilters(new InputFilter[]{
                    new MaxLengthFilter(getActivity()),
                    new FileNameFilter(getActivity())
            });
            // For "report.docx" the last dot is at 6, so "report" is selected and typing replaces
            // only the base name; ".profile" has its dot at 0 and, like any directory, gets
            // everything selected.
            int index = -1;
            if((mFileType != DIR) && (index = mNameEdit.getText().toString().lastIndexOf(".")) > 0) {
                mNameEdit.setSelection(0, index);
            } else {
                mNameEdit.selectAll();
            }
            alertDialogBuilder.setView(mView);
        }
        // The watcher is added after setText, so filling in the initial name raises no validation
        // or toast.
        mNameEdit.addTextChangedListener(this);

        AlertDialog dialog = alertDialogBuilder.create();
        // Only the buttons or back can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    /**
     * During onStart we update the alert dialog
     */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // super.onStart has shown the dialog, so the button exists here; it stays disabled
            // until validateName finds a valid, unused name.
            mPositiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            mPositiveBtn.setEnabled(false);
        }
    }
    
    @Override
    public EditText getFocusableEditText() {
        return mNameEdit;
    }
    
    /* *****************************************************************************
     * Requested Methods
     * *****************************************************************************/

    @Override
    public void onClick(DialogInterface dialog, int id) {
        boolean isPossitive = (id == DialogInterface.BUTTON_POSITIVE);
        final Activity activity = getActivity();
        // Without an activity the click is ignored and the dialog stays open.
        if (activity == null) {
            return;
        }
        // The loop runs once; break lets the extension prompt skip the notify-and-dismiss steps
        // below.
        do {
            if(isPossitive) {
                boolean isExtensionChanged = false;
                if(mFileType != DIR) {
                    // The comparison ignores case, so "a.PDF" to "a.pdf" needs no prompt while
                    // "a.txt" to "a.doc" does.
                    isExtensionChanged = !StoragePaths2.getExtension(mOldName).equalsIgnoreCase(StoragePaths2.getExtension(mNewName));
                }
                if(isExtensionChanged) {
                    // The rename dialog stays open behind the prompt; "yes" reports true and
                    // closes it, "no" reports false and leaves it open for more editing. mNewName
                    // is read when the prompt is answered.
                    MessageDialogFragment.showMessage(getActivity(),
                            null,
                            activity.getString(R.string.msg_rename_confirm_extension),
                            activity.getString(R.string.yes), 
                            activity.getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    boolean isPossitive = (id == DialogInterface.BUTTON_POSITIVE);
                                    if(mListener != null) {
                                        mListener.onRenameConfirmed(isPossitive, mNewName);
                                    }
                                    if(isPossitive) {
                                        RenameDialogFragment.this.dismiss();
                                    }
                                }
                            });
                    break;
                }
            }
            // Reached for cancel, for a directory, or when the extension is unchanged; status is
            // true only for OK.
            if(mListener != null) {
                mListener.onRenameConfirmed(isPossitive, mNewName);
            }
            RenameDialogFragment.this.dismiss();
        } while(false);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A toast from the previous edit is cancelled so messages do not pile up while typing.
        if((mFolderToast != null) && (mFolderToast.getView() == null || mFolderToast.getView().isShown())) {
            mFolderToast.cancel();
        }
        // mNewName is set before the watcher is added, so it is non-null here; a change that trims
        // to the stored name, such as an added trailing space, skips validation.
        String name = s.toString().trim();
        if(mNewName.equals(name)) {
            return;
        }
        String extension = "";
        if(name.contains(".")) {
            extension = StoragePaths2.getExtension(name);
        }
        // The part without the extension is trimmed on its own and rejoined with a single dot, so
        // spaces just before the dot are dropped; a name without a dot keeps only that trimmed
        // part.
        String title = StoragePaths2.getNameWithoutExtension(name).trim();
        String newName =  !extension.equals("") ? title + "." + extension : title;
        validateName(newName, true);
    }

    @Override
    public void afterTextChanged(Editable s) {}
    
    /**
     * Validates if the name already exists or is an invalid name
     */
    private void validateName(String name, boolean showToast) {
        boolean valid = false;
        boolean isExist = false;
        // An empty name leaves both flags false, disabling OK without a toast; validity is checked
        // before existence, so only a valid name is looked up.
        if(TextUtils.isEmpty(name)) {
        } else if (!(valid = StoragePaths2.isValidFileName(name))) {
            if (showToast) {
                showToast(R.string.msg_invalid_filename);
            }
        } else if (((mExistNames != null)) && (isExist = mExistNames.contains(name.toLowerCase(Locale.US)))) {
            if (showToast) {
                showToast(mFileType == DIR ? R.string.msg_exist_folder_name : R.string.msg_exist_file_name);
            }
        }
        // The name is stored even when invalid, so onClick and a reused view see exactly what the
        // user last typed.
        mNewName = name;
        if(mPositiveBtn != null) {
            mPositiveBtn.setEnabled(valid && !isExist);
        }
    }
    
    /**
     * Shows a give Toast
     * @param stringId The String resource id of the toast
     */
    private void showToast(int stringId) {
        // One toast is reused, so a new message replaces the text of the one on screen instead of
        // queueing behind it.
        if (mFolderToast != null) {
            mFolderToast.setText(stringId);
        } else { 
            mFolderToast = Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT);
        }
        mFolderToast.show();
    }
    
    /* *****************************************************************************
     * Listener Interface
     * *****************************************************************************/
    
    /**
     * Interface for listening to the result of a rename dialog
     */
    public interface RenameListener {
        /**
         * newName is the validated mNewName; status is false for cancel or a "no" to the extension
         * prompt.
         */
        public void onRenameConfirmed(boolean status, String newName);
    }
    
    /* *****************************************************************************
     * Instance Variables
     * *****************************************************************************/
    /**
     * The listener notified with the rename result
     */
    public RenameListener mListener;
    
    /**
     * The edit text to edit the new file name
     */
    private EditText mNameEdit;
    
    /**
     * The toast to show issues with the given folder name
     */
    private Toast mFolderToast;
    
    /**
     * The names of existed files in the same directory
     */
    private ArrayList<String> mExistNames;
    
    /**
     * The type of the file to rename
     */
    private int mFileType = FILE;
    
    /**
     * The OK button of the dialog
     */
    private Button mPositiveBtn;
    
    /**
     * The original file name
     */
    private String mOldName;
    
    /**
     * The new file name
     */
    private String mNewName = null;
    
    /**
     * The content view of the dialog holding the edit text
     */
    private View mView;
    
    /* *****************************************************************************
     * Constants
     * *****************************************************************************/
    /**
     * The type of the file is directory
     */
    private static final int DIR = 0;
    
    /**
     * THe type of the file is file
     */
    private static final int FILE = 1;
    
    /* *****************************************************************************
     * Keys
     * *****************************************************************************/
    /**
     * The names of existing files
     */
    private static final String EXIST_NAMES = "exist_names";
    
    /**
     * The name of the file
     */
    private static final String FILE_NAME = "filename";
    
    /**
     * T he type of the file
     */
    private static final String FILE_TYPE = "filetype";
}
