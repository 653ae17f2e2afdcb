/*
 * Binds finance-name records to RecyclerView rows, showing each name with its profit, expense and
 * balance totals queried from DBFin at bind time. The constructor opens one DBFin connection that
 * every bind reuses and onDestroy closes, so rows must not be bound after onDestroy. Taps and long
 * taps go to an ItemListener with the row position and record ID. Rows whose ID is in selectedIds
 * get a highlight foreground.
 */
package ru.obvador.foreman.finance;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MyListAdapterFN extends RecyclerView.Adapter<MyListAdapterFN.MyViewHolder>{

    Context context;
    LayoutInflater mLayoutInflater;
    ArrayList<MyDataFin> arrayMyData;
    /**
     * Opened in the constructor and shared by every onBindViewHolder call until onDestroy closes
     * it.
     */
    DBFin mDBConnector;

    public void onDestroy() {
        mDBConnector.close();
    }

    /**
     * IDs of highlighted rows. setSelectedIds keeps the caller's list by reference, so later
     * changes to that list show on the next bind.
     */
    List<Long> selectedIds = new ArrayList<>();
    ItemListener listener;

    public void setArrayMyData(ArrayList<MyDataFin> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    public MyDataFin getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Returns the record's own ID rather than the position, or 0 for a null entry.
     */
    public long getItemId(int position) {
        MyDataFin item = arrayMyData.get(position);
        if (item != null)
            return item.getID();
        return 0;
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    /**
     * Redraws all rows because any of them may have entered or left the selection.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public MyListAdapterFN(Context context, ArrayList<MyDataFin> arrayMyData) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDBConnector = new DBFin(context);
        setArrayMyData(arrayMyData);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = mLayoutInflater.inflate(R.layout.fin_name_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The currency suffix is read on every bind, so a changed preference shows as rows are
        // rebound.
        String currency = PrefsUtil.currency();
        MyDataFin item = arrayMyData.get(position);
        long id = item.getID();
        // Numbering is one-based, so position 0 shows "1. ".
        holder.num.setText(String.format("%s. ", position + 1));
        holder.name.setText(item.getName());
        // Totals come from DBFin: SumSort with 1 gives profits, SumSort with 0 gives expenses, and
        // Sum gives the balance. Each is a separate query per bind.
        holder.prof.setText(String.format("%s: %s %s", context.getString(R.string.profits), NF.fin(mDBConnector.SumSort(id, 1).doubleValue()), currency));
        holder.exp.setText(String.format("%s: %s %s", context.getString(R.string.expenses), NF.fin(mDBConnector.SumSort(id, 0).doubleValue()), currency));
        holder.total.setText(String.format("%s: %s %s", context.getString(R.string.balance), NF.fin(mDBConnector.Sum(id)), currency));
        // The listener must be set before the first tap. The position passed is the one captured
        // at bind time.
        holder.rootView.setOnClickListener(v -> listener.onItemClick(holder.rootView, position, id));
        holder.rootView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.rootView, position, id);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        });
        // Both branches set a foreground, because a recycled holder may still carry the highlight
        // of its previous row.
        if (selectedIds.contains(id)) {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        } else
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num, name, prof, exp, total;
        FrameLayout rootView;

        MyViewHolder(View itemView) {
            super(itemView);
            num = itemView.findViewById(R.id.num_fin);
            name = itemView.findViewById(R.id.name_fin);
            prof = itemView.findViewById(R.id.profit);
            exp = itemView.findViewById(R.id.expense);
            total = itemView.findViewById(R.id.total);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }

    public interface ItemListener {
        void onItemClick(View v, int position, long id);

        void onItemLongClick(View v, int position, long id);
    }
}
