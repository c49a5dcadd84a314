package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMBloodPressure;
import iesd.mitgun.healthsuite.entities.reports.UMBloodPressureReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All methods are static and synchronized on the class, so only one of them runs at a time. Each
 * call opens its own helper and database and closes both before it returns.
 */
public class UMBloodPressureRepository {
	protected UMBloodPressureRepository() {
		// Dont want this one to be instantiated.
	}
	
	/**
	 * Inserts one reading for bp's profile. The reading date is expected in the user's pattern
	 * from getDateFormat and is stored as "yyyy-MM-dd 00:00:00".
	 */
	public synchronized static void addBloodPressure(UMBloodPressure bp, Context ctx) {		
		UMHealthSuiteDB helper = null;
		SQLiteDatabase db = null;
		try {
			String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
			// Create and open database
			helper = new UMHealthSuiteDB(ctx);
			db = helper.getWritableDatabase();
			
			// Parse blood pressure object
			int profileID = bp.getProfileID();
			double systole = bp.getSystole();
			double diastole = bp.getDiastole();
			double pulseRate = bp.getPulseRate();
			String readingDate = bp.getReadingDate();
			String readingTime =  bp.getReadingTime();
			String notes = bp.getNotes();
			
			// Reading Date
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// Locale.US keeps month names and digits independent of the device locale, both when
			// parsing and when formatting.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
			try {
				Date date = sdf.parse(readingDate);
				calendar.setTime(date);
				// Clear time part of the date
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				// getReport compares readingdate as text. This fixed, zero-padded pattern makes
				// text order match date order.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				readingDate = sdf.format(calendar.getTime());
			} catch (ParseException e) {	
				String msg = e.getMessage();
				// Let's make sure we have a max possible message thats not null			
				msg = (msg != null && msg.trim().length() > 0 ? msg : e.toString());
				Log.e("HealthSuite.UMBloodPressureRepository.addBloodPressure", msg, e);
				throw new RuntimeException(e);
			}
			
			// Start assembling query
			StringBuffer query = new StringBuffer();
			
			// Create INSERT query for blood pressure object
			query = query.append("insert into blood_pressure_measurement ( ");
			
			// Append field names
			query = query.append(" createddate ").append(" , ");
			query = query.append("profileid").append(" , ");
			query = query.append("systole").append(" , ");
			query = query.append("diastole").append(" , ");
			query = query.append("pulserate").append(" , ");
			query = query.append("readingdate").append(" , ");
			query = query.append("readingtime").append(" , ");
			query = query.append("notes").append(" ");
			
			query = query.append(" ) ");
			
			// Append field values
			query = query.append(" values ( ");
			// SQLite fills createddate with the local insert time. The list queries order by this
			// column, not by reading date.
			query = query.append(" datetime ( \"now\" , \"localtime\" ) ").append(" , ");
			query = query.append(profileID).append(" , ");
			query = query.append(systole).append(" , ");
			query = query.append(diastole).append(" , ");
			query = query.append(pulseRate).append(" , ");
			query = query.append("'").append(UMHealthSuiteUtility.dbEncode(readingDate)).append("'").append(" , ");
			query = query.append("'").append(UMHealthSuiteUtility.dbEncode(readingTime)).append("'").append(" , ");
			// Append notes
			if (notes != null && notes.trim().length() > 0) {
				query = query.append("'").append(UMHealthSuiteUtility.dbEncode(notes.trim())).append("'").append(" ) ");
			} else {
				query = query.append(" NULL ").append(" ) ");
			}
			
			// If execSQL throws, the normal close below is skipped and the finally block closes db
			// and helper instead.
			db.execSQL(query.toString());
			Log.d("HealthSuite.UMBloodPressureRepository.addBloodPressure", "Executed query: " + query);
			
			// Close the database
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
				db = null;
			}
			
			// Close the helper
			if (helper != null) {
				helper.close();
				helper = null;
			}
		} finally {
			// Close the database if it was kept opened
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			
			// Close the helper if it was kept opened
			if (helper != null) {
				helper.close();
			}
		}
	}
	
	/**
	 * Updates the row matching bp's entry ID. profileid and createddate are left unchanged. The
	 * date conversion is the same as in addBloodPressure.
	 */
	public synchronized static void editBloodPressure(UMBloodPressure bp, Context ctx) {
		UMHealthSuiteDB helper = null;
		SQLiteDatabase db = null;
		try {
			String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
			// Create and open database
			helper = new UMHealthSuiteDB(ctx);
			db = helper.getWritableDatabase();
			
			// Parse blood pressure object
			int entryID = bp.getEntryID();
			double systole = bp.getSystole();
			double diastole = bp.getDiastole();
			double pulseRate = bp.getPulseRate();
			String readingDate = bp.getReadingDate();
			String readingTime =  bp.getReadingTime();
			String notes = bp.getNotes();
			
			// Reading Date
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
			try {
				Date date = sdf.parse(readingDate);
				calendar.setTime(date);
				// Clear time part of the date
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				readingDate = sdf.format(calendar.getTime());
			} catch (ParseException e) {	
				String msg = e.getMessage();
				// Let's make sure we have a max possible message thats not null			
				msg = (msg != null && msg.trim().length() > 0 ? msg : e.toString());
				Log.e("HealthSuite.UMBloodPressureRepository.editBloodPressure", msg, e);
				throw new RuntimeException(e);
			}
			
			// Start assembling blood pressure update query
			StringBuffer query = new StringBuffer();
			
			// Create UPDATE query for blood pressure object
			query = query.append("update blood_pressure_measurement set ");
			
			// Append fields to be updated with their values
			query = query.append("systole").append(" = ").append(systole).append(" , ");
			query = query.append("diastole").append(" = ").append(diastole).append(" , ");
			query = query.append("pulserate").append(" = ").append(pulseRate).append(" , ");
			query = query.append("readingdate").append(" = ").append("'").append(UMHealthSuiteUtility.dbEncode(readingDate)).append("'").append(" , ");
			query = query.append("readingtime").append(" = ").append("'").append(UMHealthSuiteUtility.dbEncode(readingTime)).append("'").append(" , ");
			// Append notes
			if (notes != null && notes.trim().length() > 0) {
				query = query.append("notes").append(" = ").append("'").append(UMHealthSuiteUtility.dbEncode(notes.trim())).append("'").append(" ");
			} else {
				query = query.append("notes").append(" = ").append(" NULL ");
			}
		
			// If no row has this entry ID, nothing is updated and no error is raised.
			query = query.append(" where ").append("entryid").append(" = ").append(entryID);

			db.execSQL(query.toString());
			Log.d("HealthSuite.UMBloodPressureRepository.editBloodPressure", "Executed query: " + query);
			
			// Close the database
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
				db = null;
			}
			
			// Close the helper
			if (helper != null) {
				helper.close();
				helper = null;
			}
		} finally {
			// Close the database if it was kept opened
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			
			// Close the helper if it was kept opened
			if (helper != null) {
				helper.close();
			}
		}
	}
	
	/**
	 * Only the entry ID of bloodPressure is used. If no row matches, nothing is deleted.
	 */
	public synchronized static void deleteBloodPressure(UMBloodPressure bloodPressure, Context ctx) {
		UMHealthSuiteDB helper = null;
		SQLiteDatabase db = null;
		try {
			// Create and open database
			helper = new UMHealthSuiteDB(ctx);
			db = helper.getWritableDatabase();
			
			// Get required values to create query
			int bpID = bloodPressure.getEntryID();
			
			// Start assembling blood pressure delete query
			StringBuffer query = new StringBuffer();
			
			// Create DELETE query from values in blood pressure object
			query = query.append("delete from ");
			query = query.append("blood_pressure_measurement");
			query = query.append(" where ").append("entryid").append(" = ").append(bpID);
			
			db.execSQL(query.toString());
			Log.d("HealthSuite.UMBloodPressureRepository.deleteBloodPressure", "Executed query: " + query);
			
			// Close the database
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
				db = null;
			}
			
			// Close the helper
			if (helper != null) {
				helper.close();
				helper = null;
			}
		} finally {
			// Close the database if it was kept opened
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			
			// Close the helper if it was kept opened
			if (helper != null) {
				helper.close();
			}
		}
	}
	
	/**
	 * Returns the readings of the profile from UMHealthSuiteUtility.getSelectedProfile(), oldest
	 * insert first. ctx is used for the date pattern and the database. If there are no rows, the
	 * result is an empty array.
	 */
	public synchronized static UMBloodPressure[] getBloodPressureRecordsForCurrentProfile(Context ctx) {		
		UMHealthSuiteDB helper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
			
		try {
			String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
			// Create and open database
			helper = new UMHealthSuiteDB(ctx);
			db = helper.getReadableDatabase();
			
			// Start assembling blood pressure search query
			StringBuffer query = new StringBuffer();
			
			// Create SELECT query
			query = query.append("select * from blood_pressure_measurement where ");
			
			// Append condition that specifies the currently selected profile
			query = query.append("profileid").append(" = ").append(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			
			query = query.append(" order by createddate");
			
			// Values are already concatenated into the SQL, so no selection arguments are passed.
			cursor = db.rawQuery(query.toString(), null);
			Log.d("HealthSuite.UMBloodPressureRepository.getBloodPressureRecordsForCurrentProfile", "Executed query: " + query);
						
			ArrayList<UMBloodPressure> bpList = new ArrayList<UMBloodPressure>();
			// These placeholders are overwritten for every row before use.
			int entryid = -1;
			String createddate = null;
			int profileid = -1;
			double systole = Double.NaN;
			double diastole = Double.NaN;
			double pulserate = Double.NaN;
			String readingdate = null;
			String readingtime = null;
			String notes = null;
			UMBloodPressure bp = null;
			
			while (cursor.moveToNext()) {
				// Obtain values for all fields
				entryid = cursor.getInt(cursor.getColumnIndex("entryid"));
				createddate = cursor.getString(cursor.getColumnIndex("createddate"));
				profileid = cursor.getInt(cursor.getColumnIndex("profileid"));
				systole = cursor.getDouble(cursor.getColumnIndex("systole"));
				diastole = cursor.getDouble(cursor.getColumnIndex("diastole"));
				pulserate = cursor.getDouble(cursor.getColumnIndex("pulserate"));
				readingdate = cursor.getString(cursor.getColumnIndex("readingdate"));
				readingtime = cursor.getString(cursor.getColumnIndex("readingtime"));
				notes = cursor.getString(cursor.getColumnIndex("notes"));
				// Converts the stored "yyyy-MM-dd HH:mm:ss" text back into the user's pattern. If
				// it does not parse, readingdate stays as stored.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					Date date = sdf.parse(readingdate);
					Calendar cal = Calendar.getInstance();
					cal.clear();
					cal.setTime(date);
					sdf = new SimpleDateFormat(dateFormat, Locale.US);
					readingdate = sdf.format(cal.getTime());
				} catch (ParseException e) {	
					String msg = e.getMessage();
					// Let's make sure we have a max possible message thats not null			
					msg = (msg != null && msg.trim().length() > 0 ? msg : e.toString());
					Log.e("HealthSuite.UMBloodPressureRepository.getBloodPressureRecordsForCurrentProfile", msg, e);
				}
				// Create new blood pressure object and populate all its fields
				bp = new UMBloodPressure();
				bp.setCreatedDate(createddate);
				bp.setDiastole(diastole);
				bp.setEntryID(entryid);
				bp.setNotes(notes);
				bp.setProfileID(profileid);
				bp.setPulseRate(pulserate);
				bp.setReadingDate(readingdate);
				bp.setReadingTime(readingtime);
				bp.setSystole(systole);
				// Add the blood pressure to the list
				bpList.add(bp);
			}
			
			// Close the cursor
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();	
				}
				cursor = null;
			}
			
			// Close the database
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
				db = null;
			}
			
			// Close the helper
			if (helper != null) {
				helper.close();
				helper = null;
			}

			// The array is sized exactly, so toArray fills it rather than allocating a new one.
			// Zero rows give a zero-length array, never null.
			UMBloodPressure[] temp = new UMBloodPressure[bpList.size()];
			return bpList.toArray(temp);
		} finally {
			// Close the cursor if open
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			
			// Close the database if open
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			
			// Close the helper if open
			if (helper != null) {
				helper.close();
			}
		}
	}
	
	/**
	 * Returns readings for the profile in reportCriteria, not the selected profile, ordered by
	 * createddate. The date bounds are included at both ends.
	 */
	public synchronized static UMBloodPressure[] getReport (UMBloodPressureReportCriteria reportCriteria, Context ctx) {
		UMHealthSuiteDB helper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
			
		try {
			String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
			// Create and open database
			helper = new UMHealthSuiteDB(ctx);
			db = helper.getReadableDatabase();
			
			// Create query for search -- start
			StringBuffer query = new StringBuffer();
			
			// Create SELECT query
			query = query.append("select * from blood_pressure_measurement where ");
			
			// Append profile whose values were measured
			query = query.append("profileid").append(" = ").append(reportCriteria.getProfileID());
			
			// Append report date range
			query = query.append(" and ").append("readingdate").append(" between '").append(UMHealthSuiteUtility.dbEncode(reportCriteria.getDateFrom())).append("'");
			query = query.append(" and ").append("'").append(UMHealthSuiteUtility.dbEncode(reportCriteria.getDateTo())).append("' ");
							
			// Ascending order by created date
			query = query.append(" order by createddate");
			
			cursor = db.rawQuery(query.toString(), null);
			Log.d("HealthSuite.UMBloodPressureRepository.getReport", "Executed query: " + query);
			
			ArrayList<UMBloodPressure> bpList = new ArrayList<UMBloodPressure>();
			int id = -1;
			String createddate = null;
			int profileid = -1;
			double systole = Double.NaN;
			double diastole = Double.NaN;
			double pulserate = Double.NaN;
			String readingdate = null;
			String readingtime = null;
			String notes = null;
			UMBloodPressure bp = null;
			
			while (cursor.moveToNext()) {
				// Obtain values for all fields
				id = cursor.getInt(cursor.getColumnIndex("entryid"));
				createddate = cursor.getString(cursor.getColumnIndex("createddate"));
				profileid = cursor.getInt(cursor.getColumnIndex("profileid"));
				systole = cursor.getDouble(cursor.getColumnIndex("systole"));
				diastole = cursor.getDouble(cursor.getColumnIndex("diastole"));
				pulserate = cursor.getDouble(cursor.getColumnIndex("pulserate"));
				readingdate = cursor.getString(cursor.getColumnIndex("readingdate"));
				readingtime = cursor.getString(cursor.getColumnIndex("readingtime"));
				notes = cursor.getString(cursor.getColumnIndex("notes"));
				// Converts the stored date to the user's pattern, as in
				// getBloodPressureRecordsForCurrentProfile.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					Date date = sdf.parse(readingdate);
					Calendar cal = Calendar.getInstance();
					cal.clear();
					cal.setTime(date);
					sdf = new SimpleDateFormat(dateFormat, Locale.US);
					readingdate = sdf.format(cal.getTime());
				} catch (ParseException e) {	
					String msg = e.getMessage();
					// Let's make sure we have a max possible message thats not null			
					msg = (msg != null && msg.trim().length() > 0 ? msg : e.toString());
					Log.e("HealthSuite.UMBloodPressureRepository.getReport", msg, e);
				}
				// Create new blood pressure object and populate all its fields
				bp = new UMBloodPressure();
				bp.setCreatedDate(createddate);
				bp.setDiastole(diastole);
				bp.setEntryID(id);
				bp.setNotes(notes);
				bp.setProfileID(profileid);
				bp.setPulseRate(pulserate);
				bp.setReadingDate(readingdate);
				bp.setReadingTime(readingtime);
				bp.setSystole(systole);
				// Add the blood pressure to the list
				bpList.add(bp);
			}
			
			// Close the cursor
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();	
				}
				cursor = null;
			}
			
			// Close the database
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
				db = null;
			}
			
			// Close the helper
			if (helper != null) {
				helper.close();
				helper = null;
			}
			
			// Empty results give a zero-length array, never null.
			UMBloodPressure[] temp = new UMBloodPressure[bpList.size()];
			return bpList.toArray(temp);
		} finally {
			// Close the cursor if open
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			
			// Close the database if open
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			
			// Close the helper if open
			if (helper != null) {
				helper.close();
			}
		}
	}
}
