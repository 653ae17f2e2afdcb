/*
 * RecyclerView adapter for the finance name rows in ListNameFin's tabs. Each bind shows the row
 * number and name, then queries DBFin for two per-tag totals and the overall sum of that name and
 * prints them with the currency from PrefsUtil. Rows whose id is in selectedIds, a list
 * ListNameFin hands over through setSelectedIds, get an accent overlay, and clicks go to the
 * ItemListener that the pager page installs.
 */
package ru.obvador.foreman_free.finance;

import android.content.Context;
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

import unnamed.FinNameViewHolder;

public class MyListAdapterFN extends RecyclerView.Adapter<FinNameViewHolder> {

    public final LayoutInflater inflater;
    public final Context context;
    public ArrayList items;
    public List<Long> selectedIds = new ArrayList<>();
    /**
     * Own database helper used for the per-row sums in onBindViewHolder; onDestroy closes it.
     */
    public DBFin db;
    public ItemListener itemListener;

    public MyListAdapterFN(Context context, ArrayList list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        db = new DBFin(context);
        setArrayMyData(list);
    }

    @Override
    public long getItemId(int position) {
        MyDataFin item = (MyDataFin) items.get(position);
        return item != null ? item.getID() : 0;
    }

    @Override
    public FinNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.listview_fin_names_item, parent, false);
        return new FinNameViewHolder(this, itemView);
    }

    public void setOnItemClickListener(ItemListener _itemListener) {
        this.itemListener = _itemListener;
    }


    @Override
    public void onBindViewHolder(@NonNull FinNameViewHolder holder, final int position) {
        String cur = PrefsUtil.currency();

        MyDataFin item = (MyDataFin) items.get(position);
        final long id = item.getID();

        holder.number.setText(String.format("%s. ", position + 1));
        holder.name.setText(item.getName());
        // The income and expense lines come from sumByTag for this name with two localized tag
        // strings, and the balance from DBFin.Sum for the same id, so every bind runs three
        // queries.
        holder.income.setText(String.format("%s: %s %s", context.getString(R.string.income), NF.fin(db.sumByTag(id, context.getString(2131755776))), cur));
        holder.expense.setText(String.format("%s: %s %s", context.getString(R.string.expense), NF.fin(db.sumByTag(id, context.getString(R.string.food))), cur));
        holder.balance.setText(String.format("%s: %s %s", context.getString(R.string.balance), NF.fin(db.Sum(id)), cur));
        // Position and id are captured at bind time for the listener.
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
     * ListNameFin passes its live selectedIds list, so later changes to it appear on the next
     * redraw.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Read by ListNameFin's pager to decide whether a tab shows its empty view.
     */
    public int getCount() {
        return items.size();
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps the list without notifying; updateList calls notifyDataSetChanged afterwards.
     */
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
