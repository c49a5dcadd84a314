/*
 * Adds, edits, deletes and reads rows of the emergency_contacts table in SQLite. SQL is built as
 * text, and each text value is passed through UMHealthSuiteUtility.dbEncode. Every public method
 * opens its own UMHealthSuiteDB helper and database from the given Context and closes both in a
 * finally block, so the public methods share no connection. setPrimaryContact is the exception: it
 * reuses the database its caller already has open. When an add or edit marks a contact primary,
 * the row is written first, then setPrimaryContact clears the flag across that contact's profile
 * and sets it on the one contact. The two read methods turn each cursor row into a new
 * UMEmergencyContact, sorted by contactname, and return them as an array.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMEmergencyContact;
import iesd.mitgun.healthsuite.entities.reports.UMEmergencyContactReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;

/**
 * Contains queries for the UMEmergencyContact entity
 */
public class UMEmergencyContactRepository
{
	/**
	 * Every member is static, so no instance is needed, and the constructor holds no state.
	 */
	protected UMEmergencyContactRepository()
	{
		
	}
	
	/**
	 * adds an emergency contact for the profile set on the entity
	 * @param par_EmergencyContact
	 * @param par_Context
	 */
	public static synchronized void addEmergencyContact(UMEmergencyContact par_EmergencyContact, Context par_Context)
	{
		// Both start as null so the finally block can tell what was actually opened; if the helper
		// constructor or getWritableDatabase throws, the null checks skip closing it.
		UMHealthSuiteDB t_DBHelper = null;
		SQLiteDatabase t_DB = null;
		
		try
		{
			t_DBHelper = new UMHealthSuiteDB(par_Context);
			t_DB = t_DBHelper.getWritableDatabase();
			
			//extract data from the entity
			int t_ProfileID = par_EmergencyContact.getProfileID();
			// Unlike the other text fields, the name is trimmed below without a null check, so a
			// null contact name throws NullPointerException before any SQL runs.
			String t_ContactName = par_EmergencyContact.getContactName();
			String t_Relation = par_EmergencyContact.getRelation();
			String t_HomePhone = par_EmergencyContact.getHomePhone();
			String t_Mobile = par_EmergencyContact.getMobile();
			String t_WorkPhone = par_EmergencyContact.getWorkPhone();
			String t_Email = par_EmergencyContact.getEmail();
			String t_Address1 = par_EmergencyContact.getAddress1();
			String t_Address2 = par_EmergencyContact.getAddress2();
			String t_Address3 = par_EmergencyContact.getAddress3();
			String t_State = par_EmergencyContact.getState();
			String t_Postal = par_EmergencyContact.getPostal();
			String t_Country = par_EmergencyContact.getCountry();
			String t_Notes = par_EmergencyContact.getNotes();
			boolean t_Primary = par_EmergencyContact.isPrimary();
			
			
			// The column list and the values appended below must stay in the same order, sixteen
			// each. contactid is not supplied; the table assigns it, which is why it is read back
			// after the insert when the contact is primary.
			StringBuffer t_InsertQuery = new StringBuffer("insert into emergency_contacts ( ");
			t_InsertQuery.append("createddate , ");
			t_InsertQuery.append("profileid , ");
			t_InsertQuery.append("contactname , ");
			t_InsertQuery.append("relation , ");
			t_InsertQuery.append("homephone , ");
			t_InsertQuery.append("mobile , ");
			t_InsertQuery.append("workphone , ");
			t_InsertQuery.append("email , ");
			t_InsertQuery.append("address1 , ");
			t_InsertQuery.append("address2 , ");
			t_InsertQuery.append("address3 , ");
			t_InsertQuery.append("state , ");
			t_InsertQuery.append("postal , ");
			t_InsertQuery.append("country , ");
			t_InsertQuery.append("notes , ");
			t_InsertQuery.append("isprimary ");
			t_InsertQuery.append(") values ( ");
			// The created date comes from SQLite's clock in local time, not from the entity.
			// SQLite reads the double-quoted words as string literals because no column has those
			// names.
			t_InsertQuery.append("datetime ( \"now\" , \"localtime\" ) , ");
			// The profile id is an int, so it goes in unquoted with no encoding.
			t_InsertQuery.append(t_ProfileID  + " , ");
			t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_ContactName.trim()) + "' , ");
			// Each optional field follows one rule. Null or whitespace-only becomes SQL NULL;
			// anything else is trimmed, encoded and single-quoted. For example, "  Mum " is stored
			// as 'Mum' and "   " as NULL. Every value here ends in " , " because isprimary closes
			// the list.
			if ( t_Relation != null && t_Relation.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Relation.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_HomePhone != null && t_HomePhone.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_HomePhone.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_Mobile != null && t_Mobile.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Mobile.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_WorkPhone != null && t_WorkPhone.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_WorkPhone.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_Email != null && t_Email.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Email.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			
			if ( t_Address1 != null && t_Address1.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Address1.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_Address2 != null && t_Address2.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Address2.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_Address3 != null && t_Address3.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Address3.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_State != null && t_State.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_State.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_Postal != null && t_Postal.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Postal.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_Country != null && t_Country.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Country.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			if ( t_Notes != null && t_Notes.trim().length() > 0 )
			{
				t_InsertQuery.append("'" + UMHealthSuiteUtility.dbEncode(t_Notes.trim()) + "' , ");
			}
			else
			{
				t_InsertQuery.append("NULL , ");
			}
			
			// The boolean is stored as 1 or 0, and this value also closes the values list.
			t_InsertQuery.append((t_Primary?1:0) + " )");
			
			// A failing statement throws out of the method; the finally block still closes the
			// database and helper.
			t_DB.execSQL(t_InsertQuery.toString());
			Log.d("HealthSuite.UMEmergencyContactRepository.addEmergencyContact", "Executed query: " + t_InsertQuery);
			
			// A contact saved as non-primary needs no further work, because its own row already
			// holds isprimary = 0 and other contacts are untouched.
			if ( t_Primary )
			{
				// -1 marks "id not found" and stays -1 if the lookup below returns no row or a
				// null id.
				int t_NewContactID = -1;
				Cursor t_NewContactCursor = null;
				
				//prep NewContactIDQuery
				StringBuffer t_NewContactIDQuery = new StringBuffer("select contactid from emergency_contacts where rowid = last_insert_rowid ( ) ");
				//fetch the id of the inserted contact
				t_NewContactCursor = t_DB.rawQuery(t_NewContactIDQuery.toString(), null);
				
				// last_insert_rowid() belongs to the connection, so the lookup must run on the
				// same t_DB that ran the insert, before it is closed.
				if ( t_NewContactCursor.moveToNext() )
				{
					// A NULL contactid leaves the id at -1, so no primary update follows.
					if ( ! t_NewContactCursor.isNull(t_NewContactCursor.getColumnIndex("contactid")) )
					{
						t_NewContactID = t_NewContactCursor.getInt(t_NewContactCursor.getColumnIndex("contactid"));
					}
				}
				// The cursor is closed before the updates in setPrimaryContact run on the same
				// connection.
				if ( t_NewContactCursor != null && ! t_NewContactCursor.isClosed() )
				{
					t_NewContactCursor.close();
				}
				t_NewContactCursor = null;
				
				// Only a positive id is passed on, so the -1 marker, and any id of 0, skip the
				// primary reset.
				if ( t_NewContactID > 0 )
				{
					UMEmergencyContactRepository.setPrimaryContact(t_NewContactID, t_DB);
				}
			}
		}
		finally
		{
			// The database is closed before its helper, and both are nulled so this cleanup does
			// nothing on a second pass.
			if ( t_DB != null )
			{
				if ( t_DB.isOpen() ) t_DB.close();
				t_DB = null;
			}
			if ( t_DBHelper != null )
			{
				t_DBHelper.close();
				t_DBHelper = null;
			}
		}
	}

