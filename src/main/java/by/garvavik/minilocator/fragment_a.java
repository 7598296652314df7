/*
 * Shows a radar of saved, marked points around the device, turned by a heading that comes from the
 * magnetic and acceleration sensors, from the GPS bearing, or from the user's own drag.
 * onCreateView picks a location provider, loads the marked rows of the coordinates table into the
 * radar and draws the first frame; onResume and onStop attach and detach the sensor and location
 * listeners. Location fixes pass through updateBearing and sensor readings through
 * calculateOrientation, and both end in updateOrientation, which hands the shared angleB to the
 * radar. Touches on the radar zoom, switch the compass mode or rotate the heading, chosen by which
 * third of its width the finger went down in.
 */
package by.garvavik.minilocator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

public class fragment_a extends SherlockFragment implements OnTouchListener {

	SensorManager sensorManager;

	/**
	 * Latest accelerometer and magnetic readings; each sensor event replaces the whole array with
	 * that event's values array, and calculateOrientation combines the two.
	 */
	float aValues[] = new float[3];
	float mValues[] = new float[3];

	RadarView radar1;
	TextView azimuthView;
	TextView zoomView;
	View rootView;
	Handler handler;

	float lastB = 0;
	float currentB = 0;

	/**
	 * Current compass mode, compared against the three ct_ values below; a tap in the middle of
	 * the radar cycles it 0, 1, 2, then back to 0.
	 */
	int COMPAS_TYPE = 0;
	int ct_MF = 1;
	int ct_GPS = 2;
	int ct_CUSTOM = 0;
	TextView compassTypeView;
	TextView providerView;

	/**
	 * Stays true until the no-provider dialog has been shown; once false, onCreateView skips
	 * reading a last fix and registering for location updates.
	 */
	boolean pron = true;

	// GPS
	LocationManager lManager;
	
	boolean gpsenabled;
	boolean networkenabled;

	/**
	 * pushX and pushY hold where the gesture began, and pushY is moved along during drags so each
	 * move applies only the change since the previous one; downY keeps the original start for the
	 * zoom delta.
	 */
	float pushY, downX, downY, moveX, moveY;
	float pushX = 0;

	/**
	 * angleB is the heading in degrees shared by every compass mode; zoom is the radar range in
	 * metres, never below 100 after a drag.
	 */
	float angleB = 0;
	float zoom = 300;

	/**
	 * Stays 0 until the first move event reads the radar's width, so before any drag no tap can
	 * fall inside the middle third and switch the mode.
	 */
	int radarWidth = 0;
	TextView sensorView3;
	TextView sensorView4;
	TextView sensorView5;

	String lmProvider = null;
	List<String> allProviders = null;
	
	String sDown;String sMove;String sUp;
	
	
	
	/**
	 * Asks for fine accuracy with no power, altitude, bearing or speed demands, among enabled
	 * providers only; the result is null when none is enabled, which callers show as Offline.
	 */
	public String getbProvider(LocationManager lm) {
		
		 Criteria crt = new Criteria();
	        crt.setAccuracy(Criteria.ACCURACY_FINE);
	        crt.setPowerRequirement(Criteria.NO_REQUIREMENT);
	        crt.setAltitudeRequired(false);
	        crt.setBearingRequired(false);
	        crt.setSpeedRequired(false);
	        crt.setCostAllowed(true);
		
	   return    lm.getBestProvider(crt, true);

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_a, container, false);
		
		lManager=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	
		
        Location location = null;
          
		lmProvider=getbProvider(lManager);
		 
