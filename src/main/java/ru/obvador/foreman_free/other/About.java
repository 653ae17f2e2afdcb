/*
 * Shows the about screen: a version line built by formatting a string resource with Info.ver, then
 * a fixed heading and every non-empty changelog entry from a string-array resource.
 */
package ru.obvador.foreman_free.other;

import android.os.Bundle;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.utils.Info;

public class About extends BaseActivity {
    public TextView t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        t = (TextView) findViewById(R.id.tv_version);
        t.setText(getString(R.string.menu_about, Info.ver(this)));


        StringBuilder changeLog = new StringBuilder();
        try {
            // The array is fetched again from resources for the bound check and each access; the
            // loop stops at its length.
            for (int i = 0; i < getResources().getStringArray(R.array.changelog).length; i++) {
                // Empty entries are skipped and the rest are joined with no separator, so any line
                // breaks must come from the entries themselves.
                if (!getResources().getStringArray(R.array.changelog)[i].equals("")) {
                    changeLog.append(getResources().getStringArray(R.array.changelog)[i]);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Crashlytics.log(About.class.getName() + e.getMessage());
        }
        t.append("\n\nИстория изменений: \n" + changeLog);
    }
}
