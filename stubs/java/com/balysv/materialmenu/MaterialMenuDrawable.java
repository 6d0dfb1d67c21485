/*
 * Stand-in for com.balysv.materialmenu.MaterialMenuDrawable, which no registry serves: the
 * toolbar's navigation icon, three lines of a burger that morph into a back arrow as the
 * transformation value goes from 0 to 1, and back to a burger at 2.
 */
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * Only BURGER and ARROW exist here; the library also has X and CHECK.
     */
    public enum IconState {
        BURGER, ARROW
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    /**
     * Only THIN exists here; the library also offers other stroke widths.
     */
    public enum Stroke {
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float value;

    public MaterialMenuDrawable(int color, Stroke stroke, float density) {
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStrokeWidth(stroke.dp * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setTransformationValue(float value) {
        this.value = Math.max(0f, Math.min(2f, value));
        invalidateSelf();
    }

    public void setIconState(IconState state) {
        setTransformationValue(state == IconState.ARROW ? 1f : 0f);
    }

    public IconState getIconState() {
        return value == 1f ? IconState.ARROW : IconState.BURGER;
    }

    @Override
    public void draw(Canvas canvas) {
        // 0 and 2 are the burger, 1 the arrow pointing back (left)
        float arrow = value <= 1f ? value : 2f - value;
        float m = size / 2f, left = size * 0.15f, right = size * 0.85f, gap = size * 0.25f;
        float headY = m - gap + arrow * gap, tailX = right + arrow * (m - right);
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.drawLine(left, m, right, m, paint);
        canvas.drawLine(left, headY, tailX, m - gap, paint);
        canvas.drawLine(left, 2 * m - headY, tailX, m + gap, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
