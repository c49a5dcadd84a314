/*
 * Activity that gives the header, the purpose label and four buttons their fonts, and starts
 * analytics when created or restarted and stops it when stopped. Each button tap is turned into a
 * subject line and sent out as a send intent.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

/**
 * Contact / Feedback screen: each button opens an email, with a subject naming its purpose, in
 * the email client the user picks. No recipient is filled in.
 */
public class UMContactScreen extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		init();
	}

	/**
	 * The analytics started here cover the first visible period; onRestart starts it again after
	 * onStop has stopped it.
	 */
	private void init()
	{
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		Typeface bf = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		((TextView) findViewById(R.id.header)).setTypeface(bf);
		((TextView) findViewById(R.id.chooseContactPurposeLabel)).setTypeface(font);
		// A new button needs its id here and a case in onClick, or it gets no font and no
		// listener.
		int buttons[] = {R.id.contactForGeneralInquiriesButton, R.id.contactForFeedbackButton,
						 R.id.contactForBugButton, R.id.contactForOtherButton};
		for(int id : buttons)
		{
			Button button = (Button) findViewById(id);
			button.setTypeface(font);
			button.setOnClickListener(this);
		}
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

	public void onClick(View view)
	{
		// Ids with no case do nothing.
		switch(view.getId())
		{
			case R.id.contactForGeneralInquiriesButton:
				sendEmail("Health Suite: General inquiry");
				break;
			case R.id.contactForFeedbackButton:
				sendEmail("Health Suite: Feedback");
				break;
			case R.id.contactForBugButton:
				sendEmail("Health Suite: Bug report");
				break;
			case R.id.contactForOtherButton:
				sendEmail("Health Suite: Other");
				break;
		}
	}

	private void sendEmail(String subject)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// This MIME type limits the chooser to apps that declare they handle it.
		intent.setType("message/rfc822");
		// createChooser shows the picker on every tap instead of reusing a default app.
		startActivity(Intent.createChooser(intent, "Choose an Email client"));
	}
}
