/*
 * Binds a list of MyDataFin transaction rows to RecyclerView items, showing a position number, a
 * profit or expense tag, an optional note, the sum formatted with currency, and the date. Clicks
 * and long clicks are forwarded to an ItemListener with the position and record id, and rows whose
 * id is in selectedIds get a highlight foreground. The adapter opens its own DBFin when created,
 * and its owner must release it through onDestroy.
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

public class MyListAdapterFL extends RecyclerView.Adapter<MyListAdapterFL.MyViewHolder> {

    Context context;
    /**
     * Must be non-null, since counting and binding read it directly; setArrayMyData only swaps the
     * reference, so callers must call notifyDataSetChanged themselves.
     */
    ArrayList<MyDataFin> arrayMyData ;
    LayoutInflater mLayoutInflater;
    DBFin mDBConnector;
    /**
     * Must be set before any row is clicked, because the click handlers call it without a null
     * check.
     */
    ItemListener listener;

    List<Long> selectedIds = new ArrayList<>();

    public MyListAdapterFL(Context context, ArrayList<MyDataFin> arrayMyData){
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDBConnector = new DBFin(context);
        setArrayMyData(arrayMyData);
    }

    public void onDestroy(){
        mDBConnector.close();
    }

    public void setArrayMyData(ArrayList<MyDataFin> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Same count as getItemCount, for callers outside RecyclerView.
     */
    public int getCount() {
        return arrayMyData.size();
    }

    public MyDataFin getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Returns the record id, or 0 for a null entry.
     */
    @Override
    public long getItemId(int position) {
        MyDataFin t = arrayMyData.get(position);
        if (t != null) {
            return t.getID();
        } else return 0;
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    /**
     * Keeps the caller's list itself and rebinds every row so the highlights match it.
     */
    public void setSelectedIds(List<Long> ids){
        selectedIds = ids;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.fin_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {

        // The currency is read on every bind, so a changed preference shows on the next rebind.
        String valuta = PrefsUtil.currency();

        MyDataFin d = arrayMyData.get(pos);
        final long id = d.getID();

        // Numbering is 1-based, so position 0 shows "1. ".
        holder.num.setText(String.format("%s. ", pos+1));

        // pos 1 gives a yellow profit tag and 0 a red expense tag, each upper-cased.
        if (d.getPos()==1){
            holder.tag.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            holder.tag.setText(context.getString(R.string.profit).toUpperCase());
        }
        if (d.getPos()==0) {
            holder.tag.setTextColor(ContextCompat.getColor(context, R.color.red_2));
            holder.tag.setText(context.getString(R.string.expense).toUpperCase());
        }

        // getNote must be non-null; an empty note hides the view, and visibility is set in both
        // branches because holders are recycled.
        if (d.getNote().equals("")) {

            holder.note.setVisibility(View.GONE);
        }
        else{
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(d.getNote());
        }

        holder.sum.setText(String.format("%s %s", NF.fin(d.getSum()), valuta));
        holder.date.setText(d.getDate());

        //------------Слушатели---------------------------------//

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.rootView, pos, id);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(holder.rootView, pos, id);
                return true;
            }
        });

        // The foreground is set in both cases so that a recycled holder drops a stale highlight.
        if (selectedIds.contains(id))
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        else
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
    }

    public interface ItemListener {
        void onItemClick(View v, int p, long id);
        void onItemLongClick(View v, int p, long id);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num, tag, note, sum, date;
        FrameLayout rootView;
        MyViewHolder(View itemView) {
            super(itemView);

            num = itemView.findViewById(R.id.id);
            tag = itemView.findViewById(R.id.tag);
            note = itemView.findViewById(R.id.note);
            sum = itemView.findViewById(R.id.sum);
            date = itemView.findViewById(R.id.date);
            rootView = itemView.findViewById(R.id.root_view);

        }
    }

}
