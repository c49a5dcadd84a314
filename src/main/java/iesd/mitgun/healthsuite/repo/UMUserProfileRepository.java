/*
 * Stores, updates, reads and deletes user profiles in the SQLite "profile" table through static
 * methods. Each public method opens its own UMHealthSuiteDB helper and SQLiteDatabase, then closes
 * both in a finally block, so no connection outlives a call. Adding and editing first reject a
 * profile name that clashes with another row, ignoring case and outer spaces, then build the SQL
 * text field by field. When the profile is marked default, they call setDefaultProfile to clear
 * the flag on every other row. The readers map each column onto a UMUserProfile in the same way,
 * and fillProfileListView passes the full list to a UMProfileAdapter.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ListView;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMUserProfile;
import iesd.mitgun.healthsuite.errors.UMDuplicateRecordException;
import iesd.mitgun.healthsuite.ui.support.UMProfileAdapter;
import iesd.mitgun.healthsuite.ui.support.UMProfileSelectedListener;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class manage the user profiles (semi-static entries) within the Health Suite database
 * 
 */

public class UMUserProfileRepository {
	/**
	 * The class holds no state and every other member is static, so callers never need an
	 * instance; the protected constructor only stops outside code from creating one.
	 */
	protected UMUserProfileRepository(){
		
	}
	
