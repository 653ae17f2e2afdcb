/*
 * Shows the same per-estimate database figures as a RecyclerView adapter, with hard-coded Russian
 * labels, and lets the user reorder rows by dragging. SwipeAndDragHelper disables long-press
 * dragging, so a drag starts only here: from a long press on the row or a touch on its move
 * handle, through the ItemTouchHelper given to setTouchHelper. Each step of a drag comes back
 * through onViewMoved. That method reorders arrayMyData, rewrites the 1-based positions of the two
 * records involved and saves them to the "Names" table. setTouchHelper and setOnItemClickListener
 * must both be called before the user interacts with a row, because both are used without a null
 * check.
 */
package ru.obvador.foreman.objects.adapters.LocalList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.adapters.exp_adapter.util.ItemTouchHelperViewHolder;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.filters.NF;

public class LocalListAdapter1 extends RecyclerView.Adapter<LocalListAdapter1.MyViewHolder>
implements SwipeAndDragHelper.ActionCompletionContract {
    ArrayList<MDNameLocal> arrayMyData;
    DBSmeta mDBConnector;
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
    LayoutInflater mLayoutInflater;
    ItemListener listener;
    Context context;
    List<Long> selectedIds = new ArrayList<>();
    /**
     * Supplied from outside through setTouchHelper and used only to start drags from this
     * adapter's rows.
     */
    private ItemTouchHelper touchHelper;

    public LocalListAdapter1(Context context, ArrayList<MDNameLocal> array) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDBConnector = new DBSmeta(context);
        setArrayMyData(array);
    }

    public void onDestroy(){
        mDBConnector.close();
    }

    public void setArrayMyData(ArrayList<MDNameLocal> array) {
        this.arrayMyData = array;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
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

    @Override
    public long getItemId(int pos) {
        MDNameLocal data = arrayMyData.get(pos);
        return data != null ? data.getID() : 0;
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocalListAdapter1.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.smeta_name_local_item1, parent, false);
        return new LocalListAdapter1.MyViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final LocalListAdapter1.MyViewHolder holder, final int pos) {
        MDNameLocal data = arrayMyData.get(pos);
        final long id = data.getID();
        boolean isJob, isMat;

        // Валюта
        String cur = mDBConnector.Cur(id);

        holder.num.setText(String.format("%s. ", pos + 1));
        holder.name.setText(data.getName());

        // Наличие работ и материалов
        isJob = mDBConnector.QuantEstGroup(tab_JOB, id) != 0;
        isMat = mDBConnector.QuantEstGroup(tab_MAT, id) != 0;

        // Tap and long press are attached to rootView rather than itemView, and both report
        // rootView as the clicked view.
        holder.rootView.setOnClickListener(view -> listener.onItemClick(holder.rootView, pos, id));
        holder.rootView.setOnLongClickListener(view -> {
            listener.onItemLongClick(holder.rootView, pos, id);
            // A long press both notifies the listener and starts dragging the same holder.
            touchHelper.startDrag(holder);

            return true;
        });

        // Dragging from the handle starts on the first finger-down. Returning true for every event
        // consumes the whole gesture, so the button never handles a click of its own.
        holder.move.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(holder);
            }
            return true;
        });

        if (isJob) {
            holder.lay_job.setVisibility(View.VISIBLE);
            // Unlike LocalListAdapter, the jobs line here shows SumEstR, and its labels are
            // literal strings instead of string resources.
            holder.total_job.setText(String.format("Работы: %s %s",
                    NF.fin(mDBConnector.SumEstR(tab_JOB, id)), cur));
            String done_cur = mDBConnector.Sum_done(tab_JOB, id) == 0 ? "" :
                    String.format("(%s %s)", NF.fin(mDBConnector.Sum_done(tab_JOB, id)), cur);
            String perc = mDBConnector.QuantEstGroup(tab_JOB, id) == 0 ? "" :
                    String.format("\nВыполнено: %s %s %s",
                            NF.fin(mDBConnector.percent_done(tab_JOB, id)),
                            "%", done_cur);
            holder.total_job.append(perc);
        } else {
            holder.lay_job.setVisibility(View.GONE);
        }
        if (isMat) {
            holder.lay_mat.setVisibility(View.VISIBLE);
            holder.total_mat.setText(String.format("Материалы: %s %s",
                    NF.fin(mDBConnector.SumEstR(tab_MAT, id)), cur));
            String done_cur = mDBConnector.Sum_done(tab_MAT, id) == 0 ? "" :
                    String.format("(%s %s)", NF.fin(mDBConnector.Sum_done(tab_MAT, id)), cur);
            String perc = mDBConnector.QuantEstGroup(tab_MAT, id) == 0 ? "" :
                    String.format("\nВыполнено: %s %s %s",
                            NF.fin(mDBConnector.percent_done(tab_MAT, id)),
                            "%", done_cur);
            holder.total_mat.append(perc);
        } else {
            holder.lay_mat.setVisibility(View.GONE);
        }

        // Non-short-circuit & is harmless here because both flags are already computed booleans.
        if (isJob & isMat) {
            holder.total.setVisibility(View.VISIBLE);
            holder.total.setText(String.format("Общая сумма: %s %s",
                    NF.fin(mDBConnector.SumEstR(tab_JOB, id) + mDBConnector.SumEstR(tab_MAT, id)), cur));
        } else {
            holder.total.setVisibility(View.GONE);
        }

        // Both branches set a foreground so a recycled holder never keeps a stale highlight.
        if (selectedIds.contains(id))
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        else
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
    }

    /**
     * Moves the record at oldPos to newPos and stores 1-based positions. For example, with
     * [a,b,c,d], oldPos 2 and newPos 3: prev is c and next is d. remove(2) gives [a,b,d], add(3,c)
     * gives [a,b,d,c], and set(2,d) leaves it unchanged. c gets position 4 and d gets position 3.
     * With adjacent positions, in either direction, the net effect is a swap of the two records.
     */
    @Override
    public void onViewMoved(int oldPos, int newPos) {
        MDNameLocal prev = arrayMyData.get(oldPos);
        MDNameLocal next = arrayMyData.get(newPos);

        arrayMyData.remove(oldPos);
        prev.setPos(newPos + 1);
        arrayMyData.add(newPos, prev);

        next.setPos(oldPos + 1);
        arrayMyData.set(oldPos, next);
        // Both rows are marked changed so their "N. " numbering is rebound; notifyItemMoved then
        // animates the reorder.
        notifyItemChanged(newPos);
        notifyItemChanged(oldPos);
        notifyItemMoved(oldPos,newPos);
        // Stores the same 1-based positions just set on the objects, so the database order matches
        // the list.
        mDBConnector.moveItem("Names", prev.getID(), newPos + 1);
        mDBConnector.moveItem("Names", next.getID(), oldPos + 1);
    }

    /**
     * SwipeAndDragHelper sets no swipe flags, so no swipe reaches this method through that helper.
     */
    @Override
    public void onViewSwiped(int pos) {

    }

    static class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView num, name, total_job, total_mat, total;
        FrameLayout rootView;
        LinearLayout lay_job, lay_mat;
        ImageButton move;

        MyViewHolder(@NonNull View v) {
            super(v);
            num = v.findViewById(R.id.num_smeta);
            name = v.findViewById(R.id.name_smeta);
            lay_job = v.findViewById(R.id.lay_job);
            lay_mat = v.findViewById(R.id.lay_mat);
            total_job = v.findViewById(R.id.total_job);
            total_mat = v.findViewById(R.id.total_mat);
            total = v.findViewById(R.id.total);
            rootView = v.findViewById(R.id.root_view);
            move = v.findViewById(R.id.move);
        }

        /**
         * Color 0 is fully transparent ARGB, so any background tint left on the row is cleared.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemSelected() {

        }
    }

    public interface ItemListener {

        void onItemClick(View v, int pos, long id);

        void onItemLongClick(View v, int pos, long id);
    }
}
