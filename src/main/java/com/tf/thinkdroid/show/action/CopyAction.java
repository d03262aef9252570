/*
 * Copies the show editor's current selection to both the Android system clipboard and the app's
 * own ShowClipboard. When a text root view is active, the selected text range is copied as a
 * styled document and its plain text goes to the system clipboard. Otherwise each selected shape
 * is cloned and tagged with its animation entries from the current slide, and the first shape's
 * image URI is placed on the system clipboard. A toast and the internal clipboard type follow
 * whenever the shape selection is non-empty.
 */
package com.tf.thinkdroid.show.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.tf.drawing.IShape;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.ShapeRange;
import com.tf.show.doc.Slide;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.editor.filter.slidetiming.AnimationInfo;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.util.ClipboardUtils;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.text.SelectionRange;
import com.tf.thinkdroid.show.text.action.ShowTextAction;

import java.util.LinkedList;

public final class CopyAction extends ShowTextAction {

    public CopyAction(ShowActivity activity, int requestID) {
        super(activity, 2131493013);
    }

    @Override
    protected final void doIt(ActionArgs task) {

        Context context = getActivity();

        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        RootView textView = getActivity().getTextEditor().getActiveRootView();

        DrawingObject textSel = getActivity().getSelectedShapes();

        // With no selected shapes nothing is copied and no toast is shown, even if text is
        // selected.
        if (textSel.size() > 0) {
            // selection is not empty
            SpannableStringBuilder clipText = null;

            boolean isTextEditorFocused = false;
            // An active root view forces the text path; because isTextEditorFocused is then true,
            // a null clipText means neither branch copies anything.
            if (textView != null) {
                // if the text editor has focus, copy text even when the selection also contains shapes
                clipText = getSelectedText(textView);
                isTextEditorFocused = true;
            }

            // if focus is on the text editor
            if (isTextEditorFocused && clipText != null) {
                SelectionRange sel = textView.getSelectionManager().getSelectionRange();
                // The range between the selection's start and end becomes a separate styled
                // document, which is stored in ShowClipboard below.
                DefaultStyledDocument clipTextDocument = textView.getTextDocument().copyRange(sel.getStart(),
                            sel.getEnd());

                ClipboardUtils.copyText(clipText);
                // The system clip gets only the copied document's plain text, from index 0 to its
                // length, with no label.
                ClipData clipData = ClipData.newPlainText(null,
                        com.tf.show.doc.text.DocumentTextUtils.getText(
                                clipTextDocument, 0, clipTextDocument.getLength()));
                cm.setPrimaryClip(clipData);

                storeClipboardContent(clipTextDocument);

                // if text is selected and focused, the current shape selection is ignored.
            } else if (!isTextEditorFocused) {
                // copy the selected shapes one by one into a new range

                DrawingObject clipboard = new ShapeRange();
                // Shapes are copied with ShapeCopyUtils.copy(..., true) and added to the new range
                // in selection order.
                for (int i = 0; i < textSel.size(); i++) {
                    IShape shape =
                            com.tf.show.util.ShapeCopyUtils.copy(textSel.getShapeAt(i), true);

                    clipboard.add(shape);

                    Slide slide = getActivity().getCurrentSlide();
                    if (shape == null || slide == null) {
                        // ignore
                    } else {
                        // The timing analyzer is rebuilt from the current slide for each shape,
                        // and its animation list is filtered by the copied shape's ID.
                        com.tf.show.editor.filter.slidetiming.SlideTimingAnalyzer animationInfo =
                            new com.tf.show.editor.filter.slidetiming.SlideTimingAnalyzer(slide.timing, slide);
                        LinkedList<AnimationInfo> infos = animationInfo.animationInfos;
                        LinkedList<AnimationInfo> anisOfShape = new LinkedList<AnimationInfo>();

                        Long shapeID = shape.getShapeID();
                        for (AnimationInfo elem : infos) {
                            if (shapeID.equals(elem.getShapeID())) {
                                anisOfShape.add(elem);
                            }
                        }

                        // Animation properties are attached only when at least one entry matched,
                        // and they record the copy's own shape ID as the source.
                        if (anisOfShape.size() > 0) {
                            shape.putAdditionalProperty(IShape.ANIMATION_INFOS, anisOfShape);
                            shape.putAdditionalProperty(IShape.ANIMATION_SOURCE_SHAPE_ID, shape.getShapeID());
                        }
                    }
                }

                ClipData clip = null;
                if(textSel.size() > 0){
                    // Only the first selected shape's image URI goes to the system clipboard,
                    // labeled "Image"; the whole range goes to ShowClipboard.
                    Uri uri = com.tf.thinkdroid.show.ShapeImageUtils.getImageUri(context, textSel.getShapeAt(0));
                    clip = ClipData.newUri(context.getContentResolver(), "Image",  uri);
                }
                cm.setPrimaryClip(clip);
                storeClipboardContent(clipboard);
            }

            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(
                            2131165616),
                    Toast.LENGTH_SHORT).show();

            // Marks the clipboard as holding internal content.
            ShowUtils.clipboardType = ShowUtils.TYPE_CLIPBOARD.INTERNAL;
        }
    }

    /**
     * Keys the content by type: 0 for DrawingObject, 1 for DefaultStyledDocument or any other
     * object, and 2 for Slide. It replaces ShowClipboard.current with a new holder containing just
     * that one item.
     */
    private static void storeClipboardContent(Object newContent) {
        int sourceType = 1;// text

        if (newContent instanceof DrawingObject) {
            sourceType = 0;
        } else if (newContent instanceof DefaultStyledDocument) {
            sourceType = 1;
        } else if (newContent instanceof Slide) {
            sourceType = 2;
        }

        ClipboardContent content = new ClipboardContent();
        content.items.put(sourceType, newContent);
        ShowClipboard.current = content;
    }
}
