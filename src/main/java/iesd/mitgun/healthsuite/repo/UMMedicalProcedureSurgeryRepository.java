/*
 * Stores, edits, deletes and reads medical procedure or surgery records for a profile in SQLite.
 * It also keeps a separate lookup table of distinct procedure names, which the add and edit
 * methods update before they write a record. Every public method opens its own helper and
 * database, runs its statements, and closes everything explicitly on success and again in a
 * finally block if an exception was thrown. Dates cross the boundary in two forms: callers pass
 * and receive the user's pattern from UMHealthSuiteUtility.getDateFormat, while rows hold them as
 * yyyy-MM-dd HH:mm:ss text set to midnight. Reads convert stored dates back to the user pattern,
 * and the report query narrows rows by optional criteria.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMMedicalProcedureSurgery;
import iesd.mitgun.healthsuite.entities.reports.UMMedicalProcedureSurgeryReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods, and each public one is static synchronized, so calls through this
 * class never overlap inside one process. Each takes a Context to build its own UMHealthSuiteDB,
 * so no state is kept between calls.
 */
public class UMMedicalProcedureSurgeryRepository
{
    /**
     * Protected and empty because callers use the static methods; classes outside the package,
     * other than subclasses, cannot create instances.
     */
    protected UMMedicalProcedureSurgeryRepository()
    {
    }

    // Adds the procedure name to the lookup list unless it is already there (case-insensitive).
    private static void queryAndAddProcedure(String procedureName, SQLiteDatabase db)
    {
        // Works on an open writable database owned by the caller and never closes it; only the
        // cursor opened here is closed.
        Cursor cursor = null;

        try
        {
            // Both sides are lowered, SQL lower() on the stored name and Java toLowerCase with
            // Locale.US on the trimmed argument, so " Appendectomy " and "appendectomy" count as
            // the same entry. Locale.US keeps the Java side independent of the device language.
            String query = "select count ( * ) as \"count\" from medical_procedures_surgeries_list where lower ( entryname ) = ?";
            cursor = db.rawQuery(query, new String[]{procedureName.trim().toLowerCase(Locale.US)});
            Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.queryAndAddProcedure", "Executed query: " + query);
            // Starts at -1 so that if no row is read, no insert happens; only a confirmed zero
            // triggers the insert.
            int count = -1;

            if (cursor.moveToNext())
            {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }

            // Closed before the insert so the read cursor is released before execSQL writes to the
            // same database. Setting it to null makes the finally block skip it.
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }

                cursor = null;
            }

