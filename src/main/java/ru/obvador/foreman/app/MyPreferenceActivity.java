/*
 * Builds the settings screen on the framework PreferenceFragment: the activity only swaps the
 * nested MainPreferences fragment into its content view, and that fragment does all the work in
 * onCreate. For each preference in R.xml.settings it either shows the stored value as a summary
 * and keeps that summary in step through a change listener, or opens another screen, dialog or
 * share target on click. Every lookup runs after the XML has been inflated and casts each
 * preference to the type the XML is expected to declare. The backup-to-drive entry picks the
 * Google or Huawei drive screen from the stored account or from which mobile services are present.
 */
package ru.obvador.foreman.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.LocalBackup;
import ru.obvador.foreman.backup_gd.CheckAccount;
import ru.obvador.foreman.backup_gd.GDrive;
import ru.obvador.foreman.backup_gd.HMSDrive;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.prefs.Units;
import ru.obvador.foreman.tools.About;
import ru.obvador.foreman.tools.CheckService;
import ru.obvador.foreman.tools.calc_utils.CalcChoose;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.help.Help_menu;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MyPreferenceActivity extends BasePrefsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace() rather than add() puts a single MainPreferences in android.R.id.content; on
		// recreation onCreate runs again and the new fragment replaces any restored one.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferences()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static class MainPreferences extends PreferenceFragment {
		/**
		 * Set inside the getDefaultSharedPreferences call in onCreate and read later by the
		 * listeners, which fire only after onCreate has finished.
		 */
		Context ctx;

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before every findPreference call below; until the XML is inflated those
			// lookups return null and the next dereference would throw.
			addPreferencesFromResource(R.xml.settings);

			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx = getActivity());


			Preference preference = findPreference("calc_var");

			// Returning false from a click listener leaves the click unhandled, so any default
			// action the XML attaches to the preference still runs after the dialog opens.
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					new CalcChoose(getActivity()).show();
					return false;
				}
			});
			Preference Currency = findPreference("currency");
			// The cast requires "currency" to be a ListPreference in the XML, or it throws
			// ClassCastException. With nothing stored, the summary falls back to "р.".
			ListPreference listPreference = (ListPreference) Currency;
			listPreference.setSummary(mPrefs.getString("currency", "р."));
			Currency.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference p, Object newValue) {
					// Returning true lets the value be saved; the summary shows the raw new value.
					p.setSummary(newValue.toString());
					return true;
				}


			});
			CheckBoxPreference viewJournal = (CheckBoxPreference) getPreferenceManager().findPreference("view_journal");

// Тема
			Preference pref = findPreference("THEME");
			ListPreference lpref = (ListPreference) pref;
			// The summary shows the stored theme key as is, "INDIGO" when nothing is stored.
			lpref.setSummary(mPrefs.getString("THEME", "INDIGO"));

			// Returning true lets the new value be persisted. The broadcast tells the open screens,
			// whose base activities listen for "ru.obvador.foreman_free.REFRESH_THEME", to restyle.
			pref.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ru.obvador.foreman_free.REFRESH_THEME"));
                return true;
            });

//Ratio smeta
			Preference ratio = findPreference("ratio_smeta");
			ListPreference lratio = (ListPreference) ratio;
			// Only the stored value "ratio" selects the R.string.ratio label; every other value,
			// including a default resource that is not "ratio", shows R.string.percent.
			lratio.setSummary(mPrefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio)).equals("ratio") ? ctx.getString(R.string.ratio) : ctx.getString(R.string.percent));
			ratio.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().equals("ratio") ? ctx.getString(R.string.ratio) : ctx.getString(R.string.percent));
                return true;
            });

//Done
			Preference done = findPreference("done_var");
			ListPreference ldone = (ListPreference) done;
			// The array is captured by the listener below and needs at least two entries, since
			// index 1 is read.
			String arr[] = ctx.getResources().getStringArray(R.array.done_var_list);
			// PrefsUtil.done_var_sum() returning false shows arr[0], the label the listener also
			// shows when the new value is "quant"; any other outcome shows arr[1].
			ldone.setSummary(!PrefsUtil.done_var_sum() ? arr[0] : arr[1]);
			done.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().equals("quant") ? arr[0] : arr[1]);
                return true;
            });


//Units
			Preference units = findPreference("units_price");
			units.setOnPreferenceClickListener(p -> {
                startActivity(new Intent(ctx, Units.class));
                return false;
            });

