package by.garvavik.minilocator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsThreeTabsTheRadarAndTheHelpOnce() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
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
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
