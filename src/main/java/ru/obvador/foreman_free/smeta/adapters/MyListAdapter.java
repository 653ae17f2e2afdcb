/*
 * RecyclerView adapter for the list of estimates (MDName). For each row it asks DBSmeta for the
 * job and material totals, done percentages, the ratio arrows, the combined total, the prepayment,
 * the client and the paid flag, so every bind runs several queries. selectedIds drives the
 * highlight of selected rows. The adapter opens its own DBSmeta in the constructor and closes it
 * only in onDestroy, which its owner must call.
 */
package ru.obvador.foreman_free.smeta.adapters;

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
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDName;

import unnamed.NameButtonClickListener;
import unnamed.NameItemClickListener;
import unnamed.NameViewHolder;

@SuppressWarnings("unchecked")
public class MyListAdapter extends RecyclerView.Adapter<NameViewHolder> {

    public ArrayList<MDName> items;
    public LayoutInflater inflater;
    public Context c;
    public DBSmeta db;
    public ItemListener itemListener;
    /**
     * Ids of the selected estimates, checked on each bind to draw the highlight; replacing the
     * list through setSelectedIds rebinds every row.
     */
    public List<Long> selectedIds = new ArrayList<>();

    public MyListAdapter(Context c, ArrayList<MDName> items) {
        this.c = c;
        this.inflater = LayoutInflater.from(c);
        db = new DBSmeta(c);
        setArrayMyData(items);
    }

    public int getCount() {
        return items.size();
    }

    public MDName getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        MDName item = items.get(position);
        return (item != null) ? item.getID() : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_smeta_name, parent, false);
        return new NameViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(NameViewHolder holder, int position) {
        // job and mat are true when the estimate has any jobs or materials; ratio_job and
        // ratio_mat are true when the stored ratio string is empty, and then the arrow is hidden.
        MDName data = items.get(position);
        final long id = data.getID();
        final String s_cur = db.Cur(id);
        boolean job =  db.LenJob(id) != 0;
        boolean mat = db.LenMat(id) != 0;
        boolean ratio_job = db.RatioJob(id).equals("");
        boolean ratio_mat = db.RatioMat(id).equals("");
        // Row numbers are 1-based: position 0 shows "1. ".
        holder.numberText.setText(String.format("%s. ", position + 1));
        holder.nameText.setText(data.getName());
        holder.itemLayout.setOnClickListener(new NameItemClickListener(MyListAdapter.this, holder, position, id));
        holder.menuButton.setOnClickListener(new NameButtonClickListener(MyListAdapter.this, id));
        if (job) {
            holder.jobLayout.setVisibility(View.VISIBLE);
            holder.jobText.setText(String.format("Работы: %s %s",
                    NF.fin(db.SumJob(id)), s_cur));
            // The amount done appears in brackets only when it is nonzero. For example, 40 % done
            // worth 2000 appends "Выполнено: 40 % (2000 ₽)" on a new line, with the currency from
            // db.Cur.
            String mJdone_sum = (db.Sum_done_job(id) != 0) ? String.format(
                    "(%s %s)", NF.fin(db.Sum_done_job(id)), s_cur) : "";
            String mJdone_sum_p = (db.LenJob(id) == 0) ? "" :
                    String.format("\nВыполнено: %s %s %s", NF.fin(db.percent_done_job(id)),
                            "%", mJdone_sum);
            holder.jobText.append(mJdone_sum_p);
            if (!ratio_job) {
                holder.jobRatioImage.setVisibility(View.VISIBLE);
                // The dn arrow shows for a ratio below 1 and the up arrow otherwise, so exactly 1
                // shows up.
                holder.jobRatioImage.setImageDrawable((data.getRatio_job() < 1) ?
                        c.getResources().getDrawable(R.drawable.dn) :
                        c.getResources().getDrawable(R.drawable.up));
            } else holder.jobRatioImage.setVisibility(View.GONE);
        } else holder.jobLayout.setVisibility(View.GONE);
        if (mat) {
            holder.matLayout.setVisibility(View.VISIBLE);
            holder.matText.setText(String.format("Материалы: %s %s",
                    NF.fin(db.SumMat(id)), s_cur));
            String mJdone_sum = (db.Sum_done_mat(id) != 0) ? String.format(
                    "(%s %s)", NF.fin(db.Sum_done_mat(id)), s_cur) : "";
            String mJdone_sum_p = (db.LenMat(id) == 0) ? "" :
                    String.format("\nВыполнено: %s %s %s", NF.fin(db.percent_done_mat(id)),
                            "%", mJdone_sum);
            holder.matText.append(mJdone_sum_p);
            if (!ratio_mat) {
                holder.matRatioImage.setVisibility(View.VISIBLE);
                holder.matRatioImage.setImageDrawable((data.getRatio_mat() < 1) ?
                        c.getResources().getDrawable(R.drawable.dn) :
                        c.getResources().getDrawable(R.drawable.up));
            } else holder.matRatioImage.setVisibility(View.GONE);
        } else holder.matLayout.setVisibility(View.GONE);
        // The combined total appears only when both jobs and materials exist.
        if (mat & job) {
            holder.totalText.setVisibility(View.VISIBLE);
            holder.totalText.setText(String.format("Общая сумма: %s %s",
                    NF.fin(db.SumJob(id) + db.SumMat(id)), s_cur));
        } else holder.totalText.setVisibility(View.GONE);
        // The prepayment line shows only while the estimate is unpaid and no payment string is
        // stored for it.
        if (data.getPay() == 0 & db.selectPay(id).isEmpty()) {
            holder.prepayText.setVisibility(View.VISIBLE);
            holder.prepayText.setText(String.format("Аванс: %s %s", NF.fin(db.sum_prepay(id)), s_cur));
        } else holder.prepayText.setVisibility(View.GONE);
        holder.dateText.setText(PrefsUtil.sdf_min().format(data.getDate()));
        // A client id below 1 means no client, and the line is hidden; otherwise the client's name
        // is looked up by id.
        if (data.getClient() < 1) {
            holder.clientText.setVisibility(View.GONE);
        } else if (data.getClient() < 1) {
            holder.clientText.setVisibility(View.GONE);
        } else {
            holder.clientText.setVisibility(View.VISIBLE);
            holder.clientText.setText(String.format("Заказчик: %s", db.selectClient(data.getClient()).getClient()));
        }
        if (data.getPay() == 1) {
            holder.paidIcon.setVisibility(View.VISIBLE);
        } else {
            holder.paidIcon.setVisibility(View.GONE);
        }
        // Selected rows get a coloured foreground and the others a transparent one; both branches
        // are needed because holders are recycled.
        if (selectedIds.contains(id)) {
            holder.itemLayout.setForeground(new ColorDrawable(
                    ContextCompat.getColor(c, R.color.selected_color)));
        } else {
            holder.itemLayout.setForeground(new ColorDrawable(
                    ContextCompat.getColor(c, android.R.color.transparent)));
        }
    }
    public void onDestroy() {
        db.close();
    }

    public void setArrayMyData(ArrayList<MDName> arrayList) {
        items = arrayList;
    }

    /**
     * Callbacks for a tap and a long press on a row, with its position and estimate id.
     */
    public interface ItemListener {
        void onItemClick(View view, int position, long id);
        void onItemLongClick(View view, int position, long id);
    }
}
