/*
 * Stand-in for io.github.codefalling.recyclerviewswipedismiss, which no registry serves: a touch
 * listener for a RecyclerView. A swipe across a row further than a third of its size dismisses it
 * (when canDismiss allows its position); a tap without a swipe reports the row's position.
 */
package io.github.codefalling.recyclerviewswipedismiss;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(View view);
    }

    public interface OnItemTouchCallBack {
        void onTouch(int position);
    }

    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    private final boolean isVertical;
    private final OnItemTouchCallBack touchCallBack;
    private final int slop;

    private View downView;
    private int downPosition;
    private float downX, downY;
    private boolean swiping;

    private SwipeDismissRecyclerViewTouchListener(Builder builder) {
        recyclerView = builder.recyclerView;
        callbacks = builder.callbacks;
        isVertical = builder.isVertical;
        touchCallBack = builder.touchCallBack;
        slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                downPosition = downView == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(downView);
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float delta = swipeDelta(event);
                if (!swiping && Math.abs(delta) > slop && Math.abs(delta) > Math.abs(crossDelta(event))) {
                    swiping = callbacks.canDismiss(downPosition);
                }
                if (swiping) {
                    if (isVertical) {
                        downView.setTranslationY(delta);
                    } else {
                        downView.setTranslationX(delta);
                    }
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (downView == null) {
                    return false;
                }
                View row = downView;
                downView = null;
                // The row snaps back and onDismiss runs at once, without the library's slide-out
                // and collapse animation or fling detection.
                row.setTranslationX(0);
                row.setTranslationY(0);
                if (swiping) {
                    float size = isVertical ? row.getHeight() : row.getWidth();
                    if (Math.abs(swipeDelta(event)) > size / 3) {
                        callbacks.onDismiss(row);
                    }
                    return true;
                }
                if (touchCallBack != null && downPosition != RecyclerView.NO_POSITION
                        && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    touchCallBack.onTouch(downPosition);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (downView != null) {
                    downView.setTranslationX(0);
                    downView.setTranslationY(0);
                    downView = null;
                }
                return false;
        }
        return false;
    }

    private float swipeDelta(MotionEvent event) {
        return isVertical ? event.getY() - downY : event.getX() - downX;
    }

    private float crossDelta(MotionEvent event) {
        return isVertical ? event.getX() - downX : event.getY() - downY;
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private final DismissCallbacks callbacks;
        private boolean isVertical;
        private OnItemTouchCallBack touchCallBack;

        public Builder(RecyclerView recyclerView, DismissCallbacks callbacks) {
            this.recyclerView = recyclerView;
            this.callbacks = callbacks;
        }

        public Builder setIsVertical(boolean isVertical) {
            this.isVertical = isVertical;
            return this;
        }

        public Builder setItemTouchCallback(OnItemTouchCallBack touchCallBack) {
            this.touchCallBack = touchCallBack;
            return this;
        }

        public SwipeDismissRecyclerViewTouchListener create() {
            return new SwipeDismissRecyclerViewTouchListener(this);
        }
    }
}
