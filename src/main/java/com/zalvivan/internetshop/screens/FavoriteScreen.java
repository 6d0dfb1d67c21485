/*
 * Reuses the catalog list screen to show every CatalogProduct stored in the local database as a
 * favourite. load fills the product list from the database with no sections and calls initList,
 * and onCreateView hides the inherited spinner.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.CatalogProduct;

import java.util.ArrayList;

public class FavoriteScreen extends CatalogMainScreen {

    public static final String TAG = "com.zalvivan.internetshop.screens.FavoriteScreen";

    @Override
    protected void load() {
        // No sections, so only products are listed.
        this.catalogSections = new ArrayList<>();

        DBHelper dbHelper = DBHelper.getHelper(getActivity());
        catalogProducts = dbHelper.getItems(CatalogProduct.class);

        initList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Hides the spinner from the inherited layout.
        v.findViewById(R.id.spinner_id).setVisibility(View.GONE);
        return v;
    }

    @Override
    public String getTitle() {
        return getString(R.string.favorite_title);
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
