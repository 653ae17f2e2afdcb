/*
 * Shows a grid of labels and opens the activity matching the tapped cell, passing on the object ID
 * received in the starting intent. Labels come from Names_num.getNames() and target activity
 * classes from Names_num.getArray(). The two lists must stay in the same order, because the tapped
 * position indexes the class list. The options menu opens CalcVar or the preferences screen.
 */
package ru.obvador.foreman.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class JournalCalc extends BaseActivity {
    CustomGridAdapter mAdapter;
    long object_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_grid_calc);
        Intent intent = getIntent();
        // Defaults to 0 when the starting intent carries no "object_id" extra.
        object_id = intent.getLongExtra("object_id", 0);
        GridView gView = findViewById(R.id.gridView);
        // Here CustomGridAdapter is the nested, String-based class below, which shadows the MDItem
        // adapter of the same name in this package.
        mAdapter = new CustomGridAdapter(this, Names_num.getNames());
        gView.setAdapter(mAdapter);
        gView.setOnItemClickListener(itemListener);
    }

    /**
     * Uses the position rather than id, because the nested adapter's getItemId always returns 0.
     */
    AdapterView.OnItemClickListener itemListener
            = (parent, view, position, id) -> startActivity(new Intent(JournalCalc.this, Names_num.getArray().get(position)).putExtra("object_id", object_id));

    static class CustomGridAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        ArrayList<String> arrayMyData;
        Context context;

        public CustomGridAdapter(Context context, ArrayList<String> listArr) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(listArr);
        }

        public void setArrayMyData(ArrayList<String> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        public int getCount() {
            return arrayMyData.size();
        }

        public Object getItem(int position) {
            return position;
        }

        /**
         * Every cell reports ID 0, so cells are told apart only by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Шаблон экрана шаблона поста
                convertView = mLayoutInflater.inflate(R.layout.grid_item, null);
                // Создаем ViewHolder - шаблон для хранения значений экра;
                holder = new ViewHolder();
                // Only the text view is cached, as each cell shows a single label.
                holder.Item = convertView.findViewById(R.id.text);
                // Сохраняем "шаблон" в тег
                convertView.setTag(holder);
            } else {
                // Достаём из шаблона сохранённый заранее ViewHolder
                holder = (ViewHolder) convertView.getTag();
            }
            // Получаем данные по текущей позиции
            String item = arrayMyData.get(position);
            // Сеттим текст в наш шаблон из соответствующего поля хранилища
            holder.Item.setText(item);
            return convertView;
        }

        //Класс ViewHolder - "Шаблон" для List View
        static class ViewHolder {
            TextView Item;
        }

        //Метод для получения ID изображения по его имени
        public int getMipmapResIdByName(String resName) {
            // Searches only this app's package for a mipmap of that name.
            String pkgName = context.getPackageName();
            // Return 0 if not found.
            int resID = context.getResources().getIdentifier(resName, "mipmap", pkgName);
            Log.i("CustomGridView", "Res Name: " + resName + "==> Res ID = " + resID);
            return resID;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == R.id.calc) {
            // Constructing CalcVar with this activity is the whole action; the instance is not
            // kept.
            new CalcVar(this);
        } else if (itemID == R.id.pref) {
            startActivity(new Intent(this, MyPreferenceActivity.class));
        }
        // Returns false for every item, including the two handled ones, so the selection is
        // reported as not consumed.
        return false;
    }
}