            // A count above zero means some casing of the name is already listed, and nothing is
            // written.
            if (count == 0)
            {
                // Stores the trimmed name with its original casing; the lower-cased form is used
                // only for the lookup. The name passes through UMHealthSuiteUtility.dbEncode and
                // is quoted as a SQL literal, and createddate comes from SQLite's local current
                // time.
                query = "insert into medical_procedures_surgeries_list ( createddate , entryname ) values ( datetime ( \"now\" , \"localtime\" ) , '" + UMHealthSuiteUtility.dbEncode(procedureName.trim()) + "' )";
                db.execSQL(query);
                Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.queryAndAddProcedure", "Executed query: " + query);
            }
        }
        finally
        {
            // Only does work if an exception left the cursor open, because the normal path already
            // closed it and nulled the variable.
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }

                cursor = null;
            }
        }
    }

    /**
     * Inserts one record for the procedure's profile. The steps run in a fixed order: the name is
     * registered in the lookup list, dates are converted from the user's pattern to stored form,
     * and then a single insert is built. Because of this order, an unparseable date throws after
     * the lookup entry has already been added.
     */
    public static synchronized void addMedicalProcedureSurgery(UMMedicalProcedureSurgery procedure, Context ctx)
    {
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;

        try
        {
            // Read before the database is opened; this is the pattern the caller's date strings
            // must follow.
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getWritableDatabase();
            // getProcedureName must not return null, or trim throws NullPointerException before
            // anything is written.
            String procedureName = procedure.getProcedureName();
            procedureName = procedureName.trim();
            // Runs on the same connection as the insert below, so the name is in the lookup list
            // before the record that uses it is stored.
            queryAndAddProcedure(procedureName, db);
            int profileID = procedure.getProfileID();
            int reasonID = procedure.getReasonID();
            int doctorID = procedure.getDoctorID();
            String performedDate = procedure.getPerformedDate();
            String nextScheduledDate = procedure.getNextScheduledDate();
            String notes = procedure.getNotes();
            // One Calendar is reused for both dates. setTime replaces its whole time, so nothing
            // from the first date carries over to the second.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Locale.US fixes month and day names for parsing, and the same formatter handles both
            // dates. DateFormat.parse reads from the start of the text and may ignore trailing
            // characters it does not need.
            SimpleDateFormat inputFormat = new SimpleDateFormat(dateFormat, Locale.US);
            Date date;

            // Null, empty or blank dates skip conversion and end up as NULL in the insert.
            if (performedDate != null && performedDate.trim().length() > 0)
            {
                try
                {
                    date = inputFormat.parse(performedDate);
                    calendar.setTime(date);
                    // Zeroes the time of day so each stored date reads as midnight. For example,
                    // with a user pattern of dd/MM/yyyy, an input in that pattern is stored as its
                    // yyyy-MM-dd form followed by 00:00:00. Milliseconds are not reset, but the
                    // output pattern has no field for them.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    // This fixed pattern is the stored form: the read methods parse it back with
                    // the same pattern, and the report compares against it as text.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    performedDate = outputFormat.format(calendar.getTime());
                }
                catch (ParseException e)
                {
                    // Uses the exception's message when it has text and its toString otherwise, so
                    // the logged message is never blank.
                    String msg = "";

                    if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                    {
                        msg = e.getMessage();
                    }
                    else
                    {
                        msg = e.toString();
                    }

                    Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.addMedicalProcedureSurgery", msg, e);
                    // Wrapped as unchecked so the signature has no ParseException. The finally
                    // block still closes the database, and no record is inserted.
                    throw new RuntimeException(e);
                }
            }

            // Same conversion as the performed date, reusing the calendar and the input formatter.
            if (nextScheduledDate != null && nextScheduledDate.trim().length() > 0)
            {
                try
                {
                    date = inputFormat.parse(nextScheduledDate);
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    nextScheduledDate = outputFormat.format(calendar.getTime());
                }
                catch (ParseException e)
                {
                    String msg = "";

                    if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                    {
                        msg = e.getMessage();
                    }
                    else
                    {
                        msg = e.toString();
                    }

                    Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.addMedicalProcedureSurgery", msg, e);
                    throw new RuntimeException(e);
                }
            }

            // The column list must match the order in which values are appended below. Each branch
            // adds a trailing " , " except the notes branch, which closes the values list.
            StringBuffer query = new StringBuffer("insert into medical_procedures_surgeries ( createddate , profileid , procedurename , reasonid , doctorid , performeddate , nextscheduleddate , notes ) values ( ");
            // profileID is written as given, with no > 0 check, unlike reasonID and doctorID.
            query = query.append("datetime ( \"now\" , \"localtime\" ) , ").append(profileID).append(" , ");
            query = query.append("'" + UMHealthSuiteUtility.dbEncode(procedureName) + "' , ");

            // An ID of zero or below is stored as NULL; for example, reasonID 0 writes NULL and
            // reasonID 7 writes 7.
            if (reasonID > 0)
            {
                query = query.append(reasonID).append(" , ");
            }
            else
            {
                query = query.append("NULL , ");
            }

            if (doctorID > 0)
            {
                query = query.append(doctorID).append(" , ");
            }
            else
            {
                query = query.append("NULL , ");
            }

            if (performedDate != null && performedDate.trim().length() > 0)
            {
                query = query.append("'" + UMHealthSuiteUtility.dbEncode(performedDate) + "' , ");
            }
            else
            {
                query = query.append("NULL , ");
            }

            if (nextScheduledDate != null && nextScheduledDate.trim().length() > 0)
            {
                query = query.append("'" + UMHealthSuiteUtility.dbEncode(nextScheduledDate) + "' , ");
            }
            else
            {
                query = query.append("NULL , ");
            }

            // Notes are trimmed before storage, and whitespace-only notes are stored as NULL.
            if (notes != null && notes.trim().length() > 0)
            {
                query = query.append("'" + UMHealthSuiteUtility.dbEncode(notes.trim()) + "' )");
            }
            else
            {
                query = query.append("NULL ) ");
            }

            db.execSQL(query.toString());
            Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.addMedicalProcedureSurgery", "Executed query: " + query);

            // Closed on the normal path and the variable nulled, so the finally block only acts
            // when an exception cut this path short.
            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }

                db = null;
            }

            // The helper is closed after its database, and its reference is nulled for the same
            // reason as db.
            if (dbHelper != null)
            {
                dbHelper.close();
                dbHelper = null;
            }
        }
        finally
        {
            // Reached with live references only after an exception; the isOpen check keeps an
            // already closed database from being closed again.
            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }
            }

            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Rewrites every editable column of the row whose procedureid matches, using the same
     * trimming, lookup-list step and date conversion as the add method. profileid and createddate
     * are left untouched. Any blank or non-positive field is written as NULL rather than kept.
     */
    public static synchronized void editMedicalProcedureSurgery(UMMedicalProcedureSurgery procedure, Context ctx)
    {
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;

        try
        {
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getWritableDatabase();
            String procedureName = procedure.getProcedureName();
            procedureName = procedureName.trim();
            // Adds a new name to the lookup list when the procedure is renamed; the old name's
            // entry stays.
            queryAndAddProcedure(procedureName, db);
            int reasonID = procedure.getReasonID();
            int doctorID = procedure.getDoctorID();
            String performedDate = procedure.getPerformedDate();
            String nextScheduledDate = procedure.getNextScheduledDate();
            String notes = procedure.getNotes();
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            SimpleDateFormat inputFormat = new SimpleDateFormat(dateFormat, Locale.US);
            Date date;

            if (performedDate != null && performedDate.trim().length() > 0)
            {
                try
                {
                    date = inputFormat.parse(performedDate);
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    performedDate = outputFormat.format(calendar.getTime());
                }
                catch (ParseException e)
                {
                    String msg = "";

                    if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                    {
                        msg = e.getMessage();
                    }
                    else
                    {
                        msg = e.toString();
                    }

                    Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.editMedicalProcedureSurgery", msg, e);
                    throw new RuntimeException(e);
                }
            }

            if (nextScheduledDate != null && nextScheduledDate.trim().length() > 0)
            {
                try
                {
                    date = inputFormat.parse(nextScheduledDate);
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    nextScheduledDate = outputFormat.format(calendar.getTime());
                }
                catch (ParseException e)
                {
                    String msg = "";

                    if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                    {
                        msg = e.getMessage();
                    }
                    else
                    {
                        msg = e.toString();
                    }

                    Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.editMedicalProcedureSurgery", msg, e);
                    throw new RuntimeException(e);
                }
            }

            // Each assignment ends with " , " except notes, which must stay last because the where
            // clause follows with no comma.
            StringBuffer query = new StringBuffer("update medical_procedures_surgeries set ");
            query = query.append("procedurename = '" + UMHealthSuiteUtility.dbEncode(procedureName) + "' , ");

            // Same > 0 rule as on insert: a zero or negative ID clears the column to NULL.
            if (reasonID > 0)
            {
                query = query.append("reasonid = " + reasonID + " , ");
            }
            else
            {
                query = query.append("reasonid = NULL , ");
            }

            if (doctorID > 0)
            {
                query = query.append("doctorid = " + doctorID + " , ");
            }
            else
            {
                query = query.append("doctorid = NULL , ");
            }

            if (performedDate != null && performedDate.trim().length() > 0)
            {
                query = query.append("performeddate = '" + UMHealthSuiteUtility.dbEncode(performedDate) + "' , ");
            }
            else
            {
                query = query.append("performeddate = NULL , ");
            }

            if (nextScheduledDate != null && nextScheduledDate.trim().length() > 0)
            {
                query = query.append("nextscheduleddate = '" + UMHealthSuiteUtility.dbEncode(nextScheduledDate) + "' , ");
            }
            else
            {
                query = query.append("nextscheduleddate = NULL , ");
            }

            if (notes != null && notes.trim().length() > 0)
            {
                query = query.append("notes = '" + UMHealthSuiteUtility.dbEncode(notes.trim()) + "' ");
            }
            else
            {
                query = query.append("notes = NULL ");
            }

            // Rows are matched only by procedureid; if none matches, the update changes nothing
            // and raises no error.
            query = query.append(" where procedureid = ").append(procedure.getProcedureID());
            db.execSQL(query.toString());
            Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.editMedicalProcedureSurgery", "Executed query: " + query);

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }

                db = null;
            }

            if (dbHelper != null)
            {
                dbHelper.close();
                dbHelper = null;
            }
        }
        finally
        {
            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }
            }

            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Deletes rows whose procedureid equals the procedure's ID, the only value read from the
     * argument. The procedure name stays in the lookup list, and an ID with no matching row
     * deletes nothing.
     */
    public static synchronized void deleteMedicalProcedureSurgery(UMMedicalProcedureSurgery procedure, Context ctx)
    {
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;

        try
        {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getWritableDatabase();
            // The ID is appended as an int, so no quoting or encoding is involved.
            StringBuffer query = new StringBuffer("delete from medical_procedures_surgeries where procedureid = ").append(procedure.getProcedureID());
            db.execSQL(query.toString());
            Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.deleteMedicalProcedureSurgery", "Executed query: " + query);

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }

                db = null;
            }

            if (dbHelper != null)
            {
                dbHelper.close();
                dbHelper = null;
            }
        }
        finally
        {
            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }
            }

            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns the records of the profile currently selected in UMHealthSuiteUtility, oldest
     * created first, with stored dates turned back into the user's pattern. With no records the
     * result is an empty array, not null.
     */
    public static synchronized UMMedicalProcedureSurgery[] getMedicalProceduresOrSurgeriesForCurrentProfile(Context ctx)
    {
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
            dbHelper = new UMHealthSuiteDB(ctx);
            // A readable database is enough because this method only runs a select.
            db = dbHelper.getReadableDatabase();
            // getSelectedProfile must return a profile here. createddate holds SQLite local
            // datetime text, which sorts in time order as plain text.
            StringBuffer query = new StringBuffer("select * from medical_procedures_surgeries where profileid = ").append(UMHealthSuiteUtility.getSelectedProfile().getProfileID()).append(" order by createddate ");
            cursor = db.rawQuery(query.toString(), null);
            Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.getMedicalProceduresOrSurgeriesForCurrentProfile", "Executed query: " + query);
            ArrayList<UMMedicalProcedureSurgery> list = new ArrayList<UMMedicalProcedureSurgery>();

            while (cursor.moveToNext())
            {
                // Columns are looked up by name, so the column order of select * does not matter.
                int procedureid = cursor.getInt(cursor.getColumnIndex("procedureid"));
                String createddate = cursor.getString(cursor.getColumnIndex("createddate"));
                int profileid = cursor.getInt(cursor.getColumnIndex("profileid"));
                String procedurename = cursor.getString(cursor.getColumnIndex("procedurename"));
                // On Android's SQLite cursor, a NULL reasonid or doctorid read through getInt
                // gives 0, which matches the > 0 rule used when writing.
                int reasonid = cursor.getInt(cursor.getColumnIndex("reasonid"));
                int doctorid = cursor.getInt(cursor.getColumnIndex("doctorid"));
                String performeddate = cursor.getString(cursor.getColumnIndex("performeddate"));
                String nextscheduleddate = cursor.getString(cursor.getColumnIndex("nextscheduleddate"));
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                Date date;

                // Reverses the write conversion: stored yyyy-MM-dd HH:mm:ss becomes the user's
                // pattern, and the midnight time disappears if that pattern has no time fields.
                if (performeddate != null && performeddate.trim().length() > 0)
                {
                    try
                    {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        date = inputFormat.parse(performeddate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTime(date);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat, Locale.US);
                        performeddate = outputFormat.format(calendar.getTime());
                    }
                    catch (ParseException e)
                    {
                        String msg = "";

                        if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                        {
                            msg = e.getMessage();
                        }
                        else
                        {
                            msg = e.toString();
                        }

                        // A date that fails to parse is only logged; the record keeps the raw
                        // stored text and is still returned, unlike the write methods, which
                        // throw.
                        Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.getMedicalProceduresOrSurgeriesForCurrentProfile", msg, e);
                    }
                }

                if (nextscheduleddate != null && nextscheduleddate.trim().length() > 0)
                {
                    try
                    {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        date = inputFormat.parse(nextscheduleddate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTime(date);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat, Locale.US);
                        nextscheduleddate = outputFormat.format(calendar.getTime());
                    }
                    catch (ParseException e)
                    {
                        String msg = "";

                        if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                        {
                            msg = e.getMessage();
                        }
                        else
                        {
                            msg = e.toString();
                        }

                        Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.getMedicalProceduresOrSurgeriesForCurrentProfile", msg, e);
                    }
                }

                // All nine row values go into a new entity. createddate keeps its stored form,
                // while the two converted dates carry the user-pattern text.
                UMMedicalProcedureSurgery surgery = new UMMedicalProcedureSurgery();
                surgery.setCreatedDate(createddate);
                surgery.setDoctorID(doctorid);
                surgery.setNextScheduledDate(nextscheduleddate);
                surgery.setNotes(notes);
                surgery.setPerformedDate(performeddate);
                surgery.setProcedureID(procedureid);
                surgery.setProcedureName(procedurename);
                surgery.setProfileID(profileid);
                surgery.setReasonID(reasonid);
                list.add(surgery);
            }

            // Normal-path cleanup closes the cursor, then the database, then the helper, nulling
            // each so the finally block skips them. The array is built afterwards from the list,
            // which does not depend on the cursor.
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }

                cursor = null;
            }

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }

                db = null;
            }

            if (dbHelper != null)
            {
                dbHelper.close();
                dbHelper = null;
            }

            // Sizing the array to the list lets toArray fill it in place; with no rows the result
            // is an empty array.
            UMMedicalProcedureSurgery[] temp = new UMMedicalProcedureSurgery[list.size()];
            return list.toArray(temp);
        }
        finally
        {
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }
            }

            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns every name in the lookup list ordered by entryname. Each name keeps the casing it
     * had when queryAndAddProcedure first added it, and an empty table gives an empty array.
     */
    public static synchronized String[] getMedicalProcedureSurgeryList(Context ctx)
    {
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getReadableDatabase();
            String query = "select entryname from medical_procedures_surgeries_list order by entryname";
            cursor = db.rawQuery(query, null);
            Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.getMedicalProcedureSurgeryList", "Executed query: " + query);
            ArrayList<String> list = new ArrayList<String>();

            while (cursor.moveToNext())
            {
                // queryAndAddProcedure inserts a name only when no case-insensitive match exists,
                // so names added through it appear once each.
                String entryname = cursor.getString(cursor.getColumnIndex("entryname"));
                list.add(entryname);
            }

            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }

                cursor = null;
            }

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }

                db = null;
            }

            if (dbHelper != null)
            {
                dbHelper.close();
                dbHelper = null;
            }

            String[] temp = new String[list.size()];
            return list.toArray(temp);
        }
        finally
        {
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }
            }

            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns the records of the criteria's profile that also meet each optional filter present. A
     * null filter, or an ID of zero or below, adds no condition. The date bounds are sent as
     * given, without conversion, while dates in the returned records are converted to the user's
     * pattern as in the profile listing.
     */
    public static synchronized UMMedicalProcedureSurgery[] getReport(UMMedicalProcedureSurgeryReportCriteria criteria, Context ctx)
    {
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getReadableDatabase();
            // The profile filter always applies. The others are each appended with " and ", so
            // their order does not change the result.
            StringBuffer query = new StringBuffer("select * from medical_procedures_surgeries where profileid = ").append(criteria.getProfileID());

            if (criteria.getProcedureSurgeryName() != null)
            {
                // Name matching is a plain equality on the stored, trimmed name, unlike the
                // lower-cased check used for the lookup list.
                query = query.append(" and procedurename = '" + UMHealthSuiteUtility.dbEncode(criteria.getProcedureSurgeryName()) + "'");
            }

            if (criteria.getPerformedReasonID() > 0)
            {
                query = query.append(" and reasonid = ").append(criteria.getPerformedReasonID());
            }

            if (criteria.getPerformedByID() > 0)
            {
                query = query.append(" and doctorid = ").append(criteria.getPerformedByID());
            }

            // A range applies only when both ends are set, so a single bound is ignored. BETWEEN
            // includes both ends and compares the stored yyyy-MM-dd HH:mm:ss text with the bounds
            // as text.
            if (criteria.getPerformedDateFrom() != null && criteria.getPerformedDateTo() != null)
            {
                query = query.append(" and performeddate between '" + UMHealthSuiteUtility.dbEncode(criteria.getPerformedDateFrom()) + "' and '" + UMHealthSuiteUtility.dbEncode(criteria.getPerformedDateTo()) + "' ");
            }

            if (criteria.getScheduledDateFrom() != null && criteria.getScheduledDateTo() != null)
            {
                // A NULL nextscheduleddate never satisfies BETWEEN, so setting this range drops
                // records that have no scheduled date; the performed range behaves the same way.
                query = query.append(" and nextscheduleddate between '" + UMHealthSuiteUtility.dbEncode(criteria.getScheduledDateFrom()) + "' and '" + UMHealthSuiteUtility.dbEncode(criteria.getScheduledDateTo()) + "' ");
            }

            // The query has no order by clause, so report rows come back in whatever order SQLite
            // returns them.
            cursor = db.rawQuery(query.toString(), null);
            Log.d("HealthSuite.UMMedicalProcedureSurgeryRepository.getReport", "Executed query: " + query);
            ArrayList<UMMedicalProcedureSurgery> list = new ArrayList<UMMedicalProcedureSurgery>();

            while (cursor.moveToNext())
            {
                int procedureid = cursor.getInt(cursor.getColumnIndex("procedureid"));
                String createddate = cursor.getString(cursor.getColumnIndex("createddate"));
                int profileid = cursor.getInt(cursor.getColumnIndex("profileid"));
                String procedurename = cursor.getString(cursor.getColumnIndex("procedurename"));
                int reasonid = cursor.getInt(cursor.getColumnIndex("reasonid"));
                int doctorid = cursor.getInt(cursor.getColumnIndex("doctorid"));
                String performeddate = cursor.getString(cursor.getColumnIndex("performeddate"));
                String nextscheduleddate = cursor.getString(cursor.getColumnIndex("nextscheduleddate"));
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                Date date;

                // Same stored-to-user conversion and logging as the profile listing; a failed
                // parse keeps the stored text.
                if (performeddate != null && performeddate.trim().length() > 0)
                {
                    try
                    {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        date = inputFormat.parse(performeddate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTime(date);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat, Locale.US);
                        performeddate = outputFormat.format(calendar.getTime());
                    }
                    catch (ParseException e)
                    {
                        String msg = "";

                        if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                        {
                            msg = e.getMessage();
                        }
                        else
                        {
                            msg = e.toString();
                        }

                        Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.getReport", msg, e);
                    }
                }

                if (nextscheduleddate != null && nextscheduleddate.trim().length() > 0)
                {
                    try
                    {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        date = inputFormat.parse(nextscheduleddate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTime(date);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat, Locale.US);
                        nextscheduleddate = outputFormat.format(calendar.getTime());
                    }
                    catch (ParseException e)
                    {
                        String msg = "";

                        if (e.getMessage() != null && e.getMessage().trim().length() > 0)
                        {
                            msg = e.getMessage();
                        }
                        else
                        {
                            msg = e.toString();
                        }

                        Log.e("HealthSuite.UMMedicalProcedureSurgeryRepository.getReport", msg, e);
                    }
                }

                // Built the same way as in the profile listing, so both methods return records of
                // the same shape.
                UMMedicalProcedureSurgery surgery = new UMMedicalProcedureSurgery();
                surgery.setCreatedDate(createddate);
                surgery.setDoctorID(doctorid);
                surgery.setNextScheduledDate(nextscheduleddate);
                surgery.setNotes(notes);
                surgery.setPerformedDate(performeddate);
                surgery.setProcedureID(procedureid);
                surgery.setProcedureName(procedurename);
                surgery.setProfileID(profileid);
                surgery.setReasonID(reasonid);
                list.add(surgery);
            }

            // Cleanup order and nulling match the other read methods.
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }

                cursor = null;
            }

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }

                db = null;
            }

            if (dbHelper != null)
            {
                dbHelper.close();
                dbHelper = null;
            }

            // Returns an empty array, not null, when no row passes the filters.
            UMMedicalProcedureSurgery[] temp = new UMMedicalProcedureSurgery[list.size()];
            return list.toArray(temp);
        }
        finally
        {
            // Holds live references only when an exception was thrown before the normal cleanup
            // ran.
            if (cursor != null)
            {
                if (!cursor.isClosed())
                {
                    cursor.close();
                }
            }

            if (db != null)
            {
                if (db.isOpen())
                {
                    db.close();
                }
            }

            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }
}
