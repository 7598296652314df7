/*
 * Passes every argument unchanged to SimpleAdapter and adds nothing, so each row binds the map's
 * from keys to the to views, pair by pair.
 */
package by.garvavik.minilocator;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter under the name that listFragment declares for its sAdapter field.
 */
public class psimpleadapter extends SimpleAdapter {

	public psimpleadapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
