/*
 * Builds MainActivity through Robolectric's lifecycle and checks start-up, the back-key exit
 * dialog and the help screen with its per-language image. Robolectric keeps preferences within one
 * test but clears them between tests, which lets a single test see help on the first start and not
 * on the second.
 */
package by.garvavik.minilocator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, exit and help. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsThreeTabsTheRadarAndTheHelpOnce() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Runs the work posted during start-up before the checks.
		shadowOf(getMainLooper()).idle();

		assertEquals(3, activity.getSupportActionBar().getTabCount());
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertNotNull(activity.findViewById(R.id.radarView1));
		assertNotNull(activity.findViewById(R.id.ad));
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(help_activity.class.getName(), help.getComponent().getClassName());

		activity.getSupportActionBar().setSelectedNavigationItem(2);
		controller.pause().resume();
		shadowOf(getMainLooper()).idle();
		// Pausing and resuming brings the selection back from tab 2 to the first tab, 0.
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		// A second start finds the first run recorded, so help is not opened again.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeExit() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		activity.dispatchKeyEvent(back);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.q_close_programm), shadowOf(dialog).getMessage());
		// The negative button closes the dialog and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		// Back again; this time the positive button toasts the exit string and finishes.
		activity.dispatchKeyEvent(back);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpShowsTheEnglishImageAndCloses() {
		help_activity help = Robolectric.buildActivity(help_activity.class).setup().get();
		ImageView image = (ImageView) help.findViewById(R.id.imageView1);
		// With the default locale the English help image is shown, and a click on it finishes
		// help.
		assertEquals(R.drawable.helphd_en, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		assertTrue(help.isFinishing());
	}

	/**
	 * The ru qualifier makes resources resolve as in Russian, so the Russian image is picked.
	 */
	@Test
	@Config(qualifiers = "ru")
	public void helpShowsTheRussianImageInRussian() {
		help_activity help = Robolectric.buildActivity(help_activity.class).setup().get();
		ImageView image = (ImageView) help.findViewById(R.id.imageView1);
		assertEquals(R.drawable.helphd_ru, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
