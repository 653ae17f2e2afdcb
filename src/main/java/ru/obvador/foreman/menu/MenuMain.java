/*
 * Main menu: a ListView of section names, each row opening its activity. The names and the MDMenu
 * entries are built in the same order, so a row position indexes both lists. On first creation
 * only, a file passed as the intent's data is handed to ImportShare. The news dialog is also shown
 * then, when there is news text and the stored version is older than the installed one.
 */
package ru.obvador.foreman.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.app.SubAct;
import ru.obvador.foreman.objects.adapters.Enum_obj;
import ru.obvador.foreman.objects.adapters.MDMenu;
import ru.obvador.foreman.objects.est.ListObjects;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.smeta.share.ImportShare;
import ru.obvador.foreman.tools.DialogNews;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.help.HelpSmeta_menu;
import ru.obvador.foreman.tools.help.Help_Obj_menu;
import ru.obvador.foreman.tools.help.Help_menu;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * The main menu, opened by SplashActivity (and by ThemeVar after a theme change): the sections of
 * the app, a shared file arriving as the intent's data, and the news after an update.
 */
public class MenuMain extends BaseActivity {

    ArrayList<MDMenu> menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_main);

        menu = new ArrayList<>();
        // Row order on screen follows the order of these adds: four fixed sections, then the
        // Enum_obj entries, then the sub section.
        menu.add(entry(R.string.main_estimates, ListName.class));
        menu.add(entry(R.string.objects, ListObjects.class));
        menu.add(entry(R.string.main_calculators, MenuCalc.class));
        menu.add(entry(R.string.main_areas, MenuArea.class));
        // The sections of Enum_obj, opened with no object (object_id 0).
        menu.addAll(Enum_obj.getArray());
        menu.add(entry(R.string.title_sub, SubAct.class));

        ArrayList<String> names = new ArrayList<>();
        // names holds only the labels for the ArrayAdapter; the classes stay in menu.
        for (MDMenu m : menu) names.add(m.getName());
        ListView list = findViewById(R.id.menu_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.menu_main_item, names));
        // Each entry's class is started with no extras.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, menu.get(position).getCls())));

        // Skipped when the activity is recreated from saved state, so a rotation does not import
        // the shared file again or show the news twice.
        if (savedInstanceState == null) {
            if (getIntent().getData() != null) new ImportShare(this, getIntent().getData());
            // ForemanApp builds the news after an update; DialogNews stores the new version.
            if (ForemanApp.note != null && ForemanApp.note.length() > 0
                    && PrefsUtil.old_version() < Info.ver_code(this))
                new DialogNews().show(getSupportFragmentManager(), "DialogNews");
        }
    }

    private MDMenu entry(int name, Class cls) {
        // Section names are upper-cased in the device locale.
        return new MDMenu(getString(name).toUpperCase(Locale.getDefault()), cls);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        getMenuInflater().inflate(R.menu.menu_main, m);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true; all others go to the base class.
        if (id == R.id.pref) startActivity(new Intent(this, MyPreferenceActivity.class));
        else if (id == R.id.calc) new CalcVar(this);
        else if (id == R.id.help) startActivity(new Intent(this, Help_menu.class));
        else if (id == R.id.help_smeta) startActivity(new Intent(this, HelpSmeta_menu.class));
        else if (id == R.id.help_obj) startActivity(new Intent(this, Help_Obj_menu.class));
        else return super.onOptionsItemSelected(item);
        return true;
    }
}
