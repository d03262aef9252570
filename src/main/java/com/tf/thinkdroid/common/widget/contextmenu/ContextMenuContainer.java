/*
 * Builds popup context menus from labelled items, groups them by menu id, and shows or dismisses
 * them on request. Callers add items with addItem, which drops items the activity's
 * ActionController hides, builds an icon-and-text button on tablets or a text-only button
 * otherwise, and appends it to a menu created on first use. showMenu and showMenuAt reset the text
 * buttons and display the menu. dismiss and getCurrentMenu act on the menu chosen through
 * setActiveMenuId, so that id must be set for them to find it. Anchor coordinates given to
 * showMenuAt are kept until dismiss and are read by the buttons' secondary click path.
 */
package com.tf.thinkdroid.common.widget.contextmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.ActionController;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.widget.actionitem.TouchTextButton;

import java.util.HashMap;
import java.util.Vector;

public final class ContextMenuContainer {

  /**
   * Menus keyed by menu id; each is created lazily by the first addItem call for that id.
   */
  protected HashMap<Integer, TFContextMenu> menus = new HashMap<Integer, TFContextMenu>();
  protected Vector<Object> items = new Vector<Object>();
  /**
   * Buttons keyed by menu item id; a repeated item id replaces the earlier entry here, though both
   * buttons stay in their menus.
   */
  protected HashMap<Integer, View> views = new HashMap<Integer, View>();
  protected Context context;
  /**
   * Integer.MIN_VALUE means no active menu until setActiveMenuId is called, so dismiss does
   * nothing before then.
   */
  protected int activeMenuId = Integer.MIN_VALUE;
  protected final int type;
  protected int mode = 0;
  /**
   * Screen anchor stored by showMenuAt and cleared by dismiss; null means the buttons fall back to
   * their parent's location.
   */
  protected Integer anchorX = null;
  protected Integer anchorY = null;

  public ContextMenuContainer(Context context, int mode) {
    this.context = context;
    this.type = 2;
    this.mode = mode;
  }

  public final void addItem(int menuId, int menuItemId, String label, int iconId) {

    com.tf.thinkdroid.common.app.ActionController actionController = null;

    if (context instanceof com.tf.thinkdroid.common.app.ActionFrameWorkActivity) {
      actionController = ((com.tf.thinkdroid.common.app.ActionFrameWorkActivity) context)
          .getActionController();
    }

    // Filtering only applies when the context is an ActionFrameWorkActivity with a controller;
    // otherwise every item is added.
    if (actionController != null) {

      boolean copypaste = actionController.isCopyPastVisible();

      // When copy/paste is hidden, an item whose id is in the copy/paste list is skipped entirely,
      // with no button and no menu entry.
      if (!copypaste) {
        for (int i = 0; i < actionController.getCopyPastList().length; i++) {
          if (menuItemId == actionController.getCopyPastList()[i]) {
            return;
          }
        }
      }
      if (!actionController.isShareVisible()) {
        for (int i = 0; i < actionController.getShareList().length; i++) {
          if (menuItemId == actionController.getShareList()[i]) {
            return;
          }
        }
      }
    }

    LinearLayout view = null;
    // Tablets get a vertical icon-over-text button; other devices get a plain text button.
    if (DisplayUtils.isTablet(context)) {
      view = new ContextIconMenuButton(context, label, iconId, menuItemId);
    } else {
      view = new ContextMenuTextButton(context, menuId, menuItemId, label, null, null);
    }
    views.put(menuItemId, view);
    TFContextMenu menu = null;

    // The menu is created here the first time its id is seen, so a menu never exists without at
    // least one item.
    if (!menus.containsKey(menuId)) {
      menu = new TFContextMenu(context);
      menus.put(menuId, menu);
    } else {
      menu = menus.get(menuId);
    }

    menu.addItem(view);
  }

  private TFContextMenu getMenu(int menuId) {
    return menus.get(menuId);
  }

