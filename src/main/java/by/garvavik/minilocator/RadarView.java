/*
 * Draws a circular radar around the user's position: a compass rose turned by the bearing, a
 * marker for each saved point, and labels for the points lying nearly straight ahead. The owner
 * feeds state through the setters (location, bearing, range, accuracy, points, mode, delta), and
 * onDraw uses it on each redraw to compute every point's great-circle distance and initial bearing
 * from the current location. Points within def_distance are placed in proportion inside the circle
 * with their icon; farther ones are pinned to the rim as small cyan dots. setPoints must run
 * before any points are drawn, since it also sizes the per-frame label buffers.
 */
package by.garvavik.minilocator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {
	private String[] p_names;
	private double[] p_lngs;
	private double[] p_lats;
	private int[] p_imgs;
	/**
	 * Number of valid entries in the point arrays; at 0 onDraw skips all point drawing.
	 */
	private int p_count = 0;
	
	private float bearing;
	private float accuracy = 0;
	/**
	 * Radar range in metres, the distance that maps to the outer circle.
	 */
	private int def_distance;
	private double latitude;
	private double longitude;

	private float movDelta = 0;

	private String northString;
	private String southString;
	private String eastString;
	private String westString;
	private Paint textPaint;
	private Paint markerPaint;
	private int textHeight;
	private Paint radarNet;
	private Paint redPaint;
	private Paint greenPaint;
	private Paint pointRadar;
	private Paint aniPaint;
	/**
	 * Earth radius in metres, used to turn the central angle into a distance.
	 */
	private int Rterra = 6372795;

	/**
	 * Icons indexed by a point's image index 0 to 4, in the same order as the icon spinner in
	 * coordman.
	 */
	Bitmap[] bmpArr;

	int mfnum = 0;
	int mfsumm = 0;
	/**
	 * Per-frame buffers for points within 30 degrees of straight ahead: screen offsets, distance
	 * rounded to 0.1 m, name and icon; cscount counts the filled entries and nums holds their
	 * drawing order.
	 */
	float xcs[];
	float ycs[];
	float xylen[];
	int cscount;
	String[] csnames;
	int[] nums;
	int [] csimgs;
	
	float pitch = 0;
	float roll = 0;
	/**
	 * Any non-zero MODE draws the scale bar and stripe overlay; onDraw tests only for zero, not
	 * for the individual ZOOM and ROTATE values.
	 */
	int MODE = 0;
	public int ZOOM_IN = 1;
	public int ZOOM_OUT = 2;
	public int ROTATE_LEFT = 3;
	public int ROTATE_RIGHT = 4;

	public void setMode(int _mode)
  {
	    MODE = _mode;
  }
	
	public void setBearing(float _bearing) {
		bearing = _bearing;
	}

	/**
	 * Vertical offset that slides the stripe overlay drawn when MODE is non-zero.
	 */
	public void setDelta(float _delta) {
		movDelta = _delta;
	}

	public void setLocation(double _lat, double _lon) {
		longitude = _lon;
		latitude = _lat;
	}

	public void setDistance(int _distance) {
		def_distance = _distance;
	}
	
	public int getDistance() {
	  return def_distance;
	}

	/**
	 * Copies the first _counter entries of each input array, so every input must hold at least
	 * that many; each icon index must be 0 to 4 because it indexes bmpArr.
	 */
	public void setPoints(double[] _plats, double[] _plons, int [] _pimgs, int _counter, String[] _names) {
	  p_count = _counter;
	  p_lngs = new double[p_count];
	  p_lats = new double[p_count];
	  p_imgs = new int[p_count];
	  p_names = new String[p_count];
	  
	  for (int i = 0; i< p_count; i++) {
	    p_lngs[i] = _plons[i];
	    p_lats[i] = _plats[i];
	    p_imgs[i] = _pimgs[i];
	    p_names[i] = _names[i];
	  }
	  // Label buffers are sized to the point count, the most points that can sit ahead in one
	  // frame.
	  xcs = new float[p_count];
	  ycs = new float[p_count];
	  xylen = new float[p_count];
	  cscount = 0;
	  csnames = new String[p_count];
	  nums = new int[p_count];
	  csimgs = new int[p_count];
	}

	public void setAccuracy(float _accuracy) {
		accuracy = _accuracy;
	}

	public float getBearing() {
		return bearing;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public float getRoll() {
		return roll;
	}

	public void setRoll(float roll) {
		this.roll = roll;
	}

	public RadarView(Context context) {
		super(context);
		initRadarView();
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRadarView();
	}

	public RadarView(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		initRadarView();
	}

	protected void initRadarView() {
		setFocusable(true);
		// Default range of 300 m until setDistance is called.
		def_distance = 300;
		Resources r = this.getResources();
		bmpArr = new Bitmap[5];
		bmpArr[0] = BitmapFactory.decodeResource(r, R.drawable.l1_square);
		bmpArr[1] = BitmapFactory.decodeResource(r, R.drawable.l1_round);
		bmpArr[2] = BitmapFactory.decodeResource(r, R.drawable.l1_home);
		bmpArr[3] = BitmapFactory.decodeResource(r, R.drawable.l1_car);
		bmpArr[4] = BitmapFactory.decodeResource(r, R.drawable.l1_crest);
		// Setting paints
		radarNet = new Paint(Paint.ANTI_ALIAS_FLAG);
		radarNet.setColor(Color.GREEN);
		radarNet.setStrokeWidth(1F);
		radarNet.setStyle(Paint.Style.STROKE);

		 redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 redPaint.setColor(Color.RED);
		 redPaint.setStrokeWidth(1F);
		 redPaint.setStyle(Paint.Style.STROKE);

		greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenPaint.setColor(Color.GREEN);
		greenPaint.setAlpha(128);
		greenPaint.setStrokeWidth(1F);
		greenPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		pointRadar = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointRadar.setColor(Color.CYAN);
		pointRadar.setStrokeWidth(3F);
		pointRadar.setStyle(Paint.Style.FILL);

		aniPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		aniPaint.setColor(Color.DKGRAY);
		aniPaint.setStrokeWidth(3F);
		aniPaint.setStyle(Paint.Style.FILL);
		
		northString = r.getString(R.string.cardinal_north);
		eastString = r.getString(R.string.cardinal_east);
		southString = r.getString(R.string.cardinal_south);
		westString = r.getString(R.string.cardinal_west);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(r.getColor(R.color.text_color));
		// The measured width of "yY" serves as the line height for all vertical text spacing.
		textHeight = (int) textPaint.measureText("yY");
		markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setColor(r.getColor(R.color.marker_color));
		markerPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measure(widthMeasureSpec);
		int measuredHeight = measure(heightMeasureSpec);
		// Keeps the view square using the smaller side; e.g. 480 by 800 gives 480 by 480.
		int d = Math.min(measuredWidth, measuredHeight);
		setMeasuredDimension(d, d);
	}

	private int measure(int measureSpec) {
		int result = 0;
		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// With no constraint from the parent 200 px is used; otherwise the full offered size,
		// whether exact or a maximum.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			result = 200;
		} else {
			// As you want to fill the available space
			// always return the full available bounds.
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int px = getMeasuredWidth() / 2;
		int py = getMeasuredHeight() / 2;
		int radius = Math.min(px, py);
		
		// Rotate the canvas.
		canvas.save();
		// Rotating by minus the bearing puts north where it lies relative to the heading at the
		// top; e.g. bearing 90 turns N to the left side.
		canvas.rotate(-bearing, px, py);

		// Draw the marker.

		int markerWidth = (int) textPaint.measureText("W");
		int cardinalX = px - markerWidth / 2;
		int cardinalY = py - radius + textHeight;

		// Draw the marker every 15 degrees and cardinal text every 90.
		 cscount = 0;
		// Drawn inside the rotated canvas, so this line and the arrowhead added at i == 0 point
		// north.
		canvas.drawLine(px, py, px, py - radius + textHeight*3, markerPaint);
		// 24 steps of 15 degrees cover the circle: a tick at each step and a cardinal label every
		// 6th step (0 N, 6 E, 12 S, 18 W).
		for (int i = 0; i < 24; i++) {
			// Draw a marker.
			canvas.drawLine(px, py - radius, px, py - radius + 10, markerPaint);
			canvas.save();
			// The text shift sits in a nested save so it is undone before the next rotation.
			canvas.translate(0, textHeight);
			if (i % 6 == 0) {
				String dirString = "";
				switch (i) {
				case (0): {
					dirString = northString;
					int arrowY = 2 * textHeight;
					canvas.drawLine(px, arrowY, px - 5, textHeight*3, markerPaint);
					canvas.drawLine(px, arrowY, px + 5, textHeight*3, markerPaint);
					break;
				}
				case (6): {
					dirString = eastString;
					break;
				}
				case (12): {
					dirString = southString;
					break;
				}
				case (18): {
					dirString = westString;
					break;
				}
				}
				canvas.drawText(dirString, cardinalX, cardinalY, textPaint);
			}
			canvas.restore();
			// Rotation accumulates on the outer save, so each tick lands 15 degrees further round.
			canvas.rotate(15, px, py);
		}
		// Finishing rotate the canvas.
		canvas.restore();

		// Draw point markers
		if (p_count > 0) {
		  for (int i =0; i < p_count; i++){
			double rlt1 = latitude * Math.PI / 180;
			double rlt2 = p_lats[i] * Math.PI / 180;
			double rlg1 = longitude * Math.PI / 180;
			double rlg2 = p_lngs[i] * Math.PI / 180;
			double cl1 = Math.cos(rlt1);
			double cl2 = Math.cos(rlt2);
			double sl1 = Math.sin(rlt1);
			double sl2 = Math.sin(rlt2);
			double delta = rlg2 - rlg1;
			double cdelta = Math.cos(delta);
			double sdelta = Math.sin(delta);

			// Central angle by the atan2 form of the great-circle formula, which stays accurate at
			// short range; times Rterra gives metres, e.g. 0.0001 rad is about 637 m.
			double y = Math.sqrt(Math.pow(cl2 * sdelta, 2)
					+ Math.pow(cl1 * sl2 - sl1 * cl2 * cdelta, 2));
			double x = sl1 * sl2 + cl1 * cl2 * cdelta;
			double ad = Math.atan2(y, x);
			double dist = ad * Rterra;

			// Initial bearing from the user to the point: x is its northward component, y its
			// eastward one.
			x = (cl1 * sl2) - (sl1 * cl2 * cdelta);
			y = sdelta * cl2;
			// z is the azimuth with its sign flipped; atan only spans -90 to 90, so a negative x
			// (point to the south) shifts it by 180.
			double z = Math.toDegrees(Math.atan(-y / x));

			if (x < 0) {
				z = z + 180.0;
			}

			// Wraps z into -180 to 180, then negating again gives the azimuth minus the heading,
			// in radians.
			double z2 = (z + 180.0) % 360.0 - 180.0;
			z2 = -Math.toRadians(bearing + z2);
			// Reduces to 0..2π; e.g. azimuth 10 with bearing 350 gives -340 degrees, which becomes
			// 20, so the point shows slightly right of top.
			double anglerad2 = z2 - 2 * Math.PI * Math.floor(z2 / (2 * Math.PI));
			double angledeg = (anglerad2 * 180.0) / Math.PI;

			if (dist <= def_distance) {

				// Linear scale: with range 300 m and radius 200 px, a point 150 m away lands 100
				// px from the centre.
				double rad = dist/def_distance*radius;
				// Subtracting π/2 makes angle 0 point up the screen with angles growing clockwise.
				int myX = (int) Math.round(rad
						* Math.cos(anglerad2 - Math.PI / 2f));
				int myY = (int) Math.round(rad
						* Math.sin(anglerad2 - Math.PI / 2f));

				// Half the icon size centres the bitmap on the computed spot.
				float ly = bmpArr[p_imgs[i]].getHeight() / 2;
				float lx = bmpArr[p_imgs[i]].getWidth() / 2;
				canvas.drawBitmap(bmpArr[p_imgs[i]], px + myX - lx, py + myY - ly, null);
				
				 float az1 = (float)angledeg;
				 // Only points within 30 degrees either side of straight ahead get a text label.
				 if (((az1 < 30) || (az1>330))){
				  xcs[cscount] = (int) Math.round(rad * Math.cos(Math.toRadians(az1) - Math.PI /2d));
				  ycs[cscount] = (int) Math.round(rad * Math.sin(Math.toRadians(az1) - Math.PI /2d));
				  // Distance rounded to one decimal: 123.456 m becomes 123.5.
				  xylen[cscount] = (float)Math.round(dist*10)/10;
				  csnames[cscount] = p_names[i];
				  csimgs[cscount] = p_imgs[i];
				  cscount++;
				  } 
			  }
			// Out-of-range points are pinned to the rim in their direction.
			if (dist > def_distance) {
				int myX = (int) Math.round(radius
						* Math.cos(anglerad2 - Math.PI / 2f));
				int myY = (int) Math.round(radius
						* Math.sin(anglerad2 - Math.PI / 2f));
				canvas.drawCircle(px + myX, px + myY, 5f, pointRadar);
			}
		}
		}
		// Order the labelled points by distance, farthest first.
		double max1 = 0;
		// Each pass picks the largest distance below the previous pass's maximum; the second test
		// also admits an equal distance at a lower index than the last pick, so ties go from
		// highest index down. E.g. distances 100, 100, 50 give order 1, 0, 2.
		double max2 = 999999999;
		int nmax = 0;
		for (int ii = 0; ii<cscount; ii++) {
		  for (int jj = 0; jj< cscount; jj++){
		    if ((max1 <= xylen[jj])&&(max2>xylen[jj])) {
		      max1 = xylen[jj];
		      nmax = jj;
		    }
		    if ((ii>0)&&(max1 <= xylen[jj])&&(max2>=xylen[jj])&&(jj<nums[ii-1])) {
		      max1 = xylen[jj];
		      nmax = jj;
		    }
		  }
		  nums[ii] = nmax;
		  max2 = max1;
		  max1=0;
		}
		// Labels stack three text lines apart from the top, farthest first, each joined by a
		// leader line from its marker to a row on the right.
		for (int l = 1; l<cscount+1; l++) {
		  int n = nums[l-1];
		 canvas.drawLine(px+xcs[n],ycs[n]+py,markerWidth*6+px,textHeight*3*l,radarNet);
		 canvas.drawLine(markerWidth*6+px,textHeight*3*l,px+radius,textHeight*3*l,radarNet);
		 float dist1 = xylen[n];
		 String m = " m.";
		 // Above 3000 m the value switches to km with two decimals: 3456.7 becomes 3.46 km.
		 if (dist1 > 3000) {dist1 = (float)Math.round(dist1/10)/100; m = " km.";}
		 canvas.drawText(String.valueOf(dist1) + m,markerWidth*6+px,textHeight*3*l,radarNet);
		 canvas.drawText(csnames[n],markerWidth*6+px,textHeight*3*l+textHeight,radarNet);
		}
		// Overlay for non-zero MODE: 21 bands of 16 slanted stripes, six text lines apart and
		// shifted up by movDelta, plus a scale bar one radius long labelled with the range.
		if (MODE != 0) {
			 float tx = radius/3;
	     float ty = py-movDelta;
	     float nmargin = textHeight*6f;
	     float dsub = textHeight/5;
	  	  float subtm = ty;
	  	  for(int qq = -10; qq <= 10; qq++) {
	  	 subtm = nmargin*qq+ty;
	  	 for (int j = 0; j<16; j++){
	  	 canvas.drawLine(tx, dsub*j+subtm, tx*2, nmargin/2+(dsub*j+subtm), greenPaint);
	  	 }
	  	}
	  	  canvas.drawLine(px, py+30, px+radius, py+30,radarNet);
	  	  canvas.drawLine(px, py+30, px+15, py+30-5,radarNet);
	  	 canvas.drawLine(px, py+30, px+15, py+30+5,radarNet);
	  	canvas.drawLine(px+radius, py+30, px+radius-15, py+30-5,radarNet);
	  	 canvas.drawLine(px+radius, py+30, px+radius-15, py+30+5,radarNet);
	  	canvas.drawLine(px, py+60, px, py,radarNet);
	  	canvas.drawLine(px+radius, py+60, px+radius, py,radarNet);
	  	// Above 2000 m the range shows in whole km by integer division: 2500 gives 25, then 2, so
	  	// "2km.".
	  	if (def_distance>2000)
	  	canvas.drawText(String.valueOf(Math.round(def_distance/100)/10)+"km.", radius/3+px+radius/5, py+30+textHeight, radarNet);
	  		else canvas.drawText(String.valueOf(def_distance)+"m.", radius/3+px, py+30+textHeight, radarNet);
		}
		
		// Zero accuracy means no fix yet; otherwise it shows green when under half the range
		// (integer half) and red otherwise.
		if (accuracy == 0) canvas.drawText("Scan..", markerWidth*2, textHeight+py, redPaint);
		else
		if (accuracy < def_distance/2) canvas.drawText("a: "+ accuracy, markerWidth*2, textHeight+py, greenPaint);
		else canvas.drawText("a: "+ accuracy, markerWidth*2, textHeight+py, redPaint);
		// Crosshair and rings at quarter, half, three-quarter and full radius are drawn last and
		// unrotated, over everything else.
		canvas.drawLine(px-radius, py, px+radius, py, markerPaint);
		canvas.drawLine(px, py-radius, px, py+radius, markerPaint);
		canvas.drawCircle(px, py, radius/2+radius/4, markerPaint);
		canvas.drawCircle(px, py, radius/2-radius/4, markerPaint);
		canvas.drawCircle(px, py, radius/2, markerPaint);
		canvas.drawCircle(px, py, radius-radius/4, markerPaint);
		
		canvas.drawCircle(px, py, radius, markerPaint);
	}
}
