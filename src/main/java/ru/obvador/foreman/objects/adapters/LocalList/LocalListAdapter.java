/*
 * Binds a list of local estimate records to RecyclerView rows and fills each row with figures read
 * from the database as the row is bound. A DBSmeta connection is opened in the constructor and
 * used by every onBindViewHolder call to fetch the currency, the sums and the done percentages for
 * the row's id. It shows the jobs, materials and combined-total lines only when those groups are
 * present, and highlights rows whose ids are in selectedIds. Row taps and long presses go to the
 * ItemListener with the bound position and id. Call onDestroy once the adapter is no longer used,
 * to close the connection.
 */
package ru.obvador.foreman.objects.adapters.LocalList;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.filters.NF;

public class LocalListAdapter extends RecyclerView.Adapter<LocalListAdapter.MyViewHolder> {
    /**
     * Kept by reference as passed in. setArrayMyData replaces it without notifying the
     * RecyclerView, so the caller has to trigger a refresh itself.
     */
    ArrayList<MDNameLocal> arrayMyData;
    /**
     * Queried several times for every row bound, so it must stay open until onDestroy.
     */
    DBSmeta mDBConnector;
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
    LayoutInflater mLayoutInflater;
    ItemListener listener;
    Context context;
    /**
     * Starts empty, so no row is highlighted until setSelectedIds is called.
     */
    List<Long> selectedIds = new ArrayList<>();

    public LocalListAdapter(Context context, ArrayList<MDNameLocal> array) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDBConnector = new DBSmeta(context);
        setArrayMyData(array);
    }

    /**
     * Closes the connection opened in the constructor; binding rows after this would query a
     * closed connection.
     */
    public void onDestroy(){
        mDBConnector.close();
    }

    public void setArrayMyData(ArrayList<MDNameLocal> array) {
        this.arrayMyData = array;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    public MDNameLocal getItem(int pos) {
        return arrayMyData.get(pos);
    }

    /**
     * Uses the record's own database id rather than its position, and falls back to 0 for a null
     * slot.
     */
    @Override
    public long getItemId(int pos) {
        MDNameLocal data = arrayMyData.get(pos);
        return data != null ? data.getID() : 0;
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    /**
     * The list is stored, not copied, and every row is rebound so each highlight is recomputed
     * against the new ids.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocalListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.smeta_name_local_item, parent, false);
        return new LocalListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LocalListAdapter.MyViewHolder holder, final int pos) {
        MDNameLocal data = arrayMyData.get(pos);
        final long id = data.getID();
        boolean isJob, isMat;

        // Валюта
        String cur = mDBConnector.Cur(id);

        // Наличие работ и материалов
        isJob = mDBConnector.QuantEstGroup(tab_JOB, id) != 0;
        isMat = mDBConnector.QuantEstGroup(tab_MAT, id) != 0;

        data.getRatio_job();
        data.getRatio_mat();

        // Numbering is 1-based, so position 0 shows as "1. ".
        holder.num.setText(String.format("%s. ", pos + 1));
        holder.name.setText(data.getName());

        if(isJob){
            holder.total_job.setVisibility(View.VISIBLE);
            // Shows "label: formatted sum currency" using SumEst. The done-percentage line is
            // appended after it.
            holder.total_job.setText(String.format("%s: %s %s", context.getString(R.string.jobs),
                    NF.fin(mDBConnector.SumEst(tab_JOB, id)), cur));
            // When the done sum is 0 the parenthesised amount is left out, so only the percentage
            // shows.
            String done_cur = mDBConnector.Sum_done(tab_JOB, id) == 0 ? "" :
                    String.format("(%s %s)", NF.fin(mDBConnector.Sum_done(tab_JOB, id)), cur);
            String perc = mDBConnector.QuantEstGroup(tab_JOB, id) == 0 ? "" :
                    String.format("\n%s: %s %s %s",
                            context.getString(R.string.done_job), NF.fin(mDBConnector.percent_done(tab_JOB, id)),
                            "%", done_cur);
            // Appended after setText because perc starts with a newline, which puts the done
            // figures on a second line of the same view.
            holder.total_job.append(perc);
        }else {
            holder.total_job.setVisibility(View.GONE);
        }
        if(isMat){
            holder.total_mat.setVisibility(View.VISIBLE);
            holder.total_mat.setText(String.format("%s: %s %s", context.getString(R.string.materials),
                    NF.fin(mDBConnector.SumEst(tab_MAT, id)), cur));
            String done_cur = mDBConnector.Sum_done(tab_MAT, id) == 0 ? "" :
                    String.format("(%s %s)", NF.fin(mDBConnector.Sum_done(tab_MAT, id)), cur);
            String perc = mDBConnector.QuantEstGroup(tab_MAT, id) == 0 ? "" :
                    String.format("\n%s: %s %s %s",
                            context.getString(R.string.done_mat), NF.fin(mDBConnector.percent_done(tab_MAT, id)),
                            "%", done_cur);
            holder.total_mat.append(perc);
        }else {
            holder.total_mat.setVisibility(View.GONE);
        }

        // The grand total appears only when both groups exist. It adds the SumEstR values of both
        // tables, not the SumEst values shown on the lines above.
        if(isJob & isMat) {
            holder.total.setVisibility(View.VISIBLE);
            holder.total.setText(String.format("%s: %s %s", context.getString(R.string.all_sum),
                    NF.fin(mDBConnector.SumEstR(tab_JOB, id) + mDBConnector.SumEstR(tab_MAT, id)), cur));
        }else {
            holder.total.setVisibility(View.GONE);
        }

        // Both branches set a foreground because holders are recycled; without the transparent
        // reset, a highlight from an earlier row would stay on a reused view.
        if (selectedIds.contains(id))
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        else holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

        // The listener is read at click time, so it may be set after rows are bound; pos and id
        // are the values captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, pos, id);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when there is no listener leaves the long press unconsumed.
                if (listener == null) return false;
                listener.onItemLongClick(v, pos, id);
                return true;
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout so rebinding does not search the view tree
     * again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num, name, total_job, total_mat, total;
        FrameLayout rootView;

        MyViewHolder(@NonNull View v) {
            super(v);
            num = v.findViewById(R.id.num_smeta);
            name = v.findViewById(R.id.name_smeta);
            total_job = v.findViewById(R.id.total_job);
            total_mat = v.findViewById(R.id.total_mat);
            total = v.findViewById(R.id.total);
            rootView = v.findViewById(R.id.root_view);
        }
    }

    public interface ItemListener {

        void onItemClick(View v, int pos, long id);

        void onItemLongClick(View v, int pos, long id);
    }
}
