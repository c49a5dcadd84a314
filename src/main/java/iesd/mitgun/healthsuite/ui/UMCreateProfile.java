/*
 * An Android screen that collects a health profile (names, birth date, country, state, postal
 * code, email, phone, blood type, default flag) and saves it as either a new or an edited profile.
 * onCreate sets the layout and init wires fonts, widgets and the two string spinners. If the
 * launching intent carries a non-blank edit extra, the form is prefilled from a serialized profile
 * in the same intent and editMode is switched on. Pressing save runs isUserInputValid, then
 * editRecord or addRecord depending on editMode; each builds a fresh UMUserProfile from the
 * widgets, passes it to the repository, marks it selected, opens the main screen and finishes. The
 * analytics engine is started in init and onRestart and stopped in onStop.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMUserProfile;
import iesd.mitgun.healthsuite.repo.UMUserProfileRepository;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This activity is used to create or edit a user profile
 */
public class UMCreateProfile extends Activity implements View.OnClickListener
{
	private CheckBox defaultProfileBox = null;
	private Button saveProfileButton = null;

	/**
	 * Widget references are assigned in init by findViewById and stay null until then, so every
	 * method that reads them relies on onCreate having run first.
	 */
	private EditText profileNameField = null;
	private EditText firstNameField = null;
	private EditText middleNameField = null;
	private EditText lastNameField = null;
	private DatePicker dobField = null;
	private EditText stateField = null;
	private EditText postalCodeField = null;
	private EditText emailField = null;
	private EditText contactPhoneField = null;
	private Spinner countryField = null;
	private Spinner bloodTypeField = null;
	/**
	 * Set to true only by loadExistingDataForEdit; onClick uses it to choose between editRecord
	 * and addRecord, so a screen opened without the edit extra always adds.
	 */
	private boolean editMode = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, otherwise every findViewById in init returns
		// null.
		this.setContentView(R.layout.create_profile);
		init();
	}

	private void init()
	{
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.profileNameLabel).setTypeface(font);
		findTextView(R.id.enterNameLabel).setTypeface(font);
		findTextView(R.id.dobLabel).setTypeface(font);
		findTextView(R.id.countryLabel).setTypeface(font);
		findTextView(R.id.stateLabel).setTypeface(font);
		findTextView(R.id.postalCodeLabel).setTypeface(font);
		findTextView(R.id.emailLabel).setTypeface(font);
		findTextView(R.id.contactPhoneLabel).setTypeface(font);
		findTextView(R.id.bloodTypeLabel).setTypeface(font);

		defaultProfileBox = (CheckBox) this.findViewById(R.id.defaultProfileBox);
		defaultProfileBox.setTypeface(font);
		saveProfileButton = (Button) this.findViewById(R.id.saveProfileButton);
		saveProfileButton.setOnClickListener(this);
		saveProfileButton.setTypeface(font);

		profileNameField = (EditText) this.findViewById(R.id.profileNameField);
		firstNameField = (EditText) this.findViewById(R.id.firstNameField);
		middleNameField = (EditText) this.findViewById(R.id.middleNameField);
		lastNameField = (EditText) this.findViewById(R.id.lastNameField);
		countryField = (Spinner) this.findViewById(R.id.countryField);
		dobField = (DatePicker) this.findViewById(R.id.dobField);
		stateField = (EditText) this.findViewById(R.id.stateField);
		postalCodeField = (EditText) this.findViewById(R.id.postalCodeField);
		emailField = (EditText) this.findViewById(R.id.emailField);
		contactPhoneField = (EditText) this.findViewById(R.id.contactPhoneField);
		bloodTypeField = (Spinner) this.findViewById(R.id.bloodTypeField);

		// Determine if we are in edit mode
		Intent intent = this.getIntent();
		// Only whether this string is non-blank matters; its content is not read anywhere else,
		// and the profile itself comes from a separate extra.
		String edit = intent.getStringExtra(UMHealthSuiteUtility.EXTRA_TYPE_EDIT_RECORD);

		// Paired with stopAnalyticsEngine in onStop; onRestart starts it again when the screen
		// comes back after being stopped.
		UMHealthSuiteUtility.startAnalyticsEngine(this);

		Resources res = this.getResources();

		// populate country spinner
		String countries[] = res.getStringArray(R.array.countryList);
		List<String> countrylist = Arrays.asList(countries);

		UMStringAdapter countryAdapter = new UMStringAdapter(countrylist, this);
		countryField.setAdapter(countryAdapter);

		//populate blood types spinner
		String bloodTypes[] = res.getStringArray(R.array.bloodTypeList);
		List<String> bloodTypesList = Arrays.asList(bloodTypes);

		UMStringAdapter bloodTypesAdapter = new UMStringAdapter(bloodTypesList, this);
		bloodTypeField.setAdapter(bloodTypesAdapter);
		// Prefilling runs after both adapters are set, because loadExistingDataForEdit finds
		// spinner positions by walking the adapter items; before this point getCount would be zero
		// and no selection could be restored.
		if (edit != null && edit.trim().length() > 0)
		{
			loadExistingDataForEdit(intent);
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

	/**
	 * Fills the form with the profile passed in the intent and switches to edit mode
	 * 
	 * @param intent
	 *            the intent carrying the profile to edit
	 */
	private void loadExistingDataForEdit(Intent intent)
	{
		// The flag is set before any field is read, so a later date parse failure still leaves the
		// screen saving through editRecord.
		this.editMode = true;
		// get the user profile to edit
		UMUserProfile profile = (UMUserProfile) intent
				.getSerializableExtra(UMHealthSuiteUtility.EXTRA_TYPE_EDITED_USER_PROFILE);
		// Profile, first and last names are copied as they are, while the optional fields below
		// are checked for null and cleared to an empty string instead.
		String profileName = profile.getProfileName();
		profileNameField.setText(profileName);

		String firstName = profile.getFirstName();
		firstNameField.setText(firstName);

		String middleName = profile.getMiddleName();
		if (middleName != null)
		{
			middleNameField.setText(middleName);
		}
		else
		{
			middleNameField.setText("");
		}

		String lastName = profile.getLastName();
		lastNameField.setText(lastName);

		String dob = profile.getDateOfBirth();
		// populate dob field
		try
		{
			// Uses the same "yyyy-MM-dd" pattern with Locale.US that addRecord and editRecord
			// write, so a stored date round-trips; for example "1985-03-07" gives Calendar MONTH
			// 2, which is already the zero-based month DatePicker.updateDate expects.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date date = fmt.parse(dob);
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			dobField.updateDate(year, month, day);
		}
		catch (Throwable e)
		{
			// A date that cannot be parsed is reported and logged, but loading continues, so the
			// rest of the form is still filled and the picker keeps its current date.
			String message = "";
			// Prefers the exception's own message and falls back to toString when the message is
			// null or blank, so the user never sees an empty error.
			if (e.getMessage() != null && e.getMessage().trim().length() > 0)
			{
				message = e.getMessage();
			}
			else
			{
				message = e.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMCreateProfile.loadExistingDataForEdit", message, e);
		}

		String country = profile.getCountry();
		// set the country in the spinner
		int count = countryField.getCount();

		// Linear search comparing trimmed text case-insensitively; the first match wins, and if
		// nothing matches the spinner keeps its current selection.
		for (int i = 0; i < count; i++)
		{
			String item = (String) countryField.getItemAtPosition(i);
			if (item.trim().equalsIgnoreCase(country.trim()))
			{
				countryField.setSelection(i);
				break;
			}
		}

		String state = profile.getState();
		if (state != null)
		{
			stateField.setText(state);
		}
		else
		{
			stateField.setText("");
		}

		String postal = profile.getPostalCode();
		if (postal != null)
		{
			postalCodeField.setText(postal);
		}
		else
		{
			postalCodeField.setText("");
		}

		String email = profile.getEmailAddress();
		if (email != null)
		{
			emailField.setText(email);
		}
		else
		{
			emailField.setText("");
		}

		String phone = profile.getContactPhone();
		if (phone != null)
		{
			contactPhoneField.setText(phone);
		}
		else
		{
			contactPhoneField.setText("");
		}

		String bloodType = profile.getBloodType();
		// set the blood type in the spinner
		count = bloodTypeField.getCount();

		// Same lookup as for the country: trimmed, case-insensitive, first match selected, no
		// change when nothing matches.
		for (int i = 0; i < count; i++)
		{
			String item = (String) bloodTypeField.getItemAtPosition(i);
			if (item.trim().equalsIgnoreCase(bloodType.trim()))
			{
				bloodTypeField.setSelection(i);
				break;
			}
		}

		defaultProfileBox.setChecked(profile.isDefaultProfile());
	}

	/**
	 * Shorthand used by init to reach the labels whose typeface is replaced.
	 */
	private final TextView findTextView(int id)
	{
		return (TextView) this.findViewById(id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view)
	{
		// Only the save button registers this listener, but the id check keeps other views from
		// triggering a save if they are wired here later.
		if (view.getId() == R.id.saveProfileButton)
		{
			if (isUserInputValid())
			{
				if (editMode)
				{
					editRecord();
				}
				else
				{
					addRecord();
				}
			}
		}
	}

	/**
	 * @return true if the required fields are filled in, otherwise shows an error and returns false
	 */
	private boolean isUserInputValid()
	{
		// Checks run in a fixed order (profile name, first name, last name, country) and stop at
		// the first failure, showing one message and focusing that field; with a blank profile
		// name and a blank first name only the profile name error appears. Middle name, state,
		// postal code, email, phone and blood type are not checked.
		boolean valid = false;
		// check for profile name input
		String profileName = profileNameField.getText().toString();
		// Whitespace-only input is treated as empty because of the trim.
		if (profileName == null || profileName.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter your profile name", this);
			profileNameField.requestFocus();
			return valid;
		}
		// check for first name input
		String firstName = firstNameField.getText().toString();
		if (firstName == null || firstName.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter your first name", this);
			firstNameField.requestFocus();
			return valid;
		}
		// check for last name input
		String lastName = lastNameField.getText().toString();
		if (lastName == null || lastName.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter your last name", this);
			lastNameField.requestFocus();
			return valid;
		}
		// check for selected country
		if (countryField.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
		{
			UMHealthSuiteUtility.showError("Please select your country", this);
			countryField.requestFocus();
			return valid;
		}
		valid = true;
		return valid;
	}

	/**
	 * builds a new profile from the form and adds it through the repository
	 */
	private void addRecord()
	{
		// Profile and first names are trimmed before saving; the other text fields are stored
		// exactly as typed, so "  Smith " keeps its spaces even though validation trimmed it.
		String profileName = profileNameField.getText().toString().trim();
		String firstName = firstNameField.getText().toString().trim();
		String middleName = middleNameField.getText().toString();
		String lastName = lastNameField.getText().toString();

		// Clearing first zeroes the time fields, so only the picker's date matters; for example
		// year 2000, month 0, day 15 formats to "2000-01-15", since DatePicker months and
		// Calendar.MONTH are both zero-based.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();

		int day = dobField.getDayOfMonth();
		int month = dobField.getMonth();
		int year = dobField.getYear();

		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String dob = fmt.format(calendar.getTime());
		int pos = countryField.getSelectedItemPosition();
		String country = (String) countryField.getItemAtPosition(pos);
		String state = stateField.getText().toString();
		String postal = postalCodeField.getText().toString();
		// No widget collects gender, so every saved profile gets this fixed value.
		String gender = "N/A";
		String email = emailField.getText().toString();
		String phone = contactPhoneField.getText().toString();
		String bloodType = null;
		pos = bloodTypeField.getSelectedItemPosition();
		// Blood type is optional, so it stays null when the spinner has no selection (position
		// -1).
		if (pos > -1)
		{
			bloodType = (String) bloodTypeField.getItemAtPosition(pos);
		}
		boolean defaultProfile = defaultProfileBox.isChecked();

		UMUserProfile profile = new UMUserProfile();
		profile.setBloodType(bloodType);
		profile.setContactPhone(phone);
		profile.setCountry(country);
		// A new profile is handed over with a null created date and an ID of 0; editRecord instead
		// copies the ID of the profile being edited.
		profile.setCreatedDate(null);
		profile.setDateOfBirth(dob);
		profile.setDefaultProfile(defaultProfile);
		profile.setEmailAddress(email);
		profile.setFirstName(firstName);
		profile.setGender(gender);
		profile.setLastName(lastName);
		profile.setMiddleName(middleName);
		profile.setPostalCode(postal);
		profile.setProfileID(0);
		profile.setProfileName(profileName);
		profile.setState(state);

		try
		{
			// If the repository throws, the catch block shows the error and the activity stays
			// open with the form intact, so the user can retry.
			UMUserProfileRepository.addUserProfile(profile, this);
			Toast.makeText(this, "Profile " + "\"" + profile.getProfileName() + "\" added successfully",
					Toast.LENGTH_LONG).show();

			// set as the selected profile
			UMHealthSuiteUtility.setSelectedProfile(profile);

			// redirect to the main screen
			Intent intent = new Intent(this, UMMainScreen.class);
			// Finishing after starting the main screen removes this form from the back stack, so
			// Back does not return to a form that was already saved.
			startActivity(intent);
			this.finish();
		}
		catch (Throwable e)
		{
			String message = "";
			if (e.getMessage() != null && e.getMessage().trim().length() > 0)
			{
				message = e.getMessage();
			}
			else
			{
				message = e.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMCreateProfile.addRecord", message, e);
		}
	}

	/**
	 * builds the edited profile from the form and saves it through the repository
	 */
	private void editRecord()
	{
		// Reads the form exactly as addRecord does; the only differences are that the profile ID
		// is taken from the profile passed in the intent and that the repository's edit call is
		// used instead of add.
		String profileName = profileNameField.getText().toString().trim();
		String firstName = firstNameField.getText().toString().trim();
		String middleName = middleNameField.getText().toString();
		String lastName = lastNameField.getText().toString();

		Calendar calendar = Calendar.getInstance();
		calendar.clear();

		int day = dobField.getDayOfMonth();
		int month = dobField.getMonth();
		int year = dobField.getYear();

		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String dob = fmt.format(calendar.getTime());
		int pos = countryField.getSelectedItemPosition();
		String country = (String) countryField.getItemAtPosition(pos);
		String state = stateField.getText().toString();
		String postal = postalCodeField.getText().toString();
		String gender = "N/A";
		String email = emailField.getText().toString();
		String phone = contactPhoneField.getText().toString();
		String bloodType = null;
		pos = bloodTypeField.getSelectedItemPosition();
		if (pos > -1)
		{
			bloodType = (String) bloodTypeField.getItemAtPosition(pos);
		}
		boolean defaultProfile = defaultProfileBox.isChecked();

		// A new object is built rather than changing the one from the intent, so only the ID is
		// carried over from it and the created date is sent as null.
		UMUserProfile profile = new UMUserProfile();
		profile.setBloodType(bloodType);
		profile.setContactPhone(phone);
		profile.setCountry(country);
		profile.setCreatedDate(null);
		profile.setDateOfBirth(dob);
		profile.setDefaultProfile(defaultProfile);
		profile.setEmailAddress(email);
		profile.setFirstName(firstName);
		profile.setGender(gender);
		profile.setLastName(lastName);
		profile.setMiddleName(middleName);
		profile.setPostalCode(postal);

		// get the user profile to edit
		UMUserProfile editedProfile = (UMUserProfile) getIntent().getSerializableExtra(
				UMHealthSuiteUtility.EXTRA_TYPE_EDITED_USER_PROFILE);

		// keep the id of the profile being edited
		profile.setProfileID(editedProfile.getProfileID());
		profile.setProfileName(profileName);
		profile.setState(state);

		try
		{
			// On failure the error is shown and logged and the screen stays open, just as in
			// addRecord.
			UMUserProfileRepository.editUserProfile(profile, this);
			Toast.makeText(this, "Profile " + "\"" + profile.getProfileName() + "\" edited successfully",
					Toast.LENGTH_LONG).show();

			// set as the selected profile
			UMHealthSuiteUtility.setSelectedProfile(profile);

			// redirect to the main screen
			Intent intent = new Intent(this, UMMainScreen.class);
			startActivity(intent);
			// Finishing here keeps the edit form off the back stack once the main screen is shown.
			this.finish();
		}
		catch (Throwable e)
		{
			String message = "";
			if (e.getMessage() != null && e.getMessage().trim().length() > 0)
			{
				message = e.getMessage();
			}
			else
			{
				message = e.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMCreateProfile.editRecord", message, e);
		}
	}
}
