/*
 * Opens the database only to read the object's name for the title, then closes it at once. The
 * section list comes from Enum_obj.getArray() and is kept in menu, so a tapped position maps back
 * to its target class. Every section is started with the same object_id.
 */
package ru.obvador.foreman.objects.est;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.adapters.Enum_obj;
import ru.obvador.foreman.objects.adapters.MDMenu;
import ru.obvador.foreman.objects.db.DBObjects;

/**
 * One object's screen: the object's name as the title and its sections (Enum_obj: estimates,
 * calculations, finance, notes), each opened for this object through the "object_id" extra.
 */
public class ObjectInfo extends BaseActivity {

    long object_id;
    ArrayList<MDMenu> menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list);
        // 0 when the extra is missing.
        object_id = getIntent().getLongExtra("object_id", 0);
        DBObjects db = new DBObjects(this);
        setTitle(db.selectObject(object_id).getName());
        db.close();
        // The list is fixed, so the add button and empty text of name_list are hidden.
        findViewById(R.id.add).setVisibility(View.GONE);
        findViewById(R.id.empty).setVisibility(View.GONE);

        menu = Enum_obj.getArray();
        ArrayList<String> names = new ArrayList<>();
        for (MDMenu m : menu) names.add(m.getName());
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.smeta_list_item, R.id.Text, names));
        // The position indexes menu, which has the same order as the names given to the adapter.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, menu.get(position).getCls()).putExtra("object_id", object_id)));
    }
}
