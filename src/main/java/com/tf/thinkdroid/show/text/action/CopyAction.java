/*
 * Copies the current text selection in two forms. A styled SpannableStringBuilder goes to
 * ClipboardUtils.copyStyled, and plain text goes either to the system clipboard or to
 * ClipboardUtils.copyText, as FileTypes.useAlternateClipboard decides. buildStyledText produces
 * the styled form by walking character elements across the selection, appending each run's text
 * and attaching spans for its font, style, size, color and super/subscript. When buildStyledText
 * returns null, doIt does nothing at all: no copy, no toast and no change to
 * ShowUtils.clipboardType.
 */
package com.tf.thinkdroid.show.text.action;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.Toast;

import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.BadLocationException;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.Document2;
import com.tf.show.doc.text.DocumentUtil;
import com.tf.show.doc.text.Element2;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.util.ClipboardUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.action.ShowAction;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.text.SelectableRootView;
import com.tf.thinkdroid.show.text.TextRange;

/**
 * A class to handle copying texts.
 */
public class CopyAction extends ShowAction {

    public CopyAction(ShowActivity activity, int actionId) {
        super(activity, actionId);
    }

    /**
     * @see com.tf.thinkdroid.common.app.Action#doIt(com.tf.thinkdroid.common.app.Action.ActionArgs)
     */
    @Override
    public void doIt(Action.ActionArgs event) {
        final SelectableRootView view = getActivity().getShowState().getRootView();
        
        // Null here means an empty or missing selection, or a BadLocationException while reading
        // the document.
        SpannableStringBuilder builder = buildStyledText(view);
        if (builder != null) {
            ClipboardUtils.copyStyled(builder); //copy style to style clipboard

            ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
            //copy plain text to system clipboard
            TextRange range = view.getSelection().getRange();
            // The plain text comes from a separate document built from just the selected span, so
            // it is read from offset 0 to that copy's full length.
            DefaultStyledDocument tempDoc = view.getDocument().copyTextDocument(range.start(), range.end());
            String plainText = DocumentUtil.getPlainText((Document2) tempDoc, 0, tempDoc.getLength());
            // Only one destination receives the plain text: the alternate clipboard helper or the
            // system ClipboardManager, never both.
            boolean rcTablet = FileTypes.useAlternateClipboard(getActivity());
            if (rcTablet) {
                ClipboardUtils.copyText(getActivity(), plainText);
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, plainText));
            }

            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_copy_completed), Toast.LENGTH_SHORT).show();

            // This runs only after both clipboards have been written, and marks the latest
            // clipboard content as coming from this action.
            ShowUtils.clipboardType = ShowUtils.TYPE_CLIPBOARD.INTERNAL;
        }
    }

    /**
     * Builds styled text for the current selection, or returns null if nothing is selected.
     */
    protected static SpannableStringBuilder buildStyledText(RootView view) {
        try {
            TextRange range = view.getSelection().getRange();
            if (range != null && range.hasRange()) {
                DefaultStyledDocument doc = view.getDocument();
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // charIdx walks document offsets, while startIdx tracks the matching position in
                // sb. Because sb starts empty, startIdx always equals charIdx minus range.start()
                // after clipping.
                int charIdx = range.start();
                int startIdx = 0;
                while (charIdx < range.end()) {
                    Element2 charElem = doc.getCharacterElement(charIdx);
                    AttributeSet2 charAttrs = charElem.getAttributes();
                    // Each element is clipped to the selection. For a selection 5..12 and a run
                    // 3..8, the run is cut to 5..8, its 3 characters land at sb 0..3, and charIdx
                    // moves to 8.
                    int elemStart = Math.max(range.start(), charElem.getStartOffset());
                    int elemEnd = Math.min(range.end(), charElem.getEndOffset());
                    String text = doc.getText(elemStart, elemEnd - elemStart);
                    sb.append(text);
                    
                    String fontFamily = doc.getShowFontList().resolveFontName(AttributeUtil.getFontName(charAttrs));
                    
                    int style = Typeface.NORMAL;
                    if (AttributeUtil.isBold(charAttrs)) {
                        style |= Typeface.BOLD;
                    }
                    if (AttributeUtil.isItalic(charAttrs)) {
                        style |= Typeface.ITALIC;
                    }
                    if (AttributeUtil.isOutlined(charAttrs)) {
                        // Outline and shadow are folded into the same style int as extra flag
                        // bits, alongside BOLD and ITALIC.
                        style |= 0x1000000;
                    }
                    if (AttributeUtil.isShadowed(charAttrs)) {
                        style |= 0x2000000;
                    }
                    
                    int color = DocumentUtil.getTextColor(charAttrs, doc.getShapeObject()).getRGB();
                    
                    // One TextAppearanceSpan per element covers exactly that element's appended
                    // text, with the font size rounded to a whole number.
                    sb.setSpan(new TextAppearanceSpan(fontFamily, style, Math.round(
                            AttributeUtil.getFontSize(charAttrs)), ColorStateList
                            .valueOf(color), null), startIdx, startIdx + text.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    
                    // A run marked both superscript and subscript only gets the superscript span.
                    if (AttributeUtil.isSuperscript(charAttrs)) {
                        sb.setSpan(new SuperscriptSpan(), startIdx, startIdx + text.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (AttributeUtil.isSubscript(charAttrs)) {
                        sb.setSpan(new SubscriptSpan(), startIdx, startIdx + text.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    // The loop advances to the element's own end rather than the clipped elemEnd.
                    // A run reaching past range.end() therefore ends the loop.
                    charIdx = charElem.getEndOffset();
                    startIdx += text.length();
                }
                return sb;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
