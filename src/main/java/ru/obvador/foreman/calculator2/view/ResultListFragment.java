/*
 * Shows the Calculator's result list in a list fragment through a ResultListAdapter. onAttach
 * stores the host context and requires the host to implement UnitSelectListener. onActivityCreated
 * then uses that context to fetch the list, so attach must happen first, which the fragment
 * lifecycle guarantees. refresh redraws the list and moves it to the last item.
 */
package ru.obvador.foreman.calculator2.view;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.List;

import ru.obvador.foreman.calculator2.Calculator;

import unnamed.ResultListAdapter;
import unnamed.ScrollToLastItem;
import unnamed.UnitSelectListener;

public class ResultListFragment  extends ListFragment {


public Context context;
public List resultList;
    public UnitSelectListener unitSelectListener;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context is the one stored in onAttach, which runs before this callback.
        resultList = Calculator.getCalculator(context).getResultList();
        ResultListAdapter adapter = new ResultListAdapter(this, resultList);
        setListAdapter(adapter);
        refresh(true);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A failed cast is rethrown with a message naming the host, so an unsuitable host
            // fails as soon as it attaches.
            unitSelectListener = (UnitSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UnitSelectListener");
        }
    }

    public void refresh(boolean scrollToBottom) {
        // Until onActivityCreated sets the adapter, refresh does nothing.
        if (getListAdapter() == null)
            return;

        // refresh
        ((ResultListAdapter)getListAdapter()).notifyDataSetChanged();

        // When true, the jump is posted to the list view and runs later. When false, it smoothly
        // scrolls to index count-1, so 5 items scroll to position 4.
        if (scrollToBottom) {
            // scroll to last item
            getListView().post(new ScrollToLastItem(this));
        } else {
            // smooth scroll to new last item
            getListView().smoothScrollToPosition(getListAdapter().getCount() - 1);
        }
    }

}
