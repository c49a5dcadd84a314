/*
 * Static, synchronized data access for allergy records in SQLite. Each public method creates its
 * own UMHealthSuiteDB helper, runs SQL built by concatenating values passed through dbEncode, and
 * closes cursor, database and helper on the normal path and again in finally. Start dates arrive
 * in the user's format from getDateFormat, are stored as "yyyy-MM-dd HH:mm:ss" at midnight, and
 * are converted back when listed or reported. Adding and editing also record the allergy name in
 * medical_allergies_list, which getAllergyList reads back as the name list.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMAllergy;
import iesd.mitgun.healthsuite.entities.reports.UMAllergyReportCriteria;
import iesd.mitgun.healthsuite.entities.reports.UMAllergyReportResult;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UMAllergyRepository
{
	/**
	 * Every member is static, so instances are never needed; the protected constructor keeps other
	 * code from creating one outside this package or a subclass.
	 */
	protected UMAllergyRepository()
	{
		//empty
	}

	/**
	 * Counts entries whose lowercased name equals the trimmed, lowercased argument and inserts the
	 * name only when that count is 0. For example, if "Peanut" is stored, passing "peanut" counts
	 * 1 and nothing is inserted. It works on the caller's open database and does not close it. The
	 * inserted text is not trimmed here, and both callers pass a name they have already trimmed.
	 */
	private static void queryAndAddAllergy ( String allergyName , SQLiteDatabase db )
	{
		Cursor cursor = null;

		try
		{
			String query = "select count ( * ) as \"count\" from " +
					"medical_allergies_list where " +
					"lower ( entryname ) = ?";
			// Lowercasing with Locale.US keeps the comparison independent of the device locale's
			// case rules.
			cursor = db.rawQuery ( query , new String[] { allergyName.trim().toLowerCase ( Locale.US ) } );
			Log.d ( "HealthSuite.UMAllergyRepository.queryAndAddAllergy" , "Executed query: " + query );

			// If no row comes back, count stays -1 and the insert below is skipped.
			int count = -1;	//unspecified

			if ( cursor.moveToNext() )
				count = cursor.getInt ( cursor.getColumnIndex ( "count" ) );

			// Closes the cursor before the insert and nulls it, so the finally block does not
			// close it a second time.
			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
					cursor.close();

				cursor = null;
			}

			if ( count == 0 )
			{
				// The creation time is SQLite's current local time, and the name is embedded as a
				// quoted literal after dbEncode.
				query = "insert into medical_allergies_list ( createddate , entryname ) values " +
						"( datetime ( \"now\" , \"localtime\" ) , " +
						"'" + UMHealthSuiteUtility.dbEncode ( allergyName ) + "' )";
				db.execSQL ( query );
				Log.d ( "HealthSuite.UMAllergyRepository.queryAndAddAllergy" , "Executed query: " + query );
			}
		}
		finally
		{
			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
					cursor.close();
			}
		}
	}

	/**
	 * Requires a non-null allergy name, because it is trimmed directly. The start date is
	 * converted to storage form first, the name is registered in the shared list, and then one row
	 * is inserted for the profile returned by getSelectedProfile. Optional fields that are null or
	 * blank are stored as NULL. A Toast reports success, so this must run on a thread that can
	 * show one.
	 */
	public static synchronized void addNewAllergy ( UMAllergy allergy , Context ctx )
	{
		UMHealthSuiteDB dbHelper = null;	//reference
		SQLiteDatabase db = null;		//reference

		try
		{
			dbHelper = new UMHealthSuiteDB ( ctx );
			db = dbHelper.getWritableDatabase();

			String dateFormat = UMHealthSuiteUtility.getDateFormat ( ctx );
			String allergyName = allergy.getAllergyName().trim();
			String allergyType  = allergy.getAllergyType();
			String reaction  = allergy.getReaction();
			String startDate  = allergy.getStartDate();
			String notes  = allergy.getNotes();

			if ( startDate != null && startDate.trim().length() > 0 )
			{
				// setTime below replaces the cleared calendar's value, so the result depends only
				// on the parsed date.
				Calendar c = Calendar.getInstance();
				c.clear();

				SimpleDateFormat fmt = new SimpleDateFormat ( dateFormat , Locale.US );

				try
				{
					Date date = fmt.parse ( startDate );
					c.setTime ( date );

					// Forces the time to midnight. For example, with a date format of dd/MM/yyyy,
					// the input 05/03/2020 is stored as 2020-03-05 00:00:00.
					c.set ( Calendar.HOUR_OF_DAY , 0 );
					c.set ( Calendar.MINUTE , 0 );
					c.set ( Calendar.SECOND , 0 );

					SimpleDateFormat fmt2 = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" , Locale.US );
					startDate = fmt2.format ( c.getTime() );
				}
				catch ( ParseException t )
				{
					Log.e ( "UMAllergyRepository.addNewAllergy" ,
							( ( t.getMessage() != null && t.getMessage().trim().length() > 0 ) ? t.getMessage() : t.toString() ) , t );
					// This is thrown before either write, so an unparseable date leaves the
					// database unchanged.
					throw new RuntimeException(t);
				}
			}

			// The name-list insert and the allergy insert below are separate statements on the
			// same database, so a name added here remains if the later insert throws.
			queryAndAddAllergy ( allergyName , db );

			// The values must follow this column order. Each branch below appends one value and
			// its separator, and only the notes branch closes the list with ")".
			StringBuffer query = new StringBuffer ( "insert into allergies ( createddate , profileid , allergyname , allergytype , " +
					"reaction , startdate , notes ) " )
					.append ( "values ( " ).append ( "datetime ( \"now\" , \"localtime\" ) , " )
					.append ( UMHealthSuiteUtility.getSelectedProfile().getProfileID() ).append ( " , " ).append ( "'" )
					.append ( UMHealthSuiteUtility.dbEncode ( allergyName ) ).append ( "' , " );

			if ( allergyType != null && allergyType.trim().length() > 0 )
			{
				query.append ( "'" ).append ( UMHealthSuiteUtility.dbEncode ( allergyType.trim() ) )
					.append ( "' , " );
			} else
				query.append ( "NULL , " );

			if ( reaction != null && reaction.trim().length() > 0 )
			{
				query.append ( "'" ).append ( UMHealthSuiteUtility.dbEncode ( reaction.trim() ) ).append ( "' , " );
			} else
				query.append ( "NULL , " );

			if ( startDate != null && startDate.trim().length() > 0 )
			{
				query.append ( "'" ).append ( UMHealthSuiteUtility.dbEncode ( startDate.trim() ) ).append ( "' , " );
			} else
				query.append ( "NULL , " );

			if ( notes != null && notes.trim().length() > 0 )
			{
				query.append ( "'" ).append ( UMHealthSuiteUtility.dbEncode ( notes.trim() ) ).append ( "' )" );
			} else
				query.append ( "NULL )" );

			db.execSQL ( query.toString() );
			Log.d ( "HealthSuite.UMAllergyRepository.addNewAllergy" , "Executed query: " + query );

			// Closes the database and helper here and nulls the references, so finally only closes
			// them if an exception skipped this block.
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

			Toast.makeText ( ctx , ( "Allergy record \"" + allergy.getAllergyName().trim() + "\" added successfully" ) , Toast.LENGTH_LONG ).show();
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
	 * Applies the same date conversion and name registration as addNewAllergy, then sets all five
	 * editable columns on the row with this allergy's ID; blank fields become NULL. profileid and
	 * createddate are not touched. If no row has that ID, nothing changes and the success Toast is
	 * still shown.
	 */
	public static synchronized void editAllergy ( UMAllergy allergy , Context ctx )
	{
		UMHealthSuiteDB dbHelper = null;	//reference
		SQLiteDatabase db = null;		//reference

		try
		{
			dbHelper = new UMHealthSuiteDB ( ctx );
			db = dbHelper.getWritableDatabase();

			String dateFormat = UMHealthSuiteUtility.getDateFormat ( ctx );
			String allergyName = allergy.getAllergyName().trim();
			String allergyType  = allergy.getAllergyType();
			String reaction  = allergy.getReaction();
			String startDate  = allergy.getStartDate();
			String notes  = allergy.getNotes();

			if ( startDate != null && startDate.trim().length() > 0 )
			{
				Calendar c = Calendar.getInstance();
				c.clear();

				SimpleDateFormat fmt = new SimpleDateFormat ( dateFormat , Locale.US );

				try
				{
					Date date = fmt.parse ( startDate );
					c.setTime ( date );

					c.set ( Calendar.HOUR_OF_DAY , 0 );
					c.set ( Calendar.MINUTE , 0 );
					c.set ( Calendar.SECOND , 0 );

					SimpleDateFormat fmt2 = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" , Locale.US );
					startDate = fmt2.format ( c.getTime() );
				}
				catch ( ParseException t )
				{
					Log.e ( "UMAllergyRepository.editAllergy" ,
							( ( t.getMessage() != null && t.getMessage().trim().length() > 0 ) ? t.getMessage() : t.toString() ) , t );
					throw new RuntimeException(t);
				}
			}

			queryAndAddAllergy ( allergyName , db );

			StringBuffer query = new StringBuffer ( "update allergies set " );
			query.append ( "allergyname = '" ).append ( UMHealthSuiteUtility.dbEncode ( allergyName.trim() ) )
					.append ( "' , " );

			if ( allergyType != null && allergyType.trim().length() > 0 )
			{
				query.append ( "allergytype = '" ).append ( UMHealthSuiteUtility.dbEncode ( allergyType.trim() ) )
					.append ( "' , " );
			} else
				query.append ( "allergytype = NULL , " );

			if ( reaction != null && reaction.trim().length() > 0 )
			{
				query.append ( "reaction = '" ).append ( UMHealthSuiteUtility.dbEncode ( reaction.trim() ) )
					.append ( "' , " );
			} else
				query.append ( "reaction = NULL , " );

			if ( startDate != null && startDate.trim().length() > 0 )
			{
				query.append ( "startdate = '" ).append ( UMHealthSuiteUtility.dbEncode ( startDate.trim() ) )
					.append ( "' , " );
			} else
				query.append ( "startdate = NULL , " );

			if ( notes != null && notes.trim().length() > 0 )
			{
				query.append ( "notes = '" ).append ( UMHealthSuiteUtility.dbEncode ( notes.trim() ) )
					.append ( "' " );
			} else
				query.append ( "notes = NULL " );

			// The ID is appended as a number, so this clause matches at most the rows with exactly
			// that allergyid.
			query.append ( "where allergyid = " ).append ( allergy.getAllergyID() );

			db.execSQL ( query.toString() );
			Log.d ( "HealthSuite.UMAllergyRepository.editAllergy" , "Executed query: " + query );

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

			Toast.makeText ( ctx , ( "Allergy record \"" + allergy.getAllergyName().trim() + "\" edited successfully" ) , Toast.LENGTH_LONG ).show();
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
	 * Deletes by allergyid only, and the name stays in medical_allergies_list. An ID that matches
	 * nothing deletes nothing and raises no error. Unlike add and edit, this shows no Toast.
	 */
	public static synchronized void deleteAllergy ( UMAllergy allergy , Context ctx )
	{
		UMHealthSuiteDB dbHelper = null;	//reference
		SQLiteDatabase db = null;		//reference

		try
		{
			dbHelper = new UMHealthSuiteDB ( ctx );
			db = dbHelper.getWritableDatabase();

			StringBuffer query = 
					new StringBuffer ( "delete from allergies where allergyid = " )
					.append ( allergy.getAllergyID() );
			db.execSQL ( query.toString() );
			Log.d ( "HealthSuite.UMAllergyRepository.deleteAllergy" , "Executed query: " + query );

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
	 * Returns the selected profile's allergies, oldest first by createddate, with start dates
	 * turned back into the user's format. No rows gives a zero-length array.
	 */
	public static synchronized UMAllergy[] getAllergiesForCurrentProfile ( Context ctx )
	{
		UMHealthSuiteDB dbHelper = null;	//reference
		SQLiteDatabase db = null;		//reference
		Cursor cursor = null;

		try
		{
			dbHelper = new UMHealthSuiteDB ( ctx );
			db = dbHelper.getReadableDatabase();

			String dateFormat = UMHealthSuiteUtility.getDateFormat ( ctx );
			StringBuffer query = 
					new StringBuffer ( "select * from allergies where profileid = " )
					.append ( UMHealthSuiteUtility.getSelectedProfile().getProfileID() )
					.append ( " order by createddate" );

			cursor = db.rawQuery ( query.toString() , null );
			Log.d ( "HealthSuite.UMAllergyRepository.getAllergiesForCurrentProfile" , "Executed query: " + query );

			ArrayList<UMAllergy> list = new ArrayList<UMAllergy>();

			while ( cursor.moveToNext() )
			{
				UMAllergy allergy = new UMAllergy();

				//the following have the table columns

				int allergyid = cursor.getInt ( cursor.getColumnIndex ( "allergyid" ) );
				String createddate = cursor.getString ( cursor.getColumnIndex ( "createddate" ) );
				int profileid = cursor.getInt ( cursor.getColumnIndex ( "profileid" ) );
				String allergyname = cursor.getString ( cursor.getColumnIndex ( "allergyname" ) );
				String allergytype = cursor.getString ( cursor.getColumnIndex ( "allergytype" ) );
				String reaction = cursor.getString ( cursor.getColumnIndex ( "reaction" ) );
				String startdate = cursor.getString ( cursor.getColumnIndex ( "startdate" ) );
				String notes = cursor.getString ( cursor.getColumnIndex ( "notes" ) );

				// A stored value that does not match the storage pattern, such as an empty string,
				// is logged and kept as it is rather than failing the whole list.
				if ( startdate != null )
				{
					try
					{
						SimpleDateFormat fmt = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" , Locale.US );
						Date date = fmt.parse ( startdate );

						Calendar c = Calendar.getInstance();
						c.clear();
						c.setTime ( date );
						SimpleDateFormat fmt2 = new SimpleDateFormat ( dateFormat , Locale.US );
						startdate = fmt2.format ( c.getTime() );
					}
					catch ( ParseException t )
					{
						Log.e ( "UMAllergyRepository.getAllergiesForCurrentProfile" ,
								( ( t.getMessage() != null && t.getMessage().trim().length() > 0 ) ? t.getMessage() : t.toString() ) , t );
					}
				}

				allergy.setAllergyID ( allergyid );
				allergy.setAllergyName ( allergyname );
				allergy.setAllergyType ( allergytype );
				allergy.setCreatedDate ( createddate );
				allergy.setNotes ( notes );
				allergy.setProfileID ( profileid );
				allergy.setReaction ( reaction );
				allergy.setStartDate ( startdate );

				list.add ( allergy );
			}

			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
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
			
			UMAllergy[] temp = new UMAllergy [list.size()];
			return ( list.toArray ( temp ) );
		}
		finally
		{
			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
					cursor.close();
			}

			if ( db != null && db.isOpen() )
				db.close();

			if ( dbHelper != null )
				dbHelper.close();
		}
	}

	/**
	 * Returns every name in medical_allergies_list, sorted by entryname and not filtered by
	 * profile. These are the names collected by queryAndAddAllergy across all adds and edits.
	 */
	public static synchronized String[] getAllergyList ( Context ctx )
	{
		UMHealthSuiteDB dbHelper = null;	//reference
		SQLiteDatabase db = null;		//reference
		Cursor cursor = null;

		try
		{
			dbHelper = new UMHealthSuiteDB ( ctx );
			db = dbHelper.getReadableDatabase();

			String query = "select entryname from medical_allergies_list order by entryname";

			cursor = db.rawQuery ( query , null );
			Log.d ( "HealthSuite.UMAllergyRepository.getAllergyList" , "Executed query: " + query );

			ArrayList<String> list = new ArrayList<String>();

			while ( cursor.moveToNext() )
			{
				String entryname = cursor.getString ( cursor.getColumnIndex ( "entryname" ) );
				list.add ( entryname );
			}

			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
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
			
			String[] temp = new String [list.size()];
			return ( list.toArray ( temp ) );
		}
		finally
		{
			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
					cursor.close();
			}

			if ( db != null && db.isOpen() )
				db.close();

			if ( dbHelper != null )
				dbHelper.close();
		}
	}

	/**
	 * Filters by criteria.getProfileID() rather than the selected profile. The name and type
	 * filters are exact matches applied only when non-null. The query has no ORDER BY, so the row
	 * order is whatever SQLite returns.
	 */
	public static synchronized UMAllergyReportResult[] getReport ( 
			UMAllergyReportCriteria criteria , Context ctx )
	{
		UMHealthSuiteDB dbHelper = null;	//reference
		SQLiteDatabase db = null;		//reference
		Cursor cursor = null;

		try
		{
			String dateFormat = UMHealthSuiteUtility.getDateFormat ( ctx );
			dbHelper = new UMHealthSuiteDB ( ctx );
			db = dbHelper.getReadableDatabase();

			StringBuffer query = 
					new StringBuffer ( "SELECT allergyid , allergyname , allergytype , " )
					.append ( "reaction , startdate , notes " )
					.append ( "from allergies where " )
					.append ( "profileid = " ).append ( criteria.getProfileID() );

			if ( criteria.getAllergyName() != null )
			{
				query.append ( " and allergyname = '" )
					.append ( UMHealthSuiteUtility.dbEncode ( criteria.getAllergyName() ) ).append ( "' " );
			}

			if ( criteria.getAllergyType() != null )
			{
				query.append ( " and allergytype = '" )
					.append ( UMHealthSuiteUtility.dbEncode ( criteria.getAllergyType() ) ).append ( "' " );
			}

			// The range applies only when both bounds are set, and BETWEEN compares text
			// inclusively, so the bounds must use the stored "yyyy-MM-dd HH:mm:ss" form. For
			// example, 2020-01-01 00:00:00 to 2020-12-31 00:00:00 includes an allergy starting on
			// 31 December, because stored dates sit at midnight.
			if ( criteria.getStartDateFrom() != null && criteria.getStartDateTo() != null )
			{
				query.append ( " and startdate between '" )
					.append ( UMHealthSuiteUtility.dbEncode ( criteria.getStartDateFrom() ) ).append ( "' and '" )
					.append ( UMHealthSuiteUtility.dbEncode ( criteria.getStartDateTo() ) ).append ( "' " );
			}

			cursor = db.rawQuery ( query.toString() , null );
			Log.d ( "HealthSuite.UMAllergyRepository.getReport" , "Executed query: " + query );

			ArrayList<UMAllergyReportResult> list = new ArrayList<UMAllergyReportResult>();
			// Both formatters are created once and reused for every row.
			SimpleDateFormat fmt = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" , Locale.US );
			SimpleDateFormat fmt2 = new SimpleDateFormat ( dateFormat , Locale.US );

			while ( cursor.moveToNext() )
			{
				int allergyid = cursor.getInt ( cursor.getColumnIndex ( "allergyid" ) );
				String allergyname = cursor.getString ( cursor.getColumnIndex ( "allergyname" ) );
				String allergytype = cursor.getString ( cursor.getColumnIndex ( "allergytype" ) );
				String reaction = cursor.getString ( cursor.getColumnIndex ( "reaction" ) );
				String startdate = cursor.getString ( cursor.getColumnIndex ( "startdate" ) );
				String notes = cursor.getString ( cursor.getColumnIndex ( "notes" ) );

				if ( startdate != null )
				{
					try
					{
						// A blank start date is passed through unchanged. Unlike the listing
						// method, a parse failure here throws and aborts the whole report.
						if ( startdate.trim().length() > 0 )
						{
							Date dtStart = fmt.parse ( startdate );
							startdate = fmt2.format ( dtStart );
						}
					}
					catch ( Throwable t )
					{
						throw new RuntimeException ( t );
					}
				}

				// Report rows carry no createddate or profileid.
				UMAllergyReportResult result = new UMAllergyReportResult();
				result.setAllergyID ( allergyid );
				result.setAllergyName ( allergyname );
				result.setAllergyType ( allergytype );
				result.setNotes ( notes );
				result.setReaction ( reaction );
				result.setStartDate ( startdate );
				
				list.add ( result );
			}

			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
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
			
			// The sized array is filled in list order; an empty result gives a zero-length array.
			UMAllergyReportResult[] temp = new UMAllergyReportResult [list.size()];
			return ( list.toArray ( temp ) );
		}
		finally
		{
			if ( cursor != null )
			{
				if ( !cursor.isClosed() )
					cursor.close();
			}

			if ( db != null && db.isOpen() )
				db.close();

			if ( dbHelper != null )
				dbHelper.close();
		}
	}
}
