/*
 * Builds the preference screen from R.xml.settings when created, using PreferenceActivity's
 * deprecated addPreferencesFromResource, hence the suppressed warning.
 */
package com.torlebex.alarmshuffle;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preference screen both tabs' menus open. Its values are read under their keys by
 * AlarmScreen, Notify, BootReceiver, AlarmsTab and BellOnClick.
 */
public class Settings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
