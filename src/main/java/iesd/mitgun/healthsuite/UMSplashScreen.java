package iesd.mitgun.healthsuite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMUserProfile;
import iesd.mitgun.healthsuite.repo.UMUserProfileRepository;
import iesd.mitgun.healthsuite.ui.UMCreateProfile;
import iesd.mitgun.healthsuite.ui.UMMainScreen;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

/**
 * Splash screen class.
 */
public class UMSplashScreen extends Activity implements Runnable
{
	/**
	 * Handler object.
	 */
	private Handler handler = null;
	
	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState Bundle object holding the previously saved state.
	 */
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		handler = new Handler();
		// run() is posted to a Handler on the main thread, so it fires about 3000 ms from here,
		// and never before the setup below returns, because that setup runs on the same thread.
		handler.postDelayed(this, 3000L);

		//create database
		UMHealthSuiteDB.initialize(this);
		
		//database patch.
		UMHealthSuiteDB.applyInsurancePatch(this);
		
		//start analytics engine.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	/**
	 * Called when the activity is stopped.
	 */
	protected void onStop()
	{
		super.onStop();
		
		//stop analytics engine.
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}
	
	/**
	 * Called when the activity is destroyed: a recreated splash posts its own run().
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(this);
	}
	
	/**
	 * Called when the back button is pressed.
	 */
	public void onBackPressed()
	{
		//do nothing.
	}
	
	/**
	 * Called after the splash delay to kick off the first screen.
	 */
	public void run()
	{
		// With no stored profile the user must create one first. Otherwise the default profile
		// becomes the selected one and the main screen opens.
		if ( !UMUserProfileRepository.hasProfileEntries(this) )
		{
			//create profile screen
			startActivity(new Intent(this , UMCreateProfile.class));
		}
		else
		{
			//main screen.
			UMUserProfile profile = UMUserProfileRepository.getDefaultProfile(this);
			// The selection is stored before the main screen is started, so it is already set when
			// that screen opens.
			UMHealthSuiteUtility.setSelectedProfile(profile);
			startActivity(new Intent(this , UMMainScreen.class));			
		}	
		// Finishing takes the splash off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
