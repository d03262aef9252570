/*
 * Runs the viewer mode for a slide document on top of ShowActivity. It builds the read-only slide,
 * flow and thumbnail views and the action bar and find menu, and it routes keys, back presses and
 * slide changes to the draw controller and show state it inherits. onCreate loads the drawer
 * animations, then initializeView wires the scrollers and trackers and calls refreshOrientation,
 * which picks the slide or flow container from the orientation and the flow fit mode. Each slide
 * change goes through attachSlideView or showSlideView, and both end in onDocumentChanged, which
 * gives the new SlideView its shape and comment trackers. Find requests pass from the options
 * menu's SearchView to the FindAction from getAction, and searchPending gates when a preset
 * searchKey is applied.
 */
package com.tf.thinkdroid.show;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.tf.drawing.IShape;
import com.tf.drawing.ShapeRange;
import com.tf.show.doc.ShowComment;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.common.app.StateUpdater;
import com.tf.thinkdroid.common.util.ActivityUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.widget.ActionMenu;
import com.tf.thinkdroid.common.widget.IActionbarManager;
import com.tf.thinkdroid.common.widget.OnPrepareOptionsMenuListener;
import com.tf.thinkdroid.common.widget.track.TrackItem;
import com.tf.thinkdroid.show.action.AboutAction;
import com.tf.thinkdroid.show.action.DualViewAction;
import com.tf.thinkdroid.show.action.FindAction;
import com.tf.thinkdroid.show.action.LaserAction;
import com.tf.thinkdroid.show.action.PreferencesAction;
import com.tf.thinkdroid.show.action.PrevSlideAction;
import com.tf.thinkdroid.show.action.PrintAction;
import com.tf.thinkdroid.show.action.PrintHelperAction;
import com.tf.thinkdroid.show.action.PropertiesAction;
import com.tf.thinkdroid.show.action.ShareAction;
import com.tf.thinkdroid.show.action.ShareItemAction;
import com.tf.thinkdroid.show.action.SlideShareAction;
import com.tf.thinkdroid.show.action.SlideshowDialogAction;
import com.tf.thinkdroid.show.action.SlideshowMenuAction;
import com.tf.thinkdroid.show.action.SlideshowNextAction;
import com.tf.thinkdroid.show.action.SlideshowNoteAction;
import com.tf.thinkdroid.show.action.SlideshowToggleAction;
import com.tf.thinkdroid.show.action.SwitchFlowModeAction;
import com.tf.thinkdroid.show.action.ViewNoteAction;
import com.tf.thinkdroid.show.action.ViewResetAction;
import com.tf.thinkdroid.show.animation.listener.AnimationEndHider;
import com.tf.thinkdroid.show.comment.CommentEventHandler;
import com.tf.thinkdroid.show.comment.CommentHitTester;
import com.tf.thinkdroid.show.comment.CommentTracker;
import com.tf.thinkdroid.show.comment.CommentUIManager;
import com.tf.thinkdroid.show.common.view.FlowViewScroller;
import com.tf.thinkdroid.show.common.view.PreviewSlideView;
import com.tf.thinkdroid.show.common.view.ZoomScrollView;
import com.tf.thinkdroid.show.common.view.flow.FlowSlideView;
import com.tf.thinkdroid.show.text.action.CopyAction;
import com.tf.thinkdroid.show.text.action.DirectionKeyAction;
import com.tf.thinkdroid.show.text.action.SelectAllAction;
import com.tf.thinkdroid.show.text.action.SelectWordAction;
import com.tf.thinkdroid.show.text.action.ShareTextAction;
import com.tf.thinkdroid.show.tracker.FlowSlideTracker;
import com.tf.thinkdroid.show.tracker.SlideTracker;
import com.tf.thinkdroid.show.tracker.ViewerTracker;
import com.tf.thinkdroid.show.view.SelectionTrackListener;
import com.tf.thinkdroid.show.view.ScrollSizeListener;
import com.tf.thinkdroid.show.view.DrawerToggleListener;
import com.tf.thinkdroid.show.view.animation.SlideAnimationSet;
import com.tf.thinkdroid.show.widget.MultiTrackerView;
import com.tf.thinkdroid.show.widget.ShowScrollView;
import com.tf.thinkdroid.show.widget.SlideShowControls;
import com.tf.thinkdroid.show.widget.SlideView;
import com.tf.thinkdroid.show.widget.adapter.SlideTrackAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements OnPrepareOptionsMenuListener so the action bar manager, which initializeView
 * registers this activity with, calls onPrepareOptionsMenu(IActionbarManager) to enable or disable
 * items before they are shown.
 */
