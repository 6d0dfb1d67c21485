/*
 * Shows the shopping cart as a swipeable list with a total and a place-order button. CartAdapter
 * holds the rows and is given the total view. After every removal or undo, the sum is recomputed
 * and checkEmpty switches between the empty hint and the list, enabling the order button or
 * turning it grey. A horizontal swipe deletes a row and offers an undo snackbar, a tap opens the
 * product's detail screen, and the order button opens an order screen.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.CartAdapter;
import com.zalvivan.internetshop.analytics.A;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.Cart;

import io.github.codefalling.recyclerviewswipedismiss.SwipeDismissRecyclerViewTouchListener;

/**
 * Экран корзины
 */
public class CartScreen extends ScreenFragment
{
    /**
     * Fully qualified class name, returned by getTAG.
     */
    public static final String TAG = "com.zalvivan.internetshop.screens.CartScreen";
    /** {@link CartAdapter} для работы с сущностью корзины. */
    private CartAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The colors of the root, bottom panel, divider line and host container all come from
        // ColorConfig.
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);

        ColorConfig colorConfig = ColorConfig.getInstance(getActivity());
        rootView.setBackgroundColor(colorConfig.cart_screen_background);
        rootView.findViewById(R.id.bottom_panel_id).setBackgroundColor(colorConfig.cart_screen_bottom_panel_background);
        rootView.findViewById(R.id.bottom_panel_top_line_id).setBackgroundColor(colorConfig.cart_screen_divider);
        container.setBackgroundColor(colorConfig.cart_screen_background);

        // init must run before checkEmpty, because checkEmpty reads the item count from the
        // adapter that init creates.
        init(rootView);
        checkEmpty(rootView);
        return rootView;
    }

    /**
     * Проверяет корзину (пустая/ полная). Если корзина пустая на фоне отображается подсказка, а кнопка оформления заказа становится неактивной.
     * В противном случае на фоне отображается список товаров (кнопка оформления активна).
     *
     * @param rootView главное View данного фрагмента.
     */
    private void checkEmpty(View rootView)
    {
        CardView cardView = (CardView) rootView.findViewById(R.id.place_order_id);
        View orderEmpty = rootView.findViewById(R.id.empty_view);
        View cartItems = rootView.findViewById(R.id.recyclerview_id);
        // With no items, the empty hint replaces the list and the order button is disabled and
        // grey; otherwise the configured button color is restored, undoing that grey.
        if (adapter.getItemCount() == 0)
        {
            orderEmpty.setVisibility(View.VISIBLE);
            cartItems.setVisibility(View.GONE);
            cardView.setEnabled(false);
            cardView.setCardBackgroundColor(Color.GRAY);
        }
        else
        {
            orderEmpty.setVisibility(View.GONE);
            cartItems.setVisibility(View.VISIBLE);
            cardView.setEnabled(true);
            cardView.setCardBackgroundColor(ColorConfig.getInstance(getContext()).cart_screen_bottom_panel_place_order_button_background);
        }
    }


    /**
     * Инициализация корзины.
     *
     * @param fragmentView главное View данного фрагмента.
     */
    void init(final View fragmentView)
    {
        final RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerview_id);
        TextView sumView = (TextView) fragmentView.findViewById(R.id.total_id);
        adapter = new CartAdapter(this, getActivity(), sumView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Swipe-to-dismiss is set up horizontally. canDismiss allows every row, and a dismissed
        // row's view is turned back into its adapter position for doDelete.
        SwipeDismissRecyclerViewTouchListener touchListener =
                new SwipeDismissRecyclerViewTouchListener.Builder(
                        recyclerView,
                        new SwipeDismissRecyclerViewTouchListener.DismissCallbacks()
                        {
                            @Override
                            public boolean canDismiss(int position)
                            {
                                return true;
                            }

                            @Override
                            public void onDismiss(View view)
                            {
                                int pos = recyclerView.getChildAdapterPosition(view);
                                doDelete(pos);
                            }
                        })
                        .setIsVertical(false)
                        .setItemTouchCallback(new SwipeDismissRecyclerViewTouchListener.OnItemTouchCallBack()
                        {
                            // A tap uses the position directly as an index into the Cart
                            // singleton, reading the product and its id to open the detail screen.
                            @Override
                            public void onTouch(int pos)
                            {
                                ((MainFragmentActivity) getActivity()).addScreen(DetailScreen.newInstance(Cart.getInstance().getProduct(pos), Cart.getInstance().getProduct(pos).id));
                            }
                        })
                        .create();
        recyclerView.setOnTouchListener(touchListener);

        CardView cardView = (CardView) fragmentView.findViewById(R.id.place_order_id);
        ColorConfig colorConfig = ColorConfig.getInstance(getActivity());
        // checkEmpty overrides the button color set here with grey when the cart turns out to be
        // empty.
        cardView.setCardBackgroundColor(colorConfig.cart_screen_bottom_panel_place_order_button_background);
        ((TextView) cardView.findViewById(R.id.place_order_button_text_id)).setTextColor(colorConfig.cart_screen_bottom_panel_place_order_button_text);
        sumView.setTextColor(colorConfig.cart_screen_bottom_panel_total);

        cardView.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View view)
            {
                // Records the order-open event before switching screens.
                EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_CART_ORDER, A.LABEL_ORDER_OPEN);
                MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
                OrderScreen orderScreen = new OrderScreen();
                // The activity's isLkSupported value travels to OrderScreen under the
                // is_lk_supported argument key.
                Bundle args = new Bundle();
                args.putBoolean("is_lk_supported", mainFragmentActivity.isLkSupported());
                orderScreen.setArguments(args);
                mainFragmentActivity.addScreen(orderScreen);
            }
        });
    }

    /**
     * Удаление товара из корзины.
     *
     * @param pos позиция удаляемого товара (начиная с нуля).
     */
    public void doDelete(int pos)
    {
        // The row is removed at once. The snackbar's cancel action calls undoRemove and then
        // repeats the sum update and the empty check, so the panel follows the list either way.
        // Example: deleting the only item shows the empty hint and greys the button; cancel then
        // runs checkEmpty again with the adapter's new count.
        adapter.remove(pos);
        Snackbar.make(getView(), R.string.action_snackbar_removed, Snackbar.LENGTH_LONG).setAction(R.string.action_snackbar_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                adapter.undoRemove();
                adapter.updateSum();
                checkEmpty(getView());
            }
        }).show();
        // The sum and the empty check run after the removal, so the total and the order button
        // match the shortened list.
        adapter.updateSum();
        checkEmpty(getView());
    }

    @Override
    public String getTAG()
    {
        return TAG;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.cart_title);
    }
}
