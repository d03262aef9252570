/*
 * Shows the media shapes of the current slide, including those nested in groups, in video views on
 * an overlay screen, and loads and plays them on demand. show walks the slide's shapes, adds one
 * view per media shape, records a VideoEntry under the shape id and queues shapes set to play on
 * load; a tap on a view queues its shape too. A background loader thread takes shapes from the
 * concurrent queue, resolves each to a Uri (cached in resolvedUris) and posts messages to a
 * main-looper handler. The handler shows a loading indicator, sets the source and toggles
 * playback, or shows an error. hide stops playback and clears views and caches; onEnd interrupts
 * the loader and replaces it with a new unstarted one.
 */
package com.tf.thinkdroid.show.animation;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.seltatec.io.IoState;
import com.tf.drawing.ChildBounds;
import com.tf.drawing.FillFormat;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.RectangularBounds;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.DrawingObject;
import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.drawingmodel.ShowMediaShape;
import com.tf.show.doc.external.ExternalMCIMovieObject;
import com.tf.show.doc.external.ExternalObject;
import com.tf.show.util.GroupShapeUtils;
import com.tf.thinkdroid.common.util.MessageUtils;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.view.animation.SlideShowExternalObjectScreen;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * resolvedUris is used by both the loader thread and hide, so every access locks on the map
 * itself.
 */
public final class MediaAnimationController implements SlideShowAnimation {
    /**
     * Request to load or play the media of a shape.
     */
    final class MediaRequest {
        public IShape shape;
        public Uri uri;
        /**
         * True when the uri was resolved now rather than taken from the cache; it tells the
         * handler to set the video source again.
         */
        public boolean fresh;
        /**
         * The handler compares this text with fixed messages to pick a user message.
         */
        public String errorMessage;

        public MediaRequest(IShape shape, Uri uri, boolean fresh, String errorMessage) {
            this.shape = shape;
            this.uri = uri;
            this.fresh = fresh;
            this.errorMessage = errorMessage;
        }
    }

    public MediaAnimationController(ShowActivity activity) {
        this.activity = activity;
    }

    /**
     * Gates the system-UI listener; attach sets it and onEnd clears it.
     */
    boolean attached = false;
    ShowActivity activity;
    /**
     * Set by onResume and onRestart and passed to addVideoView for each new view.
     */
    public boolean resumed = false;
    private int slideIndex = 0;

    SlideShowExternalObjectScreen screen = null;
    
    /**
     * Keyed by shape id. The handler looks entries up here, so entries dropped by hide make later
     * messages for those shapes do nothing.
     */
    HashMap<Long, VideoEntry> videoViews = new HashMap<Long, VideoEntry>();
    HashMap<Long, Uri> resolvedUris = new HashMap<Long, Uri>();
    /**
     * One loader thread per show, started by the first enqueue() and ended by onEnd().
     */
    private MediaLoaderThread loaderThread = new MediaLoaderThread();

    /**
     * Concurrent because shapes are offered by enqueue and polled by the loader thread.
     */
    Queue<IShape> pendingShapes = new ConcurrentLinkedQueue<IShape>();

