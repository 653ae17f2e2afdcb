/*
 * Builds the AndroidX version of the settings screen on PreferenceFragmentCompat.
 * onCreatePreferences inflates R.xml.settings and wires each entry, either mirroring the stored
 * value in the summary through a change listener or opening another screen on click. The fragment
 * also registers itself as a SharedPreferences change listener in onCreate and onResume.
 * smeta_check adds the numeration entry to the "smeta" screen or removes it, depending on the
 * estimate-visibility flag, once at setup and again on each click of that checkbox.
 */
package ru.obvador.foreman.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.LocalBackup;
import ru.obvador.foreman.smeta.prefs.ClientList;
import ru.obvador.foreman.smeta.prefs.ContractorList;
import ru.obvador.foreman.smeta.prefs.Units;
import ru.obvador.foreman.tools.About;
import ru.obvador.foreman.tools.calc_utils.CalcChoose;
import ru.obvador.foreman.tools.help.HelpWeb;
import ru.obvador.foreman.tools.help.Help_menu;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class MyPrefs extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences prefs;
	/**
	 * Assigned in onCreatePreferences and again in onCreate; both hold the same host activity.
	 */
	Context ctx;


	@Override
	public void onResume() {
		super.onResume();
		Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		// super.onCreate of PreferenceFragmentCompat has already called onCreatePreferences, so
		// the screen exists here. requireNonNull throws NullPointerException if the screen has no
		// SharedPreferences.
		Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.settings, rootKey);
		// This line runs inside super.onCreate, before onCreate's own assignment, so it gives ctx
		// its first value.
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx = getActivity());

		//Вариант расчета
		Preference preference = findPreference("calc_var");
		preference.setOnPreferenceClickListener(preference1 -> {
            new CalcChoose(getActivity()).show();
            return false;
        });

		//Валюта
		Preference Currency = getPreferenceManager().findPreference("currency");
		// Throws ClassCastException unless "currency" is a ListPreference in the XML; the summary
		// shows "р." when nothing is stored.
		ListPreference list = (ListPreference) Currency;
		list.setSummary(prefs.getString("currency", "р."));
		Currency.setOnPreferenceChangeListener((p, newValue) -> {
            p.setSummary(newValue.toString());
            return true;
        });

		CheckBoxPreference viewJournal = (CheckBoxPreference) getPreferenceManager().findPreference("view_journal");

		// Тема
		Preference theme = findPreference("THEME");
		ListPreference listPreference = (ListPreference) theme;
		listPreference.setSummary(prefs.getString("THEME", "INDIGO"));
		theme.setOnPreferenceChangeListener((p, newValue) -> {
            p.setSummary(newValue.toString());
            // Returning true saves the new theme; the broadcast goes out when the choice is made,
            // on the same action the other settings screen sends.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ru.obvador.foreman_free.REFRESH_THEME"));
            return true;
        });

		//Units
		Preference units = findPreference("units_price");
		units.setOnPreferenceClickListener(preference12 -> {
            startActivity(new Intent(ctx, Units.class));
            return false;
        });

		//Ratio smeta
		Preference ratio = findPreference("ratio_smeta");
		ListPreference lratio = (ListPreference) ratio;
		// The stored value "ratio" selects the first fixed label; any other value, or a default
		// resource other than "ratio", selects the second.
		lratio.setSummary(prefs.getString("ratio_smeta", ForemanApp.ctx.getString(R.string.default_val_ratio)).equals("ratio") ? "Коэффициент" : "Процент");
		ratio.setOnPreferenceChangeListener((p, newValue) -> {
            p.setSummary(newValue.toString().equals("ratio") ? "Коэффициент" : "Процент");
            return true;
        });

		//Numeration_smeta
		Preference numeration = findPreference("numeration_smeta");
		ListPreference lnumeration = (ListPreference) numeration;
		// The same two-way mapping: "list" from PrefsUtil.numeration_smeta() or from the new value
		// gives the first label, and everything else gives the second.
		lnumeration.setSummary(PrefsUtil.numeration_smeta().equals("list") ? "Общая" : "По разделам");
		numeration.setOnPreferenceChangeListener((p, newValue) -> {
            p.setSummary(newValue.toString().equals("list") ? "Общая" : "По разделам");
            return true;
        });

		// Contractors
		(preference = findPreference("contractor")).setOnPreferenceClickListener(preference1 -> {
            startActivity(new Intent(getActivity(), ContractorList.class));
            return true;
        });

		//Clients
		preference = findPreference("clients");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference1) {
				startActivity(new Intent(getActivity(), ClientList.class));
				return true;
			}
		});

		// Шрифт
		Preference font = findPreference("font_export");
		ListPreference lfont = (ListPreference) font;
		lfont.setSummary(PrefsUtil.Font());
		font.setOnPreferenceChangeListener((p, newValue) -> {
            p.setSummary(newValue.toString());
            return true;
        });

		// Логотип
		Preference logo = findPreference("logo_size");
		ListPreference llogo = (ListPreference) logo;
		// The summary shows the stored size key as is, "large" when nothing is stored.
		llogo.setSummary(prefs.getString("logo_size", "large"));
		logo.setOnPreferenceChangeListener((preference15, newValue) -> {
            preference15.setSummary(newValue.toString());
            return true;
        });

		//nds
		font = findPreference("nds_value");
		// The variable font is reused for the VAT entry: a stored "18" shows "18 %", and empty
		// input falls back to "20 %".
		font.setSummary(prefs.getString("nds_value", "20") + " %");
		font.setOnPreferenceChangeListener((preference16, newValue) -> {
            preference16.setSummary(newValue.toString().isEmpty() ? "20 %" : newValue.toString() + " %");
            return true;
        });
		//npd
		font = findPreference("npd_value");
		// Same pattern for npd with a fallback of 4: "6" shows "6 %".
		font.setSummary(prefs.getString("npd_value", "4") + " %");
		font.setOnPreferenceChangeListener((preference17, newValue) -> {
            preference17.setSummary(newValue.toString().isEmpty() ? "4 %" : newValue.toString() + " %");
            return true;
        });

