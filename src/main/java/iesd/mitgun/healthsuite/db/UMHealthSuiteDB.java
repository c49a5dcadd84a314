/*
 * Creates and opens the app's single SQLite database file through Android's SQLiteOpenHelper. At
 * schema version 1, onCreate runs the table statements in array order the first time the file is
 * opened, and onUpgrade runs nothing. initialize opens and closes a readable handle only to force
 * that creation step. applyInsurancePatch adds the insurance table afterwards through a writable
 * handle. Each static helper builds its own helper instance, so no connection is held between
 * calls.
 */
package iesd.mitgun.healthsuite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UMHealthSuiteDB extends SQLiteOpenHelper{

	/**
	 * Raising this sends existing databases to onUpgrade, which runs no statements, so tables
	 * added to TABLES_DDL would not be created on those installs.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Every instance of this class opens this same file, so initialize and applyInsurancePatch
	 * work on one shared schema.
	 */
	private static final String DATABASE_NAME = "hs.db";
	
	/**
	 * Fourteen statements, each with IF NOT EXISTS, so running one again leaves an existing table
	 * unchanged. Child tables store profileid as a plain INTEGER NOT NULL with no foreign-key
	 * clause, so the schema does not reject rows that point at a missing profile.
	 */
	private final String[] TABLES_DDL = {
			"CREATE  TABLE  IF NOT EXISTS profile (profileid INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , createddate DATETIME NOT NULL , profilename TEXT NOT NULL UNIQUE , firstname TEXT NOT NULL , middlename TEXT, lastname TEXT NOT NULL , dateofbirth DATETIME NOT NULL , country TEXT NOT NULL , state TEXT, postalcode TEXT, gender TEXT, emailaddress TEXT, contactphone TEXT , bloodtype TEXT , isdefault INTEGER DEFAULT 1 )",
			"CREATE  TABLE  IF NOT EXISTS \"medical_conditions\" (\"conditionid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"conditionname\" TEXT NOT NULL , \"conditionstatus\" INTEGER NOT NULL , \"startdate\" DATETIME, \"enddate\" DATETIME, \"notes\" TEXT)",
			"CREATE  TABLE  IF NOT EXISTS \"medical_condition_list\" (\"entryid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"entryname\" TEXT NOT NULL )",
			"CREATE  TABLE  IF NOT EXISTS \"medical_allergies_list\" (\"entryid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"entryname\" TEXT NOT NULL )",
			"CREATE  TABLE  IF NOT EXISTS \"allergies\" (\"allergyid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"allergyname\" TEXT NOT NULL , \"allergytype\" TEXT , \"reaction\" TEXT , \"startdate\" DATETIME, \"notes\" TEXT)",
			"CREATE  TABLE  IF NOT EXISTS \"doctors\" (\"doctorid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"doctorname\" TEXT NOT NULL , \"doctortype\" TEXT NOT NULL , \"speciality\" TEXT , \"hospital_clinic\" TEXT , \"address1\" TEXT, \"address2\" TEXT, \"address3\" TEXT, \"phone\" TEXT, \"fax\" TEXT, \"email\" TEXT, \"notes\" TEXT , \"isprimary\" INTEGER NOT NULL  DEFAULT 0 )",
			"CREATE  TABLE  IF NOT EXISTS \"medications_list\" (\"entryid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"entryname\" TEXT NOT NULL )",
			"CREATE  TABLE  IF NOT EXISTS \"medications\" (\"medicationid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"medicationname\" TEXT NOT NULL , \"strength\" TEXT, \"strengthunit\" TEXT, \"dose\" TEXT, \"doseunit\" TEXT, \"intakemethod\" TEXT, \"intakecount\" TEXT, \"intakereason\" INTEGER, \"doctorid\" integer , \"startdate\" DATETIME , \"enddate\" DATETIME , \"prescriptioninstructions\" TEXT , \"notes\" TEXT)",
			"CREATE  TABLE  IF NOT EXISTS \"medical_procedures_surgeries_list\" (\"entryid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"entryname\" TEXT NOT NULL )",
			"CREATE  TABLE  IF NOT EXISTS \"medical_procedures_surgeries\" (\"procedureid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"procedurename\" TEXT NOT NULL , \"reasonid\" INTEGER, \"doctorid\" INTEGER, \"performeddate\" DATETIME, \"nextscheduleddate\" DATETIME, \"notes\" TEXT)",
			"CREATE  TABLE  IF NOT EXISTS \"body_weight\" (\"entryid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"weightdate\" DATETIME NOT NULL , \"weight\" DOUBLE NOT NULL , \"unit\" TEXT NOT NULL , \"notes\" TEXT )",
			"CREATE  TABLE  IF NOT EXISTS \"blood_pressure_measurement\" (\"entryid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"systole\" DOUBLE NOT NULL , \"diastole\" DOUBLE NOT NULL , \"pulserate\" DOUBLE, \"readingdate\" DATETIME NOT NULL , \"readingtime\" TEXT NOT NULL , \"notes\" TEXT)",
			"CREATE  TABLE  IF NOT EXISTS \"emergency_contacts\" (\"contactid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"contactname\" TEXT NOT NULL , \"relation\" TEXT, \"homephone\" TEXT, \"mobile\" TEXT, \"workphone\" TEXT, \"email\" TEXT, \"address1\" TEXT, \"address2\" TEXT, \"address3\" TEXT, \"state\" TEXT, \"postal\" TEXT, \"country\" TEXT, \"notes\" TEXT, \"isprimary\" INTEGER NOT NULL  DEFAULT 0)",
			"CREATE  TABLE  IF NOT EXISTS \"settings\" (\"settingid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"settingdate\" DATETIME NOT NULL , \"key\" TEXT NOT NULL , \"value\" TEXT)"
	};

	/**
	 * Constructing the helper does not open the file; that waits for getReadableDatabase or
	 * getWritableDatabase. The null factory selects the default cursor factory.
	 */
	public UMHealthSuiteDB(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The helper calls this only when the file has no schema version yet, before returning the
	 * first handle.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create tables
		for(String tableDDLStr: TABLES_DDL){
			// A statement that fails throws out of the loop, so later tables are not created and
			// the exception reaches whichever open call triggered onCreate.
			db.execSQL(tableDDLStr);
			// Logs each executed statement at debug level under a fixed tag.
			Log.d("HealthSuite.UMHealthSuiteDB.onCreate","Executed sql: "+tableDDLStr );
		}

	}

	/**
	 * Both version arguments are ignored. While DATABASE_VERSION stays 1, the helper never calls
	 * this.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No upgrade steps are performed
	}

	public static void initialize(Context ctx){
		UMHealthSuiteDB udb = new UMHealthSuiteDB(ctx);
		// The helper instance is discarded after this call, so later callers construct their own
		// to reach the database.
		udb.getReadableDatabase().close();//to trigger the onCreate()/onUpgrade() methods
	}

	/**
	 * Adds the insurance table that UMInsuranceRepository writes. It runs on every start, so it
	 * changes nothing once the table exists.
	 */
	public static void applyInsurancePatch(Context ctx){
		UMHealthSuiteDB udb = new UMHealthSuiteDB(ctx);
		// On a new file this open runs onCreate first, so the base tables exist before the
		// insurance statement below runs.
		SQLiteDatabase db = udb.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS \"insurance\" (\"insuranceid\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"createddate\" DATETIME NOT NULL , \"profileid\" INTEGER NOT NULL , \"planname\" TEXT NOT NULL , \"coveragetype\" TEXT NOT NULL , \"policyno\" TEXT, \"groupno\" TEXT, \"plancode\" TEXT, \"datestarted\" DATETIME, \"expirydate\" DATETIME, \"deductibleamount\" DOUBLE, \"insurancecompany\" TEXT, \"insurancecompanyaddress1\" TEXT, \"insurancecompanyaddress2\" TEXT, \"insurancecompanyaddress3\" TEXT, \"insurancecompanyphone\" TEXT, \"insurancecompanyemail\" TEXT, \"insurancecompanycontactperson\" TEXT, \"isprimary\" INTEGER NOT NULL  DEFAULT 0, \"notes\" TEXT)");
		// Closing the handle and then the helper releases the connection this instance opened,
		// leaving none held open after the patch.
		db.close();
		udb.close();
	}

}
