/*
 * Stores and loads doctor records in the SQLite "doctors" table, converting between table rows and
 * UMDoctor objects. Each static method opens its own UMHealthSuiteDB helper and database, builds
 * one SQL statement as text, runs it, and closes everything in a finally block, so no connection
 * is kept between calls. Writes go through execSQL and reads go through rawQuery with each row
 * mapped field by field. addDoctor and getDoctorsForCurrentProfile take the profile id from
 * UMHealthSuiteUtility.getSelectedProfile(), so a profile must be selected before either is
 * called. getReport instead takes the profile id from its criteria.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.reports.UMDoctorReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static and synchronized, so they lock on the class object and no two of them run
 * at the same time.
 */
public class UMDoctorRepository
{
	/**
	 * The constructor is protected, so outside the package and subclasses the class is used only
	 * through its static methods.
	 */
	protected UMDoctorRepository()
	{
	}
	
	/**
	 * Inserts one row for the selected profile, with createddate set by the database. doctorName
	 * and doctorType are required: they are trimmed without a null check, so a null value throws a
	 * NullPointerException before anything is written. An exception from execSQL propagates to the
	 * caller after the finally block has closed the connection.
	 */
	public static synchronized void addDoctor(UMDoctor doc, Context ctx)
	{
		UMHealthSuiteDB dbHelper = null;
		SQLiteDatabase db = null;
		
		try
		{
			dbHelper = new UMHealthSuiteDB(ctx);
			db = dbHelper.getWritableDatabase();
			
			// Only the two required fields are trimmed here; the optional fields are trimmed
			// below, after their null and blank checks.
			String doctorName = doc.getDoctorName().trim();
			String doctorType = doc.getDoctorType().trim();
			String speciality = doc.getSpeciality();
			String hospitalOrClinic = doc.getHospitalOrClinic();
			String address1 = doc.getAddress1();
			String address2 = doc.getAddress2();
			String address3 = doc.getAddress3();
			String phone = doc.getPhone();
			String fax = doc.getFax();
			String email = doc.getEmail();
			String notes = doc.getNotes();
			boolean isPrimary = doc.isPrimaryDoctor();
						
			// The order of values appended below must match this column list exactly, because the
			// values are positional.
			StringBuffer sql = new StringBuffer("insert into doctors ( createddate , profileid , doctorname , doctortype , speciality , hospital_clinic , address1 , address2 , address3 , phone , fax , email , notes , isprimary ) values ( ");
			// The timestamp is computed by SQLite when the statement runs, in local time rather
			// than UTC, so it is not taken from the device clock in Java.
			sql = sql.append("datetime ( \"now\" , \"localtime\" ) , ");
			// The profile id is appended unquoted as a number, so getSelectedProfile() must not
			// return null at this point.
			sql = sql.append((UMHealthSuiteUtility.getSelectedProfile().getProfileID())).append(" , ");
			sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(doctorName)).append("' , ");
			sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(doctorType)).append("' , ");
							
