/*
 * DialogFragment version of the price form. It reads the entry from its arguments Bundle, lets the
 * user edit text, unit and price, and on OK inserts or updates it through DBSmeta. After saving,
 * it asks the host activity to refresh whichever list fragment is present, ListText or
 * ListTextPrice. Every click ends with dismiss, and the dismiss handler closes the database
 * connection.
 */
package ru.obvador.foreman.smeta.price;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListText;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class PriceDialog extends DialogFragment implements View.OnClickListener {

	private static final String tab_JOB_BASE = "Base";
	DBSmeta mDBConnector;
	TextView items;
	private EditText price;
	SpinnerET measure;
	long ID;
	private String item;
	private EditText text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context ctx = getActivity();
		mDBConnector = new DBSmeta(ctx);
		String currency = PrefsUtil.currency();

		View v = inflater.inflate(R.layout.smeta_price, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
		items = (TextView) v.findViewById(R.id.item);
		text = (EditText) v.findViewById(R.id.text);
		measure = (SpinnerET) v.findViewById(R.id.measure);
		price = (EditText) v.findViewById(R.id.price);

		TextView res = (v.findViewById(R.id.currency));
		res.setText(currency);
		ArrayAdapter<String> spinnerAdapter_measure = new ArrayAdapter<>(requireActivity(),
				android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
		measure.setAdapter(spinnerAdapter_measure);

		// An ID of -1, which is also the default when "id" is absent, marks a new entry. The item
		// label is kept in item and shown in a TextView, so it is not edited here.
		ID = requireArguments().getLong("id", -1);
		item = requireArguments().getString("item");
		items.setText(item);
		text.setText(requireArguments().getString("text"));
		measure.setText(requireArguments().getString("measure"));
		price.setText(requireArguments().getString("price"));
		Objects.requireNonNull(getDialog()).setTitle(getString(R.string.price));

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// The non-short-circuit | evaluates both lengths, and either field being empty blocks
			// saving.
			boolean nullisempty = text.length() == 0 | measure.length() == 0;
			if (nullisempty) {
				ViewUtils.toastLong(getActivity(), R.string.error_no_value);
				return;
			}
			// Unlike Price, the duplicate check also runs on edits, but only when the text was
			// changed, so the entry's own row does not count as a duplicate.
			if ((ID == -1 || !text.getText().toString().equals(requireArguments().getString("text")))
					&& mDBConnector.duplicatePriceText(tab_JOB_BASE, item, text.getText().toString())) {
				ViewUtils.toastLong(getActivity(), R.string.error_item_exists);
				return;
			}
			// Unlike Price, an empty price is saved as the empty string rather than "0".
			MDPrice md = new MDPrice(ID, item, text.getText().toString(),
					measure.getText().toString(), price.getText().toString());
			if (ID != -1)
				mDBConnector.updatePrice(tab_JOB_BASE, md);
			else
				mDBConnector.insertPriceJob(md);

			ViewUtils.toastLong(getActivity(), R.string.ok);
			// The refresh casts the host activity based on which fragment tag is present, so the
			// dialog has to be shown from the activity that owns that fragment.
			if (getParentFragmentManager().findFragmentByTag("ListText") != null)
				Objects.requireNonNull(((ListText) getActivity())).updateList();
			if (getParentFragmentManager().findFragmentByTag("ListTextPrice") != null)
				Objects.requireNonNull(((ListTextPrice) getActivity())).updateList();
		}
		// Runs for any clicked view, including after a successful save.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Closes the DBSmeta opened in onCreateView.
		mDBConnector.close();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}
