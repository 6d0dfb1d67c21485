/*
 * Shows a string array in a spinner, with colours from ColorConfig. The closed spinner's text
 * colour is set once in the constructor through the base adapter. Each drop-down row gets its
 * background and text colour only after the base class has bound it.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivan.internetshop.configs.ColorConfig;

/**
 * Sort spinner of the catalog, coloured by the catalog top panel colours.
 */
public class CatalogSpinnerAdapter extends SpinnerAdapter<String> {

    private final ColorConfig colorConfig;

    public CatalogSpinnerAdapter(Context context, String[] items) {
        super(context, items);
        colorConfig = ColorConfig.getInstance(context);
        setTextColor(colorConfig.catalog_screen_top_panel_spinner_text);
    }

    @Override
    protected String getText(String item) {
        return item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the base binds a TextView layout; colours are set again on every
        // call, since recycled rows come back through here.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setBackgroundColor(colorConfig.catalog_screen_top_panel_spinner_drop_list_background);
        // Overwrites the closed-spinner colour that the base bind has just applied to this row.
        view.setTextColor(colorConfig.catalog_screen_top_panel_spinner_drop_list_text);
        return view;
    }
}
