/*
 * Supplies a BaseAdapter-backed list with client names read from a DBSmeta connector passed in by
 * the caller, which this class never closes. Position 0 is always a fixed "new client" entry whose
 * MDClient is null, so client i from List_clients sits at position i+1. Each real row shows an
 * image that opens ClientSmeta for that client. setArrayMyData rebuilds the list but does not call
 * notifyDataSetChanged.
 */
package ru.obvador.foreman.smeta.adapters;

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
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;

public class mListAdapterClient extends BaseAdapter {

	Context ctx;
	DBSmeta mDBConnector;
	ArrayList<Item> arrayMyData;

	public mListAdapterClient(Context context, DBSmeta db) {
		ctx = context;
		mDBConnector = db;
		setArrayMyData();
	}

	public void setArrayMyData() {
		arrayMyData = new ArrayList<>();
		// Builds the rows from a fresh copy of the list the connector returns, in the connector's
		// order.
		ArrayList<MDClient> curClients = new ArrayList<>(mDBConnector.List_clients());
		ChildItem item = new ChildItem(ctx.getString(R.string.new_client), null);
		arrayMyData.add(item);
		for (int i = 0; i < curClients.size(); i++) {
			MDClient md = curClients.get(i);
			item = new ChildItem(md.getClientName(), md);
			arrayMyData.add(item);
		}
	}

	@Override
	public int getCount() {
		return arrayMyData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Item; use getItemId to get the client id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The placeholder row has no MDClient and yields id 0, which tells it apart from real
		// clients.
		long id = 0;
		MDClient md = arrayMyData.get(position).md;
		if (md != null) {
			id = md.getClientID();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list passes one and inflates only for new rows.
		if (convertView == null) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(ctx);
			convertView = mLayoutInflater.inflate(R.layout.client_list_item, parent, false);
		}
		final MDClient md = arrayMyData.get(position).md;
		TextView item = convertView.findViewById(R.id.item);
		ImageView img = convertView.findViewById(R.id.image);
		// Row 0 takes its text from the placeholder and hides the image, so the image listener,
		// which reads md, cannot be tapped on that row.
		if (position == 0) {
			item.setText(arrayMyData.get(position).name);
			img.setVisibility(View.GONE);
		} else {
			item.setText(md.getClientName());
			img.setVisibility(View.VISIBLE);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ctx.startActivity(new Intent(ctx, ClientSmeta.class).putExtra("client_id", md.getClientID()));
			}
		});
		return convertView;
	}

	/**
	 * Pairs a display name with an optional record; these are inner classes, so each instance
	 * holds a reference to the adapter.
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
