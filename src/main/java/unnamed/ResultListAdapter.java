/*
 * Turns a list of calculator Result objects into history rows and reuses row views. A tap on a row
 * sends that row's answer, without separators, to the listener that the fragment holds.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calculator2.Result;
import ru.obvador.foreman.calculator2.view.ResultListFragment;

/**
 * The calculator's history rows: the expression and "= answer". A tap on a row hands its answer
 * to the fragment's UnitSelectListener.
 */
public class ResultListAdapter extends BaseAdapter {
    private final ResultListFragment fragment;
    private final List<Result> results;

    @SuppressWarnings("unchecked")
    public ResultListAdapter(ResultListFragment fragment, List results) {
        this.fragment = fragment;
        // The list is kept by reference, not copied, so the rows follow later changes to it once
        // the adapter is notified.
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id is not stable when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.calc_history_item, parent, false);
        Result r = results.get(position);
        ((TextView) convertView.findViewById(R.id.calc_query)).setText(r.getTextQuery());
        ((TextView) convertView.findViewById(R.id.calc_answer)).setText("= " + r.getTextAnswer());
        // The listener is set again on every bind because a recycled view still carries the
        // listener of the row it showed before. Each call captures its own r.
        convertView.setOnClickListener(v -> fragment.unitSelectListener.onUnitSelected(r.getAnswerWithoutSep()));
        return convertView;
    }
}
