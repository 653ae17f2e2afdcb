/*
 * Splash screen that shows the app name and version with a progress bar running from 0 to 100. On
 * a first creation it starts preloading the shared interstitial through LoadAd1 and launches
 * SplashWorkerRunnable on a background thread. A recreated instance skips both.
 */
package ru.obvador.foreman_free.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.LoadAd1;
import ru.obvador.foreman_free.other.utils.Info;

import unnamed.SplashDelayRunnable;
import unnamed.SplashWorkerRunnable;

public class SplashActivity extends AppCompatActivity {

    public TextView versionText;
    public int counter;
    public Runnable loadRunnable = new SplashDelayRunnable(this);
    public android.os.Handler handler;
    public ProgressBar progressBar;

    @SuppressLint("HardwareIds")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash style must be set before super.onCreate and setContentView.
        setTheme(2131820553);
        super.onCreate(savedInstanceState);
        setContentView(2131493063);

        versionText = findViewById(R.id.text_app_version);
        progressBar = findViewById(R.id.progress_splash);

        progressBar.setMax(100);
        progressBar.setProgress(0);

        versionText.setText(String.format(Locale.getDefault(), "%s ver. %s", getString(2131755062), Info.ver(this)));

        // savedInstanceState is null only on first creation, so recreating the screen, for example
        // on rotation, starts no second worker or ad load.
        if (savedInstanceState == null) {

            LoadAd1.getAd();
            // The Handler is created on the main thread and bound to its looper. It is assigned
            // before the worker starts, so the thread sees it already set.
            handler = new Handler();
            new Thread(new SplashWorkerRunnable(this)).start();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
