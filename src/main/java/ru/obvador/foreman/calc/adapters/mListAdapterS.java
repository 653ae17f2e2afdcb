/*
 * Renders TypS entries into room_item rows showing an add or remove icon, the name, and a line of
 * the form a м * b м = s м² - count шт. The area s is read from the entry and not computed here,
 * so the row shows whatever the entry stores. Each number is formatted with NF.num and the HTML
 * template is converted by ViewUtils.fromHtml.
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
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class mListAdapterS extends BaseAdapter {

    LayoutInflater mLayoutInflater;
    private ArrayList<TypS> arrayMyData;

    public mListAdapterS(Context context, ArrayList<TypS> ArrayData) {
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(ArrayData);
    }

    public void setArrayMyData(ArrayList<TypS> ArrayData) {
        this.arrayMyData = ArrayData;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }

    @Override
    public Object getItem(int position) {
        // As in the other row adapters here, getItem hands back the position, not the TypS.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.room_item,
                    parent, false);
        }

        TypS val = arrayMyData.get(position);

        String name = val.getName();
        String a = NF.num(Float.valueOf(val.getA()));
        String b = NF.num(Float.valueOf(val.getB()));
        String s = NF.num(Float.valueOf(val.getS()));
        String count = NF.num(val.getQuantity());

        ImageView id = convertView.findViewById(R.id.id);
        TextView title = convertView.findViewById(R.id.name);
        TextView contacts = convertView.findViewById(R.id.a);

        // The sign "+" gives the add icon and every other value gives the remove icon.
        id.setImageResource(val.getPos().equals("+") ? R.drawable.ic_add_24dp : R.drawable.ic_remove_24dp);
        title.setText(name);
        // The sup and small tags draw the squared-metre mark. For a=2, b=3, s=6 and count=1 the
        // row reads 2 м * 3 м = 6 м² - 1 шт., with each number as NF.num formats it.
        contacts.setText(ViewUtils.fromHtml(String.format("<a><font color='yellow'> %s </font>  <font color='#FFFFFF'> м *</font><font color='yellow'> %s </font>  <font color='#FFFFFF'> м = </font><font color='yellow'> %s </font>  <font color='#FFFFFF'> м<sup><small>2</small></sup> -</font><font color='yellow'> %s </font>  <font color='#FFFFFF'> шт.</font> </a>", a, b, s, count)));
        return convertView;
    }
}
