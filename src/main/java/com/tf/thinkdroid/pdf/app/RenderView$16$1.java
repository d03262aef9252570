/*
 * Writes the text entered in the note dialog into the contents of the annotation held by its
 * RenderView$16 creator.
 */
package com.tf.thinkdroid.pdf.app;

/** Receives the edited note text */
final class RenderView$16$1 implements NoteDialog.NoteListener {

    final RenderView$16 this$1;

    RenderView$16$1(RenderView$16 outer) {
        this.this$1 = outer;
    }

    @Override
    public final void onNoteEntered(String value) {
        this$1.annotation.setContents(value);
    }
}
