/*
 * Gives a per-install identifier: the first call creates a random UUID and saves it under "UUID"
 * in default preferences, and later calls return the saved value.
 */
package ru.obvador.foreman.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class Uuid {

	SharedPreferences SP;

	public Uuid(Context ctx) {
		SP = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public String getString() {
		String S = SP.getString("UUID", null);
		if (S == null) {
			S = UUID.randomUUID().toString();
			SP.edit().putString("UUID", S).apply();
		}
		return S;
	}
}
