/*
 * Binds three parallel arrays by list position. The names go to the ArrayAdapter base and come
 * back through getItem, while images and checked are read directly in getView. setCheck writes
 * into the array the caller passed in, and a row shows the change only when getView next binds it,
 * since nothing here notifies the list.
 */
package by.garvavik.minilocator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the saved points list: the marker image, the name in text1 and the mark, checked when
 * it is 1.
 */
public class adapterlist_a extends ArrayAdapter<String> {

	private final Integer[] images;
	/**
	 * Kept by reference, so the caller's array and setCheck's writes are the same storage.
	 */
	private final Integer[] checked;

	public adapterlist_a(Activity context, String[] names, Integer[] images, Integer[] checked) {
		super(context, R.layout.listrow, names);
		this.images = images;
		this.checked = checked;
	}

	public void setCheck(int position, int mark) {
		checked[position] = mark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused, and only a missing one is inflated, with the parent passed but
		// not attached. The box is checked only for mark 1; any other value clears it.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.listrow, parent, false);
		((ImageView) row.findViewById(R.id.imageView1)).setImageResource(images[position]);
		((TextView) row.findViewById(R.id.text1)).setText(getItem(position));
		((CheckBox) row.findViewById(R.id.checkBox1)).setChecked(checked[position] == 1);
		return row;
	}
}
