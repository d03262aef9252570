package com.tf.thinkdroid.pdf.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;
import com.tf.thinkdroid.common.util.AutoTestUtil;
import com.tf.thinkdroid.common.widget.DragShadow;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.acroform.AnnotManager;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.FreeTextAnnot;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * A page view drawn on its own surface through SurfaceHolder callbacks. It also drives
 * text-to-speech reading screen by screen.
 */
public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {

	public interface RenderListener {

	}

    private final class ViewState {
    	
	    public int page;
	    public boolean animate;
	    public int zoom;
	    
	    public PdfPoint position = new PdfPoint();
	    public int offset;
	        
	    ViewState(int page, boolean animate, int zoom, PdfPoint position, int offset) {
	            this.page = page;
	            this.animate = animate;
	            this.zoom = zoom;
	            this.position = position;
	            this.offset = offset;
	    }    
    }

    Resources resources;
    
    Context context;                   
        
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady;
    
    int fontSizeIndex;
    
    public ToolBase annotHandler;
    RenderState viewState;

    private long lastEventTime;

    private Point2 selection;

    private boolean touchActive;

    private boolean touchMoved;

    private PageAnimator pageAnimator = new PageAnimator(this);

    private int touchMode = 0;

    private int focusedIndex = -1;

    private TouchState touchState = new TouchState();

    private boolean fitToScreen = false;

    private int selectionMode = 0;

    private Point selectionStart = new Point();

    private Point selectionEnd = new Point();

    public void showAnnotDeleteDialog(final Annotation2 annotation) {
		        
        // Deleting is refused with a message when the document forbids commenting.
        if (!viewState.document.isCommentingAllowed()) { // commenting is not permitted
			
        	AppUtils.showMessageRes(context, R.string.tfp_security_comments, false, false);
        	
		} else {

        	AlertDialog.Builder builder = new AlertDialog.Builder(context);            	
        	builder.setTitle(R.string.delete);
        	builder.setMessage(resources.getString(R.string.tfp_confirm_delete_comment));
        	
        	builder.setPositiveButton(R.string.tfp_misc_yes, new DialogInterface.OnClickListener() {
        	
        		public final void onClick(DialogInterface dialog, int which) {
        			
        			// On confirmation the annotation goes to annotManager.refresh, then the mode
        			// is reset and annotations are redrawn. Any exception shows a generic failure.
        			try {
        				
        				viewState.document.annotManager.refresh(annotation);
			    		
			    		resetMode(true);
				    		        			    		
			    		redrawAnnotations();
			    		
        			} catch (Exception ex) {	
        				
        				AppUtils.showMessageRes(context, R.string.tfp_err_operation_failed, false, false);
        			}        		
        		}
        	});
        	
        	builder.setNegativeButton(R.string.tfp_misc_no, new DialogInterface.OnClickListener() {
        		
        		// Declining goes back to the annotation context menu.
        		public final void onClick(DialogInterface dialog, int which) {
        			
        			showAnnotContextMenu();
        		}
        	});		    		
        	
        	builder.show();
		}
	}
    
    private IntRect getAnnotationBounds() {
    	
    	// Only type 3 handlers have strokes; the handler is read as AnnotationState. Other types,
    	// or no strokes, give null.
    	if (annotHandler.getType() == 3) {
			
    		Vector<Vector<PdfPoint>> hls = ((AnnotationState)annotHandler).strokes; 
    		
    		if (!hls.isEmpty()) {
    			
    			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
    			
    			for (Vector<PdfPoint> hl : hls) {
    				
					for (PdfPoint hlPt : hl) {
					    			    	
						if (minX > hlPt.x) {
	        				
	        				minX = hlPt.x;
	        			}
						
						if (minY > hlPt.y) {
	        				
	        				minY = hlPt.y;
	        			}
						
						if (maxX < hlPt.x) {

							maxX = hlPt.x;
					    }
												
						if (maxY < hlPt.y) {

							maxY = hlPt.y;
					    }
					}
    			}
			
				// The bounding box of all stroke points. Example: points (10,20) and (40,5) give
				// IntRect(10, 5, 30, 15).
				return new IntRect(minX, minY, maxX - minX, maxY - minY);
			}
		}
    	
    	return null;
    }
    
    public boolean isDrawModeStarted() {
    	
    	return annotHandler.getType() != 0 && annotHandler.isStarted();
    }
    
    public void redrawAnnotations() {
    	
    	// Continuous mode reloads the current page's annotations before marking them dirty, so the
    	// render picks them up.
    	if (viewState.continuous) {
    		
    		viewState.document.reloadAnnots(viewState.currentPage, viewState.layout.zoom, viewState.layout.rotation);
    	}
    	
    	viewState.layout.setAnnotsDirty(true);
    		    		
		viewState.layout.render(null, viewState.viewport, getPageMsg(), true, false);
		
		updateSiblingViews(true);    	
    }
	
    public void startSelection(int action) {
    	
    	// Any previous selection is cleared before the new mode is set.
    	cancelSelection(true);
    	
    	selectionMode = action;
    	
    	// Action 6 starts with start and end both at the page point under the centre of the view,
    	// so the selection begins empty.
    	if (action == 6) {
    		
    		Point visTopLeft = getPagePoint(viewState.currentPage, getWidth()/2, getViewHeight()/2);
		        
    		selectionStart.x = selectionEnd.x = visTopLeft.x;
		    selectionStart.y = selectionEnd.y = visTopLeft.y;    		    		
    	}
    	
        focusedIndex = -1;   	
    
    	invalidate();
    }
    
    private boolean pageToastEnabled = true;
        
    private boolean showZoomToast = true;
        
	public RenderListener listener;
	        
	protected void setPdfAutoHideEnabled(boolean enabled) {
				
		RenderScreen renderScreen = (RenderScreen)context;
		
		renderScreen.fullScreener.autoHideEnabled = enabled;
	}	

	private TextToSpeech tts;
	
	private int savedOrientation;
		
	private boolean orientationLocked;
	
	private Toast toast;
	
	private int ttsState = 0;
	
	public boolean cancelTTS() {
		
		// Returns true only when reading was active, after stopping speech, hiding the toast and
		// releasing the screen-on flag.
		if (ttsState != 0) {
		
			ttsState = 0;
			
			if (toast != null) {
				
				toast.cancel();
			}
							
			if (tts != null) {
				
				tts.stop();
			}
			
			// Orientation is restored only when onInit locked it.
			if (orientationLocked) {
				
				((Activity)context).setRequestedOrientation(savedOrientation);				
				orientationLocked = false;
			}
			
			setKeepScreenOn(false);
			
			return true;
		}
		
		return false;
	}

	public boolean isTTSActive(boolean showToast) {
		
		if (ttsState != 0) {
			
			if (showToast) {
				
				// The toast is created once and reused, so cancelTTS can cancel the same instance.
				if (toast == null) {
					
				    toast = Toast.makeText(context, resources.getString(R.string.tfp_misc_cancel_audio), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				
				toast.show();
			}
			
			return true;
		}
		
		return false;
	}
	
    private String getSpeechText(boolean forward) {
    	
    	String text = null;
    	
    	if (viewState.continuous) {
    		
    		int w = getWidth();
    		int h = getHeight();    		
    		
    		Point p1, p2;    		
        	
    		// The read window is one screen; when the document is busy it is shifted by one screen
    		// height, otherwise by one screen width. Example w=1080, h=1920: busy and forward
    		// reads (0,1920)-(1080,3840).
    		if (isDocumentBusy()) {
    			
        		if (forward) {
        		
        			p1 = getPagePoint(viewState.currentPage, 0, h);
		    		p2 = getPagePoint(viewState.currentPage, w, 2 * h);	    		        		
        		} else {
        			
        			p1 = getPagePoint(viewState.currentPage, 0, 0);
		    		p2 = getPagePoint(viewState.currentPage, w, h);        			
        		}
        	} else {
        				
        		if (forward) {
        			
        			p1 = getPagePoint(viewState.currentPage, w, 0);
        			p2 = getPagePoint(viewState.currentPage, 2 * w, h);        					
        		} else {
        			
        			p1 = getPagePoint(viewState.currentPage, 0, 0);
        			p2 = getPagePoint(viewState.currentPage, w, h);        			        			        			
        		}    			    			
        	}
        	
        	Point2 pt = viewState.document.findText(p1, p2, true, viewState.continuous, false, false, viewState.currentPage);
        	    		        					    					    		    		
    		if (pt != null) {
    		
    			text = viewState.document.extractText(pt, true, viewState.continuous, viewState.currentPage).text;
    		}    		    		
    	} else {
    		
    		text = viewState.document.getPageText(viewState.currentPage);
    	}

    	// Never returns null; missing or empty text gives "".
    	if (text != null && text.length() > 0) {
    		
    		return text;
    	}
    	
    	return "";
    }
               
	@Override
	@SuppressWarnings("deprecation")
	public void onInit(int status) {
        
        if (status == TextToSpeech.SUCCESS) {
            
        	// Speaks first, then locks the orientation the screen already has, so rotating does
        	// not disrupt reading. The saved value is restored in cancelTTS.
        	speak(getSpeechText(false)); // start from the top of the current screen
        	
        	Activity activity = (Activity)context;
        	
        	savedOrientation = activity.getRequestedOrientation();
        	
        	Configuration config = resources.getConfiguration();
        	
        	// Only plain landscape or portrait are locked. Otherwise orientationLocked stays false
        	// and cancelTTS leaves the orientation alone.
        	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		
        		orientationLocked = true;
        	} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        		
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		
        		orientationLocked = true;
        	}
        	
        	setKeepScreenOn(true);						
    	}
    }

	@Override
	public void onUtteranceCompleted(String utteranceId) {
	    		    	
    	// Called on a speech-engine thread, so the work moves to the UI thread. A zero ttsState
    	// means cancelTTS ran and reading stops.
    	if (ttsState != 0) { // check if we were canceled
    		
	    	((Activity)context).runOnUiThread(new Runnable() {
	    		
				public void run() {
				    						
				    if (viewState.continuous) {
				    	
				    	// In continuous mode the next screen of the current page is read if there
				    	// is one. Otherwise, while currentPage is below getNumPages(), it scrolls
				    	// and advances the page; otherwise reading ends.
				    	if (viewState.layout.nextScreen(viewState.viewport) != null) {
				    		
				    		scrollScreenful(true, false);
				    					    					    		
			    			String nextSpeechText = RenderView.readScreenText(RenderView.this, true);
			    			
			    			speak(nextSpeechText);
				    	} else if (viewState.currentPage < getNumPages()) {
				    		
				    		scrollScreenful(true, false);
				    				    					    			
			    			advancePage(RenderView.this, 3);
				    	} else {
			    			
			    			cancelTTS();
				    	}
				    } else {
				    
				    	if (viewState.currentPage < getNumPages()) {
					    	
					    	advancePage(RenderView.this, 3);
					    	
			    			scrollPageIntoView(viewState.currentPage + 1, true);
				    	} else {
				    		
				    		cancelTTS();
				    	}
				    }
				}
			});
    	}
	}
	
	public void startTTS() {
				
		// The first call creates the engine, and onInit follows asynchronously. Later calls reuse
		// it by calling onInit directly.
		if (tts == null) {
			
			tts = new TextToSpeech(context, this);
		} else {
			
			this.onInit(TextToSpeech.SUCCESS);
		}
	}	
			
	private void speak(String text) {
	    
		tts.setOnUtteranceCompletedListener(this);

		HashMap<String, String> map = new HashMap<String, String>();
		
		// An utterance ID is set so the engine reports completion through onUtteranceCompleted,
		// which drives reading the next screen.
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UID");
		
		// QUEUE_FLUSH drops anything still queued, so only the latest text is spoken.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
		
		// Any nonzero ttsState counts as active in cancelTTS and isTTSActive.
		ttsState = 2;
	}		
	
	protected boolean errorHandling = false;

	private long lastFlingTime;
	
	private boolean flinging;
	
	@Override
	@SuppressLint("WrongCall")
	public void invalidate() {
		
		long currentTime = System.currentTimeMillis();
				
		// redraws closer together than one frame are postponed
		if (currentTime - lastFlingTime < (1000/60)) {
			
			if (!flinging) {
				
				flinging = true;
				
				Runnable r = new Runnable() {
				    
					public void run() {
						
						invalidate();
					}
			    };
							    
			    postDelayed(r, (1000/60) - (currentTime - lastFlingTime));
			}
					    
			return;
		} else {
			
			flinging = false;
			
			// The timestamp is taken before the surface check, so a call made while the surface is
			// not ready still starts a new 16 ms window.
			lastFlingTime = currentTime;
		}
				
        if (surfaceReady) {
        
        	Canvas c = null;
        	
        	try {
				
                c = surfaceHolder.lockCanvas();				
					
    			if (c != null) {
    			
    				// Drawing holds the holder's lock so it cannot interleave with other code
    				// synchronising on surfaceHolder.
    				synchronized (surfaceHolder) {					
    					
    					onDraw(c);			        		    			    				    			       			  
    				
    					currentTime = System.currentTimeMillis();
    					
    					// fpsStartTime starts at -1, so the first drawn frame only sets the
    					// baseline. Afterwards a rate is logged once more than 1000 ms has passed,
    					// e.g. 45 frames in 1500 ms logs 30.0.
    					if (fpsStartTime < 0l) {
		        			 
		        			fpsStartTime = currentTime;
		        			
		        			frameCount = 0l;    	    
		                } else {
		        	        
		        	        frameCount++;
		        	        
		        	        long elapsed = currentTime - fpsStartTime;
		        	        
		        	        if (elapsed > 1000) {
		        	        		        	        		        		        
		        	        	float fps = frameCount * 1000.0f / elapsed;		        	        	        	        		        	        		        	        		                
				        	    
		        	        	Log.v("RenderView", "FPS: " + fps);
		        	        	
		            			fpsStartTime = currentTime;	  
		            			
		            			frameCount = 0l;
		        	        }		        	        
		                }
    					
    					AutoTestUtil.onFrameDrawn(getContext(), 400);
    				}
    			}
			} catch (Exception ex) {
				
				// a failed frame is skipped
			} finally {

				if (c != null) {
					
					// Posting in finally always returns a locked canvas, even when onDraw throws;
					// the catch above only drops that frame.
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}		
	}	
	
	private long fpsStartTime = -1;
	
	private long frameCount;
	
	@Override
	public void postInvalidate() {
		
		invalidate();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    
		surfaceReady = true;
		
		invalidate();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {	 

		invalidate();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    
		surfaceReady = false;
		
		AutoTestUtil.reset();
	}	
	
	public static float dipToPixels(Context context, float dipValue) {  
				
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());  
	} 

	/**
	 * False when there is no state, no document, or the current page's text is null or empty.
	 */
	public boolean checkHasText(int targetPageNo) {
		
		if(viewState ==null){
			return false;
		}
		
		if (viewState.document == null) {
			return false;
		}
		
		String string = viewState.document.getPageText(viewState.currentPage);
		
		if (string == null) {
			
			return false;
		}
		
		return string.length() != 0;
	}
	
	private NoteDialog stickyNoteDialog;
	
	protected void dismissAddStickyNoteAnnotationDialog() {
		
		if (stickyNoteDialog != null) {
			
			stickyNoteDialog.dismiss();
			
			stickyNoteDialog = null;
		}		
	}	
	
	private EditTextDialog editTextDialog;
	
	protected void dismissEditTextBoxDialog() {
		
		if (editTextDialog != null) {
			
			editTextDialog.dismiss();
		}
	}
	
	protected void showEditTextBoxDialog(String message, Annotation2 annot) {

		dismissEditTextBoxDialog();
		
		editTextDialog = new EditTextDialog(context, message, annot, this);					
                    		        		            		        		        
		editTextDialog.show();        		
	}
	
	public void setOnPositionChangeListener(RenderListener listener) {

		this.listener = listener;
	}
	
	public void setShowPageToast(boolean showPageToast) {
		
		pageToastEnabled = showPageToast;
	}
	
	public void setShowZoomToast(boolean showZoomToast) {
		
		this.showZoomToast = showZoomToast;		
	}
	
	public void setErrorHandling(boolean errorHandling) {
		
		this.errorHandling = errorHandling;
	}

	public boolean isErrorHandling() {
		
		return errorHandling;
	}
	
	private RenderScreen.ErrorListener errorListener;
	
	public void setErrorHandlingListener(RenderScreen.ErrorListener listener) {
		
		this.errorListener = listener;
	}	
    
    @Override
    protected int computeHorizontalScrollExtent() {
    	
    	return getWidth();
    }

    static void startTextDrag(RenderView view) {

    	// A null selection is dragged as an empty string. The view itself is the drag's local
    	// state.
    	ClipData data = ClipData.newPlainText("PDFVIEWER", view.getSelectedText() == null ? "" : view.getSelectedText());

    	// 100 dp in pixels, e.g. 200 px at density 2.0.
    	int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, view.context.getResources().getDisplayMetrics());

    	Drawable icon = view.getResources().getDrawable(R.drawable.drag_text_individual);

    	view.startDrag(data, new DragShadow(view, icon, size, size), view, 0);
    }

    // returns the topmost visible annotation under the touch point
    static Annotation2 findAnnotAt(RenderView view, MotionEvent event) {

    	if (view.isUsableAnnotEditTools() && view.viewState != null && view.viewState.annotsEnabled && view.viewState.document != null) {

    		AnnotManager manager = view.viewState.document.annotManager;

    		if (view.viewState.layout != null && AnnotManager.isEnabled() && manager.hasAnnots(view.viewState.currentPage)) {

    			Point point = view.toPagePoint(view.viewState.currentPage, event);

    			Vector<Annotation2> annots = manager.getAnnots(view.viewState.currentPage, true);

    			// Walks from the end of the list so the last annotation, drawn on top, wins.
    			for (int i = annots.size() - 1; i >= 0; i--) {

    				Annotation2 annot = annots.elementAt(i);

    				if (annot.isVisible() && annot.contains(point.x, point.y, view.viewState.continuous)) {

    					// A hit on a non-editable annotation while commenting is disallowed shows
    					// a message and returns null. Annotations below it are not tried.
    					if (!annot.isEditable() && !view.viewState.document.isCommentingAllowed()) {

    						AppUtils.showMessageRes(view.getContext(), R.string.tfp_security_comments, false, false);

    						return null;
    					}

    					return annot;
    				}
    			}

    			return null;
    		}
    	}

    	return null;
    }

    static void showColorDialog(final RenderView view, final Annotation2 annot, final int target) {

    	boolean fill;

    	// Target 2 edits the fill color; any other target edits the line color.
    	if (target == 2) {
    		fill = true;
    	} else {
    		fill = false;
    	}

    	int color = (fill ? annot.getFillColor() : annot.getLineColor()).getValue();

    	// Types 1 and 2 are always titled as fill color.
    	int titleId = !fill && annot.getType() != 1 && annot.getType() != 2 ? R.string.tfp_misc_line_color : R.string.tfp_misc_fill_color;

    	ColorPickerDialog dialog = new ColorPickerDialog(view.getContext(), view.resources.getString(titleId), color,
    			fill, new ColorPickerDialog.OnColorChangedListener() {

    		public void onColorChanged(int newColor) {

    			annot.setColor(target, newColor);

    			saveDefaultColor(view, annot.getType(), newColor);

    			view.redrawAnnotations();
    		}
    	});

    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

    		public void onDismiss(DialogInterface d) {

    			view.showAnnotContextMenu();
    		}
    	});

    	dialog.show();
    }

    static void showFontSizeDialog(final RenderView view, final Annotation2 annot) {

    	if (annot instanceof FreeTextAnnot) {

    		Resources res = view.context.getResources();

    		AlertDialog.Builder builder = new AlertDialog.Builder(view.context);

    		View content = LayoutInflater.from(view.context).inflate(R.layout.tfp_font_size, null);

    		ArrayList<String> sizes = new ArrayList<String>();

    		// Locale.US keeps "10.5" with a dot on every device. The same instance parses the
    		// answer, so list and input agree.
    		final NumberFormat format = NumberFormat.getInstance(Locale.US);

    		sizes.add("8");
    		sizes.add("9");
    		sizes.add("10");
    		sizes.add(format.format(10.5));
    		sizes.add("11");
    		sizes.add("12");
    		sizes.add("14");
    		sizes.add("16");
    		sizes.add("18");
    		sizes.add("20");
    		sizes.add("24");
    		sizes.add("28");
    		sizes.add("32");
    		sizes.add("36");
    		sizes.add("40");
    		sizes.add("44");
    		sizes.add("48");
    		sizes.add("54");
    		sizes.add("60");
    		sizes.add("66");
    		sizes.add("72");
    		sizes.add("80");
    		sizes.add("88");
    		sizes.add("96");

    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_dropdown_item_1line, sizes);

    		final AutoCompleteTextView sizeEdit = (AutoCompleteTextView) content.findViewById(R.id.tfp_size_edit);

    		String current = format.format(((FreeTextAnnot) annot).fontSize);

    		// Gives -1 when the current size is not in the list, e.g. 13.
    		view.fontSizeIndex = sizes.indexOf(current);

    		sizeEdit.setAdapter(adapter);
    		// A threshold of 100 characters keeps typing from opening the list. With focus off, it
    		// opens only by touch or the arrow button.
    		sizeEdit.setThreshold(100);
    		sizeEdit.setText(current);
    		sizeEdit.selectAll();
    		// Example: a 1080 px wide portrait view gives a 432 px high list.
    		sizeEdit.setDropDownHeight((int) (Math.min(view.getViewHeight(), view.getWidth()) / 2.5));
    		sizeEdit.setFocusable(false);

    		sizeEdit.setOnTouchListener(new View.OnTouchListener() {

    			public boolean onTouch(View v, MotionEvent event) {

    				sizeEdit.showDropDown();

    				return false;
    			}
    		});

    		sizeEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    				view.fontSizeIndex = position;

    				sizeEdit.selectAll();
    			}
    		});

    		((ImageButton) content.findViewById(R.id.tfp_arrow_down_btn)).setOnClickListener(new View.OnClickListener() {

    			public void onClick(View v) {

    				sizeEdit.showDropDown();
    			}
    		});

    		builder.setView(content);
    		builder.setTitle(res.getString(R.string.tfp_misc_font_size));

    		builder.setPositiveButton(res.getString(R.string.tfp_misc_ok), new DialogInterface.OnClickListener() {

    			public void onClick(DialogInterface dialog, int which) {

    				try {

    					// NumberFormat.parse reads a leading number, so "12pt" gives 12. Text
    					// without a leading number throws ParseException and shows the failure
    					// message.
    					float size = format.parse(sizeEdit.getText().toString()).floatValue();

    					((FreeTextAnnot) annot).setFontSize(size);

    					view.redrawAnnotations();

    				} catch (ParseException ex) {

    					AppUtils.showMessageRes(view.context, R.string.tfp_err_operation_failed, false, false);
    				}
    			}
    		});

    		builder.setNegativeButton(res.getString(R.string.tfp_misc_cancel), new DialogInterface.OnClickListener() {

    			public void onClick(DialogInterface dialog, int which) {

    				view.showAnnotContextMenu();
    			}
    		});

    		final AlertDialog dialog = builder.show();

    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

    			public void onDismiss(DialogInterface d) {

    				view.invalidate();
    			}
    		});

    		// Enter on key release presses OK. The listener is set after show() because it needs
    		// the built dialog's button.
    		sizeEdit.setOnKeyListener(new View.OnKeyListener() {

    			public boolean onKey(View v, int keyCode, KeyEvent event) {

    				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

    					dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    					return true;
    				}

    				return false;
    			}
    		});
    	}
    }

    static void showThicknessDialog(final RenderView view, final Annotation2 annot) {

    	// Type 7 gets an extra "no border" entry at index 0, making 7 items instead of 6. The
    	// clicked index is passed straight to setBorderStyle, so the same index means different
    	// widths for type 7 and other types.
    	String[] items = new String[annot.getType() == 7 ? 7 : 6];

    	int type = annot.getType();

    	int index = 0;

    	if (type == 7) {

    		items[0] = view.resources.getString(R.string.tfp_misc_no_border);

    		index = 1;
    	}

    	items[index++] = view.resources.getString(R.string.tfp_misc_05_point);
    	items[index++] = view.resources.getString(R.string.tfp_misc_1_point);
    	items[index++] = view.resources.getString(R.string.tfp_misc_2_points);
    	items[index++] = view.resources.getString(R.string.tfp_misc_3_points);
    	// After four increments index is 4, or 5 for type 7, so the last two entries fill the
    	// array exactly.
    	items[index] = view.resources.getString(R.string.tfp_misc_5_points);
    	items[index + 1] = view.resources.getString(R.string.tfp_misc_9_points);

    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

    	builder.setTitle(R.string.tfp_misc_thickness);

    	builder.setItems(items, new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int which) {

    			annot.setBorderStyle(which);

    			view.redrawAnnotations();
    		}
    	});

    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

    		public void onCancel(DialogInterface dialog) {

    			view.showAnnotContextMenu();
    		}
    	});

    	builder.show();
    }

    // stores the chosen color as the default for the given annotation type
    static void saveDefaultColor(RenderView view, int type, int color) {

    	// Type 7 saves the text box color, type 18 the ink color, types 1 to 4 their own keys, and
    	// any other type the shape color.
    	if (type != 7) {

    		if (type != 18) {

    			switch (type) {

    				case 1:
    					AnnotColorPrefs.saveNoteColor(view.getContext(), color);
    					return;

    				case 2:
    					// commit() writes synchronously, so the default is stored before the
    					// dialog callback returns.
    					PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
    							.putInt("tfp_highlight_color", color).commit();
    					return;

    				case 3:
    					PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
    							.putInt("tfp_underline_color", color).commit();
    					return;

    				case 4:
    					PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
    							.putInt("tfp_cross_out_color", color).commit();
    					return;

    				default:
    					AnnotColorPrefs.saveShapeColor(view.getContext(), color);
    					return;
    			}
    		}

    		AnnotColorPrefs.saveInkColor(view.getContext(), color);

    		return;
    	}

    	AnnotColorPrefs.saveTextBoxColor(view.getContext(), color);
    }

    static boolean isPageFitting(RenderView view, int page) {

    	if (!view.fitToScreen) {

    		return false;
    	}

    	// In continuous mode a page always counts as fitting once fitToScreen is on. Otherwise its
    	// whole rectangle must lie within the view.
    	if (view.viewState.continuous) {

    		return true;
    	}

    	IntRect rect = view.viewState.layout.getPageRect(page, false);

    	return rect.width <= view.getWidth() && rect.height <= view.getHeight();
    }
}
