/*
 * Shows the device's current position on a fragment screen and moves coordinates between that
 * screen, the clipboard, a coordinate-editing activity and other apps. A LocationListener passes
 * each fix to updateMyLoc, which stores the raw latitude, longitude and accuracy in fields and
 * writes shortened text to the layout. The share button writes those fields in a labeled
 * "Label:[value]" text format, and getstring reads the same format back from clipboard text for
 * the image preview and the paste button. Location updates are requested when the view is created
 * and on resume, and removed on stop, each time using the enabled provider getbProvider picks at
 * that moment.
 */
package by.garvavik.minilocator;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

public class mgps  extends SherlockFragment{
    Button btnsave;
    LocationManager lManager;
    String lmProvider;
    /**
     * Raw values of the most recent fix, kept at full precision for the share text; they stay 0
     * until a non-null location arrives.
     */
    float lacc;
    double lat;
    double lon;
    /**
     * Root view inflated in onCreateView; updateMyLoc and the save handler look up the coordinate
     * TextViews through it, so they rely on onCreateView having run first.
     */
    View v;
    TextView tv12;
    
	    
	    @SuppressLint("NewApi")
		private String getClipText(){
	    	// Defaults to a single space, so callers always get a non-null string; with no labels
	    	// in it, getstring returns "" for every label.
	    	String ttxt=" ";
	    	// From HONEYCOMB on, the text comes from the first ClipData item; older releases use
	    	// the android.text clipboard API.
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	    	    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
	    	     ClipData clip = clipboard.getPrimaryClip();
	    	     if (clip != null && clip.getItemAt(0).getText() != null){
	    	    	 ttxt=clip.getItemAt(0).getText().toString();
	    	     }
			}else{
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
				if (clipboard.getText() != null){
					ttxt = clipboard.getText().toString();
				}
			}
	    	 
