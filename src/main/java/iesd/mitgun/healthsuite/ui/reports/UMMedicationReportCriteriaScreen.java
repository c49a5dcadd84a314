/*
 * Collects the filters for a medication report and opens UMViewMedicationReport with them. On
 * creation it styles the labels, sets four date buttons to today's date in the user's date
 * pattern, and fills three spinners from the current profile's medications, conditions and
 * doctors. Each spinner starts with an "-All-" entry. Two check boxes show or hide the start and
 * end date ranges, and each date button opens a picker that writes the chosen day back as text.
 * When the report is requested, that text is parsed again, each enabled range is checked and
 * widened to whole days in ISO form, and the result is packed into a UMMedicationReportCriteria
 * that travels as an intent extra.
 */
package iesd.mitgun.healthsuite.ui.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.entities.UMMedication;
import iesd.mitgun.healthsuite.entities.reports.UMMedicationReportCriteria;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMMedicationsRepository;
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
 * The activity is its own click listener and check-change listener, so onClick and
 * onCheckedChanged must tell the views apart by their ids.
 */
public class UMMedicationReportCriteriaScreen extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private Button showAdvancedButton = null;
	private CheckBox specifyStartDateBox = null;
	private CheckBox specifyEndDateBox = null;
	
	private Button startDateFromButton = null;
	private Button startDateToButton = null;
	
	private Button endDateFromButton = null;
	private Button endDateToButton = null;
	
	private Spinner medicationNameField = null;
	private Spinner intakeReasonField = null;
	private Spinner prescribedByField = null;
	
	/**
	 * Maps an intake-reason spinner position to the condition shown there. Keys start at 1 because
	 * position 0 is "-All-". onViewReportClicked reads the selected position's entry here to get
	 * the condition ID.
	 */
	private SparseArray<UMMedicalCondition> intakeReasonMap = null;
	/**
	 * Maps a prescribed-by spinner position to its doctor, keyed the same way as intakeReasonMap.
	 */
	private SparseArray<UMDoctor> doctorMap = null;
	
	/**
	 * The user's date pattern, read once in init. Every format and parse of button text uses it,
	 * so the text a button shows must parse back with this same pattern.
	 */
	private String dateFormat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_report_criteria);
        
        // init looks up views by id, so it has to run after setContentView has inflated the
        // layout.
        init();
	}
	
	private void init() {
		// Analytics start here and in onRestart and stop in onStop. Each return after a stop
		// starts them again.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		
		findTextView(R.id.header).setTypeface(boldFont);
		
		findTextView(R.id.medicalConditionReportCriteriaLabel).setTypeface(font);
		
		findTextView(R.id.medicationNameLabel).setTypeface(font);
		findTextView(R.id.intakeReasonLabel).setTypeface(font);
		
		findTextView(R.id.startDateFromLabel).setTypeface(font);
		findTextView(R.id.startDateToLabel).setTypeface(font);
		
		findTextView(R.id.endDateFromLabel).setTypeface(font);
		findTextView(R.id.endDateToLabel).setTypeface(font);
		
		findTextView(R.id.prescribedByLabel).setTypeface(font);
		
		specifyStartDateBox = (CheckBox)findViewById(R.id.specifyStartDateBox);
		specifyStartDateBox.setTypeface(font);
		specifyStartDateBox.setOnCheckedChangeListener(this);
		
		specifyEndDateBox = (CheckBox)findViewById(R.id.specifyEndDateBox);
		specifyEndDateBox.setTypeface(font);
		specifyEndDateBox.setOnCheckedChangeListener(this);
		
		// Today's date in the user's pattern is the starting text for all four date buttons. The
		// button text is the only place a chosen date is kept: the pickers open at it and
		// onViewReportClicked parses it.
		Calendar c = Calendar.getInstance();
    	SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
    	String date = fmt.format(c.getTime());
    	
		startDateFromButton = (Button)findViewById(R.id.startDateFromButton);
		startDateFromButton.setTypeface(font);
		startDateFromButton.setOnClickListener(this);
		startDateFromButton.setText(date);
		
		startDateToButton = (Button)findViewById(R.id.startDateToButton);
		startDateToButton.setTypeface(font);
		startDateToButton.setOnClickListener(this);
		startDateToButton.setText(date);
		
		endDateFromButton = (Button)findViewById(R.id.endDateFromButton);
		endDateFromButton.setTypeface(font);
		endDateFromButton.setOnClickListener(this);
		endDateFromButton.setText(date);
		
		endDateToButton = (Button)findViewById(R.id.endDateToButton);
		endDateToButton.setTypeface(font);
		endDateToButton.setOnClickListener(this);
		endDateToButton.setText(date);
		
		showAdvancedButton = (Button)findViewById(R.id.showAdvancedButton);
		showAdvancedButton.setTypeface(font);
		showAdvancedButton.setOnClickListener(this);
		
		Button viewReportButton = (Button)findViewById(R.id.viewReportButton);
		viewReportButton.setTypeface(font);
		viewReportButton.setOnClickListener(this);
		
		// Runs last, after the date controls and buttons are wired.
		fillSpinnerValues();
	}
	
	private void fillSpinnerValues() {
		medicationNameField = (Spinner)findViewById(R.id.medicationNameField);
		intakeReasonField = (Spinner)findViewById(R.id.intakeReasonField);
		prescribedByField = (Spinner)findViewById(R.id.prescribedByField);
		
		ArrayList<String> medicationNameList = new ArrayList<String>();
		// Position 0 is always "-All-". onViewReportClicked treats a selected position of 0 as "no
		// filter" for each spinner.
		medicationNameList.add("-All-");
		UMMedication[] medications = UMMedicationsRepository.getMedicationsForCurrentProfile(this);
		// Medication names that repeat, ignoring case, are listed once. No position map is kept
		// here because the report filters on the name text itself.
		for(UMMedication medication:medications) {
			if (!exists(medication.getMedicationName(), medicationNameList))
			    medicationNameList.add(medication.getMedicationName());
		}
		UMStringAdapter medicationAdapter = new UMStringAdapter(medicationNameList, this);
		medicationNameField.setAdapter(medicationAdapter);
		
		intakeReasonMap = new SparseArray<UMMedicalCondition>();
		// pos follows the index the next new name will get in intakeReasonList, so map keys stay
		// equal to spinner positions.
		int pos = 1;
		ArrayList<String> intakeReasonList = new ArrayList<String>();
		intakeReasonList.add("-All-");
		UMMedicalCondition[] conditions = UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile(this);
		for(UMMedicalCondition condition:conditions) {
			// Only the first condition with a given name is listed and mapped. For example,
			// conditions "Flu", "flu" and "Asthma" give the list [-All-, Flu, Asthma] and the map
			// {1: Flu, 2: Asthma}, so choosing "Flu" always picks the first "Flu" condition's ID.
			if (!exists(condition.getConditionName(), intakeReasonList)) {
			    intakeReasonList.add(condition.getConditionName());
			    intakeReasonMap.append(pos, condition);
			    pos++;
			}
		}
		UMStringAdapter intakeReasonAdapter = new UMStringAdapter(intakeReasonList, this);
		intakeReasonField.setAdapter(intakeReasonAdapter);
		
		doctorMap = new SparseArray<UMDoctor>();
		// The counter is reset so doctor positions also start right after "-All-".
		pos = 1;
		ArrayList<String> doctorList = new ArrayList<String>();
		doctorList.add("-All-");
		UMDoctor[] doctors = UMDoctorRepository.getDoctorsForCurrentProfile(this);
		for (UMDoctor doctor:doctors) {
			if (!exists(doctor.getDoctorName(), doctorList)) {
			    doctorList.add(doctor.getDoctorName());
			    doctorMap.append(pos, doctor);
			    pos++;
			}
		}
		UMStringAdapter doctorAdapter = new UMStringAdapter(doctorList, this);
		prescribedByField.setAdapter(doctorAdapter);
	}
	
	/**
	 * Linear, case-insensitive search. Entries already in the list are trimmed before comparing,
	 * but the item is not, so "Flu" matches " flu", while " Flu" does not match "Flu". An empty
	 * list returns false.
	 */
	private boolean exists(String item, ArrayList<String> list) {
		boolean found = false;
		for(String existing : list) {
			if (existing.trim().equalsIgnoreCase(item)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private final TextView findTextView(int id) {
		return (TextView)findViewById(id);
	}
	
	/**
	 * onRestart follows onStop, so this starts the analytics again once the activity comes back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.specifyStartDateBox) {
			onStartDateRangeCheckToggle(isChecked);
		} else if (id == R.id.specifyEndDateBox) {
			onEndDateRangeCheckToggle(isChecked);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden range takes no space in the layout.
	 */
	private void onStartDateRangeCheckToggle(boolean isChecked) {
		LinearLayout startDateRangeBox = (LinearLayout)findViewById(R.id.startDateRangeBox);
		startDateRangeBox.setVisibility(isChecked?View.VISIBLE:View.GONE);
	}
	
	private void onEndDateRangeCheckToggle(boolean isChecked) {
		LinearLayout endDateRangeBox = (LinearLayout)findViewById(R.id.endDateRangeBox);
		endDateRangeBox.setVisibility(isChecked?View.VISIBLE:View.GONE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		case R.id.showAdvancedButton:
			onShowAdvancedClicked();
			break;
		case R.id.startDateFromButton:
			onStartDateFromClicked((Button)view);
			break;
		case R.id.startDateToButton:
			onStartDateToClicked((Button)view);
			break;
		case R.id.viewReportButton:
			onViewReportClicked();
			break;
		case R.id.endDateFromButton:
			onEndDateFromClicked((Button)view);
			break;
		case R.id.endDateToButton:
			onEndDateToClicked((Button)view);
			break;
		}
	}

	/**
	 * Builds the criteria in two passes. First it checks each enabled range and returns early on a
	 * bad range, so nothing is launched. Then it reads the spinners and parses the dates again to
	 * widen them into ISO strings. A failure in either pass is reported through the catch at the
	 * end.
	 */
	private void onViewReportClicked() {
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			boolean startDateRange = false;
			boolean endDateRange = false;
			// A range counts only when its box is checked. Otherwise its buttons are ignored and
			// its criteria fields become null later.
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
				// Rejects a range only when From is later than To. Equal days pass, so a one-day
				// range is allowed.
				if(startDateFromCal.compareTo(startDateToCal)==1) {
					UMHealthSuiteUtility.showError("The start date range does not seem right. Please check the dates you have selected in the start date range", this);
					return;
				}
				startDateRange = true;
			}
			if (specifyEndDateBox.isChecked()) {
				String endDateFrom = endDateFromButton.getText().toString();
				String endDateTo = endDateToButton.getText().toString();
				Date dtEndDateFrom = fmt.parse(endDateFrom);
				Date dtEndDateTo = fmt.parse(endDateTo);
				Calendar endDateFromCal = Calendar.getInstance();
				endDateFromCal.clear();
				endDateFromCal.setTime(dtEndDateFrom);
				Calendar endDateToCal = Calendar.getInstance();
				endDateToCal.clear();
				endDateToCal.setTime(dtEndDateTo);
				
				if(endDateFromCal.compareTo(endDateToCal)==1) {
					UMHealthSuiteUtility.showError("The end date range does not seem right. Please check the dates you have selected in the end date range", this);
					return;
				}
				endDateRange = true;
			}
			
			UMMedicationReportCriteria criteria = new UMMedicationReportCriteria();
			// The profile ID comes from the currently selected profile, the same profile the
			// spinners were filled from.
			criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			int pos = medicationNameField.getSelectedItemPosition();
			// Any position above 0 is a real name, and the name text itself becomes the filter.
			if (pos > 0) {
				String medicationName = (String)medicationNameField.getItemAtPosition(pos);
				criteria.setMedicationName(medicationName);
			} else {
				criteria.setMedicationName(null);
			}
			
			pos = intakeReasonField.getSelectedItemPosition();
			if (pos > 0) {
				// The condition comes from intakeReasonMap using the selected position.
				criteria.setIntakeReasonID(intakeReasonMap.get(pos).getConditionID());
			} else {
				// ID 0 is set when "-All-" is selected.
				criteria.setIntakeReasonID(0);
			}
			
			pos = prescribedByField.getSelectedItemPosition();
			if (pos > 0) {
				criteria.setPrescribedByID(doctorMap.get(pos).getDoctorID());
			} else {
				criteria.setPrescribedByID(0);
			}
			
			// Widen each range to span from the start of the first day to the end of the last day
			if(startDateRange) {
				String startDateFrom = startDateFromButton.getText().toString();
				String startDateTo = startDateToButton.getText().toString();
				Date dtStartDateFrom = fmt.parse(startDateFrom);
				Date dtStartDateTo = fmt.parse(startDateTo);
				Calendar startDateFromCal = Calendar.getInstance();
				startDateFromCal.clear();
				startDateFromCal.setTime(dtStartDateFrom);
				// From is set to 00:00:00 and To to 23:59:59 on the chosen days, so records
				// stamped at any time on either end day fall inside the range.
				startDateFromCal.set(Calendar.HOUR_OF_DAY,0);
				startDateFromCal.set(Calendar.MINUTE,0);
				startDateFromCal.set(Calendar.SECOND,0);
				Calendar startDateToCal = Calendar.getInstance();
				startDateToCal.clear();
				startDateToCal.setTime(dtStartDateTo);
				startDateToCal.set(Calendar.HOUR_OF_DAY,23);
				startDateToCal.set(Calendar.MINUTE,59);
				startDateToCal.set(Calendar.SECOND, 59);
				
				// With the same day picked for both ends, the result is that day at "00:00:00" to
				// that same day at "23:59:59", in yyyy-MM-dd HH:mm:ss form.
				startDateFrom = isoFormat.format(startDateFromCal.getTime());
				startDateTo = isoFormat.format(startDateToCal.getTime());
				criteria.setStartDateFrom(startDateFrom);
				criteria.setStartDateTo(startDateTo);
			} else {
				// Both ends become null when the start range is not in use.
				criteria.setStartDateFrom(null);
				criteria.setStartDateTo(null);
			}
			
			if(endDateRange) {
				String endDateFrom = endDateFromButton.getText().toString();
				String endDateTo = endDateToButton.getText().toString();
				Date dtEndDateFrom = fmt.parse(endDateFrom);
				Date dtEndDateTo = fmt.parse(endDateTo);
				Calendar endDateFromCal = Calendar.getInstance();
				endDateFromCal.clear();
				endDateFromCal.setTime(dtEndDateFrom);
				endDateFromCal.set(Calendar.HOUR_OF_DAY,0);
				endDateFromCal.set(Calendar.MINUTE,0);
				endDateFromCal.set(Calendar.SECOND,0);
				Calendar endDateToCal = Calendar.getInstance();
				endDateToCal.clear();
				endDateToCal.setTime(dtEndDateTo);
				endDateToCal.set(Calendar.HOUR_OF_DAY,23);
				endDateToCal.set(Calendar.MINUTE,59);
				endDateToCal.set(Calendar.SECOND, 59);
				
				endDateFrom = isoFormat.format(endDateFromCal.getTime());
				endDateTo = isoFormat.format(endDateToCal.getTime());
				criteria.setEndDateFrom(endDateFrom);
				criteria.setEndDateTo(endDateTo);
			} else {
				criteria.setEndDateFrom(null);
				criteria.setEndDateTo(null);
			}
			
			// The criteria goes to the report screen as a single extra under the
			// MEDICATION_REPORT_CRITERIA key.
			Intent intent = new Intent(this, UMViewMedicationReport.class).putExtra(UMHealthSuiteConstants.UMMedications.MEDICATION_REPORT_CRITERIA, criteria);
			startActivity(intent);
		} catch (Throwable t) {
			String message = null;
			if (t.getMessage() != null && t.getMessage().trim().length() > 0)
				message = t.getMessage();
			else
				message = t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMMedicationReportCriteriaScreen.onViewReportClicked", message, t);
		}
	}

	/**
	 * Opens a date picker set to the day this button shows. The listener writes the picked day
	 * back to startDateFromButton in the user's pattern.
	 */
	private void onStartDateFromClicked(final Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c = Calendar.getInstance();
				// Clearing leaves the time fields at zero, so only year, month and day shape the
				// formatted text.
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DATE, dayOfMonth);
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
			// Calendar.MONTH and the picker's month argument both count from 0, so they pass
			// through with no change.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicationReportCriteriaScreen.onStartDateFromClicked", "ParseException", e);
		}
	}
	
	/**
	 * Same steps as onStartDateFromClicked, but the picked day goes to startDateToButton.
	 */
	private void onStartDateToClicked(final Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DATE, dayOfMonth);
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
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicationReportCriteriaScreen.onStartDateToClicked", "ParseException", e);
		}
	}
	
	/**
	 * Same steps as onStartDateFromClicked, but the picked day goes to endDateFromButton.
	 */
	private void onEndDateFromClicked(final Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DATE, dayOfMonth);
				String date = fmt.format(c.getTime());
				endDateFromButton.setText(date);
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
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicationReportCriteriaScreen.onEndDateFromClicked", "ParseException", e);
		}
	}
	
	/**
	 * Same steps as onStartDateFromClicked, but the picked day goes to endDateToButton.
	 */
	private void onEndDateToClicked(final Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DATE, dayOfMonth);
				String date = fmt.format(c.getTime());
				endDateToButton.setText(date);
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
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicationReportCriteriaScreen.onEndDateToClicked", "ParseException", e);
		}
	}
	
	/**
	 * One-way: the button hides itself and the advanced pane stays shown, because no code here
	 * hides it again.
	 */
	private void onShowAdvancedClicked() {
		showAdvancedButton.setVisibility(View.GONE);
		LinearLayout advancedOptionsPane = (LinearLayout)findViewById(R.id.advancedOptionsPane);
		advancedOptionsPane.setVisibility(View.VISIBLE);
	}
	
}
