/*
 * Covers storing points through coordman and the list on tab 2. Points are saved with
 * Screens.savePoint before start, so the list is built from rows already in the database. rows
 * reads the table straight from a new DBHelper, ordered by id, that is, in the order saved, while
 * the list shows the newest first. A long press opens the context menu, where item 1 deletes and
 * item 2 shares.
 */
package by.garvavik.minilocator;

import static android.os.Looper.getMainLooper;
import static by.garvavik.minilocator.Screens.savePoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saving points and the list tab. */
@RunWith(RobolectricTestRunner.class)
public class ListTabTest {

	MainActivity activity;
	ListView list;

	private void start() {
		activity = Screens.start(2);
		list = (ListView) activity.findViewById(R.id.listView1);
	}

	private Cursor rows() {
		return new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select name, mark, imindex, image, accuracy from coordinates order by id", null);
	}

	private void longPressAndChoose(int row, int item) {
		list.getChildAt(row).performLongClick();
		// Runs the chosen context menu item by its id, as if it were picked from the menu the long
		// press opened.
		activity.getWindow().performContextMenuIdentifierAction(item, 0);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void applyStoresAMarkedPointAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), coordman.class)
				.putExtra("lat", "53.9").putExtra("lon", "27.56").putExtra("acc", 7)
				.putExtra("image", 3).putExtra("name", "Car park");
		coordman screen = Robolectric.buildActivity(coordman.class, intent).setup().get();
		screen.findViewById(R.id.cmApButton).performClick();

		Cursor row = rows();
		assertTrue(row.moveToFirst());
		assertEquals("Car park", row.getString(0));
		// A point saved through Apply is stored marked, with mark 1.
		assertEquals(1, row.getInt(1));
		assertEquals(3, row.getInt(2));
		// The image column holds the string a_spin4 for pictogram 3, next to the number in
		// imindex.
		assertEquals(screen.getString(R.string.a_spin4), row.getString(3));
		assertEquals(7, row.getInt(4));
		assertEquals("Car park " + screen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		// After a successful save the screen closes itself.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void applyRefusesANameAlreadyStored() {
		savePoint("Home", 53.9, 27.56, 2);
		coordman screen = savePoint("Home", 1, 2, 0);

		// The duplicate name gives a name_exist toast, the screen stays open and no second row is
		// written.
		assertEquals("Home" + screen.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(1, rows().getCount());
	}

	@Test
	public void listShowsSavedPointsNewestFirst() {
		savePoint("Home", 53.9, 27.56, 2);
		savePoint("Church", 53.91, 27.57, 4);
		start();

		// Church was saved second, so it is the first row.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("Church", ((TextView) first.findViewById(R.id.text1)).getText().toString());
		// Pictogram 4 is drawn with l1_crest, and the point is checked because Apply stores mark
		// 1.
		assertEquals(R.drawable.l1_crest,
				shadowOf(((ImageView) first.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertTrue(((CheckBox) first.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("Home", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void listOfAnEmptyTableIsEmpty() {
		start();
		// With no rows the list gets no adapter at all, not an empty one.
		assertNull(list.getAdapter());
	}

	@Test
	public void tapFlipsTheMark() {
		savePoint("Home", 53.9, 27.56, 2);
		start();

		// Each tap flips the mark in the table and in the row's check box: 1 to 0, then back to 1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(getMainLooper()).idle();
		Cursor row = rows();
		row.moveToFirst();
		assertEquals(0, row.getInt(1));
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());

		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(getMainLooper()).idle();
		row = rows();
		row.moveToFirst();
		assertEquals(1, row.getInt(1));
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void deleteRemovesThePointAndRebuildsTheList() {
		savePoint("Home", 53.9, 27.56, 2);
		savePoint("Church", 53.91, 27.57, 4);
		start();

		// Row 0 is Church, the newest. The list is rebuilt from the table, and the list tab stays
		// selected.
		longPressAndChoose(0, 1);
		assertEquals("Church " + activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
		Cursor row = rows();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("Home", row.getString(0));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void deletingTheLastPointSelectsTheGpsTab() {
		savePoint("Home", 53.9, 27.56, 2);
		start();

		longPressAndChoose(0, 1);
		assertEquals(0, rows().getCount());
		// Removing the only point switches from the list tab to the GPS tab, index 1.
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void sendToSharesThePointWithThePreferenceOptions() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("maplink", true).putBoolean("mllink", true).putBoolean("addcustom", true)
				.putString("custom", "Meet here").commit();
		savePoint("Home", 53.9, 27.56, 2);
		start();

		longPressAndChoose(0, 2);
		String text = Screens.sharedText(activity);
		// Unlike the GPS tab's text, this one starts at the latitude with no heading line.
		// Accuracy:[5] is what the row holds, since savePoint passes no acc extra.
		assertTrue(text, text.startsWith("Latitude:[53.9]\nLongitude:[27.56]\nAccuracy:[5]\nPictogramm:[2]\nName:[Home]"));
		assertTrue(text, text.contains("\n\nGoogle maps: https://maps.google.com/maps?q=53.9,27.56"));
		assertTrue(text, text.contains("\n\nminiLocator: https://play.google.com/store/apps/details?id=by.garvavik.minilocator"));
		assertTrue(text, text.endsWith("\n\nMeet here"));
	}
}
