/*
 * Lets the user pick filters for an allergy report and passes them to UMViewAllergyReport. init
 * sets fonts and listeners, sets both start-date buttons to today's date in the user's dateFormat,
 * and fills the name and type spinners, where position 0 is "-All-". The date buttons' text is the
 * only stored copy of the chosen range: the picker handlers write it and onViewReportClicked
 * parses it back with the same dateFormat. The range applies only while specifyStartDateBox is
 * checked, and onShowAdvancedClicked reveals the advanced pane while hiding its button.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMAllergy;
import iesd.mitgun.healthsuite.entities.reports.UMAllergyReportCriteria;
import iesd.mitgun.healthsuite.repo.UMAllergyRepository;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This is the class that allows a user to set the report criteria to be used
 * to generate an allergy report.
 */

public class UMAllergyReportCriteriaScreen extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button showAdvancedButton = null;
	private CheckBox specifyStartDateBox = null;
	private Button startDateFromButton = null;
	private Button startDateToButton = null;
	private Spinner allergyNameField = null;
	private Spinner allergyTypeField = null;
	/**
	 * Date pattern read once in init; every parse and format of button text uses it, so text
	 * written by the pickers always matches what onViewReportClicked parses.
	 */
	private String dateFormat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allergy_report_criteria);

		init();

	}

	/**
	 * Must run after setContentView, since every lookup here searches the inflated layout; the
	 * analytics start here pairs with the stop in onStop.
	 */
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);

		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.allergyReportCriteriaLabel).setTypeface(font);
		findTextView(R.id.allergyNameLabel).setTypeface(font);
		findTextView(R.id.allergyTypeLabel).setTypeface(font);
		findTextView(R.id.startDateFromLabel).setTypeface(font);
		findTextView(R.id.startDateToLabel).setTypeface(font);

		showAdvancedButton = (Button) findViewById(R.id.showAdvancedButton);
		showAdvancedButton.setTypeface(font);
		showAdvancedButton.setOnClickListener(this);

		specifyStartDateBox = (CheckBox) findViewById(R.id.specifyStartDateBox);
		specifyStartDateBox.setTypeface(font);
		specifyStartDateBox.setOnCheckedChangeListener(this);

		// Both date buttons start on today, so an untouched range covers a single day and passes
		// the from-after-to check.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		String date = fmt.format(c.getTime());

		startDateFromButton = (Button) findViewById(R.id.startDateFromButton);
		startDateFromButton.setTypeface(font);
		startDateFromButton.setOnClickListener(this);
		startDateFromButton.setText(date);

		startDateToButton = (Button) findViewById(R.id.startDateToButton);
		startDateToButton.setTypeface(font);
		startDateToButton.setOnClickListener(this);
		startDateToButton.setText(date);

		Button viewReportButton = (Button) findViewById(R.id.viewReportButton);
		viewReportButton.setTypeface(font);
		viewReportButton.setOnClickListener(this);

		fillSpinnerValues();
	}
	
	/**
	 * Builds the name spinner from the current profile's allergies, skipping names already listed
	 * regardless of case; allergies Peanut, peanut and Egg give the list -All-, Peanut, Egg. The
	 * type list is fixed.
	 */
	private void fillSpinnerValues() {
		allergyNameField = (Spinner) findViewById(R.id.allergyNameField);
		
		UMAllergy[] allergies = UMAllergyRepository.getAllergiesForCurrentProfile(this);
		
		ArrayList<String> allergyList = new ArrayList<String>();
		// Position 0 means no filter; onViewReportClicked relies on pos > 0 to skip it.
		allergyList.add("-All-");
		
		for (UMAllergy allergy : allergies) {
			if (exists(allergy.getAllergyName(), allergyList)) {
				continue;
			}
			allergyList.add(allergy.getAllergyName());
		}
		
		UMStringAdapter allergyAdapter = new UMStringAdapter(allergyList, this);
		allergyNameField.setAdapter(allergyAdapter);
		
		allergyTypeField = (Spinner) findViewById(R.id.allergyTypeField);

		ArrayList<String> allergyTypeList = new ArrayList<String>();
		allergyTypeList.add("-All-");
		allergyTypeList.add("Animal");
		allergyTypeList.add("Environmental");
		allergyTypeList.add("Food");
		allergyTypeList.add("Medication");
		allergyTypeList.add("Plant");
		
		UMStringAdapter allergyTypeAdapter = new UMStringAdapter(allergyTypeList, this);
		allergyTypeField.setAdapter(allergyTypeAdapter);
	}

	/**
	 * Linear scan, so building the list is quadratic in the number of allergies; each listed entry
	 * is trimmed before the case-insensitive compare, while item is compared as given.
	 */
	private boolean exists(String item, ArrayList<String> list) {
		for (String entry : list) {
			if (entry.trim().equalsIgnoreCase(item)) {
				return true;
			}
		}
		
		return false;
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

	/**
	 * Only the start-date box is registered with this listener in init; the id check keeps any
	 * other compound button from toggling the range pane.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.specifyStartDateBox) {
			onStartDateRangeCheckToggle(isChecked);
		}
	}

	/**
	 * GONE removes the range from the layout; the button texts persist, and onViewReportClicked
	 * ignores them while the box is unchecked.
	 */
	private void onStartDateRangeCheckToggle(boolean isChecked) {
		((LinearLayout) findViewById(R.id.startDateRangeBox)).setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		// Ids not listed in the switch fall through with no action.
		int id = view.getId();

		switch (id) {
		case R.id.showAdvancedButton:
			onShowAdvancedClicked();
			break;
		case R.id.startDateFromButton:
			onStartDateFromClicked((Button) view);
			break;
		case R.id.startDateToButton:
			onStartDateToClicked((Button) view);
			break;
		case R.id.viewReportButton:
			onViewReportClicked();
			break;
		}
	}

	/**
	 * Validates the optional start-date range, builds UMAllergyReportCriteria with null meaning no
	 * filter for each field, and starts the report activity. Any Throwable, including a
	 * ParseException from button text, is shown to the user and logged instead of propagating.
	 */
	private void onViewReportClicked() {
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		SimpleDateFormat storageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		try {
			boolean startDateRange = false;

			if (specifyStartDateBox.isChecked()) {
				String startDateFrom = startDateFromButton.getText().toString();
				String startDateTo = startDateToButton.getText().toString();
				Date dtStartDateFrom = fmt.parse(startDateFrom);
				Date dtStartDateTo = fmt.parse(startDateTo);

				Calendar startDateFromCal = Calendar.getInstance();
				startDateFromCal.clear();
				startDateFromCal.setTime(dtStartDateFrom);

				Calendar startDateToCal = Calendar.getInstance();
				startDateToCal.clear();
				startDateToCal.setTime(dtStartDateTo);

				// Equal from and to dates compare as 0 and pass; only a from date after the to
				// date is rejected, and the return keeps the screen open without starting the
				// report.
				if (startDateFromCal.compareTo(startDateToCal) == 1) {
					UMHealthSuiteUtility
							.showError(
									"The start date range does not seem right. Please check the dates you have selected in the start date range",
									this);
					return;
				}

				startDateRange = true;
			}
			
			UMAllergyReportCriteria criteria = new UMAllergyReportCriteria();
			criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			
			int pos = allergyNameField.getSelectedItemPosition();
			
			// Position 0 is -All-, so it maps to a null name filter.
			if (pos > 0) {
				String allergyName = (String) allergyNameField.getItemAtPosition(pos);
				criteria.setAllergyName(allergyName);
			}
			
			else {
				criteria.setAllergyName(null);
			}
			
			pos = allergyTypeField.getSelectedItemPosition();
			
			// Same rule as the name spinner: -All- at position 0 becomes a null type filter.
			if (pos > 0) {
				String allergyType = (String) allergyTypeField.getItemAtPosition(pos);
				criteria.setAllergyType(allergyType);
			}
			
			else {
				criteria.setAllergyType(null);
			}
			
			// Dates are parsed again and widened to whole days: a range from the 3rd to the 5th
			// becomes 00:00:00 on the 3rd and 23:59:59 on the 5th in storageFormat, so both end
			// days are covered in full.
			if (startDateRange) {
				String startDateFrom = startDateFromButton.getText().toString();
				String startDateTo = startDateToButton.getText().toString();
				Date dtStartDateFrom = fmt.parse(startDateFrom);
				Date dtStartDateTo = fmt.parse(startDateTo);
				
				Calendar startDateFromCal = Calendar.getInstance();
				startDateFromCal.clear();
				startDateFromCal.setTime(dtStartDateFrom);
				startDateFromCal.set(Calendar.HOUR_OF_DAY, 0);
				startDateFromCal.set(Calendar.MINUTE, 0);
				startDateFromCal.set(Calendar.SECOND, 0);
				
				Calendar startDateToCal = Calendar.getInstance();
				startDateToCal.clear();
				startDateToCal.setTime(dtStartDateTo);
				startDateToCal.set(Calendar.HOUR_OF_DAY, 23);
				startDateToCal.set(Calendar.MINUTE, 59);
				startDateToCal.set(Calendar.SECOND, 59);
				
				startDateFrom = storageFormat.format(startDateFromCal.getTime());
				startDateTo = storageFormat.format(startDateToCal.getTime());
				
				criteria.setStartDateFrom(startDateFrom);
				criteria.setStartDateTo(startDateTo);
			}
			
			else {
				criteria.setStartDateFrom(null);
				criteria.setStartDateTo(null);
			}
			
			Intent intent = new Intent(this, UMViewAllergyReport.class)
					.putExtra(UMHealthSuiteConstants.UMAllergies.ALLERGY_REPORT_CRITERIA,	criteria);

			startActivity(intent);

			

		} catch (Throwable t) {
			// Falls back to toString when the message is null or blank, so the error dialog has
			// text to show.
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite..UMAllergyReportCriteriaScreen.onViewReportClicked", message, t);
		}

	}

	/**
	 * Opens a picker preset to the date shown on the button and writes the chosen date back as
	 * text in dateFormat. If the text fails to parse, the dialog is not shown and only a log entry
	 * is written.
	 */
	private void onStartDateFromClicked(Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c = Calendar.getInstance();
				// clear resets the time fields so the formatted date carries no leftover time of
				// day; monthOfYear is zero-based, the same as Calendar.MONTH.
				c.clear();

				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				String date = fmt.format(c.getTime());

				startDateFromButton.setText(date);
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
			Log.e("HealthSuite.UMAllergyReportCriteriaScreen.onStartDateFromClicked", "ParseException", e);
		}
	}

	/**
	 * Same flow as onStartDateFromClicked, but the result goes to startDateToButton; the preset
	 * comes from the clicked button, which onClick passes only for this id.
	 */
	private void onStartDateToClicked(Button button) {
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

				startDateToButton.setText(date);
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
			Log.e("HealthSuite.UMMedicalConditionReportCriteriaScreen.onStartDateToClicked", "ParseException", e);
		}
	}

	/**
	 * One-way: nothing in this class shows the button again or hides the pane.
	 */
	private void onShowAdvancedClicked() {
		showAdvancedButton.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.advancedOptionsPane)).setVisibility(View.VISIBLE);
	}

}
