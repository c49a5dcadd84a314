/*
 * Stores, edits, deletes and reads medical condition rows per profile in an SQLite database, and
 * keeps a separate list of known condition names that grows whenever a condition is added or
 * edited. Each public method opens its own helper and database, runs SQL built from the entity or
 * criteria, and closes cursor, database and helper both on success and, through finally, after an
 * exception. Dates travel in two forms: the user's pattern from UMHealthSuiteUtility.getDateFormat
 * on the way in and out, and yyyy-MM-dd HH:mm:ss inside the database, so writers convert before
 * storing and readers convert back. The report path filters condition rows and enriches each one
 * through two private helpers that reuse the caller's open database. All public methods are static
 * synchronized, so they share the class lock and do not run at the same time as each other.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.entities.reports.UMMedicalConditionReportResult;
import iesd.mitgun.healthsuite.entities.reports.UMMedicationConditionsReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class is used for storing and retrieving data related to medical conditions.
 */
public class UMMedicalConditionsRepository 
{
	//We don't want this class to be instantiated
	protected UMMedicalConditionsRepository(){}
	
	/**
	 * This method persisted the medical condition data to the database.
	 * @param medicalCondition The object containing the medical condition data to persist.
	 * @param ctx The context of the application.
	 */
	public synchronized static void addNewMedicalCondition( UMMedicalCondition medicalCondition, Context ctx )
    {
        // Both start as null so the finally block can tell which resources were actually obtained
        // before any failure.
        UMHealthSuiteDB helper = null;
        SQLiteDatabase db = null;
        try
        {
            // A fresh helper is created per call, and the single writable handle is passed on to
            // queryAndAddMedicalCondition, so the name-list insert and the condition insert use
            // the same connection.
            helper = new UMHealthSuiteDB( ctx );
            db = helper.getWritableDatabase();

            //Query the medical condition and add it to the list if it's not there already
            queryAndAddMedicalCondition( medicalCondition.getConditionName().trim() , db );
            
            //Now lets save the medical condition it self
            StringBuffer query = null;
            // The name-list step above has already run by now, so if a date below fails to parse,
            // the name stays in medical_condition_list even though no condition row is written.
            String dateFormat = UMHealthSuiteUtility.getDateFormat( ctx );
            int status = medicalCondition.getConditionStatus();
            String startDate = medicalCondition.getStartDate();
            String endDate = medicalCondition.getEndDate();
            String notes = medicalCondition.getNotes();
            SimpleDateFormat sdf = null;
            // Clearing the calendar resets every field before a parsed date is loaded into it.
            Calendar c = Calendar.getInstance();
            c.clear();
            // Parses in the user's pattern with Locale.US, so any month or day names in that
            // pattern are read in English regardless of the device language.
            sdf = new SimpleDateFormat( dateFormat , Locale.US );

            //Convert the start and end dates from the user date format to the database format
            if( startDate != null && startDate.trim().length() > 0 )
            {
                // A start date in the user pattern is parsed, its hour, minute and second forced
                // to zero, and it is rewritten in the database pattern, so it is stored as
                // year-month-day followed by 00:00:00; null or whitespace-only input is left as is
                // and later stored as NULL.
                try
                {
                    Date date = sdf.parse( startDate );
                    c.setTime( date );
                    c.set( Calendar.HOUR_OF_DAY , 0 );
                    c.set( Calendar.MINUTE , 0 );
                    c.set( Calendar.SECOND , 0 );
                    SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
                    startDate = sdf2.format( c.getTime() );
                }
                catch( ParseException pe )
                {
                    // On a parse failure the error is logged and passed on, so no row is written.
                    Log.e("HealthSuite.UMMedicalConditionsRepository.addNewMedicalCondition", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
                    // Wrapping the checked ParseException lets the method keep its plain
                    // signature; the finally block still closes the database and helper on the way
                    // out.
                    throw new RuntimeException(pe);
                }
            }
            
            // Resets the calendar before the end date goes through the same conversion as the
            // start date.
            c.clear();
            if( endDate != null && endDate.trim().length() > 0 )
            {
                try
                {
                    Date date = sdf.parse( endDate );
                    c.setTime( date );
                    c.set( Calendar.HOUR_OF_DAY , 0 );
                    c.set( Calendar.MINUTE , 0 );
                    c.set( Calendar.SECOND , 0 );
                    SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
                    endDate = sdf2.format( c.getTime() );
                }
                catch( ParseException pe )
                {
                    // Same handling as for the start date: the failure is logged under this
                    // method's tag and rethrown, so the insert never runs.
                    Log.e("HealthSuite.UMMedicalConditionsRepository.addNewMedicalCondition", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
                    throw new RuntimeException(pe);
                }
            }
            
            //Insert the new medical condition into the database
            query = new StringBuffer( "insert into medical_conditions ( createddate , profileid , conditionname , conditionstatus , startdate , enddate , notes ) values ( ")
            			.append("datetime ( \"now\" , \"localtime\" ) , ")
            			.append( medicalCondition.getProfileID() ).append( " , " )
            			.append("'").append( UMHealthSuiteUtility.dbEncode( medicalCondition.getConditionName().trim() ) ).append("'"+" , ")
            			.append( status ).append( " , ");
            // Values must follow the column order of the insert: created date from SQLite's
            // datetime now in local time, profile id, trimmed name, numeric status, then start
            // date, end date and notes, each either quoted or the literal NULL when null or
            // whitespace-only.
            if( startDate != null && startDate.trim().length() > 0 )
            	query = query.append( "'" ).append( UMHealthSuiteUtility.dbEncode( startDate ) ).append( "' , " );
            else query = query.append( " NULL , " );
            // This fragment ends with a comma so the notes fragment that follows can close the
            // values list with its parenthesis.
            if( endDate != null && endDate.trim().length() > 0 )
            	query = query.append( "'" ).append( UMHealthSuiteUtility.dbEncode( endDate ) ).append( "' ," );
        	else query = query.append( " NULL , ");
            // Notes are trimmed before storing; notes made only of whitespace become NULL rather
            // than an empty string.
            if( notes != null && notes.trim().length() > 0 )
            	query = query.append( "'" ).append( UMHealthSuiteUtility.dbEncode( notes.trim() ) ).append( "' )" );
            else query = query.append( " NULL ) ");
            // execSQL returns nothing, so success is known only from the absence of an exception.
            db.execSQL( query.toString() );
            // Logged after execution, so the statement text only shows up for statements that ran
            // without throwing.
            Log.d( "HealthSuite.UMMedicalConditionsRepository.addNewMedicalCondition" , "Executed query: " + query );

            // Closing here and setting the references to null lets the finally block skip a second
            // close; if anything earlier throws, the references are still set and finally does the
            // closing instead.
            if( db != null )
            {
                if( db.isOpen() ) db.close();
                db = null;
            }
            if( helper != null )
            {
                helper.close();
                helper = null;
            }
            // The toast appears only after a successful insert and after the resources are closed;
            // it shows the trimmed name, the same text that was stored.
            Toast.makeText( ctx , "Medical condition \""+medicalCondition.getConditionName().trim()+"\" added successfully" , Toast.LENGTH_LONG ).show();
        }
        finally
        {
            // Runs on both paths, but on success db and helper are already null, so in practice it
            // only acts after an exception.
            if( db != null && db.isOpen() ) db.close();
            if( helper != null )
            {
                helper.close();
            }
        }
    }

	/**
	 * This method edits and persists the medical condition data to the database.
	 * @param medicalCondition The object containing the medical condition data to persist.
	 * @param ctx The context of the application.
	 */
    public synchronized static void editMedicalCondition( UMMedicalCondition medicalCondition, Context ctx )
    {
        // Same resource pattern as addNewMedicalCondition: null until opened, closed and nulled on
        // success, closed by finally otherwise.
        UMHealthSuiteDB helper = null;
        SQLiteDatabase db = null;
        StringBuffer query = null;
        try
        {
            helper = new UMHealthSuiteDB( ctx );
            db = helper.getWritableDatabase();
            // The user's date pattern, used below to read the dates typed into the entity.
            String dateFormat = UMHealthSuiteUtility.getDateFormat( ctx );
            SimpleDateFormat sdf = null;
            // The calendar is only created after the name-list step, once the writable database is
            // open.
            Calendar c = null;
            
            //Query the medical condition and add it to the list if it's not there already
            queryAndAddMedicalCondition( medicalCondition.getConditionName().trim() , db );

            //Check whether the start and end dates are in the correct format
            String startDate = medicalCondition.getStartDate();
            // Null or whitespace-only dates skip conversion and end up as NULL in the update.
            String endDate = medicalCondition.getEndDate();
            c = Calendar.getInstance();
            c.clear();
            // Locale.US keeps parsing independent of the device language, matching the insert path
            // so edited and new rows are stored alike.
            sdf = new SimpleDateFormat( dateFormat , Locale.US );

            //Convert the start and end dates from the user date format to the database format
            if( startDate != null && startDate.trim().length() > 0 )
            {
                // Same conversion as on insert: parse in the user pattern, zero hour, minute and
                // second, and rewrite as yyyy-MM-dd HH:mm:ss.
                try
                {
                    Date date = sdf.parse( startDate );
                    c.setTime( date );
                    c.set( Calendar.HOUR_OF_DAY , 0 );
                    c.set( Calendar.MINUTE , 0 );
                    c.set( Calendar.SECOND , 0 );
                    SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
                    startDate = sdf2.format( c.getTime() );
                }
                catch( ParseException pe )
                {
                    // Logs and rethrows, so an unparseable start date stops the method before any
                    // update runs, though the name-list entry may already be added.
                    Log.e("HealthSuite.UMMedicalConditionsRepository.editMedicalCondition", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
                    throw new RuntimeException(pe);
                }
            }
            
            // Resets the calendar before the end date is converted in the same way.
            c.clear();
            if( endDate != null && endDate.trim().length() > 0 )
            {
                try
                {
                    Date date = sdf.parse( endDate );
                    c.setTime( date );
                    c.set( Calendar.HOUR_OF_DAY , 0 );
                    c.set( Calendar.MINUTE , 0 );
                    c.set( Calendar.SECOND , 0 );
                    SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
                    endDate = sdf2.format( c.getTime() );
                }
                catch( ParseException pe )
                {
                    // Same as for the start date: logged under this method's tag and rethrown,
                    // leaving the row unchanged.
                    Log.e("HealthSuite.UMMedicalConditionsRepository.editMedicalCondition", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
                    throw new RuntimeException(pe);
                }
            }

            // Every editable column is rewritten in one statement: name, status, start date, end
            // date and notes; a null or blank date or note clears the stored value to NULL instead
            // of keeping the old one, while profileid and createddate are left as they were.
            query = new StringBuffer( "update medical_conditions set " )
            			.append( "conditionname = '" ).append( UMHealthSuiteUtility.dbEncode( medicalCondition.getConditionName().trim() ) ).append( "'" ).append( " , " )
            			.append( "conditionstatus = " ).append( medicalCondition.getConditionStatus() ).append( " , " );
            if( startDate != null && startDate.trim().length() > 0 )
            	query = query.append( "startdate = '" ).append( UMHealthSuiteUtility.dbEncode( startDate ) ).append( "' , " );
            else query = query.append( "startdate = NULL , " );
        	// Each fragment before notes ends with a comma, and the notes fragment has none so the
        	// where clause can follow directly.
        	if( endDate != null && endDate.trim().length() > 0 )
        		query = query.append( "enddate = '" ).append( UMHealthSuiteUtility.dbEncode( endDate ) ).append( "' , " );
        	else query = query.append( "enddate = NULL , " );
        	// Notes are read here and trimmed before being stored, as on insert.
        	String notes = medicalCondition.getNotes();
        	if( notes != null && notes.trim().length() > 0 )
        		query = query.append( "notes = '" ).append( UMHealthSuiteUtility.dbEncode( notes.trim() ) ).append( "' " );
        	else query = query.append( "notes = NULL " );
        	// Rows are matched by condition id alone; an id with no row updates nothing and raises
        	// no error, yet the success toast below still appears.
        	query = query.append( "where conditionid = ").append(medicalCondition.getConditionID());
            db.execSQL( query.toString() );
            // Logged only after execSQL returned without throwing.
            Log.d( "HealthSuite.UMMedicalConditionsRepository.editMedicalCondition" , "Executed query: " + query );

            // Closed and set to null so finally does not close the same objects a second time.
            if( db != null )
            {
                if( db.isOpen() ) db.close();
                db = null;
            }
            if( helper != null )
            {
                helper.close();
                helper = null;
            }
            // Shown only when the update ran, after resources are closed.
            Toast.makeText( ctx , "Medical condition \""+medicalCondition.getConditionName().trim()+"\" edited successfully" , Toast.LENGTH_LONG ).show();
        }
        finally
        {
            // Only acts when an exception skipped the closing above.
            if( db != null && db.isOpen() ) db.close();
            if( helper != null )
            {
                helper.close();
            }
        }
    }
    
    /**
     * This method deletes a medical condition from the database.
     * @param medicalCondition The object containing the medical condition data to delete.
     * @param ctx The context of the application.
     */
    public synchronized static void deleteMedicalCondition( UMMedicalCondition medicalCondition, Context ctx )
    {
    	// Same open, close and null pattern as the other writers.
    	UMHealthSuiteDB helper = null;
        SQLiteDatabase db = null;
        StringBuffer query = null;
        try
        {
            helper = new UMHealthSuiteDB( ctx );
            db = helper.getWritableDatabase();
            
            // Only the entity's condition id is used, all other fields are ignored; an id with no
            // row deletes nothing and raises no error.
            query = new StringBuffer( "delete from medical_conditions where conditionid = " )
        			.append( medicalCondition.getConditionID() );
            // Unlike add and edit, no toast follows a delete, and the name-list entry is left in
            // place.
            db.execSQL( query.toString() );
            Log.d( "HealthSuite.UMMedicalConditionsRepository.deleteMedicalCondition" , "Executed query: " + query );

            // Closing here and nulling lets finally skip a repeat close on the success path.
            if( db != null )
            {
                if( db.isOpen() ) db.close();
                db = null;
            }
            if( helper != null )
            {
                helper.close();
                helper = null;
            }
        }
        finally
        {
            // Reached with open resources only after an exception.
            if( db != null && db.isOpen() ) db.close();
            if( helper != null )
            {
                helper.close();
            }
        }
    }
    
    /**
     * This method returns an array of all medical conditions for the current selected profile.
     * @param ctx The context of the application.
     * @return An array of all medical conditions for the current selected profile.
     */
    public synchronized static UMMedicalCondition[] getMedicalConditionsForCurrentProfile( Context ctx )
    {
        // The cursor is tracked alongside db and helper so all three are closed on every path.
        UMHealthSuiteDB helper = null;
        SQLiteDatabase db = null;
        Cursor cr = null;
        try
        {
            helper = new UMHealthSuiteDB( ctx );
            // Only reads happen here, so a readable database is enough.
            db = helper.getReadableDatabase();
            // The user's pattern, used to turn stored dates back into display text.
            String dateFormat = UMHealthSuiteUtility.getDateFormat( ctx );

            //Query for the medical conditions of the selected profile in order of creation date
            String query = "select * from medical_conditions where profileid = "+UMHealthSuiteUtility.getSelectedProfile().getProfileID()+" order by createddate ";
            // The profile id comes from UMHealthSuiteUtility.getSelectedProfile() rather than a
            // parameter, so a profile must already be selected; rows come back oldest createddate
            // first.
            cr = db.rawQuery( query , null );
            Log.d( "HealthSuite.UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile" , "Executed query: " + query );
            // Collected into a list first because the row count is not known before iterating.
            ArrayList<UMMedicalCondition> medicalConditions = new ArrayList<UMMedicalCondition>();
            // Each row becomes one entity; getColumnIndex looks columns up by name, so the column
            // order of select * does not matter.
            while( cr.moveToNext() )
            {
                UMMedicalCondition medicalCondition = new UMMedicalCondition();
                int conditionid = cr.getInt( cr.getColumnIndex( "conditionid" ) );
                medicalCondition.setConditionID( conditionid );
                // createddate is passed through as stored text and is not converted to the user
                // pattern like the start and end dates.
                String createddate = cr.getString( cr.getColumnIndex( "createddate" ) );
                medicalCondition.setCreatedDate( createddate );
                int profileid = cr.getInt( cr.getColumnIndex( "profileid" ) );
                medicalCondition.setProfileID( profileid );
                String conditionname = cr.getString( cr.getColumnIndex( "conditionname" ) );
                medicalCondition.setConditionName( conditionname );
                int conditionstatus = cr.getInt( cr.getColumnIndex( "conditionstatus" ) );
                medicalCondition.setConditionStatus( conditionstatus );
                // A stored start date in yyyy-MM-dd HH:mm:ss is parsed and re-formatted in the
                // user pattern; if that pattern has no time fields the time part simply
                // disappears.
                String startdate = cr.getString( cr.getColumnIndex( "startdate" ) );
                if( startdate != null && startdate.trim().length() > 0 )
            	{
	                try
	                {
	                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
	                    Date temp = sdf.parse( startdate );
	                    Calendar date = Calendar.getInstance();
	                    // setTime replaces the calendar's instant, so the clear only resets fields
	                    // beforehand.
	                    date.clear();
	                    date.setTime( temp );
	                    sdf = new SimpleDateFormat( dateFormat , Locale.US );
	                    startdate = sdf.format( date.getTime() );
	                }
	                catch( ParseException pe )
	                {
	                    // On a parse failure the error is logged and startdate keeps the raw
	                    // database text, so the entity may carry the database pattern instead of
	                    // the user pattern; the loop carries on with the next field.
	                    Log.e("HealthSuite.UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
	                }
            	}
                medicalCondition.setStartDate( startdate );
                // End dates follow the same conversion and the same fallback to the raw text on
                // failure.
                String enddate = cr.getString( cr.getColumnIndex( "enddate" ) );
                if( enddate != null && enddate.trim().length() > 0 )
	            {
	                try
	                {
	                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
	                    Date temp = sdf.parse( enddate );
	                    Calendar date = Calendar.getInstance();
	                    date.clear();
	                    date.setTime( temp );
	                    sdf = new SimpleDateFormat( dateFormat , Locale.US );
	                    enddate = sdf.format( date.getTime() );
	                }
	                catch( ParseException pe )
	                {
	                    Log.e("HealthSuite.UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
	                }
	            }
                medicalCondition.setEndDate( enddate );
                // Notes are returned as stored and may be null.
                String notes = cr.getString( cr.getColumnIndex( "notes" ) );
                medicalCondition.setNotes( notes );

                medicalConditions.add( medicalCondition );
            }

            // Cursor, database and helper are closed in that order and nulled so finally does not
            // repeat the closes.
            if( cr != null )
            {
                if( !cr.isClosed() ) cr.close();
                cr = null;
            }
            if( db != null )
            {
                if( db.isOpen() ) db.close();
                db = null;
            }
            if( helper != null )
            {
                helper.close();
                helper = null;
            }
            // toArray fills the presized array and returns it; with no rows the result is a
            // zero-length array, not null.
            UMMedicalCondition[] ret = new UMMedicalCondition[medicalConditions.size()];
            return medicalConditions.toArray( ret );
        }
        finally
        {
            // After an exception, whichever resources are still open get closed here.
            if( cr != null && !cr.isClosed() ) cr.close();
            if( db != null && db.isOpen() ) db.close();
            if( helper != null )
            {
                helper.close();
            }
        }
    }
    
    /**
     * This method returns a list of all medical conditions.
     * @param ctx The context of the application.
     * @return A list of all medical conditions.
     */
    public synchronized static String[] getMedicalConditionList( Context ctx )
    {
        // Same three-resource pattern as getMedicalConditionsForCurrentProfile.
        UMHealthSuiteDB helper = null;
        SQLiteDatabase db = null;
        Cursor cr = null;
        try
        {
            helper = new UMHealthSuiteDB( ctx );
            db = helper.getReadableDatabase();
            // Reads the name list that queryAndAddMedicalCondition fills, sorted by entryname as
            // SQLite compares it.
            String query = "select entryname from medical_condition_list order by entryname";
            cr = db.rawQuery( query , null );
            Log.d( "HealthSuite.UMMedicalConditionsRepository.getMedicalConditionList" , "Executed query: " + query );
            ArrayList<String> medicalConditions = new ArrayList<String>();
            // One string per row; a NULL entryname would be added as null.
            while( cr.moveToNext() )
            {
                String entryname = cr.getString( cr.getColumnIndex( "entryname" ) );
                medicalConditions.add( entryname );
            }

            // Closed and nulled so the finally block skips them on success.
            if( cr != null )
            {
                if( !cr.isClosed() ) cr.close();
                cr = null;
            }
            if( db != null )
            {
                if( db.isOpen() ) db.close();
                db = null;
            }
            if( helper != null )
            {
                helper.close();
                helper = null;
            }
            // With an empty list the method returns a zero-length array.
            String[] ret = new String[medicalConditions.size()];
            return medicalConditions.toArray( ret );
        }
        finally
        {
            if( cr != null && !cr.isClosed() ) cr.close();
            if( db != null && db.isOpen() ) db.close();
            if( helper != null )
            {
                helper.close();
            }
        }
    }
    
    /**
     * This method queries for a particular medical condition and adds it to the medical_condition_list table if it's not there already.
     * @param medicalCondition The name of the medical condition
     * @param db A writable SQLite database
     */
    private static void queryAndAddMedicalCondition( String medicalCondition, SQLiteDatabase db )
    {
    	// Works on the caller's database and closes only its own cursor; opening and closing db is
    	// the caller's job.
    	Cursor cr = null;
        try
        {
        	//Find out if the medical condition is in the list of conditions
            String query = "select count ( * ) as \"count\" from medical_condition_list where lower ( entryname ) = ?";
            // The argument is lowercased with Locale.US and bound as a parameter, and the column
            // is lowered by SQLite's lower(), so the match ignores case for plain ASCII letters:
            // "Asthma" and "ASTHMA " count as the same entry.
            cr = db.rawQuery( query , new String[]{medicalCondition.trim().toLowerCase(Locale.US) } );
            Log.d( "HealthSuite.UMMedicalConditionsRepository.queryAndAddMedicalCondition" , "Executed query: " + query );
            // Starts at -1 so that if no row comes back the insert is skipped; only an explicit
            // count of 0 adds the name.
            int count = -1;
            if( cr.moveToNext() )
                count = cr.getInt( cr.getColumnIndex( "count" ) );

            // The cursor is closed before the insert so it is not open while the database is
            // written to.
            if( cr != null )
            {
                if( !cr.isClosed() ) cr.close();
                cr = null;
            }

            /*The medical condition is not in the list and hence we must add it*/
            if( count == 0 )
            {
                // The entry is stored trimmed with its original casing, so the first spelling used
                // stays: adding "Asthma" and later "asthma " leaves one entry, "Asthma".
                query = "insert into medical_condition_list ( createddate , entryname ) values ( datetime ( \"now\" , \"localtime\" ) , " +
                ""+"'" + UMHealthSuiteUtility.dbEncode( medicalCondition.trim() ) + "'" + " )";
                db.execSQL( query );
                Log.d( "HealthSuite.UMMedicalConditionsRepository.queryAndAddMedicalCondition" , "Executed query: " + query );
            }
        }
        finally
        {
            // Catches the case where rawQuery succeeded but something after it threw.
            if( cr != null && !cr.isClosed() ) cr.close();
        }
    }
    
    /**
     * This method returns a line by line set of rows and columns with the data for the medical conditions
     * based on the criteria given. The criteria may have many parameters, all of which maybe null.
     * @param criteria The criteria (which may have many parameters, all of which maybe null)
     * @param ctx The context of the application.
     * @return A line by line set of strings with the data for the medical conditions
     * based on the criteria given.
     */
    public synchronized static UMMedicalConditionReportResult[] getReport( UMMedicationConditionsReportCriteria criteria, Context ctx )
    {
        // A second cursor is used for the per-row doctor check while the main cursor is still
        // being read.
        UMHealthSuiteDB helper = null;
        SQLiteDatabase db = null;
        Cursor cr = null;
        Cursor cr2 = null;
        try
        {
            helper = new UMHealthSuiteDB( ctx );
            // The report only reads, so a readable database is enough.
            db = helper.getReadableDatabase();
            String dateFormat = UMHealthSuiteUtility.getDateFormat( ctx );

            //Lets get all medical records matching the criteria first
            String query = "SELECT conditionid , conditionname , conditionstatus , startdate , enddate , medical_conditions.notes from medical_conditions where profileid = ? ";
            // The profile id is bound through the ? argument below, while the other filters are
            // appended to the text; a null condition name means no name filter, otherwise the name
            // must match exactly.
            if( criteria.getConditionName() != null )
                query = query + " and conditionname = '" + UMHealthSuiteUtility.dbEncode( criteria.getConditionName() ) + "' ";
            // Only positive status values filter, so 0 or a negative value means any status; the
            // codes map to text further down.
            if( criteria.getConditionStatus() > 0 )
                query = query + " and conditionstatus = " + criteria.getConditionStatus();
            // A date range applies only when both ends are given, and one end alone is ignored.
            // BETWEEN compares the stored text and includes both ends, so the bounds need the
            // yyyy-MM-dd HH:mm:ss pattern for text order to match date order, and rows with a NULL
            // date never match.
            if( criteria.getStartDateFrom() != null && criteria.getStartDateTo() != null )
                query = query + " and startdate between '" + UMHealthSuiteUtility.dbEncode( criteria.getStartDateFrom() ) + "'" +
                        " and '" + UMHealthSuiteUtility.dbEncode( criteria.getStartDateTo() ) + "' ";
            if( criteria.getEndDateFrom() != null && criteria.getEndDateTo() != null )
                query = query + " and enddate between '" + UMHealthSuiteUtility.dbEncode( criteria.getEndDateFrom() ) + "'" +
                        " and '" + UMHealthSuiteUtility.dbEncode( criteria.getEndDateTo() ) + "' ";
            // The single bind argument fills the ? for profileid.
            cr = db.rawQuery( query , new String[]{ String.valueOf( criteria.getProfileID() ) } );
            Log.d( "HealthSuite.UMMedicalConditionsRepository.getReport" , "Executed query: " + query);
            ArrayList<UMMedicalConditionReportResult> allValues = new ArrayList<UMMedicalConditionReportResult>();
            // sdf reads the stored pattern and sdf2 writes the user pattern; both are created once
            // and reused for every row.
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
            SimpleDateFormat sdf2 = new SimpleDateFormat( dateFormat , Locale.US );
            while( cr.moveToNext() )
            {
                int conditionid = cr.getInt( cr.getColumnIndex( "conditionid" ) );
                String conditionname = cr.getString( cr.getColumnIndex( "conditionname" ) );
                int status = cr.getInt( cr.getColumnIndex( "conditionstatus" ) );
                String startdate = cr.getString( cr.getColumnIndex( "startdate" ) );
                String enddate = cr.getString( cr.getColumnIndex( "enddate" ) );
                String notes = cr.getString( cr.getColumnIndex( "notes" ) );
                // Maps the stored status code to display text: 1 gives Current, 2 Recurring, 3
                // Occured in past, and any other value, 0 included, gives Not specified.
                String conditionStatus = null;
                switch( status )
                {
                    case 1:     conditionStatus = "Current"; break;
                    case 2:     conditionStatus = "Recurring"; break;
                    case 3:     conditionStatus = "Occured in past"; break;
                    default:    conditionStatus = "Not specified"; break;
                }

                //Format the start and end dates
                try
                {
                    // Unlike the other readers, a stored date that fails to parse aborts the whole
                    // report with a RuntimeException instead of keeping the raw text; finally
                    // still closes the main cursor, database and helper.
                    if( startdate != null && startdate.trim().length() > 0 )
                    {
                        Date dtStart = sdf.parse( startdate );
                        startdate = sdf2.format( dtStart );
                    }
                    if( enddate != null && enddate.trim().length() > 0 )
                    {
                        Date dtEnd = sdf.parse( enddate );
                        enddate = sdf2.format( dtEnd );
                    }
                }
                catch( Throwable t )
                {
                    throw new RuntimeException( t );
                }

                // Doctor starts as null and is only replaced when a linked doctor is found below.
                UMMedicalConditionReportResult result = new UMMedicalConditionReportResult();
                result.setConditionID( conditionid );
                result.setConditionName( conditionname );
                result.setConditionStatus( conditionStatus );
                result.setDoctor( null );
                result.setEndDate( enddate );
                result.setNotes( notes );
                result.setStartDate( startdate );

                //Set medication for the condition
                String medication = getMedicationsForMedicalCondition( conditionid , db );
                // The medication text is either comma-joined names or "Not specified", never null.
                result.setMedication( medication );

                //Set the doctor for this condition based on any medicines that are there for this medical condition
                String doctor = getDoctorForMedicalCondition( conditionid , db );
                // getDoctorForMedicalCondition returns the doctor of the first linked medication
                // row, so when several doctors prescribed for one condition, which one is shown
                // depends on the order SQLite returns.
                if( doctor != null )
                {
                    result.setDoctor( doctor );
                }

                //If the doctor name has been set then we need only those result that take that doctor into account
                if( criteria.getDoctorName() != null )
                {
                    // With a doctor filter, a row is kept only if some medication for this
                    // condition links to a doctor with exactly that name, and the doctor field
                    // then takes that name; conditions without medications are dropped in this
                    // mode.
                    query = "select doctors.doctorname from doctors , medications where doctors.doctorid = medications.doctorid and medications.intakereason = "
                            + conditionid + " and doctors.doctorname = '" + UMHealthSuiteUtility.dbEncode( criteria.getDoctorName() ) + "'";
                    cr2 = db.rawQuery( query , null );
                    Log.d("HealthSuite.UMMedicalConditionsRepository.getReport" , "Executed query: " + query );
                    if( cr2.moveToNext() && !cr2.isNull( cr2.getColumnIndex( "doctorname" ) ) )
                    {
                        result.setDoctor( cr2.getString( cr2.getColumnIndex( "doctorname" ) ) );
                        allValues.add( result );
                    }
                    // cr2 is closed inside the loop because each row opens a new cursor.
                    if( cr2 != null && !cr2.isClosed() ) cr2.close();
                    // Skips the unconditional add below, so a row that failed the doctor check is
                    // not added.
                    continue;
                }
                // Without a doctor filter, every row from the main query ends up in the report.
                allValues.add( result );
            }


            // Closed and nulled in the same order as the other readers so finally can skip them.
            if( cr != null )
            {
                if( !cr.isClosed() ) cr.close();
                cr = null;
            }
            if( db != null )
            {
                if( db.isOpen() ) db.close();
                db = null;
            }
            if( helper != null )
            {
                helper.close();
                helper = null;
            }
            // Zero matching rows give a zero-length array.
            UMMedicalConditionReportResult[] ret = new UMMedicalConditionReportResult[allValues.size()];
            return allValues.toArray( ret );
        }
        finally
        {
            // Only reached with open resources after an exception.
            if( cr != null && !cr.isClosed() ) cr.close();
            if( db != null && db.isOpen() ) db.close();
            if( helper != null )
            {
                helper.close();
            }
        }
    }

    /**
     * This method returns a String with all medications associated with this medical condition
     * @param conditionid The record ID of the medical request used to get the full medication list
     * @param db The SQLite database to use to query the data
     * @return A String with all medications associated with this medical condition
     */
    private static String getMedicationsForMedicalCondition( int conditionid, SQLiteDatabase db )
    {
        // Uses the caller's database and closes only this cursor.
        Cursor cr3 = null;
        try
        {
            // Medications are linked to a condition through intakereason, which holds the
            // condition id.
            String query = "select medicationname from medications where intakereason = " + conditionid;
            cr3 = db.rawQuery( query , null );
            Log.d("HealthSuite.UMMedicalConditionsRepository.getMedicationsForMedicalCondition" , "Executed query: " + query);
            String medicationName = "";
            // Null or blank names are skipped and each kept name is followed by a comma: rows "A",
            // null, "B" build "A,B,".
            while( cr3.moveToNext() )
            {
                String medicationname = cr3.getString( cr3.getColumnIndex( "medicationname" ) );
                if( medicationname != null && medicationname.trim().length() > 0 )
                    medicationName += medicationname + ",";
            }
            // Closed and nulled here so finally does not close it again.
            if( cr3 != null && !cr3.isClosed() )
            {
                cr3.close();
                cr3 = null;
            }

            // The trailing comma is cut off, so "A,B," becomes "A,B"; when nothing was kept the
            // result is "Not specified", so callers never see an empty string.
            if( !medicationName.trim().equalsIgnoreCase( "" ) )
                medicationName = medicationName.substring( 0 , medicationName.length()-1 );
            else medicationName = "Not specified";
            return medicationName;
        }
        finally
        {
            // Closes the cursor if an exception happened while reading rows.
            if( cr3 != null && !cr3.isClosed() ) cr3.close();
        }
    }

    /**
     * This method returns the name of the doctor associated with this medical condition
     * @param conditionid The record ID of the medical request used to get the doctor
     * @param db The SQLite database to use to query the data
     * @return The name of the doctor associated with this medical condition or null
     */
    private static String getDoctorForMedicalCondition( int conditionid, SQLiteDatabase db )
    {
        // Stays null when no row comes back or the first row's doctorname is NULL.
        Cursor cr4 = null;
        String doctor = null;
        try
        {
            // Joins doctors to medications on doctorid for this condition; there is no order by,
            // and only the first row is read.
            String query = "select doctors.doctorname from doctors , medications where doctors.doctorid = medications.doctorid and medications.intakereason = "
                    + conditionid;
            cr4 = db.rawQuery( query , null );
            // The log tag reuses getMedicationsForMedicalCondition's name, so these entries appear
            // under that tag.
            Log.d("HealthSuite.UMMedicalConditionsRepository.getMedicationsForMedicalCondition" , "Executed query: " + query);
            if( cr4.moveToNext() && !cr4.isNull( cr4.getColumnIndex( "doctorname" ) ) )
            {
                doctor = cr4.getString( cr4.getColumnIndex( "doctorname" ) );
            }
            // Closed before returning, with finally as a fallback after an exception.
            if( cr4 != null && !cr4.isClosed() )
            {
                cr4.close();
                cr4 = null;
            }
            return doctor;
        }
        finally
        {
            // Closes the cursor if reading the row threw.
            if( cr4 != null && !cr4.isClosed() ) cr4.close();
        }
    }

     /**
     * This method returns the medical condition matching a record ID
     * @param medicalConditionID The record ID that needs to be matched with a medical condition
     * @param ctx The context of the application.
     * @return The medical condition matching a record ID
     */
    public synchronized static UMMedicalCondition getMedicationConditionFromID( int medicalConditionID, Context ctx )
    {
    	// Same three-resource pattern as the other readers.
    	UMHealthSuiteDB helper = null;
        SQLiteDatabase db = null;
        Cursor cr = null;
        // Stays null when no row has the id, so callers must expect null for an unknown id.
        UMMedicalCondition medicalCondition = null;
        try
        {
            // The user's pattern, used to reformat the stored dates.
            String dateFormat = UMHealthSuiteUtility.getDateFormat( ctx );
            helper = new UMHealthSuiteDB( ctx );
            db = helper.getReadableDatabase();
            // The id is appended as an int, so the query text holds only digits and possibly a
            // minus sign.
            StringBuffer query = new StringBuffer( "SELECT * FROM medical_conditions where conditionid = ")
			         		.append(medicalConditionID );
            cr = db.rawQuery( query.toString() , null );
            Log.d("HealthSuite.UMMedicalConditionsRepository.getMedicationConditionFromID" , "Executed query: " + query);
            // Only the first row is read; the null check on conditionid means a row without an id
            // also yields null.
            if( cr.moveToNext() && !cr.isNull( cr.getColumnIndex( "conditionid" ) ) )
            {
                medicalCondition = new UMMedicalCondition();
                int conditionid = cr.getInt( cr.getColumnIndex( "conditionid" ) );
                medicalCondition.setConditionID( conditionid );
                String createddate = cr.getString( cr.getColumnIndex( "createddate" ) );
                medicalCondition.setCreatedDate( createddate );
                int profileid = cr.getInt( cr.getColumnIndex( "profileid" ) );
                medicalCondition.setProfileID( profileid );
                String conditionname = cr.getString( cr.getColumnIndex( "conditionname" ) );
                medicalCondition.setConditionName( conditionname );
                int conditionstatus = cr.getInt( cr.getColumnIndex( "conditionstatus" ) );
                medicalCondition.setConditionStatus( conditionstatus );
                // Same conversion as in getMedicalConditionsForCurrentProfile: stored pattern to
                // user pattern, keeping the raw text if parsing fails.
                String startdate = cr.getString( cr.getColumnIndex( "startdate" ) );
                if( startdate != null && startdate.trim().length() > 0 )
                {
	                try
	                {
	                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
	                    Date temp = sdf.parse( startdate );
	                    Calendar date = Calendar.getInstance();
	                    date.clear();
	                    date.setTime( temp );
	                    sdf = new SimpleDateFormat( dateFormat , Locale.US );
	                    startdate = sdf.format( date.getTime() );
	                }
	                catch( ParseException pe )
	                {
	                    Log.e("HealthSuite.UMMedicalConditionsRepository.getMedicationConditionFromID", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
	                }
                }
                medicalCondition.setStartDate( startdate );
                String enddate = cr.getString( cr.getColumnIndex( "enddate" ) );
                // The end date is converted the same way, with the same fallback to the stored
                // text.
                if( enddate != null && enddate.trim().length() > 0 )
	            {
	                try
	                {
	                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" , Locale.US );
	                    Date temp = sdf.parse( enddate );
	                    Calendar date = Calendar.getInstance();
	                    date.clear();
	                    date.setTime( temp );
	                    sdf = new SimpleDateFormat( dateFormat , Locale.US );
	                    enddate = sdf.format( date.getTime() );
	                }
	                catch( ParseException pe )
	                {
	                    Log.e("HealthSuite.UMMedicalConditionsRepository.getMedicationConditionFromID", ( ( pe.getMessage() == null || pe.getMessage().trim().length() <= 0 ) ? pe.toString() : pe.getMessage()) , pe );
	                }
	            }
                medicalCondition.setEndDate( enddate );
                // Notes come back as stored and may be null.
                String notes = cr.getString( cr.getColumnIndex( "notes" ) );
                medicalCondition.setNotes( notes );
            }

            // Closed and nulled so finally does not repeat the closes on success.
            if( cr != null )
            {
                if( !cr.isClosed() ) cr.close();
                cr = null;
            }
            if( db != null )
            {
                if( db.isOpen() ) db.close();
                db = null;
            }
            if( helper != null )
            {
                helper.close();
                helper = null;
            }
            // Either the filled entity or null when no matching row was found.
            return medicalCondition;
        }
        finally
        {
            // Closes whatever is still open if an exception skipped the closing above.
            if( cr != null && !cr.isClosed() ) cr.close();
            if( db != null && db.isOpen() ) db.close();
            if( helper != null )
            {
                helper.close();
            }
        }
    }
}
