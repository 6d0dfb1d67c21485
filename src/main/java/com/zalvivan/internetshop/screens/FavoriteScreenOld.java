/*
 * Shows the products saved in the local database as a vertical list where rows can be swiped away.
 * onCreateView builds the list and adapter through init, then starts LoadCategories, which reads
 * every CatalogProduct row off the main thread and copies it into the list the adapter was built
 * on. A swipe removes the row through remove, which also offers an undo Snackbar. Tapping a row
 * opens its detail screen and remembers the row's position, so onResume can drop that row if the
 * product left the database while the detail screen was open.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.FavoriteAdapter;
import com.zalvivan.internetshop.adapters.OnItemClickListener;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.utils.AppUtils;
import com.zalvivan.internetshop.utils.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteScreenOld extends ScreenFragment {
  private RecyclerView recyclerView;
  private FavoriteAdapter adapter;
  /**
   * The adapter is built on this instance and LoadCategories fills it in place, so it has to exist
   * before init runs.
   */
  private List<CatalogProduct> list;
  /**
   * Root view used as the Snackbar anchor and to reveal the empty-list message; set in init.
   */
  private View view;
  private LoadCategories loadCategories;
  /**
   * Adapter position of the row last opened in DetailScreen, or -1 when onResume has nothing to
   * recheck.
   */
  private int updatePosition = -1;

  public static final String TAG = "com.zalvivan.internetshop.screens.FavoriteScreen";
  
  // Inflate the view for the fragment based on layout XML
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
    list = new ArrayList<>();
    container.setBackgroundColor(ColorConfig.getInstance(getActivity()).favorite_screen_background);
    view.setBackgroundColor(ColorConfig.getInstance(getActivity()).favorite_screen_background);
    init(view);
    // Kept so onDestroy can cancel the load.
    loadCategories = AppUtils.executeTask(new LoadCategories());
    return view;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (loadCategories != null) {
      // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the result never
      // reaches a destroyed screen.
      loadCategories.cancel(true);
    }
  }
  
  /**
   * Removes the row at the given adapter position and shows a Snackbar whose undo action calls
   * adapter.undoRemove; used by swipes and by onResume.
   */
  private void remove(int postion) {
    adapter.remove(postion);
    Snackbar.make(view, "Товар удален", Snackbar.LENGTH_LONG).setAction("ОТМЕНИТЬ",
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            adapter.undoRemove();
          }
        }).show();
  }
  
  private void init(View fragmentView) {
    this.view = fragmentView;
    recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerview_id);
    adapter = new FavoriteAdapter(getActivity(), list, R.layout.favorite_item_layout);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new OnItemClickListener<CatalogProduct>() {
      @Override
      public void onItemClick(RecyclerView.ViewHolder holder, CatalogProduct item) {
        ((MainFragmentActivity) getActivity()).addScreen(DetailScreen.newInstance(item, false, item.id));
        // Taken from the holder at click time so onResume knows which row to recheck.
        updatePosition = holder.getAdapterPosition();
      }
    });
    // Drag never happens here: long-press drag is disabled and onMove refuses every move.
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
        new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
          @Override
          public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
          }

          @Override
          public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            remove(viewHolder.getAdapterPosition());
          }

          @Override
          public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // This override sets the real directions, so only an END swipe is recognised, whatever
            // flags were passed to the constructor.
            int swipeFlags = ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
          }

          @Override
          public boolean isLongPressDragEnabled() {
            return false;
          }

          @Override
          public boolean isItemViewSwipeEnabled() {
            return true;
          }

          @Override
          public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                  int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.delete_item_drawable);
            // The drawable spans from the item's left edge to dX, so it grows with the swipe; with
            // the row at left 0 and dX = 150 it covers x from 0 to 150.
            d.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
            d.draw(c);
            // super applies the dX translation after the drawable has been painted on the canvas.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
          }
        };
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
    itemTouchHelper.attachToRecyclerView(recyclerView);

  }

  /**
   * Returns every stored CatalogProduct; on SQLException it logs the error and falls back to an
   * empty list, so the caller never gets null.
   */
  private List<CatalogProduct> getTestList() {
    List<CatalogProduct> list = null;
    try {
      list = DBHelper.getHelper(getActivity()).getDao(CatalogProduct.class).queryForAll();
    } catch (SQLException e) {
      L.e(e.toString());
      e.printStackTrace();
    }
    if (list == null) {
      list = new ArrayList<>();
    }
    return list;
  }

  @Override
  public String getTAG() {
    return TAG;
  }
  
  @Override
  public String getTitle() {
    return getString(R.string.favorite_title);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    if (updatePosition != -1) {
      // A recreated view has an empty list until its load ends, so the item may not be there yet.
      if (adapter != null && updatePosition < list.size()) {
        DBHelper dbHelper = DBHelper.getHelper(getActivity());
        // If the product is no longer in the database, its row is removed with the same undo
        // Snackbar as a swipe.
        if (!dbHelper.isExists(list.get(updatePosition).getId(), CatalogProduct.class)) {
          remove(updatePosition);
        }
      }
      // Reset so a later resume without a new click does not recheck.
      updatePosition = -1;
    }
  }
  
  class LoadCategories extends AsyncTask<Void, Void, List<CatalogProduct>> {
    @Override
    protected List<CatalogProduct> doInBackground(Void... params) {
      return getTestList();
    }
    
    @Override
    protected void onPostExecute(List<CatalogProduct> result) {
      // An empty result only reveals the info text; the list is left as it was.
      if (result.isEmpty()) {
        view.findViewById(R.id.text_info).setVisibility(View.VISIBLE);
      } else {
        list.clear();
        list.addAll(result);
        // Each copied row is announced as an insert at its own index, 0 through size - 1.
        for (int i = 0; i < list.size(); i++) {
          adapter.notifyItemInserted(i);
        }
      }
    }
  }
}
