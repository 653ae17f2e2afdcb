/*
 * Shows a launch screen with the app name and version and animates a progress bar from a
 * background thread, then opens MenuMain, passing on any data URI from the launch intent, and
 * finishes. Meanwhile it starts an asynchronous Firebase Remote Config fetch and, on success,
 * copies "time_ad" into the default SharedPreferences. The worker thread and the main thread share
 * the progress field: the thread writes it, and the updateProgress runnable posted through
 * messageHandler reads it on the UI thread.
 */
package ru.obvador.foreman.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Logger;

public class SplashActivity extends AppCompatActivity {

    TextView ver;
    private ProgressBar pbHorizontal;
    private int progress;
    Handler messageHandler;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the launcher theme is in place before any view is
        // inflated.
        setTheme(R.style.AppTheme_Launcher);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_act);

        ver = (TextView) findViewById(R.id.ver);

        pbHorizontal = (ProgressBar) findViewById(R.id.progressBar2);
        // Progress runs from 10 to 149 against a maximum of 100, so the bar is full after about 90
        // steps. About 140 steps of at least 10 ms give a splash of roughly 1.4 s or more.
        pbHorizontal.setMax(100);
        pbHorizontal.setProgress(0);

        ver.setText(String.format(Locale.getDefault(), "%s ver. %s", getString(R.string.app_name), Info.ver(this)));

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(100)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // These XML defaults answer getLong until a fetch has been activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.my_key);
        // The callback may arrive after the splash has closed; on failure the stored "time_ad"
        // stays as it was.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForemanApp.getInstance());
                long value = firebaseRemoteConfig.getLong("time_ad");
                prefs.edit().putLong("time_ad", value).apply();
                Logger.L(value);
            }
        });



        // After a configuration change the recreated activity starts its own timer; the thread of
        // the old instance stops without opening MenuMain.
        Finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void Finish() {
        // Created on the main thread, so it is bound to the main looper and the posted updates run
        // on the UI thread.
        messageHandler = new Handler();

        new Thread(() -> {
            try {
                progress = 10;
                while (progress < 150) {
                    TimeUnit.MILLISECONDS.sleep(10L);
                    // The thread ends without opening MenuMain when this instance is being
                    // recreated.
                    if (isChangingConfigurations()) return;
                    messageHandler.post(updateProgress);
                    progress += 1;
                }
            } catch (InterruptedException e) {
                // An interrupted sleep still opens MenuMain, forwarding the launch data, then
                // reports the exception through MyCrash before finishing.
                Intent start = new Intent(this, MenuMain.class);
                if (getIntent().getData() != null) start.setData(getIntent().getData());
                startActivity(start);
                new MyCrash().setCrash(e);
                finish();
                return;
            }

            Intent start = new Intent(this, MenuMain.class);
            // Forwards the launch intent's data URI, when present, so MenuMain receives it.
            if (getIntent().getData() != null) start.setData(getIntent().getData());
            startActivity(start);
            finish();
        }).start();
    }

    /**
     * Runs on the UI thread and shows whatever value the worker thread last wrote to progress.
     */
    Runnable updateProgress = new Runnable() {
        public void run() {
            pbHorizontal.setProgress(progress);
        }
    };
}
