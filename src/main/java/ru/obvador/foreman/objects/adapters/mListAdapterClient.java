/*
 * Feeds a BaseAdapter list of clients, with a fixed "new client" entry at position 0 and one entry
 * per MDClient after it. Each real row shows the client name and an icon that opens ClientMain for
 * that client ID. The first row shows its label and hides the icon.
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
import ru.obvador.foreman.objects.ClientMain;
import ru.obvador.foreman.smeta.db.MDClient;

public class mListAdapterClient extends BaseAdapter {

    Context ctx;
    ArrayList<Item> arrayMyData;

    public mListAdapterClient(Context ctx, ArrayList<MDClient> data) {
        this.ctx = ctx;
        setArrayMyData(data);
    }

    /**
     * Rebuilds the wrapper list with the "new client" entry first, so 3 clients give 4 rows. It
     * does not notify, so the caller must.
     */
    public void setArrayMyData(ArrayList<MDClient> data) {
        arrayMyData = new ArrayList<>();
        arrayMyData.add(new ChildItem(ctx.getString(R.string.new_client), null));

        for (int i = 0; i < data.size(); i++) {
            MDClient md = data.get(i);
            ChildItem item = new ChildItem(md.getClientName(), md);
            arrayMyData.add(item);
        }
    }

    public int getCount() {
        return arrayMyData.size();
    }

    /**
     * Returns the position itself, not the wrapped client.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * 0 for the "new client" row, whose client is null.
     */
    public long getItemId(int position) {
        MDClient md = arrayMyData.get(position).md;
        if (md != null)
            return md.getClientID();
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.client_list_item, parent, false);
        }

        MDClient ci = arrayMyData.get(position).md;

        TextView item = convertView.findViewById(R.id.item);
        ImageView image = convertView.findViewById(R.id.image);

        // Row 0 takes its text from the wrapper label; other rows read the name from the client.
        if (position == 0) {
            item.setText(arrayMyData.get(position).name);
            image.setVisibility(View.GONE);
        } else {
            item.setText(ci.getClientName());
            image.setVisibility(View.VISIBLE);
        }

        // The click listener is set on every row, but row 0 hides its icon.
        image.setOnClickListener(v -> ctx.startActivity(new Intent(ctx, ClientMain.class)
                .putExtra("client_id", ci.getClientID())));

        return convertView;
    }

    /**
     * Pairs a display label with its client; the client is null only for the "new client" entry.
     */
    public abstract class Item {
        public String name;
        public MDClient md;
    }

    public class ChildItem extends Item {

        public ChildItem(String name, MDClient md) {
            this.name = name;
            this.md = md;
        }
    }
}
