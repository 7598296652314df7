/*
 * Checks the radar tab, tab 0: how saved points are drawn, the provider status, zoom and heading
 * set by dragging, and the compass type set by tapping and by sensor events. Touches go straight
 * to the RadarView. Drags on the left zoom, drags on the right turn the heading, and taps in the
 * middle change the compass type. draw paints the view into a bitmap canvas whose legacy shadow
 * records every text and circle drawn, so the tests read what was painted.
 */
package by.garvavik.minilocator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;

/** The radar tab, its touches, sensors and fixes. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	MainActivity activity;
	RadarView radar;

	private void start() {
		activity = Screens.start(0);
		radar = (RadarView) activity.findViewById(R.id.radarView1);
	}

	private ShadowLegacyCanvas draw() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888));
		radar.draw(canvas);
		return Shadow.extract(canvas);
	}

	private List<String> drawnTexts(ShadowLegacyCanvas canvas) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	private void touch(int action, float x, float y) {
		// Every event has down time and event time 0 and no meta state.
		radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag(float x, float fromY, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, fromY);
		touch(MotionEvent.ACTION_MOVE, x, toY);
		touch(MotionEvent.ACTION_UP, x, toY);
	}

	private void tapMiddle() {
		touch(MotionEvent.ACTION_DOWN, radar.getWidth() / 2, 10);
		touch(MotionEvent.ACTION_UP, radar.getWidth() / 2, 10);
	}

	private String text(int id) {
		return Screens.text(activity, id);
	}

	private String range(int metres, int unit) {
		return activity.getString(R.string.zoom) + metres + " " + activity.getString(unit);
	}

	@Test
	public void radarDrawsMarkedPointsNearAsIconsAndFarOnTheRim() {
		// From a fix at 0,0, 0.0009 degrees of latitude is about 100.1 m, while 0.05 degrees is
		// about 5.6 km and is drawn only as a dot on the rim, without its name.
		Screens.savePoint("Near", 0.0009, 0, 2);
		Screens.savePoint("Far", 0.05, 0, 0);
		Screens.savePoint("Hidden", 0, 0.0009, 1);
		// Hidden is unmarked directly in the table, so only its mark keeps it off the radar.
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("update coordinates set mark=0 where name='Hidden'");
		start();
		Screens.fix(activity, 0, 0, 12, 0);

		// The provider name is shown with a leading space.
		assertEquals(" gps", text(R.id.textView2));
		ShadowLegacyCanvas canvas = draw();
		// Pictogram 2 is drawn with the l1_home image, and "a: 12.0" is the fix accuracy.
		assertTrue(canvas.getDescription().contains("drawable/l1_home"));
		List<String> texts = drawnTexts(canvas);
		assertTrue(texts.toString(), texts.contains("Near"));
		assertTrue(texts.toString(), texts.contains("100.1 m."));
		assertTrue(texts.contains("a: 12.0"));
		assertFalse(texts.contains("Hidden"));
		assertFalse(texts.contains("Far"));
		// five dial rings and one rim dot
		assertEquals(6, canvas.getCirclePaintHistoryCount());
	}

	@Test
	public void radarWithNoProviderSaysOfflineAndAlerts() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		start();

		TextView provider = (TextView) activity.findViewById(R.id.textView2);
		// With GPS and passive both off at start, the status is a red Offline and the first_alert
		// dialog opens.
		assertEquals("Offline", provider.getText().toString());
		assertEquals(Color.RED, provider.getCurrentTextColor());
		assertEquals(activity.getString(R.string.first_alert),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void radarSaysOfflineWhenItsLastProviderIsTurnedOff() {
		start();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Turning the providers off after start reaches the radar through the looper.
		shadowOf(getMainLooper()).idle();

		TextView provider = (TextView) activity.findViewById(R.id.textView2);
		assertEquals("Offline", provider.getText().toString());
		assertEquals(Color.RED, provider.getCurrentTextColor());
	}

	@Test
	public void dragInTheLeftThirdZooms() {
		start();
		drag(10, 100, 70);
		assertEquals(range(500, R.string.metr), text(R.id.zoomtv1));
	}

	@Test
	public void zoomStopsAt100MetresAndShowsKilometresAbove2000() {
		start();
		drag(10, 0, 500);
		// A long drag down stops the range at its 100 m floor. Then 300 px up gives 2100 m, which
		// is above 2000 and so is shown in whole kilometres, as 2.
		assertEquals(range(100, R.string.metr), text(R.id.zoomtv1));
		drag(10, 400, 100);
		assertEquals(range(2, R.string.kilometr), text(R.id.zoomtv1));
		assertEquals(2100, radar.getDistance());
	}

	@Test
	public void tapInTheMiddleCyclesTheCompassType() {
		start();
		// A still drag at the middle comes before the taps in each test that cycles the type.
		drag(radar.getWidth() / 2, 10, 10);
		tapMiddle();
		// From the starting type, the taps go to mf, then gps, then custom.
		assertEquals(activity.getString(R.string.compas_mf), text(R.id.textView1));
		tapMiddle();
		assertEquals(activity.getString(R.string.compas_gps), text(R.id.textView1));
		tapMiddle();
		assertEquals(activity.getString(R.string.compas_custom), text(R.id.textView1));
	}

	@Test
	public void dragInTheRightThirdTurnsACustomCompass() {
		start();
		drag(radar.getWidth() - 5, 100, 70);
		// 30 px up turns the custom heading by 10 degrees, which is 3 px a degree.
		assertEquals("10", text(R.id.aztext1));
		assertEquals(10f, radar.getBearing(), 0.001f);
	}

	@Test
	public void turnedHeadingWrapsWithin0And360() {
		start();
		drag(radar.getWidth() - 5, 100, 160);
		// 60 px down is minus 20 degrees, wrapped to 340. Then 90 px up adds 30, giving 370, which
		// wraps to 10.
		assertEquals("340", text(R.id.aztext1));
		drag(radar.getWidth() - 5, 100, 10);
		assertEquals("10", text(R.id.aztext1));
	}

	@Test
	public void compassTypeFollowsTheSensors() {
		start();
		drag(radar.getWidth() / 2, 10, 10);
		tapMiddle();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Gravity along z alone means the device lies flat. With the field at x 10 and z -40, the
		// magnetic compass reads 270.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 0, 9.81f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[] { 10, 0, -40 }).build());
		assertEquals("270", text(R.id.aztext1));
		assertEquals(270f, radar.getBearing(), 0.5f);
	}

	@Test
	public void gpsTypeTakesTheFixBearingAndMovesWithTheFix() {
		Screens.savePoint("Near", 0.0006, 0.0006, 0);
		start();
		drag(radar.getWidth() / 2, 10, 10);
		tapMiddle();
		tapMiddle();

		// In the gps type, the heading is the fix's bearing, 45.
		Screens.fix(activity, 1, 1, 12, 45);
		assertEquals(45f, radar.getBearing(), 0.001f);
		// From 1,1 the point is far out of range, so its name is not drawn. From 0,0 it is about
		// 94 m away, and its name is drawn.
		assertFalse(drawnTexts(draw()).contains("Near"));
		Screens.fix(activity, 0, 0, 12, 45);
		assertTrue(drawnTexts(draw()).contains("Near"));
	}
}
