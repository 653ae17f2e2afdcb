/*
 * Base screen with a side drawer that lists the journal stored in MyCache. Each onResume reloads
 * the list. The drawer is unlocked only when the journal has more than one entry; otherwise the
 * drawer button is hidden and the drawer is locked closed. The static JOURNAL flag, shared by all
 * instances, asks the next UpdateDrawer to show the drawer briefly once. Like the other base
 * screens, it applies the theme, reapplies the screen-on setting and recreates itself on a
 * theme-refresh broadcast.
 */
package ru.obvador.foreman.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.adapters.TRes;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseActivityDL extends AppCompatActivity {

    ListView mDrawerListView;
    DrawerLayout DL;
    Button but_draw;
    /**
     * When this is 1, the next UpdateDrawer that has a usable journal opens the drawer briefly and
     * resets it to 0. Because it is static, the request is consumed by whichever instance resumes
     * first.
     */
    protected static int JOURNAL = 0;
    public final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            BaseActivityDL.this.recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mThemeReceiver, new IntentFilter(
                        "ru.obvador.foreman_free.REFRESH_THEME"));
        ThemeWrapper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The views below come from drawer_layout, so setContentView must run first; otherwise
        // findViewById returns null and UpdateDrawer fails in onResume.
        setContentView(R.layout.drawer_layout);
        mDrawerListView = findViewById(R.id.left_drawer);
        mDrawerListView.setBackgroundResource(R.color.colorBG);
        DL = findViewById(R.id.drawer);
        but_draw = findViewById(R.id.but_draw);

    }

    @Override
    protected void onResume() {

        super.onResume();
        PrefsUtil.ScreenOn(this);
        UpdateDrawer();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // With one journal entry or none, the drawer is locked closed, so back goes straight to
        // the default. Otherwise an open drawer is closed first, and only a second press leaves.
        if (new MyCache().getJournal("journal").length > 1) {
            if (DL.isDrawerOpen(mDrawerListView)) {
                DL.closeDrawer(mDrawerListView);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void OpenDrawer(View v) {

        DL.openDrawer(mDrawerListView);

    }

    public void UpdateDrawer() {

        if (new MyCache().getJournal("journal").length > 1) {

            mDrawerListView.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, new MyCache().getJournal("journal")));
            but_draw.setVisibility(View.VISIBLE);
            DL.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (JOURNAL == 1) {
                // The drawer opens after 1000 ms and closes at 3000 ms, so it stays open for about
                // two seconds.
                DL.postDelayed(() -> DL.openDrawer(mDrawerListView), 1000L);
                DL.postDelayed(() -> DL.closeDrawer(mDrawerListView), 3000L);
                JOURNAL = 0;
            }
        } else {
            but_draw.setVisibility(View.GONE);
            DL.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Adapter that fills list_draw_item rows with the name and result of a TRes. Rows are reused
     * through convertView, and the list passed in is read directly by position.
     */
    class mListAd extends ArrayAdapter<TRes> {
        LayoutInflater mLayoutInflater;
        ArrayList<TRes> arrayMyData;

        public mListAd(Context context, ArrayList<TRes> data) {
            super(context, R.layout.list_draw_item, data);
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(data);
        }

        public void setArrayMyData(ArrayList<TRes> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_draw_item, parent, false);
            }
            TRes tRes = arrayMyData.get(position);
            TextView textView1 = convertView.findViewById(R.id.text1);
            TextView textView2 = convertView.findViewById(R.id.text2);

            textView1.setText(tRes.getName());
            textView2.setText(tRes.getRes());

            return convertView;
        }
    }

}
