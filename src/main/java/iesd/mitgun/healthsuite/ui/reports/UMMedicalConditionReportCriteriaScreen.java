/*
 * Collects filter choices for a medical-condition report and opens the report screen with them.
 * Spinners offer condition names and doctor names, both de-duplicated and taken from the current
 * profile, plus a fixed status list. Optional start-date and end-date ranges are shown by check
 * boxes and picked through date dialogs. Each chosen date lives only as text on its button,
 * written and read with the same date pattern. When the user asks for the report, the ranges are
 * checked, widened to whole days, packed with the other choices into a criteria object, and passed
 * in an Intent.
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
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.entities.reports.UMMedicationConditionsReportCriteria;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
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
 * Acts as its own click and check-change listener, so onClick and onCheckedChanged route events by
 * view id to the private handlers below.
 */
public class UMMedicalConditionReportCriteriaScreen extends Activity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * In each spinner, position 0 holds an "-All-" entry, and onViewReportClicked treats that
	 * position as no filter.
	 */
	private Spinner conditionNameField = null;
	private Spinner medicalConditionStatusField = null;
	private CheckBox specifyStartDateBox = null;
	private CheckBox specifyEndDateBox = null;
	/**
	 * The four date buttons show their date as text, and that text is the only place a picked date
	 * is kept, so any change to how it is written must still parse with dateFormat.
	 */
	private Button startDateFromButton = null;
	private Button startDateToButton = null;
	private Button endDateFromButton = null;
	private Button endDateToButton = null;
	private Spinner medicalConditionTreatedByField = null;
	private Button showAdvancedButton = null;
	/**
	 * Pattern taken from the utility in init and used both to write button text and to parse it
	 * back, so both directions stay in step.
	 */
	private String dateFormat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_condition_report_criteria);
		init();
	}

	/**
	 * Runs once from onCreate after the layout is set, because every findViewById below needs the
	 * inflated views.
	 */
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.medicalConditionReportCriteriaLabel).setTypeface(font);
		findTextView(R.id.conditionNameLabel).setTypeface(font);
		findTextView(R.id.medicalConditionStatusLabel).setTypeface(font);
		findTextView(R.id.startDateFromLabel).setTypeface(font);
		findTextView(R.id.startDateToLabel).setTypeface(font);
		findTextView(R.id.endDateFromLabel).setTypeface(font);
		findTextView(R.id.endDateToLabel).setTypeface(font);
		findTextView(R.id.medicalConditionTreatedByLabel).setTypeface(font);
		specifyStartDateBox = (CheckBox) findViewById(R.id.specifyStartDateBox);
		specifyStartDateBox.setTypeface(font);
		specifyStartDateBox.setOnCheckedChangeListener(this);
		specifyEndDateBox = (CheckBox) findViewById(R.id.specifyEndDateBox);
		specifyEndDateBox.setTypeface(font);
		specifyEndDateBox.setOnCheckedChangeListener(this);
		// Every date button starts at today's date, so a range that is switched on but not edited
		// covers only today, and each picker first opens on today.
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
		endDateFromButton = (Button) findViewById(R.id.endDateFromButton);
		endDateFromButton.setTypeface(font);
		endDateFromButton.setOnClickListener(this);
		endDateFromButton.setText(date);
		endDateToButton = (Button) findViewById(R.id.endDateToButton);
		endDateToButton.setTypeface(font);
		endDateToButton.setOnClickListener(this);
		endDateToButton.setText(date);
		showAdvancedButton = (Button) findViewById(R.id.showAdvancedButton);
		showAdvancedButton.setTypeface(font);
		showAdvancedButton.setOnClickListener(this);
		Button viewReportButton = (Button) findViewById(R.id.viewReportButton);
		viewReportButton.setTypeface(font);
		viewReportButton.setOnClickListener(this);
		// Runs last, after the other views are wired, since it fills the three spinners that
		// onViewReportClicked reads.
		fillSpinnerValues();
	}

	/**
	 * Condition and doctor names are de-duplicated with exists, so two records with the same name
	 * in different case give only one entry, and the first spelling seen is the one kept.
	 */
	private void fillSpinnerValues() {
		conditionNameField = (Spinner) findViewById(R.id.conditionNameField);
		medicalConditionStatusField = (Spinner) findViewById(R.id.medicalConditionStatusField);
		medicalConditionTreatedByField = (Spinner) findViewById(R.id.medicalConditionTreatedByField);
		try {
			UMMedicalCondition[] conditions = UMMedicalConditionsRepository
					.getMedicalConditionsForCurrentProfile(this);
			ArrayList<String> conditionList = new ArrayList<String>();
			// Index 0 must stay "-All-" because the report code reads position 0 as no filter.
			conditionList.add("-All-");
			for (UMMedicalCondition condition : conditions) {
				if (!exists(condition.getConditionName(), conditionList)) {
					conditionList.add(condition.getConditionName());
				}
			}
			UMStringAdapter conditionNameAdapter = new UMStringAdapter(conditionList,
					this);
			conditionNameField.setAdapter(conditionNameAdapter);
			// The status passed on is the position in this list: 1 Current, 2 Recurring, 3 Occured
			// in past, and 0 for all, so reordering these entries changes the filter values.
			ArrayList<String> conditionStatusList = new ArrayList<String>();
			conditionStatusList.add("-All-");
			conditionStatusList.add("Current");
			conditionStatusList.add("Recurring");
			conditionStatusList.add("Occured in past");
			UMStringAdapter conditionStatusAdapter = new UMStringAdapter(
					conditionStatusList, this);
			medicalConditionStatusField.setAdapter(conditionStatusAdapter);
			ArrayList<String> doctorList = new ArrayList<String>();
			doctorList.add("-All-");
			UMDoctor[] doctors = UMDoctorRepository
					.getDoctorsForCurrentProfile(this);
			for (UMDoctor doctor : doctors) {
				if (!exists(doctor.getDoctorName(), doctorList)) {
					doctorList.add(doctor.getDoctorName());
				}
			}
			UMStringAdapter doctorAdapter = new UMStringAdapter(doctorList,
					this);
			medicalConditionTreatedByField.setAdapter(doctorAdapter);
		} catch (Throwable t) {
			// Falls back to toString when the message is null or blank, so an exception with no
			// message still shows its class name.
			String message = t.getMessage() != null
					&& t.getMessage().trim().length() > 0 ? t.getMessage()
					: t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMMedicalConditionReportCriteriaScreen.fillSpinnerValues",
					message, t);
		}
	}

	/**
	 * Compares case-insensitively against the trimmed list entries, but the item itself is not
	 * trimmed. A name equal to "-All-" apart from case is therefore also treated as already
	 * present and never added.
	 */
	private boolean exists(String item, ArrayList<String> list) {
		for (String existing : list) {
			if (existing.trim().equalsIgnoreCase(item))
				return true;
		}
		return false;
	}

	private final TextView findTextView(int id) {
		return ((TextView) findViewById(id));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with startAnalyticsEngine in init, which runs from onCreate, or in onRestart.
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	/**
	 * Any id not listed in the switch is ignored.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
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
	 * First checks that each enabled range runs forwards, then builds the criteria and starts the
	 * report screen. Any exception along the way, including a parse failure, is shown to the user
	 * and logged.
	 */
	private void onViewReportClicked() {
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		// Date values passed to the report use this fixed pattern, whatever display pattern
		// dateFormat holds.
		SimpleDateFormat queryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		try {
			boolean startDateRange = false;
			boolean endDateRange = false;
			// A range counts only when its box is checked. Dates left on hidden buttons are
			// ignored.
			if(specifyStartDateBox.isChecked()){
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
				// Calendar.compareTo returns 1 only when the from date is after the to date, so
				// equal dates pass. For example, a from and to on the same day is allowed and
				// covers that one day.
				if(startDateFromCal.compareTo(startDateToCal) == 1){
					
					UMHealthSuiteUtility.showError("The start date range does not seem right. Please check the dates you have selected in the start date range", this);
					return;
				}
				// The flag records that this range passed its check, so the criteria step below
				// can set it without validating it again.
				startDateRange = true;
			}
			if(specifyEndDateBox.isChecked()){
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
				// Same forward-order rule as the start range, applied to the end range. The method
				// returns before any criteria are built, so no report opens.
				if(endDateFromCal.compareTo(endDateToCal) == 1){
					
					UMHealthSuiteUtility.showError("The end date range does not seem right. Please check the dates you have selected in the end date range", this);
					return;
				}
				endDateRange = true;
			}
			UMMedicationConditionsReportCriteria criteria = new UMMedicationConditionsReportCriteria();
			// A position above 0 is a real name. Position 0, or -1 when nothing is selected,
			// leaves the filter null.
			int pos = conditionNameField.getSelectedItemPosition();
			if(pos > 0){
				String conditionName = (String)conditionNameField.getItemAtPosition(pos);
				criteria.setConditionName(conditionName);
			}else{
				criteria.setConditionName(null);
			}
			pos = medicalConditionStatusField.getSelectedItemPosition();
			if(pos > 0){
				// Passes the position itself as the status code: for example, choosing "Recurring"
				// sends 2.
				criteria.setConditionStatus(pos);
			}else{
				criteria.setConditionStatus(0);
			}
			// The button text is parsed again here and widened to whole days. The from date is set
			// to 00:00:00 and the to date to 23:59:59, so a one-day range formats as that day
			// "00:00:00" to that day "23:59:59" in queryFormat.
			if(startDateRange){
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
				startDateFrom = queryFormat.format(startDateFromCal.getTime());
				startDateTo = queryFormat.format(startDateToCal.getTime());
				criteria.setStartDateFrom(startDateFrom);
				criteria.setStartDateTo(startDateTo);
			}else{
				criteria.setStartDateFrom(null);
				criteria.setStartDateTo(null);
			}
			// Same whole-day widening as the start range, applied to the end-date range.
			if(endDateRange){
				String endDateFrom = endDateFromButton.getText().toString();
				String endDateTo = endDateToButton.getText().toString();
				Date dtEndDateFrom = fmt.parse(endDateFrom);
				Date dtEndDateTo = fmt.parse(endDateTo);
				Calendar endDateFromCal = Calendar.getInstance();
				endDateFromCal.clear();
				endDateFromCal.setTime(dtEndDateFrom);
				endDateFromCal.set(Calendar.HOUR_OF_DAY, 0);
				endDateFromCal.set(Calendar.MINUTE, 0);
				endDateFromCal.set(Calendar.SECOND, 0);
				Calendar endDateToCal = Calendar.getInstance();
				endDateToCal.clear();
				endDateToCal.setTime(dtEndDateTo);
				endDateToCal.set(Calendar.HOUR_OF_DAY, 23);
				endDateToCal.set(Calendar.MINUTE, 59);
				endDateToCal.set(Calendar.SECOND, 59);
				endDateFrom = queryFormat.format(endDateFromCal.getTime());
				endDateTo = queryFormat.format(endDateToCal.getTime());
				criteria.setEndDateFrom(endDateFrom);
				criteria.setEndDateTo(endDateTo);
			}else{
				criteria.setEndDateFrom(null);
				criteria.setEndDateTo(null);
			}
			pos = medicalConditionTreatedByField.getSelectedItemPosition();
			if(pos > 0){
				String doctorName = (String)medicalConditionTreatedByField.getItemAtPosition(pos);
				criteria.setDoctorName(doctorName);
			}else{
				criteria.setDoctorName(null);
			}
			// The criteria are tied to the selected profile, which matches the profile whose
			// conditions and doctors filled the spinners.
			criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			// The criteria object goes to the report screen as an Intent extra under the shared
			// constant key, so it must be of a type that putExtra accepts.
			Intent intent = new Intent(this, UMViewMedicalConditionReport.class).putExtra(
					UMHealthSuiteConstants.UMMedicationConditions.MEDICAL_CONDITION_REPORT_CRITERIA,
					criteria);
			startActivity(intent);
		} catch (Throwable t) {
			String message = t.getMessage() != null
					&& t.getMessage().trim().length() > 0 ? t.getMessage()
					: t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMMedicalConditionReportCriteriaScreen.onViewReportClicked",
					message, t);
		}
	}

	/**
	 * Works one way only: the button is hidden and the advanced pane shown, and nothing here hides
	 * the pane again.
	 */
	private void onShowAdvancedClicked() {
		showAdvancedButton.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.advancedOptionsPane))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens a picker set to the date now on the button. The listener writes the chosen date back
	 * to endDateToButton in dateFormat.
	 */
	private void onEndDateToClicked(Button button) {
		// DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear can be set
		// directly without adding or subtracting one.
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat,
						Locale.US);
				Calendar c = Calendar.getInstance();
				// Clearing first leaves the time fields at zero, so only year, month and day
				// affect the formatted text.
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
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
			// Reading the fields back from the parsed date gives the picker a zero-based month,
			// matching what the dialog constructor expects.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year,
					month, day);
			dlg.show();
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicalConditionReportCriteriaScreen.onEndDateToClicked",
					"ParseException", e);
		}
	}

	/**
	 * Same picker flow as onEndDateToClicked, but it writes to endDateFromButton.
	 */
	private void onEndDateFromClicked(Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat,
						Locale.US);
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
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
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year,
					month, day);
			dlg.show();
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicalConditionReportCriteriaScreen.onEndDateFromClicked",
					"ParseException", e);
		}
	}

	/**
	 * Same picker flow, but it writes to startDateToButton.
	 */
	private void onStartDateToClicked(Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat,
						Locale.US);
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
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year,
					month, day);
			dlg.show();
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicalConditionReportCriteriaScreen.onStartDateToClicked",
					"ParseException", e);
		}
	}

	/**
	 * Same picker flow, but it writes to startDateFromButton.
	 */
	private void onStartDateFromClicked(Button button) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat fmt = new SimpleDateFormat(dateFormat,
						Locale.US);
				Calendar c = Calendar.getInstance();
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
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year,
					month, day);
			dlg.show();
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicalConditionReportCriteriaScreen.onStartDateFromClicked",
					"ParseException", e);
		}
	}

	/**
	 * Each of the two date check boxes shows or hides its own range panel. Any other id is
	 * ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if(id == R.id.specifyStartDateBox){
			onStartDateRangeCheckToggle(isChecked);
		}else if(id == R.id.specifyEndDateBox){
			onEndDateRangeCheckToggle(isChecked);
		}
	}

	/**
	 * Only changes visibility. The button dates stay as they are, and onViewReportClicked reads
	 * the check box, not the panel.
	 */
	private void onStartDateRangeCheckToggle(boolean isChecked) {
		((LinearLayout)findViewById(R.id.startDateRangeBox)).setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Same visibility rule for the end-date range panel.
	 */
	private void onEndDateRangeCheckToggle(boolean isChecked) {
		((LinearLayout)findViewById(R.id.endDateRangeBox)).setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