// Contractors
			preference = findPreference("contractors");
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(getActivity(), ContractorList.class));
					// Returning true marks the click handled, so no default action follows the
					// launch.
					return true;
				}
			});

//clients
			preference = findPreference("clients");
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(getActivity(), ClientList.class));
					return true;
				}
			});

// Шрифт
			Preference font = findPreference("font_export");
			ListPreference lfont = (ListPreference) font;

			// The initial summary comes from PrefsUtil.Font(), while later changes show the raw
			// chosen value.
			lfont.setSummary(PrefsUtil.Font());
			font.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString());
                return true;
            });

//nds

			font = findPreference("nds_value");
			// The variable font is reused for the VAT entry. A stored "18" shows "18 %", and
			// nothing stored shows "20 %".
			font.setSummary(mPrefs.getString("nds_value", "20") + " %");
			font.setOnPreferenceChangeListener((p, newValue) -> {
                // An empty entry is still saved because true is returned, yet the summary shows
                // the "20 %" fallback.
                p.setSummary(newValue.toString().isEmpty() ? "20 %" : newValue.toString() + " %");
                return true;
            });

//npd
			font = findPreference("npd_value");
			// Same pattern with a fallback of 4: a stored "6" shows "6 %", and an empty input
			// shows "4 %".
			font.setSummary(mPrefs.getString("npd_value", "4") + " %");
			font.setOnPreferenceChangeListener((p, newValue) -> {
                p.setSummary(newValue.toString().isEmpty() ? "4 %" : newValue.toString() + " %");
                return true;
            });

//Help

			preference = findPreference("help_smeta");

			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// HelpWeb receives the page to load as the "url" extra, here a page bundled in
					// the app assets.
					startActivity(new Intent(ctx, HelpWeb.class).putExtra("url", "file:///android_asset/help/help_est_m.html"));
					return false;
				}
			});

			//backup

			preference = findPreference("backup");

			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(getActivity(), LocalBackup.class));
					return false;
				}
			});

			//backup to drive
			preference = findPreference("backup_to_drive");
			preference.setOnPreferenceClickListener(preference1 -> {
				// With no "current_account" key the choice depends on the services: both HMS and
				// GMS open CheckAccount, only HMS opens HMSDrive, only GMS opens GDrive, and
				// neither does nothing. Once the key exists, PrefsUtil.backup_account() decides:
				// "google" opens GDrive, "huawei" opens HMSDrive, and any other value, including
				// null, which Objects.equals accepts, does nothing.
				if (!mPrefs.contains("current_account")) {
					if (CheckService.isHmsAvailable(ctx) && CheckService.isGmsAvailable(ctx))
						startActivity(new Intent(ctx, CheckAccount.class));
					else if (CheckService.isHmsAvailable(ctx))
						ctx.startActivity(new Intent(ctx, HMSDrive.class));
					else if (CheckService.isGmsAvailable(ctx))
						ctx.startActivity(new Intent(ctx, GDrive.class));
				} else {
					if (Objects.equals(PrefsUtil.backup_account(), "google"))
						ctx.startActivity(new Intent(ctx, GDrive.class));
					else if (Objects.equals(PrefsUtil.backup_account(), "huawei"))
						ctx.startActivity(new Intent(ctx, HMSDrive.class));
				}
				return false;
			});

			Preference BuildVer = findPreference("about");
			// The summary reads "ver.: " followed by the version string from Info.ver.
			BuildVer.setSummary("ver.: " + Info.ver(ctx));

			BuildVer.setOnPreferenceClickListener(p -> {
                startActivity(new Intent(ctx, About.class));
                return false;
            });

			preference = findPreference("help");
			preference.setOnPreferenceClickListener(preference1 -> {
                Logger.L("click");
                startActivity(new Intent(ctx, Help_menu.class));
                return false;
            });

//Send to develop
			preference = findPreference("send_develop");
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference p) {
					// ACTION_SENDTO with a mailto URI limits the targets to mail apps; the subject
					// is the app name, version and device model separated by spaces.
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "developer@mail.example", null));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + (Info.ver(ctx) + " " + Info.model()));
					startActivity(Intent.createChooser(sendIntent, "Отправить через"));
					return false;
				}
			});
//share
			Preference share = findPreference("share");
			share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference1) {
					// Plain-text share of the app link from R.string.app_url, with
					// R.string.app_share_text as the subject; it is started directly, not through
					// a chooser.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);

					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share_text));
					sendIntent.setType("text/plain");
					startActivity(sendIntent);

					return false;
				}
			});


		}

	}


}
