/*
 * Lets the user pick the cloud account used for backups from two fixed entries, google and huawei.
 * Each row shows an icon and a checkbox, and the checkbox mirrors the current_account preference.
 * Tapping a checkbox stores that choice, opens GDrive or HMSDrive, and closes this screen.
 */
package ru.obvador.foreman.backup_gd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;

public class CheckAccount extends BaseFragActivity {
    /**
     * Default preferences, shared with the adapter, which both reads and writes current_account.
     */
    SharedPreferences prefs;
    ListView appList;
    Context c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyDialogStyle);
        setContentView(R.layout.list);
        c = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        setTitle("Выбор аккаунта");
        appList = findViewById(R.id.listView);

        // These strings are saved verbatim as current_account and compared in getView to pick the
        // icon, label and target screen. They must stay in step with those comparisons and with
        // any choice saved earlier.
        String[] accounts = {"google", "huawei"};

        AppListAdapter adapter = new AppListAdapter(c, accounts);
        appList.setAdapter(adapter);
    }

    public class AppListAdapter extends ArrayAdapter<String> {
        Context ctx;
        String[] values;
        LayoutInflater inflater;

        AppListAdapter(Context context, String[] list) {
            super(context, R.layout.list_packages, list);
            ctx = context;
            this.values = list;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // ViewHolder pattern
            final String value = values[position];
            // Rows are recycled. A new view is inflated only when none is offered; otherwise the
            // ViewHolder stored in the view's tag is reused.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.list_packages, parent, false);
                viewHolder.ivAppIcon = convertView.findViewById(R.id.app_item_image);
                viewHolder.check = convertView.findViewById(R.id.check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is reattached on every bind so that a recycled row acts for the value
            // it now shows, not the one it showed first.
            viewHolder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.check.setChecked(true);
                    notifyDataSetChanged();
                    // apply writes to disk in the background but updates the in-memory value at
                    // once, so the screen opened next already sees the new choice.
                    prefs.edit().putString("current_account", value).apply();
                    if (value.equals("google"))
                        ctx.startActivity(new Intent(ctx, GDrive.class));
                    if (value.equals("huawei"))
                        ctx.startActivity(new Intent(ctx, HMSDrive.class));
                    CheckAccount.this.finish();
                }
            });

            // Any value other than "google" is shown with the Huawei icon and label.
            viewHolder.ivAppIcon.setImageResource(value.equals("google") ? R.drawable.google : R.drawable.huawei);
            viewHolder.check.setText(value.equals("google") ? "GOOGLE" : "HUAWEI");
            // The checked state is recomputed from the stored preference on each bind. With
            // nothing saved, the empty default matches neither row.
            viewHolder.check.setChecked(prefs.getString("current_account", "").equals(value));
            return convertView;
        }

        private class ViewHolder {
            private ImageView ivAppIcon;
            private CheckBox check;
        }

    }
}
