/*
 * Builds a filter form for a doctor report and opens the report screen with the chosen filters.
 * onCreate loads the layout. init then sets fonts, wires the button and fills two spinners: one
 * with the distinct doctor names of the current profile and one with fixed doctor types, each
 * headed by "-All-". A click reads both spinner positions into a criteria object, adds the
 * selected profile's ID, and starts UMViewDoctorReport with that object as an intent extra.
 */
package iesd.mitgun.healthsuite.ui.reports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.reports.UMDoctorReportCriteria;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UMDoctorReportCriteriaScreen extends Activity implements OnClickListener {

	/**
	 * Both spinners are assigned in fillSpinnerValues and read again on each click; in both,
	 * "-All-" sits at position 0.
	 */
	private Spinner doctorNameField = null;
	private Spinner doctorTypeField = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_report_criteria);
		init();
	}
	
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.doctorReportCriteriaLabel).setTypeface(font);
		findTextView(R.id.doctorNameLabel).setTypeface(font);
		findTextView(R.id.doctorTypeLabel).setTypeface(font);
		
		Button viewReportButton = (Button)findViewById(R.id.viewReportButton); 
		viewReportButton.setTypeface(font);
		viewReportButton.setOnClickListener(this);
		
		// Called after setContentView has run in onCreate, so findViewById inside it can resolve
		// the two spinners.
		fillSpinnerValues();
	}
	
	private void fillSpinnerValues() {
		doctorNameField = (Spinner)findViewById(R.id.doctorNameField);
		doctorTypeField = (Spinner)findViewById(R.id.doctorTypeField);
		
		try {
			ArrayList<String> doctorList = new ArrayList<String>();
			// This entry is added before any names, so it stays at position 0. exists() will also
			// drop a doctor whose name matches it ignoring case.
			doctorList.add("-All-");
			UMDoctor[] doctors = UMDoctorRepository.getDoctorsForCurrentProfile(this);
			for(UMDoctor doctor : doctors) {
				// Names are checked without regard to case, so doctors "Dr Lee" and "DR LEE" give
				// a single entry, spelled as the first one met.
				if(! exists(doctor.getDoctorName(),doctorList)) {
					doctorList.add(doctor.getDoctorName());	
				}
			}
			UMStringAdapter doctorAdapter = new UMStringAdapter(doctorList, this);
			doctorNameField.setAdapter(doctorAdapter);
	
			// These positions match the click handler: position 2 yields the type string
			// "Surgeon", and position 0 yields no type.
			List<String> typeList = Arrays.asList("-All-","Doctor","Surgeon");
			UMStringAdapter typeAdapter = new UMStringAdapter(typeList, this);
			doctorTypeField.setAdapter(typeAdapter);
		}catch(Throwable t) {
			// Falls back to toString, which includes the exception class name, when the message is
			// null or only whitespace.
			String message = 
				(t.getMessage() != null && t.getMessage().trim().length() > 0) ?
				t.getMessage() : t.toString();
				UMHealthSuiteUtility.showError(message, this);
				Log.e("HealthSuite.UMDoctorReportCriteriaScreen.fillSpinnerValues",
						message, t);	
		}	
	}
	
	/**
	 * This is a linear scan, so building the name list costs O(n²) in the number of doctors. Each
	 * list item is trimmed before comparing, but value is not.
	 */
	private boolean exists(String value, ArrayList<String> list) {
		Iterator<String> it = list.iterator();
		while(it.hasNext()) {
			String listItem = it.next();
			if(listItem.trim().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
	
	private final TextView findTextView(int resID) {
		return (TextView)findViewById(resID);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with startAnalyticsEngine, which init calls from onCreate and onRestart calls on a return.
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the view-report button is handled; a click from any other view falls through the
		// switch and does nothing.
		switch(v.getId()) {
		case R.id.viewReportButton: onViewReportClicked(); break;
		}
	}
	
	private void onViewReportClicked() {
		UMDoctorReportCriteria criteria = new UMDoctorReportCriteria();
		
		// position 0 is the "-All-" entry, meaning no filter
		int selection = doctorNameField.getSelectedItemPosition();
		if(selection > 0) {
			String doctorName = (String)doctorNameField.getItemAtPosition(selection);
			criteria.setDoctorName(doctorName);
		}else {
			criteria.setDoctorName(null);
		}

		selection = doctorTypeField.getSelectedItemPosition();
		if(selection > 0) {
			String doctorType = (String)doctorTypeField.getItemAtPosition(selection);
			criteria.setDoctorType(doctorType);
		}else {
			criteria.setDoctorType(null);
		}
		
		// The profile ID is read at click time, so it follows whichever profile is selected when
		// the button is pressed.
		criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
		
		// The criteria object is passed under the UMDoctors constant key, together with the name
		// and type filters set above.
		Intent intent = new Intent(this, UMViewDoctorReport.class).putExtra(UMHealthSuiteConstants.UMDoctors.DOCTOR_REPORT_CRITERIA, criteria);
		startActivity(intent);
	}
}
