/*
 * Opens the SQLite database ghDB at schema version 1 and creates its single coordinates table on
 * first use; each saved point keeps a name, latitude and longitude as text, an accuracy, a mark
 * flag, an icon index and an icon label.
 */
package by.garvavik.minilocator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
public DBHelper(Context context) {
	
    super(context, "ghDB", null, 1);
    }

@Override
public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table coordinates ("
			        + "id integer primary key autoincrement,"
			        + "name text,"
			        + "latitude text,"
			        + "longitude text,"
			        + "accuracy integer,"
			        + "mark boolean," 
            + "imindex integer," 
            + "image text);");
  }

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
