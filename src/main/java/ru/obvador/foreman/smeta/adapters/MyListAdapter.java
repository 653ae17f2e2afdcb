/*
 * Binds a list of estimate records (MDName) to RecyclerView rows and fills each row with figures
 * read live from a DBSmeta connector that the adapter opens itself. Each bind asks the connector
 * for the currency, whether the job and material groups have entries, their sums with or without a
 * ratio, extra taxes and done percentages. It hides any line whose group is empty or whose figure
 * is zero. Taps and long taps go to the ItemListener, which must be set before rows are tapped,
 * and the info button opens Details for the record. Rows whose id is in selectedIds get a
 * highlight, and onDestroy closes the connector.
 */
package ru.obvador.foreman.smeta.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

@SuppressWarnings("ConstantConditions")
public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {
	/**
	 * Group names passed to the DBSmeta queries below to choose the job side or the material side
	 * of an estimate.
	 */
	private static final String tab_JOB = "Smeta";
	private static final String tab_MAT = "Materials";
	/**
	 * Held by reference: setArrayMyData swaps it without notifying the RecyclerView, so callers
	 * must refresh the view themselves.
	 */
	ArrayList<MDName> arrayMyData;
	LayoutInflater mLayoutInflater;
	Context context;
	/**
	 * Created in the constructor and owned by this adapter; every bind queries it, and onDestroy
	 * closes it.
	 */
	DBSmeta mDBConnector;
	ItemListener listener;
	/**
	 * Record ids to highlight, compared against each row's MDName id rather than its position.
	 */
	List<Long> selectedIds = new ArrayList<>();

	public interface ItemListener {
		void onItemClick(View itemView, int position, long id);

		void onItemLongClick(View itemView, int position, long id);
	}

	public MyListAdapter(Context context, ArrayList<MDName> getArrayMyData) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		mDBConnector = new DBSmeta(context);
		setArrayMyData(getArrayMyData);
	}

	public void onDestroy() {
		mDBConnector.close();
	}

	public void setArrayMyData(ArrayList<MDName> arrayMyData) {
		this.arrayMyData = arrayMyData;
	}

	public void setOnItemClickListener(ItemListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return arrayMyData.size();
	}

	/**
	 * Delegates to ArrayList.get, so a position outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public MDName getItem(int position) {
		return arrayMyData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A null entry gives id 0, so 0 can mean a missing record as well as a record whose id is
		// 0.
		long id = 0;
		MDName md = arrayMyData.get(position);
		if (md != null) {
			id = md.getID();
		}
		return id;
	}

	@Override
	public int getItemCount() {
		return arrayMyData.size();
	}

	/**
	 * Replaces the selection and rebinds every row, so rows that were newly selected and rows that
	 * were deselected both get the right foreground.
	 */
	public void setSelectedIds(List<Long> output) {
		selectedIds = output;
		notifyDataSetChanged();
	}

	/**
	 * Looks up the row's child views once when the holder is created, so binding does not search
	 * the layout again.
	 */
	static class MyViewHolder extends RecyclerView.ViewHolder {
		TextView num;
		TextView name;
		TextView client;
		TextView total_job;
		TextView total_mat;
		TextView all;
		TextView dop;
		TextView total;
		TextView done_job;
		TextView done_mat;
		TextView date;
		ImageView image_pay;
		Button det;
		FrameLayout rootView;

		MyViewHolder(View itemView) {
			super(itemView);
			num = itemView.findViewById(R.id.num_smeta);
			name = itemView.findViewById(R.id.name_smeta);
			client = itemView.findViewById(R.id.client);
			total_job = itemView.findViewById(R.id.total_job);
			total_mat = itemView.findViewById(R.id.total_mat);
			all = itemView.findViewById(R.id.all);
			dop = itemView.findViewById(R.id.dop);
			total = itemView.findViewById(R.id.total);
			done_job = itemView.findViewById(R.id.done_job);
			done_mat = itemView.findViewById(R.id.done_mat);
			date = itemView.findViewById(R.id.date_smeta);
			image_pay = itemView.findViewById(R.id.image);
			det = itemView.findViewById(R.id.info);
			rootView = itemView.findViewById(R.id.root_view);
		}
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(R.layout.smeta_name_item_, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Every figure is read from the database on each bind, so scrolling runs these queries
		// again for each row that comes into view.
		final MDName name = arrayMyData.get(position);
		final long id = name.getID();
		String ms_currency = mDBConnector.Cur(id);
		int job,mat;
		// Each flag is 1 when the group has any entries and 0 when it is empty; as ints they can
		// be combined later with a bitwise AND.
		job = mDBConnector.QuantEstGroup(tab_JOB, id) != 0 ? 1 : 0;
		mat = mDBConnector.QuantEstGroup(tab_MAT, id) != 0 ? 1 : 0;
		// A stored ratio of 1.2 gives 1, so the line shows the raw sum, the ratio text and the
		// adjusted sum; a ratio of exactly 1 gives 0 and shows only the adjusted sum.
		final int ratio_job = name.getRatio_job() != 1 ? 1 : 0;
		final int ratio_mat = name.getRatio_mat() != 1 ? 1 : 0;
		// Numbering is 1-based, so position 0 shows "1. ".
		holder.num.setText(String.format("%s. ", (position + 1)));
		holder.name.setText(name.getName());
		long finalId = id;
		// The lambdas capture the position and id at bind time and pass both to the listener.
		holder.rootView.setOnClickListener(view -> listener.onItemClick(holder.rootView, position, finalId));
		holder.rootView.setOnLongClickListener(v -> {
			// Returning true consumes the long press, so no ordinary click fires after it.
			listener.onItemLongClick(holder.rootView, position, finalId);
			return true;
		});
		// A client id below 1 means no client is linked and hides the line; otherwise the client's
		// name is looked up by that id.
		if (name.getClientID() < 1)
			holder.client.setVisibility(View.GONE);
		else {
			if (name.getClientID() < 1) {
				holder.client.setVisibility(View.GONE);
			} else {
				holder.client.setVisibility(View.VISIBLE);
				holder.client.setText(String.format("%s: %s", context.getString(R.string.client), mDBConnector.selectClient(name.getClientID()).getClientName()));
			}
		}
		// Passes the record id under "name_id" for Details to load.
		holder.det.setOnClickListener(view -> context.startActivity(new Intent(context, Details.class).putExtra("name_id", id)));
		if (job != 0) {
			holder.total_job.setVisibility(View.VISIBLE);
			String temp_job;
			if (ratio_job != 0) {
				temp_job = String.format("%s: %s %s = %s %s", context.getString(R.string.jobs), NF.fin(mDBConnector.SumEst(tab_JOB, id)), mDBConnector.RatioTxt(tab_JOB, id), NF.fin(mDBConnector.SumEstR(tab_JOB, id)), ms_currency);
			} else {
				temp_job = String.format("%s: %s %s", context.getString(R.string.jobs), NF.fin(mDBConnector.SumEstR(tab_JOB, id)), ms_currency);
			}
			holder.total_job.setText(temp_job);
		} else holder.total_job.setVisibility(View.GONE);
		if (mat != 0) {
			holder.total_mat.setVisibility(View.VISIBLE);
			String temp_mat;
			if (ratio_mat != 0) {
				temp_mat = String.format("%s: %s %s = %s %s", context.getString(R.string.materials), NF.fin(mDBConnector.SumEst(tab_MAT, id)), mDBConnector.RatioTxt(tab_MAT, id), NF.fin(mDBConnector.SumEstR(tab_MAT, id)), ms_currency);
			} else {
				temp_mat = String.format("%s: %s %s", context.getString(R.string.materials), NF.fin(mDBConnector.SumEstR(tab_MAT, id)), ms_currency);
			}
			holder.total_mat.setText(temp_mat);
		} else holder.total_mat.setVisibility(View.GONE);
		// The combined total appears only when both groups have entries: job 1 & mat 0 gives 0 and
		// hides it, since it would only repeat the single total.
		if ((job&mat) != 0) {
			holder.all.setVisibility(View.VISIBLE);
			holder.all.setText(String.format("%s: %s %s", context.getString(R.string.all_sum), NF.fin(mDBConnector.SumEstR(tab_JOB, id) + mDBConnector.SumEstR(tab_MAT, id)), ms_currency));
		} else holder.all.setVisibility(View.GONE);
		// The taxes sum is queried twice, once for the test and once for the text.
		if (mDBConnector.SumTaxes(id) != 0) {
			holder.dop.setVisibility(View.VISIBLE);
			holder.dop.setText(String.format("%s: %s %s", context.getString(R.string.additionally), NF.fin(mDBConnector.SumTaxes(id)), ms_currency));
		} else holder.dop.setVisibility(View.GONE);
		// The estimate total is always shown and comes from EstUtil.taxes_est rather than from the
		// connector sums.
		holder.total.setText(String.format("%s: %s %s", context.getString(R.string.estimate_sum), NF.fin(EstUtil.taxes_est(id, true, true).getSum_total()), ms_currency));
		// The done lines depend on the raw sum being non-zero, not on the entry count used for the
		// totals above.
		if (mDBConnector.SumEst(tab_JOB, id) != 0) {
			holder.done_job.setVisibility(View.VISIBLE);
			holder.done_job.setText(String.format("%s: %s %s = %s", context.getString(R.string.done_job), NF.num(mDBConnector.percent_done(tab_JOB, id)), context.getString(R.string.unit_percent), NF.fin(mDBConnector.Sum_done(tab_JOB, id))));
		} else holder.done_job.setVisibility(View.GONE);
		if (mDBConnector.SumEst(tab_MAT, id) != 0) {
			holder.done_mat.setVisibility(View.VISIBLE);
			holder.done_mat.setText(String.format("%s: %s %s = %s", context.getString(R.string.done_mat), NF.num(mDBConnector.percent_done(tab_MAT, id)), context.getString(R.string.unit_percent), NF.fin(mDBConnector.Sum_done(tab_MAT, id))));
		} else holder.done_mat.setVisibility(View.GONE);
		holder.date.setText(PrefsUtil.sdf_date_min().format(name.getDate()));
		// The paid icon shows only when getPay is exactly 1.
		if (name.getPay() == 1) holder.image_pay.setVisibility(View.VISIBLE);
		else holder.image_pay.setVisibility(View.GONE);
		// Unselected rows are reset to a transparent foreground because a recycled holder may
		// still carry another row's highlight.
		if (selectedIds.contains(id))
			holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.select_item)));
		else
			holder.rootView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
	}
}
