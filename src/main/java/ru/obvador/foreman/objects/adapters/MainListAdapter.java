/*
 * Shows one card per estimate (MDMain) in a RecyclerView, filling each card with totals read from
 * a DBObjects connection this adapter opens itself. For each row, onBindViewHolder queries that
 * connection by the estimate ID once per table ("Smeta" and "Materials"), plus currency and taxes.
 * It shows or hides each total line depending on whether its query returns anything. Taps, long
 * taps and the details button go through ItemListener or start DetailsMain. Rows whose IDs are in
 * selectedIds get a highlight, and the owner must call onDestroy to close the connection.
 */
package ru.obvador.foreman.objects.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.DetailsMain;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * bind.
     */
    ArrayList<MDMain> arrayMyData;
    Context context;
    LayoutInflater mLayoutInflater;
    ItemListener listener;
    /**
     * Opened in the constructor and used by every bind; closed only by onDestroy.
     */
    DBObjects mDBConnector;

    /**
     * Checked with contains on every bind, so highlighting follows whatever list was last passed
     * to setSelectedIds.
     */
    List<Long> selectedIds = new ArrayList<>();

    /**
     * Table names passed to the DBObjects queries, so the same query methods serve both the job
     * section and the material section.
     */
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";

    public MainListAdapter(Context context,
                           ArrayList<MDMain> arrayMyData) {

        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDBConnector = new DBObjects(context);

        setArrayMyData(arrayMyData);
    }

    /**
     * Call once the list is no longer shown; no rows should be bound after this, because binding
     * queries the connection.
     */
    public void onDestroy() {
        mDBConnector.close();
    }

    /**
     * Only swaps the reference and does not notify, so the caller must call a notify method for
     * the list to redraw.
     */
    public void setArrayMyData(ArrayList<MDMain> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    public MDMain getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Returns the estimate's ID, or 0 when the slot holds null.
     */
    public long getItemId(int position) {
        MDMain md = arrayMyData.get(position);
        if (md != null)
            return md.getID();
        return 0;
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    /**
     * Redraws every row so each card's highlight matches the new selection.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mLayoutInflater.inflate(R.layout.smeta_name_item_, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,
                                 int position) {

        MDMain md = arrayMyData.get(position);

        // object_id is only forwarded to the details screen; sm_id is the key for every database
        // query below.
        long object_id = md.getObject_id();
        long sm_id = md.getID();

        String curr = mDBConnector.Cur(sm_id);

        // A section is shown only when LenMain returns a nonzero value for this estimate in that
        // table.
        boolean job = (mDBConnector.LenMain(tab_JOB, sm_id) != 0);

        boolean mat = (mDBConnector.LenMain(tab_MAT, sm_id) != 0);

        // A ratio of exactly 1 selects the short text format below; any other value selects the
        // long one, which also shows the ratio and the adjusted sum.
        boolean jr = md.getRatio_job() != 1;
        boolean mr = md.getRatio_mat() != 1;

        // One-based numbering: position 0 shows "1. ".
        holder.num.setText(String.format("%s. ", position + 1));
        holder.name.setText(String.format("%s \u2116 %s", context.getString(R.string.smeta_), md.getNum()));
        // The name goes on a second line only when it is non-empty, so unnamed estimates take one
        // line.
        holder.name.append(md.getName().isEmpty() ? "" : String.format("\n%s", md.getName()));

        // The listener is read at tap time, so setOnItemClickListener must be called before the
        // user can tap a row.
        holder.rootView.setOnClickListener(v -> listener.onItemClick(holder.rootView, position, sm_id));
        holder.rootView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.rootView, position, sm_id);
            return true;
        });

        // Opens the details screen with both IDs as extras under "main_id" and "object_id".
        holder.det.setOnClickListener
                (v -> context.startActivity(new Intent(context, DetailsMain.class)
                        .putExtra("main_id", sm_id)
                        .putExtra("object_id", object_id)));

        holder.date.setText(PrefsUtil.sdf_date_min().format(md.getDate()));

        if (job) {
            holder.total_job.setVisibility(View.VISIBLE);

            // With a ratio, the text is label, SMain sum, RatioTxt, "=", SumMainR sum and
            // currency; without one, it is label, SMain sum and currency.
            String b = (jr ? String.format("%s: %s %s = %s %s",
                    context.getString(R.string.jobs),
                    NF.fin(mDBConnector.SMain(tab_JOB, sm_id)), mDBConnector.RatioTxt(tab_JOB, sm_id),
                    NF.fin(mDBConnector.SumMainR(tab_JOB, sm_id)), curr)
                    : String.format("%s: %s %s", context.getString(R.string.jobs),
                    NF.fin(mDBConnector.SMain(tab_JOB, sm_id)), curr));

            holder.total_job.setText(b);
        } else
            holder.total_job.setVisibility(View.GONE);

        if (mat) {
            holder.total_mat.setVisibility(View.VISIBLE);

            String b = (mr ? String.format("%s: %s %s = %s %s",
                    context.getString(R.string.materials),
                    NF.fin(mDBConnector.SMain(tab_MAT, sm_id)), mDBConnector.RatioTxt(tab_MAT, sm_id),
                    NF.fin(mDBConnector.SumMainR(tab_MAT, sm_id)), curr)
                    : String.format("%s: %s %s", context.getString(R.string.materials),
                    NF.fin(mDBConnector.SMain(tab_MAT, sm_id)), curr));

            holder.total_mat.setText(b);

        } else
            holder.total_mat.setVisibility(View.GONE);

        // The combined line appears only when both sections exist, and it adds the two SumMainR
        // results.
        if (job & mat) {
            holder.all.setVisibility(View.VISIBLE);
            holder.all.setText(String.format("%s: %s %s", context.getString(R.string.all_sum), NF.fin((mDBConnector.SumMainR(tab_JOB, sm_id) + mDBConnector.SumMainR(tab_MAT, sm_id))), curr));
        } else
            holder.all.setVisibility(View.GONE);

        // Taxes are queried once for the test and again for the text.
        if (mDBConnector.SumTaxes(sm_id) != 0) {
            holder.dop.setVisibility(View.VISIBLE);
            holder.dop.setText(String.format("%s: %s %s", context.getString(R.string.additionally), NF.fin(mDBConnector.SumTaxes(sm_id)), curr));
        } else
            holder.dop.setVisibility(View.GONE);

        // The estimate total is always shown, taken from EstUtil.taxes_obj with both flags true
        // rather than from the section sums above.
        holder.total.setText(String.format("%s: %s %s", context.getString(R.string.estimate_sum), NF.fin(EstUtil.taxes_obj(sm_id, true, true).getSum_total()), curr));

        // The progress lines are gated on SMain being nonzero, not on LenMain. A section can
        // therefore be listed while its progress line stays hidden.
        if (mDBConnector.SMain(tab_JOB, sm_id) != 0) {
            holder.done_job.setVisibility(View.VISIBLE);
            holder.done_job.setText(String.format("%s: %s %s = %s", context.getString(R.string.done_job),
                    NF.num(mDBConnector.percent_done(tab_JOB, sm_id)), context.getString(R.string.unit_percent),
                    NF.fin(mDBConnector.Sum_done(tab_JOB, sm_id))));
        } else {
            holder.done_job.setVisibility(View.GONE);
        }

        if (mDBConnector.SMain(tab_MAT, sm_id) != 0) {
            holder.done_mat.setVisibility(View.VISIBLE);
            holder.done_mat.setText(String.format("%s: %s %s = %s", context.getString(R.string.done_mat),
                    NF.num(mDBConnector.percent_done(tab_MAT, sm_id)), context.getString(R.string.unit_percent),
                    NF.fin(mDBConnector.Sum_done(tab_MAT, sm_id))));
        } else {
            holder.done_mat.setVisibility(View.GONE);
        }

        // The payment icon shows only when getPay() is exactly 1.
        if (md.getPay() == 1)
            holder.image_pay.setVisibility(View.VISIBLE);
        else
            holder.image_pay.setVisibility(View.GONE);

        // Both branches set a foreground because holders are reused; without the transparent
        // reset, a recycled card would keep an earlier highlight.
        if (selectedIds.contains(sm_id)) {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        } else {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }

    }

    /**
     * Looks up each child view once per inflated row, so binding does no findViewById calls.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num, name, client;
        TextView total_job, total_mat, all, dop, total;
        ImageView ratio_img_job, ratio_img_mat;
        TextView name_, done_job, done_mat, date;
        ImageView image_pay;
        Button det;
        FrameLayout rootView;

        MyViewHolder(View view) {
            super(view);

            num = view.findViewById(R.id.num_smeta);
            name = view.findViewById(R.id.name_smeta);
            client = view.findViewById(R.id.client);


            total_job = view.findViewById(R.id.total_job);
            total_mat = view.findViewById(R.id.total_mat);
            all = view.findViewById(R.id.all);
            dop = view.findViewById(R.id.dop);
            total = view.findViewById(R.id.total);

            done_job = view.findViewById(R.id.done_job);
            done_mat = view.findViewById(R.id.done_mat);
            date = view.findViewById(R.id.date_smeta);
            image_pay = view.findViewById(R.id.image);
            det = view.findViewById(R.id.info);
            rootView = view.findViewById(R.id.root_view);
        }
    }

    /**
     * Receives the tapped row view, its adapter position at bind time and the estimate ID.
     */
    public interface ItemListener {
        void onItemClick(View v, int pos, long id);

        void onItemLongClick(View v, int pos, long id);
    }

}
