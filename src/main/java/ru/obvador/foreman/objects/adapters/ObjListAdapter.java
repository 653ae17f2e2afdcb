/*
 * Shows objects (MDObject) in a RecyclerView with a one-based number, the name and a
 * day-month-year date per row. Taps and long taps are passed to ItemListener with the row's
 * position and object ID. Rows whose IDs appear in selectedIds are highlighted. The caller owns
 * the data list, the listener and the selection, and supplies each through a setter.
 */
package ru.obvador.foreman.objects.adapters;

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
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class ObjListAdapter extends RecyclerView.Adapter<ObjListAdapter.MyViewHolder> {

    /**
     * Held by reference; the caller's later changes appear on the next bind.
     */
    ArrayList<MDObject> arrayMyData;
    Context context;
    LayoutInflater mLayoutInflater;
    ItemListener listener;

    List<Long> selectedIds = new ArrayList<>();

    public ObjListAdapter(Context context,
                          ArrayList<MDObject> arrayMyData) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);

        setArrayMyData(arrayMyData);
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setArrayMyData(ArrayList<MDObject> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    public MDObject getItem(int position) {
        return arrayMyData.get(position);
    }

    /**
     * Returns the object's ID, or 0 for a null slot.
     */
    public long getItemId(int position) {
        MDObject md = arrayMyData.get(position);
        if (md != null)
            return md.getID();
        return 0;
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    /**
     * Redraws all rows so the highlight follows the new selection.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ObjListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mLayoutInflater.inflate(R.layout.object_name_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,
                                 int position) {
        MDObject md = arrayMyData.get(position);
        long obj_id = md.getID();

        // One-based: position 0 shows "1. ".
        holder.num.setText(String.format("%s. ", position + 1));
        holder.name.setText(md.getName());
        // Formatted with PrefsUtil.sdf_d_m_y, unlike the estimate list, which uses sdf_date_min.
        holder.date.setText(PrefsUtil.sdf_d_m_y().format(md.getDate()));

        // The listener is read at tap time, so it must be set before rows can be tapped.
        holder.rootView.setOnClickListener(v -> listener.onItemClick(holder.rootView, position, obj_id));
        holder.rootView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.rootView, position, obj_id);
            return true;
        });

        // Both branches set a foreground because holders are recycled and must lose any earlier
        // highlight.
        if (selectedIds.contains(obj_id)) {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        } else {
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView num, name, date;
        FrameLayout rootView;

        MyViewHolder(View view) {
            super(view);

            // The object row layout uses the same view IDs as the estimate row.
            num = view.findViewById(R.id.num_smeta);
            name = view.findViewById(R.id.name_smeta);
            date = view.findViewById(R.id.date_smeta);
            rootView = view.findViewById(R.id.root_view);
        }
    }

    public interface ItemListener {
        void onItemClick(View v, int pos, long id);

        void onItemLongClick(View v, int pos, long id);
    }

}
