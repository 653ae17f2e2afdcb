/*
 * Feeds a BaseAdapter list of contractors, with a fixed "new contractor" entry at position 0 and
 * one entry per MDContractor after it. Each real row shows the contractor name and an icon that
 * opens ContractorSmeta with that contractor's ID. The first row shows its label and hides the
 * icon.
 */
package ru.obvador.foreman.objects.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;

public class mListAdapterContr extends BaseAdapter {

    Context ctx;
    ArrayList<Item> arrayMyData;


    public mListAdapterContr(Context ctx, ArrayList<MDContractor> data) {
        this.ctx = ctx;
        setArrayMyData(data);
    }


    /**
     * Rebuilds the list with the "new contractor" entry first, so 2 contractors give 3 rows. The
     * caller must notify afterwards.
     */
    public void setArrayMyData(ArrayList<MDContractor> data) {
        arrayMyData = new ArrayList<>();
        arrayMyData.add(new ChildItem(ctx.getString(R.string.new_contractor), null));

        for (int i = 0; i < data.size(); i++) {
            MDContractor md = data.get(i);
            ChildItem item = new ChildItem(md.getName(), md);
            arrayMyData.add(item);
        }
    }

    public int getCount() {
        return arrayMyData.size();
    }

    /**
     * Returns the position, not the wrapped contractor.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * 0 for the "new contractor" row, whose contractor is null.
     */
    public long getItemId(int position) {
        MDContractor md = arrayMyData.get(position).md;
        if (md != null)
            return md.getID();
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row view when there is one and inflates only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.client_list_item, parent, false);
        }

        MDContractor ci = arrayMyData.get(position).md;

        TextView item = convertView.findViewById(R.id.item);
        ImageView image = convertView.findViewById(R.id.image);

        // Row 0 uses its fixed label; other rows read the name from the contractor.
        if (position == 0) {
            item.setText(arrayMyData.get(position).name);
            image.setVisibility(View.GONE);
        } else {
            item.setText(ci.getName());
            image.setVisibility(View.VISIBLE);
        }

        // The click listener is set on every row, while row 0 keeps its icon hidden.
        image.setOnClickListener(v -> ctx.startActivity(new Intent(ctx, ContractorSmeta.class)
                .putExtra("contractor_id", ci.getID())));
        return convertView;
    }

    /**
     * Links a display label to its contractor; the contractor is null only for the first entry.
     */
    public abstract class Item {
        public String name;
        public MDContractor md;
    }

    public class ChildItem extends Item {

        public ChildItem(String name, MDContractor md) {
            this.name = name;
            this.md = md;
        }
    }
}
