/*
 * Opens the preference screen built from the mlprefs XML resource, and Android stores each change
 * itself.
 */
package by.garvavik.minilocator;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings of the shared text: maplink, mllink, addcustom and custom. They are kept in the
 * default shared preferences, where mgps and listFragment read them.
 */
public class mlprefs extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the window is built with the Sherlock theme.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mlprefs);
	}
}
