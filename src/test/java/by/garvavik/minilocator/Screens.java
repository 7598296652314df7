/*
 * Helpers that act as the user and as the device. start opens the app on a tab, fix feeds a GPS
 * location, savePoint stores a point through coordman, and text and sharedText read results back.
 * start and sharedText both take the next started intent, so where they are called among a test's
 * own intent checks matters.
 */
package by.garvavik.minilocator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do as a user and as the device: start the app, give fixes, store points. */
final class Screens {

	/** Starts the app on the given tab; the first run's help intent is taken away. */
	static MainActivity start(int tab) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is chosen after setup, and the looper is drained so that the switch takes
		// effect.
		activity.getSupportActionBar().setSelectedNavigationItem(tab);
		shadowOf(getMainLooper()).idle();
		// Taken here so that the next started intent a test reads is one of its own.
		shadowOf(activity).getNextStartedActivity();
		return activity;
	}

	static void fix(Activity activity, double lat, double lon, float accuracy, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		location.setBearing(bearing);
		// the app asks for a fix at most every 2 s
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Stamped after the clock moves, so the fix carries the current elapsed time.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(getMainLooper()).idle();
	}

	/** Stores a point with coordman's Apply button, with mark on; returns that screen. */
	static coordman savePoint(String name, double lat, double lon, int image) {
		// Coordinates are sent as strings, so 53.9 arrives as "53.9", and no acc extra is sent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), coordman.class)
				.putExtra("lat", String.valueOf(lat)).putExtra("lon", String.valueOf(lon))
				.putExtra("image", image).putExtra("name", name);
		coordman screen = Robolectric.buildActivity(coordman.class, intent).setup().get();
		screen.findViewById(R.id.cmApButton).performClick();
		return screen;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text that a started chooser offers to share. */
	static String sharedText(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// A chooser wraps the send intent in EXTRA_INTENT, and the share text is inside that
		// intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private Screens() {
	}
}