public class ShowViewerActivity extends ShowActivity implements
		OnPrepareOptionsMenuListener {
	/**
	 * Assigned at the end of onCreateOptionsMenu and null until then; onSearchRequested and
	 * onPrepareOptionsMenu check it before expanding the find item.
	 */
	public Menu optionsMenu = null;
	
	/**
	 * Starts true and is cleared in onCreate when a searchKey already exists; onAfterLoad sets it
	 * again about 500 ms after loading. onPrepareOptionsMenu applies a pending searchKey only
	 * while it is true, so a preset key waits for the loaded document.
	 */
	protected boolean searchPending = true;
	/**
	 * Action view of the find menu item, taken in onCreateOptionsMenu; it stays null before the
	 * menu exists, which is why the focus-clearing paths check it.
	 */
	protected SearchView searchView;
	
    /**
     * Drawer slide-in and slide-out animations loaded in onCreate and started by setPlayMode when
     * it is called with false; both report to one DrawerAnimationListener.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only after the base onCreate has finished its own setup.
		viewerMode = true;

		// One listener serves both animations; it checks the drawer condition when an animation
		// ends, not which animation it was, so it only hides the drawer when the drawer is not in
		// use.
		DrawerAnimationListener listener = new DrawerAnimationListener();
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_show);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_hide);
		showAnimation.setAnimationListener( listener ); 
		hideAnimation.setAnimationListener( listener );
		
		// With a key already present, the pending flag is cleared so onPrepareOptionsMenu does not
		// run the search on a partly loaded document; onAfterLoad turns it back on later.
		if (searchKey != null)
			searchPending = false;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		ActivityUtils.onPostCreate(this);
	}
	
	/**
	 * Adds viewer handlers after the base context is set up. A single ShowStateHandler listens to
	 * the context and, only when the session already has an accessor, to the accessor too; with no
	 * accessor it gets context events alone. Document state and change handlers follow, and a
	 * CommentEventHandler is registered for shape animation events.
	 */
	@Override
	protected final void initDocumentState() {
		super.initDocumentState();

		ShowDocContext documentState = this.documentState;
		ShowStateHandler stateHandler = new ShowStateHandler(this);
		documentState.stateListeners.add(stateHandler);
		if (documentState.getSession().accessor != null) {
			documentState.getSession().accessor.addStateListener(stateHandler);
		}
		documentState.addListener(new DocumentStateListener(this));
		documentState.changeListeners.add(new DocumentChangeHandler(this));
		documentState.getSession().registerShapeAnimationListener(
			new CommentEventHandler(this));
	}

    @Override
    public final ShowViewState createShowState() {
        return new ShowViewState(this);
    }
    
	/**
	 * On API 14 and above, once the menu exists, this expands the find action view, which fires
	 * the expand listener from onCreateOptionsMenu and enters search mode. It reports the request
	 * as handled even when nothing was expanded.
	 */
	@Override
	public boolean onSearchRequested()
	{
		super.onSearchRequested();
		
	    if ((Build.VERSION.SDK_INT >= 14) && (optionsMenu != null)) {
	    	optionsMenu.findItem(R.id.menu_find).expandActionView();
	    }
	    
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The slideshow menu controller may not exist yet, so the call is skipped when it is null.
		if (slideshowMenuController != null) {
			slideshowMenuController.onConfigurationChanged();
		}
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.show_viewer_layout;
	}
	
	/**
	 * Creates viewer actions lazily. The base class is asked first and its result is returned
	 * unchanged; otherwise the id picks a new action, and any non-null result is stored with
	 * putAction so later calls with that id return the same instance. Ids not matched here,
	 * including the slideshow share option, return null and store nothing, so each such call
	 * repeats the lookup.
	 */
	@Override
	public Action getAction(int aActionId) {
		Action action = super.getAction(aActionId);
		if (action == null) {
			if(aActionId == R.id.show_action_about)
			{
				action = new AboutAction(this, R.id.show_action_about);
			}
			else if (aActionId == R.id.show_action_preferences) {
				action = new PreferencesAction(this, R.id.show_action_preferences);
			} else if (aActionId == R.id.show_action_send) {
				action = new ShareAction(this, R.id.show_action_send);
			}
			else if(aActionId == R.id.show_action_properties)
			{
				action = new PropertiesAction(this, R.id.show_action_properties);
			}
			else if(aActionId == R.id.show_action_view_note)
			{
				action = new ViewNoteAction(this, R.id.show_action_view_note);
			}
			else if(aActionId == R.id.show_action_switch_flow_mode)
			{
				action = new SwitchFlowModeAction(this, R.id.show_action_switch_flow_mode);
			}
			else if(aActionId == R.id.show_action_print)
			{
				// Print is built around a PrintHelperAction registered under the same id.
				action = new PrintAction(this, R.id.show_action_print, new PrintHelperAction(this, R.id.show_action_print));
			}
			else if(aActionId == R.id.show_action_slideshow)
			{
				action = new SlideshowDialogAction(this, R.id.show_action_slideshow);
			}
			else if(aActionId == R.id.show_action_text_select_all)
			{
				action = new SelectAllAction(this, R.id.show_action_text_select_all);
			}
			else if(aActionId == R.id.show_action_text_select_word)
			{
				action = new SelectWordAction(this, R.id.show_action_text_select_word);
			}
			else if(aActionId == R.id.show_action_text_move_caret)
			{
				action = new DirectionKeyAction(this, R.id.show_action_text_move_caret);
			}
			else if(aActionId == R.id.show_action_slideshow_prev) 
			{
				action = new PrevSlideAction(this, R.id.show_action_slideshow_prev);
			}
			else if(aActionId == R.id.show_action_slideshow_next) 
			{
				action = new SlideshowNextAction(this, R.id.show_action_slideshow_next);
			}
			else if(aActionId == R.id.show_action_slideshow_exit) 
			{
				action = new ViewResetAction(this, R.id.show_action_slideshow_exit);
			}
			else if(aActionId == R.id.show_action_slideshow_note) 
			{
				action = new SlideshowNoteAction(this, R.id.show_action_slideshow_note);
			}
			else if(aActionId == R.id.show_action_slideshow_dual) 
			{
				action = new DualViewAction(this, R.id.show_action_slideshow_dual);
			}
			else if(aActionId == R.id.show_action_slideshow_razer) 
			{
				action = new LaserAction(this, R.id.show_action_slideshow_razer);
			}
			else if(aActionId == R.id.show_action_slideshow_menu) 
			{
				action = new SlideshowMenuAction(this, R.id.show_action_slideshow_menu);
			}
			else if(aActionId == R.id.show_action_text_share)
			{
				action = new ShareTextAction(this, R.id.show_action_text_share);
			}
			else if (aActionId == R.id.show_action_share) {
                action = new ShareItemAction(this, R.id.show_action_share);
            }
			else if (aActionId == R.id.show_action_share_slide) {
	            action = new SlideShareAction(this, R.id.show_action_share_slide);
	        }
			else if (aActionId == R.id.show_action_slideshow_share_option) {
				// no action is created for this id
	        }
			else if (aActionId == R.id.show_action_copy) {
				// The copy and text-copy ids get separate CopyAction instances, each built with
				// its own id.
				action = new CopyAction (this, R.id.show_action_copy);
			}
			else if (aActionId == R.id.show_action_text_copy) {
				action = new CopyAction (this, R.id.show_action_text_copy);
			}
			else if (aActionId == R.id.show_action_slideshow_laser_toolbar) {
	            action = new SlideshowToggleAction(this, R.id.show_action_slideshow_laser_toolbar);
	        }

			// Caching keeps per-action state, such as FindAction's searchResult, alive between
			// calls that look the action up again.
			if(action != null)
			{
				putAction(aActionId, action);
			}
		}
		
		return action;
	}

	/**
	 * Outside play mode the default back handling runs. In play mode super is never called:
	 * nothing more happens while the animation player is playing; otherwise a visible laser
	 * toolbar is closed through its own back button, and failing that the slideshow exits
	 * silently.
	 */
	@Override
	public void onBackPressed() {
		ShowViewState showState = getShowState();
		if (showState.isPlayMode()) {
			if (animationManager != null && (animationManager.getPlayer() != null && animationManager.getPlayer().isPlaying())) {
				animationManager.getPlayer();
			} else {
				if ((laserToolbarControls != null) && (laserToolbarControls.controlsView.getVisibility() == View.VISIBLE)) {
					// Sound effects are switched off only around the synthetic click so it makes
					// no click sound, then turned back on for real taps.
					laserToolbarControls.menuBackButton.setSoundEffectsEnabled(false);
					laserToolbarControls.menuBackButton.performClick();
					laserToolbarControls.menuBackButton.setSoundEffectsEnabled(true);
				} else {
					getSlideShowControls().clickExitSilently();
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * In play mode MENU presses are swallowed here. Every other key, and MENU outside play mode,
	 * goes to handleKeyEvent first and reaches super only when that did not consume it.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean consumed = false;		
		boolean ignoreKey = (aKeyCode == KeyEvent.KEYCODE_MENU);
		if(getShowState().isPlayMode() && ignoreKey) 
		{
			// block key processing for play mode
			consumed = true;	
		}
		else
		{
			consumed = handleKeyEvent(aKeyCode, aEvent);
			if (consumed == false)
				consumed = super.onKeyDown(aKeyCode, aEvent);
		}
		return consumed;		
	}

	/**
	 * Unlike onKeyDown, this has no play mode check, so a MENU key-up in play mode still goes
	 * through handleKeyEvent.
	 */
	@Override
	public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
		boolean consumed = handleKeyEvent(aKeyCode, aEvent);
		if (consumed == false)
			consumed = super.onKeyUp(aKeyCode, aEvent);

		return consumed;
	}

	/**
	 * Forwards the MENU key, the D-pad keys and the page and home/end keys to the draw controller
	 * with a null view, but only when a controller exists, key input is enabled and no shape is
	 * selected. Otherwise it returns false so the caller falls back to default handling. For
	 * example, DPAD_LEFT with nothing selected is sent to the controller and consumed; with a
	 * shape selected it returns false and super handles it. Both down and up events arrive here.
	 */
	private boolean handleKeyEvent(int aKeyCode, KeyEvent aEvent) {
		if (getDrawController() == null || !getShowState().isKeyInputEnabled()) {
			return false;
		}
		boolean consumed = false;
		// The three key groups behave the same way; they are kept apart only by case labels.
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (!getShowState().hasSelection()) {
				getDrawController().onKey(null, aKeyCode, aEvent);
				consumed = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (!getShowState().hasSelection()) {
				getDrawController().onKey(null, aKeyCode, aEvent);
				consumed = true;
			}
			break;
		case KeyEvent.KEYCODE_PAGE_UP:
		case KeyEvent.KEYCODE_PAGE_DOWN:
		case KeyEvent.KEYCODE_MOVE_HOME:
		case KeyEvent.KEYCODE_MOVE_END:
			if (!getShowState().hasSelection()) {
				getDrawController().onKey(null, aKeyCode, aEvent);
				consumed = true;
			}
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	/**
	 * Picks the visible container from the orientation and flow fit mode. Landscape always uses
	 * the slide container with the flow view hidden, and shows the handler button if
	 * handlerVisible. Portrait without fitToPage uses the slide container plus the note view;
	 * portrait with fitToPage shows the flow container and hides the slide view. It then applies
	 * full screen, drawer layout and layout params, and closes any context action mode in the fit
	 * modes.
	 */
	@Override
	public final void refreshOrientation() {
		super.refreshOrientation();

		View lFlowContainer = findViewById(R.id.show_ui_flow_scroller);
		View lSlideContainer = findViewById(R.id.show_ui_screen_scroller);
		View slidesHandlerButton = findViewById(R.id.show_slides_handler_button);
		Resources r = getResources();
		int defaultMargin = (int) r.getDimension(R.dimen.show_slide_default_margin);

		// Both weights stay 0 except in portrait slide mode, where the slide and note layouts get
		// 1 and 2.
		float lSlideshowWeight = 0;
		float lSlideviewWeight = 0;
		View lContainerView = null;
		boolean showSlideView = true;
		boolean showFlowView = true;

		if (!portrait) {

			lContainerView = lSlideContainer;

			if(handlerVisible) {
				slidesHandlerButton.setVisibility(View.VISIBLE);
			}

			showFlowView = false;

		} else {
			slidesHandlerButton.setVisibility(View.GONE);

			if (!flowController.fitToPage) {
				lContainerView = lSlideContainer;
				showFlowView = false;
				lSlideshowWeight = 1;
				lSlideviewWeight = 2;
				// The note view is visible in this mode, so it is filled from the current slide
				// here.
				onSlideShowStarted();
			} else {
				// draw flow image
				lContainerView = lFlowContainer;
				showSlideView = false;
			}

		}

		showFlowVisibility(showFlowView ? View.VISIBLE : View.GONE);
		setSlideVisibility(showSlideView ? View.VISIBLE : View.GONE);

		fullScreener.setFullScreen(getShowState().isFullScreen());
		// Passing true applies the drawer state without its show or hide animation during an
		// orientation refresh.
		setPlayMode(true);

		LinearLayout.LayoutParams LP_Screen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, lSlideshowWeight);
		// Margins go only on the slide layout; the note layout gets none.
		LP_Screen.setMargins(defaultMargin, defaultMargin, defaultMargin,
				defaultMargin);

		LinearLayout.LayoutParams LP_SlideView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, lSlideviewWeight);

		final View shapeViewLayout = findViewById(R.id.show_ui_slide);
		final View noteViewLayout = findViewById(R.id.show_ui_slide_noteview_layout);
		shapeViewLayout.setLayoutParams(LP_Screen);
		noteViewLayout.setLayoutParams(LP_SlideView);

		setContainerView(lContainerView);

		// In search mode the action bar items are left as setSearchModeUi set them; otherwise the
		// flow-mode and note items are brought in line with the new orientation.
		if (!this.getShowState().searchMode) {
			onContextMenuClosed();
		}

		// ContextActionMode 관련 처리
		if ((flowController.fitToPage || flowController.zoomedFit)
				&& contextActionMode != null) {
			// fitToPage 모드에서는 선택된 도형을 해제시켜준다.
			SlideView currentSlideView = getCurrentSlideView();
			// Tracker 0 is the SlideTracker that onDocumentChanged installs, so selecting null
			// drops the shape selection.
			if (currentSlideView != null) {
				TrackItem<?> item = currentSlideView.getTrackerAt(0);
				if (item != null) {
					item.select(null);
				}
			}

			// ContextMenu 를 닫는다.
			contextActionMode.finish();
			// Cleared after finish so this block runs once per action mode.
			contextActionMode = null;
		}

		// now let's manage the fullscreen mode basing on current search status
		if (getShowState().searchMode) {
			fullScreener.setFullScreen(true);
			// The search is re-run through postToUiThread instead of directly, after the layout
			// changes above, so highlights are recomputed for the new view.
			postToUiThread(new Runnable() {
				@Override
				public void run() {
					onRefresh();
				}
			});
		}

	}

	@Override
	public final void onContextMenuClosed() {
		try {
			ActionMenu actionMenu = getActionMenu();
			IActionbarManager actionbarManager = getActionbarManager();

			if ((actionMenu != null) && (actionbarManager != null)) {
				if (getFlowController().flowSupported && portrait) {

					boolean fitToPage = getFlowController().fitToPage;
					actionMenu.setItemVisibility(
						R.id.show_action_switch_flow_mode, View.VISIBLE);
					actionbarManager.setTitle(R.id.show_action_switch_flow_mode,
						getResources().getString(
							fitToPage ? R.string.show_label_switch_fit_to_page
								: R.string.show_label_switch_flow_view));
					int flowModeIcon = fitToPage ? R.drawable.sp_btn_fit_to_page
								: R.drawable.sp_btn_flow_view;
					ShowActionBarController controller = (ShowActionBarController) actionMenu;
					// The registry can lack a separate menu for the flow item, so its icon is set
					// only when one is found.
					ActionMenu flowModeMenu = controller.menuRegistry.getMenu(R.id.show_action_switch_flow_mode);
					if (flowModeMenu != null) {
						((IActionbarManager) flowModeMenu).setIcon(
							R.id.show_action_switch_flow_mode, flowModeIcon);
					}
					if (fitToPage) {
						actionbarManager.setItemVisibility(
							R.id.show_action_view_note, View.VISIBLE);
					} else {
						actionbarManager.setItemVisibility(
							R.id.show_action_view_note, View.GONE);
					}
				} else {
					actionMenu.setItemVisibility(
						R.id.show_action_switch_flow_mode, View.GONE);
					actionbarManager.setItemVisibility(R.id.show_action_view_note, View.VISIBLE);
				}
				actionbarManager.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The note layout follows the slide's visibility only in portrait; in landscape it is always
	 * GONE.
	 */
	private void setSlideVisibility(int lSlideVisibility) {
        findViewById(R.id.show_ui_slide).setVisibility(lSlideVisibility);
        int noteViewVisibility = portrait ? lSlideVisibility : View.GONE;
        findViewById(R.id.show_ui_slide_noteview_layout).setVisibility(noteViewVisibility);
    }

	/**
	 * The parameter decides whether drawer changes animate: false starts the show or hide
	 * animation, true applies the change at once. The drawer is used only in landscape with
	 * drawerEnabled. When it is not used and no animation runs, it is hidden only in portrait with
	 * the preview visible; the hide animation's listener does the hiding otherwise.
	 */
	@Override
	public final void setPlayMode(boolean isPlayMode) {
		boolean useDrawer = drawerEnabled && !portrait;
		int slidesVisibility = useDrawer ? View.VISIBLE : View.GONE;
		View drawer = findViewById(R.id.show_drawer);
		final PreviewSlideView preview = previewSlideView;
		if(useDrawer) {
			drawer.setVisibility(View.VISIBLE);
			if(!isPlayMode) {
			    drawer.startAnimation(showAnimation);
			}
			// Orientation value 2 is the one DrawerAnimationListener also applies to the thumbnail
			// list.
			preview.setOrientation(2);
			preview.updateLayout();
			preview.setVisibility(View.VISIBLE);
		} else {
			if(!isPlayMode) {
				drawer.startAnimation(hideAnimation);
			} else {
				if(portrait && preview.getVisibility() == View.VISIBLE) {
					drawer.setVisibility(View.GONE);
				}
			}
		}
		// slidesVisibility is VISIBLE only when the drawer is used, so the posted work runs only
		// when the drawer is shown. It repositions and relayouts the preview, applies the
		// document's view settings, and refreshes slides only if some are pending.
		if( slidesVisibility != View.GONE ) {
			postToUiThread( new Runnable() {
				@Override
				public void run() {
					preview.setPositioning();
					preview.requestLayout();
					preview.applyViewSettings( getDocumentState().viewSettings );
					if (getPageManager().hasPendingSlides()) {
						getPageManager().refreshSlides();
					}
				}
			});
		}
	}

	/**
	 * The order matters. The draw controller is created first so the scrollers can take it as
	 * their touch, key and motion listener. refreshOrientation runs after the screen scroller is
	 * configured but before the play list and action bar are set up. The action bar items added
	 * here are the ones onContextMenuClosed, setSearchModeUi and onPrepareOptionsMenu later show,
	 * hide or enable.
	 */
	@Override
	protected final void initializeView() {
		super.initializeView();

		DebugLog.log(" ^^^^^^^^^^^ lazyInitUI ^^^^^^^^^^^^ start ");

		// On API 11 and above the slide and drawer views use software layers; either view may be
		// absent from the layout and is then skipped.
		if (Build.VERSION.SDK_INT >= 11) {
			View v = findViewById(com.tf.thinkdroid.show.common.R.id.show_ui_slide);
			if (v != null)
				v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			v = findViewById(com.tf.thinkdroid.show.common.R.id.show_drawer);
			if (v != null)
				v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		DrawController touchHandler = getDrawController();
		getPageManager();
		
		// The flow scroller shares one draw controller with the screen scroller for touch, key and
		// generic motion events.
		final FlowViewScroller flowScroller = (FlowViewScroller) findViewById(R.id.show_ui_flow_scroller);
		flowScroller.setFastScrollEnabled(true);
		flowScroller.setOnTouchListener(touchHandler);
		flowScroller.setOnKeyListener(touchHandler);
		flowScroller.setOnGenericMotionListener(touchHandler);

		final FlowSlideView flowSlideView = (FlowSlideView) findViewById(R.id.show_ui_flow);
		flowScroller.setScrollerCallback(flowSlideView);
		flowScroller.setScrollEventListener(flowSlideView);
		FlowSlideTracker flowTracker = new FlowSlideTracker(flowSlideView);
		// The flow view's tracker wraps a FlowSlideTracker in a ViewerTracker, and its selection
		// changes go to a SelectionTrackListener.
		flowSlideView.tracker = new ViewerTracker(this, flowTracker);
		flowSlideView.tracker.selectionListener = new SelectionTrackListener(this);

		/**
		 * 슬라이드뷰
		 */
		ShowDocContext documentState = getDocumentState();

		// The thumbnail list is read-only: it cannot be edited or rearranged, its zoom is fixed at
		// 1.0, and it is registered with the document state so slide updates reach it.
		final ZoomScrollView slidesViewScroller = (ZoomScrollView) findViewById(R.id.show_ui_slidesview_scroller);
		final PreviewSlideView slideListView = (PreviewSlideView) findViewById(R.id.show_ui_slidesview);
		slidesViewScroller.setScrollerCallback(slideListView);
		slideListView.setSlidesEditable(false);
		slideListView.setSupportArranging(false);
		slideListView.setZoomLevel(1.0f);
		slideListView.setOnLongClickListener(slideListView);
		slidesViewScroller.setScrollEventListener(slideListView);
		documentState.registerSlideView(slideListView);

		/**
		 * 슬라이드 뷰어
		 */
		final ShowScrollView screenScroller = (ShowScrollView) findViewById(R.id.show_ui_screen_scroller);
		if(screenScroller != null) {
			// The screen scroller is marked not scrollable, and size changes are reported to a
			// ScrollSizeListener.
			screenScroller.scrollable = false;
			screenScroller.setOnTouchListener(touchHandler);
			screenScroller.setOnKeyListener(touchHandler);
			screenScroller.setOnGenericMotionListener(touchHandler);
			screenScroller.setOnSizeChangeListener(new ScrollSizeListener(this));
		}
		refreshOrientation();

		/**
		 * 슬라이쇼
		 */

		ShowDocContext dState = getDocumentState();
		// The slideshow thumbnail list uses orientation 1 and the scale held by the shared
		// SlideBitmapStorage instance, so its thumbnails match the stored bitmaps.
		final ZoomScrollView playListViewScroller = (ZoomScrollView) findViewById(R.id.show_ui_slide_show_slidesview_scroller);
		final PreviewSlideView playListView = (PreviewSlideView) findViewById(R.id.show_ui_slide_show_slidesview);
		playListView.setOrientation(1);
		playListViewScroller.setScrollerCallback(playListView);
		playListView.setSlidesEditable(false);
		playListView.setSupportArranging(false);
		/* playListView's zoom factor doesn't changeable*/
		playListView.setZoomLevel(1.0f);
		final float slideScale = SlideBitmapStorage.getInstance().scale;
		playListView.setSlideScale(slideScale);
		playListView.setUseInFullScreen(true); // change slide not slideshow mode
		playListViewScroller.setScrollEventListener(playListView);
		dState.registerSlideView(playListView);

		final ImageButton slidesHandlerButton = (ImageButton) findViewById(R.id.show_slides_handler_button);
		if(slidesHandlerButton != null) {
			slidesHandlerButton.setOnClickListener(new DrawerToggleListener(this, (ImageButton) slidesHandlerButton));
		}

		TextView noteView = (TextView) findViewById(R.id.show_ui_slide_noteview);
		// Note text selection is switched off only on low-end devices below Lollipop; elsewhere
		// the layout's setting stays.
		if (FileTypes.isLowEndDevice(this) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
			// apply textSelection optimization only for low memory device
	        noteView.setTextIsSelectable(false);
        }

		IActionbarManager actionbarManager = getActionbarManager();
		actionbarManager.setViewerMode(true);

		final Resources r = getResources();
		ActionMenu actionMenu = getActionMenu();

		actionbarManager.setOnPrepareOptionsMenuListener(this);

		boolean useFlow = getFlowController().flowSupported;

		if (actionbarManager != null) {
			// Layouts that are not tablets switch the action bar to UI set 8 before any buttons
			// are added.
			if(! tablet) {
			    actionbarManager.setUISet(8);
			}
			
			actionbarManager.addIconButton(R.id.show_action_slideshow, r.getString(R.string.show_label_slideshow), r.getDrawable(R.drawable.actionbar_icon_slide_show_normal), true);
			actionbarManager.addIconButton(R.id.show_action_send, r.getString(R.string.share), r.getDrawable(R.drawable.ic_actionbar_send), true);

			// bindItem links each id to the action bar manager. The flow switch is bound only when
			// flow is supported and print only when printEnabled, the same conditions under which
			// those items are added below.
			if(actionMenu instanceof ShowActionBarController)
			{
				ShowActionBarController controller = (ShowActionBarController)actionMenu;
				if(useFlow) {
					controller.bindItem(R.id.show_action_switch_flow_mode, actionbarManager);	
				}
				controller.bindItem(R.id.show_action_slideshow, actionbarManager);	
				controller.bindItem(R.id.show_action_send, actionbarManager);
				controller.bindItem(R.id.show_action_properties, actionbarManager);	
				controller.bindItem(R.id.show_action_preferences, actionbarManager);	
				controller.bindItem(R.id.show_action_zoom, actionbarManager);	
                controller.bindItem(R.id.show_action_about, actionbarManager);
				
				if(printEnabled) {
					controller.bindItem(R.id.show_action_print, actionbarManager);
				}
				controller.bindItem(R.id.show_action_find, actionbarManager);
			}

			if (useFlow) {
				boolean fitToPage = getFlowController().fitToPage;
				// The label always starts as the fit-to-page string while the icon follows
				// fitToPage; onContextMenuClosed later sets the title for the current mode.
				actionbarManager
				.addOptionsMenuItem(
						R.id.show_action_switch_flow_mode,
						r.getString(R.string.show_label_switch_fit_to_page),
						r.getDrawable(fitToPage ? R.drawable.sp_btn_fit_to_page
								: R.drawable.sp_btn_flow_view), true);
			}
			actionbarManager.addOptionsMenuItem(R.id.show_action_properties, r.getString(R.string.properties), r.getDrawable(R.drawable.ic_menu_properties), true);
			actionbarManager.addOptionsMenuItem(R.id.show_action_zoom, r.getString(R.string.zoom), null, true);
			actionbarManager.addOptionsMenuItem(R.id.show_action_view_note, r.getString(R.string.show_label_slide_note), r.getDrawable(R.drawable.ic_menu_memo), true);
			if(printEnabled) {
				actionbarManager.addOptionsMenuItem(R.id.show_action_print, r.getString(R.string.show_label_print), r.getDrawable(R.drawable.ic_menu_print), true);
			}
			
			actionbarManager.addOptionsMenuItem(R.id.show_action_preferences, r.getString(R.string.preferences), r.getDrawable(R.drawable.ic_menu_preferences), true);
			actionbarManager.addOptionsMenuItem(R.id.show_action_about, r.getString(R.string.about), r.getDrawable(R.drawable.ic_menu_about), true);
			
			// The action menu is read again after the items were added, and the slideshow, send
			// and zoom items are enabled.
			actionMenu = getActionMenu();
			actionMenu.setEnabled(R.id.show_action_slideshow, true);
			actionMenu.setEnabled(R.id.show_action_send, true);
			actionMenu.setEnabled(R.id.show_action_zoom, true);
			
			// The flow switch is visible only in portrait, but it is enabled whenever flow is
			// supported, so rotating needs only a visibility change.
			if(flowController.flowSupported) {
				if(portrait) {
					actionMenu.setItemVisibility(R.id.show_action_switch_flow_mode, View.VISIBLE);
				} 
				else {
					actionMenu.setItemVisibility(R.id.show_action_switch_flow_mode, View.GONE);
				}
				actionMenu.setEnabled(R.id.show_action_switch_flow_mode, true);
			}
		}

		DebugLog.log(" ^^^^^^^^^^^ lazyInitUI ^^^^^^^^^^^^ end ");
	}

	/**
	 * Creates the controller on first use with fixed flags, so this override never returns null;
	 * the first caller, whether initializeView or a key event, builds it.
	 */
	@Override
	public final DrawController getDrawController() {
		if (drawController == null) {
			drawController = new DrawController(this, true, false, false);
		}
		return drawController;
	}

	/**
	 * Waits 500 ms after load, then sets searchPending and invalidates the options menu. The
	 * rebuilt menu reads the loaded document's match count, and onPrepareOptionsMenu can apply a
	 * pending search key.
	 */
	@Override
	protected final void onAfterLoad() {
		getHandler().postDelayed(new Runnable() {

			public void run() {
				searchPending = true;
				invalidateOptionsMenu();
			}
		}, 500);
	}

	/**
	 * The find item is enabled only when the session has an accessor with a match count above 0;
	 * for example, a count of 0 disables it and sets the icon alpha to 64 instead of 255. The
	 * previous and next items start hidden and are shown by setSearchModeUi while the find view is
	 * expanded.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.show_menu_find, menu);
		
		MenuItem item = menu.findItem(R.id.menu_find);

		boolean enabled = ((documentState.getSession().accessor != null) && (documentState.getSession().accessor.getMatchCount() > 0));
		item.setEnabled(enabled);
		item.getIcon().setAlpha(enabled ? 255 : 64);
		
		menu.findItem(R.id.menu_find_prev).setVisible(false);
		menu.findItem(R.id.menu_find_next).setVisible(false);
		
		if( item != null ) {
			item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					// Expanding enters search mode: it forces full screen, hides the other items
					// and sets the state flag. In fit-to-page flow mode the flow zooms to its
					// centre unless it is already in fit mode; otherwise slides are refreshed only
					// when none are pending.
					mIsSearchMode = true;
					fullScreener.setFullScreen(true);
					setSearchModeUi(menu, true);
					getActionBar().setIcon(R.drawable.actionbar_homebutton_shape);
					getShowState().searchMode = true;
					if (getFlowController().fitToPage) {
						if (! getFlowScroller().fitMode) {
							getFlowScroller().zoomAtCenter();
						}
					} else {
						if ( ! getPageManager().hasPendingSlides() ) {
							getPageManager().refreshSlides();
						}
					}
					return true;
				}
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Collapsing restores full screen from the show state, clears the shape and
					// document selections, and drops FindAction's result so onRefresh stops
					// re-running the old search.
					mIsSearchMode = false;
					fullScreener.setFullScreen(getShowState().isFullScreen());
					setSearchModeUi(menu, false);
					getActionBar().setIcon(R.drawable.ic_launcher);
					getShowState().searchMode = false;
					getShowState().clearSelection();
					Action action = getAction(R.id.show_action_find);
					if (action instanceof FindAction) {
						((FindAction)action).searchResult = null;
					}
					if(documentState != null) {
						documentState.setSelection(null, true);
					}
					return true;
				}
			});
			searchView = (SearchView) item.getActionView();
			SearchViewUtil.setupSearchView(this, searchView);
			searchView.setQueryHint(getString( R.string.search));
			if(searchView != null) {
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					
					@Override
					public boolean onQueryTextSubmit(String query) {
						Action action = getAction(R.id.show_action_find);
						if(action instanceof FindAction) {
							((FindAction)action).onKeywordChange(query);
							((FindAction)action).onNext();
							if (searchView != null) {
								searchView.clearFocus();
							}
						}						
						return true;
					}
					
					@Override
					public boolean onQueryTextChange(String keyword) {
						
						Action action = getAction(R.id.show_action_find);
						if(action instanceof FindAction) {
							((FindAction)action).onKeywordChange(keyword);
						}
						
						if(keyword != null && 0 != keyword.length()) {
							SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.menu_find_prev), true);
							SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.menu_find_next), true);
						}
						else {
							SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.menu_find_prev), false);
							SearchViewUtil.setMenuItemEnabled(menu.findItem(R.id.menu_find_next), false);
						}
						return true;
					}
				});
			}
		}

		// Stored last, after the listeners are in place, so code that expands the find item
		// through this field gets a fully set up view.
		this.optionsMenu = menu;

		return true;
	}
	
	/**
	 * Previous and next are visible exactly in search mode, and the other items are visible only
	 * outside it. The flow switch is changed only in portrait and print only when printEnabled, so
	 * otherwise those keep their state. Items missing from the menu are skipped.
	 */
	protected final void setSearchModeUi(Menu menu, boolean isSearchMode) {
		menu.findItem(R.id.menu_find_prev).setVisible(isSearchMode);
		menu.findItem(R.id.menu_find_next).setVisible(isSearchMode);
		
		MenuItem item = menu.findItem(R.id.show_action_send);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		item = menu.findItem(R.id.show_action_slideshow);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		item = menu.findItem(R.id.menu_extra_action_1);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		item = menu.findItem(R.id.menu_extra_action_2);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		if (portrait) {
			item = menu.findItem(R.id.show_action_switch_flow_mode);
			if(item != null) {
				item.setVisible(!isSearchMode);
			}
		}
	
		if (printEnabled) {
			item = menu.findItem(R.id.show_action_print);
			if(item != null) {
				item.setVisible(!isSearchMode);
			}
		}
		
		item = menu.findItem(R.id.show_action_view_note);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		item = menu.findItem(R.id.show_action_properties);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		item = menu.findItem(R.id.show_action_zoom);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		item = menu.findItem(R.id.show_action_preferences);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
		
		item = menu.findItem(R.id.show_action_about);
		if(item != null) {
			item.setVisible(!isSearchMode);
		}
	}

	/**
	 * The previous and next items are consumed even when no FindAction is available; each step
	 * clears the search field's focus.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_find_prev) {
			Action action = getAction(R.id.show_action_find);
			if(action instanceof FindAction) {
				((FindAction)action).onPrevious();
				if (searchView != null) {
					searchView.clearFocus();
				}
			}		
			return true;
		} else if (id == R.id.menu_find_next) {
			Action action = getAction(R.id.show_action_find);
			if(action instanceof FindAction) {
				((FindAction)action).onNext();
				if (searchView != null) {
					searchView.clearFocus();
				}
			}		
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}
			
			
	/**
	 * Re-runs the last search with its stored result; it does nothing before any search or after a
	 * collapse has cleared the result.
	 */
	@Override
	public final void onRefresh() {		
		Action action = getAction(R.id.show_action_find);
		if (action instanceof FindAction) {
			FindAction fa = (FindAction)action;
			if (fa.searchResult != null) {
				fa.runSearch(fa.getActivity(), fa.getActivity().getDocumentState(),fa.searchResult);
			}
		}
	}

	/**
	 * Returns at once in search mode so the visibility from setSearchModeUi is kept. Print is
	 * enabled only when printEnabled, the accessor's docType is 5, a current slide exists and Knox
	 * mode is off. A protected document disables the note, properties, preferences and about
	 * items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(IActionbarManager actionbarManager) {
		if( actionbarManager == null || getShowState().searchMode ) {
			return true;
		}
		
		boolean enable = false;
	
		if (printEnabled) {
			enable = (getDocumentState().getSession().accessor != null)
					&& (getDocumentState().getSession().accessor.docType == 5);
			enable = enable && getCurrentSlide() != null;
			enable = enable && !SamsungUtils.isKnoxMode(this);
			actionbarManager.setEnabled(R.id.show_action_print, enable);
		}

		try {
			boolean isProtected = false;
			try {
				// If the accessor is missing or the call throws, the inner catch takes the
				// Throwable and isProtected stays false, so the items remain enabled.
				isProtected = getDocumentState().getSession().accessor.isProtected();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			actionbarManager.setEnabled(R.id.show_action_view_note, !isProtected);
			actionbarManager.setEnabled(R.id.show_action_properties, !isProtected);
			actionbarManager.setEnabled(R.id.show_action_preferences, !isProtected);
			actionbarManager.setEnabled(R.id.show_action_about, !isProtected);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// Runs only while searchPending is set, the menu exists and a key is waiting. Clearing
		// searchKey makes it happen once per key.
		if( searchPending && (optionsMenu != null) && (searchKey != null))
		{
			optionsMenu.findItem(R.id.menu_find).expandActionView();
			// Submitting with true goes through onQueryTextSubmit, which moves to the first match
			// and clears focus.
			searchView.setQuery(searchKey, true);
			searchKey = null;
			searchProgressDialog.hide();
		}
		
		return true;
	}

	/**
	 * Wires the slide view at child 0 of the screen: tracker 0 handles shapes and tracker 1
	 * handles comments. It restores the shape selection from the current range, refreshes
	 * comments, and installs a listener that clears the comment tracker and hides the comment UI
	 * when focus moves to it from a different tracker. With no screen view or no child it returns
	 * without changes.
	 */
	@Override
	public final void onDocumentChanged() {
		ViewGroup screenView = (ViewGroup) findViewById(R.id.show_ui_screen);
		if (screenView == null || screenView.getChildCount() <= 0) {
			return;
		}

		View currentSlideView = screenView.getChildAt(0);
		if (currentSlideView instanceof SlideView) {
			SlideView slideView = (SlideView) currentSlideView;

			SlideTrackAdapter slideTrackAdapter = new SlideTrackAdapter(
					slideView);
			// The slide tracker's drag threshold is 5% of the global one; for example, a
			// dragThreshold of 200 gives 10.
			int dThreshold = (int) (ActivityReleaser.dragThreshold * .05f);
			SlideTracker slideTracker = new SlideTracker(this, slideTrackAdapter, dThreshold,
					slideView);
			// Sends the new shape's id, or an empty list on deselection, to the document state,
			// then clears the show state's selection if it still holds the shape just deselected.
			slideTracker.selectionListener = new TrackItem.SelectionListener() {

				@Override
				public void onSelectionChanged(Object oldSelection, Object newSelection) {

					IShape oldItem = (IShape) oldSelection;
					IShape newItem = (IShape) newSelection;
					ArrayList<Long> selectedIds = new ArrayList<Long>();
					if (newItem != null) {
						selectedIds.add(newItem.getShapeID());
					}
					documentState.setSelection(selectedIds, false);
					if (getShowState().hasSelection()) 
					{
						IShape selected = getShowState().getSelectedShape();
						if (oldItem != null && selected.equals(oldItem)) {
							getShowState().clearSelection();
						}
					}
				}
			};

			CommentHitTester commentHitTester = new CommentHitTester(slideView);

			CommentUIManager commentUIManager = getCommentManager();

			CommentTracker commentTracker = new CommentTracker(this, commentHitTester);
			commentTracker.setUiManager(commentUIManager);
			commentTracker.selectionListener = new TrackItem.SelectionListener() {

				@Override
				public void onSelectionChanged(Object oldSelection, Object newSelection) {

					ShowComment comment = (ShowComment) newSelection;
					// Deselection is passed on as comment id 0.
					long commentId = (comment == null) ? 0 : comment.getId();
					documentState.setSelectedComment(commentId, false);

				}
			};

			slideView.setTracker(0, slideTracker);
			slideView.setTracker(1, commentTracker);
			// The comment tracker takes touches once it is wired; nothing else enabled it.
			gestureEnabled = true;

			ShapeRange shapeRange = getCurrentShapeRange();

			// Only the first shape of the current range is selected; an empty range selects
			// nothing.
			if (shapeRange.size() > 0) {
				slideTracker.selectShape(shapeRange.getShapeAt(0));
			} else {
				slideTracker.selectShape((IShape) null);
			}

			slideView.refreshComment();

			slideView.trackerListener = new MultiTrackerView.TrackerChangeListener() {

				@Override
				public void onTrackerChanged(TrackItem<?> currentTracker,
						TrackItem<?> lastTracker) {
					if (currentTracker instanceof CommentTracker
							&& !(lastTracker instanceof CommentTracker)) {
						currentTracker.clear();
						getCommentManager().hide();
					}
				}
			};
		}
	}

	/**
	 * Releases the picture held by the current slide view before it is replaced; with no child,
	 * getChildAt(0) returns null and the instanceof check skips the call.
	 */
	private void clearSlideViews() {
		ViewGroup screenView = (ViewGroup) findViewById(R.id.show_ui_screen);
		if (screenView == null) {
			return;
		}

		View currentSlideView = screenView.getChildAt(0);
		if (currentSlideView instanceof SlideView) {
			((SlideView) currentSlideView).releaseBeforePicture();
		}
	}

	/**
	 * The slideshow menu is dismissed before the activity finishes so it is not left over the
	 * closing window.
	 */
	@Override
	public void finish() {

		if (slideshowMenuController != null) {
			slideshowMenuController.dismiss();
		}

		super.finish();
	}

	/**
	 * Selection is disabled before the base change moves to the new slide, and the note view is
	 * then filled for that slide.
	 */
	@Override
	protected final void changeSlide(int aPrevIndex, int aIndex,
			boolean animate, boolean horizontal) {
		if (getShowState().hasSelection()) {
			getShowState().setSelectionEnabled(false);
		}
		super.changeSlide(aPrevIndex, aIndex, animate, horizontal);
		onSlideShowStarted();
	}

	/**
	 * The old view's picture is released first, and the trackers are rewired after the base class
	 * shows the new view.
	 */
	@Override
	public final void showSlideView(final View slideView, boolean toTop) {
		clearSlideViews();
		super.showSlideView(slideView, toTop);
		onDocumentChanged();
	}

	/**
	 * Replaces child 0 of the screen with aSlideView. When that view is already the current child
	 * it returns early, without refreshing or rewiring. The incoming view is detached from any old
	 * parent, added and shown, and animated only when animateSlides is still true; the outgoing
	 * view is animated only when no slides are pending, then hidden and removed. Slides are
	 * refreshed and trackers rewired at the end.
	 */
	@Override
	protected final void attachSlideView(final View aSlideView, boolean forward, boolean horizontal) {
		FrameLayout screenView = (FrameLayout) findViewById(R.id.show_ui_screen);

		if (screenView == null) {
			return;
		}

		// Drops views whose removal animation from an earlier change is still running before a new
		// change starts.
		screenView.clearDisappearingChildren();

		View currentSlideView = screenView.getChildAt(0);

		if (aSlideView != null && aSlideView.equals(currentSlideView)) {

			return;
		}

		clearSlideViews();

		getShowState().setSelectionEnabled(false);

		int transition = ShowPreferences.getTransitionType(this);

		int width = 0;
		int height = 0;

		if (aSlideView != null) {
			width = aSlideView.getWidth();
			height = aSlideView.getHeight();
		}

		// For example, the first slide shown has no current view, so it appears without animation;
		// a view not yet laid out reports a width or height of 0 and is not animated either.
		if (width == 0 || height == 0 || currentSlideView == null) {
			animateSlides = false;
		}

		SlideAnimationSet animationSet = null;
		if (aSlideView != null) {
			
			// A view can have only one parent, and addView on a view that still has one throws, so
			// it is detached first with any leftover animation cleared.
			ViewParent oldParent = aSlideView.getParent();
			if (oldParent != null && oldParent instanceof ViewGroup) {
				ViewGroup oldParentView = (ViewGroup) oldParent;
				aSlideView.setAnimation(null);
				oldParentView.removeView(aSlideView);
			}

			screenView.addView(aSlideView);
			aSlideView.setVisibility(View.VISIBLE);
			if (animateSlides) {
				animationSet = SlideAnimationSet.create(this, transition, width, height);

				Animation animation = null;
				// The incoming slide uses the even entries: 0 or 4 moving forward, 2 or 6 back,
				// the lower index when horizontal. The outgoing slide below uses the odd entries
				// 1, 5, 3 and 7 the same way, so the set must hold eight animations in this order.
				if (forward) {
					// Incoming animation chosen by direction and axis from the set built for the
					// incoming view's size.
					animation = horizontal ? animationSet.animations[0]
							: animationSet.animations[4];
				} else {
					animation = horizontal ? animationSet.animations[2]
							: animationSet.animations[6];
				}

				if (animation != null) {
					aSlideView.startAnimation(animation);
				}
			}
			else {
				// set it for next animation
				animateSlides = true;
			}
		}

		// The outgoing set is built from the outgoing view's own size, and AnimationEndHider gets
		// the screen view once that animation ends.
		if (currentSlideView != null) {
			if (!getPageManager().hasPendingSlides()) {
				animationSet = SlideAnimationSet.create(this, transition,
						currentSlideView.getWidth(), currentSlideView.getHeight());

				Animation animation = null;
				if (forward) {
					animation = horizontal ? animationSet.animations[1]
							: animationSet.animations[5];
				} else {
					animation = horizontal ? animationSet.animations[3]
							: animationSet.animations[7];
				}

				if (animation != null) {
					animation.setAnimationListener(new AnimationEndHider(
							screenView));
					currentSlideView.startAnimation(animation);
				}
			}
			currentSlideView.setVisibility(View.GONE);
			screenView.removeView(currentSlideView);
		}
		// Slides are refreshed before onDocumentChanged installs trackers on the new child.
		getPageManager().refreshSlides();
		onDocumentChanged();
	}

	/**
	 * Fills the note view only in portrait slide mode, where it is visible. A missing slide or
	 * null notes give an empty string, so text from the previous slide never stays.
	 */
	@Override
	public final void onSlideShowStarted() {
		if(portrait && !flowController.fitToPage) {
			TextView noteView = (TextView) findViewById(R.id.show_ui_slide_noteview);
			String notesBody = "";
			if (getCurrentSlide() != null) {
				Slide slide = getCurrentSlide();
				if (slide != null) {
					notesBody = slide.getNotesBody();
					if (notesBody == null) {
						notesBody = "";
					}
				}
			}
			noteView.setText(notesBody);
		}
	}

	/**
	 * In the viewer's slideshow controls, only the previous, next and exit buttons are visible;
	 * note, pen, presenter and laser are hidden, and the laser toolbar button loses its touch
	 * listener.
	 */
	@Override
	protected final void initSlideShowControls() {
		super.initSlideShowControls();
		
		updateNavigationButtons();

		slideShowControls.previewButton.setVisibility(View.VISIBLE);
		slideShowControls.nextButton.setVisibility(View.VISIBLE);
		slideShowControls.noteButton.setVisibility(View.GONE);
		slideShowControls.penButton.setVisibility(View.GONE);
        slideShowControls.presenterButton.setVisibility(View.GONE);
        slideShowControls.razerButton.setVisibility(View.GONE);
		slideShowControls.exitButton.setVisibility(View.VISIBLE);
		slideShowControls.laserToolbarButton.setOnTouchListener(null);
	}

	/**
	 * Looks up setShowHideAnimationEnabled on the action bar's runtime class by reflection and
	 * turns it off; if the method is missing or the call fails, the exception is printed and the
	 * slideshow starts anyway. endSlideShow turns the animation back on. An editing selection is
	 * disabled before the base slideshow UI appears.
	 */
	@Override
	public final void showSlideShowUi() {
		ActionBar actionBar = getActionBar();
		Class<?> actionBarClass = actionBar.getClass();
		try {
			Method setShowHideAnimationEnabled = actionBarClass.getMethod(
	                "setShowHideAnimationEnabled", boolean.class);
			
			setShowHideAnimationEnabled.invoke(actionBar, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (getShowState().isEditing()) {
			getShowState().setSelectionEnabled(false);
		}

		super.showSlideShowUi();
		
		SlideShowControls controls = getSlideShowControls();
        if (controls != null) {
            controls.hidePenButton();
        }
	}

	/**
	 * Shows the action bar before the base class ends the slideshow, then refreshOrientation
	 * rebuilds the viewer layout and reflection re-enables the action bar animation. The flow view
	 * is repositioned in fit-to-page mode and the preview redrawn when visible.
	 */
	@Override
	public final void endSlideShow() {
		// prevent the case of not showing
		ActionBar actionbar = getActionBar();
		actionbar.show();
		super.endSlideShow();
		refreshOrientation();
		
		// resume the show animation of action bar.
		Class<?> actionBarClass = actionbar.getClass();
		try {
			Method setShowHideAnimationEnabled = actionBarClass.getMethod(
	                "setShowHideAnimationEnabled", boolean.class);
			setShowHideAnimationEnabled.invoke(actionbar, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (getFlowController().fitToPage) {
			((FlowSlideView)findViewById(R.id.show_ui_flow)).setPositioning();
		}

		if (getPreviewSlideView().getVisibility() == View.VISIBLE) {
			getPreviewSlideView().invalidate();
		}
	}

    /**
     * The viewer supplies no state updater.
     */
    @Override
    public StateUpdater createStateUpdater() {
        return null;
    }
    
	/**
	 * Only clears focus from the search field; the query and results stay.
	 */
	@Override
	public final void clearFindFocus() {
		if(searchView != null) {
			searchView.clearFocus();
		}
	}
	
	/**
	 * Runs when either drawer animation ends. When the drawer is not in use, it hides the drawer
	 * and the thumbnail list, after setting the list's orientation to 2 and updating its layout;
	 * when the drawer is in use it does nothing. Start and repeat events are ignored.
	 */
	private final class DrawerAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation aAnimation) {
			boolean useDrawer = drawerEnabled && !portrait;
			
			View drawer = findViewById(R.id.show_drawer);
			if(!useDrawer) {
				drawer.setVisibility(View.GONE);
				
				final PreviewSlideView preview = (PreviewSlideView)findViewById(R.id.show_ui_slidesview);
				preview.setOrientation(2);
				preview.updateLayout();
				preview.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation aAnimation) {
			
		}

		@Override
		public void onAnimationStart(Animation aAnimation) {
			
		}

	}

}
