/*
 * Writes insurance records to the insurance table of the app's SQLite database. addInsurance
 * inserts a new row and editInsurance rewrites an existing row by its id. On each call, a method
 * opens a fresh UMHealthSuiteDB helper and writable database, reads every field from the
 * UMInsurance, converts dates from the user's configured pattern to yyyy-MM-dd HH:mm:ss, maps
 * blank optional values to NULL, runs one statement and closes both handles. Both methods are
 * static and synchronized, so they share the class lock and at most one runs at a time within a
 * process.
 */
package iesd.mitgun.healthsuite.repo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMInsurance;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Insurance repository to handle persistence of insurance records
 *
 */
public class UMInsuranceRepository {

    /**
     * Only static methods exist here, so the constructor has no work. Being protected, it keeps
     * code in other packages from creating instances except through a subclass.
     */
    protected UMInsuranceRepository() {

    }

    /**
     * Inserts one row built from insurance, stamping createddate with SQLite's local current time
     * and leaving insuranceid to the table. planName and coverageType are required: they are
     * trimmed without a null check, so a null throws NullPointerException before anything is
     * written.
     */
    public static synchronized void addInsurance(UMInsurance insurance, Context ctx) {
        UMHealthSuiteDB healthSuiteDB = null;
        SQLiteDatabase db = null;
        try {
            // The user's date pattern is read first; dateStarted and expiryDate are expected to
            // arrive in this pattern.
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
            healthSuiteDB = new UMHealthSuiteDB(ctx);
            // Each call opens its own connection and closes it before returning, so no database
            // handle is kept between calls.
            db = healthSuiteDB.getWritableDatabase();

            int profileID = insurance.getProfileID();
            String planName = insurance.getPlanName();
            String coverageType = insurance.getCoverageType();
            String policyNo = insurance.getPolicyNo();
            String groupNo = insurance.getGroupNo();
            String planCode = insurance.getPlanCode();
            String dateStarted = insurance.getDateStarted();
            String expiryDate = insurance.getExpiryDate();
            double deductibleAmount = insurance.getDeductibleAmount();
            String insuranceCompany = insurance.getInsuranceCompany();
            String insuranceCompanyAddress1 = insurance.getInsuranceCompanyAddress1();
            String insuranceCompanyAddress2 = insurance.getInsuranceCompanyAddress2();
            String insuranceCompanyAddress3 = insurance.getInsuranceCompanyAddress3();
            String insuranceCompanyPhone = insurance.getInsuranceCompanyPhone();
            String insuranceCompanyEmail = insurance.getInsuranceCompanyEmail();
            String insuranceCompanyContactPerson = insurance.getInsuranceCompanyContactPerson();
            boolean isPrimary = insurance.isPrimaryInsurance();
            String notes = insurance.getNotes();

            // convert to database-ready formats
            Date date = null;
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
            // Stored dates use the same yyyy-MM-dd HH:mm:ss layout that SQLite's datetime()
            // produces for createddate.
            SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // The value list below must follow this column list position by position. A column
            // added or moved here needs its value appended at the same place. Every value ends
            // with a comma separator except notes, which is last.
            StringBuffer query = new StringBuffer("insert into insurance ")
                    .append("( ")
                    .append("createddate , ")
                    .append("profileid , ")
                    .append("planname , ")
                    .append("coveragetype , ")
                    .append("policyno , ")
                    .append("groupno , ")
                    .append("plancode , ")
                    .append("datestarted , ")
                    .append("expirydate , ")
                    .append("deductibleamount , ")
                    .append("insurancecompany , ")
                    .append("insurancecompanyaddress1 , ")
                    .append("insurancecompanyaddress2 , ")
                    .append("insurancecompanyaddress3 , ")
                    .append("insurancecompanyphone , ")
                    .append("insurancecompanyemail , ")
                    .append("insurancecompanycontactperson , ")
                    .append("isprimary , ")
                    .append("notes ")
                    .append(") ")
                    .append("values ( ")
                    .append("datetime ( \"now\" , \"localtime\" ) , ")
                    .append(profileID).append(" , ")
                    .append("'").append(UMHealthSuiteUtility.dbEncode(planName.trim())).append("' , ")
                    .append("'").append(UMHealthSuiteUtility.dbEncode(coverageType.trim())).append("' , ");
            // Optional text fields all follow one rule: null, empty or whitespace-only becomes
            // NULL, and anything else is trimmed, passed through dbEncode and wrapped in single
            // quotes. For example, a policy number with surrounding spaces is stored without them,
            // and one made only of spaces is stored as NULL.
            if(policyNo != null && policyNo.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(policyNo.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(groupNo != null && groupNo.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(groupNo.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(planCode != null && planCode.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(planCode.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            // The blank check uses a trimmed copy, but parse receives the string as given. The
            // parsed date is rewritten in the database layout, and a pattern with no time fields
            // yields a time part of 00:00:00.
            if(dateStarted != null && dateStarted.trim().length() > 0) {
                try {
                    date = dateFormatter.parse(dateStarted);
                    String startDate = dbDateFormatter.format(date);
                    query.append("'").append(UMHealthSuiteUtility.dbEncode(startDate.trim())).append("' , ");
                }
                catch(Throwable e) {
                    // Any conversion failure is rethrown unchecked. Because execSQL has not run
                    // yet, no row is inserted, and the finally block still closes the database.
                    throw new RuntimeException(e);
                }
            }
            else {
                query.append("NULL , ");
            }
            if(expiryDate != null && expiryDate.trim().length() > 0) {
                try {
                    date = dateFormatter.parse(expiryDate);
                    String dateExpired = dbDateFormatter.format(date);
                    query.append("'").append(UMHealthSuiteUtility.dbEncode(dateExpired.trim())).append("' , ");
                }
                catch(Throwable e) {
                    throw new RuntimeException(e);
                }
            }
            else {
                query.append("NULL , ");
            }
            // A negative amount is stored as NULL, while zero and above are written as numbers.
            // The double is appended in Java's text form, so an amount of 250 appears as 250.0 in
            // the SQL.
            if(deductibleAmount >= 0) {
                query.append(deductibleAmount).append(" , ");
            }
            else {
                query.append("NULL , ");
            }
            if(insuranceCompany != null && insuranceCompany.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(insuranceCompany.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(insuranceCompanyAddress1 != null && insuranceCompanyAddress1.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(insuranceCompanyAddress1.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(insuranceCompanyAddress2 != null && insuranceCompanyAddress2.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(insuranceCompanyAddress2.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(insuranceCompanyAddress3 != null && insuranceCompanyAddress3.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(insuranceCompanyAddress3.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(insuranceCompanyPhone != null && insuranceCompanyPhone.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(insuranceCompanyPhone.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(insuranceCompanyEmail != null && insuranceCompanyEmail.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(insuranceCompanyEmail.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }
            if(insuranceCompanyContactPerson != null && insuranceCompanyContactPerson.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(insuranceCompanyContactPerson.trim())).append("' , ");
            }
            else {
                query.append("NULL , ");
            }

            // SQLite has no boolean type, so the flag is stored as 1 or 0.
            query.append((isPrimary) ? 1 : 0).append(" , ");

            // notes is the last value, so both branches close the value list instead of adding a
            // comma.
            if(notes != null && notes.trim().length() > 0) {
                query.append("'").append(UMHealthSuiteUtility.dbEncode(notes.trim())).append("' ) ");
            }
            else {
                query.append("NULL ) ");
            }

            // execSQL returns nothing, so the new row's id is not passed back to the caller.
            db.execSQL(query.toString());
            Log.i("HealthSuite.UMInsuranceRepository.addInsurance", "Executed query: " + query);
            // On success both handles are closed here and set to null, so the finally block skips
            // them. If an exception occurs, the finally block closes whichever handle was opened.
            if (db != null) {
                if (db.isOpen()) {
                    db.close();
                }
                db = null;
            }
            if (healthSuiteDB != null) {
                healthSuiteDB.close();
                healthSuiteDB = null;
            }
        } finally {
            // Runs on every exit. The null checks cover a failure that happens before the helper
            // or the database was obtained.
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (healthSuiteDB != null) {
                healthSuiteDB.close();
            }
        }
    }

    /**
     * Rewrites every editable column of the row whose insuranceid equals
     * insurance.getInsuranceID(), leaving profileid and createddate unchanged. If no row has that
     * id, nothing changes and no error is raised. planName and coverageType must be non-null, and
     * a blank optional value clears its column to NULL.
     */
    public static synchronized void editInsurance(UMInsurance insurance, Context ctx) {
        UMHealthSuiteDB healthSuiteDB = null;
        SQLiteDatabase db = null;
        try {
            String dateFormat = UMHealthSuiteUtility.getDateFormat(ctx);
            healthSuiteDB = new UMHealthSuiteDB(ctx);
            db = healthSuiteDB.getWritableDatabase();

            int insuranceID = insurance.getInsuranceID();
            String planName = insurance.getPlanName();
            String coverageType = insurance.getCoverageType();
            String policyNo = insurance.getPolicyNo();
            String groupNo = insurance.getGroupNo();
            String planCode = insurance.getPlanCode();
            String dateStarted = insurance.getDateStarted();
            String expiryDate = insurance.getExpiryDate();
            double deductibleAmount = insurance.getDeductibleAmount();
            String insuranceCompany = insurance.getInsuranceCompany();
            String insuranceCompanyAddress1 = insurance.getInsuranceCompanyAddress1();
            String insuranceCompanyAddress2 = insurance.getInsuranceCompanyAddress2();
            String insuranceCompanyAddress3 = insurance.getInsuranceCompanyAddress3();
            String insuranceCompanyPhone = insurance.getInsuranceCompanyPhone();
            String insuranceCompanyEmail = insurance.getInsuranceCompanyEmail();
            String insuranceCompanyContactPerson = insurance.getInsuranceCompanyContactPerson();
            boolean isPrimary = insurance.isPrimaryInsurance();
            String notes = insurance.getNotes();

            // Same two formats as addInsurance, so an edited date is stored in the same layout as
            // an inserted one.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
            SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // The first five columns are set with literals in the SQL text; the remaining columns
            // are bound to placeholders further down.
            StringBuffer query = new StringBuffer("update insurance set ")
                    .append("planname = '").append(UMHealthSuiteUtility.dbEncode(planName.trim())).append("' , ")
                    .append("coveragetype = '").append(UMHealthSuiteUtility.dbEncode(coverageType.trim())).append("' , ");
            if(policyNo != null && policyNo.trim().length() > 0) {
                query.append("policyno = '").append(UMHealthSuiteUtility.dbEncode(policyNo.trim())).append("' , ");
            }
            else {
                query.append("policyno = NULL , ");
            }
            if(groupNo != null && groupNo.trim().length() > 0) {
                query.append("groupno = '").append(UMHealthSuiteUtility.dbEncode(groupNo.trim())).append("' , ");
            }
            else {
                query.append("groupno = NULL , ");
            }
            if(planCode != null && planCode.trim().length() > 0) {
                query.append("plancode = '").append(UMHealthSuiteUtility.dbEncode(planCode.trim())).append("' , ");
            }
            else {
                query.append("plancode = NULL , ");
            }
            // There are 13 placeholders, and args must hold exactly 13 values in this order: two
            // dates, the deductible, seven company fields, notes, isprimary, and last the id for
            // the where clause.
            query.append("datestarted = ? , expirydate = ? , deductibleamount = ? , insurancecompany = ? , ")
                    .append("insurancecompanyaddress1 = ? , insurancecompanyaddress2 = ? , insurancecompanyaddress3 = ? , ")
                    .append("insurancecompanyphone = ? , insurancecompanyemail = ? , insurancecompanycontactperson = ? , ")
                    .append("notes = ? , isprimary = ? where insuranceid = ? ");

            // The other fields go in as parameters, converted as addInsurance does; blanks become NULL.
            ArrayList<Object> args = new ArrayList<Object>();
            // Both dates go through one loop, so dateStarted always lands in args before
            // expiryDate, matching the placeholder order. A parse failure aborts before execSQL
            // and leaves the row as it was.
            for(String d : new String[] {dateStarted, expiryDate}) {
                if(d != null && d.trim().length() > 0) {
                    try {
                        args.add(dbDateFormatter.format(dateFormatter.parse(d)));
                    }
                    catch(Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
                else {
                    args.add(null);
                }
            }
            // A null argument binds as SQL NULL, so a negative amount clears the column just as
            // addInsurance leaves it NULL.
            args.add((deductibleAmount >= 0) ? deductibleAmount : null);
            // notes is last in this array so that it lines up with its placeholder, which follows
            // the seven company placeholders. Bound values need no quoting, so these are only
            // trimmed and are not passed through dbEncode.
            for(String s : new String[] {insuranceCompany, insuranceCompanyAddress1, insuranceCompanyAddress2, insuranceCompanyAddress3,
                    insuranceCompanyPhone, insuranceCompanyEmail, insuranceCompanyContactPerson, notes}) {
                args.add((s != null && s.trim().length() > 0) ? s.trim() : null);
            }
            // isprimary is bound as 1 or 0, and the id goes last for the where clause.
            args.add((isPrimary) ? 1 : 0);
            args.add(insuranceID);

            // toArray supplies the Object array whose elements execSQL binds to the placeholders
            // in order.
            db.execSQL(query.toString(), args.toArray());
            // The logged text shows the placeholders, not the bound values.
            Log.i("HealthSuite.UMInsuranceRepository.editInsurance", "Executed query: " + query);
            // Closing mirrors addInsurance: each handle is set to null after closing, so the
            // finally block does not close it again.
            if (db != null) {
                if (db.isOpen()) {
                    db.close();
                }
                db = null;
            }
            if (healthSuiteDB != null) {
                healthSuiteDB.close();
                healthSuiteDB = null;
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (healthSuiteDB != null) {
                healthSuiteDB.close();
            }
        }
    }
}