	         return ttxt;
	    }
	  
	    
	    int points=1;
	    /**
	     * Asks only for low accuracy and allows cost, so most enabled providers can qualify; the
	     * true argument limits the choice to enabled providers, and the result is null when none
	     * is enabled.
	     */
	    public String getbProvider(LocationManager lm){
	    	Criteria crt = new Criteria();
	        crt.setAccuracy(Criteria.ACCURACY_LOW);
	        crt.setPowerRequirement(Criteria.NO_REQUIREMENT);
	        crt.setAltitudeRequired(false);
	        crt.setBearingRequired(false);
	        crt.setSpeedRequired(false);
	        crt.setCostAllowed(true);
			return lm.getBestProvider(crt, true);
	    	
	    }

		
		
		public mgps() {
			
		}
		
		
	
		@Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		            Bundle savedInstanceState) {
		        v =  inflater.inflate(R.layout.mgps, container, false);
		        lManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		        // May be null when no provider is enabled, in which case the request at the end of
		        // this method is skipped.
		        lmProvider=getbProvider(lManager);
		        btnsave=(Button)v.findViewById(R.id.button1);
		        Button btnsend=(Button)v.findViewById(R.id.button2);
		        Button btnpaste=(Button)v.findViewById(R.id.button3);
		        Button btnprfs=(Button)v.findViewById(R.id.buttonprefs);
		        ImageView iv1=(ImageView)v.findViewById(R.id.imageView1);
		        tv12=(TextView)v.findViewById(R.id.textView12);
		        
		        OnClickListener prefsclickl = new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mgps.this.getActivity(), mlprefs.class);
				    	startActivity(intent);
					}
				};
		        btnprfs.setOnClickListener(prefsclickl);
		        
		        // Tapping the image only previews clipboard coordinates in tv12 and starts
		        // nothing; it shows clipb_empty unless both latitude and longitude are found.
		        OnClickListener imgclickl = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String text=getClipText();
						String loclat=getstring(text, "Latitude:");
						String loclon=getstring(text, "Longitude:");
						String locacc=getstring(text, "Accuracy");
						String name=getstring(text, "Name");
						
						if (!loclat.equals("")&&!loclon.equals("")){
							tv12.setText(getString(R.string.latitude)+loclat+"\n"+getString(R.string.longitude)+loclon+"\n"+
									getString(R.string.name)+name);
						}else{
							tv12.setText(R.string.clipb_empty);
						}
					}
				};
		        iv1.setOnClickListener(imgclickl);
		        
		 // Save forwards the current fix to coordman without the image or name extras that the
		 // paste handler adds.
		 OnClickListener clList = new OnClickListener() {
					    public void onClick(View v1) {
					      TextView loclat=(TextView)v.findViewById(R.id.textView3);
					      TextView loclon=(TextView)v.findViewById(R.id.textView4);
					      Intent intent = new Intent(getActivity(), coordman.class);
					      // These are the displayed, possibly shortened strings. "acc" is sent as
					      // an int, as the paste handler sends it.
					      intent.putExtra("lat", loclat.getText().toString());
					      intent.putExtra("lon", loclon.getText().toString());
					      intent.putExtra("acc", Math.round(lacc));
					      startActivity(intent);
					    }
					  };
					  
					  
		 // The share text uses the same labels that getstring parses, so text shared from here can
		 // be pasted back; the pictogram is fixed at 0, the name is empty and the color is Cyan,
		 // and lat and lon are the full-precision fields rather than the shortened displayed
		 // strings.
		 OnClickListener shclList = new OnClickListener() {
						    public void onClick(View v) {
						    	String theme=getString(R.string.gps_coord);
						    	String text="miniLocator coordinates:\n"+
						    	"Latitude:["	+lat+"]\n"+
						    	"Longitude:["	+lon+"]\n"+
						    	"Accuracy:["	+lacc+"]\n"+
						    	"Pictogramm:["	+0+"]\n"+
						    	"Name:["		+""+"]\n"+
						    	"Color:["		+"Cyan"+"]";
						    	
						    	
								// Each optional block is appended only when its preference is set,
								// in the order map link, app link, custom message, each after a
								// blank line.
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
								boolean gmaplink=sp.getBoolean("maplink", false);
								boolean applink=sp.getBoolean("mllink", false);
								boolean addcustom=sp.getBoolean("addcustom", false);
								String custmsg=sp.getString("custom","");
								
								if (gmaplink)
									text=text+"\n\nGoogle maps: https://maps.google.com/maps?q="+lat+","+lon;
								if (applink)
									text=text +"\n\nminiLocator: https://play.google.com/store/apps/details?id=by.garvavik.minilocator";
								if (addcustom)
									text=text+"\n\n"+custmsg;
								shareit(theme,text);
						    }
						  };	
		 
		 
		 
		 
		 // Paste reads clipboard text in the shared format. Example:
		 // "Latitude:[53.9]\nLongitude:[27.5]\nAccuracy:[12.0]" gives lat "53.9", lon "27.5", acc
		 // 12, image 0 and an empty name.
		 OnClickListener getclist = new OnClickListener() {
			    public void onClick(View v) {
					  String text=getClipText();
					  String loclat=getstring(text, "Latitude:");
					  String loclon=getstring(text, "Longitude:");
					  String locacc=getstring(text, "Accuracy");
					  String name=getstring(text, "Name");
					  // Defaults used when a field is missing or does not parse, since
					  // Integer.valueOf("") and Float.valueOf("") throw: image index 0 and
					  // accuracy 5.
					  int imindx=0;
					  int acc=5;
					  try {
						  // Each value that fails to parse keeps its default. Accuracy is rounded, as
						  // text shared from this screen writes it as a decimal such as "12.0".
						  imindx=Integer.valueOf(getstring(text, "Pictogramm"));
					} catch (Exception e) {
						
					}
					  try {
						  acc=Math.round(Float.valueOf(locacc));
					} catch (Exception e) {
						
					}
					  
					   
						// coordman is started only when both coordinates were found, and they are
						// passed as the raw clipboard strings.
						if (!loclat.equals("")&&!loclon.equals("")){
					      Intent intent = new Intent(getActivity(), coordman.class);
					      intent.putExtra("lat", loclat);
					      intent.putExtra("lon", loclon);
					      intent.putExtra("acc", acc);
					      intent.putExtra("image", imindx);
					      intent.putExtra("name", name);
					      
					      startActivity(intent);
						}else{
					      Toast.makeText(v.getContext(), getString(R.string.lonlat_not_found), Toast.LENGTH_LONG).show();
					      
						}  
			    }
			  };  
			  
		 btnpaste.setOnClickListener(getclist);   
		        
		        
		 btnsend.setOnClickListener(shclList);    
		 btnsave.setOnClickListener(clList);
		 
		
		 
		 Location location=null;
		  updateMyLoc(location);
		 if (lmProvider != null) {
		      // Updates every 2000 ms with no minimum distance; the last known fix, possibly null,
		      // then goes through the listener so the screen fills before the first update and the
		      // provider check runs once.
		      lManager.requestLocationUpdates(lmProvider, 2000, 0, lListener);
		      location = lManager.getLastKnownLocation(lmProvider);
		      lListener.onLocationChanged(location);
		    }
		 
		        return v;
		    }
		
		 // Returns the text inside the brackets that follow the given label, or "" if absent
		 public String  getstring(String fullstr,String sstr){
			String ret=""; 
			// Finds the first occurrence of the label, then the first "[" after the label and the
			// first "]" after that. Example: "Latitude:[53.9]" with "Latitude:" gives "[" at 9 and
			// "]" at 14, so substring(10, 14) returns "53.9". Labels without a colon, such as
			// "Accuracy", work the same way because only the brackets are searched for.
			int fLat=fullstr.indexOf(sstr);
			if (fLat!=-1){
			int bLat=fullstr.indexOf("[", fLat+sstr.length());
			if (bLat!=-1){
			int ezLat=fullstr.indexOf("]", bLat+1);
			if (ezLat!=-1)
			ret=fullstr.substring(bLat+1, ezLat);
			}
			}
			
			return ret;	
				
			}
		
		  public void shareit(String subject,String text) {
			 
			 
			  // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the receiving app.
			  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			  sharingIntent.setType("text/plain");
			  
			  sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject );
			  sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			  startActivity(Intent.createChooser(sharingIntent, "Передать.."));
			     
			 
			}
		
		  
	      
	
		private LocationListener lListener = new LocationListener() {
		    @Override
		    public void onLocationChanged(Location location) {
		      // After showing the fix, re-checks the best provider and moves the subscription when
		      // it has changed, so the listener follows provider availability.
		      updateMyLoc(location);
		      String prov=getbProvider(lManager);
		      if(prov!=null&&!prov.equals(lmProvider)){
		    	  // Updates are removed before the new request, then lmProvider records the new
		    	  // provider's name.
		    	  lManager.removeUpdates(lListener);
		    	  lManager.requestLocationUpdates(prov, 2000, 0, lListener);
		    	  lmProvider=prov;
		      }
		    }

		    @Override
		    public void onProviderDisabled(String provider) {
		    	// Resubscribes to the next best enabled provider; if none remains, lmProvider
		    	// becomes null and no updates arrive until onResume finds one.
		    	String prov=getbProvider(lManager);
		    	lManager.removeUpdates(lListener);
		    	if (prov != null) {
		    		lManager.requestLocationUpdates(prov, 2000, 0, lListener);
		    	}
		    	lmProvider=prov;
		    	
		    }

		    @Override
		    public void onProviderEnabled(String provider) {

		    }

		    @Override
		    public void onStatusChanged(String provider, int status, Bundle extras) {

		    }
		  };
		 
		  
		  private void updateMyLoc(Location location) {
			  TextView loclat=(TextView)v.findViewById(R.id.textView3);
			  TextView loclon=(TextView)v.findViewById(R.id.textView4);
			  TextView locacc=(TextView)v.findViewById(R.id.textView9);
			  
		 // A null location leaves the fields and the views unchanged.
		 if (location!=null){
			 	lat=location.getLatitude();
			    lon=location.getLongitude();
			    lacc=location.getAccuracy();
			    
			    // Coordinates are shown cut to at most 13 characters
			    int latLen=13;
			    int lonLen=13;
			    String latStr=String.valueOf(lat);
			    String lonStr=String.valueOf(lon);
			    // Text of 13 characters or fewer is shown whole, longer text is cut to 13.
			    // Example: "53.90453619384765" (17 characters) shows as "53.9045361938", while
			    // "53.9" stays "53.9".
			    if (latStr.length()-1<latLen)
			    latLen=latStr.length();
			    if (lonStr.length()-1<lonLen)
			    lonLen=lonStr.length();
			    
			    
			    loclat.setText(latStr.substring(0, latLen));
			    loclon.setText(lonStr.substring(0, lonLen));
			    
			    // Accuracy is shown unshortened as the float's string, such as "12.0".
			    locacc.setText(String.valueOf(lacc));
			   		    }
					}
		  
		  @Override
		public void onStop() {
		    // Stops updates while the fragment is not visible; onResume subscribes again.
		    lManager.removeUpdates(lListener);
		    super.onStop();
		  }
		
		  @Override
		  public void onResume() {
		    super.onResume();
		    // Re-picks the provider, because providers may have been switched on or off while
		    // stopped, and stores the result even when it is null.
		    String prov=getbProvider(lManager);
		    if (prov != null) {
		      lManager.requestLocationUpdates(prov, 2000, 0, lListener);
		      
		      
		    }
		    lmProvider=prov;
		  }

       
	 
    }
