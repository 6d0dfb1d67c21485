/*
 * Adapts a fixed array to a spinner. getCount and getItem read the array, and the item id is just
 * the position. The closed view and the drop-down rows both go through bind, which inflates or
 * reuses a TextView, sets the subclass's getText for the item and applies the optional colour.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner over an array; subclasses say which text shows for an item.
 */
public abstract class SpinnerAdapter<T> extends BaseAdapter {

    private final Context context;
    private final T[] items;
    /**
     * Boxed so that null means no colour was chosen, and the layout's own text colour is then left
     * alone.
     */
    private Integer textColor;

    public SpinnerAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    protected abstract String getText(T item);

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public T getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Reuses convertView as is; otherwise it inflates the given framework layout without
        // attaching it. The cast relies on both spinner layouts having a TextView root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(getText(getItem(position)));
        // The colour is applied again on every bind, because a reused view keeps whatever colour
        // it was last given.
        if (textColor != null) {
            view.setTextColor(textColor);
        }
        return view;
    }
}
