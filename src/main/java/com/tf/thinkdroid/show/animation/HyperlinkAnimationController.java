/*
 * Marks every shape on the current slide that carries a click hyperlink with a small icon on an
 * overlay view, and opens the linked address in another app when the user taps such a shape.
 * attach binds the overlay and re-lays the icons whenever the overlay reports a size change; show
 * makes it visible, lays out the icons and then installs the touch listener; hide and stop clear
 * the icons. The scale and offsets computed by layoutHyperlinks are shared with the touch
 * listener, which uses them to map a tap back to the shape under the finger. A static busy flag
 * makes taps ignored after a link launch until the next show or layout resets it.
 */
package com.tf.thinkdroid.show.animation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.tf.drawing.ClientData;
import com.tf.drawing.IShape;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.TextFormat;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.ShapeBounds;
import com.tf.show.doc.Slide;
import com.tf.show.doc.drawingmodel.ShowAutoShape;
import com.tf.show.doc.drawingmodel.ShowClientData;
import com.tf.show.doc.drawingmodel.ShowClientTextbox;
import com.tf.show.doc.external.ExternalHyperlinkObject;
import com.tf.show.doc.external.ExternalObject;
import com.tf.show.doc.text.AttributeSet2;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.thinkdroid.common.util.ActivityRunner;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.action.ActionUtils;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.text.RootView;
import com.tf.thinkdroid.show.view.animation.SlideShowHyperLinkScreen;

import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URI;

/**
 * The Hyperlink Animation Controller class.
 */
public final class HyperlinkAnimationController implements SlideShowAnimation {

    /**
     * The show activity.
     */
    private ShowActivity activity;

    /**
     * The Hyperlink View.
     */
    private SlideShowHyperLinkScreen hyperlinkView;

    /**
     * The Hyperlink Touch Listener.
     */
    private HyperlinkTouchListener touchListener = new HyperlinkTouchListener();

    /**
     * The scale factor of the Slide.
     */
    private float scale = 1;

    /**
     * The slide index.
     */
    private int slideIndex = 0;

    /**
     * The left offset which is the slide view x.
     */
    private int offsetX = 0;

    /**
     * The top offset which is the slide view y.
     */
    private int offsetY = 0;

    /**
     * The flag meaning if the hyperlink is busy with launch.
     *
     * @see #show()
     * @see #layoutHyperlinks()
     */
    private static boolean linkBusy = false;

