/*
 * A card with plus and minus controls around a number that starts at 1. Plus has no upper bound,
 * minus stops at 1, and each change shows the new value and notifies the listener. The orientation
 * attribute picks the layout, and the padding attribute sets the horizontal padding of both
 * controls. setValue skips the lower bound and notifies the listener even when the value is
 * unchanged.
 */
package com.zalvivan.internetshop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.utils.Utils;

public class IncrementorView extends CardView {

    private TextView valueTextView;
    /**
     * Starts at 1, the floor that the minus control keeps.
     */
    private int value = 1;

    public IncrementorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCardBackgroundColor(getResources().getColor(R.color.incrementor_background_color));
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Incrementor, 0, 0);
        try {
            // Orientation 0, the default, picks the horizontal layout; any
            // other value picks the vertical one.
            int orientation = a.getInteger(R.styleable.Incrementor_incrementorOrientation, 0);
            inflate(getContext(), orientation == 0 ? R.layout.incrementor_horizontal : R.layout.incrementor, this);
            final View increment = findViewById(R.id.increment_id);
            final View decrement = findViewById(R.id.decrement_id);
            valueTextView = (TextView)findViewById(R.id.value_id);
            valueTextView.setText(String.valueOf(value));
            int padding;
            // In the layout editor a fixed 10 px is used, without the dp conversion.
            if(isInEditMode()) {
                padding = 10;
            }
            else {
                // The attribute sets the horizontal padding. The default is 10dp converted to
                // pixels and rounded.
                padding = a.getDimensionPixelOffset(R.styleable.Incrementor_incrementorHorizontalPadding, Math.round(Utils.convertDpToPixel(10, context)));
            }
            // Vertical padding is set to zero on both controls.
            increment.setPadding(padding,0,padding,0);
            decrement.setPadding(padding,0,padding,0);
            increment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    value++;
                    updateValue();
                }
            });
            decrement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At 1, a tap does nothing and the listener is not called.
                    if(value > 1) {
                        value--;
                        updateValue();
                    }
                }
            });
        } finally {
            a.recycle();
        }
    }

    /**
     * Every change goes through here, so the text and the listener never fall out of step with
     * value.
     */
    private void updateValue() {
        valueTextView.setText(String.valueOf(value));
        if(listener != null) {
            listener.valuedChange(value);
        }
    }

    /**
     * The increment and decrement views must be TextViews in both layouts for these casts to work.
     */
    public void setPlusColor(int color) {
        ((TextView)findViewById(R.id.increment_id)).setTextColor(color);
    }

    public void setMinusColor(int color) {
        ((TextView)findViewById(R.id.decrement_id)).setTextColor(color);
    }

    public void setValueColor(int color) {
        valueTextView.setTextColor(color);
    }

    private ValueChangeListener listener;

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Any int is accepted, including 0 or negative values.
     */
    public void setValue(int value) {
        this.value = value;
        updateValue();
    }

    public int getValue() {
        return value;
    }

    public interface ValueChangeListener {
        void valuedChange(int value);
    }
}
