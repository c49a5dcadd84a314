package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMWeightRecord;
import iesd.mitgun.healthsuite.entities.reports.UMWeightReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The {@link UMWeightRepository} class provides database operations (Create, 
 * Read, Update, and Delete) for the body_weight table of the HealthSuite 
 * database.
 */
public class UMWeightRepository {
	/**
	 * Default Constructor.
	 */
	protected UMWeightRepository() {}
	
	/**
	 * Adds a weight record to the HealthSuite database.
	 * @param aWeight The record to insert to database.
	 * @param c The activity context.
	 */
	public static synchronized void addWeightRecord(UMWeightRecord aWeight, Context c) {
		// All methods here are static synchronized, so they share one lock on the class and run
		// one at a time; each opens and closes its own database helper.
		UMHealthSuiteDB mHealthSuiteDB = null;
		SQLiteDatabase db = null;
		
		try {
			mHealthSuiteDB = new UMHealthSuiteDB(c);
			db = mHealthSuiteDB.getWritableDatabase();
			
			String dateFormat = UMHealthSuiteUtility.getDateFormat(c);
			int profileID = aWeight.getProfileID();
			String weightDate = aWeight.getWeightDate(); // Raw String date from user
			// Record creation date is set by the insert query (current local time)
			double weight = aWeight.getWeight();
			String unit = aWeight.getUnit();
			String notes = aWeight.getNotes();
			
			// Step 1: Parse user input of date info into database format (see below)
			//         to have it stored in database in properly parseable format 
			Calendar tempCal = Calendar.getInstance();
			tempCal.clear();
			
			// Parse text into date value (interpret date based on current default date format for app)
			SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormat, Locale.US);
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over (a 13th
			// month becomes January of the next year) instead of throwing. Locale.US keeps month
			// names and digits independent of the device locale.
			try {
				Date tempDate = sdFormat.parse(weightDate);
				// Set calendar to interpreted date remove time fraction
				tempCal.setTime(tempDate);
				// Time fields are zeroed so the stored value depends only on the date;
				// milliseconds are not reset, but the output pattern drops them.
				tempCal.set(Calendar.HOUR_OF_DAY, 0);
				tempCal.set(Calendar.MINUTE, 0);
				tempCal.set(Calendar.SECOND, 0);
				
				// Step 2: Serialize date to string using database standard format 
				//         so that it can be properly stored in SQLite and retrieved later
				SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				// Example: with a user format of "MM/dd/yyyy", "03/15/2012" becomes "2012-03-15
				// 00:00:00". This fixed-width, zero-padded form sorts as text in date order, which
				// the report range and ordering rely on.
				weightDate = sdFormat2.format(tempCal.getTime());
			} catch (ParseException ex) {
				// On failure nothing is stored: the error is logged and passed on to the caller. The
				// log uses the message when it is non-blank, otherwise toString.
				Log.e("HealthSuite.UMWeightRepository.addWeightRecord", ((ex.getMessage()!=null && ex.getMessage().trim().length()>0)?ex.getMessage():ex.toString()), ex);
				throw new RuntimeException(ex);
			}
			
			// Build query
			StringBuffer sb = new StringBuffer("insert into body_weight ");
			sb = sb.append("( createddate , profileid , weightdate , weight , unit , notes ) values ( ");
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			// Numeric values are appended directly; every text value goes through a ? placeholder,
			// so quotes in unit or notes cannot alter the statement. createddate comes from
			// SQLite's clock in local time, not from the record.
			sb = sb.append(" datetime ( \"now\" , \"localtime\" ) , ").append(profileID).append(" , ");
			sb = sb.append("? , ");
			// bindArgs must be filled in the same order as the ? markers appear in the statement.
			bindArgs.add(weightDate);
			sb = sb.append(weight).append(" , ");
			sb = sb.append("? , ");
			bindArgs.add(unit);
			// Blank or whitespace-only notes are stored as NULL; others are stored trimmed.
			if (notes!=null && notes.trim().length()>0) {
				sb = sb.append("? )");
				bindArgs.add(notes.trim());
			} else {
				sb = sb.append("NULL )");
			}
			
			// The number of bound values varies with notes (two or three) and must match the
			// placeholders in the built statement.
			db.execSQL(sb.toString(), bindArgs.toArray());
						
			Log.d("HealthSuite.UMWeightRepository.addWeightRecord", "Executed query: "+sb);
			
			// Cleanup
			if (db!=null) {
				// Closing and nulling here lets the finally block skip what the normal path
				// already released; the finally block only closes what an exception left open.
				if (db.isOpen()) {db.close();}
				db = null;
			}
			if (mHealthSuiteDB!=null) {
				mHealthSuiteDB.close();
				mHealthSuiteDB = null;
			}
		} finally {
			if (db!=null && db.isOpen()) { db.close(); }
			if (mHealthSuiteDB!=null) { mHealthSuiteDB.close(); }
		}
	} 
	
