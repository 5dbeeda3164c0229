/*
 * Stores device records in one SQLite table keyed by a text device id; the table is created the
 * first time the database is made and is dropped and recreated on any version change. Callers
 * insert with addDevice, which skips ids already present, read every row back with getAllDevices,
 * and change rows by id through the two updateDevice overloads or deleteDevice. Most methods get
 * the helper's database, act on it and close it again themselves, so each call stands alone;
 * clearDevices leaves the connection open. Signal, max, average and threshold values are stored as
 * text, while favorite and device type are stored as integers.
 */
package com.normevia.windcrane.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.normevia.windcrane.infos.DeviceTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A Database Helper class which defines all our database tables and handles
 * database schema changes
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG = "DatabaseHelper";

	// Database Info
	private static final String DATABASE_NAME = "WindCraneDatabase";

	/**
	 * Raising this number makes onUpgrade run on the next open, and onUpgrade discards every
	 * stored device.
	 */
	private static final int DATABASE_VERSION = 1;

	// Table Names
	private static final String TABLE_DEVICE = "tbl_device";

	// Common columns names
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_SITE_NAME = "siteName";
	private static final String KEY_DEVICE_NAME = "deviceName";
	private static final String KEY_STATUS = "status";
	private static final String KEY_SIGNAL = "signal";
	private static final String KEY_MAX_A1 = "maxA1";
	private static final String KEY_AVG_A1 = "avgA1";
	private static final String KEY_THRESHOLD = "threshold";
	private static final String KEY_FAVORITE = "favorite";
	private static final String KEY_DEVICETYPE = "devicetype";
	private static final String KEY_MEASURE = "measure";

	// Table Create Statements
	// Device tables create statement
	private static final String CREATE_TABLE_DEVICE = "CREATE TABLE " + TABLE_DEVICE
			+ "(" + KEY_DEVICE_ID + " TEXT PRIMARY KEY," + KEY_SITE_NAME + " TEXT,"
			+ KEY_DEVICE_NAME + " TEXT," + KEY_STATUS + " TEXT," + KEY_SIGNAL + " TEXT,"
			+ KEY_MAX_A1 + " TEXT," + KEY_AVG_A1 + " TEXT," + KEY_THRESHOLD + " TEXT,"
			+ KEY_FAVORITE + " INTEGER," + KEY_DEVICETYPE + " INTEGER," + KEY_MEASURE + " TEXT" + ")";

	
	/**
	 * No database is opened here; the file and table are created on the first getWritableDatabase
	 * or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
		db.execSQL(CREATE_TABLE_DEVICE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rows are not migrated, so a version change loses all saved devices and their favorite
		// flags.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);

		// create new tables
		onCreate(db);
	}
	
	/**
	 * Returns 1 when a new row is written, 0 when the id already exists, and -1 on any exception.
	 * For example, adding the same device twice gives 1 and then 0, and the stored row keeps the
	 * first call's values.
	 */
	public int addDevice(DeviceTable info) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			String selectQuery = "SELECT * FROM " + TABLE_DEVICE + " WHERE " + KEY_DEVICE_ID + "=?";
			Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(info.getDeviceId()) });
	
			/** If not exist then only proceed */
			int ret = 0;
			// The number of rows matching the id decides between inserting and leaving the
			// existing row alone.
			if (c.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put(KEY_DEVICE_ID, info.getDeviceId());
				values.put(KEY_SITE_NAME, info.getSiteName());
				values.put(KEY_DEVICE_NAME, info.getDeviceName());
				values.put(KEY_STATUS, info.getStatus());
				values.put(KEY_SIGNAL, info.getSignal());
				values.put(KEY_MAX_A1, info.getMaxA1());
				values.put(KEY_AVG_A1, info.getAvgA1());
				values.put(KEY_THRESHOLD, info.getThreshold());
				values.put(KEY_FAVORITE, info.getFavorite());
				values.put(KEY_DEVICETYPE, info.getDeviceType());
				values.put(KEY_MEASURE, info.getMeasure());

				db.insert(TABLE_DEVICE, null, values);
				c.close();
				db.close();
				ret = 1;
			} else {
				c.close();
				db.close();
				ret = 0;
			}
			
			return ret;
			
		} catch (Exception exception) {
			// Any failure, including failing to open the database, is reported only as -1.
			return -1;
		}
	}

	/*
	 * deleting a device
	 */
	public int deleteDevice(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of deleted rows, which is 0 when no row has this id.
		int ret = db.delete(TABLE_DEVICE, KEY_DEVICE_ID + "=?",
				new String[] { id });
		db.close();
		return ret;
	}
	
	/*
	 * Clear db table 
	 */
	public int clearDevices() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of rows removed; unlike the other methods, this one does not close
		// the database.
		return db.delete(TABLE_DEVICE, null, null);
	}

	/**
	 * Retrieving all devices
	 */
	public List<DeviceTable> getAllDevices() {
		SQLiteDatabase db = this.getReadableDatabase();
		List<DeviceTable> devices = new ArrayList<DeviceTable>();

		String selectQuery = "SELECT * FROM " + TABLE_DEVICE;
		// The query is logged at error level on every call.
		Log.e(LOG, selectQuery);
		Cursor c = db.rawQuery(selectQuery, null);

		// moveToFirst returns false on an empty table, so the caller gets an empty list, not null.
		if (c.moveToFirst()) {
			do {
				DeviceTable deviceInfo = new DeviceTable();
				deviceInfo.setDeviceId(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
				deviceInfo.setSiteName(c.getString(c.getColumnIndex(KEY_SITE_NAME)));
				deviceInfo.setDeviceName(c.getString(c.getColumnIndex(KEY_DEVICE_NAME)));
				deviceInfo.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
				deviceInfo.setSignal(c.getString(c.getColumnIndex(KEY_SIGNAL)));
				deviceInfo.setMaxA1(c.getString(c.getColumnIndex(KEY_MAX_A1)));
				deviceInfo.setAvgA1(c.getString(c.getColumnIndex(KEY_AVG_A1)));
				deviceInfo.setThreshold(c.getString(c.getColumnIndex(KEY_THRESHOLD)));
				// Favorite and device type are read as ints to match their INTEGER columns; the
				// other fields are read as strings.
				deviceInfo.setFavorite(c.getInt(c.getColumnIndex(KEY_FAVORITE)));
				deviceInfo.setDeviceType(c.getInt(c.getColumnIndex(KEY_DEVICETYPE)));
				deviceInfo.setMeasure(c.getString(c.getColumnIndex(KEY_MEASURE)));

				devices.add(deviceInfo);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return devices;
	}
	
	/**
	 * Changes only the favorite column of the row with this id. A missing id updates nothing and
	 * only logs a row count of 0.
	 */
	public void updateDevice(String id, int favorite) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FAVORITE, favorite);

		// updating row
		int row = db.update(TABLE_DEVICE, values, KEY_DEVICE_ID + "=?",
				new String[] { id });
		Log.d("Updated row:", String.valueOf(row));
		db.close();
	}
	
	/**
	 * Overwrites every column except the key. The id argument picks the row, and newDevice's own
	 * id is never written.
	 */
	public void updateDevice(String id, DeviceTable newDevice) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_SITE_NAME, newDevice.getSiteName());
		values.put(KEY_DEVICE_NAME, newDevice.getDeviceName());
		values.put(KEY_STATUS, newDevice.getStatus());
		values.put(KEY_SIGNAL, newDevice.getSignal());
		values.put(KEY_MAX_A1, newDevice.getMaxA1());
		values.put(KEY_AVG_A1, newDevice.getAvgA1());
		values.put(KEY_THRESHOLD, newDevice.getThreshold());
		values.put(KEY_FAVORITE, newDevice.getFavorite());
		values.put(KEY_DEVICETYPE, newDevice.getDeviceType());
		values.put(KEY_MEASURE, newDevice.getMeasure());

		// updating row
		int row = db.update(TABLE_DEVICE, values, KEY_DEVICE_ID + "=?",
				new String[] { id });
		Log.d("Updated row:", String.valueOf(row));
		db.close();
	}

	/**
	 * CloseDB
	 */
	public void closeDB() {
		// getReadableDatabase opens a database if none is open, so this call may open a connection
		// only to close it.
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}
	
	/**
	 * delete Table
	 */
	public void DropDataBase() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Without IF EXISTS, this statement throws when the table is already gone.
		String dropDeviceTableQuery = "DROP TABLE " + TABLE_DEVICE;
		db.execSQL(dropDeviceTableQuery);

		db.close();
	}

}
