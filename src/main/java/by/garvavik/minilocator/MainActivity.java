/*
 * Hosts the app's three screens as action-bar tabs that swap fragments into one container, and
 * asks for confirmation before leaving on the back key. onCreate builds one instance of each
 * fragment up front, so each tab listener keeps reusing the same fragment object for the life of
 * the activity. onResume selects the first tab again each time the activity comes to the front.
 */
package by.garvavik.minilocator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MainActivity extends SherlockFragmentActivity {

	Fragment fragA, fragGPS, fragList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Tab navigation is set before any tab is added; title and home icon are hidden so the bar
		// shows only the tab icons.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(false);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		fragA = new fragment_a();
		fragGPS = new mgps();
		fragList = new listFragment();
		ActionBar.Tab tab = getSupportActionBar().newTab();
		tab.setIcon(R.drawable.ricon);
		// Adding the first tab makes it the selected one, so its listener puts fragA into the
		// container.
		tab.setTabListener(new mpTabListener(fragA));
		getSupportActionBar().addTab(tab);
		
		TextView txtView = (TextView) findViewById(R.id.textView1);
		
		tab = getSupportActionBar().newTab();
		tab.setIcon(R.drawable.gpsicon);
		tab.setTabListener(new mpTabListener(fragGPS));
		getSupportActionBar().addTab(tab);
		
		tab = getSupportActionBar().newTab();
		tab.setIcon(R.drawable.iconlist);
		tab.setTabListener(new mpTabListener(fragList));
		getSupportActionBar().addTab(tab);

		AdView mAdView = (AdView) findViewById(R.id.ad);
    mAdView.loadAd(new AdRequest());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the key-down event shows the dialog and is consumed; any other action falls
				// through the empty default to the superclass handler.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					final Context activity = this;
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle(R.string.exit);
					ad.setMessage(R.string.q_close_programm);
					ad.setPositiveButton(getString(R.string.Yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int arg1) {
									Toast.makeText(activity,
											getString(R.string.exit),
											Toast.LENGTH_LONG).show();
									// finish runs only after Yes; No just dismisses the dialog
									// because its listener is null.
									finish();
								}
							});
					ad.setNegativeButton(getString(R.string.No), null);
					ad.setCancelable(true);
					ad.show();
					return true;
				}
			default:
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the app always returns
		// to the first tab.
		getSupportActionBar().setSelectedNavigationItem(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Binds one tab to one fragment; selecting the tab replaces whatever sits in
	 * fragment_container, inside the transaction the action bar hands in and commits after the
	 * callback.
	 */
	public static class mpTabListener implements ActionBar.TabListener {

		private Fragment fragment;

		public mpTabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.replace(R.id.fragment_container, fragment);

		}

		/**
		 * Nothing is removed here because the next tab's replace already swaps out this fragment.
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}
	};
}