	/**
	 *  Edits a weight record that exists in the HealthSuite database
	 *  based on the entryid (or primary key) of the provided weight record.
	 *  
	 * @param aWeight The weight record to update in the database.
	 * @param c The activity context.
	 */
	public static synchronized void editWeightRecord(UMWeightRecord aWeight, Context c) {
		UMHealthSuiteDB mHealthSuiteDB = null;
		SQLiteDatabase db = null;
		
		try {
			mHealthSuiteDB = new UMHealthSuiteDB(c);
			db = mHealthSuiteDB.getWritableDatabase();
			
			String dateFormat = UMHealthSuiteUtility.getDateFormat(c);
			int entryID = aWeight.getEntryID();
			String weightDate = aWeight.getWeightDate();
			double weight = aWeight.getWeight();
			String unit = aWeight.getUnit();
			String notes = aWeight.getNotes();
			
			// Step 1: Parse user input of date info into database format (see below)
			//         to have it stored in database in properly parseable format 
			Calendar tempCal = Calendar.getInstance();
			tempCal.clear();
			
			// Parse text into date value (interpret date based on current default date format for app)
			SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormat, Locale.US);
			// Same normalization as addWeightRecord, so edited rows keep the stored date format
			// the reports compare against.
			try {
				Date tempDate = sdFormat.parse(weightDate);
				// Set calendar to interpreted date remove time fraction
				tempCal.setTime(tempDate);
				tempCal.set(Calendar.HOUR_OF_DAY, 0);
				tempCal.set(Calendar.MINUTE, 0);
				tempCal.set(Calendar.SECOND, 0);
				
				// Step 2: Serialize date to string using database standard format 
				//         so that it can be properly stored in SQLite and retrieved later
				SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				weightDate = sdFormat2.format(tempCal.getTime());
			} catch (ParseException ex) {
				Log.e("HealthSuite.UMWeightRepository.editWeightRecord", ((ex.getMessage()!=null && ex.getMessage().trim().length()>0)?ex.getMessage():ex.toString()), ex);
				throw new RuntimeException(ex);
			}
			
			// Build query
			StringBuffer sb = new StringBuffer("update body_weight set ");
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			sb = sb.append("weightdate = ").append("? , ");
			bindArgs.add(weightDate);
			sb = sb.append("weight = ").append(weight).append(" , ");
			sb = sb.append("unit = ").append("? , ");
			bindArgs.add(unit);
			if (notes!=null && notes.trim().length()>0) {
				sb = sb.append("notes = ").append("? ");
				bindArgs.add(notes.trim());
			} else {
				sb = sb.append("notes = NULL ");
			}
			// If no row has this entryid, the update changes nothing and raises no error.
			sb = sb.append(" where entryid = ").append(entryID);
			
			db.execSQL(sb.toString(), bindArgs.toArray());
						
			Log.d("HealthSuite.UMWeightRepository.editWeightRecord", "Executed query: "+sb);
			
			// Cleanup
			if (db!=null) {
				if (db.isOpen()) {db.close();}
				db = null;
			}
			if (mHealthSuiteDB!=null) {
				mHealthSuiteDB.close();
				mHealthSuiteDB = null;
			}
		} finally {
			if (db!=null && db.isOpen()) { db.close(); }
			if (mHealthSuiteDB!=null) { mHealthSuiteDB.close(); }
		}
	}
	
	/**
	 * Deletes a weight record that exists in the HealthSuite database
	 * based on the entryID (or primary key) of the provided weight record.
	 * 
	 * @param aWeight The weight record to delete from database.
	 * @param c The activity context.
	 */
	public static synchronized void deleteWeightRecord(UMWeightRecord aWeight, Context c) {
		UMHealthSuiteDB mHealthSuiteDB = null;
		SQLiteDatabase db = null;
		
		try {
			mHealthSuiteDB = new UMHealthSuiteDB(c);
			db = mHealthSuiteDB.getWritableDatabase();
			
			int entryID = aWeight.getEntryID();
			
			// Build query
			StringBuffer sb = new StringBuffer("delete from body_weight ");
			// As with edit, a missing entryid deletes nothing and raises no error.
			sb = sb.append("where entryid = ").append(entryID);
			
			db.execSQL(sb.toString());
						
			Log.d("HealthSuite.UMWeightRepository.deleteWeightRecord", "Executed query: "+sb);
			
			// Cleanup
			if (db!=null) {
				if (db.isOpen()) {db.close();}
				db = null;
			}
			if (mHealthSuiteDB!=null) {
				mHealthSuiteDB.close();
				mHealthSuiteDB = null;
			}
		} finally {
			if (db!=null && db.isOpen()) { db.close(); }
			if (mHealthSuiteDB!=null) { mHealthSuiteDB.close(); }
		}
	}
	
	/**
	 * Fetches all weight records in the HealthSuite database associated the current active
	 * profile (which is set in the application settings).
	 * 
	 * @param c	The activity context.
	 * @return	An array of all weight records retrieved from the database for the current
	 * 			active profile.  Ordered in date created (oldest record -> newest record).
	 */
	public static synchronized UMWeightRecord[] getWeightRecordsForCurrentProfile(Context c) {
		UMHealthSuiteDB mHealthSuiteDB = null;
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		
		try {
			mHealthSuiteDB = new UMHealthSuiteDB(c);
			db = mHealthSuiteDB.getReadableDatabase();
			
			String dateFormat = UMHealthSuiteUtility.getDateFormat(c);
			
			// Build query
			StringBuffer sb = new StringBuffer("select * from body_weight ");
			// The profile comes from the current selection rather than a parameter, and rows are
			// ordered by creation time, not weight date.
			sb = sb.append("where profileid = ").append(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			sb = sb.append(" order by createddate");
			
			mCursor = db.rawQuery(sb.toString(), null);
			Log.d("HealthSuite.UMWeightRepository.getWeightRecordsForCurrentProfile", "Executed query: "+sb);
			ArrayList<UMWeightRecord> prelResult = new ArrayList<UMWeightRecord>();
			while(mCursor.moveToNext()) {
				// Retrieve and format each cursor field
				int entryid = mCursor.getInt( mCursor.getColumnIndex("entryid") );
				String createddate = mCursor.getString( mCursor.getColumnIndex("createddate") );
				int profileid = mCursor.getInt( mCursor.getColumnIndex("profileid") );
				String weightDate = mCursor.getString( mCursor.getColumnIndex("weightdate") );
				double weight = mCursor.getDouble( mCursor.getColumnIndex("weight") );
				String units = mCursor.getString( mCursor.getColumnIndex("unit") );
				String notes = mCursor.getString( mCursor.getColumnIndex("notes") );
				
				// Serialize "weightdate" that comes from DB INTO date/time that matches user's
				// date format preference
				try {
					// Reverses the storage conversion: stored text is parsed with the database
					// pattern and shown in the user's current format, which may differ from the
					// one in use when the entry was made.
					SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					Date tempDate = sdFormat.parse(weightDate);
					Calendar tempC = Calendar.getInstance();
					tempC.clear();
					tempC.setTime(tempDate);
					
					SimpleDateFormat sdFormat2 = new SimpleDateFormat(dateFormat, Locale.US);
					weightDate = sdFormat2.format(tempC.getTime());
				} catch (ParseException ex) {
					Log.e("HealthSuite.UMWeightRepository.getWeightRecordsForCurrentProfile", ((ex.getMessage()!=null && ex.getMessage().trim().length()>0)?ex.getMessage():ex.toString()), ex);
					// if date serialization failure, just fall back to date as stored in DB
				}
				
				// Create weight record object and add to temporary result list
				UMWeightRecord aRec = new UMWeightRecord();
				aRec.setCreatedDate(createddate);
				aRec.setEntryID(entryid);
				aRec.setProfileID(profileid);
				aRec.setUnit(units);
				aRec.setWeight(weight);
				aRec.setWeightDate(weightDate);
				aRec.setNotes(notes);
				prelResult.add( aRec );
			}
			
			// Cleanup
			if (mCursor!=null) {
				if (!mCursor.isClosed()) { mCursor.close(); }
				mCursor = null;
			}
			if (db!=null) {
				if (db.isOpen()) {db.close();}
				db = null;
			}
			if (mHealthSuiteDB!=null) {
				mHealthSuiteDB.close();
				mHealthSuiteDB = null;
			}
			
			// Translate pre-result to final result array and return
			UMWeightRecord[] result = new UMWeightRecord[prelResult.size()];
			// toArray fills the presized array; a query with no rows gives an empty array.
			return (prelResult.toArray(result));
		} finally {
			if (mCursor!=null && !mCursor.isClosed()) { mCursor.close(); }
			if (db!=null && db.isOpen()) { db.close(); }
			if (mHealthSuiteDB!=null) { mHealthSuiteDB.close(); }
		}
	}
	
	/**
	 * Fetches all weight records in the HealthSuite database that meet the 
	 * specifications provided by the supplied {@link UMWeightReportCriteria}
	 * object.
	 * 
	 * @param aCriteria The object specifying the criteria information.
	 * @param c The activity context.
	 * @return	An array of {@link UMWeightRecord} objects that met the
	 * 			criteria specification.  Records are ordered by weight
	 * 			date.
	 */
	public static synchronized UMWeightRecord[] getReport(UMWeightReportCriteria aCriteria, Context c) {
		UMHealthSuiteDB mHealthSuiteDB = null;
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		
		try {
			String dateFormat = UMHealthSuiteUtility.getDateFormat(c);
			mHealthSuiteDB = new UMHealthSuiteDB(c);
			db = mHealthSuiteDB.getReadableDatabase();
			
			StringBuffer sb = new StringBuffer("select * from body_weight ");
			sb = sb.append("where profileid = ").append(aCriteria.getProfileID());
			// Only rows stored in the database format compare in date order here; a raw date kept
			// after a failed parse compares as plain text.
			sb = sb.append(" and weightdate between ? and ? ");
			sb = sb.append(" order by weightdate");
			
			// Both bounds must already be in the "yyyy-MM-dd HH:mm:ss" form, since SQLite compares
			// these text values character by character and BETWEEN includes both ends. Stored
			// weight dates sit at midnight, so a range of "2012-03-01 00:00:00" to "2012-03-31
			// 00:00:00" includes entries dated March 31.
			mCursor = db.rawQuery(sb.toString(), new String[] { aCriteria.getDateFrom(), aCriteria.getDateTo() });
			Log.d("HealthSuite.UMWeightRepository.getReport", "Executed query: "+sb);
			ArrayList<UMWeightRecord> prelResult = new ArrayList<UMWeightRecord>();
			while(mCursor.moveToNext()) {
				// Retrieve and format each cursor field
				int entryid = mCursor.getInt( mCursor.getColumnIndex("entryid") );
				String createddate = mCursor.getString( mCursor.getColumnIndex("createddate") );
				int profileid = mCursor.getInt( mCursor.getColumnIndex("profileid") );
				String weightDate = mCursor.getString( mCursor.getColumnIndex("weightdate") );
				double weight = mCursor.getDouble( mCursor.getColumnIndex("weight") );
				String units = mCursor.getString( mCursor.getColumnIndex("unit") );
				String notes = mCursor.getString( mCursor.getColumnIndex("notes") );
				
				// Serialize "weightdate" that comes from DB INTO date/time that matches user's
				// date format preference
				try {
					SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					Date tempDate = sdFormat.parse(weightDate);
					Calendar tempC = Calendar.getInstance();
					tempC.clear();
					tempC.setTime(tempDate);
					
					SimpleDateFormat sdFormat2 = new SimpleDateFormat(dateFormat, Locale.US);
					weightDate = sdFormat2.format(tempC.getTime());
				} catch (ParseException ex) {
					Log.e("HealthSuite.UMWeightRepository.getReport", ((ex.getMessage()!=null && ex.getMessage().trim().length()>0)?ex.getMessage():ex.toString()), ex);
					// if date can't be serialized, fall back to format of date that's coming from DB
				}
				
				// Build record and store
				UMWeightRecord aRec = new UMWeightRecord();
				aRec.setCreatedDate(createddate);
				aRec.setEntryID(entryid);
				aRec.setProfileID(profileid);
				aRec.setUnit(units);
				aRec.setWeight(weight);
				aRec.setWeightDate(weightDate);
				aRec.setNotes(notes);
				prelResult.add( aRec );
			}
			
			// Cleanup
			if (mCursor!=null) {
				if (!mCursor.isClosed()) { mCursor.close(); }
				mCursor = null;
			}
			if (db!=null) {
				if (db.isOpen()) {db.close();}
				db = null;
			}
			if (mHealthSuiteDB!=null) {
				mHealthSuiteDB.close();
				mHealthSuiteDB = null;
			}

			// Translate pre-result to final result array and return
			UMWeightRecord[] result = new UMWeightRecord[prelResult.size()];
			return (prelResult.toArray(result));
		} finally {
			if (mCursor!=null && !mCursor.isClosed()) { mCursor.close(); }
			if (db!=null && db.isOpen()) { db.close(); }
			if (mHealthSuiteDB!=null) { mHealthSuiteDB.close(); }
		}
	}
}
