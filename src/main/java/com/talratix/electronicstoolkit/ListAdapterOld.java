/*
 * RecyclerView adapter that shows one row for each entry of ids, each row an item_home layout
 * whose root is cast to LinearLayout and kept in the holder's view field. Binding sets no content,
 * so every row appears exactly as inflated.
 */
package com.talratix.electronicstoolkit;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListAdapterOld extends RecyclerView.Adapter<ListAdapterOld.ListViewHolder> {

    private HomePages context;
    private int[] ids;

    ListAdapterOld(int[] ids, HomePages context) {
        this.ids = ids;
        this.context = context;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.item_home, parent, false);

        return new ListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout view;

        ListViewHolder(LinearLayout v) {
            super(v);

            view = v;
        }
    }
}