    @Override
    public void attach(int slideIndex) {
        attached = true;
        this.slideIndex = slideIndex;
        screen = (SlideShowExternalObjectScreen) activity.findViewById(R.id.show_externalobject_view);

        // From KitKat on, when the system bars become visible while attached and the activity is
        // not full screen, they are hidden again.
        screen.setOnSystemUiVisibilityChangeListener(new android.view.View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (attached && visibility == android.view.View.SYSTEM_UI_FLAG_VISIBLE && 
                        !activity.isFullScreen() && android.os.Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                    activity.hideSystemUI(activity.getWindow().getDecorView());
                }
            }

        });
    }

    @Override
    public void stop() {

    }

    @Override
    public void onStart() {
        // Pauses every recorded video.
        controlPlayback(1);
    }

    @Override
    public void onResume() {
        resumed = true;
        show();
    }
    
    @Override
    public void onRestart() {
        resumed = true;
        show();
    }

    @Override
    public void onEnd() {
        // Stops the system-UI listener from acting and ends the loader thread; the next enqueue()
        // starts a new one. The video views stay.
        attached = false;
        // The interrupt ends the loader once it next waits on an empty queue, since wait then
        // throws at once. The new thread object is in the NEW state, so the next enqueue starts
        // it.
        loaderThread.interrupt();
        loaderThread = new MediaLoaderThread();
    }

    @Override
    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }

    @Override
    public void hide() {
        // Stops only entries whose uri was set by the handler, before the entries are dropped.
        controlPlayback(2);

        videoViews.clear();
        // Locked because the loader thread may be reading or writing the cache.
        synchronized (resolvedUris) {
            resolvedUris.clear();
        }

        if (screen != null) {
            screen.clearViews();
            screen.setVisibility(View.GONE);
        }
        
        if (IoState.isActive()) {
            IoState.release(true);
        }
    }

    @Override
    public void show() {
        // Returns early when the slide does not exist; each top-level shape is placed with its own
        // bounds.
        ShowDoc doc = activity.getDocumentState()
                        .getSession().accessor.showDoc;
        Slide slide = doc.getSlide(slideIndex);
        if (slide == null) {
            return;
        }
        DrawingObject imageList = slide.getShapeList();
        int orientation = activity.getResources().getConfiguration().orientation;

        for (int i = 0; i < imageList.getShapeCount(); ++i) {

            IShape shape = imageList.getShape(i);
            placeShape(doc, orientation, shape, shape.getBounds(), slide);
        }
    }

    /**
     * Walks groups recursively so media shapes inside groups get absolute slide bounds before
     * their views are added.
     */
    private void placeShape(ShowDoc doc, int orientation, IShape shape, ShapeBounds bounds, Slide slide) {
        if (shape instanceof GroupShape) {
            GroupShape gshape = (GroupShape) shape;
            ShapeRange range = gshape.getChildren();
            ShapeRange range2;

            // The first loop edits the children of the copy gs2: each is detached, moved to the
            // slide and given absolute bounds computed from the copy's group rectangle.
            GroupShape gs2 = (GroupShape) gshape.copy();
            Rectangle rect = GroupShapeUtils.getBounds(gs2);
            range2 = new ShapeRange(gs2.getChildren());

            for (int i = 0; i < range2.shapes.size(); i++) {
                IShape childShape = range2.getShape(i);

                gs2.detachShape(childShape);
                // The cast assumes every child of a group has ChildBounds.
                Rectangle childRect = ((ChildBounds) childShape.getBounds()).getAbsoluteBounds(rect);
                childShape.setContainer(slide);
                childShape.setBounds(new RectangularBounds(childRect));
                childShape.removeAdditionalProperty(IShape.groupProp17);

                // Children with objectProp13 whose fill type is 12 take the group's fill, and its
                // blip when the group defines objectProp15, and are marked with groupProp17.
                if (childShape.isDefined(IShape.objectProp13)) {
                    if (childShape.getFillFormat().getIntProperty(FillFormat.FILL_TYPE) == 12) {
                        childShape.setFillFormat(gs2.getFillFormat());

                        if (gs2.isDefined(IShape.objectProp15)) {
                            childShape.setBlipFormat(gs2.getBlipFormat());
                        }

                        childShape.putAdditionalProperty(GroupShape.groupProp17, Boolean.TRUE);
                    }
                }
            }

            // Place the original children with the bounds computed on the copy
            for (int i = 0; i < range2.shapes.size(); i++) {
                // The i-th child of the copy is paired with the i-th original child, so both lists
                // must keep the same order. The original shape is placed with the copy's absolute
                // bounds.
                IShape childShape = range2.getShape(i);

                IShape realChild = range.getShape(i);

                placeShape(doc, orientation, realChild, childShape.getBounds(), slide);

            }
        }
        else if (shape instanceof ShowMediaShape) {
            // The overlay is made visible only once a media shape is found.
            screen.setVisibility(View.VISIBLE);
            RectangularBounds rb = (RectangularBounds) bounds;
            
            boolean playOnLoad = ((ShowMediaShape) shape).getBooleanProperty(ShowMediaShape.booleanProp25);

            // For children of groups, rb holds the absolute bounds computed above.
            Rectangle rect = rb.getRect(shape);
            long videoId = shape.getShapeID();

            screen.addVideoView(videoId, rect,
                    new SlideShowVideoTouch(activity, shape), resumed, playOnLoad);

            // The view registered by the screen under the same id is paired with the shape and its
            // layout params; placing the same id again replaces the entry.
            final View videoView = screen.videoViews.get(videoId);

            videoViews.put(shape.getShapeID(),
                    new VideoEntry(activity,
                            (VideoView) videoView,
                            shape, videoView.getLayoutParams()));

            // Shapes set to play on load are queued at once; the rest wait for a tap.
            if (playOnLoad) {
                enqueue(shape);
            }
        }
    }

    void enqueue(IShape shape) {
        // The shape is offered before starting or notifying, so the loader finds it. notify is
        // called under the thread's own monitor, which is where run waits.
        pendingShapes.offer(shape);
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        } else {
            synchronized (loaderThread) {
                loaderThread.notify();
            }
        }
    }

    /**
     *
     * @param command : 0:play, 1:pause, 2:stop
     */
    private void controlPlayback(int command) {
        for (int i = 0; i < videoViews.size(); i++) {
            Set<Long> set = videoViews.keySet();
            for (Long key : set) {
                final VideoEntry vEntry = videoViews.get(key);
                if (command == 0) {
                    vEntry.play();
                } else if (command == 1) {
                    vEntry.pause();
                } else if (command == 2) {
                    // Entries without a uri have never been given a source, so there is nothing to
                    // stop.
                    if (vEntry.uri != null) {
                        vEntry.videoView.stopPlayback();
                    }
                }
            }
        }
    }

    final class MediaLoaderThread extends Thread {
        @Override
        public void run() {
            super.run();

            // The loop exits when the thread is interrupted. An empty queue makes the thread wait,
            // and after waking it polls again.
            while (true) {
                // Shapes are handled one at a time, in the order they were queued.
                IShape shape = pendingShapes.poll();
                if (shape == null) {
                    synchronized (this) {
                        try {
                            // Looked at again under the lock, so an enqueue() made since the poll
                            // is not missed.
                            if (pendingShapes.isEmpty()) {
                                // This is the only place the loop blocks, so an interrupt is seen
                                // only when the queue is empty.
                                this.wait();
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                        // After waking, the loop polls again instead of assuming a shape is there.
                        continue;
                    }
                }
                ShowDoc doc = activity.getDocumentState().getSession().accessor.showDoc;
                long shapeID = shape.getShapeID();
                Uri uri;
                // A cached uri skips the loading indicator and sends fresh=false, so the handler
                // only toggles playback.
                synchronized (resolvedUris) {
                    uri = resolvedUris.get(shapeID);
                }

                boolean isFresh = false;
                if (uri == null) {
                    isFresh = true;

                    Message message;
                    message = new Message();
                    // The loading message is posted before the slow resolve, so the indicator
                    // appears first.
                    message.what = SHOW_LOADING;
                    message.obj = shape;
                    messageHandler.sendMessage(message);

                    try {
                    	// The cast relies on only media shapes being queued; placeShape and the
                    	// media view touch listener both queue media shapes.
                    	uri = resolveUri(doc, (ShowMediaShape) shape);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                       
                        // The exception text goes to the dialog message. uri stays null, so the
                        // else branch below posts a second dialog message after this one.
                        String errMsg = e.getMessage();
                        message = new Message();
                        message.what = SHOW_MESSAGE_DIALOG;
                        message.obj = new MediaRequest(shape, null, true, errMsg);
                        messageHandler.sendMessage(message);
                    }
                }
                // A resolved uri is cached before SHOW_VIDEO is posted, so later taps reuse it.
                if (uri != null) {
                    synchronized (resolvedUris) {
                        resolvedUris.put(shapeID, uri);
                    }
                    Message message = new Message();
                    message.what = SHOW_VIDEO;
                    message.obj = new MediaRequest(shape, uri, isFresh, null);
                    messageHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SHOW_MESSAGE_DIALOG;
                    // The handler matches this exact text to show the unsupported-video message.
                    // This branch also runs when resolveUri returns null.
                    String msg = "errorEncrypedFile";
                    message.obj = new MediaRequest(shape, null, isFresh, msg);
                    messageHandler.sendMessage(message);
                }

            }
        }
    }

    final int SHOW_LOADING = 1;
    final int SHOW_VIDEO = 2;
    final int SHOW_MESSAGE_DIALOG = 3;
    final int SHOW_PLAY_BUTTON = 4;

    /**
     * Bound to the main looper so every view change happens on the UI thread, whichever thread
     * sends.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				
			case SHOW_VIDEO:
		          // load the uri if necessary and play or pause the video
		          MediaRequest payload = (MediaRequest) msg.obj;
		          long videoId = payload.shape.getShapeID();
		          VideoEntry videoEntry = videoViews.get(videoId);
		          if (videoEntry != null) {
		              // A fresh uri stops the current playback, sets the new source and stores the
		              // uri so a later stop command applies to it.
		              if (payload.fresh) {
		                  Uri uri = payload.uri;
		                  videoEntry.videoView.stopPlayback();
		                  videoEntry.videoView.setVideoURI(uri);
		                  videoEntry.videoView.requestFocus();
		                  videoEntry.uri = uri;
		              }

		              // Toggles playback. For example, tapping a playing video queues it, the
		              // cached uri gives fresh=false, and this pauses it.
		              if (!videoEntry.videoView.isPlaying()) {
		                  screen.setPlayButtonVisibility(videoId, false);
		                  videoEntry.play();
		              } else {
		                  videoEntry.pause();
		              }
		          }
		          
		break;
		
			case SHOW_LOADING:
				long id = ((IShape) msg.obj).getShapeID();
		          screen.setLoadingVisibility(id, true);
				
		break;
		
			case SHOW_MESSAGE_DIALOG:
				 MediaRequest payload1 = (MediaRequest) msg.obj;
			        long id1 = payload1.shape.getShapeID();
			        // The indicator is always hidden. Only the two known texts give a user
			        // message; any other text, or null, shows nothing.
			        screen.setLoadingVisibility(id1, false);
			        
			        String errorMsg = payload1.errorMessage;
			        if (errorMsg != null) {
			            if (errorMsg.equals("write failed: ENOSPC (No space left on device)")) {
			                MessageUtils.showMessage(activity, R.string.msg_not_enough_sdcard_space);
			            } else if (errorMsg.equals("errorEncrypedFile")) {
			                MessageUtils.showMessage(activity, R.string.show_msg_unsurpported_video);
			            }
			        }
			break;
		
			case SHOW_PLAY_BUTTON:
				long id2 = ((IShape) msg.obj).getShapeID();
		        screen.setPlayButtonVisibility(id2, true);
			break;
		
			}
        }
    };

    private Uri resolveUri(ShowDoc docContext, ShowMediaShape shape) throws IOException {
        Uri uri = null;
        
        String realFileName = (String) shape.getAdditionalProperty(ShowMediaShape.groupProp18);
        Uri.Builder builder = new Uri.Builder();

        if (realFileName != null) {
            String path = docContext.getEmbeddedFile(realFileName).getPath();
            builder.scheme("file").path(path);

            uri = builder.build();
        }
        else {
            ExternalObject obj = docContext.getExternalObject(Integer.valueOf(shape.getExternalObjectId()));

            if (obj instanceof ExternalMCIMovieObject) {
                ExternalMCIMovieObject mobj = (ExternalMCIMovieObject) obj;
                String videoUri = mobj.uri;
                
                if (!videoUri.contains("content://")) {
                    builder.scheme("content");
                    builder.authority("media");
                    builder.encodedPath(videoUri);
                } else {
                    builder = Uri.parse(videoUri).buildUpon();
                }

                uri = builder.build();
            }
        }

    	return uri;
    }

    final class SlideShowVideoTouch implements View.OnTouchListener {

        private ShowActivity activity;
        private IShape shape;

        public SlideShowVideoTouch(ShowActivity activity,  IShape shape) {
            this.activity = activity;
            this.shape = shape;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the animation player reports state 0, touches are swallowed without queuing
            // anything.
            if (activity.getSlideShowManager().getAnimationPlayer().getState() == 0) {
                return true;
            }

            // Each lift of the finger queues the shape; the first one resolves and plays it, and
            // later ones toggle playback.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                enqueue(shape);
            }

            // Every event is consumed, including the press, so the view keeps receiving the
            // gesture until the lift.
            return true;
        }

    }

}