		 // With no provider, the alert is shown once and pron is cleared, so the last-fix lookup
		 // and update registration below are skipped.
		 if (lmProvider==null&&pron){
			AlertDialog.Builder alertbox = new AlertDialog.Builder(rootView.getContext());
			alertbox.setMessage(R.string.first_alert);
			alertbox.setNeutralButton("OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {	}	});
			alertbox.show();
			pron=false;}
		
		SharedPreferences msp=rootView.getContext().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
		boolean firstRun = msp.getBoolean("FirstRun", true );
		
		if (pron)
		 location = lManager.getLastKnownLocation(lmProvider);
		
		radar1 = (RadarView) rootView.findViewById(R.id.radarView1);
		azimuthView = (TextView) rootView.findViewById(R.id.aztext1);
		zoomView = (TextView) rootView.findViewById(R.id.zoomtv1);
		compassTypeView = (TextView) rootView.findViewById(R.id.textView1);
		sensorView3 = (TextView) rootView.findViewById(R.id.textView3);
		sensorView4 = (TextView) rootView.findViewById(R.id.textView4);
		sensorView5 = (TextView) rootView.findViewById(R.id.textView5);
		azimuthView.setTextColor(Color.GREEN);
		zoomView.setTextColor(Color.GREEN);
		providerView=(TextView) rootView.findViewById(R.id.textView2);
		providerView.setText(" "+ lmProvider);
		if (lmProvider==null) {
			providerView.setText("Offline");
			providerView.setTextColor(Color.RED);
		}
		if (COMPAS_TYPE == ct_CUSTOM) {
			compassTypeView.setText(R.string.compas_custom);
			compassTypeView.setTextColor(Color.RED);
		}
		if (COMPAS_TYPE == ct_MF) {
			compassTypeView.setText(R.string.compas_mf);
			compassTypeView.setTextColor(Color.GREEN);
		}
		if (COMPAS_TYPE == ct_GPS) {
			compassTypeView.setText(R.string.compas_gps);
			compassTypeView.setTextColor(Color.YELLOW);
		}

		// Integer division shows whole kilometres above 2000 m: for 2550, 2550/100 gives 25, then
		// 25/10 gives 2, so the label reads 2 km.
		int dist = Math.round(zoom);
		radar1.setDistance(dist);

		if (dist > 2000)
			zoomView.setText(getString(R.string.zoom)
					+ String.valueOf(Math.round(dist / 100) / 10) + "км.");
		else

			zoomView.setText(getString(R.string.zoom) + dist + "м.");

		azimuthView.setText(String.valueOf(Math.round(angleB)));

		// Draws the last known fix, or zero accuracy when there is none, before the sensors start.
		updateBearing(location);

		
		// Asks for fixes every 2000 ms with no minimum distance, delivered to lListener.
		if (pron)
		lManager.requestLocationUpdates(lmProvider, 2000, 0, lListener);

		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		
		updateOrientation(new float[] { angleB, 0, 0 });

		// ADD METKI
		DBHelper dbHelper = new DBHelper(rootView.getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only rows with mark=1 go onto the radar; their latitude, longitude, pictogram index and
		// name are copied into parallel arrays sized by the cursor's row count.
		Cursor c1 = db.rawQuery("Select * from coordinates where mark=1", null);
		int sln = c1.getCount();
		// With no marked rows the radar still gets one placeholder entry of each kind, but with a
		// count of 0.
		if (sln == 0)
			radar1.setPoints(new double[] { 0 }, new double[] { 0 },
					new int[1], 0, new String[] { " " });
		else {
			int id1 = c1.getColumnIndex("longitude");
			int id2 = c1.getColumnIndex("latitude");
			int id3 = c1.getColumnIndex("imindex");
			int id4 = c1.getColumnIndex("name");
			double[] slan = new double[sln];
			double[] slon = new double[sln];
			int[] simg = new int[sln];
			String[] snames = new String[sln];
			int i = 0;
			c1.moveToFirst();
			do {

				slan[i] = c1.getDouble(id2);
				slon[i] = c1.getDouble(id1);
				simg[i] = c1.getInt(id3);
				snames[i] = c1.getString(id4);

				i++;
			} while (c1.moveToNext());
			radar1.setPoints(slan, slon, simg, sln, snames);
		}

		c1.close();
		db.close();
		
		// first run: remember it and show the help screen
		if (firstRun) 
			  {
			    // The flag is saved before the help screen starts, so help opens only on the first
			    // creation that finds no stored flag.
			    Editor msped = msp.edit();
			      msped.putBoolean("FirstRun", false);
			      msped.putString("Version", "0.91 beta");
			      msped.commit();
			   
			   Intent ix = new Intent(getActivity(), help_activity.class);
			    startActivity(ix);
			      			      
			      
			  }	    
	


		radar1.setOnTouchListener(this);

		return rootView;
	}

	
	/**
	 * Passes a fix to the radar as accuracy and position; in GPS mode the fix's bearing also
	 * becomes the heading. A null fix only sets accuracy to 0 and leaves position and heading as
	 * they were.
	 */
	private void updateBearing(Location location) {

		if (location != null) {
			radar1.setAccuracy(location.getAccuracy());
			double lan = location.getLatitude();
			double lng = location.getLongitude();
			radar1.setLocation(lan, lng);
			if (COMPAS_TYPE == ct_GPS) {
				angleB = location.getBearing();
			}
			updateOrientation(new float[] { angleB, 0, 0 });
		} else {
			radar1.setAccuracy(0.0f);
		}

	}

	/**
	 * Refreshes the provider label, then gives values[0] to the radar as its bearing and forces a
	 * redraw; while radar1 is still unbound it does nothing.
	 */
	private void updateOrientation(float[] values) {

		if (radar1 != null) {
		providerView.setText(" "+ lmProvider);
			if (lmProvider==null) {
				providerView.setText("Offline");
				providerView.setTextColor(Color.RED);
			}
			
			radar1.setBearing(values[0]);
			radar1.invalidate();

		}
	}

	/**
	 * Builds a rotation matrix from the latest accelerometer and magnetic vectors and turns the
	 * azimuth into degrees, from -180 to 180. Pitch and roll are converted too, but only the
	 * azimuth is kept, and an azimuth of exactly 0 leaves angleB unchanged.
	 */
	private void calculateOrientation() {

		float[] values = new float[3];
		float[] RR = new float[9];

		SensorManager.getRotationMatrix(RR, null, aValues, mValues);
		SensorManager.getOrientation(RR, values);
		values[0] = (float) Math.toDegrees(values[0]);
		values[1] = (float) Math.toDegrees(values[1]);
		values[2] = (float) Math.toDegrees(values[2]);

		if (values[0] != 0)
			angleB = values[0];
	}

	@Override
	public void onResume() {
		// One listener receives both sensors at the UI rate; onSensorChanged tells them apart by
		// sensor type.
		super.onResume();// register for the accelerometer and magnetic field sensors
		Sensor accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		Sensor magField = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


		sensorManager.registerListener(sensorEventListener, accelerometer,
				SensorManager.SENSOR_DELAY_UI);

		sensorManager.registerListener(sensorEventListener, magField,
				SensorManager.SENSOR_DELAY_UI);

		// The provider is picked again on every resume; when one is found it replaces lmProvider
		// and its last fix is drawn, and when none is found lmProvider and the label keep their
		// old values.
		String prov = getbProvider(lManager);

		if (prov != null) {

			providerView.setText(" "+ prov);

			lManager.requestLocationUpdates(prov, 2000, 0, lListener);

			lmProvider = prov;
			
			Location location = lManager.getLastKnownLocation(lmProvider);
			updateBearing(location);
		}

	}

	@Override
	public void onStop() {
		// Detaches the listeners registered in onCreateView and onResume.
		sensorManager.unregisterListener(sensorEventListener);
		lManager.removeUpdates(lListener);
		super.onStop();
	}

	private LocationListener lListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateBearing(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			// When the current provider goes away, the listener moves to the next best one and
			// redraws from its last known fix, or shows Offline when none is left.
			String prov = getbProvider(lManager);
			if (prov == null || !prov.equals(lmProvider)) {
				
				providerView.setText(" "+ prov);
				if (prov==null) {
					providerView.setText("Offline");
					providerView.setTextColor(Color.RED);
				}
				
				// Removing every registration of the listener first leaves it attached only to the
				// new provider, if there is one.
				lManager.removeUpdates(lListener);
				if (prov != null)
				lManager.requestLocationUpdates(prov, 2000, 0, lListener);
				lmProvider = prov;
				Location location = lmProvider == null ? null : lManager.getLastKnownLocation(lmProvider);
				updateBearing(location);
			}

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String prv, int status, Bundle extras) {
		}
	};

