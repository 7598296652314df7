// Stand-in for the ad service's banner view: it keeps the ad's place in the layout and shows no
// ad. The ad service is not rebuilt here.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here; the real view fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
