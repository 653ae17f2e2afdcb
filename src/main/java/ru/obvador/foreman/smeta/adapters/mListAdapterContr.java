/*
 * Supplies a BaseAdapter-backed list with contractor names read from a DBSmeta connector passed in
 * by the caller, which this class never closes. Position 0 is always a fixed "new contractor"
 * entry whose MDContractor is null, so contractor i from List_contractor sits at position i+1.
 * Each real row shows an image that opens ContractorSmeta under "contractor_id". setArrayMyData
 * rebuilds the list without notifying.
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
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;

public class mListAdapterContr extends BaseAdapter {

	Context ctx;
	DBSmeta mDBConnector;
	ArrayList<Item> arrayMyData;

	public mListAdapterContr(Context context, DBSmeta db) {
		ctx = context;
		mDBConnector = db;
		setArrayMyData();
	}

	public void setArrayMyData() {
		arrayMyData = new ArrayList<>();
		// Copies the connector's list and keeps its order after the placeholder.
		ArrayList<MDContractor> curClients = new ArrayList<>(mDBConnector.List_contractor());
		ChildItem item = new ChildItem(ctx.getString(R.string.new_contractor), null);
		arrayMyData.add(item);
		for (int i = 0; i < curClients.size(); i++) {
			MDContractor md = curClients.get(i);
			item = new ChildItem(md.getName(), md);
			arrayMyData.add(item);
		}
	}

	@Override
	public int getCount() {
		return arrayMyData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Item; the contractor id comes from getItemId.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The placeholder yields id 0, which tells the "new contractor" choice apart from real
		// contractors.
		long id = 0;
		MDContractor md = arrayMyData.get(position).md;
		if (md != null) {
			id = md.getID();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list offers no recycled view.
		if (convertView == null) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(ctx);
			convertView = mLayoutInflater.inflate(R.layout.client_list_item, parent, false);
		}
		final MDContractor md = arrayMyData.get(position).md;
		TextView item = convertView.findViewById(R.id.item);
		ImageView img = convertView.findViewById(R.id.image);
		// On row 0 the image, and so its listener that reads md, is hidden.
		if (position == 0) {
			item.setText(arrayMyData.get(position).name);
			img.setVisibility(View.GONE);
		} else {
			item.setText(md.getName());
			img.setVisibility(View.VISIBLE);
		}
		img.setOnClickListener(view -> ctx.startActivity(new Intent(ctx, ContractorSmeta.class).putExtra("contractor_id", md.getID())));
		return convertView;
	}

	/**
	 * These are inner classes, so each instance holds a reference to the adapter; md is null only
	 * for the placeholder.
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
