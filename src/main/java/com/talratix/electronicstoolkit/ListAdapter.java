/*
 * Fills a RecyclerView with one tile for each value in an int id array, and looks up each tile's
 * name, category, icon and access level through ItemHandler. Holders are inflated once and rebound
 * as rows are recycled, so binding both adds and removes the pro overlay instead of assuming a
 * fresh layout. Clicks on every tile go to the HomePages instance passed to the constructor.
 */
package com.talratix.electronicstoolkit;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {
    private int[] ids;
    private HomePages context;

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout view;
        ListViewHolder(LinearLayout view) {
            super(view);
            this.view = view;
        }
    }

    ListAdapter(int[] ids, HomePages context) {
        this.ids = ids;
        this.context = context;
    }

    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home, parent, false);
        return new ListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // Position indexes ids directly, and getItemCount returns ids.length, so the index stays
        // in range.
        int id = ids[position];
        LinearLayout container = holder.view;

        ((TextView) container.findViewById(R.id.name))
                .setText(ItemHandler.getEntryById(id)[0]);
        // An item with no category gets empty text so that a recycled row does not keep the
        // previous item's category.
        if(ItemHandler.getCategoryItem(id).length == 0) {
            ((TextView) container.findViewById(R.id.cateogry))
                    .setText("");
        }else {
            ((TextView) container.findViewById(R.id.cateogry))
                    .setText(ItemHandler.getCategoryItem(id)[0]);
        }

        ((ImageView) container.findViewById(R.id.image))
                .setImageResource(ItemHandler.getEntryById(id)[1]);

        // Items that are available to the user lose the pro overlay; locked items get one
        if((ItemHandler.getEntryById(id)[3] != 0 && (Main.oldPro || ItemHandler.getEntryById(id)[3] != 2)) || Main.hasProVersion){
            ImageView imageView = container.findViewById(R.id.proCover);
            if(imageView != null) {
                ((RelativeLayout) container.findViewById(R.id.imageContainer)).removeView(imageView);
            }
        }else {
            // A recycled holder may already carry an overlay from an earlier bind, so one is added
            // only when none is found; otherwise overlays would stack.
            if(container.findViewById(R.id.proCover) == null) {
                ImageView imageView = new ImageView(mTools.context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(10);
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(true);
                // Giving the overlay this id lets the findViewById checks on later binds find it,
                // either to remove it or to skip adding another.
                imageView.setId(R.id.proCover);
                imageView.setImageResource(R.drawable.pro_cover);
                ((RelativeLayout) container.findViewById(R.id.imageContainer)).addView(imageView);
            }
        }


        int index = ItemHandler.getItemIndex(id);
        // Ids below tileIds.length take the tile id at their item index as the view id, and any
        // other id is used as the view id unchanged.
        if(id < ItemHandler.tileIds.length){
            container.setId(ItemHandler.tileIds[index]);
        }else {
            container.setId(id);
        }

        // The listener is attached only once per reused view, while the view id set above changes
        // on every bind.
        if (!container.hasOnClickListeners()) {
            container.setOnClickListener(context);
        }
    }

    @Override
    public int getItemCount() {
        return this.ids.length;
    }

}
