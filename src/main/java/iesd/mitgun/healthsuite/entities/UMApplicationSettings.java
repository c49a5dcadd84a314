package iesd.mitgun.healthsuite.entities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.Serializable;

/**
 * Class that encapsulates the application settings.
 */
public class UMApplicationSettings implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 3082218091350268781L;

	/**
	 * Boolean key for analytics.
	 */
	private static final String ANALYTICS_KEY = "analytics.enabled";
	
	/**
	 * Key for date format.
	 */
	private static final String DATE_FORMAT_KEY = "date.format";
	
	/**
	 * Default date format.
	 */
	private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
	
	/**
	 * This member holds whether analytics should be enabled.
	 */
	private boolean analyticsEnabled = true;
	
	/**
	 * Holds the date format.
	 */
	private String dateFormat = DEFAULT_DATE_FORMAT;
	
	/**
	 * @return the analyticsEnabled
	 */
	public boolean isAnalyticsEnabled()
	{
		return analyticsEnabled;
	}

	/**
	 * @param analyticsEnabled the analyticsEnabled to set
	 */
	public void setAnalyticsEnabled(boolean analyticsEnabled)
	{
		this.analyticsEnabled = analyticsEnabled;
	}

	/**
	 * @return the dateFormat
	 */
	public String getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * @param dateFormat the dateFormat to set
	 */
	public void setDateFormat(String dateFormat)
	{
		this.dateFormat = dateFormat;
	}
	
	/**
	 * This method determines whether a key is in the db.
	 * @param key A key.
	 * @param db The SQLiteDatabase object.
	 * @return A value indicating whether the key exists.
	 */
	private boolean keyExists(String key , SQLiteDatabase db)
	{
		// A key counts as present only when its first matching row has a non-null settingid. No
		// rows, or a null id, gives false.
		boolean exists = false;
		
		Cursor cursor = null;
		String sql = null;
		try
		{
			// The key is passed through dbEncode and quoted inline, not bound as a query argument.
			sql = "select * from settings where key = '" + UMHealthSuiteUtility.dbEncode(key) +  "'";
			cursor = db.rawQuery(sql, null);
			if ( cursor.moveToNext() )
			{				
				if ( !cursor.isNull(cursor.getColumnIndex("settingid")) )
				{
					exists = true;
				}
			}
			Log.i("HealthSuite.UMApplicationSettings.keyExists" , "Executed sql: " + sql);
			// The cursor is closed and nulled here so the finally block skips it. If rawQuery or a
			// read throws, finally still closes it.
			if (cursor != null)
			{
				if ( !cursor.isClosed() )
				{
					cursor.close();
				}
				cursor = null;
			}			
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();			
		}
		
		return exists;
	}
	
	/**
	 * This method returns the value for a key.
	 * @param key A key.
	 * @param db The SQLiteDatabase object.
	 * @return The value stored for the key, or null if there is none.
	 */
	private static String getValue(String key , SQLiteDatabase db)
	{
		// Only the first matching row is read. A missing row and a null value both return null.
		String value = null;
		
		Cursor cursor = null;
		String sql = null;
		try
		{
			sql = "select value from settings where key = '" + UMHealthSuiteUtility.dbEncode(key) +  "'";
			cursor = db.rawQuery(sql, null);
			if ( cursor.moveToNext() )
			{				
				if ( !cursor.isNull(cursor.getColumnIndex("value")) )
				{
					value = cursor.getString(cursor.getColumnIndex("value"));
				}
			}
			Log.i("HealthSuite.UMApplicationSettings.getValue" , "Executed sql: " + sql);
			if (cursor != null)
			{
				if ( !cursor.isClosed() )
				{
					cursor.close();
				}
				cursor = null;
			}			
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();			
		}
		
		return value;
	}
	
	/**
	 * This method returns the application settings.
	 * @param ctx A Context object instance.
	 * @return A UMApplicationSettings object holding all the application settings.
	 */
	public static synchronized UMApplicationSettings getApplicationSettings(Context ctx)
	{
		UMApplicationSettings settings = null;
		UMHealthSuiteDB helper = null;
		SQLiteDatabase db = null;
		try
		{
			// A new helper and connection are opened on every call, and both are closed before
			// returning, on the normal path and on an exception.
			helper = new UMHealthSuiteDB(ctx);
			db = helper.getReadableDatabase();
			// Defaults to false when the key is absent or blank, unlike a newly constructed
			// object, whose field starts as true.
			boolean analyticsEnabled = false;
			
			//analytics.
			String value = UMApplicationSettings.getValue(ANALYTICS_KEY , db);
			if ( value != null && value.trim().length() > 0 )
			{
				// parseBoolean gives true only for "true", in any letter case. Any other stored
				// text turns analytics off.
				analyticsEnabled = Boolean.parseBoolean(value);
			}
			
			//date format.
			String dateFormat = UMApplicationSettings.getValue(DATE_FORMAT_KEY , db);
			// A missing or blank stored format falls back to dd/MM/yyyy.
			if ( dateFormat == null || dateFormat.trim().length() == 0 )
			{
				dateFormat = DEFAULT_DATE_FORMAT;
			}
			
			settings = new UMApplicationSettings();
			settings.analyticsEnabled = analyticsEnabled;
			settings.dateFormat = dateFormat;
			
			if ( db != null )
			{
				if (db.isOpen())
					db.close();
				db = null;
			}
			if ( helper != null )
			{
				helper.close();
				helper = null;
			}
		}
		finally
		{
			if (db != null && db.isOpen())
				db.close();
			if ( helper != null )
				helper.close();
		}
		
		return settings;
	}
	
	/**
	 * This method saves the application settings.
	 * @param ctx A Context object instance.
	 */
	public synchronized void saveApplicationSettings(Context ctx)
	{
		UMHealthSuiteDB helper = null;
		SQLiteDatabase db = null;
		try
		{
			// Before the writes, every "mm" in the format is replaced by "MM", because lower-case
			// mm means minutes in Java date patterns. For example, "dd/mm/yyyy" is stored as
			// "dd/MM/yyyy". The field itself changes, and a null format throws once the database
			// is open.
			helper = new UMHealthSuiteDB(ctx);
			db = helper.getWritableDatabase();
			
			//convert the date format.
			dateFormat = dateFormat.replace("mm", "MM");
			
			//analytics.
			if ( !keyExists(ANALYTICS_KEY , db) )
			{
				// keyExists decides between insert and update, so saving again updates the
				// existing row. The boolean is stored as the text "true" or "false".
				addSetting(ANALYTICS_KEY, String.valueOf(analyticsEnabled), db);
			}
			else
			{
				editSetting(ANALYTICS_KEY, String.valueOf(analyticsEnabled), db);
			}
			
			//date format.
			if ( !keyExists(DATE_FORMAT_KEY , db) )
			{
				addSetting(DATE_FORMAT_KEY , dateFormat, db);
			}
			else
			{
				editSetting(DATE_FORMAT_KEY , dateFormat, db);
			}
			
			if ( db != null )
			{
				if ( db.isOpen() )
				{
					db.close();
				}
				db = null;
			}
			if ( helper != null )
			{
				helper.close();
				helper = null;
			}
		}
		finally
		{
			if (db != null && db.isOpen())
				db.close();
			if ( helper != null )
				helper.close();
		}
	}
	
	/**
	 * This method addes a setting.
	 * @param key Specifies the key.
	 * @param value Specifies the value.
	 * @param db A SQLiteDatabase object instance.
	 */
	private void addSetting(String key , String value , SQLiteDatabase db)
	{
		// SQLite fills settingdate with the device's local current time as "YYYY-MM-DD HH:MM:SS"
		// text.
		StringBuffer sql = new StringBuffer("insert into settings ")
		.append("( settingdate , key , value ) ")
		.append("values ( ")
		.append("datetime ( \"now\" , \"localtime\" ) , ")
		.append("'")
		.append(UMHealthSuiteUtility.dbEncode(key))
		.append("' , ")
		.append("'")
		.append(UMHealthSuiteUtility.dbEncode(value))
		.append("'")
		.append(" )");
		
		db.execSQL(sql.toString());
		Log.i("HealthSuite.UMApplicationSettings.addSetting" , "Executed sql: " + sql);
	}
	
	/**
	 * This method edits a setting.
	 * @param key Specifies the key.
	 * @param value Specifies the value.
	 * @param db A SQLiteDatabase object instance.
	 */
	private void editSetting(String key , String value , SQLiteDatabase db)
	{
		// The update matches on key alone, so every row with that key gets the value, and
		// settingdate keeps its insert time.
		StringBuffer sql = new StringBuffer("update settings set value = ")
		.append("'")
		.append(UMHealthSuiteUtility.dbEncode(value))
		.append("'")
		.append(" where key = ")
		.append("'")
		.append(UMHealthSuiteUtility.dbEncode(key))
		.append("'");
		
		db.execSQL(sql.toString());
		Log.i("HealthSuite.UMApplicationSettings.editSetting" , "Executed sql: " + sql);
	}
	
}