	/**
	 * edit the specified contact
	 * @param par_EmergencyContact
	 * @param par_Context
	 */
	public static void editEmergencyContact(UMEmergencyContact par_EmergencyContact, Context par_Context)
	{
		// Unlike add and delete, this method is not synchronized on the class.
		UMHealthSuiteDB t_DBHelper = null;
		SQLiteDatabase t_DB = null;
		
		try
		{
			t_DBHelper = new UMHealthSuiteDB(par_Context);
			t_DB = t_DBHelper.getWritableDatabase();
			
			//get data from the entity
			int t_ContactID = par_EmergencyContact.getContactID();
			// The name is trimmed with no null check, so a null contact name throws
			// NullPointerException here. The other fields may be null.
			String t_ContactName = par_EmergencyContact.getContactName();
			String t_Relation = par_EmergencyContact.getRelation();
			String t_HomePhone = par_EmergencyContact.getHomePhone();
			String t_Mobile = par_EmergencyContact.getMobile();
			String t_WorkPhone = par_EmergencyContact.getWorkPhone();
			String t_Email = par_EmergencyContact.getEmail();
			String t_Address1 = par_EmergencyContact.getAddress1();
			String t_Address2 = par_EmergencyContact.getAddress2();
			String t_Address3 = par_EmergencyContact.getAddress3();
			String t_State = par_EmergencyContact.getState();
			String t_Postal = par_EmergencyContact.getPostal();
			String t_Country = par_EmergencyContact.getCountry();
			String t_Notes = par_EmergencyContact.getNotes();
			boolean t_Primary = par_EmergencyContact.isPrimary();
			
			//prep the query
			StringBuffer t_UpdateQuery = new StringBuffer("update emergency_contacts set ");
			// Every column is written on each edit, so a field left blank on the entity clears the
			// stored value to NULL rather than keeping it. profileid and createddate are never
			// changed by an edit.
			t_UpdateQuery.append("contactname = '" + UMHealthSuiteUtility.dbEncode(t_ContactName.trim()) + "' , ");
			if ( t_Relation != null && t_Relation.trim().length() > 0 )
			{
				t_UpdateQuery.append("relation = '" + UMHealthSuiteUtility.dbEncode(t_Relation.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("relation = NULL , ");
			}
			if ( t_HomePhone != null && t_HomePhone.trim().length() > 0 )
			{
				t_UpdateQuery.append("homephone = '" + UMHealthSuiteUtility.dbEncode(t_HomePhone.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("homephone = NULL , ");
			}
			if ( t_Mobile != null && t_Mobile.trim().length() > 0 )
			{
				t_UpdateQuery.append("mobile = '" + UMHealthSuiteUtility.dbEncode(t_Mobile.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("mobile = NULL , ");
			}
			if ( t_WorkPhone != null && t_WorkPhone.trim().length() > 0 )
			{
				t_UpdateQuery.append("workphone = '" + UMHealthSuiteUtility.dbEncode(t_WorkPhone.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("workphone = NULL , ");
			}
			if ( t_Email != null && t_Email.trim().length() > 0 )
			{
				t_UpdateQuery.append("email = '" + UMHealthSuiteUtility.dbEncode(t_Email.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("email = NULL , ");
			}
			if ( t_Address1 != null && t_Address1.trim().length() > 0 )
			{
				t_UpdateQuery.append("address1 = '" + UMHealthSuiteUtility.dbEncode(t_Address1.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("address1 = NULL , ");
			}
			if ( t_Address2 != null && t_Address2.trim().length() > 0 )
			{
				t_UpdateQuery.append("address2 = '" + UMHealthSuiteUtility.dbEncode(t_Address2.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("address2 = NULL , ");
			}
			if ( t_Address3 != null && t_Address3.trim().length() > 0 )
			{
				t_UpdateQuery.append("address3 = '" + UMHealthSuiteUtility.dbEncode(t_Address3.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("address3 = NULL , ");
			}
			if ( t_State != null && t_State.trim().length() > 0 )
			{
				t_UpdateQuery.append("state = '" + UMHealthSuiteUtility.dbEncode(t_State.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("state = NULL , ");
			}
			if ( t_Postal != null && t_Postal.trim().length() > 0 )
			{
				t_UpdateQuery.append("postal = '" + UMHealthSuiteUtility.dbEncode(t_Postal.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("postal = NULL , ");
			}
			if ( t_Country != null && t_Country.trim().length() > 0 )
			{
				t_UpdateQuery.append("country = '" + UMHealthSuiteUtility.dbEncode(t_Country.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("country = NULL , ");
			}
			if ( t_Notes != null && t_Notes.trim().length() > 0 )
			{
				t_UpdateQuery.append("notes = '" + UMHealthSuiteUtility.dbEncode(t_Notes.trim()) + "' , ");
			}
			else
			{
				t_UpdateQuery.append("notes = NULL , ");
			}
			// Written directly from the entity, so editing a contact to non-primary only clears
			// its own flag and makes no other contact primary. The leading space keeps it apart
			// from the previous clause, which already ends with a comma.
			t_UpdateQuery.append(" isprimary = " + (t_Primary?1:0));
			// An id that matches no row updates zero rows without raising an error.
			t_UpdateQuery.append(" where contactid = " + t_ContactID);


			
			t_DB.execSQL(t_UpdateQuery.toString());
			Log.d("HealthSuite.UMEmergencyContactRepository.editEmergencyContact", "Executed query: " + t_UpdateQuery);
			
			if ( t_Primary )
			{
				// This runs after the update has stored isprimary = 1, so the reset here clears
				// that flag too before setting it again. If the contact id matches no row, the
				// reset clears nothing and no row gets set.
				UMEmergencyContactRepository.setPrimaryContact(par_EmergencyContact.getContactID(), t_DB);
			}
		}
		finally
		{
			if ( t_DB != null )
			{
				if ( t_DB.isOpen() ) t_DB.close();
				t_DB = null;
			}
			if ( t_DBHelper != null )
			{
				t_DBHelper.close();
				t_DBHelper = null;
			}
		}
		
	}
	
	/**
	 * sets the contacts of the specified contact's profile as non-primary then sets the specified contact as primary
	 * 
	 * this method reuses an existing database connection
	 * 
	 * @param par_ContactID
	 * @param par_DB
	 */
	private static void setPrimaryContact(int par_ContactID, SQLiteDatabase par_DB)
	{
		
		
		//prep and exec query 1 (reset primary flag)
		StringBuffer t_Query1 = new StringBuffer("update emergency_contacts set isprimary = 0 where profileid = ( select profileid from emergency_contacts where contactid = ? )");
		// The reset must run before the second update, otherwise the reset would also clear the
		// flag just set. For example, with contacts 3 and 7 of one profile both flagged and 7
		// passed in, the first update leaves none of that profile flagged and the second flags only 7.
		par_DB.execSQL(t_Query1.toString(), new Object[] { par_ContactID });
		Log.d("HealthSuite.UMEmergencyContactRepository.setPrimaryContact", "Executed query: " + t_Query1);
		
		//prep and exec query 2 (set specified contact as primary)
		StringBuffer t_Query2 = new StringBuffer("update emergency_contacts set isprimary = 1 where contactid = " + par_ContactID);
		// Runs on the caller's open connection, so the caller must not close par_DB until both
		// updates have run.
		par_DB.execSQL(t_Query2.toString());
		// The log shows the final SQL text. The earlier log shows the first query with its ?
		// placeholder, not the bound id.
		Log.d("HealthSuite.UMEmergencyContactRepository.setPrimaryContact", "Executed query: " + t_Query2);
		
	}

	/**
	 * deletes the specified contact
	 * @param par_EmergencyContact
	 * @param par_Context
	 */
	public static synchronized void deleteEmergencyContact(UMEmergencyContact par_EmergencyContact, Context par_Context)
	{

		UMHealthSuiteDB t_DBHelper = null;
		SQLiteDatabase t_DB = null;
		
		try
		{
			t_DBHelper = new UMHealthSuiteDB(par_Context);
			// A writable database is opened even though only one delete runs, because execSQL
			// changes data.
			t_DB = t_DBHelper.getWritableDatabase();
			
			//get data from the entity
			int t_ContactID = par_EmergencyContact.getContactID();
			
			//prep the query
			StringBuffer t_DeleteQuery = new StringBuffer("delete from emergency_contacts where contactid = " + t_ContactID);
			
			//exec the query
			t_DB.execSQL(t_DeleteQuery.toString());
			// No other contact is promoted here, so deleting a profile's primary contact leaves
			// that profile with none.
			Log.d("HealthSuite.UMEmergencyContactRepository.deleteEmergencyContact", "Executed query: " + t_DeleteQuery);

		}
		finally
		{
			
			if ( t_DB != null )
			{
				if ( t_DB.isOpen() ) t_DB.close();
				t_DB = null;
			}
			if ( t_DBHelper != null )
			{
				t_DBHelper.close();
				t_DBHelper = null;
			}
		}
	
		
	}
	
	/**
	 * returns all the emergency contacts for the current profile
	 * @param par_Context
	 * @return
	 */
	public static UMEmergencyContact[] getEmergencyContactsForCurrentProfile(Context par_Context)
	{
		// Stays null only when an exception is thrown. That exception propagates, so a normal
		// return always hands back an array.
		UMEmergencyContact[] t_Contacts = null;
		UMHealthSuiteDB t_DBHelper = null;
		SQLiteDatabase t_DB = null;
		Cursor t_Cursor = null;
		
		try
		{
			t_DBHelper = new UMHealthSuiteDB(par_Context);
			// A readable database is enough because this method only selects.
			t_DB = t_DBHelper.getReadableDatabase();
			StringBuffer t_QueryBuffer = new StringBuffer("select * from emergency_contacts where profileid = ");
			// The profile comes from the selection held by UMHealthSuiteUtility, not from a
			// parameter, so the result follows whichever profile is selected at the time of the
			// call.
			t_QueryBuffer.append(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			t_QueryBuffer.append(" order by contactname");

			// rawQuery gets no bind arguments; the profile id is already part of the SQL text.
			t_Cursor = t_DB.rawQuery(t_QueryBuffer.toString(), null);
			Log.d("HealthSuite.UMEmergencyContactRepository.getEmergencyContactsForCurrentProfile", "Executed query: " + t_QueryBuffer);
			
			ArrayList<UMEmergencyContact> t_EmergencyContactArrayList = new ArrayList<UMEmergencyContact>();
			// moveToNext is false on an empty result, so the loop body never runs and the list
			// stays empty.
			while ( t_Cursor.moveToNext() )
			{
				// Columns are looked up by name because the query uses select *, so the column
				// order in the table does not matter here.
				int t_ContactID = t_Cursor.getInt(t_Cursor.getColumnIndex("contactid"));
				String t_CreatedDate = t_Cursor.getString(t_Cursor.getColumnIndex("createddate"));
				int t_ProfileID = t_Cursor.getInt(t_Cursor.getColumnIndex("profileid"));
				String t_ContactName = t_Cursor.getString(t_Cursor.getColumnIndex("contactname"));
				// Optional fields saved as SQL NULL come back from getString as null, not as an
				// empty string.
				String t_Relation = t_Cursor.getString(t_Cursor.getColumnIndex("relation"));
				String t_HomePhone = t_Cursor.getString(t_Cursor.getColumnIndex("homephone"));
				String t_Mobile = t_Cursor.getString(t_Cursor.getColumnIndex("mobile"));
				String t_WorkPhone = t_Cursor.getString(t_Cursor.getColumnIndex("workphone"));
				String t_Email = t_Cursor.getString(t_Cursor.getColumnIndex("email"));
				String t_Address1 = t_Cursor.getString(t_Cursor.getColumnIndex("address1"));
				String t_Address2 = t_Cursor.getString(t_Cursor.getColumnIndex("address2"));
				String t_Address3 = t_Cursor.getString(t_Cursor.getColumnIndex("address3"));
				String t_State = t_Cursor.getString(t_Cursor.getColumnIndex("state"));
				String t_Postal = t_Cursor.getString(t_Cursor.getColumnIndex("postal"));
				String t_Country = t_Cursor.getString(t_Cursor.getColumnIndex("country"));
				String t_Notes = t_Cursor.getString(t_Cursor.getColumnIndex("notes"));
				int t_Primary = t_Cursor.getInt(t_Cursor.getColumnIndex("isprimary"));
				
				UMEmergencyContact t_Contact = new UMEmergencyContact();
				t_Contact.setAddress1(t_Address1);
				t_Contact.setAddress2(t_Address2);
				t_Contact.setAddress3(t_Address3);
				t_Contact.setContactID(t_ContactID);
				t_Contact.setContactName(t_ContactName);
				t_Contact.setCountry(t_Country);
				t_Contact.setCreatedDate(t_CreatedDate);
				t_Contact.setEmail(t_Email);
				t_Contact.setHomePhone(t_HomePhone);
				t_Contact.setMobile(t_Mobile);
				t_Contact.setNotes(t_Notes);
				t_Contact.setPostal(t_Postal);
				// Only a stored 1 maps to true; any other value, including 0, gives false.
				t_Contact.setPrimary((t_Primary==1?true:false));
				t_Contact.setProfileID(t_ProfileID);
				t_Contact.setRelation(t_Relation);
				t_Contact.setState(t_State);
				t_Contact.setWorkPhone(t_WorkPhone);
				
				t_EmergencyContactArrayList.add(t_Contact);
			}
			
			// Resources are closed and nulled inside the try once reading ends, so the finally
			// checks skip them on the normal path and close them only if an exception was thrown
			// first.
			if (null != t_Cursor)
			{
				if ( !t_Cursor.isClosed() ) t_Cursor.close();
				t_Cursor = null;
			}
			if (null != t_DB)
			{
				if ( t_DB.isOpen() ) t_DB.close();
				t_DB = null;
			}
			if (null != t_DBHelper)
			{
				t_DBHelper.close();
				t_DBHelper = null;
			}
			
			
			// The array is sized from the list, so no matches give a zero-length array rather than
			// null.
			t_Contacts = new UMEmergencyContact[t_EmergencyContactArrayList.size()];
			t_EmergencyContactArrayList.toArray(t_Contacts);
			
			
		}
		finally
		{
			// These checks cover the exception path, where the variables were never set to null.
			if ( t_Cursor != null && ! t_Cursor.isClosed() ) t_Cursor.close();
			if ( t_DB != null && t_DB.isOpen() ) t_DB.close();
			if ( t_DBHelper != null ) t_DBHelper.close();
		}
		

		// The array keeps the contactname order from the query.
		return(t_Contacts);

	}
	
	/**
	 * get the specified emergency contacts
	 * @param par_ReportCriteria
	 * @param par_Context
	 * @return
	 */
	public static synchronized UMEmergencyContact[] getReport(UMEmergencyContactReportCriteria par_ReportCriteria, Context par_Context)
	{
		// As in the other reader, a null result can only come with a thrown exception, never with
		// a normal return.
		UMEmergencyContact[] t_Contacts = null;
		UMHealthSuiteDB t_DBHelper = null;
		SQLiteDatabase t_DB = null;
		Cursor t_Cursor = null;
		
		try
		{
			t_DBHelper = new UMHealthSuiteDB(par_Context);
			t_DB = t_DBHelper.getReadableDatabase();
			StringBuffer t_QueryBuffer = new StringBuffer("select * from emergency_contacts where profileid = ");
			// Unlike the other reader, the profile comes from the criteria rather than the current
			// selection, so any profile's contacts can be read.
			t_QueryBuffer.append(par_ReportCriteria.getProfileID());
			// Only a null criterion is skipped. An empty string still adds a filter and matches
			// only an exactly equal value. Matching is exact: the criterion is not trimmed and the
			// default SQLite comparison is used. For example, with profile 5, name "Ann" and a
			// null country, the query becomes "where profileid = 5 and contactname = 'Ann' order
			// by contactname".
			if (par_ReportCriteria.getContactName() != null)
			{
				t_QueryBuffer.append(" and contactname = '" + UMHealthSuiteUtility.dbEncode(par_ReportCriteria.getContactName()) + "'");
			}
			// Blank countries are stored as NULL, and NULL never equals a quoted string, so an
			// empty-string country criterion matches no rows.
			if (par_ReportCriteria.getContactCountry() != null)
			{
				t_QueryBuffer.append(" and country = '" + UMHealthSuiteUtility.dbEncode(par_ReportCriteria.getContactCountry()) + "'");
			}
			t_QueryBuffer.append(" order by contactname");

			// As above, all values are already in the SQL text, so no bind arguments are passed.
			t_Cursor = t_DB.rawQuery(t_QueryBuffer.toString(), null);
			Log.d("HealthSuite.UMEmergencyContactRepository.getReport", "Executed query: " + t_QueryBuffer);
			
			ArrayList<UMEmergencyContact> t_EmergencyContactArrayList = new ArrayList<UMEmergencyContact>();
			// Each row becomes a fresh entity. An empty result leaves the list empty, and the
			// method returns a zero-length array.
			while ( t_Cursor.moveToNext() )
			{
				int t_ContactID = t_Cursor.getInt(t_Cursor.getColumnIndex("contactid"));
				String t_CreatedDate = t_Cursor.getString(t_Cursor.getColumnIndex("createddate"));
				int t_ProfileID = t_Cursor.getInt(t_Cursor.getColumnIndex("profileid"));
				String t_ContactName = t_Cursor.getString(t_Cursor.getColumnIndex("contactname"));
				String t_Relation = t_Cursor.getString(t_Cursor.getColumnIndex("relation"));
				String t_HomePhone = t_Cursor.getString(t_Cursor.getColumnIndex("homephone"));
				String t_Mobile = t_Cursor.getString(t_Cursor.getColumnIndex("mobile"));
				String t_WorkPhone = t_Cursor.getString(t_Cursor.getColumnIndex("workphone"));
				String t_Email = t_Cursor.getString(t_Cursor.getColumnIndex("email"));
				String t_Address1 = t_Cursor.getString(t_Cursor.getColumnIndex("address1"));
				String t_Address2 = t_Cursor.getString(t_Cursor.getColumnIndex("address2"));
				String t_Address3 = t_Cursor.getString(t_Cursor.getColumnIndex("address3"));
				String t_State = t_Cursor.getString(t_Cursor.getColumnIndex("state"));
				String t_Postal = t_Cursor.getString(t_Cursor.getColumnIndex("postal"));
				String t_Country = t_Cursor.getString(t_Cursor.getColumnIndex("country"));
				String t_Notes = t_Cursor.getString(t_Cursor.getColumnIndex("notes"));
				// The flag is read as an int and turned into a boolean below, where only 1 counts
				// as primary.
				int t_Primary = t_Cursor.getInt(t_Cursor.getColumnIndex("isprimary"));
				
				UMEmergencyContact t_Contact = new UMEmergencyContact();
				t_Contact.setAddress1(t_Address1);
				t_Contact.setAddress2(t_Address2);
				t_Contact.setAddress3(t_Address3);
				t_Contact.setContactID(t_ContactID);
				t_Contact.setContactName(t_ContactName);
				t_Contact.setCountry(t_Country);
				t_Contact.setCreatedDate(t_CreatedDate);
				t_Contact.setEmail(t_Email);
				t_Contact.setHomePhone(t_HomePhone);
				t_Contact.setMobile(t_Mobile);
				t_Contact.setNotes(t_Notes);
				t_Contact.setPostal(t_Postal);
				t_Contact.setPrimary((t_Primary==1?true:false));
				t_Contact.setProfileID(t_ProfileID);
				t_Contact.setRelation(t_Relation);
				t_Contact.setState(t_State);
				t_Contact.setWorkPhone(t_WorkPhone);
				
				t_EmergencyContactArrayList.add(t_Contact);
			}
			
			// Closing here on the normal path, then nulling, keeps the finally block from closing
			// the same objects twice.
			if (null != t_Cursor)
			{
				if ( !t_Cursor.isClosed() ) t_Cursor.close();
				t_Cursor = null;
			}
			if (null != t_DB)
			{
				if ( t_DB.isOpen() ) t_DB.close();
				t_DB = null;
			}
			if (null != t_DBHelper)
			{
				t_DBHelper.close();
				t_DBHelper = null;
			}
			
			
			// toArray fills the pre-sized array in list order, which is the contactname order from
			// the query.
			t_Contacts = new UMEmergencyContact[t_EmergencyContactArrayList.size()];
			t_EmergencyContactArrayList.toArray(t_Contacts);
			
			
		}
		finally
		{
			// Reached with open resources only when reading threw before the explicit closes
			// above.
			if ( t_Cursor != null && ! t_Cursor.isClosed() ) t_Cursor.close();
			if ( t_DB != null && t_DB.isOpen() ) t_DB.close();
			if ( t_DBHelper != null ) t_DBHelper.close();
		}
		

		// Returns a non-null array on every normal completion, possibly empty.
		return(t_Contacts);
		
	}
}
