/*
 * Drives the GPS tab, tab 1, of a fresh MainActivity in each test. Screens.fix feeds a location,
 * buttons are clicked and the looper is drained, and results are read from views, the database,
 * started intents, the clipboard and toasts. Save and paste both lead to coordman, so the save
 * test also presses its Apply button to reach the stored row.
 */
package by.garvavik.minilocator;

import static android.os.Looper.getMainLooper;
import static by.garvavik.minilocator.Screens.sharedText;
import static by.garvavik.minilocator.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The GPS tab, its buttons and its preferences. */
@RunWith(RobolectricTestRunner.class)
public class GpsTabTest {

	/**
	 * Clipboard text in the labelled, bracketed layout that the paste button and the image tap
	 * parse; its accuracy 7 and pictogram 2 come back as int extras.
	 */
	static final String CLIP = "miniLocator coordinates:\nLatitude:[53.9]\nLongitude:[27.56]\n"
			+ "Accuracy:[7]\nPictogramm:[2]\nName:[Home]\nColor:[Cyan]";

	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity.
	 */
	MainActivity activity = Screens.start(1);

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main thread before the test asserts.
		shadowOf(getMainLooper()).idle();
	}

	private void clip(String text) {
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", text));
	}

	@Test
	public void gpsTabShowsTheFixCutTo13Characters() {
		Screens.fix(activity, 53.90453012345678, 27.5615, 12, 0);
		// The latitude string is cut to 13 characters: "53.9045301234" is 2 digits, the point and
		// 10 decimals, while 27.5615 is shorter and stays whole.
		assertEquals("53.9045301234", text(activity, R.id.textView3));
		assertEquals("27.5615", text(activity, R.id.textView4));
		// Accuracy is a float, so 12 shows as "12.0".
		assertEquals("12.0", text(activity, R.id.textView9));
	}

	@Test
	public void saveHereStoresTheFixWithItsAccuracy() {
		Screens.fix(activity, 53.9, 27.56, 12, 0);
		click(R.id.button1);
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(coordman.class.getName(), save.getComponent().getClassName());

		coordman screen = Robolectric.buildActivity(coordman.class, save).setup().get();
		assertEquals("53.9", text(screen, R.id.ctvLan1));
		// Apply writes the row, and the test then reads the table itself rather than the screen.
		screen.findViewById(R.id.cmApButton).performClick();
		Cursor row = new DBHelper(screen).getReadableDatabase()
				.rawQuery("select latitude, longitude, accuracy from coordinates", null);
		assertTrue(row.moveToFirst());
		assertEquals("53.9", row.getString(0));
		assertEquals("27.56", row.getString(1));
		assertEquals(12, row.getInt(2));
	}

	@Test
	public void sendHereSharesTheCoordinatesAlone() {
		Screens.fix(activity, 53.9, 27.56, 12, 0);
		click(R.id.button2);
		String text = sharedText(activity);
		assertTrue(text, text.startsWith("miniLocator coordinates:\nLatitude:[53.9]\nLongitude:[27.56]\nAccuracy:[12.0]"));
		// With no preferences set, neither link is added.
		assertFalse(text.contains("https://"));
	}

	@Test
	public void sendHereAddsWhatEachPreferenceAsks() {
		// commit writes at once, so the preferences are in place before the click builds the text.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("maplink", true)
				.putBoolean("mllink", true).putBoolean("addcustom", true).putString("custom", "Meet here").commit();
		Screens.fix(activity, 53.9, 27.56, 12, 0);
		click(R.id.button2);
		String text = sharedText(activity);
		assertTrue(text, text.contains("\n\nGoogle maps: https://maps.google.com/maps?q=53.9,27.56"));
		assertTrue(text, text.contains("\n\nminiLocator: https://play.google.com/store/apps/details?id=by.garvavik.minilocator"));
		// The custom text is expected last, after both links.
		assertTrue(text, text.endsWith("\n\nMeet here"));
	}

	@Test
	public void pasteOpensTheSaveScreenWithTheClipboardPoint() {
		clip(CLIP);
		click(R.id.button3);
		Intent paste = shadowOf(activity).getNextStartedActivity();
		assertEquals(coordman.class.getName(), paste.getComponent().getClassName());
		assertEquals("53.9", paste.getStringExtra("lat"));
		assertEquals("27.56", paste.getStringExtra("lon"));
		assertEquals(7, paste.getIntExtra("acc", 0));
		assertEquals(2, paste.getIntExtra("image", 0));
		assertEquals("Home", paste.getStringExtra("name"));

		// text sent from this tab, with a pictogram that is no number, keeps its accuracy
		Screens.fix(activity, 53.9, 27.56, 12, 0);
		click(R.id.button2);
		// Text shared from this tab carries Accuracy:[12.0] and Pictogramm:[0]. Spoiling the
		// pictogram checks that the accuracy is still read, as 12, when the pictogram is no
		// number.
		clip(sharedText(activity).replace("Pictogramm:[0]", "Pictogramm:[x]"));
		click(R.id.button3);
		assertEquals(12, shadowOf(activity).getNextStartedActivity().getIntExtra("acc", 0));

		clip("no coordinates here");
		click(R.id.button3);
		// Text with no latitude and longitude gives a toast instead of a started screen.
		assertEquals(activity.getString(R.string.lonlat_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getstringReadsOnlyAClosedBracketAfterItsLabel() {
		// mgps is built directly, with no activity, since getstring only parses the strings it is
		// given.
		mgps tab = new mgps();
		assertEquals("53.9", tab.getstring("[x] Latitude:[53.9]", "Latitude:"));
		// A missing label gives the empty string, and so does a value whose bracket is never
		// closed.
		assertEquals("", tab.getstring("Longitude:[27.56]", "Latitude:"));
		assertEquals("", tab.getstring("Latitude:[53.9", "Latitude:"));
	}

	@Test
	public void tapOnTheImagePreviewsTheClipboard() {
		clip(CLIP);
		click(R.id.imageView1);
		// The preview shows latitude, longitude and name, each after its label string.
		assertEquals(activity.getString(R.string.latitude) + "53.9\n" + activity.getString(R.string.longitude)
				+ "27.56\n" + activity.getString(R.string.name) + "Home", text(activity, R.id.textView12));

		clip("Latitude:[53.9]");
		click(R.id.imageView1);
		// A latitude alone is not enough, so the preview says the clipboard is empty.
		assertEquals(activity.getString(R.string.clipb_empty), text(activity, R.id.textView12));
	}

	@Test
	public void preferencesScreenKeepsTheFourSettings() {
		click(R.id.buttonprefs);
		Intent prefs = shadowOf(activity).getNextStartedActivity();
		assertEquals(mlprefs.class.getName(), prefs.getComponent().getClassName());

		mlprefs screen = Robolectric.buildActivity(mlprefs.class, prefs).setup().get();
		assertTrue(screen.findPreference("mllink") instanceof CheckBoxPreference);
		assertTrue(screen.findPreference("addcustom") instanceof CheckBoxPreference);
		assertTrue(screen.findPreference("custom") instanceof EditTextPreference);
		CheckBoxPreference maplink = (CheckBoxPreference) screen.findPreference("maplink");
		// Clicks the list item at maplink's order, used as its position. The test then reads the
		// default shared preferences to see that the box was ticked and stored.
		screen.getListView().performItemClick(null, maplink.getOrder(), 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("maplink", false));
	}
}
