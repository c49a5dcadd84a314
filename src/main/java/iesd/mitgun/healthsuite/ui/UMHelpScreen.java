/*
 * Shows a static help page whose header and intro labels get the bold typeface and whose body and
 * bullet texts get the default one. The analytics engine is started when the screen is created or
 * restarted and stopped in onStop, so each start is paired with a stop.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

public class UMHelpScreen extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		init();
	}
	
	private void init()
	{
		// Started here for the first creation; onRestart covers returns after onStop has stopped
		// it.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		Typeface bf = UMHealthSuiteUtility.getBoldFont(this);
		Typeface df = UMHealthSuiteUtility.getDefaultFont(this);
		
		findTextView(R.id.header).setTypeface(bf);
		findTextView(R.id.helpIntroLabel).setTypeface(bf);
		findTextView(R.id.helpIntroTextLabel).setTypeface(df);
		findTextView(R.id.helpIntroTextLabel2).setTypeface(df);
		findTextView(R.id.bulletText).setTypeface(df);
		findTextView(R.id.bulletText2).setTypeface(df);
		findTextView(R.id.bulletText3).setTypeface(df);
		findTextView(R.id.bulletText4).setTypeface(df);
		findTextView(R.id.bulletText5).setTypeface(df);
		findTextView(R.id.helpMainScreenIntroHeaderText).setTypeface(bf);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	/**
	 * The cast assumes every id passed refers to a TextView; any other view type throws
	 * ClassCastException.
	 */
	private final TextView findTextView(int id) { return (TextView) findViewById(id); }
	
	@Override
	public void onClick(View v) 
	{
		
	}

}
