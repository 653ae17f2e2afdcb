/*
 * Shows an estimate as a two-level RecyclerView list of group rows, each with its item rows, and
 * keeps expand state, order, done marks and deletions in step with the database. All rows sit in
 * one flat list, where each expanded group is followed by its children; a collapsed group keeps
 * its children in its own childItems list instead. expandChildView and collapseChildView move rows
 * between those two places. Drag and swipe callbacks swap rows or open delete dialogs, and each
 * deletion ends by reloading the whole list through setArrayMyData.
 */
package ru.obvador.foreman.objects.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.adapters.domain.ChildItem1;
import ru.obvador.foreman.objects.adapters.domain.Item1;
import ru.obvador.foreman.objects.adapters.domain.ParentItem1;
import ru.obvador.foreman.objects.adapters.exp_adapter.util.ItemTouchHelperListener;
import ru.obvador.foreman.objects.adapters.exp_adapter.util.ItemTouchHelperViewHolder;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.est.ObjSmetaMatUpdate;
import ru.obvador.foreman.objects.est.ObjSmetaUpdate;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.est.SmetaMatUpdate;
import ru.obvador.foreman.smeta.est.SmetaUpdate;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ExpandableRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperListener {


    /**
     * An Activity rather than a plain Context because rows start activities with it, deletions set
     * its title, and its simple class name picks which editor screens a child row opens.
     */
    Activity ctx;
    DBObjects mDBConn;
    DBSmeta mDBConnSmeta;
    /**
     * Owner id passed to the group-sum, delete and reload queries.
     */
    long n_id;
    /**
     * Re-read from preferences at every bind; perc reads this field, so it is only current once a
     * bind has run.
     */
    String currency;

    /**
     * Flat row list: an expanded group is followed directly by its children, a collapsed group is
     * followed by the next group.
     */
    public ArrayList<Item1> arrayMyData;

    /**
     * Replaces the list and collapses each row whose stored visibility flag is 0, so the saved
     * collapse state returns before the full redraw. Collapsing removes the rows after i, so the
     * next loop pass lands on whatever row now follows the collapsed group. The constructor calls
     * this before the database helpers exist, which works because collapseChildView does not touch
     * them.
     */
    public void setArrayMyData(ArrayList<Item1> arrayMyData){
        this.arrayMyData = arrayMyData;
        for (int i = 0; i < arrayMyData.size(); i++) {
            if (arrayMyData.get(i).md.getVisible() == 0) collapseChildView(i);
        }
        notifyDataSetChanged();
    }

    public ExpandableRecyclerAdapter(Activity ctx, ArrayList<Item1> arrayMyData, long n_id) {
        this.ctx = ctx;
        setArrayMyData(arrayMyData);
        mDBConn = new DBObjects(this.ctx);
        mDBConnSmeta = new DBSmeta(this.ctx);
        this.n_id = n_id;
    }

    /**
     * Closes both database helpers; the click, drag and delete handlers all query them, so the
     * owner calls this only once the list is no longer in use.
     */
    public void onDestroy() {
        mDBConn.close();
        mDBConnSmeta.close();
    }

    /* Click listeners */
    ItemListener listener;

    public void setOnScrollListener(ExpandableRecyclerAdapter.OnScrollListener scrollListener) {
        this.mOnScrollListener = scrollListener;
    }

    public void setOnItemClickListener(ExpandableRecyclerAdapter.ItemListener listener) {
        this.listener = listener;
    }

    private OnScrollListener mOnScrollListener;
    /**
     * These codes must match the viewType values stored in Item1 objects, because getItemViewType
     * returns those values unchanged.
     */
    private final int PARENT_ITEM_VIEW = 0;
    private final int CHILD_ITEM_VIEW = 1;

    public interface ItemListener {

        void onItemClick(View view, int position, long id);

        void onItemLongClick(View view, int position, long id);
    }


    /**
     * Lets the host scroll the list; expandChildView calls it only when one is set, while both
     * delete dialogs call it directly.
     */
    public interface OnScrollListener {

        void scrollTo(int position);
    }




    /* Returns the MDSmeta object of the item at the given position */

    public MDSmeta getItem(int pos) {
        return arrayMyData.get(pos).md;
    }

    @Override
    public int getItemViewType(int position) {
        return arrayMyData.get(position).viewType;
    }
    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (viewType == PARENT_ITEM_VIEW) {
            View v = vi.inflate(R.layout.smeta_group_item2, parent, false);
            result = new ParentItemVH(v);
        } else if (viewType == CHILD_ITEM_VIEW) {
            View v = vi.inflate(R.layout.smeta_item, parent, false);
            result = new ChildItemVH(v);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        currency = PrefsUtil.currency();


        MDSmeta md = arrayMyData.get(position).md;
        if (holder instanceof ParentItemVH) {

            ParentItemVH view = (ParentItemVH) holder;

            view.Num.setText(String.format("%s. ", md.getItem_pos()));
            view.Text.setText(String.format("%s", md.getItem()));

            // The group total comes from a database query on each bind, not from the row model, so
            // it reflects the stored items of that group.
            view.Sum.setText(String.format("   %s %s", NF.fin(mDBConnSmeta.SumItem(md.getTab(), n_id, md.getItem())), currency));
            view.check.setChecked(md.getCheck_done() == 1);
            view.check.setTag(holder);
            // The checkbox has already toggled when this runs, so isChecked() is the new state.
            // With dates shown, the picker chooses the date; otherwise checking stores the current
            // time and unchecking stores 0. The position is read at click time because rows shift
            // as groups expand and collapse.
            view.check.setOnClickListener(v -> {
                if (PrefsUtil.est_list_date_vis())
                    setDate(view.check.isChecked(), md.getDate_done(), holder.getBindingAdapterPosition());
                else
                    updateDate(view.check.isChecked(),
                            view.check.isChecked() ? new Date().getTime() : 0,
                            holder.getBindingAdapterPosition()
                    );
            });

            view.DateDone.setVisibility(PrefsUtil.est_list_date_vis() ? View.VISIBLE : View.GONE);
            // The group row shows a date only when its done flag is set, unlike the child row
            // below, which tests the stored date itself.
            view.DateDone.setText(md.getCheck_done() != 0
                    ? PrefsUtil.sdf_d_m_y().format(md.getDate_done())
                    : "");

            view.item.setTag(holder);
            // Toggles the group and stores visibility 1 or 0, so setArrayMyData restores the same
            // state when the list is reloaded.
            view.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getBindingAdapterPosition();
                    ParentItem1 parentItem = (ParentItem1) arrayMyData.get(pos);
                    if (parentItem.isChildViewExpanded) {
                        collapseChildView(pos);
                        mDBConn.vis_update(md.getName_id(), md.getTab(), md.getItem(), 0);
                    } else {
                        expandChildView(pos);
                        mDBConn.vis_update(md.getName_id(), md.getTab(), md.getItem(), 1);
                    }
                }
            });

        } else if (holder instanceof ChildItemVH) {
            ChildItemVH view = (ChildItemVH) holder;
            view.Num.setText(String.format("%s. ", md.getPosition()));
            view.Text.setText(md.getText());
            view.Kol.setText(String.format("%s: %s %s", ctx.getString(R.string.quant), NF.fin(md.getQuantity()), md.getMeasure()));
            view.Price.setText(String.format("%s: %s %s %s", ctx.getString(R.string.price_value), NF.fin(md.getPrice()), currency, perc(md.getRatio(), md.getPrice())));
            view.Sum.setText(String.format("%s: %s %s", ctx.getString(R.string.sum), NF.fin(md.getSum()), currency));
            view.check.setChecked(md.getCheck_done() == 1);
            view.Note.setVisibility(md.getNote().isEmpty() ? View.GONE : View.VISIBLE);
            view.Note.setText(md.getNote().isEmpty() ? "" : ViewUtils.marquee(md.getNote()));
            view.DateDone.setVisibility(PrefsUtil.est_list_date_vis() ? View.VISIBLE : View.GONE);
            view.DateDone.setText(md.getDate_done() != 0 ? PrefsUtil.sdf_d_m_y().format(md.getDate_done()) : "");

            view.child_item.setTag(holder);

            view.check.setOnClickListener(v -> {
                if (PrefsUtil.est_list_date_vis())
                    setDate(view.check.isChecked(), md.getDate_done(), holder.getBindingAdapterPosition());
                else
                    updateDate(view.check.isChecked(),
                            view.check.isChecked() ? new Date().getTime() : 0,
                            holder.getBindingAdapterPosition()
                    );
            });

            // A host activity named ListEstExp opens the estimate editors, and any other host
            // opens the object editors. Then a tab of "Smeta" opens the work editor, and any other
            // tab opens the material editor.
            view.child_item.setOnClickListener(v -> {
                Class<?> cls;
                Class<?> cls1;

                cls = (ctx.getClass().getSimpleName().equals("ListEstExp") ?
                        SmetaUpdate.class
                        : ObjSmetaUpdate.class);

                cls1 = (ctx.getClass().getSimpleName().equals("ListEstExp") ?
                        SmetaMatUpdate.class
                        : ObjSmetaMatUpdate.class);
                // The row's object, name, record id and tab are passed as extras so the editor can
                // load that record.
                Intent i = new Intent(ctx, (!Objects.equals(md.getTab(), "Smeta") ? cls1 : cls))
                        .putExtra("object_id", md.getObject_id())
                        .putExtra("name_id", md.getName_id())
                        .putExtra("id", md.getID())
                        .putExtra("tab", md.getTab());
                ctx.startActivity(i);
            });
        }

    }

    public class ParentItemVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        TextView Num;
        TextView Text;
        TextView Sum;
        CheckBox check;
        TextView DateDone;
        FrameLayout item;

        public ParentItemVH(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.list_item);
            Num = itemView.findViewById(R.id.id);
            Text = itemView.findViewById(R.id.item);
            Sum = itemView.findViewById(R.id.sum);
            check = itemView.findViewById(R.id.checkBox);
            DateDone = itemView.findViewById(R.id.date_done);
        }

        /**
         * Starting a drag on a group collapses every group, so groups sit at consecutive positions
         * and onItemMove can swap them one step at a time.
         */
        @Override
        public void onItemSelected() {
            collapseAll(getBindingAdapterPosition());
        }

        @Override
        public void onItemClear() {
            // Restores the normal selector background once the drag or swipe ends.
            item.setBackground(ContextCompat.getDrawable(ctx, R.drawable.selector_item));
        }
    }

    public class ChildItemVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        LinearLayout child_item;
        TextView Num;
        TextView Text;
        TextView Kol;
        TextView Price;
        TextView Sum;
        CheckBox check;
        TextView Note;
        TextView DateDone;

        public ChildItemVH(View itemView) {
            super(itemView);
            child_item = itemView.findViewById(R.id.list_item);
            Num = itemView.findViewById(R.id.id);
            Text = itemView.findViewById(R.id.work);
            Kol = itemView.findViewById(R.id.Kol);
            Price = itemView.findViewById(R.id.price);
            Sum = itemView.findViewById(R.id.sum);
            Note = itemView.findViewById(R.id.note);
            check = itemView.findViewById(R.id.checkBox);
            DateDone = itemView.findViewById(R.id.date_done);
        }

        @Override
        public void onItemSelected() {
            // Highlights a child while it is being dragged; onItemClear makes it transparent
            // again.
            itemView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.select_item2));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Does nothing unless position is a group. Otherwise it collapses every expanded group the
     * same way collapseChildView does, and also stores visibility 0 for each one. The loop bound
     * is re-read on every pass, so it stays valid as rows are removed.
     */
    public void collapseAll(int position) {
        if (getItemViewType(position) == PARENT_ITEM_VIEW) {

            for (int i = 0; arrayMyData.size() != i; i++) {
                if (getItemViewType(i) == PARENT_ITEM_VIEW) {
                    //Collapsing parent if it's expanded
                    if (((ParentItem1) arrayMyData.get(i)).isChildViewExpanded) {
                        ParentItem1 parentItem = (ParentItem1) arrayMyData.get(i);
                        List<ChildItem1> childItem = parentItem.childItems;
                        int childCount = childViewCount(i);
                        for (int c = 0; c < childCount; c++) {
                            // Always takes the row at i + 1, because each removal shifts the next
                            // child up into that slot; appending keeps the children in their
                            // original order.
                            childItem.add((ChildItem1) arrayMyData.get(i + 1));
                            arrayMyData.remove(i + 1);
                            notifyItemRemoved(i + 1);
                        }
                        parentItem.isChildViewExpanded = false;
                        mDBConn.vis_update(parentItem.md.getName_id(), parentItem.md.getTab(), parentItem.md.getItem(), 0);
                    }
                }

            }
        }
    }

    /**
     * Collapsing child view
     * (Collapsing relative to position of parent view)
     *
     * @param position position of the parent view
     */
    public void collapseChildView(int position) {
        Logger.L("collapseChildView" + position);
        ParentItem1 parentItem = (ParentItem1) arrayMyData.get(position);
        List<ChildItem1> childItem = parentItem.childItems;
        // Counts rows up to the next group, so on a group that is already collapsed the count is 0
        // and nothing moves.
        int childCount = childViewCount(position);
        for (int i = 0; i < childCount; i++) {
            childItem.add((ChildItem1) arrayMyData.get(position + 1));
            arrayMyData.remove(position + 1);
            notifyItemRemoved(position + 1);
        }
        parentItem.isChildViewExpanded = false;
    }


    /**
     * Expanding child view
     *
     * @param position position of the parent view
     */
    public void expandChildView(int position) {
        Logger.L("expandChildView " + position);
        ParentItem1 parentItem = (ParentItem1) arrayMyData.get(position);
        int childCount = parentItem.childItems.size();
        // Inserting from the last stored child backward, always at position + 1, restores the
        // original order: for children A, B, C the list gets C, then B before it, then A first.
        for (int i = childCount - 1; i >= 0; i--) {
            arrayMyData.add(position + 1, parentItem.childItems.get(i));
            notifyItemInserted(position + 1);
        }
        parentItem.childItems.clear();
        parentItem.isChildViewExpanded = true;
        // scrollTo
        if (mOnScrollListener != null)
            mOnScrollListener.scrollTo(position + (childCount > 7 ? childCount / 2 : childCount));
    }

    /**
     * Counts consecutive non-group rows after pos, up to the next group or the end of the list. It
     * gives 0 for a collapsed group, and for a child position it counts only the siblings after
     * it.
     */
    private int childViewCount(int pos) {
        int childCount = 0;
        for (int f = pos + 1; arrayMyData.size() != f; f++) {
            if (arrayMyData.get(f).viewType == PARENT_ITEM_VIEW) break;
            else childCount++;
        }
        return childCount;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Item1 one = arrayMyData.get(fromPosition);
        Item1 two = arrayMyData.get(toPosition);
        Logger.L("CHILD_ITEM_VIEW  " + (arrayMyData.get(toPosition).viewType == CHILD_ITEM_VIEW));
        if (getItemViewType(fromPosition) == CHILD_ITEM_VIEW) {
            // A child may only land on another child of the same group: a target at row 0, a group
            // row, or a child with a different item name refuses the move.
            if (toPosition <= 0 | getItemViewType(toPosition) == PARENT_ITEM_VIEW) return false;
            if (getItemViewType(toPosition) == PARENT_ITEM_VIEW | !one.md.getItem().equals(arrayMyData.get(toPosition).md.getItem()))
                return false;


            // Child positions are 1-based offsets from their group row. Example: with the group at
            // 3, dragging from 5 to 4 gives the dragged child 1 and the other child 2, and both
            // are saved with moveItem.
            int n = getParentPosition(fromPosition);
            one.md.setPosition(toPosition - n);
            update_item(toPosition, one);

            two.md.setPosition(fromPosition - n);
            update_item(fromPosition, two);
            notifyItemMoved(fromPosition, toPosition);

            mDBConnSmeta.moveItem(one.md.getTab(), one.md.getID(), toPosition - n);
            mDBConnSmeta.moveItem(two.md.getTab(), two.md.getID(), fromPosition - n);

        } else {

            // Groups swap only with an adjacent group. After collapseAll the groups occupy
            // consecutive indices, so index + 1 is their 1-based order: dragging from 2 to 1 gives
            // the dragged group 2 and the other group 3, both saved with moveParent.
            if (getItemViewType(toPosition) == CHILD_ITEM_VIEW | Math.abs(fromPosition - toPosition) > 1)
                return false;

            one.md.setItem_pos(toPosition + 1);
            update_item(toPosition, one);

            two.md.setItem_pos(fromPosition + 1);
            update_item(fromPosition, two);
            notifyItemMoved(fromPosition, toPosition);

            mDBConnSmeta.moveParent(one.md.getTab(), one.md.getName_id(), one.md.getItem(), toPosition + 1);
            mDBConnSmeta.moveParent(two.md.getTab(), two.md.getName_id(), two.md.getItem(), fromPosition + 1);
        }
        return true;
    }

    @Override
    public void onRemove(int position) {
        switch (getItemViewType(position)) {
            case PARENT_ITEM_VIEW:
                // Parent view
                DialogDelParent(position);

                break;
            case CHILD_ITEM_VIEW:
                DialogDelChild(position);
                break;
        }
    }

    /**
     * Walks back to the nearest group row, and a group returns itself. This needs a group at or
     * above position, as row 0 is expected to be.
     */
    public int getParentPosition(int position) {
        while (getItemViewType(position) != PARENT_ITEM_VIEW) {
            position--;
        }
        return position;
    }

    /**
     * On confirmation, deletes the record, refreshes the activity title with the new total and
     * rebuilds the list from list_job3. The local removals and the sum set beforehand therefore
     * last only until that reload. No or cancel redraws everything, so the swiped row slides back
     * into place.
     */
    private void DialogDelChild(int position) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.delete_record);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Item1 item = arrayMyData.get(position);
            Item1 parentItem = arrayMyData.get(getParentPosition(position));
            int cc = childViewCount(position);
            // When this child is the only visible row of its group, the group row is removed as
            // well, and the range notice covers the group and the child.
            if (childViewCount(getParentPosition(position)) == 1) {
                notifyItemRangeRemoved(getParentPosition(position), cc + 1);
                arrayMyData.remove(getParentPosition(position));
            } else {
                arrayMyData.remove(position);
                parentItem.md.setSum_item(sum(getParentPosition(position - 1)));
                update_item(getParentPosition(position - 1), parentItem);
            }

            notifyItemRemoved(position);
            mOnScrollListener.scrollTo(position - 1);
            mDBConnSmeta.deleteEst(item.md.getTab(), item.md.getID(), n_id, item.md.getItem());
            ctx.setTitle(mDBConnSmeta.SumTitle(item.md.getTab(), item.md.getName_id()));
            setArrayMyData(mDBConn.list_job3(n_id, parentItem.md.getTab()));

        })
                .setNegativeButton(R.string.no, (dialog, id) -> notifyDataSetChanged())
                .setOnCancelListener(dialog -> notifyDataSetChanged())
                .show();
    }

    /**
     * On confirmation, removes the group row plus its visible children, which is cc + 1 rows taken
     * from the same index. It then deletes every record of that group with deleteItemEst,
     * refreshes the title and reloads the list.
     */
    private void DialogDelParent(int position) {


        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.delete_record);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Item1 item = arrayMyData.get(position);
            int cc = childViewCount(position);
            for (int f = 0; f <= cc; f++) arrayMyData.remove(position);
            notifyItemRangeRemoved(position, cc + 1);
            mOnScrollListener.scrollTo(position - 1);
            mDBConnSmeta.deleteItemEst(item.md.getTab(), n_id, item.md.getItem());
            ctx.setTitle(mDBConnSmeta.SumTitle(item.md.getTab(), item.md.getName_id()));
            setArrayMyData(mDBConn.list_job3(n_id, item.md.getTab()));

        })
                .setNegativeButton(R.string.no, (dialog, id) -> notifyDataSetChanged())
                .setOnCancelListener(dialog -> notifyDataSetChanged())
                .show();
    }

    /**
     * Stores the row at position and redraws only that row.
     */
    public void update_item(int position, Item1 item) {
        arrayMyData.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Adds md.getSum of the rows following pos and logs each value. The loop bound is
     * childViewCount(pos + 1), recomputed on every pass.
     */
    public double sum(int pos) {
        double sum = 0;
        for (int f = 1; f < childViewCount(pos + 1); f++) {
            sum += arrayMyData.get(pos + f).md.getSum();
            Logger.L(ctx, arrayMyData.get(pos + f).md.getSum());
        }
        return sum;
    }

    /**
     * True when each visible child of the group containing position has a done flag of 1. A
     * collapsed group counts no children and so gives true.
     */
    public boolean getChildrenDone(int position) {
        int t = 0;
        for (int f = 1; f < childViewCount(getParentPosition(position)) + 1; f++) {
            if (arrayMyData.get(getParentPosition(position) + f).md.getCheck_done() == 1) t++;
        }
        return childViewCount(getParentPosition(position)) == t;
    }


    /**
     * Writes the done flag and date to the database and to the model. For a group it first expands
     * the group, so every child is in the flat list, then applies b and date to each child and to
     * the group itself.
     */
    public void updateDate(boolean b, long date, int pos) {
        Item1 sItem = arrayMyData.get(pos);
        switch (getItemViewType(pos)) {
            case PARENT_ITEM_VIEW:
                if (!((ParentItem1) arrayMyData.get(pos)).isChildViewExpanded) expandChildView(pos);
                for (int i = 1; i < childViewCount(pos) + 1; i++) {
                    Item1 sItem1 = arrayMyData.get(pos + i);
                    mDBConnSmeta.done_setCheck(sItem1.md.getID(), sItem1.md.getTab(), b);
                    mDBConnSmeta.updateDateDone(sItem1.md.getID(), sItem1.md.getTab(), date);
                    sItem1.md.setDone(b ? 1 : 0);
                    sItem1.md.setDate_done(date);
                    update_item(pos + i, sItem1);
                }
                sItem.md.setDone(b ? 1 : 0);
                sItem.md.setDate_done(date);
                update_item(pos, sItem);
                break;
            case CHILD_ITEM_VIEW:
                mDBConnSmeta.done_setCheck(sItem.md.getID(), sItem.md.getTab(), b);
                mDBConnSmeta.updateDateDone(sItem.md.getID(), sItem.md.getTab(), date);
                sItem.md.setDone(b ? 1 : 0);
                sItem.md.setDate_done(date);
                update_item(pos, sItem);
                // For a child, the group follows its children. When all of them are done, the
                // group takes the latest child date, so dates 100, 250 and 180 give 250. Otherwise
                // the group is cleared to not done with date 0.
                Item1 parentItem = arrayMyData.get(getParentPosition(pos));
                if (getChildrenDone(pos)) {
                    long d = 0;
                    for (int i = 1; i < childViewCount(getParentPosition(pos)) + 1; i++) {
                        d = Math.max(arrayMyData.get(getParentPosition(pos) + i).md.getDate_done(), d);
                    }
                    parentItem.md.setDone(b ? 1 : 0);
                    parentItem.md.setDate_done(d);
                    update_item(getParentPosition(pos), parentItem);
                } else {
                    parentItem.md.setDone(0);
                    parentItem.md.setDate_done(0);
                    update_item(getParentPosition(pos), parentItem);
                }
                break;
        }
    }

    /**
     * b is the checkbox's new state. Checking opens the picker at today; unchecking opens it at
     * the stored date and adds an undo button that clears the mark through updateDate(false, 0).
     * OK marks the row done with the picked day, keeping the calendar's time of day. Cancel
     * rebinds the row, so the checkbox shows the stored state again.
     */
    public void setDate(boolean b, long date, final int pos) {
        Calendar year;
        if (!b) {
            year = Calendar.getInstance();
            year.setTime(new Date(date));
        } else {
            year = Calendar.getInstance();
        }
        DatePickerDialog dp = ViewUtils.dateDialog(ctx, year.getTimeInMillis());

        if (!b)
            dp.setButton(DialogInterface.BUTTON_NEUTRAL, ctx.getString(R.string.undo),
                    (dialog, which) -> updateDate(false, 0, pos));

        dp.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), (dialog, which) -> {
            dp.cancel();
            notifyItemChanged(pos);
        });
        dp.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            year.set(Calendar.YEAR, dp.getDatePicker().getYear());
            year.set(Calendar.MONTH, dp.getDatePicker().getMonth());
            year.set(Calendar.DAY_OF_MONTH, dp.getDatePicker().getDayOfMonth());
            updateDate(true, year.getTimeInMillis(), pos);
        });
        dp.show();
    }

    /**
     * Treats ratio as a multiplier on price and returns a suffix with the sign, the percent
     * difference and the adjusted price. Ratio 1.15 on price 200 gives "+", about 15 and 230;
     * ratio 0.8 gives "-", about 20 and 160; a ratio of exactly 1 gives an empty string.
     */
    String perc(double ratio, double price) {
        String perc = ratio > 1 ? "+" : "-";
        double n = Math.abs(1 - ratio) * 100;
        String sum = NF.num(n);
        String sign = NF.fin(price * ratio);
        String p = String.format(" %s %s %s = %s %s", perc, sum, ctx.getString(R.string.unit_percent), sign, currency);
        return ratio == 1 ? "" : p;

    }


}
