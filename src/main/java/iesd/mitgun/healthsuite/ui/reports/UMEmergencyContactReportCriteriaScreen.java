/*
 * Builds a filter form for an emergency-contact report and opens the report screen with the chosen
 * filters. onCreate loads the layout. init then sets fonts, wires the button and fills two
 * spinners: the distinct contact names of the current profile, and the countries from the
 * countryList string-array resource, each headed by "-All-". A click turns the two spinner
 * positions into a criteria object carrying the selected profile's ID, then starts
 * UMViewEmergencyContactReport with it as an intent extra.
 */
package iesd.mitgun.healthsuite.ui.reports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMEmergencyContact;
import iesd.mitgun.healthsuite.entities.reports.UMEmergencyContactReportCriteria;
import iesd.mitgun.healthsuite.repo.UMEmergencyContactRepository;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UMEmergencyContactReportCriteriaScreen extends Activity implements OnClickListener{
	
	/**
	 * Both spinners are assigned in fillSpinnerValues and read on each click; in both, position 0
	 * is "-All-".
	 */
	private Spinner emergencyContactNameField = null;
	private Spinner emergencyContactCountryField = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_contact_report_criteria);
		init();
	}
	
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.emergencyContactReportCriteriaLabel).setTypeface(font);
		findTextView(R.id.emergencyContactNameLabel).setTypeface(font);
		findTextView(R.id.emergencyContactCountryLabel).setTypeface(font);
		
		Button viewReportButton = (Button)findViewById(R.id.viewReportButton); 
		viewReportButton.setTypeface(font);
		viewReportButton.setOnClickListener(this);
		// fillSpinnerValues has no try block, so an exception while loading contacts or the
		// country resource propagates out of init and onCreate.
		fillSpinnerValues();
	}
	
	private void fillSpinnerValues() {
		emergencyContactNameField = (Spinner)findViewById(R.id.emergencyContactNameField);
		emergencyContactCountryField = (Spinner)findViewById(R.id.emergencyContactCountryField);
		
		
			ArrayList<String> contactNameList = new ArrayList<String>();
			// This entry is added first, so it holds position 0, and a contact named "-all-" in
			// any case is treated as already present and skipped.
			contactNameList.add("-All-");
			UMEmergencyContact[] emergencyContacts = UMEmergencyContactRepository.getEmergencyContactsForCurrentProfile(this);
			for(UMEmergencyContact emergencyContact : emergencyContacts) {
				// Duplicate names are dropped without regard to case: contacts "Ana Ruiz" then
				// "ana ruiz" produce one entry, "Ana Ruiz".
				if(! exists(emergencyContact.getContactName(), contactNameList)) {
					contactNameList.add(emergencyContact.getContactName());	
				}
			}
			UMStringAdapter contactNameAdapter = new UMStringAdapter(contactNameList, this);
			emergencyContactNameField.setAdapter(contactNameAdapter);
	
			ArrayList<String> countryList = new ArrayList<String>();
			countryList.add("-All-");
			String[] countryArray = getResources().getStringArray(R.array.countryList);
			List<String> allCountries = Arrays.asList(countryArray);
			// The leading "-All-" shifts every country by one: the resource's item at index 0
			// shows at spinner position 1, and index 4 shows at position 5.
			countryList.addAll(allCountries);
			
			UMStringAdapter countryAdapter = new UMStringAdapter(countryList, this);
			emergencyContactCountryField.setAdapter(countryAdapter);	
	}
	
	/**
	 * This is a linear scan over the list built so far, comparing each trimmed item with value,
	 * which is left untrimmed, ignoring case.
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
		switch(v.getId()) {
		// Only the view-report button is handled; a click from any other view does nothing.
		case R.id.viewReportButton: onViewReportClicked(); break;
		}
	}
	
	private void onViewReportClicked() {
		UMEmergencyContactReportCriteria criteria = new UMEmergencyContactReportCriteria();
		// The profile ID is taken from the profile selected at click time, not at screen creation.
		criteria.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
		
		// position 0 is the "-All-" entry, meaning no filter
		int selection = emergencyContactNameField.getSelectedItemPosition();
		if(selection > 0) {
			String contactName = (String)emergencyContactNameField.getItemAtPosition(selection);
			criteria.setContactName(contactName);
		}else {
			criteria.setContactName(null);
		}

		selection = emergencyContactCountryField.getSelectedItemPosition();
		if(selection > 0) {
			// Because of the offset, the string read back is the country itself; for example,
			// position 5 returns the resource's fifth item.
			String country = (String)emergencyContactCountryField.getItemAtPosition(selection);
			criteria.setContactCountry(country);
		}else {
			criteria.setContactCountry(null);
		}
		
		// The criteria object is handed over under the UMEmergencyContacts constant key, carrying
		// the profile ID, contact name and country.
		Intent intent = new Intent(this, UMViewEmergencyContactReport.class).putExtra(UMHealthSuiteConstants.UMEmergencyContacts.EMERGENCY_CONTACT_REPORT_CRITERIA, criteria);
		startActivity(intent);
	}
}
