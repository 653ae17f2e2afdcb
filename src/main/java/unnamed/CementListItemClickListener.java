/*
 * Turns a tap on a CementList row into an edit: it records the row's position on the list and
 * sends the row's sizes, name and quantity to CementVol through CementList's shared intent.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ru.obvador.foreman.calc.cement.CementList;
import ru.obvador.foreman.converter.TypV;

/**
 * Row click of CementList: opens CementVol filled with the row's values to edit it (request 2).
 */
public class CementListItemClickListener implements AdapterView.OnItemClickListener {
    private final CementList list;

    public CementListItemClickListener(CementList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored on CementList before the launch, so it holds the edited row's position while
        // CementVol is open.
        list.editIndex = position;
        TypV row = CementList.arr_cem.get(position);
        // The intent is reused across taps; these keys overwrite the extras that a previous launch
        // left.
        list.intent.putExtra("l", row.getA());
        list.intent.putExtra("w", row.getB());
        list.intent.putExtra("h", row.getC());
        list.intent.putExtra("name", row.getName());
        list.intent.putExtra("kol", row.getQuantity());
        list.startActivityForResult(list.intent, 2);
    }
}
