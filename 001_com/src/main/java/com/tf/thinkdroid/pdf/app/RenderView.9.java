package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.BlockNode;
import com.tf.thinkdroid.pdf.blocker.BlockSelection;
import com.tf.thinkdroid.pdf.acroform.PdfAnnotation;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.util.Enumeration;
import java.util.Vector;

public class RenderView extends SurfaceView
    implements android.speech.tts.TextToSpeech.OnInitListener, android.speech.tts.TextToSpeech.OnUtteranceCompletedListener, android.view.SurfaceHolder.Callback
{
    public static interface RenderListener
    {
    }

    private final class ViewState
    {

        public PdfPoint position = new PdfPoint();
        public int page;
        public boolean animate;
        public int zoom;
        public int offset;

        ViewState(int page, boolean animate, int zoom, PdfPoint position, int offset)
        {
            this.page = page;
            this.animate = animate;
            this.zoom = zoom;
            this.position = position;
            this.offset = offset;
        }
    }


    PopupBar popupBar;
    private int drawMode;
    private NoteDialog stickyNoteDialog;
    private BlockNode highlightStartNode;
    private BlockSelection textSelection;
    RenderState viewState;
    public RenderListener renderListener;
    private boolean highlightImmediately;
    private boolean surfaceReady;
    private FindBar findBar;
    private BlockSelection findSelection;
    private boolean ttsReady;
    private ScrollController scroller = new ScrollController(this);
    private int searchDirection = 0;
    private int selectionMode = 0;
    private Point selectionStart = new Point();
    private Point selectionEnd = new Point();
    /**
     * Any message shows the context menu; it is queued with a delay by onSelectionChanged.
     */
    private Handler highlightDelayHandler = new Handler() {

        @Override
        public final void handleMessage(Message message)
        {
            showContextMenu();
        }

    };
    protected boolean documentModified = false;
    Context context;
    Resources resources;
    public ToolBase annotHandler;

    // Projects the point (px, py) onto the line through (x1, y1) and (x2, y2).
    private static PointF projectPoint(float x1, float y1, float x2, float y2, float px, float py)
    {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // t is the position along the line in units of its length and is not clamped, so the
        // result can lie outside the segment. For example, (0,0) to (10,0) with point (3,4) gives
        // t = 30 / 100 = 0.3 and the result (3,0). Coincident end points make the divisor zero and
        // the coordinates NaN.
        float t = ((px - x1) * dx + (py - y1) * dy) / (dx * dx + dy * dy);
        return new PointF(x1 + dx * t, y1 + t * dy);
    }

    /**
     * A highlight in progress takes priority over a text selection. With neither, the menu appears
     * only when no tool is active.
     */
    private void onSelectionChanged()
    {
        if(highlightStartNode != null)
        {
            selectionMode = 1;
            invalidate();
            showContextMenu();
            return;
        }
        if(textSelection != null)
        {
            // Outside page view mode, or in selection mode 7, a selection is copied and dropped at
            // once instead of being shown with a menu.
            if(!viewState.pageViewMode || selectionMode == 7)
            {
                copySelectionToClipboard();
                cancelSelection(true);
                return;
            }
            // Mode 4 keeps the current handle points. Every other mode recomputes them from the
            // selected element rectangles.
            if(selectionMode != 4)
            {
                BlockItem blockitem = viewState.document.getBlockItem(textSelection, false, viewState.reflowMode, viewState.currentPage);
                if(blockitem.elements.size() > 0)
                {
                    // The start handle sits on the left edge of the first rect at half its height,
                    // and the end handle on the right edge of the last rect. For example, a first
                    // rect x=10, y=20, h=8 gives start (10, 24).
                    IntRect intrect = blockitem.elements.firstElement();
                    IntRect intrect1 = blockitem.elements.lastElement();
                    selectionStart.x = intrect.x;
                    selectionStart.y = intrect.y + intrect.height / 2;
                    selectionEnd.x = intrect1.x + intrect1.width;
                    selectionEnd.y = intrect1.y + intrect1.height / 2;
                }
            }
            selectionMode = 2;
            invalidate();
            // Only one delayed menu is queued at a time: while a message is pending, further
            // selection changes just redraw, so the menu appears once, a double-tap timeout after
            // the first change.
            if(!highlightDelayHandler.hasMessages(0))
            {
                highlightDelayHandler.sendEmptyMessageDelayed(0, ViewConfiguration.getDoubleTapTimeout());
                return;
            }
        } else
        if(!annotHandler.isActive())
        {
            showContextMenu();
        }
    }

    final String getSelectedText()
    {
        if(textSelection != null)
        {
            BlockItem blockitem = viewState.document.getBlockItem(textSelection, true, viewState.reflowMode, viewState.currentPage);
            if(blockitem != null)
                return blockitem.text;
        }
        // Null when there is no selection or no block item for it.
        return null;
    }

    public boolean isTextSelected()
    {
        // Mode 2 is set by onSelectionChanged whenever a text selection is shown.
        return selectionMode == 2;
    }

    public void selectAll()
    {
        Point point = new Point(0, 0);
        // Integer.MAX_VALUE as the end corner reaches past any page coordinate, so the range
        // covers the whole current page.
        Point point1 = new Point(0x7fffffff, 0x7fffffff);
        textSelection = viewState.document.selectText(point, point1, true, viewState.reflowMode, false, false, viewState.currentPage);
        if(textSelection != null)
        {
            onSelectionChanged();
            return;
        }
        AppUtils.showMessageRes(context, R.string.tfp_misc_no_selection, false, false);
    }

    final void resetMode(boolean cancel)
    {
        // Only an inactive handler is deactivated and replaced with a fresh ToolBase; an active
        // one is kept. The bar is hidden either way.
        if(annotHandler != null && !annotHandler.isActive())
        {
            annotHandler.deactivate(cancel);
            annotHandler = new ToolBase(this);
        }
        hidePopupBar();
    }

    final void showContextMenu()
    {
        // Viewer-only builds show no context menu below API 21.
        if(FileTypes.isLowEndDevice(context) && Build.VERSION.SDK_INT < 21)
            return;
        // Any existing bar is hidden first, so at most one popup is up.
        hidePopupBar();
        if(highlightStartNode == null)
        {
            if(textSelection != null)
            {
                showSelectionMenu(false);
                return;
            }
            int mode = annotHandler.getMode();
            int deleteIndex = 4;
            int searchMenuSize = 3;
            if(mode == 4)
            {
                PdfAnnotation annotation = ((AnnotationEditTool)annotHandler).annotation;
                IntRect bounds;
                if(viewState.reflowMode)
                {
                    // In reflow mode the first quad rect with y above zero is used. If none
                    // qualifies, the last rect examined is used, and an empty list leaves bounds
                    // null.
                    Vector<IntRect> rects = annotation.getQuadRects();
                    int size = rects.size();
                    bounds = null;
                    for(int index = 0; index < size; index++)
                    {
                        bounds = rects.elementAt(index);
                        if(bounds.y > 0)
                            break;
                    }
                } else
                {
                    bounds = annotation.getBounds();
                }
                Rect screenRect = getScreenRect(viewState.currentPage, bounds);
                // The menu is shown only when the annotation's screen rect overlaps the view's
                // visible area. Otherwise nothing is shown.
                if(screenRect.left <= getWidth() && screenRect.right >= 0 && screenRect.top <= getVisibleHeight()
                        && screenRect.bottom >= 0)
                {
                    int topX = screenRect.centerX();
                    int top = screenRect.top;
                    int bottomX = screenRect.centerX();
                    int bottom = screenRect.bottom;
                    int itemCount;
                    // Text box annotations (type 7) get four style items plus delete. Others get
                    // note, color, thickness only when bordered, and delete. This makes 5, 4 or 3
                    // items, and the count must match the indices filled below.
                    if(annotation.getType() == 7)
                        itemCount = 5;
                    else
                    if(annotation.hasBorder())
                        itemCount = 4;
                    else
                        itemCount = 3;
                    int labels[] = new int[itemCount];
                    String keys[] = new String[itemCount];
                    int type = annotation.getType();
                    if(type == 7)
                    {
                        labels[0] = R.string.tfp_misc_line_color;
                        keys[0] = "bordercolor";
                        labels[1] = R.string.tfp_misc_fill_color;
                        keys[1] = "fillcolor";
                        labels[2] = R.string.tfp_misc_font_size;
                        keys[2] = "fontsize";
                        labels[3] = R.string.tfp_misc_thickness;
                        keys[3] = "thickness";
                    } else
                    {
                        labels[0] = R.string.tfp_misc_note;
                        keys[0] = "note";
                        // Types 1 and 2 label the color entry as fill color and others as line
                        // color; both use the key "color".
                        if(type != 1 && type != 2)
                            labels[1] = R.string.tfp_misc_line_color;
                        else
                            labels[1] = R.string.tfp_misc_fill_color;
                        keys[1] = "color";
                        if(annotation.hasBorder())
                        {
                            labels[2] = R.string.tfp_misc_thickness;
                            keys[2] = "thickness";
                            deleteIndex = 3;
                        } else
                        {
                            deleteIndex = 2;
                        }
                    }
                    // deleteIndex is 4 for type 7, 3 with a border and 2 without, always the last
                    // slot of the array.
                    labels[deleteIndex] = R.string.tfp_menu_delete;
                    keys[deleteIndex] = "delete";
                    // The listener casts annotHandler when an item is picked, so the handler must
                    // still be an AnnotationEditTool at that time.
                    popupBar = new PopupBar(this, labels, keys, false, 1, new PopupBar.OnItemSelectedListener() {

                        @Override
                        public final void onItemSelected(int index, String key)
                        {
                            hidePopupBar();
                            ((AnnotationEditTool)annotHandler).handleMenuItem(annotation, key);
                        }

                    });
                    popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public final void onDismiss()
                        {
                            // Clearing the field on dismiss means popupBar is non-null only while
                            // a bar is shown.
                            popupBar = null;
                        }

                    });
                    popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
                    invalidate();
                    return;
                }
            } else
            {
                // In pen mode the method returns here even when there are no pen bounds to anchor
                // a bar to.
                if(annotHandler.getMode() == 3)
                {
                    IntRect bounds = getPenBounds();
                    if(bounds != null)
                    {
                        Rect screenRect = getScreenRect(viewState.currentPage,
                                new IntRect(bounds.x, bounds.y, bounds.width, bounds.height));
                        int topX = screenRect.centerX();
                        int top = screenRect.top;
                        int bottomX = screenRect.centerX();
                        int bottom = screenRect.bottom;
                        int labels[] = {R.string.tfp_misc_done, R.string.tfp_misc_undo, R.string.tfp_misc_cancel};
                        String keys[] = {"done", "undo", "cancel"};
                        popupBar = new PopupBar(this, labels, keys, false, 1, new PopupBar.OnItemSelectedListener() {

                            @Override
                            public final void onItemSelected(int index, String key)
                            {
                                hidePopupBar();
                                ((PenTool)annotHandler).handleMenuItem(key);
                            }

                        });
                        popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public final void onDismiss()
                            {
                                popupBar = null;
                            }

                        });
                        popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
                    }
                    return;
                }
                // The search menu is offered only when showTextMenu is set and no sticky note
                // dialog is showing.
                if(annotHandler.getMode() == 1 && viewState.showTextMenu && (stickyNoteDialog == null || !stickyNoteDialog.isShowing()))
                {
                    Point point = ((NoteTool)annotHandler).point;
                    Rect screenRect = getScreenRect(viewState.currentPage, new IntRect(point.x, point.y, 0, 0));
                    int topX = screenRect.centerX();
                    int top = screenRect.top;
                    int bottomX = screenRect.centerX();
                    int bottom = screenRect.bottom;
                    int labels[] = new int[!isUsableAnnotEditTools() ? 2 : searchMenuSize];
                    labels[0] = R.string.search;
                    labels[1] = R.string.tfp_misc_select_all;
                    if(isUsableAnnotEditTools())
                        labels[2] = R.string.tfp_misc_sticky_note;
                    // keys is null here, so the listener dispatches on position: 0 search, 1
                    // select all, 2 sticky note.
                    popupBar = new PopupBar(this, labels, null, false, 1, new PopupBar.OnItemSelectedListener() {

                        @Override
                        public final void onItemSelected(int index, String key)
                        {
                            hidePopupBar();
                            if(index == 0)
                                ((RenderScreen)context).expandSearch(null);
                            else
                            if(index == 1)
                                selectAll();
                            else
                            if(index == 2)
                                showStickyNoteDialog(null);
                        }

                    });
                    popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public final void onDismiss()
                        {
                            popupBar = null;
                        }

                    });
                    popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
                }
            }
        }
    }

    final void editAnnotation(PdfAnnotation annotation)
    {
        // Editing is refused in reading view. The previous tool is reset without cancelling before
        // the edit tool takes over.
        if(annotHandler != null && annotation != null && !isReadingView())
        {
            resetMode(false);
            annotHandler = new AnnotationEditTool(this, annotation, false);
            annotHandler.selectMode = 3;
            showContextMenu();
        }
    }

    private void showSelectionMenu(boolean annotateItems)
    {
        int index = 0;
        Rect rect = new Rect(0, 0, getWidth(), getVisibleHeight());
        int topX = rect.centerX();
        int top = getVisibleHeight();
        int bottomX = rect.centerX();
        BlockItem blockitem = viewState.document.getBlockItem(textSelection, false, viewState.reflowMode, viewState.currentPage);
        if(blockitem == null)
            return;
        if(blockitem.elements == null)
            return;
        Enumeration<IntRect> enumeration = blockitem.elements.elements();
        int visible = 0;
        // Anchors start past the visible edges (top at the visible height, bottom at 0), so the
        // first visible rect replaces both.
        int bottom = 0;
        while(enumeration.hasMoreElements())
        {
            Rect screenRect = getScreenRect(viewState.currentPage, enumeration.nextElement());
            // Rect.intersect clips screenRect to the visible area when it returns true, so the
            // anchors below come from the clipped rectangle, not the full element.
            if(screenRect.intersect(rect))
            {
                if(screenRect.top < top)
                {
                    topX = screenRect.centerX();
                    top = screenRect.top;
                }
                if(screenRect.bottom > bottom)
                {
                    bottomX = screenRect.centerX();
                    bottom = screenRect.bottom;
                }
                visible = 1;
            }
        }
        // No menu is shown when no selected element is on screen.
        if(visible == 0)
            return;
        int itemCount = 2;
        int labels[] = null;
        String keys[];
        if(annotateItems)
        {
            labels = new int[]{R.string.tfp_misc_sticky_note, R.string.tfp_misc_underline, R.string.tfp_misc_crossout};
            keys = new String[]{"sticky", "underline", "crossout"};
        } else
        {
            keys = null;
        }
        boolean copyPastVisible = ((RenderScreen)context).getActionController().isCopyPastVisible();
        if(labels == null)
        {
            // Viewer-only builds get a single slot that holds copy when copy is enabled.
            if(FileTypes.isLowEndDevice(context))
            {
                labels = new int[1];
                keys = new String[1];
                if(copyPastVisible)
                {
                    labels[0] = R.string.tfp_misc_copy;
                    keys[0] = "copy";
                }
            } else
            {
                // Full layout: copy, highlight, search, more. Without annotation tools it is copy
                // and search, and hiding copy drops one slot and shifts the rest down.
                if(isUsableAnnotEditTools())
                    itemCount = 4;
                labels = new int[!copyPastVisible ? itemCount - 1 : itemCount];
                // keys is sized for the largest layout and may be longer than labels.
                keys = new String[4];
                if(copyPastVisible)
                {
                    labels[0] = R.string.tfp_misc_copy;
                    keys[0] = "copy";
                    index = 1;
                }
                int searchIndex;
                if(isUsableAnnotEditTools())
                {
                    labels[index] = R.string.tfp_misc_highlight;
                    searchIndex = index + 1;
                    keys[index] = "highlight";
                } else
                {
                    searchIndex = index;
                }
                labels[searchIndex] = R.string.search;
                int moreIndex = searchIndex + 1;
                keys[searchIndex] = "search";
                if(isUsableAnnotEditTools())
                {
                    labels[moreIndex] = R.string.tfp_misc_more;
                    keys[moreIndex] = "more";
                }
            }
        }
        popupBar = new PopupBar(this, labels, keys, false, 1, new PopupBar.OnItemSelectedListener() {

            @Override
            public final void onItemSelected(int position, String key)
            {
                RenderView.this.hidePopupBar();
                if(key.equals("copy"))
                {
                    if(RenderView.this.viewState.document.canCopy())
                    {
                        RenderView.this.copySelectionToClipboard();
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_copy, false, false);
                    return;
                }
                if(key.equals("highlight"))
                {
                    if(RenderView.this.viewState.document.canComment())
                    {
                        RenderView.this.addAnnotation(2, RenderView.this.getSelectedText(), null, -256);
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_comments, false, false);
                    return;
                }
                if(key.equals("underline"))
                {
                    if(RenderView.this.viewState.document.canComment())
                    {
                        RenderView.this.addAnnotation(3, RenderView.this.getSelectedText(), null, -16711936);
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_comments, false, false);
                    return;
                }
                if(key.equals("crossout"))
                {
                    if(RenderView.this.viewState.document.canComment())
                    {
                        RenderView.this.addAnnotation(4, RenderView.this.getSelectedText(), null, -65536);
                        return;
                    }
                    AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_security_comments, false, false);
                    return;
                }
                if(key.equals("search"))
                {
                    // The text is captured before cancelSelection runs, while the current
                    // selection still supplies it.
                    String text = RenderView.this.getSelectedText();
                    RenderView.this.cancelSelection(true);
                    ((RenderScreen)RenderView.this.context).expandSearch(text);
                    return;
                }
                if(key.equals("more"))
                {
                    RenderView.this.showSelectionMenu(true);
                    return;
                }
                if(key.equals("sticky"))
                {
                    if(!RenderView.this.viewState.document.canComment())
                    {
                        AppUtils.showMessageRes(RenderView.this.getContext(), R.string.tfp_security_comments, false, false);
                        return;
                    }
                    if(RenderView.this.viewState.reflowMode)
                    {
                        AppUtils.showMessageRes(RenderView.this.context, R.string.tfp_err_create_page_comment, false, false);
                        return;
                    }
                    String text = RenderView.this.getSelectedText();
                    RenderView.this.showStickyNoteDialog(text);
                }
            }

        });
        if(popupBar != null)
        {
            popupBar.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public final void onDismiss()
                {
                    RenderView.this.popupBar = null;
                }

            });
            popupBar.show(new Point(topX, top), new Point(bottomX, bottom));
        }
    }

    // target: 0 asks which color to change, 1 is the line color, 2 the fill color.
    public void showColorPicker(int target)
    {
        // Only text box mode asks which color to change; other modes go straight to the line
        // color.
        if(target == 0)
        {
            if(drawMode == 7)
            {
                String items[] = {resources.getString(R.string.tfp_misc_line_color), resources.getString(R.string.tfp_misc_fill_color)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.tfp_misc_color);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        if(which == 0)
                        {
                            RenderView.this.showColorPicker(1);
                            return;
                        }
                        RenderView.this.showColorPicker(2);
                    }

                });
                builder.show();
            } else
            {
                showColorPicker(1);
            }
        }
        // Text box mode reads its own line or fill preference; other modes read the pen color in
        // mode 2 and the line color otherwise. Only the text box fill opens with the fill flag.
        if(target != 0)
        {
            int color;
            boolean fill;
            if(drawMode == 7)
            {
                if(target == 2)
                {
                    color = AnnotationPrefs.getTextBoxFillColor(context);
                    fill = true;
                } else
                {
                    color = AnnotationPrefs.getTextBoxLineColor(context);
                    fill = false;
                }
            } else
            {
                color = drawMode == 2 ? AnnotationPrefs.getPenColor(context) : AnnotationPrefs.getLineColor(context);
                fill = false;
            }
            int titleRes = R.string.tfp_misc_fill_color;
            new ColorPickerDialog(getContext(), resources.getString(titleRes), color, fill,
                    new ColorPickerDialog.OnColorSelectedListener() {

                @Override
                public final void onColorSelected(int selectedColor)
                {
                    // A fill color is stored only in modes 7 and 1. Target 2 in any other mode
                    // changes nothing.
                    if(target == 1)
                    {
                        if(RenderView.this.drawMode == 7)
                            AnnotationPrefs.setTextBoxLineColor(RenderView.this.context, selectedColor);
                        else
                        if(RenderView.this.drawMode == 2)
                            AnnotationPrefs.setPenColor(RenderView.this.context, selectedColor);
                        else
                            AnnotationPrefs.setLineColor(RenderView.this.context, selectedColor);
                    } else
                    if(RenderView.this.drawMode == 7)
                        AnnotationPrefs.setTextBoxFillColor(RenderView.this.context, selectedColor);
                    else
                    if(RenderView.this.drawMode == 1)
                        AnnotationPrefs.setFillColor(RenderView.this.context, selectedColor);
                    // Re-entering the current mode rebuilds the tool so it picks up the new
                    // preference.
                    RenderView.this.setDrawMode(RenderView.this.drawMode);
                }

            }).show();
        }
    }

    public void showThicknessPicker()
    {
        // Text box mode has a leading "no border" entry, so the list has 7 entries; with index 1
        // the last write lands at index 6.
        String items[] = new String[drawMode == 7 ? 7 : 6];
        int mode = drawMode;
        int index = 0;
        if(mode == 7)
        {
            items[0] = resources.getString(R.string.tfp_misc_no_border);
            index = 1;
        }
        int index1 = index + 1;
        items[index] = resources.getString(R.string.tfp_misc_05_point);
        int index2 = index1 + 1;
        items[index1] = resources.getString(R.string.tfp_misc_1_point);
        int index3 = index2 + 1;
        items[index2] = resources.getString(R.string.tfp_misc_2_points);
        int index4 = index3 + 1;
        items[index3] = resources.getString(R.string.tfp_misc_3_points);
        items[index4] = resources.getString(R.string.tfp_misc_5_points);
        items[index4 + 1] = resources.getString(R.string.tfp_misc_9_points);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.tfp_misc_thickness);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                // Without the "no border" entry the list starts at 0.5 point.
                int choice = RenderView.this.drawMode != 7 ? which + 1 : which;
                float thickness = 1.0F;
                // Choices map to 0, 0.5, 1, 2, 3, 5 and 9 points; choice 2 (1 point) takes the 1.0
                // default. For example, tapping the third entry outside text box mode gives which
                // 2, choice 3, 2.0 points.
                switch(choice)
                {
                case 0:
                    thickness = 0.0F;
                    break;
                case 1:
                    thickness = 0.5F;
                    break;
                case 3:
                    thickness = 2.0F;
                    break;
                case 4:
                    thickness = 3.0F;
                    break;
                case 5:
                    thickness = 5.0F;
                    break;
                case 6:
                    thickness = 9.0F;
                    break;
                default:
                    break;
                }
                if(RenderView.this.drawMode == 7)
                    AnnotationPrefs.setTextBoxThickness(RenderView.this.getContext(), thickness);
                else
                if(RenderView.this.drawMode == 2)
                    AnnotationPrefs.setPenThickness(RenderView.this.getContext(), thickness);
                else
                    AnnotationPrefs.setLineThickness(RenderView.this.getContext(), thickness);
                // The mode is re-applied so the rebuilt tool uses the new thickness.
                RenderView.this.setDrawMode(RenderView.this.drawMode);
            }

        });
        builder.show();
    }

    private void showStickyNoteDialog(String text)
    {
        // The dialog is kept in a field so showContextMenu can hold back the search menu while it
        // is showing.
        stickyNoteDialog = new NoteDialog(getContext(), text, true, new NoteDialog.OnNoteEnteredListener() {

            @Override
            public final void onNoteEntered(String note)
            {
                RenderView.this.addAnnotation(1, RenderView.this.resources.getString(R.string.tfp_misc_sticky_note),
                        note, -256);
            }

        });
        stickyNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public final void onDismiss(DialogInterface dialog)
            {
                RenderView.this.dismissAddStickyNoteAnnotationDialog();
            }

        });
        stickyNoteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog)
            {
                // Cancelling the note dialog resets the mode with cancel set, which differs from
                // the plain dismiss path.
                RenderView.this.resetMode(true);
            }

        });
        stickyNoteDialog.show();
    }

    @TargetApi(11)
    public void setDrawMode(int mode)
    {
        drawMode = mode;
        // Uncommitted pen strokes are saved as a drawing annotation before the pen tool is
        // deactivated below, and only when there is at least one stroke.
        if(annotHandler.getMode() == 3 && !annotHandler.isCommitted() && !((PenTool)annotHandler).strokes.isEmpty())
        {
            String pencilName = resources.getString(R.string.tfp_misc_pencil);
            AnnotationPrefs.getLineColor(getContext());
            addDrawingAnnotation(18, pencilName, null);
            showContextMenu();
        }
        // The selection, bar and old tool are cleared before the new tool is created; any mode not
        // listed keeps the deactivated handler.
        cancelSelection(false);
        hidePopupBar();
        annotHandler.deactivate(true);
        if(mode == 0)
        {
            annotHandler = new ToolBase(this);
        } else
        if(mode == 2)
        {
            annotHandler = new PenTool(this);
        } else
        if(mode == 1)
        {
            resetMode(false);
            // A new note is anchored at the page point under the view's centre.
            Point pagePoint = getPagePoint(viewState.currentPage, getWidth() / 2, getHeight() / 2);
            annotHandler = new NoteTool(this, pagePoint, null);
            showStickyNoteDialog(null);
        } else
        if(mode == 3)
        {
            // Modes 3 to 6 create shape tools 0 to 3 that finish as annotation types 12, 13, 10
            // and 11, all using the line thickness and color preferences.
            annotHandler = new ShapeTool(this, 0, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(12,
                            RenderView.this.getResources().getString(R.string.tfp_misc_rectangle), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 4)
        {
            annotHandler = new ShapeTool(this, 1, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(13,
                            RenderView.this.getResources().getString(R.string.tfp_misc_oval), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 5)
        {
            annotHandler = new ShapeTool(this, 2, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(10,
                            RenderView.this.getResources().getString(R.string.tfp_misc_line), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 6)
        {
            annotHandler = new ShapeTool(this, 3, AnnotationPrefs.getLineThickness(getContext()), AnnotationPrefs.getLineColor(getContext()), 0, new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(11,
                            RenderView.this.getResources().getString(R.string.tfp_misc_line), null,
                            AnnotationPrefs.getLineColor(RenderView.this.getContext()));
                }

            });
        } else
        if(mode == 7)
        {
            // Text box mode reuses shape 0 but takes the text box thickness, line and fill colors
            // and finishes as type 7.
            annotHandler = new ShapeTool(this, 0, AnnotationPrefs.getTextBoxThickness(getContext()), AnnotationPrefs.getTextBoxLineColor(getContext()), AnnotationPrefs.getTextBoxFillColor(getContext()), new ShapeTool.OnShapeCompleteListener() {

                @Override
                public final void onShapeComplete()
                {
                    RenderView.this.addAnnotation(7,
                            RenderView.this.getResources().getString(R.string.tfp_misc_text_box), null, 0);
                }

            });
        }
        ((RenderScreen)context).invalidateOptionsMenu();
    }
}
