/*
 * Base fragment for catalog lists that show the same items either as a vertical list or as a grid.
 * The mode comes from a CatalogMainScreen found by tag, or from the tablet resource when none is
 * found. Each rebuild swaps the layout manager, the item decoration and the adapter, which
 * subclasses supply along with the click listener, and tries to keep the first visible position.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.CustomPaddingItemDecoration;
import com.zalvivan.internetshop.adapters.ItemClickSupportAdapter;
import com.zalvivan.internetshop.adapters.OnItemClickListener;
import com.zalvivan.internetshop.entities.ListItem;

/**
 * Абстрактное описание каталога (списка)
 */
public abstract class AbstractCatalogScreen extends ScreenFragment
{
    /** Текущий выбранный тип списка. */
    private CatalogMainScreen.ListType currentType;
    /** Список каталога. */
    private RecyclerView recyclerView;
    /** Декоратор ItemView для плиточного режима RecycleView. */
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_catalog, container, false);
        ImageView imageView = (ImageView) root.findViewById(R.id.imageview_id);

        // Looks up the main catalog so nested screens open in the mode already chosen there;
        // without it, tablets default to grid and phones to list.
        CatalogMainScreen parentScreen = (CatalogMainScreen) getFragmentManager().findFragmentByTag(CatalogMainScreen.TAG);
        if (parentScreen != null) currentType = parentScreen.getListType();
        else currentType = isTablet() ? CatalogMainScreen.ListType.MODULE : CatalogMainScreen.ListType.LIST;

        // The root is passed in directly because getView() is still null until onCreateView
        // returns.
        initCatalog(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview_id);
        return root;
    }

    /**
     * Повторная перезагрузка каталога (если он открыт).
     *
     * @param type       {@link com.zalvivan.internetshop.screens.CatalogMainScreen.ListType}
     * @param initAnyway обязательно переинициализировать каталог
     *                   или только если произошли изменения этого параметра.
     */
    public void initCatalog(CatalogMainScreen.ListType type, boolean initAnyway)
    {
        // Rebuilds only if forced or if the mode changed: with LIST current, (LIST, false) does
        // nothing while (MODULE, false) switches to grid. Because getView() is used, the new mode
        // is stored but nothing is built while the fragment has no view.
        if (initAnyway || currentType != type)
        {
            currentType = type;
            initCatalog(getView());
        }
    }

    /**
     * Получить список каталога
     *
     * @return список
     */
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    /**
     * Инициализация каталога (списка)
     */
    private void initCatalog(View root)
    {
        if (root != null)
        {
            final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview_id);
            RecyclerView.LayoutManager layoutManagerOld = recyclerView.getLayoutManager();
            // Position of the first visible row in the old layout, restored after the swap; it
            // stays 0 on the first build, when no layout manager is set yet.
            int scrollPosition = 0;
            if (layoutManagerOld instanceof LinearLayoutManager)
                scrollPosition = ((LinearLayoutManager) layoutManagerOld).findFirstVisibleItemPosition();
            else if (layoutManagerOld instanceof GridLayoutManager)
                scrollPosition = ((GridLayoutManager) layoutManagerOld).findFirstVisibleItemPosition();

            ItemClickSupportAdapter<?, ListItem> adapter = null;
            switch (currentType)
            {
                case LIST:
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    adapter = getListAdapter();
                    // The grid padding decoration is removed so it does not pad list rows.
                    if (itemDecoration != null)
                    {
                        recyclerView.removeItemDecoration(itemDecoration);
                        itemDecoration = null;
                    }
                    recyclerView.setLayoutManager(linearLayoutManager);
                    break;
                case MODULE:
                    // Three columns when the is_land resource is true, otherwise two; the same
                    // count feeds the padding decoration.
                    int span = getResources().getBoolean(R.bool.is_land) ? 3 : 2;
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), span);
                    adapter = getModuleAdapter();
                    // The decoration is added once and kept in the field, so repeated grid
                    // rebuilds do not stack padding.
                    if (itemDecoration == null)
                    {
                        int paddingIn = getResources().getDimensionPixelSize(R.dimen.common_padding_3);
                        itemDecoration = new CustomPaddingItemDecoration(span, paddingIn);
                        recyclerView.addItemDecoration(itemDecoration);
                    }
                    recyclerView.setLayoutManager(gridLayoutManager);
                    break;
            }
            // A fresh adapter is requested from the subclass on every rebuild, so the click
            // listener is attached to it each time before it is set.
            adapter.setOnItemClickListener(getOnItemClickListener());
            recyclerView.setAdapter(adapter);
            // Scrolling waits until the new adapter and layout manager are in place, then puts the
            // saved item at the top with no offset.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager)
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(scrollPosition, 0);
            else if (layoutManager instanceof GridLayoutManager)
                ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(scrollPosition, 0);
        }
    }

    /**
     * Проверка на планшет
     *
     * @return true в случае, если устройство является планшетом
     */
    protected boolean isTablet()
    {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Subclasses supply the adapter for list mode; it is requested on each rebuild in that mode.
     */
    public abstract ItemClickSupportAdapter<?, ListItem> getListAdapter();

    public abstract ItemClickSupportAdapter<?, ListItem> getModuleAdapter();

    public abstract OnItemClickListener<ListItem> getOnItemClickListener();
}
