/*
 * Dialog that lists calculator apps to choose from. The app's own package comes first, followed by
 * installed apps whose package name, or else whose class name, contains "calc" and none of the
 * excluded substrings. Each row is bound by the inner adapter. A row's checkbox is ticked when its
 * package equals the "calc_packageName" value in default preferences, which falls back to the
 * app's own package. Clicks are handed to AppCheckListener along with the prefs and the row's
 * entry.
 */
package ru.obvador.foreman_free.other.calc_utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman_free.R;
import unnamed.AppCheckListener;
import unnamed.AppViewHolder;

public class CalcChoose extends Dialog {

    public Context context;
    public ListView listView;

    public CalcChoose(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_choose_calc);


        listView = (ListView) findViewById(R.id.lv_dlg);

        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = new PackageInfo();
        try {
            // GET_META_DATA fills applicationInfo, which becomes the list's first row. If the
            // lookup fails, the exception is logged and the empty PackageInfo created above is
            // kept.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }


        // Own application goes first in the list
        List<ApplicationInfo> packages = new ArrayList<>(0);
        packages.add(packageInfo.applicationInfo);

        // Scans every installed application, including system ones, with meta-data loaded.
        List<ApplicationInfo> packages2 = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo2 : packages2) {
            // A case-insensitive substring test on the package name. For example,
            // "com.example.calc" is added, while "com.dg.calc" fails because of the "dg"
            // exclusion.
            if (packageInfo2.packageName.toLowerCase().contains("calc") && !packageInfo2.packageName.toLowerCase().contains("willmaze") && !packageInfo2.packageName.toLowerCase().contains("bignerdrunch") &&
                    !packageInfo2.packageName.toLowerCase().contains("digibrain") && !packageInfo2.packageName.toLowerCase().contains("manatin") && !packageInfo2.packageName.toLowerCase().contains("sotnik") &&
                    !packageInfo2.packageName.toLowerCase().contains("dg") && !packageInfo2.packageName.toLowerCase().contains("myestimates") && !packageInfo2.packageName.toLowerCase().contains("codemg") &&
                    !packageInfo2.packageName.toLowerCase().contains("zotongroup") && !packageInfo2.packageName.toLowerCase().contains("pixelsdo")) {
                packages.add(packageInfo2);
            } else {
                // Fallback for packages whose name lacks "calc" or hits an exclusion. The class
                // name must contain "calc", and the same exclusions are still tested on the
                // package name, so an excluded package is never added by this branch. A null class
                // name skips the entry.
                String nameRu = packageInfo2.className;
                if (nameRu != null && nameRu.toLowerCase().contains("calc") && !packageInfo2.packageName.toLowerCase().contains("willmaze") && !packageInfo2.packageName.toLowerCase().contains("bignerdrunch") &&
                        !packageInfo2.packageName.toLowerCase().contains("digibrain") && !packageInfo2.packageName.toLowerCase().contains("manatin") && !packageInfo2.packageName.toLowerCase().contains("sotnik") &&
                        !packageInfo2.packageName.toLowerCase().contains("dg") && !packageInfo2.packageName.toLowerCase().contains("myestimates") && !packageInfo2.packageName.toLowerCase().contains("codemg") &&
                        !packageInfo2.packageName.toLowerCase().contains("zotongroup") && !packageInfo2.packageName.toLowerCase().contains("pixelsdo")) {
                    packages.add(packageInfo2);
                }
            }
        }

        // Rows appear in the order collected above, with the own app always at position 0.
        AppListAdapter adapter = new AppListAdapter(context, pm, packages);
        listView.setAdapter(adapter);




    }


    /**
     * Adapter over the collected ApplicationInfo list; item ids are simply positions.
     */
    public class AppListAdapter extends BaseAdapter {
        public List apps;
        public LayoutInflater inflater;
        public PackageManager packageManager;
        public Context context;

        public AppListAdapter(Context context, PackageManager packageManager, List apps) {
            this.apps = apps;
            this.packageManager = packageManager;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Read on each bind, so a recycled row always reflects the latest saved choice.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            final AppViewHolder appViewHolder;
            // The view-holder pattern: views are inflated only when no recycled row exists, and a
            // recycled row reuses the holder stored in its tag.
            if (view == null) {
                appViewHolder = new AppViewHolder(this, null);
                view = inflater.inflate(R.layout.dlg_chooser_item, parent, false);
                appViewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                appViewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_app);
                view.setTag(appViewHolder);
            } else {
                appViewHolder = (AppViewHolder) view.getTag();


            }

            final ApplicationInfo entry = (ApplicationInfo) apps.get(i);
            // A new listener is set on every bind, so a recycled checkbox acts on the entry now
            // shown rather than the one it was first created for.
            appViewHolder.checkBox.setOnClickListener(new AppCheckListener(this, appViewHolder, prefs, entry));

            appViewHolder.icon.setImageDrawable(entry.loadIcon(packageManager));
            // Any label containing "ПРОраб" has that substring shown as "Калькулятор".
            appViewHolder.checkBox.setText(entry.loadLabel(packageManager).toString().replace("ПРОраб","Калькулятор"));
            // With nothing saved, the default equals the own package, so the first row is the one
            // ticked.
            appViewHolder.checkBox.setChecked(prefs.getString("calc_packageName", "ru.obvador.foreman_free").equals(entry.packageName));

            return view;
        }

        @Override
        public ApplicationInfo getItem(int i) {
            return (ApplicationInfo) apps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


    }


}