			// Each optional text column follows the same rule: null or all-whitespace becomes SQL
			// NULL, and anything else is trimmed, passed through dbEncode and quoted. For example,
			// "  " is stored as NULL and " Cardiology " as 'Cardiology'.
			if ( speciality != null && speciality.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(speciality.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			if ( hospitalOrClinic != null && hospitalOrClinic.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(hospitalOrClinic.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			if ( address1 != null && address1.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(address1.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			if ( address2 != null && address2.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(address2.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			if ( address3 != null && address3.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(address3.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			if ( phone != null && phone.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(phone.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			if ( fax != null && fax.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(fax.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			if ( email != null && email.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(email.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			// Notes is the last text value, so its branch still ends with a comma because
			// isprimary follows.
			if ( notes != null && notes.trim().length() > 0 )
				sql = sql.append("'").append(UMHealthSuiteUtility.dbEncode(notes.trim())).append("' , ");
			else
				sql = sql.append("NULL , ");
			
			// The flag is stored as 1 or 0. The readers below treat only 1 as true, so any other
			// stored value reads back as false.
			sql = sql.append(( (isPrimary == true) ? "1" : "0" )).append(" )");
			
			db.execSQL(sql.toString());
			// The log line is written only after execSQL succeeds, so a failed statement leaves no
			// log entry here.
			Log.d("HealthSuite.UMDoctorRepository.addDoctor" , "Executed query: " + sql);
		}
		finally
		{
			// The database is closed before its helper. Either may still be null if the helper
			// constructor or getWritableDatabase threw.
			if ( db != null && db.isOpen() )
				db.close();
			
			if ( dbHelper != null )
				dbHelper.close();
		}
	}
	
	/**
	 * Overwrites every editable column of the row whose doctorid matches. Blank optional fields
	 * clear the stored value to NULL rather than keeping it. createddate and profileid are left
	 * unchanged. If no row has that id, the update changes nothing and raises no error.
	 */
	public static synchronized void editDoctor(UMDoctor doc, Context ctx)
	{
		UMHealthSuiteDB dbHelper = null;
		SQLiteDatabase db = null;
		
		try
		{
			dbHelper = new UMHealthSuiteDB(ctx);
			db = dbHelper.getWritableDatabase();
			
			String doctorName = doc.getDoctorName().trim();
			String doctorType = doc.getDoctorType().trim();
			String speciality = doc.getSpeciality();
			String hospitalOrClinic = doc.getHospitalOrClinic();
			String address1 = doc.getAddress1();
			String address2 = doc.getAddress2();
			String address3 = doc.getAddress3();
			String phone = doc.getPhone();
			String fax = doc.getFax();
			String email = doc.getEmail();
			String notes = doc.getNotes();
			boolean isPrimary = doc.isPrimaryDoctor();
						
			// The SET list starts with the two required fields, which were already trimmed above.
			StringBuffer sql = new StringBuffer("update doctors set doctorname = '").append(UMHealthSuiteUtility.dbEncode(doctorName)).append("' , ");
			sql = sql.append(" doctortype = '").append(UMHealthSuiteUtility.dbEncode(doctorType)).append("' , ");
			
			// Each optional field uses the same null-or-blank rule as addDoctor, but here it
			// writes "column = NULL" so the old value is cleared.
			if ( speciality != null && speciality.trim().length() > 0 )
				sql = sql.append(" speciality = '").append(UMHealthSuiteUtility.dbEncode(speciality.trim())).append("' , ");
			else
				sql = sql.append(" speciality = NULL , ");
			
			if ( hospitalOrClinic != null && hospitalOrClinic.trim().length() > 0 )
				sql = sql.append(" hospital_clinic = '").append(UMHealthSuiteUtility.dbEncode(hospitalOrClinic.trim())).append("' , ");
			else
				sql = sql.append(" hospital_clinic = NULL , ");
			
			if ( address1 != null && address1.trim().length() > 0 )
				sql = sql.append(" address1 = '").append(UMHealthSuiteUtility.dbEncode(address1.trim())).append("' , ");
			else
				sql = sql.append(" address1 = NULL , ");
			
			if ( address2 != null && address2.trim().length() > 0 )
				sql = sql.append(" address2 = '").append(UMHealthSuiteUtility.dbEncode(address2.trim())).append("' , ");
			else
				sql = sql.append(" address2 = NULL , ");
			
			if ( address3 != null && address3.trim().length() > 0 )
				sql = sql.append(" address3 = '").append(UMHealthSuiteUtility.dbEncode(address3.trim())).append("' , ");
			else
				sql = sql.append(" address3 = NULL , ");
			
			if ( phone != null && phone.trim().length() > 0 )
				sql = sql.append(" phone = '").append(UMHealthSuiteUtility.dbEncode(phone.trim())).append("' , ");
			else
				sql = sql.append(" phone = NULL , ");
			
			if ( fax != null && fax.trim().length() > 0 )
				sql = sql.append(" fax = '").append(UMHealthSuiteUtility.dbEncode(fax.trim())).append("' , ");
			else
				sql = sql.append(" fax = NULL , ");
			
			if ( email != null && email.trim().length() > 0 )
				sql = sql.append(" email = '").append(UMHealthSuiteUtility.dbEncode(email.trim())).append("' , ");
			else
				sql = sql.append(" email = NULL , ");
			
			if ( notes != null && notes.trim().length() > 0 )
				sql = sql.append(" notes = '").append(UMHealthSuiteUtility.dbEncode(notes.trim())).append("' , ");
			else
				sql = sql.append(" notes = NULL , ");
			
			// isprimary is the last assignment and has no trailing comma, so it must stay last or
			// the WHERE clause would follow a stray comma.
			sql = sql.append(" isprimary = ").append(( (isPrimary == true) ? "1" : "0" ));
			// getDoctorID() is appended unquoted, so the id that was read back from the table is
			// what identifies the row.
			sql = sql.append(" where doctorid = ").append(doc.getDoctorID());
			
			db.execSQL(sql.toString());
			
			Log.d("HealthSuite.UMDoctorRepository.editDoctor" , "Executed query: " + sql);
		}
		finally
		{
			if ( db != null && db.isOpen() )
				db.close();
			
			if ( dbHelper != null )
				dbHelper.close();
		}
	}
	
	/**
	 * Removes the row by doctorid alone; no other field of doc is read. A missing id deletes
	 * nothing and raises no error.
	 */
	public static synchronized void deleteDoctor(UMDoctor doc, Context ctx)
	{
		UMHealthSuiteDB dbHelper = null;
		SQLiteDatabase db = null;
		
		try
		{
			dbHelper = new UMHealthSuiteDB(ctx);
			db = dbHelper.getWritableDatabase();
			
			StringBuffer sql = new StringBuffer("delete from doctors ");
			sql = sql.append(" where doctorid = ").append(doc.getDoctorID());
			
			db.execSQL(sql.toString());
			
			Log.d("HealthSuite.UMDoctorRepository.deleteDoctor" , "Executed query: " + sql);
		}
		finally
		{
			if ( db != null && db.isOpen() )
				db.close();
			
			if ( dbHelper != null )
				dbHelper.close();
		}
	}
	
	/**
	 * Returns every doctor of the selected profile, sorted by doctorname. If there are no rows,
	 * the result is a zero-length array, not null.
	 */
	public static synchronized UMDoctor[] getDoctorsForCurrentProfile(Context ctx)
	{
		UMHealthSuiteDB dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try
		{
			dbHelper = new UMHealthSuiteDB(ctx);
			db = dbHelper.getReadableDatabase();

			// select * is safe to read here because each column is looked up by name with
			// getColumnIndex, so the order of columns in the table does not matter.
			StringBuffer sql = new StringBuffer("select * from doctors ");
			sql = sql.append("where profileid = ").append(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			sql = sql.append(" order by doctorname");

			cursor = db.rawQuery(sql.toString(), null);
			Log.d("HealthSuite.UMDoctorRepository.getDoctorsForCurrentProfile" , "Executed query: " + sql);
			
			List<UMDoctor> listDocs = new ArrayList<UMDoctor>();
			
			// moveToNext starts before the first row, so the loop visits every row and does not
			// run at all for an empty result.
			while ( cursor.moveToNext() )
			{
				int doctorID = cursor.getInt(cursor.getColumnIndex("doctorid"));
				String createdDate = cursor.getString(cursor.getColumnIndex("createddate"));
				int profileID = cursor.getInt(cursor.getColumnIndex("profileid"));
				
				String doctorName = cursor.getString(cursor.getColumnIndex("doctorname"));
				String doctorType = cursor.getString(cursor.getColumnIndex("doctortype"));
				String speciality = cursor.getString(cursor.getColumnIndex("speciality"));
				String hospitalOrClinic = cursor.getString(cursor.getColumnIndex("hospital_clinic"));
				String address1 = cursor.getString(cursor.getColumnIndex("address1"));
				String address2 = cursor.getString(cursor.getColumnIndex("address2"));
				String address3 = cursor.getString(cursor.getColumnIndex("address3"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String fax = cursor.getString(cursor.getColumnIndex("fax"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String notes = cursor.getString(cursor.getColumnIndex("notes"));
				// isprimary is read with getInt; a NULL in that column reads as 0, which maps to
				// false.
				int isPrimaryInt = cursor.getInt(cursor.getColumnIndex("isprimary"));
				
				boolean isPrimary = ( isPrimaryInt == 1 );
				
				UMDoctor doc = new UMDoctor();
				doc.setAddress1(address1);
				doc.setAddress2(address2);
				doc.setAddress3(address3);
				doc.setCreatedDate(createdDate);
				doc.setDoctorID(doctorID);
				doc.setDoctorName(doctorName);
				doc.setDoctorType(doctorType);
				doc.setEmail(email);
				doc.setFax(fax);
				doc.setHospitalOrClinic(hospitalOrClinic);
				doc.setNotes(notes);
				doc.setPhone(phone);
				doc.setPrimaryDoctor(isPrimary);
				doc.setProfileID(profileID);
				doc.setSpeciality(speciality);
				
				listDocs.add(doc);
			}
			
			// The cursor, database and helper are closed on the success path before returning, and
			// each reference is set to null. That lets the finally block skip them; the finally
			// block still does the cleanup when an exception leaves the loop early.
			if ( cursor != null )
			{
				if ( cursor.isClosed() == false )
					cursor.close();
				
				cursor = null;
			}

			if ( db != null )
			{
				if ( db.isOpen() )
					db.close();
				
				db = null;
			}
			
			if ( dbHelper != null )
			{
				dbHelper.close();
				dbHelper = null;
			}
			
			// toArray fills an array presized to the list, which keeps the doctorname order from
			// the query.
			UMDoctor[] returnDoctors = new UMDoctor[listDocs.size()];
			return listDocs.toArray(returnDoctors);
		}
		finally
		{
			if ( cursor != null && cursor.isClosed() == false )
				cursor.close();
			
			if ( db != null && db.isOpen() )
				db.close();
			
			if ( dbHelper != null )
				dbHelper.close();
		}
	}

	/**
	 * Builds a filtered list for the profile id held in the criteria rather than the selected
	 * profile. A null doctor name or type adds no condition, while a non-null value must match
	 * exactly. The criteria values are not trimmed, so " Smith" does not match "Smith". Rows come
	 * back sorted by doctorname, and if none match the result is an empty array.
	 */
	public static synchronized UMDoctor[] getReport(UMDoctorReportCriteria crit, Context ctx)
	{
		UMHealthSuiteDB dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try
		{
			dbHelper = new UMHealthSuiteDB(ctx);
			db = dbHelper.getReadableDatabase();

			StringBuffer sql = new StringBuffer("select * from doctors ");
			sql = sql.append("where profileid = ").append(crit.getProfileID());
			
			// A non-null empty string still adds a filter, on doctorname = '', unlike the
			// blank-to-NULL rule that addDoctor applies.
			if ( crit.getDoctorName() != null )
				sql = sql.append(" and doctorname = '").append(UMHealthSuiteUtility.dbEncode(crit.getDoctorName())).append("' ");
			
			if ( crit.getDoctorType() != null )
				sql = sql.append(" and doctortype = '").append(UMHealthSuiteUtility.dbEncode(crit.getDoctorType())).append("' ");
			
			sql = sql.append(" order by doctorname");

			cursor = db.rawQuery(sql.toString(), null);
			Log.d("HealthSuite.UMDoctorRepository.getReport" , "Executed query: " + sql);
			
			List<UMDoctor> listDocs = new ArrayList<UMDoctor>();
			
			// The row mapping is the same as in getDoctorsForCurrentProfile; a column added to the
			// table has to be mapped in every reader.
			while ( cursor.moveToNext() )
			{
				int doctorID = cursor.getInt(cursor.getColumnIndex("doctorid"));
				String createdDate = cursor.getString(cursor.getColumnIndex("createddate"));
				int profileID = cursor.getInt(cursor.getColumnIndex("profileid"));
				
				String doctorName = cursor.getString(cursor.getColumnIndex("doctorname"));
				String doctorType = cursor.getString(cursor.getColumnIndex("doctortype"));
				String speciality = cursor.getString(cursor.getColumnIndex("speciality"));
				String hospitalOrClinic = cursor.getString(cursor.getColumnIndex("hospital_clinic"));
				String address1 = cursor.getString(cursor.getColumnIndex("address1"));
				String address2 = cursor.getString(cursor.getColumnIndex("address2"));
				String address3 = cursor.getString(cursor.getColumnIndex("address3"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String fax = cursor.getString(cursor.getColumnIndex("fax"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String notes = cursor.getString(cursor.getColumnIndex("notes"));
				int isPrimaryInt = cursor.getInt(cursor.getColumnIndex("isprimary"));
				
				boolean isPrimary = ( isPrimaryInt == 1 );
				
				UMDoctor doc = new UMDoctor();
				doc.setAddress1(address1);
				doc.setAddress2(address2);
				doc.setAddress3(address3);
				doc.setCreatedDate(createdDate);
				doc.setDoctorID(doctorID);
				doc.setDoctorName(doctorName);
				doc.setDoctorType(doctorType);
				doc.setEmail(email);
				doc.setFax(fax);
				doc.setHospitalOrClinic(hospitalOrClinic);
				doc.setNotes(notes);
				doc.setPhone(phone);
				doc.setPrimaryDoctor(isPrimary);
				doc.setProfileID(profileID);
				doc.setSpeciality(speciality);
				
				listDocs.add(doc);
			}
			
			if ( cursor != null )
			{
				if ( cursor.isClosed() == false )
					cursor.close();
				
				cursor = null;
			}

			if ( db != null )
			{
				if ( db.isOpen() )
					db.close();
				
				db = null;
			}
			
			if ( dbHelper != null )
			{
				dbHelper.close();
				dbHelper = null;
			}
			
			UMDoctor[] returnDoctors = new UMDoctor[listDocs.size()];
			return listDocs.toArray(returnDoctors);
		}
		finally
		{
			if ( cursor != null && cursor.isClosed() == false )
				cursor.close();
			
			if ( db != null && db.isOpen() )
				db.close();
			
			if ( dbHelper != null )
				dbHelper.close();
		}
	}

	/**
	 * Returns the doctor with the given id, or null when no row matches. Only the first row of the
	 * result is read.
	 */
	public static synchronized UMDoctor getDoctorFromID(int doctorID, Context ctx)
	{
		UMHealthSuiteDB dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// doc starts as null, and that null is what the method returns when no row is found.
		UMDoctor doc = null;

		try
		{
			dbHelper = new UMHealthSuiteDB(ctx);
			db = dbHelper.getReadableDatabase();

			StringBuffer sql = new StringBuffer("select * from doctors ");
			sql = sql.append("where doctorid = ").append(doctorID);

			cursor = db.rawQuery(sql.toString(), null);
			Log.d("HealthSuite.UMDoctorRepository.getDoctorFromID" , "Executed query: " + sql);
			
			// moveToNext is false for an empty result, so doc stays null. The isNull check also
			// leaves doc null if the first row's doctorid is NULL.
			if ( cursor.moveToNext() && ( cursor.isNull(cursor.getColumnIndex("doctorid")) == false ) )
			{
				// The id is read back from the row rather than copied from the parameter, so the
				// returned object reflects what is actually stored.
				int doctorID2 = cursor.getInt(cursor.getColumnIndex("doctorid"));
				String createdDate = cursor.getString(cursor.getColumnIndex("createddate"));
				int profileID = cursor.getInt(cursor.getColumnIndex("profileid"));
				
				String doctorName = cursor.getString(cursor.getColumnIndex("doctorname"));
				String doctorType = cursor.getString(cursor.getColumnIndex("doctortype"));
				String speciality = cursor.getString(cursor.getColumnIndex("speciality"));
				String hospitalOrClinic = cursor.getString(cursor.getColumnIndex("hospital_clinic"));
				String address1 = cursor.getString(cursor.getColumnIndex("address1"));
				String address2 = cursor.getString(cursor.getColumnIndex("address2"));
				String address3 = cursor.getString(cursor.getColumnIndex("address3"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String fax = cursor.getString(cursor.getColumnIndex("fax"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String notes = cursor.getString(cursor.getColumnIndex("notes"));
				int isPrimaryInt = cursor.getInt(cursor.getColumnIndex("isprimary"));
				
				boolean isPrimary = ( isPrimaryInt == 1 );
				
				doc = new UMDoctor();
				doc.setAddress1(address1);
				doc.setAddress2(address2);
				doc.setAddress3(address3);
				doc.setCreatedDate(createdDate);
				doc.setDoctorID(doctorID2);
				doc.setDoctorName(doctorName);
				doc.setDoctorType(doctorType);
				doc.setEmail(email);
				doc.setFax(fax);
				doc.setHospitalOrClinic(hospitalOrClinic);
				doc.setNotes(notes);
				doc.setPhone(phone);
				doc.setPrimaryDoctor(isPrimary);
				doc.setProfileID(profileID);
				doc.setSpeciality(speciality);
			}
			
			if ( cursor != null )
			{
				if ( cursor.isClosed() == false )
					cursor.close();
				
				cursor = null;
			}

			if ( db != null )
			{
				if ( db.isOpen() )
					db.close();
				
				db = null;
			}
			
			if ( dbHelper != null )
			{
				dbHelper.close();
				dbHelper = null;
			}
			
			// The resources are already closed and nulled at this point, so the finally block
			// below has nothing left to close on this path.
			return doc;
		}
		finally
		{
			if ( cursor != null && cursor.isClosed() == false )
				cursor.close();
			
			if ( db != null && db.isOpen() )
				db.close();
			
			if ( dbHelper != null )
				dbHelper.close();
		}
	}
}
