/*
 * RecyclerView adapter over a list of MDName objects that exposes the count, the item and the item
 * id from that list and holds a click listener for tap and long-press callbacks. The list is set
 * by reference through setArrayMyData.
 */
package ru.obvador.foreman_free.smeta.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.obvador.foreman_free.smeta.db.MDName;

import unnamed.ItemViewHolder;

@SuppressWarnings("unchecked")
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public ArrayList<MDName> items;
    public OnItemClickListener itemClickListener;

    public int getCount() {
        return items.size();
    }

    public MDName getItem(int position) {
        return items.get(position);
    }


    /**
     * A null entry gives id 0; otherwise the estimate's id is returned.
     */
    @Override
    public long getItemId(int position) {
        MDName item = items.get(position);
        return (item != null) ? item.getID() : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw null;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        MDName data = items.get(position);
        long id = data.getID();
        throw null;
    }

    public void setArrayMyData(ArrayList<MDName> arrayList) {
        items = arrayList;
    }

    /**
     * Tap and long-press callbacks that receive the view holder and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(ItemViewHolder item, int position);
        void onItemLongClick(ItemViewHolder item, int position);
    }
}
