/*
 * Collects a required date range for a blood pressure report and starts UMViewBloodPressureReport
 * with it. init sets both date buttons to today's date in the user's dateFormat; the picker
 * handlers rewrite that text and onViewReportClicked parses it back with the same pattern, so the
 * button text is the only stored state for the range. Unlike the allergy screen's range, this one
 * has no checkbox and is always applied.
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
import iesd.mitgun.healthsuite.entities.reports.UMBloodPressureReportCriteria;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This is the class that allows a user to set the report criteria to be used
 * to generate a blood pressure report.
 */

public class UMBloodPressureReportCriteriaScreen extends Activity implements View.OnClickListener {

	private Button dateFromButton = null;
	private Button dateToButton = null;
	/**
	 * Pattern read once in init and used for every parse and format of the date button text.
	 */
	private String dateFormat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_pressure_report_criteria);

		init();

	}

	/**
	 * Must run after setContentView because each lookup searches the inflated layout; the
	 * analytics start pairs with the stop in onStop.
	 */
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);

		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.bloodPressureReportCriteriaLabel).setTypeface(font);
		findTextView(R.id.dateFromLabel).setTypeface(font);
		findTextView(R.id.dateToLabel).setTypeface(font);

		// Both buttons start on today, so an untouched range is one day and passes validation.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		String date = fmt.format(c.getTime());

		dateFromButton = (Button) findViewById(R.id.dateFromButton);
		dateFromButton.setTypeface(font);
		dateFromButton.setOnClickListener(this);
		dateFromButton.setText(date);

		dateToButton = (Button) findViewById(R.id.dateToButton);
		dateToButton.setTypeface(font);
		dateToButton.setOnClickListener(this);
		dateToButton.setText(date);

		Button viewReportButton = (Button) findViewById(R.id.viewReportButton);
		viewReportButton.setTypeface(font);
		viewReportButton.setOnClickListener(this);
	}


	private final TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the start call in init or onRestart.
		UMHealthSuiteUtility.stopAnalyticsEngine(this);

	}

	@Override
	public void onClick(View view) {
		// Ids not matched by the switch are ignored.
		int id = view.getId();

		switch (id) {
		case R.id.dateFromButton:
			onDateFromClicked((Button) view);
			break;
		case R.id.dateToButton:
			onDateToClicked((Button) view);
			break;
		case R.id.viewReportButton:
			onViewReportClicked();
			break;
		}
	}

	/**
	 * Rejects a from date after the to date, otherwise builds UMBloodPressureReportCriteria and
	 * starts the report. Any Throwable, such as a ParseException from button text, is shown in an
	 * error dialog and logged.
	 */
	private void onViewReportClicked() {
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		SimpleDateFormat storageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		try {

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

			// Equal dates compare as 0 and go on to the report; only from after to shows the
			// error, and the screen stays open.
			if (dateFromCal.compareTo(dateToCal) == 1) {
				UMHealthSuiteUtility.showError(
						"The date range does not seem right. Please check the dates you have selected in the date range",
						this);
			}
			
			else {
				// The text is parsed again and widened to whole days: the 3rd to the 5th becomes
				// 00:00:00 on the 3rd through 23:59:59 on the 5th in storageFormat.
				String fromValue = dateFromButton.getText().toString();
				String toValue = dateToButton.getText().toString();
				Date fromDate = fmt.parse(fromValue);
				Date toDate = fmt.parse(toValue);

				Calendar fromCalendar = Calendar.getInstance();
				fromCalendar.clear();
				fromCalendar.setTime(fromDate);
				fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
				fromCalendar.set(Calendar.MINUTE, 0);
				fromCalendar.set(Calendar.SECOND, 0);

				Calendar toCalendar = Calendar.getInstance();
				toCalendar.clear();
				toCalendar.setTime(toDate);
				toCalendar.set(Calendar.HOUR_OF_DAY, 23);
				toCalendar.set(Calendar.MINUTE, 59);
				toCalendar.set(Calendar.SECOND, 59);

				fromValue = storageFormat.format(fromCalendar.getTime());
				toValue = storageFormat.format(toCalendar.getTime());

				// Both dates are always set here, since this screen has no way to leave the range
				// open.
				UMBloodPressureReportCriteria criteria = new UMBloodPressureReportCriteria();
				criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
				criteria.setDateFrom(fromValue);
				criteria.setDateTo(toValue);
				
				Intent intent = new Intent(this, UMViewBloodPressureReport.class)
						.putExtra(UMHealthSuiteConstants.UMBloodPressure.BLOOD_PRESSURE_REPORT_CRITERIA,
								criteria);

				startActivity(intent);
			}

		} catch (Throwable t) {
			// Uses toString when the message is null or blank, so the dialog always has text.
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMBloodPressureReportCriteriaScreen.onViewReportClicked", message, t);
		}

	}

	/**
	 * Presets the picker from the button's text and writes the picked date back in dateFormat; a
	 * parse failure is only logged and no dialog opens.
	 */
	private void onDateFromClicked(Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c = Calendar.getInstance();
				// clear drops any time of day so the formatted text holds only the date;
				// monthOfYear is zero-based like Calendar.MONTH.
				c.clear();

				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				String date = fmt.format(c.getTime());

				dateFromButton.setText(date);
			}
		};

		try {
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
			Date date = fmt.parse(button.getText().toString());

			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(date);

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		}

		catch (ParseException e) {
			Log.e("HealthSuite.UMBloodPressureReportCriteriaScreen.onDateFromClicked", "ParseException", e);
		}
	}

	/**
	 * Same flow as onDateFromClicked, writing the picked date to dateToButton instead.
	 */
	private void onDateToClicked(Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c = Calendar.getInstance();
				c.clear();

				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				String date = fmt.format(c.getTime());

				dateToButton.setText(date);
			}
		};

		try {
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
			Date date = fmt.parse(button.getText().toString());

			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(date);

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		}

		catch (ParseException e) {
			Log.e("HealthSuite.UMBloodPressureReportCriteriaScreen.onDateToClicked", "ParseException", e);
		}
	}
}
