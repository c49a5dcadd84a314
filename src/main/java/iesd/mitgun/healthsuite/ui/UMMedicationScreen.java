/*
 * Shows the current profile's medication records in a list and lets the user add, edit and delete
 * them through a full-screen dialog built from one shared layout. The activity is the click
 * listener for its add button, for each row's edit and delete buttons, and for the dialog's date
 * and save buttons, and onClick routes each click by view id. State travels on view tags: each row
 * button carries its UMMedication, the save button carries its Dialog, the notes field carries the
 * mode string "add" or "edit", and in edit mode the name field carries the record being edited.
 * Every successful add, edit or delete rebuilds the list adapter from the repository. Dates are
 * kept as text on the date buttons, formatted and parsed with the pattern read once in init, so
 * the pickers and the saved records both depend on that one pattern.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.entities.UMMedication;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMMedicationsRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UMMedicationScreen extends Activity implements View.OnClickListener {
	/**
	 * Regular and bold typefaces loaded in init; the inner adapters read font when they draw rows,
	 * so no adapter is built before init has run.
	 */
	private Typeface font = null;
	private Typeface boldFont = null;
	/**
	 * Suggestions for the name field, reloaded from the repository each time an add or edit dialog
	 * opens rather than cached once.
	 */
	private String [] MEDICATION_NAMES = null;
	private Button addButton = null;
	private ListView listView = null;
	/**
	 * Date pattern used with Locale.US for every format and parse in this class; button text
	 * written with it is later parsed back with it, so both sides must see the same value.
	 */
	private String dateFormat = null;
	/**
	 * The medications layout is set before init, because init looks up the header, label, add
	 * button and list by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medications);
		init();
	}
	
	/**
	 * Starts analytics, caches the date pattern and fonts, wires the add button to this activity
	 * and fills the list once; after this the list is only rebuilt following a successful change.
	 */
	private void init(){
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		font = UMHealthSuiteUtility.getDefaultFont(this);
		boldFont = UMHealthSuiteUtility.getBoldFont(this);
		
		//set the default fonts
		findTextView(R.id.medicationsHeaderLabel).setTypeface(boldFont);
		findTextView(R.id.medicationsLabel).setTypeface(font);
		addButton = (Button)findViewById(R.id.addButton);
		addButton.setTypeface(font);
		addButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listView);
		fillMedicationList();
	}
	
	/**
	 * Restarts analytics when the user comes back, pairing with the stop in onStop; the first
	 * start is in init because onRestart is not called on first launch.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	/**
	 * Stops analytics each time the screen stops; onRestart starts it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}
	
	/**
	 * Reads the current profile's records and sets a new adapter every time instead of updating
	 * the old one, so callers only need to call this after a change.
	 */
	private void fillMedicationList(){
		UMMedication [] medications = UMMedicationsRepository.getMedicationsForCurrentProfile(this);
		// With no records a single-message blank adapter is shown with zero-height dividers; the
		// other branch sets the height back to 1, which matters because the same ListView switches
		// between the two states.
		if(medications.length == 0){
			UMBlankAdapter adapter = new UMBlankAdapter(this, "You don't seem to have added any medications as yet. " +
					"Tap on the + button above to add a medication record");
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		}
		else{
			// Arrays.asList wraps the array as a fixed-size list; the adapter below only reads its
			// size and items.
			List<UMMedication> list = Arrays.asList(medications);
			listView.setDividerHeight(1);
			UMMedicationAdapter adapter = new UMMedicationAdapter(list);
			listView.setAdapter(adapter);
		}
	}
	
	private final TextView findTextView(int id){
		return (TextView)findViewById(id);
	}

	/**
	 * Edit and delete clicks come from list rows whose buttons hold their UMMedication as tag (set
	 * in UMMedicationAdapter.getView); date and save clicks come from the open dialog, and the
	 * button itself is passed on because its text or tag carries the state the handler needs.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.addButton){
			showMasterDialogForAdd();
		}
		else if(id == R.id.startDateButton){
			Button b = (Button)view;
			displayDatePickerForStartDate(b);
		}
		else if(id == R.id.endDateButton){
			Button b = (Button)view;
			displayDatePickerForEndDate(b);
		}
		else if(id == R.id.saveButton){
			Button b = (Button)view;
			onSaveButtonClicked(b);
		}
		else if(id == R.id.editButton){
			// The tag is a UMMedication only for row buttons; any other view with this id would
			// fail the cast.
			UMMedication medication = (UMMedication)view.getTag();
			onEditClicked(medication);
		}
		else if(id == R.id.deleteButton){
			UMMedication medication = (UMMedication)view.getTag();
			onDeleteClicked(medication);
		}
	}
	
	/**
	 * Nothing is deleted until the user confirms; the record is final so the anonymous yes
	 * listener can capture it.
	 */
	private void onDeleteClicked(final UMMedication medication){
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirmation dialog is dismissed before the delete runs, so it closes
				// whether the delete succeeds or throws.
				dialog.dismiss();
				try{
					UMMedicationsRepository.deleteMedication(medication, UMMedicationScreen.this);
					Toast.makeText(UMMedicationScreen.this, "Medication record deleted successfully", Toast.LENGTH_LONG).show();
					// The list is rebuilt only after the delete returns, so a failed delete leaves
					// the list as it was.
					fillMedicationList();
				}
				catch(Throwable t){
					// Uses the throwable's message when it has non-blank text and its toString
					// otherwise; an exception thrown with no message, such as new
					// IllegalStateException(), is reported as java.lang.IllegalStateException.
					// Every catch block in this class uses the same fallback.
					String message = null;
					if(t.getMessage() != null && t.getMessage().trim().length() > 0){
						message = t.getMessage();
					}
					else{
						message = t.toString();
					}
					UMHealthSuiteUtility.showError(message, UMMedicationScreen.this);
					Log.e("UMMedicationScreen.onDeleteClicked", message, t);
				}
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		UMHealthSuiteUtility.confirm("Are you sure you want to delete the selected medication record?", "Confirm", 
				this, yesListener, noListener);
	}
	
	/**
	 * Builds the same dialog as showMasterDialogForAdd, marks it as edit mode, then copies the
	 * given record into the fields. The order matters: every spinner receives its adapter before
	 * the selection loops further down run, since those loops read items through getCount and
	 * getItemAtPosition.
	 */
	private void onEditClicked(UMMedication medication){
		LayoutInflater inflater = LayoutInflater.from(this);
		Resources res = this.getResources();
		MEDICATION_NAMES = UMMedicationsRepository.getMedicationList(this);
		// Inflated with a null parent because the view becomes the dialog's content in the Dialog
		// subclass below.
		View view = inflater.inflate(R.layout.medication_master, null);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(this.boldFont);
		((TextView)view.findViewById(R.id.medicationNameLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.intakeReasonLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.medicationStrengthLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.medicationDoseLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.intakeMethodLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.intakeCountLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.startDateLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.endDateLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.prescriptionInstructionsLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.doctorLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.headerLabel)).setText("Edit Medication");
		AutoCompleteTextView medicationNameField = (AutoCompleteTextView)view.findViewById(R.id.medicationNameField);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, MEDICATION_NAMES);
		// Suggestions appear only once three characters have been typed.
		medicationNameField.setThreshold(3);
		medicationNameField.setAdapter(adapter);
		//the medication being edited travels with the name field
		medicationNameField.setTag(medication);
		// The strength-unit, dose-unit and intake-method spinners share one rule: on save,
		// position 0 is stored as null, so the first entry of each string array acts as the empty
		// choice.
		Spinner medicationStrengthUnitField = (Spinner)view.findViewById(R.id.medicationStrengthUnitField);
		String [] medicationStrengthUnitItems = res.getStringArray(R.array.medicationStrengthUnitItems);
		List<String> medicationStrengthUnitItemList = Arrays.asList(medicationStrengthUnitItems);
		UMStringAdapter medicationStrengthUnitItemAdapter = new UMStringAdapter(medicationStrengthUnitItemList, this);
		medicationStrengthUnitField.setAdapter(medicationStrengthUnitItemAdapter);
		Spinner medicationDoseUnitField = (Spinner)view.findViewById(R.id.medicationDoseUnitField);
		List<String> doseUnitsList = Arrays.asList(res.getStringArray(R.array.medicationDoseUnitItems));
		UMStringAdapter doseUnitsAdapter = new UMStringAdapter(doseUnitsList, this);
		medicationDoseUnitField.setAdapter(doseUnitsAdapter);
		Spinner intakeMethodField = (Spinner)view.findViewById(R.id.intakeMethodField);
		List<String> intakeMethodList = Arrays.asList(res.getStringArray(R.array.intakeMethodItems));
		UMStringAdapter intakeMethodAdapter = new UMStringAdapter(intakeMethodList, this);
		intakeMethodField.setAdapter(intakeMethodAdapter);
		Button startDateButton = (Button)view.findViewById(R.id.startDateButton);
		startDateButton.setTypeface(this.font);
		startDateButton.setOnClickListener(this);
		// Both date buttons start at today's date in the configured pattern, so the picker always
		// finds text it can parse; a stored date further down replaces it when present.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
		String date = fmt.format(c.getTime());
		startDateButton.setText(date);
		
		final LinearLayout startDateSection = (LinearLayout)view.findViewById(R.id.startDateSection);
		final CheckBox specifyDateStartedBox = (CheckBox)view.findViewById(R.id.specifyDateStartedBox);
		specifyDateStartedBox.setTypeface(this.font);
		// Checking the box shows the start-date section and unchecking hides it; on save the date
		// is read only while the box is checked, so a hidden date is stored as null.
		specifyDateStartedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					startDateSection.setVisibility	(View.VISIBLE);
				}
				else{
					startDateSection.setVisibility(View.GONE);
				}
			}
		});
		Button endDateButton = (Button)view.findViewById(R.id.endDateButton);
		endDateButton.setTypeface(this.font);
		endDateButton.setOnClickListener(this);
		endDateButton.setText(date);
		
		final LinearLayout endDateSection = (LinearLayout)view.findViewById(R.id.endDateSection);
		final CheckBox specifyDateEndedBox = (CheckBox)view.findViewById(R.id.specifyDateEndedBox);
		specifyDateEndedBox.setTypeface(this.font);
		specifyDateEndedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					endDateSection.setVisibility(View.VISIBLE);
				}
				else{
					endDateSection.setVisibility(View.GONE);
				}
			}
		});
		// onSaveButtonClicked finds this field in the dialog and branches on its tag, so the
		// string set here decides whether Save updates or inserts.
		EditText notesField = (EditText)view.findViewById(R.id.notesField);
		//the tag marks the dialog mode
		notesField.setTag("edit");
		Spinner intakeReasonField = (Spinner)view.findViewById(R.id.intakeReasonField);
		Spinner doctorField = (Spinner)view.findViewById(R.id.doctorField);
		try{
			UMMedicalCondition [] conditions = UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile(this);
			ArrayList<UMMedicalCondition> conditionList = new ArrayList<UMMedicalCondition>();
			// A blank condition goes first as a placeholder; UMMedicalConditionAdapter labels an
			// entry -Select- when its ID is 0, and on save position 0 is used whenever nothing is
			// selected.
			conditionList.add(new UMMedicalCondition());
			for(UMMedicalCondition condition : conditions){
				conditionList.add(condition);
			}
			UMMedicalConditionAdapter conditionAdapter = new UMMedicalConditionAdapter(conditionList);
			intakeReasonField.setAdapter(conditionAdapter);
			UMDoctor [] doctors = UMDoctorRepository.getDoctorsForCurrentProfile(this);
			ArrayList<UMDoctor> doctorList = new ArrayList<UMDoctor>();
			// Same placeholder scheme for doctors, labelled by UMDoctorAdapter.
			doctorList.add(new UMDoctor());
			for(UMDoctor doctor : doctors){
				doctorList.add(doctor);
			}
			UMDoctorAdapter doctorAdapter = new UMDoctorAdapter(doctorList);
			doctorField.setAdapter(doctorAdapter);
		}
		catch(Throwable t){
			// If either lookup throws, the error is shown and the dialog still opens; a spinner
			// that never got an adapter reports zero items, so its matching loop below does
			// nothing.
			String message = null;
			if(t.getMessage() != null && t.getMessage().trim().length() > 0){
				message = t.getMessage();
			}
			else{
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicationScreen.showMasterDialogForAdd", message, t);
		}
		// Save is routed through onClick; the Dialog it belongs to is attached as its tag further
		// down, once the Dialog exists.
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		//Now load the data from the given medication object
		medicationNameField.setText(medication.getMedicationName().trim());
		// Selects the condition whose ID equals the record's intake reason; with no match the
		// spinner stays on its first entry, the placeholder.
		int count = intakeReasonField.getCount();
		for(int i = 0 ; i < count ; i++){
			int conditionID = ((UMMedicalCondition)intakeReasonField.getItemAtPosition(i)).getConditionID();
			if(conditionID == medication.getIntakeReason()){
				intakeReasonField.setSelection(i);
				break;
			}
		}
		// Same ID lookup for the doctor.
		count = doctorField.getCount();
		for(int i = 0 ; i < count ; i++){
			int doctorID = ((UMDoctor)doctorField.getItemAtPosition(i)).getDoctorID();
			if(doctorID == medication.getDoctorID()){
				doctorField.setSelection(i);
				break;
			}
		}
		EditText medicationStrengthField = (EditText)view.findViewById(R.id.medicationStrengthField);
		medicationStrengthField.setText(medication.getStrength());
		// Stored units are compared trimmed and ignoring case, so a stored " MG" selects an item
		// "mg"; a null unit selects position 0, which saves back as null. With no match the
		// spinner keeps its first entry.
		String strengthUnit = medication.getStrengthUnit();
		if(strengthUnit != null){
			count = medicationStrengthUnitField.getCount();
			for(int i = 0 ; i < count ; i++){
				String item = (String)medicationStrengthUnitField.getItemAtPosition(i);
				if(strengthUnit.trim().equalsIgnoreCase(item)){
					medicationStrengthUnitField.setSelection(i);
					break;
				}
			}
		}
		else{
			//select the first entry
			medicationStrengthUnitField.setSelection(0);
		}
		EditText medicationDoseField = (EditText)view.findViewById(R.id.medicationDoseField);
		medicationDoseField.setText(medication.getDose());
		String doseUnit = medication.getDoseUnit();
		if(doseUnit != null){
			count = medicationDoseUnitField.getCount();
			for(int i = 0 ; i < count ; i++){
				String item = (String)medicationDoseUnitField.getItemAtPosition(i);
				if(doseUnit.trim().equalsIgnoreCase(item)){
					medicationDoseUnitField.setSelection(i);
					break;
				}
			}
		}
		else{
			//select the first entry
			medicationDoseUnitField.setSelection(0);
		}
		String intakeMethod = medication.getIntakeMethod();
		if(intakeMethod != null){
			count = intakeMethodField.getCount();
			for(int i = 0 ; i < count ; i++){
				String item = (String)intakeMethodField.getItemAtPosition(i);
				if(intakeMethod.trim().equalsIgnoreCase(item)){
					intakeMethodField.setSelection(i);
					break;
				}
			}
		}
		else{
			//select the first entry
			intakeMethodField.setSelection(0);
		}
		EditText intakeCountField = (EditText)view.findViewById(R.id.intakeCountField);
		intakeCountField.setText(medication.getIntakeCount());
		// A non-blank stored date ticks the box and puts the stored text on the button in place of
		// today's date; the picker later parses that text with the configured pattern, and if it
		// does not parse the picker only logs and does not open.
		String startDate = medication.getStartDate();
		if(startDate != null && startDate.trim().length() > 0){
			specifyDateStartedBox.setChecked(true);
			startDateSection.setVisibility(View.VISIBLE);
			startDateButton.setText(startDate);
		}
		else{
			// Visibility is also set directly, because setChecked does not call the change
			// listener when the state does not change, and the box may already be unchecked.
			specifyDateStartedBox.setChecked(false);
			startDateSection.setVisibility(View.GONE);
		}
		String endDate = medication.getEndDate();
		if(endDate != null && endDate.trim().length() > 0){
			specifyDateEndedBox.setChecked(true);
			endDateSection.setVisibility(View.VISIBLE);
			endDateButton.setText(endDate);
		}
		else{
			specifyDateEndedBox.setChecked(false);
			endDateSection.setVisibility(View.GONE);
		}
		EditText prescriptionInstructionsField = (EditText)view.findViewById(R.id.prescriptionInstructionsField);
		prescriptionInstructionsField.setText(medication.getPrescriptionInstructions());
		notesField.setText(medication.getNotes());
		// The anonymous Dialog subclass sets the prepared view as content and stretches the window
		// to fill the screen in onCreate, which runs during the first show.
		Dialog dialog = new Dialog(this){
			protected void onCreate(android.os.Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(view);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				getWindow().setAttributes(params);
			}
		};
		dialog.setCancelable(true);
		// The no-title feature has to be requested before the content is set, and setContentView
		// only runs inside onCreate during show, so this call comes before show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//the save button carries its dialog as a tag
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	/**
	 * Recovers the dialog from the save button's tag, then the mode from the notes field's tag;
	 * edit mode also takes the original record from the name field's tag. A mode that is neither
	 * add nor edit makes Save do nothing.
	 */
	private void onSaveButtonClicked(Button b){
		Dialog dialog = (Dialog)b.getTag();
		EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
		String mode = (String)notesField.getTag();
		if(mode.trim().equalsIgnoreCase("add")){
			addMedication(dialog);
		}
		else if(mode.trim().equalsIgnoreCase("edit")){
			AutoCompleteTextView medicationNameField = (AutoCompleteTextView)dialog.findViewById(R.id.medicationNameField);
			UMMedication medication = (UMMedication)medicationNameField.getTag();
			editMedication(medication, dialog);
		}
	}
	
	/**
	 * Builds a fresh record from the dialog instead of changing the original, copying only the
	 * original's medication ID and created date; the profile ID comes from the currently selected
	 * profile.
	 */
	private void editMedication(UMMedication medication, Dialog dialog){
		AutoCompleteTextView medicationNameField = (AutoCompleteTextView)dialog.findViewById(R.id.medicationNameField);
		String medicationName = medicationNameField.getText().toString();
		// A blank or whitespace-only name stops the save, keeps the dialog open and focuses the
		// field; nothing else is checked, and strength, dose and count are stored as the typed
		// text.
		if(medicationName == null || medicationName.trim().length() == 0){
			UMHealthSuiteUtility.showError("Please enter the medication name", this);
			medicationNameField.requestFocus();
			return;
		}
		UMMedication newMedication = new UMMedication();
		newMedication.setMedicationID(medication.getMedicationID());
		newMedication.setMedicationName(medicationName);
		newMedication.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
		EditText medicationStrengthField = (EditText)dialog.findViewById(R.id.medicationStrengthField);
		String medicationStrength = medicationStrengthField.getText().toString();
		newMedication.setStrength(medicationStrength);
		Spinner medicationStrengthUnitField = (Spinner)dialog.findViewById(R.id.medicationStrengthUnitField);
		int pos = medicationStrengthUnitField.getSelectedItemPosition();
		// Position 0 stores null, and so does INVALID_POSITION (-1) when nothing is selected,
		// since only positions above 0 pass.
		if(pos > 0){
			String strengthUnit = (String)medicationStrengthUnitField.getItemAtPosition(pos);
			newMedication.setStrengthUnit(strengthUnit);
		}
		else{
			newMedication.setStrengthUnit(null);
		}
		EditText medicationDoseField = (EditText)dialog.findViewById(R.id.medicationDoseField);
		String medicationDose = medicationDoseField.getText().toString();
		newMedication.setDose(medicationDose);
		Spinner medicationDoseUnitField = (Spinner)dialog.findViewById(R.id.medicationDoseUnitField);
		pos = medicationDoseUnitField.getSelectedItemPosition();
		if(pos > 0){
			String doseUnit = (String)medicationDoseUnitField.getItemAtPosition(pos);
			newMedication.setDoseUnit(doseUnit);
		}
		else{
			newMedication.setDoseUnit(null);
		}
		Spinner intakeMethodField = (Spinner)dialog.findViewById(R.id.intakeMethodField);
		pos = intakeMethodField.getSelectedItemPosition();
		if(pos > 0){
			String intakeMethod = (String)intakeMethodField.getItemAtPosition(pos);
			newMedication.setIntakeMethod(intakeMethod);
		}
		else{
			newMedication.setIntakeMethod(null);
		}
		EditText intakeCountField = (EditText)dialog.findViewById(R.id.intakeCountField);
		String intakeCount = intakeCountField.getText().toString();
		newMedication.setIntakeCount(intakeCount);
		Spinner intakeReasonField = (Spinner)dialog.findViewById(R.id.intakeReasonField);
		pos = intakeReasonField.getSelectedItemPosition();
		// INVALID_POSITION (-1) is mapped to 0, so with nothing selected the placeholder's ID is
		// stored.
		if(pos == AdapterView.INVALID_POSITION){
			pos = 0;
		}
		UMMedicalCondition medicalCondition = (UMMedicalCondition)intakeReasonField.getItemAtPosition(pos);
		int medicalConditionID = medicalCondition.getConditionID();
		newMedication.setIntakeReason(medicalConditionID);
		Spinner doctorField = (Spinner)dialog.findViewById(R.id.doctorField);
		pos = doctorField.getSelectedItemPosition();
		if(pos == AdapterView.INVALID_POSITION){
			pos = 0;
		}
		UMDoctor doctor = (UMDoctor)doctorField.getItemAtPosition(pos);
		int doctorID = doctor.getDoctorID();
		newMedication.setDoctorID(doctorID);
		// Dates are saved as the button's displayed text, in the configured pattern, and only
		// while their box is checked.
		CheckBox specifyDateStartedBox = (CheckBox)dialog.findViewById(R.id.specifyDateStartedBox);
		if(specifyDateStartedBox.isChecked()){
			Button startDateButton = (Button)dialog.findViewById(R.id.startDateButton);
			String startDate = startDateButton.getText().toString();
			newMedication.setStartDate(startDate);
		}
		else{
			newMedication.setStartDate(null);
		}
		CheckBox specifyDateEndedBox = (CheckBox)dialog.findViewById(R.id.specifyDateEndedBox);
		if(specifyDateEndedBox.isChecked()){
			Button endDateButton = (Button)dialog.findViewById(R.id.endDateButton);
			String endDate = endDateButton.getText().toString();
			newMedication.setEndDate(endDate);
		}
		else{
			newMedication.setEndDate(null);
		}
		EditText prescriptionInstructionsField = (EditText)dialog.findViewById(R.id.prescriptionInstructionsField);
		newMedication.setPrescriptionInstructions(prescriptionInstructionsField.getText().toString());
		EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
		newMedication.setNotes(notesField.getText().toString());
		newMedication.setCreatedDate(medication.getCreatedDate());
		// On success the dialog closes and the list is rebuilt; on failure the dialog stays open
		// with the input intact and the error is shown.
		try{
			UMMedicationsRepository.editMedication(newMedication, this);
			Toast.makeText(this, "Medication \"" + medicationName.trim() + "\" edited successfully", Toast.LENGTH_LONG).show();
			dialog.dismiss();
			fillMedicationList();
		}
		catch(Throwable t){
			String message = null;
			if(t.getMessage() != null && t.getMessage().trim().length() > 0){
				message = t.getMessage();
			}
			else{
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicationScreen.editMedication", message, t);
		}
	}
	
	/**
	 * Follows editMedication field by field; the differences are medication ID 0, a null created
	 * date and the repository's add call instead of edit.
	 */
	private void addMedication(Dialog dialog){
		AutoCompleteTextView medicationNameField = (AutoCompleteTextView)dialog.findViewById(R.id.medicationNameField);
		String medicationName = medicationNameField.getText().toString();
		if(medicationName == null || medicationName.trim().length() == 0){
			UMHealthSuiteUtility.showError("Please enter the medication name", this);
			medicationNameField.requestFocus();
			return;
		}
		UMMedication medication = new UMMedication();
		medication.setMedicationID(0);
		medication.setMedicationName(medicationName);
		medication.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
		EditText medicationStrengthField = (EditText)dialog.findViewById(R.id.medicationStrengthField);
		String medicationStrength = medicationStrengthField.getText().toString();
		medication.setStrength(medicationStrength);
		Spinner medicationStrengthUnitField = (Spinner)dialog.findViewById(R.id.medicationStrengthUnitField);
		int pos = medicationStrengthUnitField.getSelectedItemPosition();
		if(pos > 0){
			String strengthUnit = (String)medicationStrengthUnitField.getItemAtPosition(pos);
			medication.setStrengthUnit(strengthUnit);
		}
		else{
			medication.setStrengthUnit(null);
		}
		EditText medicationDoseField = (EditText)dialog.findViewById(R.id.medicationDoseField);
		String medicationDose = medicationDoseField.getText().toString();
		medication.setDose(medicationDose);
		Spinner medicationDoseUnitField = (Spinner)dialog.findViewById(R.id.medicationDoseUnitField);
		pos = medicationDoseUnitField.getSelectedItemPosition();
		if(pos > 0){
			String doseUnit = (String)medicationDoseUnitField.getItemAtPosition(pos);
			medication.setDoseUnit(doseUnit);
		}
		else{
			medication.setDoseUnit(null);
		}
		Spinner intakeMethodField = (Spinner)dialog.findViewById(R.id.intakeMethodField);
		pos = intakeMethodField.getSelectedItemPosition();
		if(pos > 0){
			String intakeMethod = (String)intakeMethodField.getItemAtPosition(pos);
			medication.setIntakeMethod(intakeMethod);
		}
		else{
			medication.setIntakeMethod(null);
		}
		EditText intakeCountField = (EditText)dialog.findViewById(R.id.intakeCountField);
		String intakeCount = intakeCountField.getText().toString();
		medication.setIntakeCount(intakeCount);
		Spinner intakeReasonField = (Spinner)dialog.findViewById(R.id.intakeReasonField);
		pos = intakeReasonField.getSelectedItemPosition();
		if(pos == AdapterView.INVALID_POSITION){
			pos = 0;
		}
		UMMedicalCondition medicalCondition = (UMMedicalCondition)intakeReasonField.getItemAtPosition(pos);
		int medicalConditionID = medicalCondition.getConditionID();
		medication.setIntakeReason(medicalConditionID);
		Spinner doctorField = (Spinner)dialog.findViewById(R.id.doctorField);
		pos = doctorField.getSelectedItemPosition();
		if(pos == AdapterView.INVALID_POSITION){
			pos = 0;
		}
		UMDoctor doctor = (UMDoctor)doctorField.getItemAtPosition(pos);
		int doctorID = doctor.getDoctorID();
		medication.setDoctorID(doctorID);
		CheckBox specifyDateStartedBox = (CheckBox)dialog.findViewById(R.id.specifyDateStartedBox);
		if(specifyDateStartedBox.isChecked()){
			Button startDateButton = (Button)dialog.findViewById(R.id.startDateButton);
			String startDate = startDateButton.getText().toString();
			medication.setStartDate(startDate);
		}
		else{
			medication.setStartDate(null);
		}
		CheckBox specifyDateEndedBox = (CheckBox)dialog.findViewById(R.id.specifyDateEndedBox);
		if(specifyDateEndedBox.isChecked()){
			Button endDateButton = (Button)dialog.findViewById(R.id.endDateButton);
			String endDate = endDateButton.getText().toString();
			medication.setEndDate(endDate);
		}
		else{
			medication.setEndDate(null);
		}
		EditText prescriptionInstructionsField = (EditText)dialog.findViewById(R.id.prescriptionInstructionsField);
		medication.setPrescriptionInstructions(prescriptionInstructionsField.getText().toString());
		EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
		medication.setNotes(notesField.getText().toString());
		medication.setCreatedDate(null);
		try{
			// The dialog is dismissed only after the repository call returns, so a failed add
			// keeps the user's input.
			UMMedicationsRepository.addMedication(medication, this);
			Toast.makeText(this, "Medication \"" + medicationName.trim() + "\" added successfully", Toast.LENGTH_LONG).show();
			dialog.dismiss();
			fillMedicationList();
		}
		catch(Throwable t){
			String message = null;
			if(t.getMessage() != null && t.getMessage().trim().length() > 0){
				message = t.getMessage();
			}
			else{
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicationScreen.addMedication", message, t);
		}
	}
	
	/**
	 * Opens a picker seeded with the date shown on the button and writes the chosen date back onto
	 * that same button through onStartDateSet; the button is final so the listener can capture it.
	 */
	private void displayDatePickerForStartDate(final Button b){
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				onStartDateSet(b, year, monthOfYear, dayOfMonth);
			}
		};
		try{
			SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
			// The button text is parsed with the configured pattern; when it does not parse, the
			// exception is only logged and no picker appears.
			Date date = fmt.parse(b.getText().toString());
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is
			// passed on unchanged; March, for example, is 2.
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		}
		catch(ParseException e){
			Log.e("HealthSuite.UMMedicalConditionsScreen.displayDatePickerForStartDate", "ParseException", e);
		}		
	}
	
	/**
	 * Same as the start-date picker, for the end-date button and through onEndDateSet.
	 */
	private void displayDatePickerForEndDate(final Button b){
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				onEndDateSet(b, year, monthOfYear, dayOfMonth);
			}
		};
		try{
			SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
			Date date = fmt.parse(b.getText().toString());
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		}
		catch(ParseException e){
			Log.e("HealthSuite.UMMedicalConditionsScreen.displayDatePickerForStartDate", "ParseException", e);
		}		
	}
	
	/**
	 * Turns the picker's year, zero-based month and day into text in the configured pattern and
	 * shows it on the button; this text is what gets saved.
	 */
	private void onStartDateSet(Button b, int year, int month, int day){
		SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field first, so the formatted value carries midnight and nothing
		// left over from the current moment; only year, month and day are then set.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		String date = fmt.format(c.getTime());
		b.setText(date);
	}
	
	/**
	 * Same conversion as onStartDateSet, used for the end-date button.
	 */
	private void onEndDateSet(Button b, int year, int month, int day){
		SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		String date = fmt.format(c.getTime());
		b.setText(date);
	}
	
	/**
	 * Builds the add dialog with the same layout and wiring as onEditClicked, but the fields keep
	 * their defaults: today's date on both date buttons and the first entry of each spinner. No
	 * record is tagged on the name field, since addMedication does not read one.
	 */
	private void showMasterDialogForAdd(){
		LayoutInflater inflater = LayoutInflater.from(this);
		Resources res = this.getResources();
		MEDICATION_NAMES = UMMedicationsRepository.getMedicationList(this);
		View view = inflater.inflate(R.layout.medication_master, null);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(this.boldFont);
		((TextView)view.findViewById(R.id.medicationNameLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.intakeReasonLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.medicationStrengthLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.medicationDoseLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.intakeMethodLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.intakeCountLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.startDateLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.endDateLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.prescriptionInstructionsLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.doctorLabel)).setTypeface(this.font);
		AutoCompleteTextView medicationNameField = (AutoCompleteTextView)view.findViewById(R.id.medicationNameField);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, MEDICATION_NAMES);
		medicationNameField.setThreshold(3);
		medicationNameField.setAdapter(adapter);
		Spinner medicationStrengthUnitField = (Spinner)view.findViewById(R.id.medicationStrengthUnitField);
		String [] medicationStrengthUnitItems = res.getStringArray(R.array.medicationStrengthUnitItems);
		List<String> medicationStrengthUnitItemList = Arrays.asList(medicationStrengthUnitItems);
		UMStringAdapter medicationStrengthUnitItemAdapter = new UMStringAdapter(medicationStrengthUnitItemList, this);
		medicationStrengthUnitField.setAdapter(medicationStrengthUnitItemAdapter);
		Spinner medicationDoseUnitField = (Spinner)view.findViewById(R.id.medicationDoseUnitField);
		List<String> doseUnitsList = Arrays.asList(res.getStringArray(R.array.medicationDoseUnitItems));
		UMStringAdapter doseUnitsAdapter = new UMStringAdapter(doseUnitsList, this);
		medicationDoseUnitField.setAdapter(doseUnitsAdapter);
		Spinner intakeMethodField = (Spinner)view.findViewById(R.id.intakeMethodField);
		List<String> intakeMethodList = Arrays.asList(res.getStringArray(R.array.intakeMethodItems));
		UMStringAdapter intakeMethodAdapter = new UMStringAdapter(intakeMethodList, this);
		intakeMethodField.setAdapter(intakeMethodAdapter);
		Button startDateButton = (Button)view.findViewById(R.id.startDateButton);
		startDateButton.setTypeface(this.font);
		startDateButton.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
		String date = fmt.format(c.getTime());
		startDateButton.setText(date);
		
		final LinearLayout startDateSection = (LinearLayout)view.findViewById(R.id.startDateSection);
		final CheckBox specifyDateStartedBox = (CheckBox)view.findViewById(R.id.specifyDateStartedBox);
		specifyDateStartedBox.setTypeface(this.font);
		specifyDateStartedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					startDateSection.setVisibility	(View.VISIBLE);
				}
				else{
					startDateSection.setVisibility(View.GONE);
				}
			}
		});
		Button endDateButton = (Button)view.findViewById(R.id.endDateButton);
		endDateButton.setTypeface(this.font);
		endDateButton.setOnClickListener(this);
		endDateButton.setText(date);
		
		final LinearLayout endDateSection = (LinearLayout)view.findViewById(R.id.endDateSection);
		final CheckBox specifyDateEndedBox = (CheckBox)view.findViewById(R.id.specifyDateEndedBox);
		specifyDateEndedBox.setTypeface(this.font);
		specifyDateEndedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					endDateSection.setVisibility(View.VISIBLE);
				}
				else{
					endDateSection.setVisibility(View.GONE);
				}
			}
		});
		// Add mode; onSaveButtonClicked sends this dialog to addMedication.
		EditText notesField = (EditText)view.findViewById(R.id.notesField);
		//the tag marks the dialog mode
		notesField.setTag("add");
		Spinner intakeReasonField = (Spinner)view.findViewById(R.id.intakeReasonField);
		Spinner doctorField = (Spinner)view.findViewById(R.id.doctorField);
		try{
			UMMedicalCondition [] conditions = UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile(this);
			ArrayList<UMMedicalCondition> conditionList = new ArrayList<UMMedicalCondition>();
			// Placeholders are inserted here too, so position 0 on save maps to them when the user
			// picks nothing.
			conditionList.add(new UMMedicalCondition());
			for(UMMedicalCondition condition : conditions){
				conditionList.add(condition);
			}
			UMMedicalConditionAdapter conditionAdapter = new UMMedicalConditionAdapter(conditionList);
			intakeReasonField.setAdapter(conditionAdapter);
			UMDoctor [] doctors = UMDoctorRepository.getDoctorsForCurrentProfile(this);
			ArrayList<UMDoctor> doctorList = new ArrayList<UMDoctor>();
			doctorList.add(new UMDoctor());
			for(UMDoctor doctor : doctors){
				doctorList.add(doctor);
			}
			UMDoctorAdapter doctorAdapter = new UMDoctorAdapter(doctorList);
			doctorField.setAdapter(doctorAdapter);
		}
		catch(Throwable t){
			String message = null;
			if(t.getMessage() != null && t.getMessage().trim().length() > 0){
				message = t.getMessage();
			}
			else{
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicationScreen.showMasterDialogForAdd", message, t);
		}
		// As in edit mode, the dialog is tagged onto this button only after the Dialog is created
		// below.
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		Dialog dialog = new Dialog(this){
			protected void onCreate(android.os.Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(view);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				getWindow().setAttributes(params);
			}
		};
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//the save button carries its dialog as a tag
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	/**
	 * Spinner adapter for doctors that renders each entry with string_item, showing -Select- for
	 * an entry whose doctor ID is 0 and the doctor's name otherwise; the dropdown uses the same
	 * view.
	 */
	private class UMDoctorAdapter extends ArrayAdapter<UMDoctor>{
		private List<UMDoctor> list = null;
		private LayoutInflater inflater = null;
		@SuppressWarnings("unchecked")
		private UMDoctorAdapter(List<UMDoctor> list){
			// The same list is handed to the superclass, so getItem reads from it while getCount
			// reads the field.
			super(UMMedicationScreen.this, R.layout.string_item, R.id.item, list);
			this.list = list;
			inflater = LayoutInflater.from(UMMedicationScreen.this);
		}
		
		@Override
		public int getCount() {
			// The count includes the placeholder at index 0.
			return this.list.size();
		}
		
		@Override
		public int getViewTypeCount() {
			// A spinner takes only adapters with a single view type; each row is filled anew.
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through a UMGenericHolder kept in the view's tag, so the TextView is
			// not looked up again; typeface and text are set on every call because a reused view
			// may have shown another doctor.
			UMDoctor doctor = getItem(position);
			TextView item = null;
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.string_item, null);
				item = (TextView)convertView.findViewById(R.id.item);
				UMGenericHolder holder = new UMGenericHolder();
				holder.item = item;
				convertView.setTag(holder);
			}
			else{
				UMGenericHolder holder = (UMGenericHolder)convertView.getTag();
				item = holder.item;
			}
			item.setTypeface(UMMedicationScreen.this.font);
			int id = doctor.getDoctorID();
			if(id == 0){
				item.setText("-Select-");
			}
			else{
				item.setText(doctor.getDoctorName());
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the single TextView of a string_item row; both spinner adapters store it as the row's
	 * tag.
	 */
	private class UMGenericHolder{
		private TextView item = null;
	}
	
	/**
	 * Same scheme as UMDoctorAdapter for medical conditions, labelling the entry with condition ID
	 * 0 as -Select-.
	 */
	private class UMMedicalConditionAdapter extends ArrayAdapter<UMMedicalCondition>{
		private List<UMMedicalCondition> list = null;
		private LayoutInflater inflater = null;
		@SuppressWarnings("unchecked")
		private UMMedicalConditionAdapter(List<UMMedicalCondition> list){
			super(UMMedicationScreen.this, R.layout.string_item, R.id.item, list);
			this.list = list;
			inflater = LayoutInflater.from(UMMedicationScreen.this);
		}
		
		@Override
		public int getCount() {
			return this.list.size();
		}
		
		@Override
		public int getViewTypeCount() {
			// One view type, as in UMDoctorAdapter, since the spinner shows every row with the
			// same layout.
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UMMedicalCondition condition = getItem(position);
			TextView item = null;
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.string_item, null);
				item = (TextView)convertView.findViewById(R.id.item);
				UMGenericHolder holder = new UMGenericHolder();
				holder.item = item;
				convertView.setTag(holder);
			}
			else{
				UMGenericHolder holder = (UMGenericHolder)convertView.getTag();
				item = holder.item;
			}
			item.setTypeface(UMMedicationScreen.this.font);
			int id = condition.getConditionID();
			if(id == 0){
				item.setText("-Select-");
			}
			else{
				item.setText(condition.getConditionName());
			}
			return convertView;
		}
	}
	
	/**
	 * List adapter for medication rows; each row shows the name and notes and holds edit and
	 * delete buttons whose clicks come back to the activity's onClick with the record as the
	 * button tag.
	 */
	private class UMMedicationAdapter extends ArrayAdapter<UMMedication>{
		private List<UMMedication> list = null;
		private LayoutInflater inflater = null;
		
		@SuppressWarnings("unchecked")
		private UMMedicationAdapter(List<UMMedication> list){
			// The text view id passed here is not used for drawing because getView is overridden
			// and fills the row itself.
			super(UMMedicationScreen.this, R.layout.medications_item, R.id.medicationNameField, list);
			this.list = list;
			inflater = LayoutInflater.from(UMMedicationScreen.this);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}
		
		/**
		 * Gives each position its own view type (1 when the list is empty), so ListView only hands
		 * getView a recycled row that was built for the same position.
		 */
		@Override
		public int getViewTypeCount() {
			return (this.list.size() > 0) ? this.list.size() : 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UMMedication medication = getItem(position);
			TextView medicationNameField = null;
			TextView notesField = null;
			Button editButton = null;
			Button deleteButton = null;
			// A new row is inflated and its four views are stored in a UMMedicationsHolder as the
			// row's tag; a reused row gets them back from that tag.
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.medications_item, null);
				medicationNameField = (TextView)convertView.findViewById(R.id.medicationNameField);
				notesField = (TextView)convertView.findViewById(R.id.notesField);
				editButton = (Button)convertView.findViewById(R.id.editButton);
				deleteButton = (Button)convertView.findViewById(R.id.deleteButton);
				UMMedicationsHolder holder = new UMMedicationsHolder();
				holder.medicationNameField = medicationNameField;
				holder.notesField = notesField;
				holder.editButton = editButton;
				holder.deleteButton = deleteButton;
				convertView.setTag(holder);
			}
			else{
				UMMedicationsHolder holder = (UMMedicationsHolder)convertView.getTag();
				medicationNameField = holder.medicationNameField;
				notesField = holder.notesField;
				editButton = holder.editButton;
				deleteButton = holder.deleteButton;
			}
			medicationNameField.setTypeface(UMMedicationScreen.this.font);
			notesField.setTypeface(UMMedicationScreen.this.font);
			String medicationName = medication.getMedicationName();
			medicationNameField.setText(medicationName);
			String notes = medication.getNotes();
			// Notes that are null or blank hide the notes view instead of showing empty text.
			if(notes != null && notes.trim().length() > 0){
				notesField.setText(notes);
			}
			else{
				notesField.setVisibility(View.GONE);
			}
			// The record travels on both buttons' tags; onClick casts the tag back to UMMedication
			// and hands it to onEditClicked or onDeleteClicked.
			editButton.setTag(medication);
			deleteButton.setTag(medication);
			editButton.setOnClickListener(UMMedicationScreen.this);
			deleteButton.setOnClickListener(UMMedicationScreen.this);
			return convertView;
		}
	}
	
	/**
	 * Holds the four row views of medications_item, stored as the row's tag.
	 */
	private class UMMedicationsHolder{
		private TextView medicationNameField = null;
		private TextView notesField = null;
		private Button editButton = null;
		private Button deleteButton = null;
	}
}
