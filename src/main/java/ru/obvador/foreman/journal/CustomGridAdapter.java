/*
 * Adapts a list of MDItem records to rows that show the item text and a record count. Each row's
 * views are cached in a ViewHolder stored in the view's tag. Besides the ID, the adapter exposes
 * each record's table name by position and can look up a mipmap resource ID by name.
 */
package ru.obvador.foreman.journal;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;

public class CustomGridAdapter extends BaseAdapter {
    LayoutInflater mLayoutInflater;
    ArrayList<MDItem> arrayMyData;
    Context context;

    public CustomGridAdapter(Context context, ArrayList<MDItem> listArr) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        setArrayMyData(listArr);
    }

    public void setArrayMyData(ArrayList<MDItem> arrayMyData) {
        this.arrayMyData = arrayMyData;
    }

    public int getCount() {
        return arrayMyData.size();
    }

    /**
     * Returns the position itself rather than the MDItem.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Gives the record's ID, or 0 for a null list entry.
     */
    public long getItemId(int position) {
        MDItem item = arrayMyData.get(position);
        if (item != null)
            return item.getID();
        return 0;
    }

    /**
     * An empty string stands for a null entry, matching the 0 that getItemId returns.
     */
    public String getTable(int position) {
        MDItem item = arrayMyData.get(position);
        if (item != null)
            return item.getTable();
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Шаблон экрана шаблона поста
            convertView = mLayoutInflater.inflate(R.layout.journal_list_item, null);
            // Создаем ViewHolder - шаблон для хранения значений экра;
            holder = new ViewHolder();
            holder.Item = convertView.findViewById(R.id.item);
            holder.Count = convertView.findViewById(R.id.count);
            // Сохраняем "шаблон" в тег
            convertView.setTag(holder);
        } else {
            // Достаём из шаблона сохранённый заранее ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        // Получаем данные по текущей позиции
        MDItem item = arrayMyData.get(position);
        // Сеттим текст в наш шаблон из соответствующего поля хранилища
        holder.Item.setText(item.getItem());
        // Formats the count with the default locale, so a count of 7 shows as "Записей: 7".
        holder.Count.setText(String.format(Locale.getDefault(), "Записей: %d", item.getCount()));
        return convertView;
    }

    //Класс ViewHolder - "Шаблон" для List View
    static class ViewHolder {
        ImageView flagView;
        TextView Item, Count;
    }

    //Метод для получения ID изображения по его имени
    public int getMipmapResIdByName(String resName) {

        // The lookup searches only this app's own package.
        String pkgName = context.getPackageName();
        // Return 0 if not found.
        int resID = context.getResources().getIdentifier(resName, "mipmap", pkgName);
        // Logs the requested name and the resulting ID at info level on every lookup.
        Log.i("CustomGridView", "Res Name: " + resName + "==> Res ID = " + resID);
        return resID;
    }
}
