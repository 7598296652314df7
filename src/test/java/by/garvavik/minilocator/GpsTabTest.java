package by.garvavik.minilocator;

import static android.os.Looper.getMainLooper;
import static by.garvavik.minilocator.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the GPS tab's Save button. */
@RunWith(RobolectricTestRunner.class)
public class GpsTabTest {

	MainActivity activity = Screens.start(1);

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void saveHereStoresTheFixWithItsAccuracy() {
		Screens.fix(activity, 53.9, 27.56, 12, 0);
		click(R.id.button1);
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(coordman.class.getName(), save.getComponent().getClassName());

		coordman screen = Robolectric.buildActivity(coordman.class, save).setup().get();
		assertEquals("53.9", text(screen, R.id.ctvLan1));
		screen.findViewById(R.id.cmApButton).performClick();
		Cursor row = new DBHelper(screen).getReadableDatabase()
				.rawQuery("select latitude, longitude, accuracy from coordinates", null);
		assertTrue(row.moveToFirst());
		assertEquals("53.9", row.getString(0));
		assertEquals("27.56", row.getString(1));
		assertEquals(12, row.getInt(2));
	}
}
