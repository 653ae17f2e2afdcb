/*
 * Renders TypP entries into room_item rows. Each row shows an add or remove icon picked by the
 * entry's sign, the entry's name, and a styled line built from its length value and quantity. Both
 * numbers are formatted with NF.num, placed into an HTML template and converted by
 * ViewUtils.fromHtml.
 */
package ru.obvador.foreman.calc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class mListAdapterPer extends BaseAdapter {

    LayoutInflater mLayoutInflater;
    ArrayList<TypP> arrayMyData;

    public mListAdapterPer(Context context, ArrayList<TypP> ArrayData) {
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(ArrayData);
    }

    public void setArrayMyData(ArrayList<TypP> ArrayData) {
        this.arrayMyData = ArrayData;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself rather than the TypP, so callers get an Integer
        // back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.room_item,
                    parent, false);
        }

        TypP val = arrayMyData.get(position);

        String name = val.getName();
        String perim = NF.num(Float.valueOf(val.getA()));
        String count = NF.num(val.getQuantity());

        ImageView id = convertView.findViewById(R.id.id);
        TextView title = convertView.findViewById(R.id.name);
        TextView contacts = convertView.findViewById(R.id.a);

        // Only the exact string "+" picks the add icon; any other sign shows the remove icon, and
        // a null sign would throw here.
        id.setImageResource(val.getPos().equals("+") ? R.drawable.ic_add_24dp : R.drawable.ic_remove_24dp);
        title.setText(name);
        // Numbers are drawn in yellow and the unit labels п.м. and шт. in white, so a length of 12
        // and a quantity of 2 read as 12 п.м. - 2 шт. in NF.num's format.
        contacts.setText(ViewUtils.fromHtml(String.format("<a><font color='yellow'> %s </font>  <font color='#FFFFFF'> п.м. -</font><font color='yellow'> %s </font>  <font color='#FFFFFF'> шт.</font> </a>", perim, count)));
        return convertView;
    }
}