	/**
	 * Checks for duplicate entry of profile name. If so, an UMDuplicateRecordException would be thrown
	 * @param profile
	 * @param db
	 */
	private static void checkProfileNameForAdd(UMUserProfile profile, SQLiteDatabase db){
		Cursor cursor = null;
		try{
			// Both sides are normalised before comparing: stored names are trimmed and lowercased
			// by SQLite, and the argument is trimmed and lowercased in Java, so a new name "  Mom
			// " matches a stored "mom".
			String query = "select * from profile where trim ( lower ( profilename ) ) = ?";
			// The profile name must not be null, since trim() is called on it before the query
			// runs.
			cursor = db.rawQuery(query, new String[] {profile.getProfileName().trim().toLowerCase()});
			Log.d("HealthSuite.UMUserProfileRepository.checkProfileNameForAdd", "Checking profile name: " + profile.getProfileName().trim());
			// For an add there is no row of its own to exclude, so any matching row is a
			// duplicate; the exception is not declared and must be unchecked, and it reaches the
			// caller of addUserProfile.
			if(cursor.moveToNext()){
				throw new UMDuplicateRecordException("Profile name \"" + profile.getProfileName().trim() + "\" already exists. Please enter a different profile name");
			}
		}finally{
			// Runs on the throwing path too, so raising the duplicate exception inside the try
			// does not leave the cursor open.
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
			
			
	}
	
	/**
	 * For edit operation. Checks for duplicate entry of profile name. If so, an UMDuplicateRecordException would be thrown
	 * @param profile
	 * @param db
	 */
	private static void checkProfileNameForEdit(UMUserProfile profile, SQLiteDatabase db){
		Cursor cursor = null;
		try{
			String query = "select * from profile where trim ( lower ( profilename ) ) = ?";
			cursor = db.rawQuery(query, new String[] {profile.getProfileName().trim().toLowerCase()});
			Log.d("HealthSuite.UMUserProfileRepository.checkProfileNameForEdited", "Checking profile name: " + profile.getProfileName().trim());
			// Only the first matching row is inspected.
			if(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex("profileid"));
				// A match with the edited profile's own id is the same record, so renaming "Mom"
				// to "MOM " passes, while a match with any other id throws.
				if(id != profile.getProfileID()){
					throw new UMDuplicateRecordException("Profile name \"" + profile.getProfileName().trim() + "\" already exists. Please enter a different profile name");
				}
			}
		}finally{
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/**
	 * Adds the user profile to database
	 * @see UMDuplicateRecordException
	 * @see SQLException
	 * @param profile
	 * @param ctx
	 */
	public synchronized static void addUserProfile(UMUserProfile profile, Context ctx){
		// Both start as null so the finally block can tell which resources were actually opened
		// before a failure.
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getWritableDatabase();
			
			// The check shares the writable handle with the insert; if it throws, the finally
			// block still closes the handle and the helper.
			checkProfileNameForAdd(profile, db);
			
			// The 14 columns listed here must line up with the 14 values appended below, in the
			// same order; adding a column means adding its value at the matching position.
			StringBuffer query = new StringBuffer("insert into profile ( createddate , profilename , firstname , middlename , lastname , dateofbirth , country , state , postalcode , gender , emailaddress , contactphone , bloodtype , isdefault )");
			query.append("values ( ");
			// createddate is stamped by SQLite at insert time in local time, in "YYYY-MM-DD
			// HH:MM:SS" form; SQLite reads the double-quoted tokens as string literals because no
			// column has those names.
			query.append("datetime ( \"now\" , \"localtime\" ) , "); 
			// Profile name and first name are required: they are trimmed with no null check, so a
			// null value throws before any SQL runs.
			query.append("'").append(UMHealthSuiteUtility.dbEncode(profile.getProfileName().trim())).append("' , "); 
			query.append("'").append(UMHealthSuiteUtility.dbEncode(profile.getFirstName().trim())).append("' , "); 
			
			// Optional fields follow one pattern: null, or blank after trimming, becomes SQL NULL
			// rather than an empty string, so a middle name of "   " is stored as NULL.
			String s = profile.getMiddleName();
			if(s != null && s.trim().length() > 0){
				query.append("'").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("NULL , "); 
			}
			
			// Last name, date of birth and country are also required and trimmed without a null
			// check.
			query.append("'").append(UMHealthSuiteUtility.dbEncode(profile.getLastName().trim())).append("' , "); 
			query.append("'").append(UMHealthSuiteUtility.dbEncode(profile.getDateOfBirth().trim())).append("' , "); 
			query.append("'").append(UMHealthSuiteUtility.dbEncode(profile.getCountry().trim())).append("' , "); 
			
			// The variable s is reused for each optional field below, with the same
			// NULL-when-blank rule.
			s = profile.getState();
			if(s != null && s.trim().length() > 0){
				query.append("'").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("NULL , "); 
			}
			
			s = profile.getPostalCode();
			if(s != null && s.trim().length() > 0){
				query.append("'").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("NULL , "); 
			}
			
			s = profile.getGender();
			if(s != null && s.trim().length() > 0){
				query.append("'").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("NULL , "); 
			}
			
			s = profile.getEmailAddress();
			if(s != null && s.trim().length() > 0){
				query.append("'").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("NULL , "); 
			}
			
			s = profile.getContactPhone();
			if(s != null && s.trim().length() > 0){
				query.append("'").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("NULL , "); 
			}
			
			s = profile.getBloodType();
			if(s != null && s.trim().length() > 0){
				query.append("'").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("NULL , "); 
			}
			
			// The boolean is stored as 1 or 0, and the values list has no trailing comma because
			// this is the last column.
			query.append((profile.isDefaultProfile() ? "1" : "0")).append(")"); 
		
			Log.d("HealthSuite.UMUserProfileRepository.addUserProfile", "Executed query: " + query);
			// execSQL returns nothing, so the new row's id has to be read with a separate query.
			db.execSQL(query.toString());
			Log.d("HealthSuite.UMUserProfileRepository.addUserProfile", "Added profile: " + profile.getProfileName());
			
			//get the newly added record's rowid
			query = new StringBuffer("select profileid from profile where rowid = last_insert_rowid()");
			Cursor cursor = null;
			// Stays -1 if the lookup below returns no row.
			int newInsertRowID = -1;
			try{
				// last_insert_rowid() is tracked per connection, and this runs on the same handle
				// right after the insert, so it identifies the row just added.
				cursor = db.rawQuery(query.toString(), null);
				Log.d("HealthSuite.UMUserProfileRepository.addUserProfile", "Executed query: " + query);
				if(cursor.moveToNext()){
					newInsertRowID = cursor.getInt(cursor.getColumnIndex("profileid"));
				}
			}finally{
				if(cursor != null && !cursor.isClosed()) cursor.close();
			}
			
			//update the profileid of the new record
			profile.setProfileID(newInsertRowID);
			//ensure only one profile can only be set as default profile
			if(profile.isDefaultProfile()){
				// Must run before the finally block closes db, because it reuses this open
				// writable handle; it clears isdefault on every other row.
				setDefaultProfile(newInsertRowID, db);
			}
			
		}finally{
			// Closes the database first and the helper second, on both the success and the
			// exception path.
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}
	
	/**
	 * Edits the existing user profile 
	 * @see UMDuplicateRecordException 
	 * @see SQLException
	 * @param profile
	 * @param ctx
	 */ 
	public synchronized static void editUserProfile(UMUserProfile profile, Context ctx){
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getWritableDatabase();
			
			// Unlike the add check, this one lets the profile keep its own name.
			checkProfileNameForEdit(profile, db);
			
			StringBuffer query = new StringBuffer("update profile set ");
			// createddate is overwritten on every edit, so after an edit it holds the time of the
			// last edit, not the time of creation.
			query.append("createddate = datetime ( \"now\" , \"localtime\" ) , "); 
			query.append("profilename = '").append(UMHealthSuiteUtility.dbEncode(profile.getProfileName().trim())).append("' , "); 
			// The same required and optional field rules as addUserProfile apply here.
			query.append("firstname = '").append(UMHealthSuiteUtility.dbEncode(profile.getFirstName().trim())).append("' , "); 
			
			String s = profile.getMiddleName();
			if(s != null && s.trim().length() > 0){
				query.append("middlename = '").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("middlename = NULL , "); 
			}
			
			query.append("lastname = '").append(UMHealthSuiteUtility.dbEncode(profile.getLastName().trim())).append("' , "); 
			query.append("dateofbirth = '").append(UMHealthSuiteUtility.dbEncode(profile.getDateOfBirth().trim())).append("' , "); 
			query.append("country = '").append(UMHealthSuiteUtility.dbEncode(profile.getCountry().trim())).append("' , "); 
			
			s = profile.getState();
			if(s != null && s.trim().length() > 0){
				query.append("state = '").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("state = NULL , "); 
			}
			
			s = profile.getPostalCode();
			if(s != null && s.trim().length() > 0){
				query.append("postalcode = '").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("postalcode = NULL , "); 
			}
			
			s = profile.getGender();
			if(s != null && s.trim().length() > 0){
				query.append("gender = '").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("gender = NULL , "); 
			}
			
			s = profile.getEmailAddress();
			if(s != null && s.trim().length() > 0){
				query.append("emailaddress = '").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("emailaddress = NULL , "); 
			}
			
			s = profile.getContactPhone();
			if(s != null && s.trim().length() > 0){
				query.append("contactphone = '").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("contactphone = NULL , "); 
			}
			
			s = profile.getBloodType();
			if(s != null && s.trim().length() > 0){
				query.append("bloodtype = '").append(UMHealthSuiteUtility.dbEncode(s.trim())).append("' , "); 
			}else{
				query.append("bloodType = NULL , "); 
			}
			
			// No trailing comma here because the where clause follows directly.
			query.append("isdefault = ").append((profile.isDefaultProfile() ? "1" : "0")).append(" "); 
		
			// The row is matched by id alone; if no row has this id, the update changes nothing
			// and raises no error.
			query.append("where ").append("profileid").append(" = ").append(profile.getProfileID());
			
			Log.d("HealthSuite.UMUserProfileRepository.editUserProfile", "Executed query: " + query);
			db.execSQL(query.toString());
			Log.d("HealthSuite.UMUserProfileRepository.editUserProfile", "Updated profile: " + profile.getProfileName());
			
			//ensure only one profile can only be set as default profile			
			if(profile.isDefaultProfile()){
				// Same single-default step as in addUserProfile, run on the still-open handle.
				setDefaultProfile(profile.getProfileID(), db);
			}
			
		}finally{
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}
	
	/**
	 * 
	 * @param ctx
	 * @return The list of user profile
	 */
	public synchronized static UMUserProfile[] getProfileList(Context ctx){
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getReadableDatabase();
			// Sorting uses SQLite's default byte-wise comparison, so names with capital letters
			// come first: "Zed" sorts before "adam".
			String query = "select * from profile order by profilename";
			cursor = db.rawQuery(query, null);
			Log.d("HealthSuite.UMUserProfileRepository.getProfileList", "Executed query: " + query);
			ArrayList<UMUserProfile> profileList = new ArrayList<UMUserProfile>();
			// Each row becomes a fresh UMUserProfile, with every column copied by name through
			// getColumnIndex.
			while(cursor.moveToNext()){
				UMUserProfile profile = new UMUserProfile();
				
				profile.setBloodType(cursor.getString(cursor.getColumnIndex("bloodtype")));
				profile.setContactPhone(cursor.getString(cursor.getColumnIndex("contactphone")));
				profile.setCountry(cursor.getString(cursor.getColumnIndex("country")));
				profile.setCreatedDate(cursor.getString(cursor.getColumnIndex("createddate")));
				profile.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dateofbirth")));
				// Only a stored 1 means default; 0 or any other value gives false.
				boolean b = (cursor.getInt(cursor.getColumnIndex("isdefault")) == 1) ? true : false;
				profile.setDefaultProfile(b);
				profile.setEmailAddress(cursor.getString(cursor.getColumnIndex("emailaddress")));
				profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
				profile.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
				profile.setMiddleName(cursor.getString(cursor.getColumnIndex("middlename")));
				profile.setPostalCode(cursor.getString(cursor.getColumnIndex("postalcode")));
				profile.setProfileID(cursor.getInt(cursor.getColumnIndex("profileid")));
				profile.setProfileName(cursor.getString(cursor.getColumnIndex("profilename")));
				profile.setState(cursor.getString(cursor.getColumnIndex("state")));
				
				profileList.add(profile);
			}
			
			// An empty table gives a zero-length array, never null.
			return profileList.toArray(new UMUserProfile[profileList.size()]);
			
		}finally{
			// The return value is computed before this block runs; the cursor is closed first,
			// then the database, then the helper.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}
	
	public synchronized static UMUserProfile getProfileFromID(int profileID, Context ctx){
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getReadableDatabase();
			// The int id is placed directly into the SQL text.
			String query = "select * from profile where profileid = " + profileID; 
			cursor = db.rawQuery(query, null);
			Log.d("HealthSuite.UMUserProfileRepository.getProfileFromID", "Executed query: " + query);
			
			// Built before the lookup is known to succeed, and simply discarded when no row
			// matches.
			UMUserProfile profile = new UMUserProfile();
			// Only the first row is read; if none exists the method returns null.
			if(cursor.moveToNext()){
				profile.setBloodType(cursor.getString(cursor.getColumnIndex("bloodtype")));
				profile.setContactPhone(cursor.getString(cursor.getColumnIndex("contactphone")));
				profile.setCountry(cursor.getString(cursor.getColumnIndex("country")));
				profile.setCreatedDate(cursor.getString(cursor.getColumnIndex("createddate")));
				profile.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dateofbirth")));
				boolean b = (cursor.getInt(cursor.getColumnIndex("isdefault")) == 1) ? true : false;
				profile.setDefaultProfile(b);
				profile.setEmailAddress(cursor.getString(cursor.getColumnIndex("emailaddress")));
				profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
				profile.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
				profile.setMiddleName(cursor.getString(cursor.getColumnIndex("middlename")));
				profile.setPostalCode(cursor.getString(cursor.getColumnIndex("postalcode")));
				profile.setProfileID(cursor.getInt(cursor.getColumnIndex("profileid")));
				profile.setProfileName(cursor.getString(cursor.getColumnIndex("profilename")));
				profile.setState(cursor.getString(cursor.getColumnIndex("state")));
			}else{
				//can't find profile
				return null;
			}
			
			return profile;
			
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}
	
	public synchronized static UMUserProfile getProfileFromProfileName(String profileName, Context ctx){
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getReadableDatabase();
			// This is an exact match with no trimming or case folding, unlike the duplicate
			// checks, so looking up "mom" will not find a stored "Mom".
			String query = "select * from profile where profilename = '" + UMHealthSuiteUtility.dbEncode(profileName) + "'"; 
			cursor = db.rawQuery(query, null);
			Log.d("HealthSuite.UMUserProfileRepository.getProfileFromProfileName", "Executed query: " + query);
			
			UMUserProfile profile = new UMUserProfile();
			// Only the first matching row is read; if none exists the method returns null.
			if(cursor.moveToNext()){
				profile.setBloodType(cursor.getString(cursor.getColumnIndex("bloodtype")));
				profile.setContactPhone(cursor.getString(cursor.getColumnIndex("contactphone")));
				profile.setCountry(cursor.getString(cursor.getColumnIndex("country")));
				profile.setCreatedDate(cursor.getString(cursor.getColumnIndex("createddate")));
				profile.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dateofbirth")));
				boolean b = (cursor.getInt(cursor.getColumnIndex("isdefault")) == 1) ? true : false;
				profile.setDefaultProfile(b);
				profile.setEmailAddress(cursor.getString(cursor.getColumnIndex("emailaddress")));
				profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
				profile.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
				profile.setMiddleName(cursor.getString(cursor.getColumnIndex("middlename")));
				profile.setPostalCode(cursor.getString(cursor.getColumnIndex("postalcode")));
				profile.setProfileID(cursor.getInt(cursor.getColumnIndex("profileid")));
				profile.setProfileName(cursor.getString(cursor.getColumnIndex("profilename")));
				profile.setState(cursor.getString(cursor.getColumnIndex("state")));
			}else{
				//can't find profile
				return null;
			}
			
			return profile;
			
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}
	
	public synchronized static void deleteProfile(int profileID, Context ctx){
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getWritableDatabase();
			
			// Deleting an id that does not exist changes nothing and raises no error. If the
			// default profile is deleted, no row keeps isdefault = 1, and getDefaultProfile then
			// falls back to the first row it reads.
			String query = "delete from profile where profileid = " + profileID;
			db.execSQL(query);
			Log.d("HealthSuite.UMUserProfileRepository.getProfileFromProfileName", "Executed query: " + query);
		}finally{
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}

	public static boolean hasProfileEntries(Context ctx){
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getReadableDatabase();
			String query = "Select * from profile";
			cursor = db.rawQuery(query, null);
			Log.d("HealthSuite.UMUserProfileRepository.hasProfileEntries", "Executed query: " + query);
			// Only one step of the cursor is needed: the result is true when at least one row
			// exists and false for an empty table.
			if(cursor.moveToNext()){
				return true;
			}else{
				return false;
			}
			
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}
	
	/**
	 * Needs an open writable handle, which the caller owns and closes. For rows 1 (default), 2 and
	 * 3, calling it with 3 first sets rows 1 and 2 to 0, then sets row 3 to 1, leaving exactly one
	 * default.
	 */
	private static void setDefaultProfile(int profileID, SQLiteDatabase db){
		String query = "update profile set isdefault = 0 where profileid != " + profileID;
		db.execSQL(query);
		Log.d("HealthSuite.UMUserProfileRepository.setDefaultProfile", "Executed query: " + query);
		query = "update profile set isdefault = 1 where profileid = " + profileID;
		db.execSQL(query);
		Log.d("HealthSuite.UMUserProfileRepository.setDefaultProfile", "Executed query: " + query);
	}

	public synchronized static UMUserProfile getDefaultProfile(Context ctx){
		UMHealthSuiteDB umHSDB = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			umHSDB = new UMHealthSuiteDB(ctx);
			db = umHSDB.getReadableDatabase();
			
			// Takes the first row flagged as default.
			String query = "select * from profile where isdefault = 1"; 
			cursor = db.rawQuery(query, null);
			Log.d("HealthSuite.UMUserProfileRepository.getDefaultProfile", "Executed query: " + query);
			
			// Stays null when the table is empty, so callers get null in that case.
			UMUserProfile profile = null;
			if(cursor.moveToNext()){
				//default profile found
				profile = new UMUserProfile();
				profile.setBloodType(cursor.getString(cursor.getColumnIndex("bloodtype")));
				profile.setContactPhone(cursor.getString(cursor.getColumnIndex("contactphone")));
				profile.setCountry(cursor.getString(cursor.getColumnIndex("country")));
				profile.setCreatedDate(cursor.getString(cursor.getColumnIndex("createddate")));
				profile.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dateofbirth")));
				boolean b = (cursor.getInt(cursor.getColumnIndex("isdefault")) == 1) ? true : false;
				profile.setDefaultProfile(b);
				profile.setEmailAddress(cursor.getString(cursor.getColumnIndex("emailaddress")));
				profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
				profile.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
				profile.setMiddleName(cursor.getString(cursor.getColumnIndex("middlename")));
				profile.setPostalCode(cursor.getString(cursor.getColumnIndex("postalcode")));
				profile.setProfileID(cursor.getInt(cursor.getColumnIndex("profileid")));
				profile.setProfileName(cursor.getString(cursor.getColumnIndex("profilename")));
				profile.setState(cursor.getString(cursor.getColumnIndex("state")));
			}else{
				//no default profile found, retrieve the 1st entry
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
					cursor = null;
				}
				// With no order by clause, the fallback row is whichever row SQLite returns first.
				query = "select * from profile";
				cursor = db.rawQuery(query, null);
				Log.d("HealthSuite.UMUserProfileRepository.getDefaultProfile", "Executed query: " + query);
				if(cursor.moveToNext()){
					profile = new UMUserProfile();
					profile.setBloodType(cursor.getString(cursor.getColumnIndex("bloodtype")));
					profile.setContactPhone(cursor.getString(cursor.getColumnIndex("contactphone")));
					profile.setCountry(cursor.getString(cursor.getColumnIndex("country")));
					profile.setCreatedDate(cursor.getString(cursor.getColumnIndex("createddate")));
					profile.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dateofbirth")));
					// In this fallback the flag comes out false, because the first query found no
					// row with isdefault equal to 1.
					boolean b = (cursor.getInt(cursor.getColumnIndex("isdefault")) == 1) ? true : false;
					profile.setDefaultProfile(b);
					profile.setEmailAddress(cursor.getString(cursor.getColumnIndex("emailaddress")));
					profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
					profile.setGender(cursor.getString(cursor.getColumnIndex("gender")));
					profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
					profile.setMiddleName(cursor.getString(cursor.getColumnIndex("middlename")));
					profile.setPostalCode(cursor.getString(cursor.getColumnIndex("postalcode")));
					profile.setProfileID(cursor.getInt(cursor.getColumnIndex("profileid")));
					profile.setProfileName(cursor.getString(cursor.getColumnIndex("profilename")));
					profile.setState(cursor.getString(cursor.getColumnIndex("state")));
				}
			}
			
			return profile;
			
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
			if(umHSDB != null){
				umHSDB.close();
				umHSDB = null;
			}
		}
	}
	
	public static void fillProfileListView(Context ctx, ListView lv, UMProfileSelectedListener pfSelListener){
		// getProfileList opens and closes its own database handle, so no connection is held while
		// the adapter is built.
		UMUserProfile[] profiles = getProfileList(ctx);
		// Arrays.asList returns a fixed-size list backed by the profiles array, so the list cannot
		// be added to or removed from.
		List<UMUserProfile> pList = Arrays.asList(profiles);
		// The adapter receives the list view and the selection listener together with the sorted
		// profiles.
		UMProfileAdapter adapter = new UMProfileAdapter(ctx, lv, pfSelListener, pList); 
		lv.setAdapter(adapter);
	}
	
}
