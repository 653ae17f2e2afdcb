/*
 * Supplies a list view with TypeRes rows, each shown in the result_item layout as a name beside a
 * styled result. The list is held by reference, so swapping it with setArrayMyData changes what
 * later getCount and getView calls see.
 */
package ru.obvador.foreman.calc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;

public class MyAdapter extends BaseAdapter {

    LayoutInflater mLayoutInflater;
    ArrayList<TypeRes> arrayMyData;

    public MyAdapter(Context context, ArrayList<TypeRes> ArrayData) {
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(ArrayData);
    }

    public void setArrayMyData(ArrayList<TypeRes> ArrayData) {
        this.arrayMyData = ArrayData;
    }

    @Override
    public int getCount() {
        return arrayMyData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayMyData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and only their two texts are overwritten.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.result_item,
                    parent, false);
        }

        TextView name = convertView.findViewById(R.id.text1);
        TextView result = convertView.findViewById(R.id.text2);

        name.setText(arrayMyData.get(position).name);
        result.setText(arrayMyData.get(position).getRes());
        return convertView;
    }
}
