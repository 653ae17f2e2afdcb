/*
 * Shows one page of finance records for a single name: page 0 lists every record, page 1 profits
 * and page 2 expenses, each loaded from DBFin when the view is created. The page number comes from
 * the arguments that newInstance stores, and the name ID comes from a "name_id" argument. The
 * inner myListAdapter renders each record with its tag, optional note, sum and date. Tapping a row
 * opens FinInsert for that record in update mode.
 */
package ru.obvador.foreman.finance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class PagerFragListFin extends Fragment {

    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    String currency;
    myListAdapter mAdapter, mAdapter1, mAdapter2;
    DBFin mDBConnector;
    long Id, name_id;
    int UPDATE_ACTIVITY;

    /**
     * Factory that puts only the page number into the arguments bundle read by onCreateView.
     */
    static PagerFragListFin newInstance(int page) {
        final PagerFragListFin pageFragment = new PagerFragListFin();
        final Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDBConnector = new DBFin(getActivity());
        // Falls back to 0 when there is no arguments bundle. Bundle.getLong also gives 0 when the
        // key is absent.
        name_id = getArguments() != null ? getArguments().getLong("name_id") : 0;
        // All three lists are loaded on every page, though only the one matching the page number
        // is attached to the ListView.
        ArrayList<MyDataFin> arrayList = mDBConnector.listFin(name_id);
        mAdapter = new myListAdapter(getActivity(), arrayList);
        ArrayList<MyDataFin> profit = mDBConnector.list_profit(name_id);
        mAdapter1 = new myListAdapter(getActivity(), profit);
        ArrayList<MyDataFin> expense = mDBConnector.list_expense(name_id);
        mAdapter2 = new myListAdapter(getActivity(), expense);
        mAdapter.notifyDataSetChanged();
        mAdapter1.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
        currency = PrefsUtil.currency();
        ListView listView = rootView.findViewById(R.id.list);
        registerForContextMenu(listView);
        TextView empty = rootView.findViewById(R.id.empty);
        // Relies on arguments being present, as newInstance ensures. With a page number other than
        // 0, 1 or 2, no adapter is set and the empty text stays shown.
        if (getArguments().getInt(ARGUMENT_PAGE_NUMBER) == 0) {
            listView.setAdapter(mAdapter);
            // The empty text is visible by default and is hidden only when the chosen list has at
            // least one record.
            if (mAdapter.getCount() != 0) {
                empty.setVisibility(View.GONE);
            }
        }
        if (getArguments().getInt(ARGUMENT_PAGE_NUMBER) == 1) {
            listView.setAdapter(mAdapter1);
            if (mAdapter1.getCount() != 0) {
                empty.setVisibility(View.GONE);
            }
        }
        if (getArguments().getInt(ARGUMENT_PAGE_NUMBER) == 2) {
            listView.setAdapter(mAdapter2);
            if (mAdapter2.getCount() != 0) {
                empty.setVisibility(View.GONE);
            }
        }
        // The id argument is the record ID returned by myListAdapter.getItemId, not the row
        // position, so FinInsert receives the database key. It is also kept in the Id field.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), FinInsert.class);
            intent.putExtra("update", "");
            intent.putExtra("name_id", name_id);
            intent.putExtra("id", id);
            Id = id;
            startActivityForResult(intent, UPDATE_ACTIVITY);
        });
        return rootView;
    }

    /**
     * Inner, non-static class, so it can read the fragment's currency field and call getString.
     */
    class myListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context ct;
        private ArrayList<MyDataFin> arrayMyData;

        myListAdapter(Context context, ArrayList<MyDataFin> arrayMy) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMy);
            ct = context;
        }

        public void setArrayMyData(ArrayList<MyDataFin> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        public int getCount() {
            return arrayMyData.size();
        }

        /**
         * Returns the position itself, not the record. Code that needs the data uses getItemId or
         * the backing list.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            MyDataFin item = arrayMyData.get(position);
            if (item != null)
                return item.getID();
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, but its views are looked up again below on every
            // call.
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.fin_item, parent, false);
            }
            MyDataFin item = arrayMyData.get(position);
            TextView num = view.findViewById(R.id.id);
            TextView tag = view.findViewById(R.id.tag);
            TextView note = view.findViewById(R.id.note);
            TextView sum = view.findViewById(R.id.sum);
            TextView date = view.findViewById(R.id.date);
            num.setText(String.format("%s. ", position + 1));
            tag.setText(item.getTag());
            // Tags equal to the localized profit title are painted yellow, and tags equal to the
            // expense title are painted red_2.
            if (item.getTag().equals(getString(R.string.title_profit))) {
                tag.setTextColor(Color.YELLOW);
            }
            if (item.getTag().equals(getString(R.string.title_expense))) {
                tag.setTextColor(ContextCompat.getColor(ct, R.color.red_2));
            }
            // VISIBLE is set again in the else branch because a recycled view may arrive with the
            // note hidden.
            if (item.getNote().equals("")) {
                note.setVisibility(View.GONE);
            } else {
                note.setVisibility(View.VISIBLE);
                note.setText(item.getNote());
            }
            // Joined as "label: amount currency", with the amount formatted by NF.fin and the
            // currency taken from the fragment's field.
            sum.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(item.getSum()), currency));
            date.setText(item.getDate());
            return view;
        }
    } // Конец адаптера
}
