/*
 * Renders TypV entries into room_item rows showing an add or remove icon, the name, and a volume
 * line of the form a м * b м * c м = v м³ - count шт. Three formatters are used: NF.num for a, b
 * and count, NF.v for c, and NFV.num for v, so the third dimension and the volume can appear in a
 * different number format from the rest. The volume comes from the entry and is not recomputed
 * from its three dimensions.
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
import ru.obvador.foreman.converter.TypV;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.filters.NFV;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class mListAdapterV extends BaseAdapter{

        LayoutInflater mLayoutInflater;
        ArrayList<TypV> arrayMyData;

        public mListAdapterV(Context context, ArrayList<TypV> ArrayData) {
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(ArrayData);
    }

    public void setArrayMyData(ArrayList<TypV> ArrayData) {
        this.arrayMyData = ArrayData;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position, not the TypV.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.room_item,
                    parent, false);
        }

        TypV val = arrayMyData.get(position);

        String pos = val.getPos();
        String name = val.getName();
        String a = NF.num(Float.valueOf(val.getA()));
        String b = NF.num(Float.valueOf(val.getB()));
        String c = NF.v(Float.valueOf(val.getC()));
        String v = NFV.num(Float.valueOf(val.getV()));
        String count = NF.num(val.getQuantity());

        ImageView id = convertView.findViewById(R.id.id);
        TextView title = convertView.findViewById(R.id.name);
        TextView contacts = convertView.findViewById(R.id.a);

        // Only "+" selects the add icon; pos must not be null, since equals is called on it.
        id.setImageResource(pos.equals("+") ? R.drawable.ic_add_24dp : R.drawable.ic_remove_24dp);
        title.setText(name);
        // The superscript 3 marks cubic metres. With a=2, b=3, c=0.5 and a stored v of 3, the row
        // reads 2 м * 3 м * 0.5 м = 3 м³, with each number shown as its formatter renders it.
        contacts.setText(ViewUtils.fromHtml(String.format("<a><font color='yellow'> %s </font>  <font color='#FFFFFF'> м *</font><font color='yellow'> %s </font>  <font color='#FFFFFF'> м *</font><font color='yellow'> %s </font>  <font color='#FFFFFF'> м = </font><font color='yellow'> %s </font>  <font color='#FFFFFF'> м<sup><small>3</small></sup> -</font><font color='yellow'> %s </font>  <font color='#FFFFFF'> шт.</font> </a>", a, b, c, v, count)));
        return convertView;
    }
}
