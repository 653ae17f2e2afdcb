/*
 * Base screen that applies the app theme, reapplies the screen-on setting on each resume, and
 * rebuilds itself when a local theme-refresh broadcast arrives. The receiver is registered in
 * onCreate and removed in onDestroy, so it lives as long as the activity. It also owns one loading
 * dialog that is built lazily for subclasses to show and hide, and onStop hides it.
 */
package ru.obvador.foreman.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseActivity extends BaseVarActivityY {
    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mThemeReceiver, new IntentFilter(
                        "ru.obvador.foreman_free.REFRESH_THEME"));
        // The theme is set before super.onCreate so that the window and views created afterwards
        // pick it up.
        ThemeWrapper.applyTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();
        PrefsUtil.ScreenOn(this);
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }

    public final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only an instance of exactly MyPreferenceActivity is finished, started again from its
            // own intent and faded in; every other class, subclasses included, uses recreate.
            if (MyPreferenceActivity.class.equals(BaseActivity.this.getClass())) {
                BaseActivity.this.finish();
                BaseActivity.this.startActivity(BaseActivity.this.getIntent());
                BaseActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                BaseActivity.this.recreate();
            }
        }
    };

    @Override
    protected void onStop() {

        super.onStop();
        hideProgressDialog();
    }

    public void showProgressDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
