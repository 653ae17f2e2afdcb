/*
 * RecyclerView adapter for a list of finance entries held as MyDataFin in an untyped ArrayList.
 * onBindViewHolder fills each FinEntryViewHolder with a running number, tag, note, sum with the
 * currency from PrefsUtil, and date, colours two known tags, and draws an accent overlay on rows
 * whose id is in selectedIds. Clicks are passed to the ItemListener with the position and row id;
 * callers set the data through setArrayMyData and must call notifyDataSetChanged themselves.
 */
package ru.obvador.foreman_free.finance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.FinEntryViewHolder;

public class MyListAdapterFL extends RecyclerView.Adapter<FinEntryViewHolder> {

    public final LayoutInflater inflater;
    public final Context context;
    /**
     * Raw list of MyDataFin; setArrayMyData replaces it by reference without notifying the view.
     */
    public ArrayList items;
    public List<Long> selectedIds = new ArrayList<>();
    public DBFin db;
    public ItemListener itemListener;


    public MyListAdapterFL(Context context, ArrayList list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        db = new DBFin(context);
        setArrayMyData(list);
    }

    @Override
    public long getItemId(int position) {
        MyDataFin item = (MyDataFin) items.get(position);
        // Row id of the entry, or 0 for a null slot.
        return item != null ? item.getID() : 0;
    }

    @Override
    public FinEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.listview_fin_list_item, parent, false);
        return new FinEntryViewHolder(this, itemView);
    }

    public void setOnItemClickListener(ItemListener _itemListener) {
        this.itemListener = _itemListener;
    }


    @Override
    public void onBindViewHolder(@NonNull FinEntryViewHolder holder, final int position) {
        String cur = PrefsUtil.currency();

        MyDataFin item = (MyDataFin) items.get(position);
        final long id = item.getID();

        // Numbering starts at 1, e.g. position 0 shows "1. ".
        holder.number.setText(String.format("%s. ", position + 1));
        holder.tag.setText(item.getTag());
        // Compares the tag with two localized strings to pick a colour; the tag must be non-null
        // here.
        if (item.getTag().equals(context.getString(2131755776))) {
            holder.tag.setTextColor(Color.YELLOW);
        }
        if (item.getTag().equals(context.getString(R.string.food))) {
            holder.tag.setTextColor(ContextCompat.getColor(context, R.color.greensnow));
        }

        // An empty note hides its view; the note must be non-null.
        if (item.getNote().equals("")) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(item.getNote());
        }
        holder.sum.setText(String.format("%s: %s %s", context.getString(R.string.summ), NF.fin(item.getSum()), cur));
        holder.date.setText(item.getDate());
        // Position and id are captured at bind time; itemListener must be set before any row is
        // clicked.
        holder.container.setOnClickListener(view -> itemListener.onItemClick(view, position, id));
        // Selected rows get an accent foreground and others a transparent one, so recycled views
        // drop old highlights.
        if (selectedIds.contains(id)) {
            holder.container.setForeground(
                    new ColorDrawable(ContextCompat.getColor(context, R.color.colorAccent)));

        } else {
            holder.container.setForeground(
                    new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    @NonNull
    public MyDataFin getItem(int position) {
        return (MyDataFin) items.get(position);
    }

    /**
     * Keeps the caller's list instance and redraws every row.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public int getItemCount() {
        return items.size();
    }

    public void setArrayMyData(ArrayList value) {
        items = value;
    }

    public void onDestroy() {
        db.close();
    }

    public interface ItemListener {
      void onItemClick(View v, int position, long id);

      void onItemLongClick(View v, int position, long id);
    }
}
