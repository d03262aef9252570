/*
 * Holds the state of one slide animation target: its drawable, layout bounds, a lazily built
 * placement matrix, the chosen filter, transition and preset class, a time value, a motion path
 * and a set of visited shape ids. The geometry helpers read only the matrix's scale and
 * translation entries. They return null, or do nothing, until bounds is set and getMatrix has
 * built the matrix. reset frees a BitmapDrawable's bitmap and clears most fields so the object can
 * be reused; presetClass, enabled and scale are left as they are.
 */
package com.lordedor.show.animation;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;

public final class AnimationBitmap {
    //슬라이드 애니메이션 타겟이되는 bitmap, shape, path에 대한 정보.
	Drawable drawable = null;
    RectF bounds = null;
    private Matrix matrix = null;
    AnimFilter filter = AnimFilter.None;
    AnimTransition transition = AnimTransition.None;
    AnimPresetClass presetClass = AnimPresetClass.None;
    double time = 0;
    Path path = null;
    private Boolean enabled = true;
    private SparseBooleanArray visited = null;
    float scale = 1.0f;

    public enum AnimFilter {
        None,
        barn_inHorizontal,
        barn_outHorizontal,
        barn_inVertical,
        barn_outVertical,
        blinds_horizontal,
        blinds_vertical,
        box_in,
        box_out,
        checkerboard_across,
        checkerboard_down,
        circle_in,
        circle_out,
        diamond_in,
        diamond_out,
        dissolve,
        fade,
        plus_in,
        plus_out,
        randombar_horizontal,
        randombar_vertical,
        slide_fromBottom,
        slide_fromLeft,
        slide_fromRight,
        slide_fromTop,
        strips_downLeft,
        strips_upLeft,
        strips_downRight,
        strips_upRight,
        wedge,
        wheel_1,
        wheel_2,
        wheel_3,
        wheel_4,
        wheel_8,
        wipe_down,
        wipe_left,
        wipe_right,
        wipe_up,
        image
    }

    public enum AnimTransition {
        In,
        Out,
        None
    }
    public enum AnimPresetClass{
        Entr,
        Exit,
        Emph,
        Path,
        Verb,
        Mediacall,
        None
    }
    
    /**
     * The bitmap is recycled before the reference is dropped, so the old drawable must not be
     * drawn after this call. The matrix also goes back to null, so geometry helpers return null
     * until getMatrix is called again.
     */
    public final void reset() {
        this.bounds = null;
        this.matrix = null;
        this.filter = AnimFilter.None;
        this.transition = AnimTransition.None;
        this.time = 0;
        this.path = null;

        if (this.drawable != null) {
            if (this.drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) this.drawable).getBitmap().recycle();
            }

            this.drawable = null;
        }

        this.visited = null;
    }

    /**
     * Empties the set but keeps it allocated, unlike reset, which drops it.
     */
    public final void clearVisited() {
        if (this.visited != null) {
            this.visited.clear();
        }
    }

    // Marks the id as visited; returns true if it had already been marked.
    public final Boolean markVisited(int shapeId) {
        // The set is created on first use, so the first id marked is always reported as not yet
        // visited.
        if (this.visited == null) {
            this.visited = new SparseBooleanArray();

            this.visited.put(shapeId, true);
            return false;
        } else {
            Boolean visited = this.visited.get(shapeId);
            if (visited == null || visited != true) {
                this.visited.put(shapeId, true);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Rotation and skew entries are ignored; the result is the bounds size scaled by the matrix,
     * placed at its translation. Example: bounds 100x50, scale x 2 and y 1, translation (10,20)
     * gives (10,20,210,70).
     */
    public final RectF getTransformedBounds() {
        if (this.matrix != null && this.bounds != null) {
            float[] m = new float[9];
            this.matrix.getValues(m);

            float w = this.bounds.width() * m[Matrix.MSCALE_X];
            float h = this.bounds.height() * m[Matrix.MSCALE_Y];

            float x = m[Matrix.MTRANS_X];
            float y = m[Matrix.MTRANS_Y];

            RectF bounds = new RectF(x, y, x + w, y + h);
            return bounds;
        }

        return null;
    }

    /**
     * Built once, as a pure translation to the bounds' top-left corner; later changes to bounds do
     * not update an existing matrix. Returns null while bounds is null.
     */
    public final Matrix getMatrix() {
        if (this.matrix == null && this.bounds != null) {
            this.matrix = new Matrix();
            this.matrix.postTranslate(this.bounds.left, this.bounds.top);
        }

        return this.matrix;
    }

    //center값 반환
    public final PointF getCenter() {
    	// Midpoint of the transformed bounds; for (10,20,210,70) that is (110,45).
    	if (this.matrix != null && this.bounds != null) {
            RectF r = this.getTransformedBounds();

            float x = r.left + (r.right - r.left) / 2.0f;
            float y = r.top + (r.bottom - r.top) / 2.0f;
            PointF center = new PointF(x, y);
            return center;
        }

        return null;
    }

    //현재 애니메이션 타입 반환
    public final AnimFilter getFilter() {
        return this.filter;
    }

    //현재 애니메이션 시간 반환
    public final double getTime() {
        return this.time;
    }

    //경로 저장
    public final void setPath(Path p) {
        this.path = p;
    }

    /**
     * Shrinks or grows the unscaled bounds about their centre, placed from the matrix translation,
     * and ignores the matrix's own scale. Example: 100x50 at scale 0.5 gives 50x25 with gaps 25
     * and 12.5, so translation (10,20) gives (35,32.5,85,57.5).
     */
    public final RectF getScaledBounds(float scale) {
        if (this.matrix != null && this.bounds != null) {
            float[] m = new float[9];
            this.matrix.getValues(m);

            float scaledWidth= this.bounds.width() * scale;
            float scaledHeight= this.bounds.height() * scale;
            float gapWidth = (this.bounds.width() - scaledWidth) / 2.0f;
            float gapHeight = (this.bounds.height() - scaledHeight) / 2.0f;

            float x = m[Matrix.MTRANS_X] + gapWidth;
            float y = m[Matrix.MTRANS_Y] + gapHeight;

            RectF bounds = new RectF(x, y, x + scaledWidth, y + scaledHeight);
            return bounds;
        }

        return null;
    }

    /**
     * Writes this object's matrix values into the given matrix with only the translation replaced
     * by position. The target is left untouched when the matrix or bounds is null, and position
     * must not be null.
     */
    public final void applyPosition(Matrix matrix, PointF position) {
        if (this.matrix != null && this.bounds != null) {
            float[] m = new float[9];
            this.matrix.getValues(m);

            m[Matrix.MTRANS_X] = position.x;
            m[Matrix.MTRANS_Y] = position.y;

            matrix.setValues(m);
        }

        return;
    }
}
