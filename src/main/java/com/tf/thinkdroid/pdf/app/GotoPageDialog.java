/*
 * Builds a numeric, single-line input dialog. Its OK button parses the typed number and, if it is
 * a page of the document, moves the view there and shows the page toast; Cancel only dismisses.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.tf.thinkdroid.pdf.lib.R;

/**
 * Asks for a page number (1 to the page count, which the field's hint shows) and shows that page.
 * A number outside the document leaves the page as it is.
 */
final class GotoPageDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final RenderView renderView;
    final EditText pageText;

    GotoPageDialog(RenderScreen screen, RenderView renderView) {
        super(screen);
        this.renderView = renderView;
        pageText = new EditText(screen);
        pageText.setInputType(InputType.TYPE_CLASS_NUMBER);
        pageText.setSingleLine(true);
        pageText.setHint("1 - " + renderView.getNumPages());
        setTitle(R.string.tfp_menu_go_to);
        setView(pageText);
        setButton(BUTTON_POSITIVE, screen.getString(R.string.tfp_misc_ok), this);
        // A null listener lets the button simply close the dialog.
        setButton(BUTTON_NEGATIVE, screen.getString(R.string.tfp_misc_cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int page;
        try {
            // Surrounding spaces are dropped. Empty or non-numeric text, or a number too big for
            // an int, closes the dialog with nothing done.
            page = Integer.parseInt(pageText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        // With 12 pages, for example, 0 and 13 are ignored.
        if (page >= 1 && page <= renderView.getNumPages()) {
            renderView.gotoPage(page, null, true, true);
            renderView.updatePageToast(page);
        }
    }

    /** Centres the dialog again (the screen turned). */
    void reposition() {
        getWindow().setGravity(Gravity.CENTER);
    }
}
