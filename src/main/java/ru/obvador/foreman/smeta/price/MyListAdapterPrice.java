/*
 * RecyclerView adapter that shows a list of strings, one per row, and forwards clicks and long
 * clicks to an ItemListener. A row is highlighted when its text is in the selected list.
 * setSelectedIds replaces the selection and rebinds every row. Highlighting is recomputed in
 * onBindViewHolder, so a new selection only shows once it has gone through that method.
 */
package ru.obvador.foreman.smeta.price;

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

public class MyListAdapterPrice extends RecyclerView.Adapter<MyListAdapterPrice.MyViewHolder> {

    private ArrayList<String> arrayMyData;
    private ItemListener listener;
    /**
     * Selection is matched by text, not by position, so rows with equal text are highlighted
     * together.
     */
    private List<String> selectedIds = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    Context context;

    public MyListAdapterPrice(Context context, ArrayList<String> arrayMyData) {
        super();
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(arrayMyData);

    }

    /**
     * Stores the reference without copying or notifying, so the list is not redrawn until a notify
     * call follows.
     */
    public void setArrayMyData(ArrayList<String> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public String getItem(int position) {
        return arrayMyData.get(position);
    }

    @Override
    public int getItemCount() {
        return arrayMyData.size();
    }

    public void onDestroy() {
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.smeta_name__, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final String text = arrayMyData.get(position);
        holder.name.setText(text);
        // Position and text are captured at bind time and passed to the listener as they were
        // then.
        holder.rootView.setOnClickListener(view -> listener.onItemClick(holder.rootView, position, text));
        // Returning true consumes the long press, so it does not also fire the click.
        holder.rootView.setOnLongClickListener(view -> {
            listener.onItemLongClick(holder.rootView, position, text);
            return true;
        });

        // The foreground is set in both branches because row views are recycled; without the
        // reset, a recycled row could keep a previous highlight.
        if (selectedIds.contains(text))
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
        else
            holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        FrameLayout rootView;

        MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.Text);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }

    public interface ItemListener {

        void onItemClick(View v, int position, String text);

        void onItemLongClick(View v, int position, String text);
    }
}
