/*
 * Adds, edits, deletes and reads medication records in the app's SQLite database, and keeps a
 * separate master list of distinct medication names that the add and edit paths fill as a side
 * effect. Each public method opens its own helper and database, runs one statement or query, and
 * closes both before returning, so no connection is held between calls. Dates arrive in the user's
 * display pattern, which comes from the utility class, and are stored as "yyyy-MM-dd HH:mm:ss"
 * text with the time set to midnight. The two read methods turn stored dates back into the display
 * pattern. Every public method is static and synchronized on the class, so only one of them runs
 * at a time across threads.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMMedication;
import iesd.mitgun.healthsuite.entities.reports.UMMedicationReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class acts as the data manager for medications data.
 */
public class UMMedicationsRepository {
    /**
     * The constructor not publicly accessible
     */
    protected UMMedicationsRepository() {
    }

    /**
     * Check and add medication name to master list.
     *
     * @param medicationName the name of the medication.
     * @param db             the database object.
     */
    private static void queryAndAddMedicationName(String medicationName, SQLiteDatabase db) {
        // Looks up the trimmed name without regard to letter case and inserts it only when no row
        // matches, so an earlier "Aspirin" stops a later " aspirin " from adding a second entry.
        // The caller owns the database and closes it; this method closes only its own cursor. A
        // null name fails at trim() before any query runs.
        Cursor cursor = null;
        try {
            // An aggregate count returns one row even when nothing matches, so the name is new
            // exactly when that row reads 0.
            String query = "Select count ( * ) as \"count\" from medications_list "
                    + "where lower ( entryname ) = ?";
            // Trimming and lowering with Locale.US on the Java side matches lower(entryname) on
            // the SQL side; the fixed locale keeps the result from depending on the device
            // language.
            cursor = db.rawQuery(query, new String[]{medicationName.trim().toLowerCase(Locale.US)});
            Log.d("HealthSuite.UMMedicationsRepository.queryAndAddMedicationName", "Executed query: " + query);
            int count = 0;
            if (cursor.moveToNext()) {
                // The column is found through the "count" alias given in the query, so renaming
                // the alias breaks this lookup.
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            // The cursor is closed before the insert so it is not held open during the write, and
            // nulling it makes the finally block skip a second close.
            if (cursor != null && !(cursor.isClosed()))
                cursor.close();
            cursor = null;

            // The insert stores the trimmed name in its original letter case, so the master list
            // keeps the spelling of the first entry seen. createddate comes from SQLite's
            // local-time clock.
            if (count <= 0) {
                query = "insert into medications_list ( createddate , entryname ) values"
                        + " ( datetime ( \"now\" , \"localtime\" ) , ? )";

                db.execSQL(query, new Object[]{medicationName.trim()});
                Log.d("HealthSuite.UMMedicationsRepository.queryAndAddMedicationName", "Executed query: " + query);
            }
        } finally {
            if (cursor != null && !(cursor.isClosed()))
                cursor.close();
        }
    }

    /**
     * Inserts medication record into the databse.
     *
     * @param medication the medication object with data to persist.
     * @param ctx        the {@link android.content.Context} object.
     */
    public static synchronized void addMedication(UMMedication medication, Context ctx) {
        // Reads the entity's fields into locals, trims the name, normalises the two dates, then
        // builds an insert one column at a time. Each optional text value is either bound as "?"
        // or written as NULL, and profile id, intake reason and doctor id are appended as numbers.
        // A null name, an unparseable date or a failing statement ends the call with an exception
        // after the finally block has closed whatever was opened.
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getWritableDatabase();

            // This display pattern is used to parse the incoming start and end dates, so the
            // entity must hold them in that form.
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);

            String medicationname = medication.getMedicationName().trim();
            String strength = medication.getStrength();
            String strengthunit = medication.getStrengthUnit();
            String dose = medication.getDose();
            String doseunit = medication.getDoseUnit();
            String intakemethod = medication.getIntakeMethod();
            String intakecount = medication.getIntakeCount();
            int intakereason = medication.getIntakeReason();
            String startdate = medication.getStartDate();
            String enddate = medication.getEndDate();
            String prescriptioninstructions = medication.getPrescriptionInstructions();
            String notes = medication.getNotes();
            int doctorid = medication.getDoctorID();

            // This runs before the dates are parsed, so the name reaches the master list even when
            // a later date parse throws and no medication row is written.
            queryAndAddMedicationName(medicationname, db);

            String msg = null;
            // One cleared Calendar serves both dates; setTime replaces its whole instant, so
            // nothing from the start date carries over to the end date.
            Calendar c = Calendar.getInstance();
            c.clear();
            Date date;
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            // The date is parsed in the display pattern, its hours, minutes and seconds are set to
            // zero, and it is written in the storage pattern. For example, a value that parses to
            // 14:30:45 on some day is stored as that day followed by "00:00:00". Milliseconds are
            // not cleared, but the storage pattern has no millisecond field, so they never reach
            // the database.
            if (startdate != null && startdate.trim().length() > 0) {
                try {
                    date = sdf.parse(startdate);
                    c.setTime(date);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);

                    SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    date = c.getTime();
                    startdate = dbFormat.format(date);
                } catch (ParseException t) {
                    // The log message falls back to toString() when the exception message is null
                    // or blank, so the log line always has some text.
                    msg = (t.getMessage() != null && t.getMessage().trim()
                            .length() > 0) ? t.getMessage() : t.toString();
                    Log.e("HealthSuite.UMMedicationsRepository.addMedication", msg, t);
                    // Rethrowing unchecked stops the method before the insert, so no medication
                    // row is written for a bad date.
                    throw new RuntimeException(t);
                }
            }

