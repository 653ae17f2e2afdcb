/*
 * Defines the fixed object sections, each pairing a string resource for its title with a class,
 * and turns them into menu entries.
 */
package ru.obvador.foreman.objects.adapters;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.finance.ListNameFin;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.notes.NoteList;
import ru.obvador.foreman.objects.est.ListMain;

public enum Enum_obj {

    est(R.string.est_folder, ListMain.class),
    calc(R.string.calculation, JournalName.class),
    fin(R.string.finance, ListNameFin.class),
    notes(R.string.notes, NoteList.class);

    /**
     * Holds a string resource id, not the text; getArray resolves it.
     */
    int Name;
    Class cls;

    Enum_obj(int name, Class cls) {
        Name = name;
        this.cls = cls;

    }

    public int getName() {
        return Name;
    }

    public Class getCs() {
        return cls;
    }

    /**
     * Builds one MDMenu per constant in declaration order (est, calc, fin, notes), with the title
     * upper-cased in the default locale; ForemanApp.ctx must already be set.
     */
    public static ArrayList<MDMenu> getArray() {
        ArrayList<MDMenu> mdMenus = new ArrayList<>();
        for (Enum_obj o : Enum_obj.values())
            mdMenus.add(new MDMenu(ForemanApp.ctx.getString(o.getName())
                    .toUpperCase(Locale.getDefault()), o.getCs()));
        return mdMenus;
    }
}
