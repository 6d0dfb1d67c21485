/*
 * Shows section cards in a grid whose cards are sized from the screen width. Callers replace the
 * items with clear followed by addAll, which notifies the view. Binding colours each card and sets
 * its icon by item type: a Picasso load from a path for custom sections, a decoded resource for
 * primary ones. It then tints the icon and sends card clicks to the listener.
 */
package com.zalvivan.internetshop.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.entities.CustomSectionItem;
import com.zalvivan.internetshop.entities.PrimarySectionItem;
import com.zalvivan.internetshop.entities.SectionItem;
import com.zalvivan.internetshop.utils.L;

import java.util.ArrayList;
import java.util.List;

public class MainGridAdapter extends RecyclerView.Adapter<MainGridAdapter.MainGridHolder> {
    private Context context;
    private int elementSize;
    private List<SectionItem> items = new ArrayList<>();
    private OnItemClickListener<SectionItem> itemClickListener;

    /**
     * Takes an Activity because the display size comes from its WindowManager; the card size is
     * computed once here and reused for every holder.
     */
    public MainGridAdapter(Activity context) {
        this.context = context;

        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        L.e("DisplayMetrics " + width + " x " + height);

        // a third of the screen width, shrunk by 10%
        elementSize = width / 3;
        // For a 1080-pixel-wide screen: 1080 / 3 = 360, and 360 - (int) 36.0 = 324 pixels.
        elementSize = elementSize - (int) (0.1f * elementSize);

        L.e("DisplayMetrics elementSize " + elementSize);

    }

    /**
     * Does not notify the RecyclerView; the following addAll call does.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Appends to the current items, so without a prior clear the new sections follow the old ones,
     * then redraws the whole grid.
     */
    public void addAll(List<SectionItem> list) {
        items.addAll(list);

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<SectionItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MainGridHolder holder, int position) {
        final SectionItem item = items.get(position);
        holder.card.setCardBackgroundColor(item.getColor());

        if (item instanceof CustomSectionItem) {
            // Picasso replaces any earlier request on the same ImageView, so a recycled card shows
            // the newest item's image.
            Picasso.with(context)
                    .load(((CustomSectionItem) item).getImagePath())
                    .into(holder.icon);
        } else if (item instanceof PrimarySectionItem) {
            // A load still running for the card's previous custom item must not overwrite the icon.
            Picasso.with(context).cancelRequest(holder.icon);
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    ((PrimarySectionItem) item).getResId()));
        }
        // SRC_ATOP paints the icon colour over the icon's opaque pixels and keeps its
        // transparency, for both icon sources.
        holder.icon.setColorFilter(item.getIconColor(),
                PorterDuff.Mode.SRC_ATOP);

        holder.title.setText(item.getTitle());
        holder.title.setTextColor(item.getTextColor());

        // The listener field is read at click time, so a listener set after binding is still used.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, item);
                }
            }
        });
    }

    @Override
    public MainGridHolder onCreateViewHolder(ViewGroup parent, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.main_grid_item_layout, parent, false);
        MainGridHolder holder = new MainGridHolder(view);
        // With elementSize 324 the card is 324 wide and (int) 388.8 = 388 tall.
        holder.card.getLayoutParams().width = elementSize;
        holder.card.getLayoutParams().height = (int) (elementSize * 1.2f);
        return holder;
    }

    public class MainGridHolder extends RecyclerView.ViewHolder {

        CardView card;
        View background;
        ImageView icon;
        TextView title;

        public MainGridHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.cardview_preview_id);
            background = itemView.findViewById(R.id.background_id);
            icon = (ImageView) itemView.findViewById(R.id.imageview_id);
            title = (TextView) itemView.findViewById(R.id.textview_id);
        }

        public MainGridHolder setOnClickListener(View.OnClickListener clickListener) {
            card.setOnClickListener(clickListener);
            return this;
        }
    }
}