    /**
     * Constructor of the Hyperlink Animation Controller.
     *
     * @param activity  The activity to use.
     */
    public HyperlinkAnimationController(ShowActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#attach(int)
     */
    @Override
    public final void attach(int slideIndex) {
        this.slideIndex = slideIndex;

        // The overlay is looked up inside the slide-show screen, so that layout must already be
        // set. attach must run before show or hide, which use hyperlinkView without a null check.
        View mainView = activity.findViewById(R.id.show_ui_slideshow_screen);
        hyperlinkView = (SlideShowHyperLinkScreen) mainView.findViewById(R.id.show_hyperlink_view);

        // Each size change recomputes scale and offsets and rebuilds every icon, so icon positions
        // follow the overlay's new size.
        hyperlinkView.setSizeChangedListener(new SizeChangedListener() {
            @Override
            public final void onSizeChanged() {
                layoutHyperlinks();
            }
        });
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#onStart()
     */
    @Override
    public final void onStart() {
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#onEnd()
     */
    @Override
    public final void onEnd() {
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#stop()
     */
    @Override
    public final void stop() {
        // Only the icons are dropped; the view keeps its visibility and its touch listener.
        clearHyperlinks();
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#show()
     */
    @Override
    public final void show() {
        // The flag is reset so taps work again after coming back from a launched link. The layout
        // runs before the listener is installed, so the first tap already sees the current scale
        // and offsets.
        linkBusy = false;

        hyperlinkView.setVisibility(View.VISIBLE);
        layoutHyperlinks();
        hyperlinkView.setOnTouchListener(touchListener);
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#hide()
     */
    @Override
    public final void hide() {
        clearHyperlinks();
        hyperlinkView.setVisibility(View.GONE);
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#onResume()
     */
    @Override
    public final void onResume() {
    	// Resuming repeats show, which also clears a busy flag left set by a link launch.
    	show();
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#onRestart()
     */
    @Override
    public final void onRestart() {
    	show();
    }

    /* (non-Javadoc)
     * @see com.tf.thinkdroid.show.animation.SlideShowAnimation#setSlideIndex(int)
     */
    @Override
    public final void setSlideIndex(int slideIndex) {
        // Only the index is stored; it takes effect at the next layoutHyperlinks call or tap.
        this.slideIndex = slideIndex;
    }

    /**
     * Returns the hyperlink id of the shape.
     *
     * @param shape  The shape to get.
     * @return the hyperlink id, or -1 if the shape has none.
     *
     * @see ShowClientData#hlinkClickID
     */
    private static int getHyperlinkId(IShape shape) {
        // -1 marks "no link". The client data is cast to ShowClientData, and a null id and an id
        // of -1 both give -1; for example, hlinkClickID 3 gives 3.
        int hyperlinkId = -1;
        ClientData cd = shape.getClientData();
        if (cd != null) {
            ShowClientData spcd = (ShowClientData) cd;
            if (spcd.hlinkClickID != null && spcd.hlinkClickID.intValue() != -1) {
                hyperlinkId = spcd.hlinkClickID;
            }
        }
        return hyperlinkId;
    }

    /**
     * Clears the hyperlinks.
     *
     * @see #stop()
     */
    private void clearHyperlinks() {
        // clear all images
        if (hyperlinkView != null) {
            // The null guard lets stop run before attach has set the view.
            hyperlinkView.items.clear();
        }
    }

    /**
     * Shows or Hides the Link Busy.
     *
     * @param busy  <tt>true</tt> if the link is busy, <tt>false</tt> otherwise.
     *
     * @see #show()
     * @see #layoutHyperlinks()
     */
    public static void setLinkBusy(boolean busy) {
        // The flag is static, so it is shared by every controller instance.
        linkBusy = busy;
    }

    /**
     * Looks up the external object for the id in the show document. It returns the URI text only
     * for a hyperlink object whose URI is not null, and null in every other case.
     */
    public static Object getHyperlinkUrl(ShowDocContext docContext, int id) {
        Object url = null;
        ExternalObject obj = docContext.getSession().accessor.showDoc.getExternalObject(Integer.valueOf(id));
        if (obj instanceof ExternalHyperlinkObject) {
            ExternalHyperlinkObject hlobj = (ExternalHyperlinkObject) obj;
            URI uri = hlobj.getUri();
            if (uri != null) {
                url = uri.toString();
            }
        }
        return url;
    }

    /**
     * Layouts the hyperlinks on the slide.
     */
    private void layoutHyperlinks() {
        int orientation = activity.getResources().getConfiguration().orientation;
        // The scale and offset map slide pixels onto the overlay. They are kept in fields so the
        // touch listener can undo the same mapping.
        scale = ScreenGeometry.getScale(activity, hyperlinkView);
        Point offset = ScreenGeometry.getOffset(activity, scale, hyperlinkView);
        offsetX = offset.x;
        offsetY = offset.y;
        // When the slide is missing, the existing icons stay as they are and only the busy flag is
        // reset below.
        Slide slide = activity.getDocumentState().getSession().accessor.showDoc.getSlide(slideIndex);
        if (slide != null) {
            DrawingObject imageList = slide.getShapeList();
            // clear all images
            hyperlinkView.items.clear();
            for (int i = 0; i < imageList.getShapeCount(); i++) {
                IShape image = imageList.getShape(i);
                int hyperlinkId = getHyperlinkId(image);
                // Only shapes whose click id is 0 or more get an icon.
                if (hyperlinkId >= 0) {
                    RectangularBounds bounds = (RectangularBounds) image.getBounds();
                    // The anchor is the shape's top-right corner, converted from twips to pixels;
                    // the icon is later shifted left by its width so its right edge lines up with
                    // the shape's.
                    float x = ShowUtils.twipsToPixels(bounds.getLeft() + bounds.getWidth());
                    float y = ShowUtils.twipsToPixels(bounds.getTop());

                    // The bitmap is decoded again for each linked shape, so each item owns its own
                    // bitmap.
                    Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.icon_slide_show_hyperlink);

                    if (DisplayUtils.isTablet(activity)) {
                        // Example: x 300 px, scale 2, offsetX 40 and a 48 px wide icon give posX =
                        // 600 + 40 - 48 = 592.
                        float posX = x * scale + offsetX - icon.getWidth();
                        float posY = y * scale + offsetY;

                        hyperlinkView.addItem(icon, posX, posY);
                    } else {
                        // Use a half-size icon on smaller screens.
                        int w = icon.getWidth() / 2;
                        int h = icon.getHeight() / 2;
                        // Unfiltered scaling; for example, a 64x48 icon becomes 32x24 and posX
                        // subtracts 32. The full-size bitmap is recycled because only the scaled
                        // copy is kept.
                        Bitmap smallIcon = Bitmap.createScaledBitmap(icon, w, h, false);
                        icon.recycle();
                        float posX = x * scale + offsetX - w;
                        float posY = y * scale + offsetY;

                        hyperlinkView.addItem(smallIcon, posX, posY);
                    }
                }
            }
        }
        // Every layout, including those from size changes, also re-enables taps.
        linkBusy = false;
    }

    /**
     * The Hyperlink Touch Listener.
     */
    final class HyperlinkTouchListener implements View.OnTouchListener {

        /* (non-Javadoc)
         * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
         */
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Only a press while no launch is pending is handled. Any other event returns false so
            // it is not consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !linkBusy) {
                // Removing the offsets makes the point relative to the slide's top-left on screen.
                // It is still scaled, so findShapeAt gets the scale to undo it.
                float x = event.getX() - offsetX;
                float y = event.getY() - offsetY;
                Point offset = new Point((int) x, (int) y);

                ShowActivity context = (ShowActivity) v.getContext();
                IShape shape = ScreenGeometry.findShapeAt(context, context.getDocumentState().getSession().accessor.showDoc.getSlide(slideIndex), scale, offset.x, offset.y);
                
                // -1 stays when nothing linked is hit; the URL lookup below then yields no launch
                // unless id -1 resolves to a hyperlink object.
                int hid = -1;

                // Only auto shapes with a shape id other than null or -1 are checked for links.
                if (shape instanceof ShowAutoShape) {
                    ShowAutoShape autoShape = (ShowAutoShape) shape;
                    Integer spId = ActionUtils.getShapeId(autoShape);
                    if (spId != null && spId != -1) {
                        // Shapes of type 75 use only their shape-level id. Other shapes first try
                        // a link on the character under the tap and then fall back to the shape's
                        // click id.
                        if (autoShape.getShapeType() == 75) {
                            hid = getHyperlinkId(autoShape);
                        } else { 
                            // look for a hyperlink in the text of the shape
                            Integer linkIDInShape = findHyperlinkId(shape, offset.x, offset.y, autoShape);
                            if (linkIDInShape != null && linkIDInShape != -1) {
                                hid = linkIDInShape;
                            } else {
                                ClientData cd = autoShape.getClientData();
                                if (cd != null) {
                                    // This fallback takes hlinkClickID as stored, without the -1
                                    // filter of getHyperlinkId.
                                    Integer clientDataLinkID = ((ShowClientData)cd).hlinkClickID;
                                    if (clientDataLinkID != null) {
                                        hid = clientDataLinkID;
                                    }
                                }
                            }
                        }
                    }
                }

                final Object url = getHyperlinkUrl(context.getDocumentState(), hid);

                // A non-null result of getHyperlinkUrl is always a String, so only a resolved
                // hyperlink reaches the launch.
                if (url != null && url instanceof String) {

                    // The launch work is passed to ActivityRunner with the activity. The tap is
                    // consumed at once by the return below.
                    ActivityRunner.run(activity, new Runnable() {
                        @Override
                        public void run() {

                            // mark busy so that further taps are ignored
                            setLinkBusy(true);
                            // The busy flag was set first, so taps during and after the launch are
                            // ignored until show or layoutHyperlinks clears it.
                            String src = (String) url;

                            // add a scheme if the target has none
                            String target = src.startsWith("mailto:") || src.startsWith("http://")
                                    || src.startsWith("https://") ? src : "http://" + src;

                            try {
                                // Any failure while building or starting the view intent is caught
                                // and printed; the busy flag stays set in that case too.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                                IntentUtils.startActivityForResult(activity, intent,
                                        12289);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    return true;

                }
            }
            // Events that did not launch a link are left for other handlers.
            return false;
        }

        /**
         * Finds the hyperlink on the character under the tap by rebuilding the shape's text layout
         * at the current scale and hit-testing it. Any exception gives null, which the caller
         * treats like having no text link.
         */
        private Integer findHyperlinkId(IShape shape, float x, float y,
                ShowAutoShape autoShape) {
            Integer id = null;
            try {
                // Shapes without a text box return null right away.
                ShowClientTextbox clientTextbox = (ShowClientTextbox) autoShape.getClientTextbox();
                if (clientTextbox != null) {
                    DefaultStyledDocument textDoc = clientTextbox.textDoc;
                    
                    // An empty rectangle is used when the bounds are not rectangular, so the text
                    // rect is then derived from zero size.
                    Rectangle ob2dBound = new Rectangle();
                    ShapeBounds bounds = shape.getBounds();
                    if (bounds instanceof RectangularBounds) {
                        ob2dBound = ((RectangularBounds) bounds).getRect(shape);
                    }

                    Rectangle textBounds = shape.getTextboxRect().getTextRect(shape, new Rectangle(
                            (int)ob2dBound.x, (int)ob2dBound.y, 
                            (int)ob2dBound.width, (int)ob2dBound.height), false);
                    
                    TextFormat tformats = shape.getTextFormat();
                    // The text area is the text rect minus the insets, still in twips. For
                    // example, width 5000 with 144 twips on each side gives 4712 before
                    // conversion.
                    float textWidth = textBounds.width
                            - (tformats.getIntProperty(TextFormat.LEFT_INSET) + tformats.getIntProperty(TextFormat.RIGHT_INSET));
                    float textHeight = textBounds.height
                            - (tformats.getIntProperty(TextFormat.TOP_INSET) + tformats.getIntProperty(TextFormat.BOTTOM_INSET));
                    textWidth = ShowUtils.twipsToPixels(textWidth);
                    textHeight = ShowUtils.twipsToPixels(textHeight);
                    // A new RootView is laid out for each tap at the same scale as the slide, so
                    // hit-test positions match the drawn text.
                    RootView rootView = new RootView(activity);
                    rootView.setDocument(textDoc, textWidth, textHeight, scale);
                    rootView.doLayout();
                    
                    Insets insets = new Insets(tformats.getIntProperty(TextFormat.TOP_INSET), tformats.getIntProperty(TextFormat.LEFT_INSET), 
                            tformats.getIntProperty(TextFormat.BOTTOM_INSET), tformats.getIntProperty(TextFormat.RIGHT_INSET));
                    // These offsets account for vertical alignment and text rotation inside the
                    // text area.
                    float[] positions = ActionUtils.getTextOffset(rootView, insets, 
                            tformats.getIntProperty(TextFormat.VERTICAL_ALIGN), textWidth, textHeight,
                            tformats.getIntProperty(TextFormat.TEXT_ROTATION));
                    
                    // The text origin is converted to pixels, shifted by the layout offsets and
                    // scaled like the tap point. For example, a text x of 100 px, an offset of 10
                    // and scale 1.5 give 165, so a tap at x 200 becomes 35 inside the layout.
                    float positionX = (ShowUtils.twipsToPixels(textBounds.x) + positions[0]) * scale;
                    float positionY = (ShowUtils.twipsToPixels(textBounds.y) + positions[1]) * scale;
                    Point point = new Point(Math.round(x - positionX), Math.round(y - positionY));
                    
                    // The hit-test's document offset selects the character element whose
                    // attributes are read.
                    AttributeSet2 attr = textDoc.getCharacterElement(rootView.hitTest(point.x, point.y).offset).getAttributes();
                    // 25 is the hyperlink id attribute
                    if (attr.isDefined(25)) {
                        id = (Integer) attr.getAttribute(25);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * The SizeChangedListener interface.
     */
    public interface SizeChangedListener {

        /**
         * Called when the size is changed.
         */
        public void onSizeChanged();
    }

}
