/*
 * Root catalog screen that keeps a stack of nested catalog screens, with itself at index 0 and
 * currentCatalog pointing at the top. It also holds the display mode and the sort choices for
 * products and sections. addScreen pushes a level and hands it to the activity, while upCatalog
 * pops one. Mode and sort changes re-initialise the top level, and sort changes first flag every
 * level for reload.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.SortType;
import com.zalvivan.internetshop.utils.L;

import java.util.ArrayList;

/**
 * Фрагмент с главным (базовым) продуктовым каталогом (главный каталог в главном activity)
 */
public class CatalogMainScreen extends CatalogScreen
{
    /**
     * Tag that AbstractCatalogScreen looks up to read the current display mode.
     */
    public static final String TAG = "com.zalvivan.internetshop.screens.CatalogMainScreen";
    /** Текущий тип каталога (список/плитка). */
    private ListType currentType;
    /** Текущий уровень вложенности. */
    private int currentCatalog = 0;
    /** Список вложенностей с {@link CatalogScreen}. */
    private ArrayList<CatalogScreen> catalogScreens;
    /** Сортировка для товаров */
    private SortType sortProductsQuery = SortType.DEFAULT;
    /** Сортировка для разделов */
    private SortType sortSectionsQuery = SortType.DEFAULT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The mode is set before the superclass builds the view, so getListType already has a
        // value during that call; tablets start in grid mode and phones in list mode.
        currentType = isTablet() ? ListType.MODULE : ListType.LIST;
        View root = super.onCreateView(inflater, container, savedInstanceState);

        FragmentManager fm = getFragmentManager();
        fm.beginTransaction();
        // The stack is rebuilt with this screen as level 0 each time the view is created.
        catalogScreens = new ArrayList<>();
        catalogScreens.add(this);
        final ImageView listTypeButton = (ImageView) root.findViewById(R.id.imageview_id);
        // The button shows the mode it would switch to, so on tablets, which start in grid mode,
        // it starts with the list icon.
        if (isTablet())
            listTypeButton.setImageResource(R.drawable.ic_view_list_grey600_24dp);
        listTypeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flips between list and grid, swaps the icon to the other mode, and
                // re-initialises the top level without reloading data.
                if (currentType == ListType.LIST)
                {
                    currentType = ListType.MODULE;
                    listTypeButton.setImageResource(R.drawable.ic_view_list_grey600_24dp);
                }
                else
                {
                    currentType = ListType.LIST;
                    listTypeButton.setImageResource(R.drawable.ic_view_module_grey600_24dp);
                }
                initCatalog(false);
            }
        });

        Spinner spinner = (Spinner) root.findViewById(R.id.spinner_id);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Skips the selection callback the spinner makes for its initial item, so creating the
            // view does not trigger a reload.
            boolean init = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                L.e(parent.getItemAtPosition(position).toString());
                // Positions 1 and 2 change only the product sort and leave the section sort as it
                // was; positions 0, 3 and 4 set both. Example: picking 3 and then 1 gives products
                // PRICE_UP and sections TITLE_UP. Any other position changes nothing but still
                // reloads.
                switch (position)
                {
                    case 0:
                        sortProductsQuery = sortSectionsQuery = SortType.DEFAULT;
                        break;
                    case 1:
                        sortProductsQuery = SortType.PRICE_UP;
                        break;
                    case 2:
                        sortProductsQuery = SortType.PRICE_DOWN;
                        break;
                    case 3:
                        sortProductsQuery = sortSectionsQuery = SortType.TITLE_UP;
                        break;
                    case 4:
                        sortProductsQuery = sortSectionsQuery = SortType.TITLE_DOWN;
                        break;
                }
                if (!init) initCatalog(true);
                init = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        ColorConfig colorConfig = ColorConfig.getInstance(getActivity());
        root.findViewById(R.id.top_panel_id).setVisibility(View.VISIBLE);
        // The top panel is made visible here and colored from ColorConfig, and the mode icon is
        // tinted with SRC_ATOP.
        root.findViewById(R.id.top_panel_id).setBackgroundColor(colorConfig.catalog_category_screen_top_panel_background);
        ((ImageView) root.findViewById(R.id.imageview_id)).setColorFilter(colorConfig.catalog_category_screen_top_panel_mode_icon, PorterDuff.Mode.SRC_ATOP);
        return root;
    }

    /**
     * Получить тип отображения каталога (список/плитка).
     *
     * @return текущий тип {@link ListType}
     */
    public ListType getListType()
    {
        return currentType;
    }

    /**
     * Переинициализация каталогов (если они открыты).
     *
     * @param reload перезагрузить данные всех открытых каталогов
     */
    private void initCatalog(boolean reload)
    {
        // With reload, every screen in the stack is flagged through reloadOnInitCatalog; either
        // way, only the top level's doInitCatalog is called, with the current mode and false.
        if (currentCatalog >= 0)
        {
            if (reload)
                for (CatalogScreen screen : catalogScreens)
                    screen.reloadOnInitCatalog(reload);
            catalogScreens.get(currentCatalog).doInitCatalog(currentType, false);
        }
    }

    /**
     * Выход на уровень вверх.
     *
     * @return true, если удалось подняться на уровень выше
     */
    public boolean upCatalog()
    {
        boolean success = false;
        // Refuses to go up while a DetailScreen is found by its tag, and also at level 0.
        if (getFragmentManager().findFragmentByTag(DetailScreen.TAG) == null)
        {
            if (currentCatalog > 0)
            {
                // Removes the top entry and then decrements: with [main, A, B] and currentCatalog
                // 2, B is dropped, the index becomes 1, and A is re-initialised in the current
                // mode.
                catalogScreens.remove(currentCatalog--);
                initCatalog(false);
                success = true;
            }
        }
        return success;
    }

    /**
     * Добавление экрана в список экранов-каталогов (добавление уровня).
     *
     * @param screen экран вложенного каталога
     */
    public void addScreen(CatalogScreen screen)
    {
        // Works only under MainFragmentActivity; otherwise the screen is neither stacked nor
        // shown. The main screen becomes its target fragment, and the stack and index grow before
        // the activity shows it.
        if (getActivity() instanceof MainFragmentActivity)
        {
            screen.setTargetFragment(this, 0);
            catalogScreens.add(screen);
            currentCatalog++;
            ((MainFragmentActivity) getActivity()).addScreen(screen);
        }
    }

    /**
     * Получить сортировку для товаров.
     *
     * @return сортировка для товаров
     */
    public SortType getSortProductsQuery()
    {
        return sortProductsQuery;
    }

    /**
     * Получить сортировку для разделов.
     *
     * @return сортировка для разделов
     */
    public SortType getSortSectionsQuery()
    {
        return sortSectionsQuery;
    }

    public boolean onBackPressed()
    {
        // True means a catalog level was popped; false means nothing changed here.
        return upCatalog();
    }

    @Override
    public String getTAG()
    {
        return TAG;
    }

    @Override
    public void onResume()
    {
        getActivity().setTitle(getTitle());
        super.onResume();
    }

    /**
     * Тип отображения каталога.
     */
    public enum ListType
    {
        LIST,
        MODULE
    }
}
