package com.tf.thinkdroid.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.RtlUtils;

/**
 * Dialog for getting text from the user.
 * <p>
 * It contains one single-line text field and two buttons (ok button and
 * cancel button). Specify approval listener to be notified when user has
 * approved the work.
 */
@SuppressWarnings("deprecation")

public class InputDialog extends AlertDialog {

    private TextView messageLabel;
    /**
     * These fields are package-private so the cancel, dismiss and keyboard helpers in this package
     * can read and write them.
     */
    EditText inputField;
    OnDismissListener dismissListener;
    OnCancelListener cancelListener;
    /**
     * Reset in onStart, set by the cancel forwarder, and read by the dismiss forwarder to choose
     * between approval and cancel.
     */
    boolean canceled;
    ApprovalListener approvalListener;
    private String initialText;
    String lastInput;
    private boolean passwordMode;

    /**
     * Initializes new input dialog using default theme.
     * 
     * @param context
     *             context. Shouldn't be <code>null</code>
     */
    public InputDialog(Context context) {
        super(context);
        init();
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public InputDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    
    private void init() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dlg_input, null);

        this.setView(view);

        messageLabel = (TextView) view.findViewById(R.id.label_input_msg);

        inputField = (EditText) view.findViewById(R.id.field_input);

        if (RtlUtils.isRtl(getContext())) {
            inputField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // Uses the super setters because this class overrides both setters to store the caller's
        // listener instead. Calling the overrides here would leave the forwarders unregistered.
        super.setOnCancelListener(new InputDialogCancelForwarder(this));
        super.setOnDismissListener(new InputDialogDismissForwarder(this));

        // With a null listener, AlertDialog just dismisses. A dismiss without cancel is the
        // approval path.
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                (DialogInterface.OnClickListener) null);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // cancel() marks the dialog canceled before it is dismissed, so the dismiss
                // forwarder skips approval.
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on every start so a dialog shown again after a cancel is not still treated as
        // canceled.
        canceled = false;

        if (null != initialText) {
            inputField.setText(initialText);
        }
        // The initial text is set before the watcher is added, so OK stays disabled until the user
        // edits the text.
        inputField.selectAll();
        final Button button_ok = getButton(BUTTON_POSITIVE);
        button_ok.setEnabled(false);

        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // OK is enabled only while the field holds a non-empty string.
                if (null != inputField.getText()) {

                    if (null != inputField.getText().toString()
                            && !inputField.getText().toString().equals("")) {
                        getButton(BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        getButton(BUTTON_POSITIVE).setEnabled(false);
                    }

                } else {
                    getButton(BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
    }

    public void clearInput() {
        // After start, the cleared text reaches the watcher and disables OK.
        inputField.setText(null);
    }

    @Override
    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    /**
     * Sets approval listener so you'll know what user has input after
     * approving.
     * 
     * @param listener
     *             approve listener.
     */
    public void setApprovalListener(ApprovalListener listener) {
        this.approvalListener = listener;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Writes to this dialog's own label, not to AlertDialog's message area.
        messageLabel.setText(message);
    }

    public void setMessage(int resid) {
        setMessage(getContext().getString(resid));
    }

    public void setPasswordMode(boolean b) {
        // nothing to do
        if (passwordMode == b) {
            return;
        }

        passwordMode = b;

        if (passwordMode) {
            setTitle(R.string.encrypted_document);
            setMessage(R.string.msg_enter_password);
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputField.setHint(R.string.password);
        } else {
            // reset title and message
            setTitle(null);
            setMessage((CharSequence) null);
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
            inputField.setHint(null);
        }
    }

    /**
     * Sets if the edit text is single line or multi line.
     * Note that if password mode is enabled, this setting will be discarded.
     */
    public void setSingleLine(boolean b) {
        // Ignored while password mode is on.
        if (!passwordMode) {
            inputField.setSingleLine(b);
        }
    }

    public void setInitialText(int resid) {
        setInitialText(getContext().getString(resid));
    }

    public void setInitialText(CharSequence text) {
        // Applied only in onStart, so it must be set before show().
        initialText = text == null ? null : text.toString();
    }

    /**
     * Returns if this dialog was canceled.
     * 
     * @return if the dialog was canceled.
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Returns last text user has input, or <code>null</code> if the dialog
     * was canceled.
     * 
     * @return last input text
     */
    public String getLastInput() {
        // Set only on dismiss, so it is null before the first dismiss.
        return lastInput;
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is requested 100 ms after showing, posted through the input field.
        inputField.postDelayed(new ShowKeyboardTask(this), 100);
    }

    /**
     * This interface is used to notify when user has approved the input.
     */
    public interface ApprovalListener {
    
        /**
         * Called when the user approves the work specified by this dialog.
         * 
         * @param input
         *             text user has input.
         */
        void onApproved(String input);
    
    }

}
