/*
 * RecyclerView adapter for the rows of an estimate, held as MDSmeta objects. onBindViewHolder
 * chooses how a row looks from its tag ("element", "item" or "sum") and attaches click listeners
 * built from the adapter, the holder, the position and the row id. The list set by setArrayMyData
 * is used as given.
 */
package ru.obvador.foreman_free.smeta.adapters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDSmeta;

import unnamed.SmetaButtonClickListener;
import unnamed.SmetaItemClickListener;
import unnamed.SmetaItemListener;
import unnamed.SmetaViewHolder;

public class MyAdapterListSmeta extends RecyclerView.Adapter<SmetaViewHolder> {

    /**
     * Set through setArrayMyData; it must not be null before the RecyclerView asks for the item
     * count.
     */
    public ArrayList<MDSmeta> items;
    public DBSmeta db;
    public int viewType;
    public SmetaItemListener itemListener;

    public int getCount() {
        return items.size();
    }

    public MDSmeta getItem(int position) {
        return items.get(position);
    }


    /**
     * A null entry gives id 0.
     */
    @Override
    public long getItemId(int position) {
        MDSmeta item = items.get(position);
        return (item != null) ? item.getID() : 0;
    }

    /**
     * Returns the row's item text, or "" when the entry is null.
     */
    public String getItem_(int position) {
        String item;
        MDSmeta item_ = items.get(position);
        if ((item_ != null)) {
            item = item_.getItem();
        } else {
            item = "";
        }
        return item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(SmetaItemListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    @Override
    public SmetaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw null;
    }

    /**
     * Each bind replaces both click listeners, so they carry the current position and id of the
     * recycled holder.
     */
    @Override
    public void onBindViewHolder(SmetaViewHolder holder, int position) {
        MDSmeta data = items.get(position);
        final long id = data.getID();
        holder.itemLayout.setOnClickListener(new SmetaItemClickListener(MyAdapterListSmeta.this, holder, position, id));
        holder.menuButton.setOnClickListener(new SmetaButtonClickListener(MyAdapterListSmeta.this, holder, id));
        // "element" rows show every field and a numbered title. "item" rows are section headers: a
        // title preceded by a newline, in the primary colour, with all other fields and the menu
        // button hidden. "sum" rows align to the end. Other tags change no views, so they keep
        // whatever the recycled holder last showed.
        switch (data.getTag()) {
            case "element":
                holder.rowLayout.setGravity(Gravity.START);
                holder.titleText.setTextColor(Color.WHITE);
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.unitText.setVisibility(View.VISIBLE);
                holder.quantityText.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.titleText.setText(String.format("%s. ", data.getCount()));
                holder.descriptionText.setText(data.getText());
                throw null;
            case "item":
                holder.rowLayout.setGravity(Gravity.START);
                holder.titleText.setText(String.format("\n%s", data.getItem()));
                holder.titleText.setTextColor(ContextCompat.getColor(holder.titleText.getContext(), R.color.colorPrimary));
                holder.descriptionText.setVisibility(View.GONE);
                holder.unitText.setVisibility(View.GONE);
                holder.quantityText.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.GONE);
                break;
            case "sum":
                holder.rowLayout.setGravity(Gravity.END);
                throw null;
            default:
                break;
        }
    }

    /**
     * Stores the reference only; it does not call notifyDataSetChanged.
     */
    public void setArrayMyData(ArrayList<MDSmeta> arrayList) {
        items = arrayList;
    }
}
