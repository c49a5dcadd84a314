/*
 * Lets the user pick a date format and toggle analytics data collection, then saves both as
 * application settings. init fills the spinner from the dateFormatList string array, wires the
 * save button, and calls fillSettingsValues to preselect the stored values. onSaveSettingsClicked
 * builds a fresh UMApplicationSettings from the current widget states and saves it. The analytics
 * engine is started in init and onRestart and stopped in onStop.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMApplicationSettings;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.Arrays;
import java.util.List;

public class UMSettingsScreen extends Activity implements View.OnClickListener {
	
	/**
	 * These are fields because fillSettingsValues and onSaveSettingsClicked read or set them after
	 * init.
	 */
	private Spinner dateFormatField = null;
	private CheckBox dataCollectionBox = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		init();
	}
	
	private void init() {
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.dateFormatLabel).setTypeface(font);
		findTextView(R.id.privacyHeaderLabel).setTypeface(boldFont);
		findTextView(R.id.analyticsDescriptionLabel).setTypeface(font);
		
		dateFormatField = (Spinner) findViewById(R.id.dateFormatField);
		String dateFormats[] = getResources().getStringArray(R.array.dateFormatList);
		List<String> dateFormatList = Arrays.asList(dateFormats);
		
		UMStringAdapter dateFormatAdapter = new UMStringAdapter(dateFormatList, this);
		dateFormatField.setAdapter(dateFormatAdapter);
		
		dataCollectionBox = (CheckBox) findViewById(R.id.dataCollectionBox);
		dataCollectionBox.setTypeface(font);
		
		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		
		// Must run after the adapter is set, because it searches the spinner's items for the
		// stored format.
		fillSettingsValues();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	private void fillSettingsValues() {
		try {
			UMApplicationSettings settings = UMApplicationSettings.getApplicationSettings(this);
			String dateFormat = settings.getDateFormat();
			int count = dateFormatField.getCount();
			// Selects the first item equal to the stored format, ignoring case and surrounding
			// spaces. With no match, the spinner keeps its default selection.
			for (int i=0; i<count; i++) {
				String s = (String)dateFormatField.getItemAtPosition(i);
				if (s.trim().equalsIgnoreCase(dateFormat.trim())) {
					dateFormatField.setSelection(i);
					break;
				}
			}
			boolean analyticsEnabled = settings.isAnalyticsEnabled();
			dataCollectionBox.setChecked(analyticsEnabled);
		} catch (Throwable t) {
			String message = null;
			// Uses toString when the message is null or blank, so the error dialog always has
			// text.
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				message = t.getMessage();
			} else {
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMSettingsScreen.fillSettingsValues", message, t);
		}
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
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.saveButton) {
			onSaveSettingsClicked();
		}
	}
	
	private void onSaveSettingsClicked() {
		int pos = dateFormatField.getSelectedItemPosition();
		// INVALID_POSITION is reported when nothing is selected, for example when the spinner has
		// no items.
		if (pos == AdapterView.INVALID_POSITION) {
			UMHealthSuiteUtility.showError("Please select the date format", this);
			dateFormatField.requestFocus();
		} else {
			String dateFormat = (String) dateFormatField.getItemAtPosition(pos);
			boolean analyticsEnabled = dataCollectionBox.isChecked();
			
			try {
				// A new settings object holding only these two values is saved. The object loaded
				// in fillSettingsValues is not reused.
				UMApplicationSettings settings = new UMApplicationSettings();
				settings.setAnalyticsEnabled(analyticsEnabled);
				settings.setDateFormat(dateFormat);
				settings.saveApplicationSettings(this);
				
				// The toast is shown only after saveApplicationSettings returns without throwing.
				Toast.makeText(this, "Settings saved successfully", Toast.LENGTH_LONG).show();
				
			} catch (Throwable t) {
				String message = null;
				if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
					message = t.getMessage();
				} else {
					message = t.toString();
				}
				UMHealthSuiteUtility.showError(message, this);
				Log.e("UMSettingsScreen.onSaveSettingsClicked", message, t);
			}
		}
	}
}