	private final SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {

			// The two sensors report separately, so each event refreshes only its own vector and
			// the other keeps its last reading.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				aValues = event.values;

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				mValues = event.values;

			// Only magnetic mode turns sensor data into a heading; a negative azimuth is wrapped,
			// so -90 becomes 270.
			if (COMPAS_TYPE == ct_MF) {
				calculateOrientation();
				if (angleB < 0)
					angleB = 360 + angleB;
				azimuthView.setText(String.valueOf(Math.round(angleB)));
				float[] values = new float[] { angleB, 0, 0 };

				updateOrientation(values);
			}
		}
	};

	/**
	 * Returns true for every event so the radar keeps receiving the move and up events of a
	 * gesture. A tap in the middle third cycles the mode, a drag in the left third zooms, and a
	 * drag in the right third turns the heading in custom mode; the labels are refreshed
	 * afterwards.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			pushX = x;
			pushY = y;
			downX = x;
			downY = y;
			

			// a tap in the middle third switches the compass type
			if (pushX>radarWidth/3 && pushX<radarWidth-radarWidth/3) {
			COMPAS_TYPE++;
			if (COMPAS_TYPE==3) COMPAS_TYPE=0;		

			}
			break;

		case MotionEvent.ACTION_MOVE:

			radarWidth = radar1.getWidth();

			moveX = x;
			moveY = y;

			// dragging in the left third zooms
			if (pushX < radarWidth / 3) {

				// The step is 200/3 m per pixel above 1500 m and 20/3 m below it; at 300 m, a
				// 30-pixel upward drag gives 300 + 20*30/3 = 500 m.
				if (zoom > 1500)
					zoom += 200 * (pushY - moveY) / 3;
				else
					zoom += 20 * (pushY - moveY) / 3;

				if (zoom < 100)
					zoom = 100;

				// Only a change of more than 2 pixels sets the radar's zoom direction, so small
				// jitter leaves the mode unchanged.
				if (pushY - moveY > 2)
					radar1.setMode(radar1.ZOOM_IN);

				if (pushY - moveY < -2)
					radar1.setMode(radar1.ZOOM_OUT);

				pushY = moveY;

				
				
				
				// The delta is the whole vertical drag since touch down, not the last step.
				radar1.setDelta(downY-pushY);
				
				radar1.setDistance(Math.round(zoom));
				
				updateOrientation(new float[] { angleB, 0, 0 });
			}

			// dragging in the right third turns a custom compass
			if (COMPAS_TYPE == ct_CUSTOM) {
				if (pushX > Math.round(radarWidth - radarWidth / 3)) {

					moveX = x;
					moveY = y;
					// Each dragged pixel turns a third of a degree, wrapped into 0 to 360; from
					// 10, a 60-pixel downward drag gives 10 - 20 = -10, stored as 350.
					angleB += (pushY - moveY) / 3;
					pushY = moveY;

					if (angleB < 0)
						angleB = 360 + angleB;

					if (angleB > 360)
						angleB = angleB - 360;

					float[] values = new float[] { angleB, 0, 0 };

					updateOrientation(values);

				}
			}
			
			break;

		case MotionEvent.ACTION_UP:
			
			// Lifting the finger clears the zoom direction mode set during the drag.
			radar1.setMode(0);
			updateOrientation(new float[] { angleB, 0, 0 });

			break;
		}

		azimuthView.setText(String.valueOf(Math.round(angleB)));

		// The radar's distance is read back into zoom so both hold the same value after every
		// event.
		int dist = radar1.getDistance();
		zoom = dist;

		if (dist > 2000)
			zoomView.setText(getString(R.string.zoom)
					+ String.valueOf(Math.round(dist / 100) / 10) + " "+getString(R.string.kilometr));
		else

			zoomView.setText(getString(R.string.zoom) + dist + " "+getString(R.string.metr));

		if (COMPAS_TYPE == ct_CUSTOM) {
			compassTypeView.setText(R.string.compas_custom);
			compassTypeView.setTextColor(Color.RED);
		}

		if (COMPAS_TYPE == ct_MF) {
			compassTypeView.setText(R.string.compas_mf);
			compassTypeView.setTextColor(Color.GREEN);
		}

		if (COMPAS_TYPE == ct_GPS) {
			compassTypeView.setText(R.string.compas_gps);
			compassTypeView.setTextColor(Color.YELLOW);
		
		}
		return true;
	}

}
