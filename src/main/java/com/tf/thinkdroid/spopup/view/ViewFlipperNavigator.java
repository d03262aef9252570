/*
 * Shows a row of page indicators for a ViewFlipper, one button per flipper child in child order,
 * and highlights the button whose index matches the flipper's current view. As a FlipListener, it
 * refreshes the highlight on each onNext or onPrevious, so it follows flips only while registered
 * with the flipper. Buttons are built only in the constructor and in setFlipper, so children added
 * to the flipper later show up only after setFlipper is called again. The row is hidden while
 * there are fewer than two pages.
 */
package com.tf.thinkdroid.spopup.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.tf.thinkdroid.common.spopup.FlipListener;
import com.tf.thinkdroid.spopup.SpopupUtils;

/**
 * Manages the page buttons to give the user feedback on where they are.
 */
public class ViewFlipperNavigator extends LinearLayout 
    implements FlipListener {

  private ViewFlipper flipper;

  public ViewFlipperNavigator(Context context, ViewFlipper flipper) {
    super(context);

    this.flipper = flipper;
    this.setGravity(Gravity.CENTER);

    addPageButtons();
    updateVisibility();
  }

  private void addPageButtons() {
    final Resources res = this.getContext().getResources();

    final int[] drawables = SpopupUtils.getIndicatorDrawables();
    // Index 1 is the normal indicator and index 0 the selected one; all buttons share these two
    // Drawable instances.
    final Drawable normalDrawable = res.getDrawable(drawables[1]);
    final Drawable selectedDrawable = res.getDrawable(drawables[0]);
    
    // Each button is sized to the normal drawable's intrinsic size.
    final LayoutParams params = new LayoutParams(normalDrawable.getIntrinsicWidth(),
        normalDrawable.getIntrinsicHeight());

    final int padding = (int)SpopupUtils.getPageButtonMargin(getContext());
    params.setMargins(padding, padding, padding, padding);
    for (int i = 0, n = flipper.getChildCount(); i < n; i++) {
      PageButton pb = 
          new PageButton(this.getContext(), normalDrawable, selectedDrawable);
      pb.setId(i);
      // The first button starts highlighted, which matches a flipper showing child 0.
      if (i == 0) {
        pb.setSelectedBackground();
      } else {
        pb.setNormalBackground();
      }
      this.addView(pb, params);
    }
  }

  @Override
  public final void onNext() {
    updateSelection();
  }

  @Override
  public final void onPrevious() {
    updateSelection();
  }

  public final void setFlipper(ViewFlipper flipper) {
    this.flipper = flipper;
    // Old buttons are dropped so that the count matches the new flipper.
    this.removeAllViews();
    addPageButtons();
    updateVisibility();
  }

  /**
   * Hide the paging UI if there isn't at least 2 pages.
   */
  private void updateVisibility() {
    if (flipper.getChildCount() < 2) {
      this.setVisibility(View.GONE);
    } else {
      this.setVisibility(View.VISIBLE);
    }
  }

  private void updateSelection() {
    int n = flipper.getChildCount();

    View selectedView = flipper.getCurrentView();
    // Button i stands for flipper child i; e.g. if child 2 is current, button 2 gets the selected
    // background and all others get the normal one.
    for (int i = 0; i < n; i++) {
      PageButton child = (PageButton)this.getChildAt(i);
      if (!selectedView.equals(flipper.getChildAt(i))) {
        child.setNormalBackground();
      } else {
        child.setSelectedBackground();
      }
    }
  }

  protected class PageButton extends Button {
    private Drawable normalBackground;
    private Drawable selectedBackground;

    public PageButton(Context context, Drawable normaldrawable, 
        Drawable selecteddrawable) {
      super(context);
      normalBackground = normaldrawable;
      selectedBackground = selecteddrawable;
    }

    public void setNormalBackground() {
      if (normalBackground != null)
        setBackgroundDrawable(normalBackground);
    }

    public void setSelectedBackground() {
      if (selectedBackground != null)
        setBackgroundDrawable(selectedBackground);
    }
  }

  /**
   * Circle indicator that draws itself instead of using drawables; the flag picks the color at
   * draw time.
   */
  protected class DrawPageButton extends View {
    private float radius;
    private boolean selected;
    private Paint paint;
    private int normalColor;
    private int selectedColor;

    public DrawPageButton(Context context) {
      super(context);
    }

    public void setNormalBackground() {
      selected = false;
      // invalidate leads to onDraw with the new flag.
      invalidate();
    }

    public void setSelectedBackground() {
      selected = true;
      invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
      if (selected) {
        paint.setColor(selectedColor);
      } else {
        paint.setColor(normalColor);
      }
      // The circle is centered at (radius, radius), so it fills a square of side 2 × radius from
      // the top-left corner.
      canvas.drawCircle(radius, radius, radius, paint);
    }
  }
}
