/*
 * Shows one help picture, the Russian one when the lang string resource is "ru" and the English
 * one otherwise, and closes when the picture is tapped.
 */
package by.garvavik.minilocator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class help_activity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
		
    	// The theme is set before super.onCreate and setContentView so the layout is inflated with
    	// it.
    	setTheme(R.style.Theme_Sherlock); 
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        
        ImageView i1=(ImageView)findViewById(R.id.imageView1);
        
        int ires;
        
        if (getString(R.string.lang).equals("ru")) ires=R.drawable.helphd_ru; else ires=R.drawable.helphd_en;
        
        i1.setImageResource(ires);
        
        OnClickListener imgclck = new OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
          };
          
         i1.setOnClickListener(imgclck);
              
        
    }		
}
