/*
 * Shows a dialog for choosing which calculator app the program opens. onCreate builds a list that
 * starts with this app's own entry. It then scans installed applications and keeps those whose
 * package name, or else application class name, contains "calc", as long as the package name holds
 * none of a fixed set of excluded substrings. AppListAdapter shows each entry as an icon and a
 * checkbox. Tapping one saves its package name under "calc_packageName" in default preferences,
 * which CalcVar reads to decide what to launch, and closes the dialog.
 */
package ru.obvador.foreman.tools.calc_utils;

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

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.Logger;

public class CalcChoose extends Dialog {

    ListView appList;
    Context context;

    public CalcChoose(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list);
        appList = findViewById(R.id.listView);
        final PackageManager pm = context.getPackageManager();
        PackageInfo pi = new PackageInfo();
        // If this lookup fails, the error is reported and the blank PackageInfo created above is
        // kept.
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            new MyCrash().setCrash(e);
        }
        final List<ApplicationInfo> packages =new ArrayList<>(0);
        // This app is added first, so it sits at position 0, ahead of every scanned match.
        packages.add(pi.applicationInfo);
        for (ApplicationInfo lpi : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Matching is case-insensitive and by substring, so an exclusion like "dg" drops any
            // package with those two letters anywhere. Example: "com.example.calculator" passes
            // here, while "com.example.tools" with application class "com.example.CalcApp" fails
            // here and is caught by the className branch below, which applies the same exclusions.
            if (lpi.packageName.toLowerCase().contains("calc") && !lpi.packageName.toLowerCase().contains("das")
                    && !lpi.packageName.toLowerCase().contains("willmaze") && !lpi.packageName.toLowerCase().contains("bignerdrunch")
                    && !lpi.packageName.toLowerCase().contains("digibrain") && !lpi.packageName.toLowerCase().contains("manatin")
                    && !lpi.packageName.toLowerCase().contains("sotnik") && !lpi.packageName.toLowerCase().contains("dg")
                    && !lpi.packageName.toLowerCase().contains("myestimates") && !lpi.packageName.toLowerCase().contains("codemg")
                    && !lpi.packageName.toLowerCase().contains("zotongroup") && !lpi.packageName.toLowerCase().contains("pixelsdo")) {
                packages.add(lpi);
            } else {
                // className is null for apps that declare no Application class, hence the check
                // before lowercasing.
                if (lpi.className != null && lpi.className.toLowerCase().contains("calc") && !lpi.packageName.toLowerCase().contains("das")
                        && !lpi.packageName.toLowerCase().contains("willmaze") && !lpi.packageName.toLowerCase().contains("bignerdrunch")
                        && !lpi.packageName.toLowerCase().contains("digibrain") && !lpi.packageName.toLowerCase().contains("manatin")
                        && !lpi.packageName.toLowerCase().contains("sotnik") && !lpi.packageName.toLowerCase().contains("dg")
                        && !lpi.packageName.toLowerCase().contains("myestimates") && !lpi.packageName.toLowerCase().contains("codemg")
                        && !lpi.packageName.toLowerCase().contains("zotongroup") && !lpi.packageName.toLowerCase().contains("pixelsdo")) {
                    packages.add(lpi);
                }
            }
            // Logs the class name of every scanned app, matched or not.
            Logger.L(lpi.className);
        }
        AppListAdapter appListAdapter = new AppListAdapter(context, pm, packages);
        appList.setAdapter(appListAdapter);
    }

    /**
     * This is a non-static inner class, so dismiss() in its click handler closes the enclosing
     * dialog.
     */
    public class AppListAdapter extends BaseAdapter {

        Context ctx;
        List<ApplicationInfo> packages;
        PackageManager pm;
        LayoutInflater inflater;

        AppListAdapter(Context c, PackageManager pm, List<ApplicationInfo> packages) {
            super();
            this.packages = packages;
            this.pm = pm;
            ctx = c;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public ApplicationInfo getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; entries have no other key.
            return position;
        }

        /**
         * Keeps a row's views in its tag so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            private CheckBox check;
            private ImageView ivAppIcon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_packages, parent, false);
                holder.ivAppIcon = convertView.findViewById(R.id.app_item_image);
                holder.check = convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            final ApplicationInfo app = packages.get(position);
            final ViewHolder viewHolder = holder;
            // The listener is set on every bind, not only on inflation, because a recycled row
            // must save the package of its current position.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.check.setChecked(true);
                    // The write goes through apply and is asynchronous; the dialog closes right
                    // after it.
                    SP.edit().putString("calc_packageName", app.packageName).apply();
                    dismiss();
                }
            });
            holder.ivAppIcon.setImageDrawable(app.loadIcon(pm));
            holder.check.setText(app.loadLabel(pm).toString().replace("ПРОраб", "Калькулятор"));
            // When nothing is stored, the default is this app's own package name, so its own entry
            // shows as checked.
            holder.check.setChecked(SP.getString("calc_packageName", "ru.obvador.foreman").equals(app.packageName));
            return convertView;
        }
    }
}
