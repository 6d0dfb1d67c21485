/*
 * Renders the side menu as a list of text rows and tracks which row is highlighted. Each bind sets
 * the title, color and selection background. It then picks an icon: an image fetched by Picasso
 * and tinted with the config color for custom sections, or a drawable resource tinted with the
 * item's color for primary ones. Selection is kept by position and redrawn through
 * notifyItemChanged, and row clicks go to the registered listener.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.CustomSectionItem;
import com.zalvivan.internetshop.entities.PrimarySectionItem;
import com.zalvivan.internetshop.entities.SectionItem;

import java.util.List;

public class SideMenuListAdapter extends RecyclerView.Adapter<SideMenuListAdapter.SideItemHolder> {

    private List<SectionItem> list;
    /**
     * Called without a null check inside onClick, so it must be set before any row is clicked.
     */
    private OnItemClickListener<SectionItem> itemClickListener;

    /**
     * Starts at 0, so the first row is highlighted until something else is selected.
     * RecyclerView.NO_POSITION means no row is highlighted.
     */
    private int selected;
    /**
     * setSelectedItem writes the same position here as into selected, so selectPrevious restores
     * the last explicit selection. For example, select position 3, call unselect, then
     * selectPrevious, and row 3 is highlighted again.
     */
    private int previousSelected;

    public SideMenuListAdapter(List<SectionItem> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener<SectionItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getSectionId();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final SideItemHolder holder, int position) {
        ColorConfig colorConfig = ColorConfig.getInstance(holder.textview.getContext());
        final SectionItem menuItem = list.get(position);

        // With a null title, the text and color from a recycled row are left as they were.
        if (menuItem.getTitle() != null) {
            holder.textview.setText(menuItem.getTitle());
            holder.textview.setTextColor(menuItem.getTextColor());
        }

        // The background is always set, either highlight or transparent, so recycled rows never
        // keep a stale highlight.
        if (position == selected) {
            holder.textview.setBackgroundColor(colorConfig.side_menu_selected);
        } else {
            holder.textview.setBackgroundColor(Color.TRANSPARENT);
        }

        // Clears any icon left by a recycled row, and stops its icon load if one is still running.
        // Item types other than the two below end up with no icon.
        holder.textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (holder.textview.getTag() instanceof Target) {
            Picasso.with(holder.textview.getContext()).cancelRequest((Target) holder.textview.getTag());
        }

        if (menuItem instanceof CustomSectionItem) {
            holder.textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            final Context context = holder.textview.getContext();
            // On success, the bitmap becomes the left compound drawable and is tinted with the
            // menu's main icon color. On failure or before loading, the row keeps no icon.
            Target t = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.textview.setCompoundDrawablesWithIntrinsicBounds(
                            new BitmapDrawable(context.getResources(), bitmap), null, null, null);
                    colorIcon(holder.textview.getCompoundDrawables()[0],
                            ColorConfig.getInstance(holder.textview.getContext()).side_menu_main_item_icon);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Keeps a strong reference to the target while Picasso loads
            holder.textview.setTag(t);
            // The load is keyed by the tag target, so the next bind of this row can cancel it.
            Picasso.with(context).load(((CustomSectionItem) menuItem).getImagePath()).into(t);
        } else if (menuItem instanceof PrimarySectionItem) {
            // Resource icons are tinted with the item's own icon color, unlike loaded images,
            // which use the config color.
            holder.textview.setCompoundDrawablesWithIntrinsicBounds(((PrimarySectionItem) menuItem).getResId(), 0, 0, 0);
            colorIcon(holder.textview.getCompoundDrawables()[0], menuItem.getIconColor());
        }

        // A fresh listener is attached on every bind, so the click always reports the item
        // currently shown in this row.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(holder, menuItem);
            }
        });
    }

    /**
     * SRC_ATOP keeps the icon's shape and transparency and replaces only its visible pixels with
     * the color. A row without an icon is skipped.
     */
    private void colorIcon(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The old row is redrawn before the field changes and the new row after, so both backgrounds
     * update. If the two positions are equal, the same row is redrawn twice.
     */
    private void setSelectedItem(int position) {
        notifyItemChanged(selected); // redraw old selected item

        previousSelected = position;
        selected = position;

        notifyItemChanged(selected); // redraw new selected item
    }

    /**
     * Selects the first row with a matching section id. If none matches, the selection is left
     * unchanged.
     */
    public void setSelectedItemById(int sectionId) {
        for (int i = 0; i < list.size(); i++) {
            SectionItem item = list.get(i);
            if (item.getSectionId() == sectionId) {
                setSelectedItem(i);
                break;
            }
        }
    }

    public void selectPrevious() {
        setSelectedItem(previousSelected);
    }

    public boolean isSelected() {
        return selected != RecyclerView.NO_POSITION;
    }

    /**
     * The old position is saved before clearing, so its row can be redrawn without the highlight.
     */
    public void unselect() {
        int pos = selected;
        selected = RecyclerView.NO_POSITION;

        notifyItemChanged(pos);
    }

    @Override
    public SideItemHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.side_menu_item_layout, parent, false);
        return new SideItemHolder(view);
    }

    public class SideItemHolder extends RecyclerView.ViewHolder {
        View view;
        TextView textview;

        public SideItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            textview = ((TextView) itemView.findViewById(R.id.textview_id));
        }

        /**
         * The listener covers the whole row view, not just the text. The holder is returned for
         * chaining.
         */
        public SideItemHolder setOnClickListener(View.OnClickListener clickListener) {
            view.setOnClickListener(clickListener);
            return this;
        }
    }
}
