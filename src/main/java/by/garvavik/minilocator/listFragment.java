/*
 * Lists every saved row of the coordinates table with its name, pictogram and mark flag, and lets
 * the user toggle the mark, delete a row or send its coordinates as text. getLAdapter rebuilds the
 * adapter from the database on each call; onCreateView uses it once, and deletion uses it again to
 * refresh the list. Rows are found by the name shown in the list, so each database change here
 * applies to every row with that name.
 */
package by.garvavik.minilocator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

public class listFragment extends SherlockFragment {
	
	View vid;
	ListView list1;
	psimpleadapter sAdapter;
	DBHelper dbh1;
	SQLiteDatabase db1;
	
	
	
	/**
	 * Reads all rows, last cursor row first, into parallel arrays of names, pictograms and mark
	 * values. The adapter is built only when moveToPrevious runs past the first row, so an empty
	 * table returns null.
	 */
	private adapterlist_a  getLAdapter(){
		adapterlist_a  aAdapter=null ;
		
		// The stored image column holds one of these five localized labels; its index picks the
		// pictogram at the same index, and a value matching none falls back to index 0, the square
		// one.
		String[] spinitems = new String[5];
		spinitems[0] = getString(R.string.a_spin1);
		spinitems[1] = getString(R.string.a_spin2);
		spinitems[2] = getString(R.string.a_spin3);
		spinitems[3] = getString(R.string.a_spin4);
		spinitems[4] = getString(R.string.a_spin5);

		int[] imgitems = new int[5];
		imgitems[0] = R.drawable.l1_square;
		imgitems[1] = R.drawable.l1_round;
		imgitems[2] = R.drawable.l1_home;
		imgitems[3] = R.drawable.l1_car;
		imgitems[4] = R.drawable.l1_crest;
		
		dbh1 = new DBHelper(vid.getContext());
		db1 = dbh1.getReadableDatabase();
		Cursor c = db1.query("coordinates", null, null, null, null, null, null);
		int nn = c.getCount();
		String[] names=new String[nn];
		Integer[] minimages=new Integer[nn];
		Integer[] checked=new Integer[nn];
		int i = 0;
		
		int id1 = c.getColumnIndex("name"); 
		int id5 = c.getColumnIndex("mark");
		int id6 = c.getColumnIndex("image");
		
	if (c.moveToLast()){
		do {
				
			names[i] = c.getString(id1);
			checked[i] = c.getInt(id5);
			
			String s = c.getString(id6);
			int t = 0;
			
			for (int x = 0; x < spinitems.length; x++) {
				if (spinitems[x].equals(s)) {
					t = x;
					break;
				}
			}
			minimages[i] = imgitems[t];

			
			i++;
			
			if(!c.moveToPrevious()) {aAdapter=new adapterlist_a(getSherlockActivity(),
					names, 
					minimages,
					checked);
					break;
					}
			
			
		} while (true);
	}
		
		c.close();
		db1.close();
		return aAdapter;
		
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		
		vid=inflater.inflate(R.layout.listfragment, container, false);
		list1=(ListView) vid.findViewById(R.id.listView1);
		
		adapterlist_a adpt1=getLAdapter();
		
		// With an empty table the list gets no adapter, context menu or click handler.
		if (adpt1==null) return vid; else {
		
		list1.setAdapter(adpt1);
		
		registerForContextMenu(list1);
		
		//OnItemClick Marking  
		list1.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// getChildAt counts only visible rows, so the first visible position is subtracted
				// to reach the tapped row's view.
				int f=parent.getFirstVisiblePosition();
				View v1=parent.getChildAt(position-f);
				
				TextView tv001=(TextView) v1.findViewById(R.id.text1);
				String t1=tv001.getText().toString();
				
				DBHelper dba = new DBHelper(vid.getContext());
				SQLiteDatabase dbrw = dba.getWritableDatabase();
				Cursor c1 = dbrw.rawQuery("select mark, name from coordinates where name=?", new String[] { t1 });
				int idm=c1.getColumnIndex("mark");
				int mm;
				
				if (c1.moveToFirst()){
				 // Flips mark between 0 and 1 in the table, then at the same adapter position, so
				 // the check mark redraws without a reload.
				 mm=c1.getInt(idm); if (mm==0) mm=1; else mm=0; //inverting
					dbrw.execSQL("update coordinates set mark=? where name=?;", new Object[] { mm, t1 });
					adapterlist_a adl=(adapterlist_a)parent.getAdapter();
					adl.setCheck(position,  mm);
					adl.notifyDataSetChanged();
				 }
				c1.close();
				dba.close();
				
			}
		});
		return vid;
		}
	

	
	}	
	
	//CONTEXT MENU
	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v,
	                                  ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // onContextItemSelected dispatches on item ids 1 and 2.
	    menu.add(0, 1, 0, R.string.delete);
	    menu.add(0, 2, 0, R.string.send_to);
	    
	  }
	 
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
		 
		    // The row's name is read from its view and used as the key for both actions.
		    AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item.getMenuInfo();
		    View v1=acmi.targetView;
		    
		    TextView tv1=(TextView) v1.findViewById(R.id.text1);
		    
		    DBHelper dba = new DBHelper(vid.getContext());
			 
			 SQLiteDatabase dbrw = dba.getWritableDatabase();
			 
		    if (item.getItemId()==1) {
		    	//Удаляем запись
		    	
		    	Toast.makeText(vid.getContext(), tv1.getText().toString()+" "+getString(R.string.deleted),Toast.LENGTH_SHORT).show();
		    	 
		    	dbrw.execSQL("delete from coordinates where name=?;", new Object[] { tv1.getText().toString() });
		    	dba.close();
		    	
		    	
		    	// After a delete the list is rebuilt from the database; when no rows remain, the
		    	// action bar switches to navigation item 1 instead.
		    	adapterlist_a adl1=this.getLAdapter();
		    	
		    	if (adl1!=null){
		    		
		    		list1.setAdapter(adl1);
		    		adl1.notifyDataSetChanged();
		    		
		    	} else getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(1);
		    	
		    }
		    
		    if (item.getItemId()==2) {
		    String iname=tv1.getText().toString();
			Cursor c1 = dbrw.rawQuery("select name, latitude, longitude, accuracy, imindex from coordinates where name=?", new String[] { iname });
			//NAME, LATITUDE, LONGITUDE, ACCURACY, IMINDEX
		    if (c1.moveToFirst()){
			
			
			int id1 = c1.getColumnIndex("name"); 
			int id2 = c1.getColumnIndex("longitude");
			int id3 = c1.getColumnIndex("latitude");
			int id4 = c1.getColumnIndex("accuracy");
			int id5 = c1.getColumnIndex("imindex");
			String snames=c1.getString(id1);

			// Шаблон
			
			String theme="miniLocator coordinates ("+snames+"):";
			// id2 holds longitude and id3 holds latitude, so each label reads its own column.
			String text="Latitude:["+c1.getString(id3)+"]\nLongitude:["+c1.getString(id2)+"]\n" +
					"Accuracy:["+c1.getString(id4)+"]\nPictogramm:["+c1.getString(id5)+"]\n" +
					"Name:["+c1.getString(id1)+"]\nColor:[Cyan]";
			
			
			// Three settings can append, each after a blank line, a maps link built from latitude
			// and longitude, a store link, and the user's custom text.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity()); 
			boolean  gmaplink= sp.getBoolean("maplink", false);
			boolean  applink= sp.getBoolean("mllink", false);
			boolean  addcustom= sp.getBoolean("addcustom", false);
			String  custmsg= sp.getString("custom", "");
			
			
			if (gmaplink) text+="\n\nGoogle maps: https://maps.google.com/maps?q="+c1.getString(id3)+","+c1.getString(id2); 
			if (applink) text+="\n\nminiLocator: https://play.google.com/store/apps/details?id=by.garvavik.minilocator"; 
			if (addcustom) text+="\n\n"+custmsg;
			
			
			shareit(theme, text);
			
			
			
		    }
		    c1.close();
		    dba.close();
		    	
		    // Sharing returns true after closing the cursor and database; a delete falls through
		    // to the superclass's result.
		    return true; }
		    return super.onContextItemSelected(item);
		   
		  }
	  
	  /**
	   * Sends the subject and body as plain text through a system chooser titled with the send_to
	   * string.
	   */
	  public void shareit(String subject, String text){
		  Intent intent = new Intent(Intent.ACTION_SEND);
		  intent.setType("text/plain");
		  intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		  intent.putExtra(Intent.EXTRA_TEXT, text);
		 
		  startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
	  }

	
}
