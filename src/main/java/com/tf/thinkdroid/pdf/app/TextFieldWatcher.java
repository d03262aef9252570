/*
 * Keeps a FreeTextAnnotation's text in step with its EditText. onTextChanged splices each change
 * into the annotation, lays it out again, marks the annotation and edit state dirty and redraws.
 * It then stores a doubled cursor value that afterTextChanged halves back into a selection, and
 * decides whether afterTextChanged should post a DelayedWatcherAction 500 ms later.
 */
package com.tf.thinkdroid.pdf.app;

import android.text.Editable;
import android.text.TextWatcher;

import com.tf.thinkdroid.pdf.acroform.FreeTextAnnotation;

final class TextFieldWatcher implements TextWatcher
{
     final AnnotationEditors.FreeTextEditor.TextEditState editState;
     private char lastChar;
    // set when a single non-space character was typed right after a space
    private boolean scheduleDelayedAction;

    TextFieldWatcher(AnnotationEditors.FreeTextEditor.TextEditState textEditState)
    {
        editState = textEditState;
        scheduleDelayedAction = false;
    }

    public final void afterTextChanged(Editable editable)
    {
        // cursorPosition holds twice the end offset minus one, so this recovers the end offset.
        // Inserting one character at 3 stores 7 and selects (7+1)/2 = 4; an empty change at 0
        // stores 0 and selects 0.
        editState.editText.setSelection((editState.cursorPosition + 1) / 2);
        if (editState.maxLength > 0 && !editState.composing && scheduleDelayedAction)
            editState.editText.postDelayed(new DelayedWatcherAction(this), 500L);
    }

    public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int start, int before, int count)
    {
        String s = charsequence.subSequence(start, start + count).toString();
        AnnotationEditors.FreeTextEditor.TextEditState textEditState = editState;
        FreeTextAnnotation freetextannotation = editState.annotation;
        StringBuffer stringbuffer = new StringBuffer(freetextannotation.text);
        // Replacing start..start+before only lines up if the annotation text matched the field's
        // text before this change.
        stringbuffer.replace(start, start + before, s);
        freetextannotation.setText(stringbuffer.toString());
        freetextannotation.updating = true;
        freetextannotation.layout();
        freetextannotation.updating = false;
        freetextannotation.setDirty(true);
        int endPosition = (s.length() + start) * 2 - 1;
        int position;
        char c;
        if (endPosition == -1)
            position = 0;
        else
            position = endPosition;
        textEditState.cursorPosition = position;
         editState.dirty = true;
        editState.editor.update();
        editState.refresh(false);
        editState.editor.view.invalidate();
        if (count > 0)
            c = charsequence.charAt(start);
        else
            c = '\0';
        // Arms the delayed action only when a single non-space character is typed after a space,
        // with nothing removed, outside composition and with a positive maxLength. lastChar
        // becomes '\0' after a deletion, so the next keystroke cannot arm it.
        if (editState.composing || editState.maxLength <= 0 || before != 0 || count != 1 || c == ' ' || lastChar != ' ')
            scheduleDelayedAction = false;
        else
            scheduleDelayedAction = true;
        lastChar = c;
    }

}
