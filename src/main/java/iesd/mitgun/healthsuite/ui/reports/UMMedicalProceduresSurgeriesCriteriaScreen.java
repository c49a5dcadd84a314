/*
 * Collects filter choices for a report of medical procedures and surgeries for the selected
 * profile, then opens the report screen with them. On creation it styles the labels, sets all four
 * date buttons to today's date, and fills three spinners from the profile's procedures, conditions
 * and doctors, each list headed by an "-All-" entry. Two sparse arrays keyed by spinner position
 * tie each condition and doctor row to its entity, so the criteria carry IDs rather than names.
 * Date buttons open a date picker seeded from their own text and write the chosen day back as
 * text, so the button labels are the only stored date state. When the report is requested, checked
 * date ranges are validated, widened to whole days, and packed with the spinner choices into a
 * criteria object sent by intent.
 */
package iesd.mitgun.healthsuite.ui.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import iesd.mitgun.healthsuite.entities.UMMedicalProcedureSurgery;
import iesd.mitgun.healthsuite.entities.reports.UMMedicalProcedureSurgeryReportCriteria;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalProcedureSurgeryRepository;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Acts as its own click and checked-change listener; onClick and onCheckedChanged route by view ID
 * to the handlers below.
 */
public class UMMedicalProceduresSurgeriesCriteriaScreen extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button showAdvancedButton=null;
	private CheckBox specifyProcedureDateBox=null;
	private CheckBox specifyScheduledDateBox=null;
	
	private Button performedDateFromButton=null;
	private Button performedDateToButton=null;
	private Button scheduledDateFromButton=null;
	private Button scheduledDateToButton=null;
	
	private Spinner procedureNameField=null;
	private Spinner performedReasonField=null;
	private Spinner performedByField=null;
	
	/**
	 * Maps a row position in the reason spinner to the condition shown there. Keys start at 1
	 * because position 0 is the "-All-" row, and only names added to the list get a key, so keys
	 * stay aligned with rows.
	 */
	private SparseArray<UMMedicalCondition> reasonPerformedMap=null;
	/**
	 * Same position-to-entity mapping as reasonPerformedMap, for the doctor spinner.
	 */
	private SparseArray<UMDoctor> performedByMap=null;
	/**
	 * Date pattern from the utility, used both to show dates on the buttons and to parse them
	 * back; both directions use Locale.US so the text round-trips.
	 */
	private String dateFormat=null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.medical_procedures_surgeries_report_criteria);
    	init();
    }
	
	private void init() {
		
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		
		dateFormat=UMHealthSuiteUtility.getDateFormat(this);
		Typeface boldFont=UMHealthSuiteUtility.getBoldFont(this);
		Typeface font=UMHealthSuiteUtility.getDefaultFont(this);
		
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.medicalConditionReportCriteriaLabel).setTypeface(font);
		findTextView(R.id.procedureNameLabel).setTypeface(font);
		findTextView(R.id.performedReasonLabel).setTypeface(font);
		findTextView(R.id.performedByLabel).setTypeface(font);
		
		findTextView(R.id.performedDateFromLabel).setTypeface(font);
		findTextView(R.id.performedDateToLabel).setTypeface(font);
		findTextView(R.id.scheduledDateFromLabel).setTypeface(font);
		findTextView(R.id.scheduledDateToLabel).setTypeface(font);
		
		specifyProcedureDateBox=(CheckBox) this.findViewById(R.id.specifyProcedureDateBox);
		specifyProcedureDateBox.setTypeface(font);
		specifyProcedureDateBox.setOnCheckedChangeListener(this);
		
		specifyScheduledDateBox=(CheckBox) this.findViewById(R.id.specifyScheduledDateBox);
		specifyScheduledDateBox.setTypeface(font);
		specifyScheduledDateBox.setOnCheckedChangeListener(this);
		
		// Every date button starts at today's date. The picker handlers and onViewReportClicked
		// parse this text with the same pattern and Locale.US, so it must stay in dateFormat.
		Calendar c=Calendar.getInstance();
		SimpleDateFormat fmt=new SimpleDateFormat(dateFormat, Locale.US);
		String date=fmt.format(c.getTime());
		
		performedDateFromButton=(Button) this.findViewById(R.id.performedDateFromButton);
		performedDateFromButton.setTypeface(font);
		performedDateFromButton.setOnClickListener(this);
		performedDateFromButton.setText(date);
		
		performedDateToButton=(Button) this.findViewById(R.id.performedDateToButton);
		performedDateToButton.setTypeface(font);
		performedDateToButton.setOnClickListener(this);
		performedDateToButton.setText(date);
		
		scheduledDateFromButton=(Button) this.findViewById(R.id.scheduledDateFromButton);
		scheduledDateFromButton.setTypeface(font);
		scheduledDateFromButton.setOnClickListener(this);
		scheduledDateFromButton.setText(date);
		
		scheduledDateToButton=(Button) this.findViewById(R.id.scheduledDateToButton);
		scheduledDateToButton.setTypeface(font);
		scheduledDateToButton.setOnClickListener(this);
		scheduledDateToButton.setText(date);
		
		Button viewReportButton=(Button) this.findViewById(R.id.viewReportButton);
		viewReportButton.setTypeface(font);
		viewReportButton.setOnClickListener(this);
		
		showAdvancedButton=(Button) this.findViewById(R.id.showAdvancedButton);
		showAdvancedButton.setTypeface(font);
		showAdvancedButton.setOnClickListener(this);
		
		fillSpinnerValues();
	}
	
	/**
	 * Fills the procedure, reason and doctor spinners from the current profile's records, each
	 * list starting with "-All-" at position 0 and skipping names already present. Any failure,
	 * including one from a repository call, is shown to the user and logged, and the spinners
	 * after the failing step get no adapter.
	 */
	private void fillSpinnerValues() {
		
		procedureNameField=(Spinner) this.findViewById(R.id.procedureNameField);
		performedReasonField=(Spinner) this.findViewById(R.id.performedReasonField);
		performedByField=(Spinner) this.findViewById(R.id.performedByField);
		
		try {
			String defaultValue="-All-";
			// pos is the next spinner row to be keyed and is reset to 1 before each mapped list.
			// The procedure list keeps no map because its criterion is the name itself.
			int pos=1;
			
			ArrayList<String> procedureSurgeryList=new ArrayList<String>();
			procedureSurgeryList.add(defaultValue);
			
			UMMedicalProcedureSurgery[] procedures=UMMedicalProcedureSurgeryRepository.getMedicalProceduresOrSurgeriesForCurrentProfile(this);
			for(UMMedicalProcedureSurgery procedure:procedures) {
				// Duplicates are dropped by name, ignoring case, so procedures with the same name
				// appear once; the name is enough because the criteria carry the procedure name,
				// not an ID.
				if(!exists(procedure.getProcedureName(), procedureSurgeryList)) {
					procedureSurgeryList.add(procedure.getProcedureName());
				}
			}
			
			UMStringAdapter procedureSurgeryAdapter=new UMStringAdapter(procedureSurgeryList, this);
			procedureNameField.setAdapter(procedureSurgeryAdapter);
			
			reasonPerformedMap=new SparseArray<UMMedicalCondition>();
			pos=1;
			ArrayList<String> reasonPerformedList=new ArrayList<String>();
			reasonPerformedList.add(defaultValue);
			
			UMMedicalCondition[] conditions=UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile(this);
			for(UMMedicalCondition condition:conditions) {
				// Conditions with the same name collapse to one row, and the map keeps only the
				// first of them, so that condition's ID is the one sent in the criteria.
				if(!exists(condition.getConditionName(), reasonPerformedList)) {
					reasonPerformedList.add(condition.getConditionName());
					// pos advances only when a row is added. For example, conditions named A, a
					// and B give the list -All-, A, B, with key 1 for A and key 2 for B.
					reasonPerformedMap.append(pos,  condition);
					pos++;
				}
			}
			
			UMStringAdapter reasonPerformedAdapter=new UMStringAdapter(reasonPerformedList, this);
			performedReasonField.setAdapter(reasonPerformedAdapter);
			
			performedByMap=new SparseArray<UMDoctor>();
			pos=1;
			ArrayList<String> doctorList=new ArrayList<String>();
			doctorList.add(defaultValue);
			
			UMDoctor[] doctors=UMDoctorRepository.getDoctorsForCurrentProfile(this);
			for(UMDoctor doctor:doctors) {
				// Doctors are deduplicated the same way, so only the first doctor of each name can
				// be chosen.
				if(!exists(doctor.getDoctorName(), doctorList)) {
					doctorList.add(doctor.getDoctorName());
					performedByMap.append(pos, doctor);
					pos++;
				}
			}
			
			UMStringAdapter doctorAdapter=new UMStringAdapter(doctorList, this);
			performedByField.setAdapter(doctorAdapter);
			
		} catch(Throwable t) {
			// Falls back to toString when the message is null or blank, so the user always sees
			// some text for the error.
			String message=null;
			if(t.getMessage()!=null && t.getMessage().trim().length()>0) {
				message=t.getMessage();
			} else {
				message=t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesCriteriaScreen.fillSpinnerValues", message, t);
		}
	}
	
	/**
	 * Returns true when any list entry, after trimming, matches item ignoring case. Only the list
	 * entry is trimmed before the comparison.
	 */
	private boolean exists(String item, ArrayList<String> list) {
		String listItem=null;
		boolean found=false;
		
		for(Iterator<String> iter=list.iterator();iter.hasNext();) {
			listItem=iter.next();
			if(listItem.trim().equalsIgnoreCase(item)) {
				found=true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * The ID must belong to a TextView or a subclass, or the cast throws ClassCastException.
	 */
	private final TextView findTextView(int id) {
		return ((TextView) this.findViewById(id));
	}
	
	/**
	 * onCreate does not run again after a stop, so the engine stopped in onStop has to be started
	 * again here.
	 */
	@Override
    protected void onRestart() {
    	super.onRestart();
    	UMHealthSuiteUtility.startAnalyticsEngine(this);
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
    	// This pairs with the startAnalyticsEngine call in init or onRestart.
    	UMHealthSuiteUtility.stopAnalyticsEngine(this);
    }
	
	/**
	 * Views with other IDs are ignored. The date cases cast the view to Button, which holds
	 * because only those Buttons register this listener under those IDs.
	 */
	public void onClick(View view) {
    	int id=view.getId();
    	switch(id) {
    		case R.id.showAdvancedButton:onShowAdvancedClicked();break;
    		case R.id.viewReportButton:onViewReportClicked();break;
    		case R.id.performedDateFromButton:onPerformedDateFromClicked((Button) view);break;
    		case R.id.performedDateToButton:onPerformedDateToClicked((Button) view);break;
    		case R.id.scheduledDateFromButton:onScheduledDateFromClicked((Button) view);break;
    		case R.id.scheduledDateToButton:onScheduledDateToClicked((Button) view);break;
    	}
    }
	
	/**
	 * Builds the report criteria and starts UMViewMedicalProcedureSurgeryReport. Date ranges are
	 * parsed twice: a first pass checks the order of each checked range and returns early with an
	 * error, and a second pass, reached only after all checks pass, turns each range into
	 * whole-day timestamps. Any exception, such as a ParseException from button text, is shown and
	 * logged, and no report is started.
	 */
	private void onViewReportClicked() {
		
		SimpleDateFormat fmt=new SimpleDateFormat(dateFormat, Locale.US);
		SimpleDateFormat timestampFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date dtPerformedDateFrom=null;
		Date dtPerformedDateTo=null;
		Calendar performedDateFromCal=null;
		Calendar performedDateToCal=null;
		Date dtScheduledDateFrom=null;
		Date dtScheduledDateTo=null;
		Calendar scheduledDateFromCal=null;
		Calendar scheduledDateToCal=null;
		UMMedicalProcedureSurgeryReportCriteria criteria=null;
		int pos=-1;
				
		try {
			boolean performedDateRange=false;
			boolean scheduledDateRange=false;
			// Only the checkbox state decides whether a range is used; when it is unchecked, the
			// button text is ignored.
			if(specifyProcedureDateBox.isChecked()) {
				String performedDateFrom=performedDateFromButton.getText().toString();
				String performedDateTo=performedDateToButton.getText().toString();
		
				dtPerformedDateFrom=fmt.parse(performedDateFrom);
				dtPerformedDateTo=fmt.parse(performedDateTo);
		
				performedDateFromCal=Calendar.getInstance();
				performedDateFromCal.clear();
				performedDateFromCal.setTime(dtPerformedDateFrom);
		
				performedDateToCal=Calendar.getInstance();
				performedDateToCal.clear();
				performedDateToCal.setTime(dtPerformedDateTo);
		
				// Calendar.compareTo returns 1 only when the from date is later than the to date,
				// so equal dates pass and form a one-day range.
				if(performedDateFromCal.compareTo(performedDateToCal)==1) {
					UMHealthSuiteUtility.showError("The performed date range does not seem right. Please check the dates you have selected in the performed date range", this);
					return;
				}
		
				performedDateRange=true;
			} 
			
			if(specifyScheduledDateBox.isChecked()) {
				String scheduledDateFrom=scheduledDateFromButton.getText().toString();
				String scheduledDateTo=scheduledDateToButton.getText().toString();
				
				dtScheduledDateFrom=fmt.parse(scheduledDateFrom);
				dtScheduledDateTo=fmt.parse(scheduledDateTo);
		
				scheduledDateFromCal=Calendar.getInstance();
				scheduledDateFromCal.clear();
				scheduledDateFromCal.setTime(dtScheduledDateFrom);
		
				scheduledDateToCal=Calendar.getInstance();
				scheduledDateToCal.clear();
				scheduledDateToCal.setTime(dtScheduledDateTo);
		
				
				if(scheduledDateFromCal.compareTo(scheduledDateToCal)==1) {
					UMHealthSuiteUtility.showError("The scheduled date range does not seem right. Please check the dates you have selected in the scheduled date range", this);
					return;
				}
				scheduledDateRange=true;
			}
				
			criteria=new UMMedicalProcedureSurgeryReportCriteria();
			// Requires a profile to be selected already; its ID scopes the report.
			criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			
			// Position 0 is "-All-" and sends a null name; any other row sends its display text as
			// the name.
			pos=procedureNameField.getSelectedItemPosition();
			if(pos>0) {
				String procedureSurgeryName=(String) procedureNameField.getItemAtPosition(pos);
				criteria.setProcedureSurgeryName(procedureSurgeryName);
			} else {
				criteria.setProcedureSurgeryName(null);
			}
			
			pos=performedReasonField.getSelectedItemPosition();
			if(pos>0) {
				// Looks up the condition by spinner position, which depends on the map keys built
				// in fillSpinnerValues matching the list rows.
				UMMedicalCondition condition=reasonPerformedMap.get(pos);
				criteria.setPerformedReasonID(condition.getConditionID());
			} else {
				// 0 is what is sent when "-All-" is selected, here and for the doctor ID below.
				criteria.setPerformedReasonID(0);
			}
			
			pos=performedByField.getSelectedItemPosition();
			if(pos>0) {
				UMDoctor doctor=performedByMap.get(pos);
				criteria.setPerformedByID(doctor.getDoctorID());
			} else {
				criteria.setPerformedByID(0);
			}
			
			if(performedDateRange) {
				String performedDateFrom=performedDateFromButton.getText().toString();
				String performedDateTo=performedDateToButton.getText().toString();
		
				dtPerformedDateFrom=fmt.parse(performedDateFrom);
				dtPerformedDateTo=fmt.parse(performedDateTo);
		
				performedDateFromCal=Calendar.getInstance();
				performedDateFromCal.clear();
				performedDateFromCal.setTime(dtPerformedDateFrom);
				// The from day starts at 00:00:00 and the to day ends at 23:59:59, so a range
				// picked for a single day runs from that day's 00:00:00 to its 23:59:59 and covers
				// the whole day.
				performedDateFromCal.set(Calendar.HOUR_OF_DAY, 0);
				performedDateFromCal.set(Calendar.MINUTE, 0);
				performedDateFromCal.set(Calendar.SECOND, 0);
		
				performedDateToCal=Calendar.getInstance();
				performedDateToCal.clear();
				performedDateToCal.setTime(dtPerformedDateTo);
				performedDateToCal.set(Calendar.HOUR_OF_DAY, 23);
				performedDateToCal.set(Calendar.MINUTE, 59);
				performedDateToCal.set(Calendar.SECOND, 59);
		
				// Dates leave this screen as text in yyyy-MM-dd HH:mm:ss, whatever the display
				// pattern is.
				performedDateFrom=timestampFormat.format(performedDateFromCal.getTime());
				performedDateTo=timestampFormat.format(performedDateToCal.getTime());
				
				criteria.setPerformedDateFrom(performedDateFrom);
				criteria.setPerformedDateTo(performedDateTo);
			} else {
				// Null bounds mark the performed range as unused.
				criteria.setPerformedDateFrom(null);
				criteria.setPerformedDateTo(null);
			}
			
			if(scheduledDateRange) {
				String scheduledDateFrom=scheduledDateFromButton.getText().toString();
				String scheduledDateTo=scheduledDateToButton.getText().toString();
				
				dtScheduledDateFrom=fmt.parse(scheduledDateFrom);
				dtScheduledDateTo=fmt.parse(scheduledDateTo);
		
				scheduledDateFromCal=Calendar.getInstance();
				scheduledDateFromCal.clear();
				scheduledDateFromCal.setTime(dtScheduledDateFrom);
				scheduledDateFromCal.set(Calendar.HOUR_OF_DAY, 0);
				scheduledDateFromCal.set(Calendar.MINUTE, 0);
				scheduledDateFromCal.set(Calendar.SECOND, 0);
		
				scheduledDateToCal=Calendar.getInstance();
				scheduledDateToCal.clear();
				scheduledDateToCal.setTime(dtScheduledDateTo);
				scheduledDateToCal.set(Calendar.HOUR_OF_DAY, 23);
				scheduledDateToCal.set(Calendar.MINUTE, 59);
				scheduledDateToCal.set(Calendar.SECOND, 59);
		
				scheduledDateFrom=timestampFormat.format(scheduledDateFromCal.getTime());
				scheduledDateTo=timestampFormat.format(scheduledDateToCal.getTime());
				
				criteria.setScheduledDateFrom(scheduledDateFrom);
				criteria.setScheduledDateTo(scheduledDateTo);
			} else {
				criteria.setScheduledDateFrom(null);
				criteria.setScheduledDateTo(null);
			}
			
			// The criteria travel as an intent extra under the shared key from
			// UMHealthSuiteConstants, which needs the criteria type to be Serializable or
			// Parcelable for this putExtra overload.
			Intent intent=new Intent(this, UMViewMedicalProcedureSurgeryReport.class).putExtra(UMHealthSuiteConstants.UMMedicalProceduresSurgeries.MEDICAL_PROCEDURE_SURGERY_REPORT_CRITERIA, criteria);
			startActivity(intent);
			
		} catch(Throwable t) {
			String message=null;
			if(t.getMessage()!=null && t.getMessage().trim().length()>0) {
				message=t.getMessage();
			} else {
				message=t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesCriteriaScreen.onViewReportClicked", message, t);
		}
	}
	
	/**
	 * Opens a date picker preset to the day currently shown on the button and writes the chosen
	 * day back to scheduledDateToButton. If the button text does not parse, the error is only
	 * logged and no dialog appears.
	 */
	private void onScheduledDateToClicked(final Button button) {
		OnDateSetListener listener=new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat fmt=new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c=Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				// monthOfYear from DatePicker is zero-based like Calendar.MONTH, so it is set
				// without adjustment; the earlier clear leaves the time at midnight.
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				String date=fmt.format(c.getTime());
				scheduledDateToButton.setText(date);
			}
		};
		DatePickerDialog dlg=null;
		Calendar c=null;
		int year, month, day;
		Date date=null;
		SimpleDateFormat fmt=null;
		
		try {
			fmt=new SimpleDateFormat(dateFormat, Locale.US);
			date=fmt.parse(button.getText().toString());
			c=Calendar.getInstance();
			c.clear();
			c.setTime(date);
			year=c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
			month=c.get(Calendar.MONTH);
			day=c.get(Calendar.DAY_OF_MONTH);
			dlg=new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		} catch(ParseException e) {
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesCriteriaScreen.onScheduledDateToClicked", "ParseException", e);
		}
	}
	
	/**
	 * Same as onScheduledDateToClicked, but the chosen day goes to scheduledDateFromButton.
	 */
	private void onScheduledDateFromClicked(final Button button) {
		OnDateSetListener listener=new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat fmt=new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c=Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				String date=fmt.format(c.getTime());
				scheduledDateFromButton.setText(date);
			}
		};
		DatePickerDialog dlg=null;
		Calendar c=null;
		int year, month, day;
		Date date=null;
		SimpleDateFormat fmt=null;
		
		try {
			fmt=new SimpleDateFormat(dateFormat, Locale.US);
			date=fmt.parse(button.getText().toString());
			c=Calendar.getInstance();
			c.clear();
			c.setTime(date);
			year=c.get(Calendar.YEAR);
			month=c.get(Calendar.MONTH);
			day=c.get(Calendar.DAY_OF_MONTH);
			dlg=new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		} catch(ParseException e) {
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesCriteriaScreen.onScheduledDateFromClicked", "ParseException", e);
		}
	}
	
	/**
	 * Same as onScheduledDateToClicked, but the chosen day goes to performedDateToButton.
	 */
	private void onPerformedDateToClicked(final Button button) {
		OnDateSetListener listener=new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat fmt=new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c=Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				String date=fmt.format(c.getTime());
				performedDateToButton.setText(date);
			}
		};
		DatePickerDialog dlg=null;
		Calendar c=null;
		int year, month, day;
		Date date=null;
		SimpleDateFormat fmt=null;
		
		try {
			fmt=new SimpleDateFormat(dateFormat, Locale.US);
			date=fmt.parse(button.getText().toString());
			c=Calendar.getInstance();
			c.clear();
			c.setTime(date);
			year=c.get(Calendar.YEAR);
			month=c.get(Calendar.MONTH);
			day=c.get(Calendar.DAY_OF_MONTH);
			dlg=new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		} catch(ParseException e) {
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesCriteriaScreen.onPerformedDateToClicked", "ParseException", e);
		}
	}
	
	/**
	 * Same as onScheduledDateToClicked, but the chosen day goes to performedDateFromButton.
	 */
	private void onPerformedDateFromClicked(final Button button) {
		OnDateSetListener listener=new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat fmt=new SimpleDateFormat(dateFormat, Locale.US);
				Calendar c=Calendar.getInstance();
				c.clear();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				String date=fmt.format(c.getTime());
				performedDateFromButton.setText(date);
			}
		};
		DatePickerDialog dlg=null;
		Calendar c=null;
		int year, month, day;
		Date date=null;
		SimpleDateFormat fmt=null;
		
		try {
			fmt=new SimpleDateFormat(dateFormat, Locale.US);
			date=fmt.parse(button.getText().toString());
			c=Calendar.getInstance();
			c.clear();
			c.setTime(date);
			year=c.get(Calendar.YEAR);
			month=c.get(Calendar.MONTH);
			day=c.get(Calendar.DAY_OF_MONTH);
			dlg=new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		} catch(ParseException e) {
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesCriteriaScreen.onPerformedDateFromClicked", "ParseException", e);
		}
	}
	
	/**
	 * Reveals the advanced options pane and hides the button; nothing in this class shows the
	 * button again.
	 */
	private void onShowAdvancedClicked() {
		showAdvancedButton.setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.advancedOptionsPane)).setVisibility(View.VISIBLE);
	}

	/**
	 * Routes the two date-range checkboxes; other IDs are ignored.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id=buttonView.getId();
		switch(id) {
			case R.id.specifyProcedureDateBox:onPerformedDateRangeCheckToggle(isChecked);break;
			case R.id.specifyScheduledDateBox:onScheduledDateRangeCheckToggle(isChecked);break;
		}
	}
	
	/**
	 * Shows the performed-range buttons only while the box is checked; their text is kept while
	 * hidden.
	 */
	private void onPerformedDateRangeCheckToggle(boolean isChecked) {
		((LinearLayout) this.findViewById(R.id.performedDateRangeBox)).setVisibility((isChecked) ? View.VISIBLE: View.GONE);
	}
	
	/**
	 * Same toggle for the scheduled range.
	 */
	private void onScheduledDateRangeCheckToggle(boolean isChecked) {
		((LinearLayout) this.findViewById(R.id.scheduledDateRangeBox)).setVisibility((isChecked) ? View.VISIBLE: View.GONE);
	}

}
