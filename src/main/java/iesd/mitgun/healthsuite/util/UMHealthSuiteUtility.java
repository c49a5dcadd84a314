package iesd.mitgun.healthsuite.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;

import iesd.mitgun.healthsuite.entities.UMApplicationSettings;
import iesd.mitgun.healthsuite.entities.UMUserProfile;

/**
 * Contains  utility methods and variables used throughout the health record 
 * management system
 * 
 * 
 */
public class UMHealthSuiteUtility {
	
	/**
	 * Version of health suite
	 */
	public static final String VERSION="1.1.1";
	
	/**
	 * Single process-wide profile shared by every activity; null until setSelectedProfile is
	 * called, and access is not synchronized.
	 */
	private static UMUserProfile selectedProfile=null;
	/**
	 * Extra name for type of edit in the activity
	 */
	public static final String EXTRA_TYPE_EDIT_RECORD = "iesd.mitgun.healthsuite.util.Mode";
	
	/**
	 * Extra name for type of edit  user profile in the activity
	 */
	public static final String EXTRA_TYPE_EDITED_USER_PROFILE = "iesd.mitgun.healthsuite.util.EditedProfileObject";
	

	/**
	 * Creates a new instance of UMHealthSuiteUtility.
	 */
	protected UMHealthSuiteUtility() {

	}
	

	/**
	 * Gets the default font for the application
	 * 
	 * @param ctx The context object
	 * @return Retrieved font
	 */
	public static Typeface getDefaultFont(Context ctx) {
		// Builds a new Typeface on every call, and createFromAsset throws if the file is absent
		// from the assets folder.
		return  Typeface.createFromAsset(ctx.getAssets(), "fonts/DroidSans.ttf");
	}

	/**
	 * Gets the bold font for the application
	 * 
	 * @param ctx The context object
	 * @return Retrieved font
	 */
	public static Typeface getBoldFont(Context ctx) {
		return  Typeface.createFromAsset(ctx.getAssets(), "fonts/DroidSans-Bold.ttf");
	}

	/**
	 * Asks the user to confirm an operation in a Yes/No dialog
	 * 
	 * @param confirmMessage Text to confirm the operation
	 * @param operationName Name of the operation
	 * @param ctx Context of the operation
	 * @param okOperation Operation to be performed if user selects Yes
	 * @param cancelOperation Operation to be performed if user selects no.
	 */
	public static  void confirm(Object confirmMessage,Object operationName,
			Context ctx,OnClickListener okOperation,OnClickListener cancelOperation){

		// Both message arguments must be non-null because toString() is called on them.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder = builder.setTitle(operationName.toString());
		// The back button cannot dismiss the dialog, so the user has to pick Yes or No.
		builder = builder.setCancelable(false);

		AlertDialog alert = builder.setMessage(confirmMessage.toString())
				.setPositiveButton("Yes", okOperation)
				.setNegativeButton("No",cancelOperation).create();
		alert.show();
	}

	/**
	 * Displays error message in a dialog
	 * 
	 * @param errorMessage The text message of the error
	 * @param ctx The context of the activity
	 */
	public static void showError(Object errorMessage,Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder = builder.setTitle("Error");
		builder = builder.setCancelable(false);

		builder = builder.setMessage(errorMessage.toString());

		AlertDialog alert = builder.setPositiveButton("OK",new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {		
				dialog.dismiss();								
			}
		}).create();	

		// Must come before show(), since window features can't be requested once the dialog
		// content is installed.
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}


	/**
	 * Displays success message in a dialog
	 * 
	 * @param successMessage The text message of hte success
	 * @param ctx The activity that calls the method
	 */
	public static void showSuccess(Object successMessage,Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder = builder.setTitle("Success");
		builder = builder.setCancelable(false);

		builder = builder.setMessage(successMessage.toString());

		AlertDialog alert = builder.setPositiveButton("OK",new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {		
				dialog.cancel();								
			}
		}).create();		

		alert.show();
	}
	

	  /**
	   * Starts Google Analytics tracking for the activity, unless disabled in the settings
	   *
	   * @param  act  The parent activity that initializes the Google Analytics
	   * engine
	   */
	  public static synchronized void startAnalyticsEngine(Activity act) {
	    // Catches everything so an analytics failure never breaks the activity lifecycle; the
	    // error is only logged.
	    try {
	      UMApplicationSettings settings = UMApplicationSettings
	                                    .getApplicationSettings(act);

	      // When no settings can be loaded, tracking defaults to on.
	      if (settings != null) {
	        boolean analyticsEnabled = settings.isAnalyticsEnabled();

	        if (true == analyticsEnabled) {
	          EasyTracker.getInstance().activityStart(act);
	        }
	      } else {
	        EasyTracker.getInstance().activityStart(act);
	      }
	    } catch (Throwable t) {
	      // Falls back to toString() when the message is null or blank, so the log line always
	      // names the error.
	      String msg = ((t.getMessage() != null) && (t.getMessage().trim().length() > 0))
	        ? t.getMessage()
	        : t.toString();
	      Log.e("UMHealthSuiteUtility.startAnalyticsEngine", msg, t);
	    }
	  }

	  /**
	   * Stops Google Analytics tracking for the activity, unless disabled in the settings
	   *
	   * @param  act  The parent activity that initializes the Google Analytics
	   * engine
	   */
	  public static synchronized void stopAnalyticsEngine(Activity act) {
	    try {
	      UMApplicationSettings settings = UMApplicationSettings
	                                    .getApplicationSettings(act);

	      // Uses the same test as startAnalyticsEngine so that start and stop calls stay paired
	      // for the same setting.
	      if (settings != null) {
	        boolean analyticsEnabled = settings.isAnalyticsEnabled();

	        if (true == analyticsEnabled) {
	          EasyTracker.getInstance()
	                     .activityStop(act);
	        }
	      } else {
	        EasyTracker.getInstance()
	                   .activityStop(act);
	      }
	    } catch (Throwable t) {
	      String msg = ((t.getMessage() != null) && (t.getMessage().trim().length() > 0))
	        ? t.getMessage()
	        : t.toString();
	      Log.e("UMHealthSuiteUtility.stopAnalyticsEngine", msg, t);
	    }
	  }


	
	  /**
	 * @return the selectedProfile
	 */
	public static UMUserProfile getSelectedProfile() {
		return selectedProfile;
	}


	
	/**
	 * @param selectedProfile the selectedProfile to set
	 */
	public static void setSelectedProfile(UMUserProfile selectedProfile) {
		UMHealthSuiteUtility.selectedProfile = selectedProfile;
	}


	

	  /**
	   * Encode the string value for inserting into database.
	   *
	   * @param  str  the string value to encode
	   *
	   * @return  Encoded string value
	   */
	  public static synchronized String dbEncode(String str) {
	    // Doubles each single quote to match SQL string-literal rules, e.g. "O'Brien" becomes
	    // "O''Brien"; the caller still wraps the result in quotes, and a null argument throws
	    // NullPointerException.
	    return str.replace("'", "''");
	  }
	  
	  public static String getDateFormat(Context ctx)
	  {
		  String format;
		  // The settings object is used without a null check, so settings must be available here.
		  UMApplicationSettings appSettings = UMApplicationSettings.getApplicationSettings(ctx);
		  format = appSettings.getDateFormat();
		  return format;
	  }
}