//Help smeta
		preference = findPreference("help_smeta");
		preference.setOnPreferenceClickListener(preference18 -> {
            startActivity(new Intent(ctx, HelpWeb.class).putExtra("url", "file:///android_asset/help/help_est_m.html"));
            return false;
        });

		//Visible disable
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("estimate_vis_disable");
		// Called once at setup so the screen matches the stored flag before any click.
		smeta_check(numeration);
		// The checkbox toggles and stores its new state before this click listener runs, so
		// smeta_check sees the updated flag.
		checkBoxPreference.setOnPreferenceClickListener((p) -> {
            smeta_check(numeration);
            return true;
        });

		checkBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("est_list_date_vis");
		checkBoxPreference.setOnPreferenceClickListener(p -> false);

//BACKUP
		//Сохранить в файл на устройстве
		preference = findPreference("backup");
		preference.setOnPreferenceClickListener(preference19 -> {
            startActivity(new Intent(getActivity(), LocalBackup.class));
            return false;
        });

		preference = findPreference("backup_to_drive");
		preference.setOnPreferenceClickListener(preference20 -> false);

//Версия
		Preference BuildVer = findPreference("about");
		// The summary reads "ver.: " followed by the version string from Info.ver.
		BuildVer.setSummary("ver.: " + Info.ver(ctx));
		BuildVer.setOnPreferenceClickListener(preference21 -> {
            startActivity(new Intent(ctx, About.class));
            return false;
        });

		preference = findPreference("help");
		preference.setOnPreferenceClickListener(preference21 -> {
            startActivity(new Intent(ctx, Help_menu.class));
            return false;
        });

		preference = findPreference("send_develop");
		preference.setOnPreferenceClickListener(preference1 -> {
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject joins
            // the app name, version and device model.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "developer@mail.example", null));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + (Info.ver(ctx) + " " + Info.model()));
            startActivity(Intent.createChooser(sendIntent, "Отправить через"));
            return false;
        });

		//share
		preference = findPreference("share");
		preference.setOnPreferenceClickListener(preference1 -> {
            // Plain-text share with the app link as the text, started directly, not through a
            // chooser.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share_text));
            startActivity(sendIntent);
            return false;
        });
	}

	// Hides the numeration option from the estimate screen when estimates are disabled
	void smeta_check(Preference numer) {
		// Requires a PreferenceScreen with key "smeta" in the XML, or the cast throws.
		PreferenceScreen smeta_cat = (PreferenceScreen) findPreference("smeta");
		if (PrefsUtil.estimate_vis_disable())
			smeta_cat.removePreference(numer);
		else
			smeta_cat.addPreference(numer);
	}
}
