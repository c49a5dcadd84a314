/*
 * Lets the user pick a date range for the weight report and opens the report screen for the
 * selected profile. init fills both date buttons with today's date in the user's date format. From
 * then on, the button text is the only place the chosen dates are kept. Clicking a date button
 * parses its text to open a DatePickerDialog, and the dialog's callback writes the picked date
 * back as text. Clicking view report parses both texts, rejects a reversed range, widens it to
 * whole days, and sends it in a UMWeightReportCriteria to UMViewWeightReport. The analytics engine
 * is started in init and onRestart and stopped in onStop.
 */
package iesd.mitgun.healthsuite.ui.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.reports.UMWeightReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is the click listener for all three buttons, and onClick chooses the handler by
 * view id.
 */
public class UMWeightReportCriteriaScreen extends Activity implements View.OnClickListener
{
/**
 * Reference to the date from button.  
 */
private Button dateFromButton = null;
/**
 * Reference to the date to button.
 */
private Button dateToButton = null;
/**
 * Date format.
 */
private String dateFormat = null;

/** Called when the activity is first created. */
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.weight_report_criteria);
	// init must run after setContentView, because every findViewById in it looks up views in the
	// inflated layout.
	init();
}
private void init()
{
	UMHealthSuiteUtility.startAnalyticsEngine(this);
	// Every SimpleDateFormat in this class is built from this pattern, so button text can be
	// parsed back only because it was written with the same pattern.
	dateFormat = UMHealthSuiteUtility.getDateFormat(this);
	Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
	Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
	findTextView(R.id.header).setTypeface(boldFont);
	findTextView(R.id.weightReportCriteriaLabel).setTypeface(font);
	findTextView(R.id.dateFromLabel).setTypeface(font);
	findTextView(R.id.dateToLabel).setTypeface(font);
	
	Calendar c = Calendar.getInstance();
	// Formatting and parsing both use Locale.US, so text written here parses the same way in the
	// click handlers.
	SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
	String date = fmt.format(c.getTime());
	
	dateFromButton = (Button)findViewById(R.id.dateFromButton);
	dateFromButton.setTypeface(font);
	dateFromButton.setOnClickListener(this);
	// Both buttons start on today's date, so the default range covers a single day.
	dateFromButton.setText(date);
	
	dateToButton = (Button)findViewById(R.id.dateToButton);
	dateToButton.setTypeface(font);
	dateToButton.setOnClickListener(this);
	dateToButton.setText(date);
	
	Button viewReportButton = (Button)findViewById(R.id.viewReportButton);
	viewReportButton.setTypeface(font);
	viewReportButton.setOnClickListener(this);
}
private final TextView findTextView(int id)
{	
	return (TextView)findViewById(id);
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
@Override
public void onClick(View view)
{
	// A click from any view whose id is not listed is ignored.
	int id = view.getId();
	switch(id)
	{
	case R.id.viewReportButton:
		onViewReportClicked();
	break;
	case R.id.dateFromButton:
		onDateFromClicked((Button)view);
	break;
	case R.id.dateToButton:
		onDateToClicked((Button)view);
	break;
	}
}
/**
 * Invoked when the user clicks on the view button. 
 */
private void onViewReportClicked()
{
	SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
	SimpleDateFormat storageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	try
	{
		String dateFrom = dateFromButton.getText().toString();
		String dateTo = dateToButton.getText().toString();
		Date dtDateFrom = fmt.parse(dateFrom);
		Date dtDateTo = fmt.parse(dateTo);
		
		Calendar dateFromCal = Calendar.getInstance();
		dateFromCal.clear();
		dateFromCal.setTime(dtDateFrom);
		Calendar dateToCal = Calendar.getInstance();
		dateToCal.clear();
		dateToCal.setTime(dtDateTo);
		
		// Only a from date later than the to date is rejected, so equal dates pass and give a
		// one-day report.
		if(dateFromCal.compareTo(dateToCal)==1)
		{
			UMHealthSuiteUtility.showError("The date range does not seem right. Please check the dates you have selected " +
					"in the date range", this);
		}
		else
		{
			String fromText = dateFromButton.getText().toString();
			String toText = dateToButton.getText().toString();
			Date fromDate = fmt.parse(fromText);
			Date toDate = fmt.parse(toText);
			
			Calendar fromCal = Calendar.getInstance();
			fromCal.clear();
			fromCal.setTime(fromDate);
			// The range is widened to whole days so that entries at any time of day are included.
			// For example, a from date of the 5th and a to date of the 7th become the 5th at
			// 00:00:00 through the 7th at 23:59:59.
			fromCal.set(Calendar.HOUR_OF_DAY, 0);
			fromCal.set(Calendar.MINUTE, 0);
			fromCal.set(Calendar.SECOND, 0);
			Calendar toCal = Calendar.getInstance();
			toCal.clear();
			toCal.setTime(toDate);
			toCal.set(Calendar.HOUR_OF_DAY, 23);
			toCal.set(Calendar.MINUTE, 59);
			toCal.set(Calendar.SECOND, 59);
			
			// The criteria carry both dates in this fixed pattern, whatever display format the
			// user has chosen.
			fromText = storageFormat.format(fromCal.getTime());
			toText = storageFormat.format(toCal.getTime());
			
			UMWeightReportCriteria criteria = new UMWeightReportCriteria();
			// A profile must be selected here, because the result of getSelectedProfile is used
			// directly. Any exception it raises is caught below and shown as an error.
			criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			criteria.setDateFrom(fromText);
			criteria.setDateTo(toText);
			
			Intent intent = new Intent(this, UMViewWeightReport.class)
			.putExtra(UMHealthSuiteConstants.UMWeight.WEIGHT_REPORT_CRITERIA, criteria);
			startActivity(intent);
		}
	}
	catch(Throwable t)
	{
		String message = null;
		// Parse failures and any other exception end up here. When the message is null or blank,
		// toString is shown instead; for an exception with no message, that is its class name.
		if(t.getMessage()!=null && t.getMessage().trim().length()>0)
			message = t.getMessage();
		else
			message = t.toString();
		UMHealthSuiteUtility.showError(message, this);
		Log.e("HealthSuite.UMWeightReportCriteriaScreen.onViewReportClicked", message, t);
	}
}
/**
 * Invoked when the user clicks on date from button.
 * @param button the button that was clicked.  
 */
private void onDateFromClicked(Button button)
{
	// The callback writes the picked date back into the button in the display format, and
	// onViewReportClicked later reads that text.
	DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth)
		{
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
			Calendar c = Calendar.getInstance();
			// clear resets every field first, so only year, month and day are set. DatePicker's
			// zero-based month matches Calendar.MONTH and is passed through unchanged.
			c.clear();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DATE, dayOfMonth);
			String date = fmt.format(c.getTime());
			dateFromButton.setText(date);
		}
	};
	try
	{
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		// The dialog opens on the date the button currently shows. If the text cannot be parsed,
		// the ParseException is only logged and no dialog appears.
		Date date = fmt.parse(button.getText().toString());
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
		dlg.show();
	}
	catch(ParseException e)
	{
		Log.e("HealthSuite.UMWeightReportCriteriaScreen.onDateFromClicked", "ParseException", e);
	}
	
}
/**
 * Invoked when the user clicks on date to button.
 * @param button the button that was clicked.  
 */
private void onDateToClicked(Button button)
{
	// This works the same way as onDateFromClicked, except that the picked date is written to
	// dateToButton.
	DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth)
		{
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DATE, dayOfMonth);
			String date = fmt.format(c.getTime());
			dateToButton.setText(date);
		}
	};
	try
	{
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		Date date = fmt.parse(button.getText().toString());
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
		dlg.show();
	}
	catch(ParseException e)
	{
		Log.e("HealthSuite.UMWeightReportCriteriaScreen.onDateToClicked", "ParseException", e);
	}
}
}