  /**
   * Looks up the menu for the id set with setActiveMenuId; returns null when none is set or no
   * menu has that id.
   */
  public final TFContextMenu getCurrentMenu() {
    TFContextMenu before = getMenu(activeMenuId);

    if (before != null) {
      return before;
    }

    return null;
  }

  /**
   * Returns false without showing anything when no items were added under menuId.
   */
  public final boolean showMenu(int menuId, View anchor, int arrowDirection, int x, int y) {
    TFContextMenu menu = getMenu(menuId);

    if (menu != null) {
      // Text buttons are reset before each showing, so they do not keep the state left over from
      // the previous popup.
      resetButtons(menu);
      menu.showAtLocation(anchor, arrowDirection, x, y);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same as showMenu, but also records the anchor that the buttons' secondary click path prefers
   * over the parent's screen location.
   */
  public final boolean showMenuAt(int menuId, View anchor, int arrowDirection, int x, int y, Integer anchorX, Integer anchorY) {

    TFContextMenu menu = getMenu(menuId);

    if (menu != null) {
      resetButtons(menu);
      menu.showAtLocation(anchor, arrowDirection, x, y);
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      return true;
    } else {
      return false;
    }
  }

  private static void resetButtons(TFContextMenu menu) {
    for (View view : menu.getItems()) {
      if (view instanceof com.tf.thinkdroid.common.widget.actionitem.TouchTextButton) {
        ((com.tf.thinkdroid.common.widget.actionitem.TouchTextButton) view).reset();
      }
    }
  }

  public final void setActiveMenuId(int menuId) {
    this.activeMenuId = menuId;
  }

  /**
   * Anchors are cleared before the menu is closed, so they are gone even if closing throws; any
   * Throwable is only logged.
   */
  public final void dismiss() {
    try {
      anchorX = null;
      anchorY = null;

      TFContextMenu curMenu = getMenu(activeMenuId);

      if (curMenu != null) {
        curMenu.dismissSafely();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Tells whether a menu fits next to (x, y) in the given direction: 1 needs room below, 2 room
   * above, 3 room to the right, 4 room to the left; any other value returns true. The context must
   * be an Activity, because of the cast below.
   */
  public final boolean isInsideScreen(int direction, int x, int y) {

    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    int width = (int) ContextMenuDimens.getMenuWidth(context);
    // On tablets the height covers the icon, its top margin, the text and the text's bottom
    // margin; otherwise only the text height.
    int height = (int) ((DisplayUtils.isTablet(context)) ? (ContextMenuDimens.getDimension(context, R.dimen.tficoncontextmenu_icon_size)
        + ContextMenuDimens.getDimension(context, R.dimen.tficoncontextmenu_icon_vertical_margin)
        + ContextMenuDimens.getDimension(context, R.dimen.tficoncontextmenu_text_height) + ContextMenuDimens
            .getDimension(context, R.dimen.tficoncontextmenu_text_bottom_margin))
        : ContextMenuDimens.getDimension(context, R.dimen.tficoncontextmenu_text_height));

    Rect rect = new Rect();
    Window win = ((Activity) (context)).getWindow();
    win.getDecorView().getWindowVisibleDisplayFrame(rect);
    int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();

    switch (direction) {
      case 1:
        // Example: screenHeight 1920, contentViewTop 100, height 150, margin 20 gives 1920 - 100 -
        // 170 = 1650, so any y below 1650 fits.
        return (y < screenHeight - contentViewTop - (height + ContextMenuDimens.getMenuMargin(context)));
      case 2:
        return (contentViewTop + height + ContextMenuDimens.getMenuMargin(context) < y);
      case 3:
        return (x < screenWidth - (width + ContextMenuDimens.getMenuMargin(context)));
      case 4:
        return ((width + ContextMenuDimens.getMenuMargin(context)) < x);
    }

    return true;

  }

  /**
   * Empties the menus and buttons but leaves the active id and the anchors, so isEmpty returns
   * true afterwards.
   */
  public final void clear() {
    menus.clear();
    views.clear();
  }

  public final boolean isEmpty() {
    return menus.isEmpty();
  }

  /**
   * Tablet menu button with an icon over a two-line label; its view id is the menu item id, which
   * onClick uses to find the Action.
   */
  public class ContextIconMenuButton extends LinearLayout implements View.OnClickListener {
    protected int iconResId;
    protected String description;
    protected int buttonId;
    private final int defaultWidth = 100;
    private final int defaultHeight = 100;
    protected ActionFrameWorkActivity activity = null;

    private final int primaryMode = 1;
    private final int secondaryMode = 2;
    private int clickMode = primaryMode;

    public ContextIconMenuButton(Context context, String label, int iconId, int buttonId) {
      super(context);

      // The cast requires the context to be an ActionFrameWorkActivity; any other context throws
      // ClassCastException here.
      activity = (ActionFrameWorkActivity) context;
      this.description = label;
      this.buttonId = buttonId;
      this.iconResId = iconId;

      this.setId(buttonId);

      Resources r = context.getResources();

      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(
              LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);
      this.setLayoutParams(layoutParams);

      setOrientation(VERTICAL);

      ImageView iconView = new ImageView(context);

      LinearLayout.LayoutParams defaultcontextmenubutton_imageview_LP =
          new LinearLayout.LayoutParams(
              r.getDimensionPixelSize(R.dimen.tficoncontextmenu_icon_size),
              r.getDimensionPixelSize(R.dimen.tficoncontextmenu_icon_size));
      defaultcontextmenubutton_imageview_LP.gravity = Gravity.CENTER;
      defaultcontextmenubutton_imageview_LP.topMargin =
          r.getDimensionPixelSize(R.dimen.tficoncontextmenu_icon_vertical_margin);

      iconView.setImageResource(this.iconResId);
      iconView.setContentDescription(this.description);

      addView(iconView, defaultcontextmenubutton_imageview_LP);

      TextView textView = new TextView(ContextMenuContainer.this.context);

      textView.setText(this.description);
      textView.setEllipsize(TextUtils.TruncateAt.END);
      textView.setLines(2);
      textView.setContentDescription(this.description);

      LinearLayout.LayoutParams defaultcontextmenubutton_textview_LP =
          new LinearLayout.LayoutParams(
              r.getDimensionPixelSize(R.dimen.tficoncontextmenu_text_width),
              LayoutParams.WRAP_CONTENT);
      defaultcontextmenubutton_textview_LP.bottomMargin =
          r.getDimensionPixelSize(R.dimen.tficoncontextmenu_text_bottom_margin);

      defaultcontextmenubutton_textview_LP.leftMargin = defaultcontextmenubutton_textview_LP.rightMargin =
          r.getDimensionPixelSize(R.dimen.tficoncontextmenu_text_horizontal_margin);

      textView.setTextColor(Color.WHITE);
      textView.setGravity(Gravity.CENTER);
      textView.setMinimumHeight(r.getDimensionPixelSize(R.dimen.tficoncontextmenu_text_height));
      // setTextSize(float) is in sp, which Android scales by fontScale, so dividing by fontScale
      // cancels the user's font scaling: 12 at fontScale 1.3 gives about 9.23 sp, which renders at
      // about 12 dp.
      textView.setTextSize(r.getInteger(R.integer.tficocontextmenu_text_size)
                                / r.getConfiguration().fontScale);

      addView(textView, defaultcontextmenubutton_textview_LP);

      setEnabled(true);
      setOnClickListener(this);
    }

    private com.tf.thinkdroid.common.widget.contextmenu.ContextMenuListener viewInvoker = null;

    /**
     * A null invoker is ignored; a non-null one switches this button to secondary mode, and
     * nothing here switches it back.
     */
    public void setViewInvoker(com.tf.thinkdroid.common.widget.contextmenu.ContextMenuListener invoker) {
      if (invoker != null) {
        clickMode = secondaryMode;
        viewInvoker = invoker;
      }
    }

    @Override
    public void onClick(View v) {

      // Disabled buttons ignore clicks and do not dismiss the menu.
      if (!isEnabled()) { return; }

      switch (clickMode) {
        case primaryMode:
          // In primary mode the activity's Action registered under this button's id handles the
          // click; a missing Action means the click only dismisses the menu.
          Action action = activity.getAction(this.getId());
          if (action != null) {
            action.onClick(v);
          }
          break;
        case secondaryMode:
          // Falls back to (100, 100) when there is neither a stored anchor nor a View parent to
          // measure.
          int iScreenLoc[] = {
              100, 100
          };

          if (anchorX != null && anchorY != null) {
            iScreenLoc[0] = anchorX;
            iScreenLoc[1] = anchorY;
          } else {

            ViewParent viewParent = v.getParent();
            if (viewParent != null && viewParent instanceof View) {
              ((View) (viewParent)).getLocationOnScreen(iScreenLoc);
            }
          }

          break;
      }

      // Every enabled click, in either mode, closes the active menu afterwards.
      ContextMenuContainer.this.dismiss();
    }
  }

  /**
   * Text-only menu button for non-tablet devices, built on TouchTextButton with no icon.
   */
  private final class ContextMenuTextButton extends TouchTextButton {

    private final int defaultWidth = 100;
    private final int defaultHeight = 100;

    private final int primaryMode = 1;
    private final int secondaryMode = 2;
    private ContextMenuListener viewInvoker = null;

    public ContextMenuTextButton(Context context, int menuId, int buttonId, String label,
        Drawable icon, Integer iconId) {
      // The icon arguments are not passed on, so this button is always text-only; its padding is
      // zeroed so the text view alone sets the size.
      super(context, menuId, buttonId, label, null, null);
      this.setPadding(0, 0, 0, 0);
    }

    @Override
    protected final void setupTextView(String label) {

      int textPadding;
      // Screens above 240 dpi get 12 px horizontal padding and the rest get 6 px, so a 320 dpi
      // device gets 12.
      if (240 < getContext().getResources().getDisplayMetrics().densityDpi) {
        textPadding = 12;
      } else {
        textPadding = 6;
      }
      textView.setPadding(textPadding, (int) ContextMenuDimens.getTextVerticalPadding(getContext()),
          textPadding, (int) ContextMenuDimens.getTextVerticalPadding(getContext()));
      textView.setSingleLine(true);
      textView.setText(label);

      textView.setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT));
      textView.setMinimumHeight(context.getResources().getDimensionPixelSize(
          R.dimen.tficoncontextmenu_text_height));
      textView.setTextColor(textColor);
      textView.setGravity(Gravity.CENTER);

      textView.setTextSize(textSize);

      // The minimum width keeps short labels from making very narrow buttons.
      textView.setMinimumWidth((int) (ContextMenuDimens.getDimension(getContext(), R.dimen.contextmenubutton_minimum_width)));
    }

    @Override
    public final void setUISet() {

      // White text with dark gray while pressed; the label is 15 on API 11 (Honeycomb) and later,
      // and 13 before that.
      textColor = Color.WHITE;
      pressedTextColor = Color.DKGRAY;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        textSize = 15;
      } else {
        textSize = 13;
      }
    }

    private int clickMode = primaryMode;

    @Override
    public final void onClick(View v) {
      switch (clickMode) {
        case primaryMode:
          // Primary mode leaves click handling to TouchTextButton.
          super.onClick(v);
          break;
        case secondaryMode:
          int iScreenLoc[] = {
              100, 100
          };

          // Anchors stored by showMenuAt take priority; otherwise the parent's screen location is
          // used, or (100, 100) if there is no View parent.
          if (anchorX != null && anchorY != null) {
            iScreenLoc[0] = anchorX;
            iScreenLoc[1] = anchorY;
          } else {
            ViewParent viewParent = v.getParent();
            if (viewParent != null && viewParent instanceof View) {
              ((View) (viewParent)).getLocationOnScreen(iScreenLoc);
            }
          }

          break;
      }
      // The active menu is dismissed after every click, whatever the mode.
      ContextMenuContainer.this.dismiss();
    }
  }
}
