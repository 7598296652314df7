/*
 * Lets the user name and save a location handed in through the starting Intent (lat, lon, name,
 * image, acc) as a new row in the coordinates table. A spinner offers five icons built from paired
 * label and drawable arrays, and its position is stored as imindex, matching RadarView's icon
 * order. Pressing apply inserts the row only when no row already has that name, then closes the
 * screen; on a duplicate it shows a message and stays open.
 */
package by.garvavik.minilocator;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class coordman extends SherlockActivity {

	TextView loclat, loclon;
	EditText te1;
	Spinner spin1;
	Button applyButton;
	DBHelper dbHelper;
	int acc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coordman);
		
    // Labels and drawables must keep the same order and length, since row i pairs spinitems[i]
    // with imgitems[i].
    String[] spinitems = {getString(R.string.a_spin1), getString(R.string.a_spin2), getString(R.string.a_spin3),
        getString(R.string.a_spin4), getString(R.string.a_spin5)};
    int imgitems[] = {R.drawable.l1_square, R.drawable.l1_round, R.drawable.l1_home,
        R.drawable.l1_car, R.drawable.l1_crest};

    // упаковываем данные в понятную для адаптера структуру
    ArrayList<Map<String, Object>> dataitems = new ArrayList<Map<String, Object>>(
        spinitems.length);
    Map<String, Object> m;
    for (int i = 0; i < spinitems.length; i++) {
      m = new HashMap<String, Object>();
      m.put("text", spinitems[i]);
      m.put("image", imgitems[i]);
      dataitems.add(m);
    }
    // массив имен атрибутов, из которых будут читаться данные
    String[] from = { "text", "image" };
    // массив ID View-компонентов, в которые будут вставлять
    // данные
    int[] to = { R.id.tvTextitem, R.id.ivImgitem };
    // создаем адаптер
    SimpleAdapter sAdapter = new SimpleAdapter(this, dataitems,
        R.layout.picitems, from, to);

    spin1 = (Spinner) findViewById(R.id.spinner1);
    spin1.setBackgroundResource(android.R.color.darker_gray);

    spin1.setAdapter(sAdapter);
		
		Intent i = getIntent();
		loclat = (TextView) findViewById(R.id.ctvLan1);
		loclon = (TextView) findViewById(R.id.ctvLon1);
		te1 = (EditText) findViewById(R.id.cmEditnam);
		loclat.setText(i.getStringExtra("lat"));
		loclon.setText(i.getStringExtra("lon"));
        // Preselects the icon by index, defaulting to the first.
        spin1.setSelection(i.getIntExtra("image", 0));
		te1.setText(i.getStringExtra("name"));
		// Accuracy defaults to 5 when the caller supplies none.
		acc = i.getIntExtra("acc", 5);

		applyButton = (Button) findViewById(R.id.cmApButton);
		View.OnClickListener apButl = new View.OnClickListener() {
			public void onClick(View v) {
				
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The name is matched exactly through a bound parameter; any existing row blocks
				// the insert.
				Cursor c1 = db.rawQuery("Select * from coordinates where name=?", new String[] { te1.getText().toString() });
			  if (c1.getCount() == 0) {
			  ContentValues cv = new ContentValues();
			  cv.put("name", te1.getText().toString());
			  cv.put("latitude", loclat.getText().toString());
			  cv.put("longitude", loclon.getText().toString());
			  cv.put("mark", true);
			  cv.put("accuracy", acc);
			  // Stores the visible label of the chosen icon as text next to its index.
			  cv.put("image", ((TextView)(spin1.getSelectedView().findViewById(R.id.tvTextitem))).getText().toString());
			  cv.put("imindex", spin1.getSelectedItemPosition());
			  db.insert("coordinates", null, cv);
			  Toast.makeText(getBaseContext(),te1.getText().toString()+" "+getString(R.string.saved),Toast.LENGTH_SHORT).show();
			  c1.close();
			  db.close();
			} else{
			  Toast.makeText(getBaseContext(),te1.getText().toString()+getString(R.string.name_exist),Toast.LENGTH_LONG).show();
			  c1.close();
			  db.close();
				// Returning here skips finish so the user can change the name and try again.
				return;
			}
				finish();
			}
		};
		applyButton.setOnClickListener(apButl);
		// Created after the listener is set, which works because it is only read inside onClick,
		// after onCreate has returned.
		dbHelper = new DBHelper(this);		
	}
	
}
