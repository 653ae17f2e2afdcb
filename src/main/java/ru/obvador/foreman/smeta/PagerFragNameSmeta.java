/*
 * Shows one tab page of MDName rows: the int argument under ARG_SECTION_NUMBER picks which of
 * three DBSmeta lists (names, names_pay or names_archive) feeds the ListView. Tapping a row starts
 * ListEst with that row's ID as the long extra "name_id". The inner adapter draws each row by
 * querying DBSmeta again for currency, work and material sums, completion percent, ratio state,
 * prepayment and client, so every drawn row costs several database calls. The currency field is
 * shared by all rows and is rewritten by each getView call before that row's texts use it.
 */
package ru.obvador.foreman.smeta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.est.ListEst;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class PagerFragNameSmeta extends Fragment{
	/**
	 * The fragment must be created with an arguments Bundle: onCreateView calls getArguments()
	 * without a null check. A missing key reads as 0, which matches none of the branches, so no
	 * adapter is set and the empty text stays visible.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * These two table names are passed to every DBSmeta query to choose between the work group and
     * the materials group.
     */
    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
	DBSmeta mDBConnector;
	myListAdapter mAdapter, mAdapter1, mAdapter2;
	/**
	 * Shared by all rows and overwritten in getView for each row, so it is only valid for the row
	 * being drawn.
	 */
	String currency;
	Context mContext;
	long name_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mDBConnector = new DBSmeta(mContext);

		// All three lists are loaded from the database, each with an empty-string argument, even
		// though only one of them is shown.
		mAdapter = new myListAdapter(mContext, mDBConnector.names(""));
		mAdapter1 = new myListAdapter(mContext, mDBConnector.names_pay(""));
		mAdapter2 = new myListAdapter(mContext, mDBConnector.names_archive(""));

		mAdapter.notifyDataSetChanged();
		mAdapter1.notifyDataSetChanged();
		mAdapter2.notifyDataSetChanged();

		View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
		ListView lv = (ListView) rootView.findViewById(R.id.list);
		// Registers the list so that a long press on a row can open a context menu.
		registerForContextMenu(lv);
		TextView empty_text =  rootView.findViewById(R.id.empty);
		if (getArguments().getInt(ARG_SECTION_NUMBER) == 1){
			lv.setAdapter(mAdapter);
			// The empty-state text is hidden only when the chosen list has at least one row.
			if (mAdapter.getCount() != 0)
				empty_text.setVisibility(View.GONE);;
		} else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2){
			lv.setAdapter(mAdapter1);
			if (mAdapter1.getCount() != 0)
				empty_text.setVisibility(View.GONE);;
		} else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3){
			lv.setAdapter(mAdapter2);
			if (mAdapter2.getCount() != 0)
				empty_text.setVisibility(View.GONE);;
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id here comes from the adapter's getItemId, which is the MDName ID, or 0 for
				// a null entry.
				name_id = id;
				startActivity(new Intent(mContext, ListEst.class)
						.putExtra("name_id", name_id));
			}

		});
		return rootView;
	}

	/**
	 * An inner class, so it reads the outer fragment's mDBConnector and writes its currency field.
	 */
	class myListAdapter extends BaseAdapter {
		private ArrayList<MDName> arrayMyData;
		private LayoutInflater mLayoutInflater;

		public myListAdapter(Context context, ArrayList<MDName> list) {
			mLayoutInflater = LayoutInflater.from(context);
			setArrayMyData(list);
		}

		public void setArrayMyData(ArrayList<MDName> list) {
			// Keeps the caller's list reference, so later changes to that list show up only after
			// notifyDataSetChanged.
			this.arrayMyData = list;
		}

		@Override
		public int getCount() {
			return arrayMyData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the MDName; the click handler relies on
			// getItemId instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			MDName myData = arrayMyData.get(position);

			if(myData!=null) {
				return arrayMyData.get(position).getID();
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View myView;
			
			MDName myData = arrayMyData.get(position);
			
			long ID = arrayMyData.get(position).getID();

			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a new row is inflated.
			if (convertView == null) {
				myView = mLayoutInflater.inflate(R.layout.smeta_name_item,
						parent, false);

				holder = new ViewHolder();
				holder.lay_job = (LinearLayout) myView.findViewById(R.id.lay_job);
				holder.lay_mat = (LinearLayout) myView.findViewById(R.id.lay_mat);
				holder.num = (TextView) myView.findViewById(R.id.num_smeta);
				holder.name = (TextView) myView.findViewById(R.id.name_smeta);
				holder.client = (TextView) myView.findViewById(R.id.client);
				holder.total_job = (TextView) myView.findViewById(R.id.total_job);
				holder.total_mat = (TextView) myView.findViewById(R.id.total_mat);
				holder.total = (TextView) myView.findViewById(R.id.total);
				holder.prepay = (TextView) myView.findViewById(R.id.prepay);
                holder.date = (TextView) myView.findViewById(R.id.date_smeta);
				holder.image_pay = (ImageView) myView.findViewById(R.id.image);
				holder.ratio_img_job = (ImageView) myView.findViewById(R.id.ratio_img);
				holder.ratio_img_mat = (ImageView) myView.findViewById(R.id.ratio_img2);
				myView.setTag(holder);
			} else {
				myView = convertView;
				holder = (ViewHolder) myView.getTag();
			}

			// Numbering is 1-based: position 0 is shown as "1. ".
			holder.num.setText(String.format("%s. ", position + 1));
			holder.name.setText(myData.getName());
			currency = mDBConnector.Cur(ID);

			// A group section is shown only when the group has a non-zero count; a ratio flag is
			// true when RatioText returns an empty string, and in that case the ratio icon is
			// hidden.
			boolean quant_job = mDBConnector.QuantEstGroup(tab_JOB, ID) != 0;
			boolean quant_mat = mDBConnector.QuantEstGroup(tab_MAT, ID) != 0;
			boolean ratio_job = mDBConnector.RatioText(tab_JOB, ID).equals("");
			boolean ratio_mat = mDBConnector.RatioText(tab_MAT, ID).equals("");
			if (quant_job){
				holder.lay_job.setVisibility(View.VISIBLE);
				holder.total_job.setText(String.format("Работы: %s %s", NF.fin(mDBConnector.SumEstR(tab_JOB, ID)), currency));
				String done = "";
				// The amount in brackets is added only when the completed sum is non-zero;
				// otherwise the line ends after the percent sign.
				if (mDBConnector.Sum_done(tab_JOB, ID) != 0)
					done = String.format ("(%s %s)", NF.fin(mDBConnector.Sum_done(tab_JOB, ID)), currency);
				String percent = "";
				if (mDBConnector.QuantEstGroup(tab_JOB, ID) != 0)
					percent = String.format ("\nВыполнено: %s %s %s", NF.fin(mDBConnector.percent_done(tab_JOB, ID)), "%", done);
				holder.total_job.append(percent);
				if (!ratio_job) {
					holder.ratio_img_job.setVisibility(View.VISIBLE);
					// A ratio below 1 shows the discount icon and anything else shows the raise
					// icon: for example 0.9 gives discount, while 1.0 and 1.2 give raise.
					holder.ratio_img_job.setImageDrawable(myData.getRatio_job() < 1 ? getResources().getDrawable(R.drawable.discount) : getResources().getDrawable(R.drawable.raise));
				} else holder.ratio_img_job.setVisibility(View.GONE);
			} else holder.lay_job.setVisibility(View.GONE);
			if (quant_mat){
				holder.lay_mat.setVisibility(View.VISIBLE);
				holder.total_mat.setText(String.format("Материалы: %s %s", NF.fin(mDBConnector.SumEstR(tab_MAT, ID)), currency));
				String done2 = "";
				if (mDBConnector.Sum_done(tab_MAT, ID) != 0)
					done2 = String.format ("(%s %s)", NF.fin(mDBConnector.Sum_done(tab_MAT, ID)), currency);
				String percent2 = "";
				if (mDBConnector.QuantEstGroup(tab_MAT, ID) != 0)
					percent2 = String.format ("\nВыполнено: %s %s %s", NF.fin(mDBConnector.percent_done(tab_MAT, ID)), "%", done2);
				holder.total_mat.append(percent2);
				if (!ratio_mat) {
					holder.ratio_img_mat.setVisibility(View.VISIBLE);
					holder.ratio_img_mat.setImageDrawable(myData.getRatio_mat() < 1 ? getResources().getDrawable(R.drawable.discount) : getResources().getDrawable(R.drawable.raise));
				} else holder.ratio_img_mat.setVisibility(View.GONE);
			} else holder.lay_mat.setVisibility(View.GONE);
			// The combined line appears only when both groups have rows, and it shows the work sum
			// plus the materials sum; with only one group present that group's own line already
			// gives the total.
			if (quant_job & quant_mat) {
				holder.total.setVisibility(View.VISIBLE);
				holder.total.setText(String.format("Общая сумма: %s %s", NF.fin(mDBConnector.SumEstR(tab_JOB, ID) + mDBConnector.SumEstR(tab_MAT, ID)), currency));
			} else holder.total.setVisibility(View.GONE);

			// The prepayment line needs both pay == 0 and at least one entry from selectPay for
			// this ID.
			boolean isnt_archive = myData.getPay() == 0;
			boolean is_prepay = mDBConnector.selectPay(ID).size() != 0;
			boolean pay_prepay = isnt_archive & is_prepay;
			if (pay_prepay) {
				holder.prepay.setVisibility(View.VISIBLE);
				holder.prepay.setText(String.format("Аванс: %s %s",
						NF.fin(mDBConnector.sum_prepay(ID)), currency));
			} else holder.prepay.setVisibility(View.GONE);

			// The date is formatted with the formatter that PrefsUtil.sdf_date_min() returns.
			holder.date.setText(PrefsUtil.sdf_date_min().format(myData.getDate()));
			// Client IDs below 1 mean there is no client; otherwise the row shows the client's name.
			if (myData.getClientID() < 1) {
				holder.client.setVisibility(View.GONE);
			} else if (myData.getClientID() < 1) {
				holder.client.setVisibility(View.GONE);
			} else {
				holder.client.setVisibility(View.VISIBLE);
				// The client's name is looked up by ID on each bind.
				holder.client.setText(String.format("Заказчик: %s", mDBConnector.selectClient(myData.getClientID()).getClientName()));
			}

			// Only pay == 1 shows the pay image; every other value hides it.
			if (myData.getPay() == 1)
				holder.image_pay.setVisibility(View.VISIBLE);
			else
				holder.image_pay.setVisibility(View.GONE);

			return myView;
		}
		
		/**
		 * Caches the row's child views so that rebinding a recycled row skips the lookups.
		 */
		class ViewHolder {
			TextView num, name, total_job, total_mat, total, date, prepay, client;
			ImageView image_pay, ratio_img_job, ratio_img_mat;
			LinearLayout lay_job, lay_mat;
		}

	}
}