            // Same conversion as for the start date. A null or blank end date skips it and is
            // stored as NULL below.
            if (enddate != null && enddate.trim().length() > 0) {
                try {
                    date = sdf.parse(enddate);
                    c.setTime(date);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);

                    SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    date = c.getTime();
                    enddate = dbFormat.format(date);
                } catch (ParseException t) {
                    msg = (t.getMessage() != null && t.getMessage().trim()
                            .length() > 0) ? t.getMessage() : t.toString();
                    Log.e("HealthSuite.UMMedicationsRepository.addMedication", msg, t);
                    throw new RuntimeException(t);
                }
            }

            // args collects bound values in the same order that "?" placeholders are appended,
            // which is how execSQL pairs them. Adding a placeholder without its value, or the
            // reverse, shifts every later value into the wrong column.
            ArrayList<Object> args = new ArrayList<Object>();
            // The column list names fifteen columns. The steps below append exactly one value for
            // each, in the same order, separated by " , ", with the notes step closing the
            // parenthesis.
            StringBuffer query = new StringBuffer("insert into medications ( createddate , profileid"
                    + " , medicationname , strength , strengthunit , dose , doseunit , "
                    + "intakemethod , intakecount , intakereason , doctorid , "
                    + "startdate , enddate , prescriptioninstructions , notes ) values ( ");
            query = query.append(" datetime ( \"now\" , \"localtime\" ) , ");

            // The profile id is taken from the entity and written as a number; it is not checked
            // against the selected profile.
            query = query.append(String.valueOf(medication.getProfileID())).append(" , ");

            // The name is always bound, even when it is empty after trimming; only the optional
            // columns below fall back to NULL.
            args.add(medicationname);
            query = query.append("? , ");

            // A value that is null or only whitespace is stored as NULL. Any other value is bound
            // as given, without trimming, so " 500 " keeps its spaces.
            if (strength != null && strength.trim().length() > 0) {
                args.add(strength);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            if (strengthunit != null && strengthunit.trim().length() > 0) {
                args.add(strengthunit);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            if (dose != null && dose.trim().length() > 0) {
                args.add(dose);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            if (doseunit != null && doseunit.trim().length() > 0) {
                args.add(doseunit);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            if (intakemethod != null && intakemethod.trim().length() > 0) {
                args.add(intakemethod);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            if (intakecount != null && intakecount.trim().length() > 0) {
                args.add(intakecount);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            // Zero and negative values mean no reason and are stored as NULL. Positive values are
            // appended as literals, since an int cannot carry SQL text.
            if (intakereason > 0) {
                query = query.append(intakereason).append(" , ");
            } else {
                query = query.append("NULL , ");
            }

            // The doctor id follows the same rule: a value of 0 or below becomes NULL.
            if (doctorid > 0) {
                query = query.append(doctorid).append(" , ");
            } else {
                query = query.append("NULL , ");
            }

            // startdate now holds the converted storage string, or the original null or blank
            // value when the conversion was skipped.
            if (startdate != null && startdate.trim().length() > 0) {
                args.add(startdate);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            if (enddate != null && enddate.trim().length() > 0) {
                args.add(enddate);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            if (prescriptioninstructions != null && prescriptioninstructions.trim().length() > 0) {
                args.add(prescriptioninstructions);
                query = query.append("? , ");
            } else {
                query = query.append("NULL , ");
            }

            // Notes is the only optional field trimmed before binding. Example: with name
            // "Ibuprofen", dose "200", notes " after food " and nothing else set, args becomes
            // [Ibuprofen, 200, after food] and every other optional column reads NULL.
            if (notes != null && notes.trim().length() > 0) {
                args.add(notes.trim());
                query = query.append("? )");
            } else {
                query = query.append("NULL )");
            }

            // The log line holds only the statement text, so bound values such as names and notes
            // never appear in it.
            db.execSQL(query.toString(), args.toArray());
            Log.d("HealthSuite.UMMedicationsRepository.addMedication", "Executed query: " + query);

            // On success the database and helper are closed here and their references nulled, so
            // the finally block acts only when an exception skipped these lines.
            if (db != null && db.isOpen()) {
                db.close();
            }
            db = null;

            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = null;
        } finally {
            // This runs on both paths. The null checks let it release whatever was opened before a
            // failure, including a helper whose database call threw.
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Persist the updated medication object to the database.
     *
     * @param medication the medication data to persist.
     * @param ctx        the {@link android.content.Context} object.
     */
    public static synchronized void editMedication(UMMedication medication, Context ctx) {
        // Uses the same field handling and date conversion as addMedication, but builds "column =
        // value" pairs for an update aimed at one medication id. createddate and profileid are not
        // in the set list, so they keep their stored values. If no row has the id, nothing changes
        // and no error is raised.
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getWritableDatabase();

            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);

            String medicationname = medication.getMedicationName().trim();
            String strength = medication.getStrength();
            String strengthunit = medication.getStrengthUnit();
            String dose = medication.getDose();
            String doseunit = medication.getDoseUnit();
            String intakemethod = medication.getIntakeMethod();
            String intakecount = medication.getIntakeCount();
            int intakereason = medication.getIntakeReason();
            String startdate = medication.getStartDate();
            String enddate = medication.getEndDate();
            String prescriptioninstructions = medication.getPrescriptionInstructions();
            String notes = medication.getNotes();
            int doctorid = medication.getDoctorID();

            // The edited name also enters the master list; the method never removes the previous
            // name from it.
            queryAndAddMedicationName(medicationname, db);

            String msg = null;
            // The conversion mirrors addMedication: parse in the display pattern, zero the time,
            // write "yyyy-MM-dd HH:mm:ss", and throw on a bad date before the update runs.
            Calendar c = Calendar.getInstance();
            c.clear();
            Date date;
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            if (startdate != null && startdate.trim().length() > 0) {
                try {
                    date = sdf.parse(startdate);
                    c.setTime(date);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);

                    SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    date = c.getTime();
                    startdate = dbFormat.format(date);
                } catch (ParseException t) {
                    msg = (t.getMessage() != null && t.getMessage().trim()
                            .length() > 0) ? t.getMessage() : t.toString();
                    Log.e("HealthSuite.UMMedicationsRepository.editMedication", msg, t);
                    // Throwing here skips the update, but the name added to the master list above
                    // stays.
                    throw new RuntimeException(t);
                }
            }

            if (enddate != null && enddate.trim().length() > 0) {
                try {
                    date = sdf.parse(enddate);
                    c.setTime(date);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);

                    SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    date = c.getTime();
                    enddate = dbFormat.format(date);
                } catch (ParseException t) {
                    msg = (t.getMessage() != null && t.getMessage().trim()
                            .length() > 0) ? t.getMessage() : t.toString();
                    Log.e("HealthSuite.UMMedicationsRepository.editMedication", msg, t);
                    throw new RuntimeException(t);
                }
            }

            // Placeholders and args stay in step as in addMedication. Every assignment ends with "
            // , " except notes, which comes last before the where clause.
            ArrayList<Object> args = new ArrayList<Object>();
            StringBuffer query = new StringBuffer("update medications "
                    + " set medicationname = ");

            args.add(medicationname);
            query = query.append("? , ");

            // Blank input sets the column to NULL rather than keeping the old value, so the entity
            // must carry every field, not just the changed ones.
            if (strength != null && strength.trim().length() > 0) {
                args.add(strength);
                query = query.append("strength = ");
                query = query.append("? , ");
            } else {
                query = query.append("strength = NULL , ");
            }

            if (strengthunit != null && strengthunit.trim().length() > 0) {
                args.add(strengthunit);
                query = query.append("strengthunit = ");
                query = query.append("? , ");
            } else {
                query = query.append("strengthunit = NULL , ");
            }

            if (dose != null && dose.trim().length() > 0) {
                args.add(dose);
                query = query.append("dose = ");
                query = query.append("? , ");
            } else {
                query = query.append("dose = NULL , ");
            }

            if (doseunit != null && doseunit.trim().length() > 0) {
                args.add(doseunit);
                query = query.append("doseunit = ");
                query = query.append("? , ");
            } else {
                query = query.append("doseunit = NULL , ");
            }

            if (intakemethod != null && intakemethod.trim().length() > 0) {
                args.add(intakemethod);
                query = query.append("intakemethod = ");
                query = query.append("? , ");
            } else {
                query = query.append("intakemethod = NULL , ");
            }

            if (intakecount != null && intakecount.trim().length() > 0) {
                args.add(intakecount);
                query = query.append("intakecount = ");
                query = query.append("? , ");
            } else {
                query = query.append("intakecount = NULL , ");
            }

            // The ids are appended as numbers; a value of 0 or below clears the column to NULL.
            if (intakereason > 0) {
                query = query.append("intakereason = ");
                query = query.append(intakereason).append(" , ");
            } else {
                query = query.append("intakereason = NULL , ");
            }

            if (doctorid > 0) {
                query = query.append("doctorid = ");
                query = query.append(doctorid).append(" , ");
            } else {
                query = query.append("doctorid = NULL , ");
            }

            if (startdate != null && startdate.trim().length() > 0) {
                args.add(startdate);
                query = query.append("startdate = ");
                query = query.append("? , ");
            } else {
                query = query.append("startdate = NULL , ");
            }

            if (enddate != null && enddate.trim().length() > 0) {
                args.add(enddate);
                query = query.append("enddate = ");
                query = query.append("? , ");
            } else {
                query = query.append("enddate = NULL , ");
            }

            if (prescriptioninstructions != null && prescriptioninstructions.trim().length() > 0) {
                args.add(prescriptioninstructions);
                query = query.append("prescriptioninstructions = ");
                query = query.append("? , ");
            } else {
                query = query.append("prescriptioninstructions = NULL , ");
            }

            // Notes is trimmed before binding, and its assignment has no trailing comma so the
            // where clause can follow directly.
            if (notes != null && notes.trim().length() > 0) {
                args.add(notes.trim());
                query = query.append("notes = ");
                query = query.append("? ");
            } else {
                query = query.append("notes = NULL ");
            }

            // The numeric id limits the update to one row; every column in the set list is
            // overwritten on that row.
            query = query.append(" where medicationid = ")
                    .append(medication.getMedicationID());

            db.execSQL(query.toString(), args.toArray());
            Log.d("HealthSuite.UMMedicationsRepository.editMedication", "Executed query: " + query);

            if (db != null && db.isOpen()) {
                db.close();
            }
            db = null;

            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = null;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Delete the medication record provided.
     *
     * @param medication the medication to delete.
     * @param ctx        the {@link android.content.Context} object.
     */
    public static synchronized void deleteMedication(UMMedication medication, Context ctx) {
        // Removes one row by its medication id, which is appended as a number. The name stays in
        // the master list, and an id with no matching row deletes nothing without error.
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getWritableDatabase();

            StringBuffer query = new StringBuffer("delete from medications where medicationid = ");
            query = query.append(medication.getMedicationID());

            // execSQL runs without arguments because the statement holds no placeholders.
            db.execSQL(query.toString());
            Log.d("HealthSuite.UMMedicationsRepository.deleteMedication", "Executed query: " + query);

            // Resources are closed and nulled on success, so the finally block does not close them
            // a second time.
            if (db != null && db.isOpen()) {
                db.close();
            }
            db = null;

            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = null;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Gets the list medications for current profile.
     *
     * @param ctx the {@link android.content.Context} object.
     * @return an array of {@link iesd.mitgun.healthsuite.entities.UMMedication} objects.
     */
    public static synchronized UMMedication[] getMedicationsForCurrentProfile(Context ctx) {
        // Reads every row for the profile currently selected in the utility class, oldest
        // createddate first, and converts each stored date back to the display pattern. With no
        // selected profile it returns a zero-length array, never null, and the database opened
        // just before that check is still closed by the finally block.
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        UMMedication[] medications = null;
        try {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getReadableDatabase();

            // The display pattern is read before the profile check, so it is fetched even when the
            // method returns early.
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);

            if (UMHealthSuiteUtility.getSelectedProfile() == null) {
                medications = new UMMedication[0];
                return medications;
            }

            // The profile id is appended as a number. Ordering by createddate text gives date
            // order because SQLite's datetime() writes "YYYY-MM-DD HH:MM:SS", which sorts the same
            // way as the dates.
            String query = "select * from medications where profileid = "
                    + UMHealthSuiteUtility.getSelectedProfile().getProfileID()
                    + " order by createddate";
            cursor = db.rawQuery(query, null);
            Log.d("HealthSuite.UMMedicationsRepository.getMedicationsForCurrentProfile", "Executed query: " + query);

            // These locals are declared once outside the loop and overwritten for each row.
            UMMedication medication = null;

            int medicationid;
            String createddate;
            int profileid;
            String medicationname;
            String strength;
            String strengthunit;
            String dose;
            String doseunit;
            String intakemethod;
            String intakecount;
            int intakereason;
            int doctorid;
            String startdate;
            String enddate;
            String prescriptioninstructions;
            String notes;

            SimpleDateFormat sdf = null;

            ArrayList<UMMedication> list = new ArrayList<UMMedication>();
            // Each row yields a new entity. Columns are found by name, so their order in the table
            // does not matter, but every named column must exist.
            while (cursor.moveToNext()) {
                medication = new UMMedication();

                medicationid = cursor.getInt(cursor.getColumnIndex("medicationid"));
                createddate = cursor.getString(cursor.getColumnIndex("createddate"));
                profileid = cursor.getInt(cursor.getColumnIndex("profileid"));
                medicationname = cursor.getString(cursor.getColumnIndex("medicationname"));
                strength = cursor.getString(cursor.getColumnIndex("strength"));
                strengthunit = cursor.getString(cursor.getColumnIndex("strengthunit"));
                dose = cursor.getString(cursor.getColumnIndex("dose"));
                doseunit = cursor.getString(cursor.getColumnIndex("doseunit"));
                intakemethod = cursor.getString(cursor.getColumnIndex("intakemethod"));
                intakecount = cursor.getString(cursor.getColumnIndex("intakecount"));
                intakereason = cursor.getInt(cursor.getColumnIndex("intakereason"));
                doctorid = cursor.getInt(cursor.getColumnIndex("doctorid"));
                startdate = cursor.getString(cursor.getColumnIndex("startdate"));
                enddate = cursor.getString(cursor.getColumnIndex("enddate"));
                prescriptioninstructions = cursor.getString(cursor.getColumnIndex("prescriptioninstructions"));
                notes = cursor.getString(cursor.getColumnIndex("notes"));

                // This reverses the add conversion: parse the "yyyy-MM-dd HH:mm:ss" text and
                // format it in the display pattern. If that pattern has no time fields, the stored
                // midnight drops out. A value that does not parse is logged and kept in stored
                // form instead of failing the whole read.
                if (startdate != null && startdate.trim().length() > 0) {
                    try {
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = sdf.parse(startdate);

                        Calendar c = Calendar.getInstance();
                        c.clear();
                        c.setTime(date);

                        // A new formatter is built for each date, so no formatter state carries
                        // over from one row to the next.
                        sdf = new SimpleDateFormat(dateFormat, Locale.US);
                        startdate = sdf.format(c.getTime());
                    } catch (ParseException t) {
                        String msg = (t.getMessage() != null && t.getMessage().trim()
                                .length() > 0) ? t.getMessage() : t.toString();
                        Log.e("HealthSuite.UMMedicationsRepository.getMedicationsForCurrentProfile", msg, t);
                    }
                }

                if (enddate != null && enddate.trim().length() > 0) {
                    try {
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = sdf.parse(enddate);

                        Calendar c = Calendar.getInstance();
                        c.clear();
                        c.setTime(date);

                        sdf = new SimpleDateFormat(dateFormat, Locale.US);
                        enddate = sdf.format(c.getTime());
                    } catch (ParseException t) {
                        String msg = (t.getMessage() != null && t.getMessage().trim()
                                .length() > 0) ? t.getMessage() : t.toString();
                        Log.e("HealthSuite.UMMedicationsRepository.getMedicationsForCurrentProfile", msg, t);
                    }
                }

                // createddate is passed through in its stored form, unlike the start and end
                // dates.
                medication.setCreatedDate(createddate);
                medication.setDoctorID(doctorid);
                medication.setDose(dose);
                medication.setDoseUnit(doseunit);
                medication.setEndDate(enddate);
                medication.setIntakeCount(intakecount);
                medication.setIntakeMethod(intakemethod);
                medication.setIntakeReason(intakereason);
                medication.setMedicationID(medicationid);
                medication.setMedicationName(medicationname);
                medication.setNotes(notes);
                medication.setPrescriptionInstructions(prescriptioninstructions);
                medication.setProfileID(profileid);
                medication.setStartDate(startdate);
                medication.setStrength(strength);
                medication.setStrengthUnit(strengthunit);

                list.add(medication);
            }
            // Cursor, database and helper are closed in that order and nulled, so the finally
            // block does not repeat the work.
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
            cursor = null;

            if (db != null && db.isOpen()) {
                db.close();
            }
            db = null;

            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = null;

            // The array is sized from the list, so an empty result gives a zero-length array.
            medications = new UMMedication[list.size()];
            medications = list.toArray(medications);
        } finally {
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return medications;
    }

    /**
     * Gets the list of master records for medicatons.
     *
     * @param ctx the {@link android.content.Context} objects.
     * @return array with medication names.
     */
    public static synchronized String[] getMedicationList(Context ctx) {
        // Returns every name in the master list in entryname order, including names no medication
        // row uses any more. The array has length zero when the list is empty.
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getReadableDatabase();
            String query = "select entryname from medications_list order by entryname";
            cursor = db.rawQuery(query, null);
            Log.d("HealthSuite.UMMedicationsRepository.getMedicationList", "Executed query: " + query);

            ArrayList<String> list = new ArrayList<String>();
            String entryname;
            while (cursor.moveToNext()) {
                // Each row holds one name, read through the single selected column.
                entryname = cursor.getString(cursor.getColumnIndex("entryname"));
                list.add(entryname);
            }
            // Resources are closed before the array is built, so the return inside try leaves the
            // finally block nothing to do on success.
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
            cursor = null;

            if (db != null && db.isOpen()) {
                db.close();
            }
            db = null;

            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = null;

            // toArray fills the given array in place because it is exactly the list's size.
            String[] list_array = new String[list.size()];
            list_array = list.toArray(list_array);
            return list_array;
        } finally {
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Gets the medications report.
     *
     * @param criteria details.
     * @param ctx      the {@link android.content.Context} object.
     * @return the array of medications that satisfies our criteria.
     */
    public static synchronized UMMedication[] getReport(UMMedicationReportCriteria criteria, Context ctx) {
        // Builds a query for one profile, narrowed by the criteria, binding text values and
        // appending numeric ids. Each row is then mapped the same way as in
        // getMedicationsForCurrentProfile. The profile comes from the criteria, not from the
        // selected profile, and the query has no order by clause, so row order is whatever SQLite
        // returns.
        UMHealthSuiteDB dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new UMHealthSuiteDB(ctx);
            db = dbHelper.getReadableDatabase();

            // The display pattern is used only to format dates on the way out; the criteria dates
            // are not converted.
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);

            // Each filter that is set adds an "and" condition, so it narrows the result. With only
            // the profile id set, the report lists all of that profile's medications.
            StringBuffer query = new StringBuffer("select * from medications where profileid = ")
                    .append(criteria.getProfileID());

            ArrayList<String> args = new ArrayList<String>();

            // The criterion is bound as given, with no trimming, while add and edit store names
            // trimmed. Letter case is ignored, as the master list and the criteria screen do.
            if (criteria.getMedicationName() != null) {
                // A non-null but empty name still adds this condition, and then matches only rows
                // whose name is empty.
                query = query.append(" and lower ( medicationname ) = lower ( ? ) ");
                args.add(criteria.getMedicationName());
            }

            // Zero or negative ids mean no filter on that column. Since add and edit store such
            // ids as NULL, and NULL never equals a positive id, a positive filter leaves those
            // rows out.
            if (criteria.getIntakeReasonID() > 0) {
                query = query.append(" and intakereason = ")
                        .append(criteria.getIntakeReasonID());
            }

            if (criteria.getPrescribedByID() > 0) {
                query = query.append(" and doctorid = ").append(criteria.getPrescribedByID());
            }

            // A date range applies only when both bounds are set; a single bound is ignored.
            // BETWEEN includes both ends and compares the bound strings with the stored
            // "yyyy-MM-dd HH:mm:ss" text, so the bounds must be in that storage form, not the
            // display pattern, to select by date. A start date stored at midnight on the upper
            // bound's day matches when the bound is that same midnight value.
            if (criteria.getStartDateFrom() != null && criteria.getStartDateTo() != null) {
                query = query.append(" and startdate between ? and ? ");
                args.add(criteria.getStartDateFrom());
                args.add(criteria.getStartDateTo());
            }

            // The end-date range follows the same rule, and both ranges can apply at once.
            if (criteria.getEndDateFrom() != null && criteria.getEndDateTo() != null) {
                query = query.append(" and enddate between ? and ? ");
                args.add(criteria.getEndDateFrom());
                args.add(criteria.getEndDateTo());
            }

            // Bound values are consumed in the order their placeholders were appended: name first,
            // then the start range, then the end range.
            cursor = db.rawQuery(query.toString(), args.toArray(new String[args.size()]));
            Log.d("HealthSuite.UMMedicationsRepository.getReport", "Executed query: " + query);

            UMMedication medication = null;

            int medicationid;
            String createddate;
            int profileid;
            String medicationname;
            String strength;
            String strengthunit;
            String dose;
            String doseunit;
            String intakemethod;
            String intakecount;
            int intakereason;
            int doctorid;
            String startdate;
            String enddate;
            String prescriptioninstructions;
            String notes;

            SimpleDateFormat sdf = null;

            ArrayList<UMMedication> list = new ArrayList<UMMedication>();
            // The mapping matches the current-profile read, including keeping a stored date as it
            // is when it fails to parse.
            while (cursor.moveToNext()) {
                medication = new UMMedication();

                medicationid = cursor.getInt(cursor.getColumnIndex("medicationid"));
                createddate = cursor.getString(cursor.getColumnIndex("createddate"));
                profileid = cursor.getInt(cursor.getColumnIndex("profileid"));
                medicationname = cursor.getString(cursor.getColumnIndex("medicationname"));
                strength = cursor.getString(cursor.getColumnIndex("strength"));
                strengthunit = cursor.getString(cursor.getColumnIndex("strengthunit"));
                dose = cursor.getString(cursor.getColumnIndex("dose"));
                doseunit = cursor.getString(cursor.getColumnIndex("doseunit"));
                intakemethod = cursor.getString(cursor.getColumnIndex("intakemethod"));
                intakecount = cursor.getString(cursor.getColumnIndex("intakecount"));
                intakereason = cursor.getInt(cursor.getColumnIndex("intakereason"));
                doctorid = cursor.getInt(cursor.getColumnIndex("doctorid"));
                startdate = cursor.getString(cursor.getColumnIndex("startdate"));
                enddate = cursor.getString(cursor.getColumnIndex("enddate"));
                prescriptioninstructions = cursor.getString(cursor.getColumnIndex("prescriptioninstructions"));
                notes = cursor.getString(cursor.getColumnIndex("notes"));

                // The stored date is turned into the display pattern, and a parse failure is only
                // logged, so one bad row does not stop the report.
                if (startdate != null && startdate.trim().length() > 0) {
                    try {
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = sdf.parse(startdate);

                        Calendar c = Calendar.getInstance();
                        c.clear();
                        c.setTime(date);

                        sdf = new SimpleDateFormat(dateFormat, Locale.US);
                        startdate = sdf.format(c.getTime());
                    } catch (ParseException t) {
                        String msg = (t.getMessage() != null && t.getMessage().trim()
                                .length() > 0) ? t.getMessage() : t.toString();
                        Log.e("HealthSuite.UMMedicationsRepository.getReport", msg, t);
                    }
                }

                if (enddate != null && enddate.trim().length() > 0) {
                    try {
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date date = sdf.parse(enddate);

                        Calendar c = Calendar.getInstance();
                        c.clear();
                        c.setTime(date);

                        sdf = new SimpleDateFormat(dateFormat, Locale.US);
                        enddate = sdf.format(c.getTime());
                    } catch (ParseException t) {
                        String msg = (t.getMessage() != null && t.getMessage().trim()
                                .length() > 0) ? t.getMessage() : t.toString();
                        Log.e("HealthSuite.UMMedicationsRepository.getReport", msg, t);
                    }
                }

                // createddate stays in stored form, while the start and end dates are now in the
                // display pattern.
                medication.setCreatedDate(createddate);
                medication.setDoctorID(doctorid);
                medication.setDose(dose);
                medication.setDoseUnit(doseunit);
                medication.setEndDate(enddate);
                medication.setIntakeCount(intakecount);
                medication.setIntakeMethod(intakemethod);
                medication.setIntakeReason(intakereason);
                medication.setMedicationID(medicationid);
                medication.setMedicationName(medicationname);
                medication.setNotes(notes);
                medication.setPrescriptionInstructions(prescriptioninstructions);
                medication.setProfileID(profileid);
                medication.setStartDate(startdate);
                medication.setStrength(strength);
                medication.setStrengthUnit(strengthunit);

                list.add(medication);
            }
            // Resources are closed early and nulled, so the finally block only cleans up after an
            // exception.
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
            cursor = null;

            if (db != null && db.isOpen()) {
                db.close();
            }
            db = null;

            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = null;

            // The result is zero-length when no row matches the criteria, never null.
            UMMedication[] medications = new UMMedication[list.size()];
            medications = list.toArray(medications);
            return medications;
        } finally {
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }
}
