/*
 * Shows the current profile's medical procedure and surgery records in a list and lets the user
 * add, edit and delete them. Adding and editing both inflate the same form layout into a
 * full-screen dialog, fill its name suggestions and its reason and doctor spinners from the
 * repositories, and differ only in the header, the prefilled values and a mode tag. State is
 * passed between the dialog and the save step through view tags, not fields: the save button holds
 * its dialog, the notes field holds "add" or "edit", and in edit mode the name field holds the
 * original record. After any successful add, edit or delete, the list is rebuilt from the
 * repository.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import iesd.mitgun.healthsuite.entities.UMMedicalProcedureSurgery;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalProcedureSurgeryRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the one click listener for the add button, for every row's edit and delete buttons,
 * and for the date and save buttons inside each dialog; onClick tells them apart by view id.
 */
public class UMMedicalProceduresSurgeriesScreen extends Activity implements View.OnClickListener
{
	private Button addButton = null;
	private Typeface font = null;
	private Typeface boldFont = null;
	/**
	 * Reloaded from the repository each time a form dialog is built, so the suggestions reflect
	 * the repository at the moment the dialog opens.
	 */
	private String[] PROCEDURES_SURGERIES_LIST = null;
	private ListView listView = null;
	/**
	 * The one pattern used both to format dates onto the date buttons and to parse them back when
	 * a picker opens, so those two steps always agree on the text layout.
	 */
	private String dateFormat = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before init runs, because init looks up its views by id and
		// findViewById would return null without it.
		setContentView(R.layout.medical_procedures_surgeries);
		init();
	}

	private void init()
	{
		// Paired with stopAnalyticsEngine in onStop; a first launch starts it here and later
		// returns start it in onRestart, so each visible period of the screen is bracketed by one
		// start and one stop.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		// Read once per screen creation, so a changed date setting takes effect only when the
		// screen is created again.
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		font = UMHealthSuiteUtility.getDefaultFont(this);
		boldFont = UMHealthSuiteUtility.getBoldFont(this);
		findTextView(R.id.medicalProceduresSurgeriesHeaderLabel).setTypeface(boldFont);
		findTextView(R.id.medicalProceduresSurgeriesLabel).setTypeface(font);
		addButton = (Button)findViewById(R.id.addButton);
		addButton.setTypeface(font);
		addButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listView);
		// Runs last so that listView has already been assigned when the adapter is set.
		this.fillProcedureSurgeryList();
	}	
	
	@Override
	protected void onRestart()
	{
		// onRestart runs only after onStop, so this restarts the engine that onStop stopped;
		// onCreate handles the first start.
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the engine whenever the screen leaves view, matching the start in init or
		// onRestart.
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	/**
	 * Cast helper; it assumes that the id belongs to a TextView or a subclass, otherwise a
	 * ClassCastException is raised.
	 */
	private final TextView findTextView(int id)
	{
		return (TextView) findViewById(id);
	}

	/**
	 * Picks one of two adapters on each call: a blank message adapter when the profile has no
	 * records, or the record adapter otherwise. Every add, edit and delete calls this again, so
	 * the list is always rebuilt from the repository rather than patched.
	 */
	private void fillProcedureSurgeryList()
	{
		UMMedicalProcedureSurgery[] procedures = UMMedicalProcedureSurgeryRepository.getMedicalProceduresOrSurgeriesForCurrentProfile(UMMedicalProceduresSurgeriesScreen.this);
		if(procedures.length == 0)
		{
			UMBlankAdapter adapter = new UMBlankAdapter(this, "You don't seem to have added any medical procedures/surgeries as yet. Tap on the + button above to add a medical procedure/surgery record");
			// The message row is shown without a divider; a divider height of 1 is restored in the
			// other branch, since the same ListView can switch between the two states.
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		}
		else
		{
			// Arrays.asList gives a fixed-size list over the array; the adapter only reads it.
			List<UMMedicalProcedureSurgery> list = Arrays.asList(procedures);
			listView.setDividerHeight(1);
			UMMedicalProcedureSurgeryAdapter adapter = new UMMedicalProcedureSurgeryAdapter(list);
			listView.setAdapter(adapter);			
		}
		
	}

	@Override
	public void onClick(View view)
	{
		// The date and save buttons live in the dialog view, not the activity layout, yet reach
		// this handler because both dialog builders register this activity as their click
		// listener. Ids that match no case are ignored.
		int id = view.getId();
		switch(id)
		{
			case R.id.addButton:
			{
				showMasterDialogForAdd();
				break;
			}
			case R.id.datePerformedButton:
			{
				// Casts are safe only because these ids are used on Button views in the form
				// layout.
				Button b = (Button) view;
				this.displayDatePickerForPerformedDate(b);
				break;
			}
			case R.id.futureDateButton:
			{
				Button b = (Button) view;
				this.displayDatePickerForFutureDate(b);
				break;
			}
			case R.id.saveButton:
			{
				Button b = (Button) view;
				this.onSaveButtonClicked(b);
				break;
			}
			case R.id.editButton:
			{
				// The record comes from the tag that the list adapter's getView set on this button
				// for its row.
				UMMedicalProcedureSurgery procedure = (UMMedicalProcedureSurgery) view.getTag();
				this.onEditClicked(procedure);
				break;
			}
			case R.id.deleteButton:
			{
				UMMedicalProcedureSurgery procedure = (UMMedicalProcedureSurgery) view.getTag();
				this.onDeleteClicked(procedure);
				break;
			}
		}
	}

	/**
	 * Opens a confirmation; nothing is deleted unless the user picks yes. The record is captured
	 * as final so the yes listener can use it after this method returns.
	 */
	private void onDeleteClicked(final UMMedicalProcedureSurgery procedure)
	{
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
		{
			@Override	
			public void onClick(DialogInterface dialog, int which)
			{
				// The confirmation is closed before the delete runs, so an error appears on its
				// own rather than on top of the confirmation.
				dialog.dismiss();
				try
				{
					UMMedicalProcedureSurgeryRepository.deleteMedicalProcedureSurgery(procedure, UMMedicalProceduresSurgeriesScreen.this);
					Toast.makeText(UMMedicalProceduresSurgeriesScreen.this, "Medical procedure/surgery record deleted successfully", Toast.LENGTH_LONG).show();
					// The list is reloaded only after a successful delete; on failure the current
					// rows stay as they are.
					UMMedicalProceduresSurgeriesScreen.this.fillProcedureSurgeryList();
				}
				catch(Throwable t)
				{
					// Blank or null exception messages fall back to toString, which at least
					// carries the exception's class name, so the user never sees an empty error.
					String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
					UMHealthSuiteUtility.showError(message, UMMedicalProceduresSurgeriesScreen.this);
					Log.e("UMMedicalProceduresSurgeriesScreen.onDeleteClicked", message, t);
				}				
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
		{
			@Override	
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};

		UMHealthSuiteUtility.confirm("Are you sure you want to delete the selected medical procedure/surgery record?", "Confirm", this, yesListener, noListener);	
	}

	/**
	 * Builds the same form as showMasterDialogForAdd, then fills it with the values of the given
	 * record. Everything that showMasterDialogForAdd sets up must stay in step with this method,
	 * because onSaveButtonClicked reads both forms by the same ids.
	 */
	private void onEditClicked(UMMedicalProcedureSurgery procedure) 
	{
		LayoutInflater inflater = UMMedicalProceduresSurgeriesScreen.this.getLayoutInflater();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		// Today's date, formatted with the user's pattern, becomes the default text on both date
		// buttons; it is kept only when the record has no date of its own.
		String date = fmt.format(c.getTime());
		final View view = inflater.inflate(R.layout.medical_procedures_surgeries_master, null);
		PROCEDURES_SURGERIES_LIST = null;
		// Suggestions are loaded before the adapter below is built from them.
		PROCEDURES_SURGERIES_LIST = UMMedicalProcedureSurgeryRepository.getMedicalProcedureSurgeryList(this);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(boldFont);						
		((TextView)view.findViewById(R.id.procedureNameLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.performedReasonLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.performedByLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.procedurePerformedDateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.procedureFutureDateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.headerLabel)).setText("Edit Medical Procedure/Surgery");
		AutoCompleteTextView procedureNameField = (AutoCompleteTextView)view.findViewById(R.id.procedureNameField);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, PROCEDURES_SURGERIES_LIST);
		// Suggestions appear only after three characters are typed; after "ap", for example,
		// nothing shows, and after "app" the matching entries do.
		procedureNameField.setThreshold(3);
		procedureNameField.setAdapter(adapter);
		// Keeps the original record on the name field; in edit mode onSaveButtonClicked reads it
		// back from here to learn which record is being changed.
		procedureNameField.setTag(procedure);
		Spinner performedReasonField = (Spinner)view.findViewById(R.id.performedReasonField);
		Spinner performedByField = (Spinner)view.findViewById(R.id.performedByField);
		try
		{
			UMMedicalCondition[] conditions = UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile(this);
			ArrayList<UMMedicalCondition> conditionList = new ArrayList<UMMedicalCondition>();
			// A blank first entry lets the user choose no condition; saving treats position 0 as
			// "no reason" and stores 0.
			UMMedicalCondition mc = new UMMedicalCondition();
			conditionList.add(mc);
			for(UMMedicalCondition condition : conditions)
				conditionList.add(condition);
			UMMedicalConditionAdapter conditionAdapter = new UMMedicalConditionAdapter(conditionList);
			performedReasonField.setAdapter(conditionAdapter);

			UMDoctor[] doctors = UMDoctorRepository.getDoctorsForCurrentProfile(this);
			ArrayList<UMDoctor> doctorList = new ArrayList<UMDoctor>();
			UMDoctor doctor = new UMDoctor();
			doctorList.add(doctor);
			for(UMDoctor d : doctors)
				doctorList.add(d);
			UMDoctorAdapter doctorAdapter = new UMDoctorAdapter(doctorList);
			performedByField.setAdapter(doctorAdapter);
		}
		catch(Throwable t)
		{
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicalProceduresSurgeriesScreen.showMasterDialogForAdd", message, t);
		}
		CheckBox specifyPerformedDateBox = (CheckBox) view.findViewById(R.id.specifyPerformedDateBox);
		specifyPerformedDateBox.setTypeface(font);
		final LinearLayout performedDateSection = (LinearLayout)view.findViewById(R.id.performedDateSection);
		// The checkbox only toggles the section's visibility; whether a date is saved is decided
		// later by reading isChecked, not by visibility.
		specifyPerformedDateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
					performedDateSection.setVisibility(View.VISIBLE);
				else
					performedDateSection.setVisibility(View.GONE);
			}
	    });
		final Button datePerformedButton = (Button)view.findViewById(R.id.datePerformedButton);
		datePerformedButton.setTypeface(font);
		datePerformedButton.setOnClickListener(this);
		// On the edit path this placeholder is replaced below whenever the record has a performed
		// date.
		datePerformedButton.setText(date);
		CheckBox futureProcedureDateBox = (CheckBox) view.findViewById(R.id.futureProcedureDateBox);
		futureProcedureDateBox.setTypeface(font);
		final LinearLayout futureDateSection = (LinearLayout)view.findViewById(R.id.futureDateSection);
		futureProcedureDateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
					futureDateSection.setVisibility(View.VISIBLE);
				else
					futureDateSection.setVisibility(View.GONE);
			}
	    });
		final Button futureDateButton = (Button)view.findViewById(R.id.futureDateButton);
		futureDateButton.setTypeface(font);
		futureDateButton.setOnClickListener(this);
		futureDateButton.setText(date);
		EditText notesField = (EditText)view.findViewById(R.id.notesField);
		// Marks the form as an edit; onSaveButtonClicked compares this tag against "add" and
		// "edit" without regard to case or surrounding spaces.
		notesField.setTag("edit");
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		{//now wire the data
			procedureNameField.setText(procedure.getProcedureName());
			int conditionID = procedure.getReasonID();
			// Only positive IDs are looked up; 0 or a negative value selects the blank first
			// entry. When a positive ID matches no loaded condition, no selection is made and the
			// spinner keeps the one it already has.
			if(conditionID > 0)
			{
				int count = performedReasonField.getCount();
				// Linear search by ID, since the spinner holds condition objects and not their
				// IDs; the first match wins.
				for(int i = 0; i < count; i++)
				{
					UMMedicalCondition mc = (UMMedicalCondition) performedReasonField.getItemAtPosition(i);
					if(mc.getConditionID() == conditionID)
					{
						performedReasonField.setSelection(i);
						break;
					}
				}
			}
			else
			{
				performedReasonField.setSelection(0);
			}
			int doctorID = procedure.getDoctorID();
			// Same lookup as for the reason: a positive doctor ID selects the matching doctor,
			// anything else selects the blank entry.
			if(doctorID > 0)
			{
				int count = performedByField.getCount();
				for(int i = 0; i < count; i++)
				{
					UMDoctor d = (UMDoctor) performedByField.getItemAtPosition(i);
					if(doctorID == d.getDoctorID())
					{
						performedByField.setSelection(i);
						break;
					}
				}
			}
			else
			{
				performedByField.setSelection(0);
			}
			String performedDate = procedure.getPerformedDate();
			// A blank or whitespace-only stored date counts as no date: the box stays unchecked
			// and the button keeps today's date as a starting point for the picker.
			if(performedDate != null && performedDate.trim().length() > 0)
			{
				specifyPerformedDateBox.setChecked(true);
				performedDateSection.setVisibility(View.VISIBLE);
				// The stored string is shown as is; the picker will only open for it if it parses
				// with the current dateFormat.
				datePerformedButton.setText(performedDate);
			}
			else
			{
				specifyPerformedDateBox.setChecked(false);
				performedDateSection.setVisibility(View.GONE);
			}
			String nextScheduledDate = procedure.getNextScheduledDate();
			if(nextScheduledDate != null && nextScheduledDate.trim().length() > 0)
			{
				futureProcedureDateBox.setChecked(true);
				futureDateSection.setVisibility(View.VISIBLE);
				futureDateButton.setText(nextScheduledDate);
			}
			else
			{
				futureProcedureDateBox.setChecked(false);
				futureDateSection.setVisibility(View.GONE);
			}
			notesField.setText(procedure.getNotes());
		}
		// The prebuilt form view is attached in the dialog's own onCreate, which runs on the first
		// show, and the window is then stretched to fill the screen in both directions.
		Dialog dialog = new Dialog(this)
		{
		 	@Override
		    protected void onCreate(Bundle savedInstanceState) 
		 	{
		        super.onCreate(savedInstanceState);
		        setContentView(view);
		        WindowManager.LayoutParams params = getWindow().getAttributes();
		        params.height = WindowManager.LayoutParams.FILL_PARENT;
		        params.width = WindowManager.LayoutParams.FILL_PARENT;
		        getWindow().setAttributes(params);
		    }
		};
	    dialog.setCancelable(true);
	    // Must be called before the content view is set; because setContentView only runs inside
	    // onCreate during show(), calling it here meets that order.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Lets onSaveButtonClicked find this dialog, and through it the form fields, from the
	    // button alone.
	    saveButton.setTag(dialog);
	    dialog.show();
	}

	/**
	 * Routes a save to the add or edit path using the mode tag on the notes field. A tag other
	 * than "add" or "edit" does nothing, and the dialog stays open.
	 */
	private void onSaveButtonClicked(Button b)
	{
		Dialog dialog = (Dialog) b.getTag();
		EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
		String mode = (String) notesField.getTag();
		if(mode.trim().equalsIgnoreCase("add"))
		{
			addMedicalProcedureSurgery(dialog);
		}
		else if(mode.trim().equalsIgnoreCase("edit"))
		{
			AutoCompleteTextView procedureNameField = (AutoCompleteTextView)dialog.findViewById(R.id.procedureNameField);
			// The original record put on the name field by onEditClicked; its ID and created date
			// are carried into the update.
			UMMedicalProcedureSurgery procedure = (UMMedicalProcedureSurgery) procedureNameField.getTag();			
			editMedicalProcedureSurgery(procedure, dialog);
		}
	}

	/**
	 * Validates the name, then builds a fresh record from the form instead of changing the
	 * original, copying over only the record ID and the created date. The dialog is closed only
	 * after the repository call succeeds.
	 */
	private void editMedicalProcedureSurgery(UMMedicalProcedureSurgery procedure, Dialog dialog)
	{
		AutoCompleteTextView procedureNameField = (AutoCompleteTextView)dialog.findViewById(R.id.procedureNameField);
		String procedureName = procedureNameField.getText().toString();
		// Only the name is required; a name of spaces counts as empty, the field takes focus and
		// nothing is saved. The name is stored untrimmed, while the toast shows it trimmed.
		if(procedureName == null || procedureName.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter the name of the medical procedure/surgery", this);
			procedureNameField.requestFocus();
			return;
		}

		UMMedicalProcedureSurgery newProcedure = new UMMedicalProcedureSurgery();
		newProcedure.setProcedureID(procedure.getProcedureID());
		// The profile comes from the currently selected profile, not from the original record.
		newProcedure.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
		newProcedure.setCreatedDate(procedure.getCreatedDate());
		newProcedure.setProcedureName(procedureName);
		
		Spinner performedReasonField = (Spinner)dialog.findViewById(R.id.performedReasonField);
		int pos = performedReasonField.getSelectedItemPosition();
		// Position 0 is the blank entry, so only a real choice stores its ID; any other position
		// stores 0.
		if(pos > 0)
		{
			UMMedicalCondition condition = (UMMedicalCondition) performedReasonField.getItemAtPosition(pos);
			newProcedure.setReasonID(condition.getConditionID());
		}
		else
		{
			newProcedure.setReasonID(0);
		}
		
		Spinner performedByField = (Spinner)dialog.findViewById(R.id.performedByField);
		pos = performedByField.getSelectedItemPosition();
		if(pos > 0)
		{
			UMDoctor doctor = (UMDoctor) performedByField.getItemAtPosition(pos);
			newProcedure.setDoctorID(doctor.getDoctorID());
		}
		else
		{
			newProcedure.setDoctorID(0);
		}
		
		CheckBox specifyPerformedDateBox = (CheckBox)dialog.findViewById(R.id.specifyPerformedDateBox);
		// An unchecked box stores null even though the button still shows a date, so the date
		// shown under a hidden section is never saved.
		if(specifyPerformedDateBox.isChecked())
		{
			Button datePerformedButton = (Button)dialog.findViewById(R.id.datePerformedButton);
			String performedDate = datePerformedButton.getText().toString();
			newProcedure.setPerformedDate(performedDate);
		}
		else
		{
			newProcedure.setPerformedDate(null);
		}
		
		CheckBox futureProcedureDateBox = (CheckBox)dialog.findViewById(R.id.futureProcedureDateBox);
		if(futureProcedureDateBox.isChecked())
		{
			Button futureDateButton = (Button)dialog.findViewById(R.id.futureDateButton);
			String nextScheduledDate = futureDateButton.getText().toString();
			newProcedure.setNextScheduledDate(nextScheduledDate);
		}
		else
		{
			newProcedure.setNextScheduledDate(null);
		}
		
		EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
		// Notes are saved as typed; empty notes are stored as an empty string, not null.
		newProcedure.setNotes(notesField.getText().toString());		
		try
		{
			UMMedicalProcedureSurgeryRepository.editMedicalProcedureSurgery(newProcedure, this);
			// Dismissing only after a successful save leaves the dialog open with the user's input
			// when the repository throws, so the user can try again.
			dialog.dismiss();
			Toast.makeText(this, "Medical procedure record \"" + procedureName.trim() + "\" edited successfully", Toast.LENGTH_LONG).show();
			fillProcedureSurgeryList();
		}
		catch(Throwable t)
		{
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicalProceduresSurgeriesScreen.editMedicalProcedureSurgery", message, t);
		}
	}

	/**
	 * Mirrors editMedicalProcedureSurgery, except that the record starts with ID 0 and a null
	 * created date, and the repository's add call is used instead of edit.
	 */
	private void addMedicalProcedureSurgery(Dialog dialog)
	{
		AutoCompleteTextView procedureNameField = (AutoCompleteTextView)dialog.findViewById(R.id.procedureNameField);
		String procedureName = procedureNameField.getText().toString();
		if(procedureName == null || procedureName.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter the name of the medical procedure/surgery", this);
			procedureNameField.requestFocus();
			return;
		}

		UMMedicalProcedureSurgery procedure = new UMMedicalProcedureSurgery();
		// 0 and null are what this screen sends for a new record; the repository decides the final
		// ID and created date.
		procedure.setProcedureID(0);
		procedure.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
		procedure.setCreatedDate(null);
		procedure.setProcedureName(procedureName);
		
		Spinner performedReasonField = (Spinner)dialog.findViewById(R.id.performedReasonField);
		int pos = performedReasonField.getSelectedItemPosition();
		if(pos > 0)
		{
			UMMedicalCondition condition = (UMMedicalCondition) performedReasonField.getItemAtPosition(pos);
			procedure.setReasonID(condition.getConditionID());
		}
		else
		{
			procedure.setReasonID(0);
		}
		
		Spinner performedByField = (Spinner)dialog.findViewById(R.id.performedByField);
		pos = performedByField.getSelectedItemPosition();
		if(pos > 0)
		{
			UMDoctor doctor = (UMDoctor) performedByField.getItemAtPosition(pos);
			procedure.setDoctorID(doctor.getDoctorID());
		}
		else
		{
			procedure.setDoctorID(0);
		}
		
		CheckBox specifyPerformedDateBox = (CheckBox)dialog.findViewById(R.id.specifyPerformedDateBox);
		if(specifyPerformedDateBox.isChecked())
		{
			Button datePerformedButton = (Button)dialog.findViewById(R.id.datePerformedButton);
			String performedDate = datePerformedButton.getText().toString();
			procedure.setPerformedDate(performedDate);
		}
		else
		{
			procedure.setPerformedDate(null);
		}
		
		CheckBox futureProcedureDateBox = (CheckBox)dialog.findViewById(R.id.futureProcedureDateBox);
		if(futureProcedureDateBox.isChecked())
		{
			Button futureDateButton = (Button)dialog.findViewById(R.id.futureDateButton);
			String nextScheduledDate = futureDateButton.getText().toString();
			procedure.setNextScheduledDate(nextScheduledDate);
		}
		else
		{
			procedure.setNextScheduledDate(null);
		}
		
		EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
		procedure.setNotes(notesField.getText().toString());		
		try
		{
			UMMedicalProcedureSurgeryRepository.addMedicalProcedureSurgery(procedure, this);
			dialog.dismiss();
			Toast.makeText(this, "Medical procedure record \"" + procedureName.trim() + "\" added successfully", Toast.LENGTH_LONG).show();
			fillProcedureSurgeryList();
		}
		catch(Throwable t)
		{
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicalProceduresSurgeriesScreen.addMedicalProcedureSurgery", message, t);
		}
	}


	/**
	 * Opens a date picker that starts on the date currently shown on the given button, then writes
	 * the chosen date back to that same button through onFutureDateSet.
	 */
	private void displayDatePickerForFutureDate(final Button b) 
	{
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				UMMedicalProceduresSurgeriesScreen.this.onFutureDateSet(b, year, monthOfYear, dayOfMonth);				
			}
		};
		try
		{
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
			// If the button text does not parse with dateFormat, the ParseException is caught
			// below and no picker is shown at all; only a log entry remains.
			Date date = fmt.parse(b.getText().toString());
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(date);
		    int year = c.get(Calendar.YEAR);
		    // Calendar.MONTH counts from zero, as does DatePickerDialog, so the value is passed
		    // through unchanged; March, for example, is 2 on both sides.
		    int month = c.get(Calendar.MONTH);
		    int day = c.get(Calendar.DAY_OF_MONTH);
		    DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
		    dlg.show();
		}
		catch(ParseException e)
		{
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesScreen.displayDatePickerForFutureDate", "ParseException", e);
		}		
	}	

	/**
	 * Builds a date from the picker's fields and writes it to the button formatted with
	 * dateFormat, which keeps the text parseable when the picker is opened again.
	 */
	private void onFutureDateSet(Button b, int year, int month, int day)
	{
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		Calendar c = Calendar.getInstance();
		// Clearing first sets every other field to its default, so the result holds only the
		// picked day with a zeroed time and no leftover hour from getInstance.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		String date = fmt.format(c.getTime());
		b.setText(date);	
	}	
	
	/**
	 * Same flow as displayDatePickerForFutureDate, but the choice goes through onPerformedDateSet.
	 */
	private void displayDatePickerForPerformedDate(final Button b) 
	{
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				UMMedicalProceduresSurgeriesScreen.this.onPerformedDateSet(b, year, monthOfYear, dayOfMonth);				
			}
		};
		try
		{
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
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
		catch(ParseException e)
		{
			Log.e("HealthSuite.UMMedicalProceduresSurgeriesScreen.displayDatePickerForPerformedDate", "ParseException", e);
		}		
	}	

	/**
	 * Same conversion as onFutureDateSet: zero-based month in, text in dateFormat out.
	 */
	private void onPerformedDateSet(Button b, int year, int month, int day)
	{
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		String date = fmt.format(c.getTime());
		b.setText(date);	
	}

	/**
	 * Builds the empty form used for adding: same layout, suggestions, spinners, checkboxes and
	 * date defaults as onEditClicked, but no header change, no record tag on the name field and no
	 * prefilled values.
	 */
	private void showMasterDialogForAdd() 
	{
		LayoutInflater inflater = UMMedicalProceduresSurgeriesScreen.this.getLayoutInflater();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		String date = fmt.format(c.getTime());
		final View view = inflater.inflate(R.layout.medical_procedures_surgeries_master, null);
		PROCEDURES_SURGERIES_LIST = null;
		PROCEDURES_SURGERIES_LIST = UMMedicalProcedureSurgeryRepository.getMedicalProcedureSurgeryList(this);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(boldFont);						
		((TextView)view.findViewById(R.id.procedureNameLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.performedReasonLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.performedByLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.procedurePerformedDateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.procedureFutureDateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(font);
		AutoCompleteTextView procedureNameField = (AutoCompleteTextView)view.findViewById(R.id.procedureNameField);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, PROCEDURES_SURGERIES_LIST);
		procedureNameField.setThreshold(3);
		procedureNameField.setAdapter(adapter);
		Spinner performedReasonField = (Spinner)view.findViewById(R.id.performedReasonField);
		Spinner performedByField = (Spinner)view.findViewById(R.id.performedByField);
		try
		{
			// Each spinner gets a blank entry at position 0 ahead of the profile's own items, so
			// with, for example, two conditions the spinner holds three entries and positions 1
			// and 2 are the real ones.
			UMMedicalCondition[] conditions = UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile(this);
			ArrayList<UMMedicalCondition> conditionList = new ArrayList<UMMedicalCondition>();
			UMMedicalCondition mc = new UMMedicalCondition();
			conditionList.add(mc);
			for(UMMedicalCondition condition : conditions)
				conditionList.add(condition);
			UMMedicalConditionAdapter conditionAdapter = new UMMedicalConditionAdapter(conditionList);
			performedReasonField.setAdapter(conditionAdapter);

			UMDoctor[] doctors = UMDoctorRepository.getDoctorsForCurrentProfile(this);
			ArrayList<UMDoctor> doctorList = new ArrayList<UMDoctor>();
			UMDoctor doctor = new UMDoctor();
			doctorList.add(doctor);
			for(UMDoctor d : doctors)
				doctorList.add(d);
			UMDoctorAdapter doctorAdapter = new UMDoctorAdapter(doctorList);
			performedByField.setAdapter(doctorAdapter);
		}
		catch(Throwable t)
		{
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMMedicalProceduresSurgeriesScreen.showMasterDialogForAdd", message, t);
		}
		CheckBox specifyPerformedDateBox = (CheckBox) view.findViewById(R.id.specifyPerformedDateBox);
		specifyPerformedDateBox.setTypeface(font);
		final LinearLayout performedDateSection = (LinearLayout)view.findViewById(R.id.performedDateSection);
		specifyPerformedDateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
					performedDateSection.setVisibility(View.VISIBLE);
				else
					performedDateSection.setVisibility(View.GONE);
			}
	    });
		final Button datePerformedButton = (Button)view.findViewById(R.id.datePerformedButton);
		datePerformedButton.setTypeface(font);
		datePerformedButton.setOnClickListener(this);
		// Both date sections start hidden or shown according to the layout, while their buttons
		// already hold today's date so the picker has a date it can parse.
		datePerformedButton.setText(date);
		CheckBox futureProcedureDateBox = (CheckBox) view.findViewById(R.id.futureProcedureDateBox);
		futureProcedureDateBox.setTypeface(font);
		final LinearLayout futureDateSection = (LinearLayout)view.findViewById(R.id.futureDateSection);
		futureProcedureDateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	    {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
					futureDateSection.setVisibility(View.VISIBLE);
				else
					futureDateSection.setVisibility(View.GONE);
			}
	    });
		final Button futureDateButton = (Button)view.findViewById(R.id.futureDateButton);
		futureDateButton.setTypeface(font);
		futureDateButton.setOnClickListener(this);
		futureDateButton.setText(date);
		EditText notesField = (EditText)view.findViewById(R.id.notesField);
		// Marks the form as an add for onSaveButtonClicked.
		notesField.setTag("add");
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		Dialog dialog = new Dialog(this)
		{
		 	@Override
		    protected void onCreate(Bundle savedInstanceState) 
		 	{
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
	    // The dialog is created before it is placed on the tag, so the tag holds the very dialog
	    // that is shown next.
	    saveButton.setTag(dialog);
	    dialog.show();
	}
	
	/**
	 * List adapter for the records. It gives each position its own view type, so a recycled row is
	 * only ever handed back to the position that built it.
	 */
	private class UMMedicalProcedureSurgeryAdapter extends ArrayAdapter<UMMedicalProcedureSurgery>
	{
		private List<UMMedicalProcedureSurgery> list = null;
		private LayoutInflater inflater = null;

		private UMMedicalProcedureSurgeryAdapter(List<UMMedicalProcedureSurgery> list)
		{
			// The layout and text id passed here are those of the item layout; getView below
			// inflates and fills the rows itself.
			super(UMMedicalProceduresSurgeriesScreen.this, R.layout.medical_procedures_surgeries_item, R.id.procedureNameField, list);
			this.list = list;
			inflater = LayoutInflater.from(UMMedicalProceduresSurgeriesScreen.this);
		}
		
		@Override
		public int getCount()
		{
			// The count comes from the same list given to the superclass, so getItem and getCount
			// agree.
			return list.size();
		}
		
		@Override
		public int getViewTypeCount() 
		{
			// At least one type is reported even for an empty list, since a ListView does not
			// accept a count below one; with three records, for example, there are three types.
			return (list.size() > 0) ? list.size() : 1;
		}

		@Override
		public int getItemViewType(int position) 
		{
			// Each position is its own type, as numbered from 0 to getViewTypeCount minus one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			UMMedicalProcedureSurgery procedure = getItem(position);
			TextView procedureNameField = null; 
			TextView notesField = null;
			Button editButton = null;
			Button deleteButton = null;
			// A new row has its children looked up once and cached in a holder on its tag; a
			// recycled row reads them back from that holder.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.medical_procedures_surgeries_item, null);
	    		procedureNameField = (TextView)convertView.findViewById(R.id.procedureNameField);
	    		notesField = (TextView)convertView.findViewById(R.id.notesField);
				editButton = (Button)convertView.findViewById(R.id.editButton);
				deleteButton = (Button)convertView.findViewById(R.id.deleteButton);
	    		UMMedicalProcedureSurgeryHolder holder = new UMMedicalProcedureSurgeryHolder();
	    		holder.procedureNameField = procedureNameField; 
	    		holder.notesField = notesField;
	    		holder.editButton = editButton;
	    		holder.deleteButton = deleteButton;
	    		convertView.setTag(holder);
			}
			else
			{
	    		UMMedicalProcedureSurgeryHolder holder = (UMMedicalProcedureSurgeryHolder)convertView.getTag();
	    		procedureNameField = holder.procedureNameField; 
	    		notesField = holder.notesField; 
	    		editButton = holder.editButton;
	    		deleteButton = holder.deleteButton;
			}
			procedureNameField.setTypeface(font);
			notesField.setTypeface(font);
			String procedureName = procedure.getProcedureName();
			procedureNameField.setText(procedureName);
			String notes = procedure.getNotes();
			// Null or blank notes hide the notes line instead of showing an empty row.
			if(notes != null && notes.trim().length() > 0)
			{
				notesField.setText(notes);
			}
			else
			{
				notesField.setVisibility(View.GONE);
			}
			// The record rides on both buttons' tags so the shared onClick can tell which row was
			// tapped without tracking positions.
			editButton.setTag(procedure);
			deleteButton.setTag(procedure);
			editButton.setOnClickListener(UMMedicalProceduresSurgeriesScreen.this);
			deleteButton.setOnClickListener(UMMedicalProceduresSurgeriesScreen.this);
			return convertView;
		}
		
	}	

	/**
	 * Caches a list row's child views so getView does not repeat findViewById on every bind.
	 */
	private class UMMedicalProcedureSurgeryHolder
	{
		private TextView procedureNameField = null;
		private TextView notesField = null;
		private Button editButton = null;
		private Button deleteButton = null;
	}

	/**
	 * Spinner adapter for the reason field that shows "-Select-" for an item with ID 0 and the
	 * condition name for the rest.
	 */
	private class UMMedicalConditionAdapter extends ArrayAdapter<UMMedicalCondition>
	{
		private List<UMMedicalCondition> list = null;
		private LayoutInflater inflater = null;

		private UMMedicalConditionAdapter(List<UMMedicalCondition> list)
		{
			super(UMMedicalProceduresSurgeriesScreen.this, R.layout.string_item, R.id.item, list);
			this.list = list;
			inflater = LayoutInflater.from(UMMedicalProceduresSurgeriesScreen.this);
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public int getViewTypeCount() 
		{
			// A spinner takes only adapters with a single view type; each row is filled anew.
			return 1;
		}

		@Override
		public int getItemViewType(int position) 
		{
			return 0;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
            // The dropdown rows use the same view as the closed spinner, so the font and the
            // "-Select-" label also apply inside the open list.
            return getView(position, convertView, parent);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			UMMedicalCondition condition = getItem(position);
			TextView item = null;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.string_item, null);
				item = (TextView)convertView.findViewById(R.id.item);
				UMGenericHolder holder = new UMGenericHolder();
				holder.item = item;
				convertView.setTag(holder);
			}
			else
			{
				UMGenericHolder holder = (UMGenericHolder)convertView.getTag();
				item = holder.item;
			}
			item.setTypeface(font);
			int id = condition.getConditionID();
			// An ID of 0 is treated as the blank entry and labelled "-Select-" instead of showing
			// a name.
			if(id == 0)
			{
				item.setText("-Select-");
			}
			else
			{
				item.setText(condition.getConditionName());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Spinner adapter for the performed-by field; it works the same way as
	 * UMMedicalConditionAdapter but with doctor IDs and names.
	 */
	private class UMDoctorAdapter extends ArrayAdapter<UMDoctor>
	{
		private List<UMDoctor> list = null;
		private LayoutInflater inflater = null;

		private UMDoctorAdapter(List<UMDoctor> list)
		{
			super(UMMedicalProceduresSurgeriesScreen.this, R.layout.string_item, R.id.item, list);
			this.list = list;
			inflater = LayoutInflater.from(UMMedicalProceduresSurgeriesScreen.this);
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public int getViewTypeCount() 
		{
			// A spinner takes only adapters with a single view type; each row is filled anew.
			return 1;
		}

		@Override
		public int getItemViewType(int position) 
		{
			return 0;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
            return getView(position, convertView, parent);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			UMDoctor doctor = getItem(position);
			TextView item = null;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.string_item, null);
				item = (TextView)convertView.findViewById(R.id.item);
				UMGenericHolder holder = new UMGenericHolder();
				holder.item = item;
				convertView.setTag(holder);
			}
			else
			{
				UMGenericHolder holder = (UMGenericHolder)convertView.getTag();
				item = holder.item;
			}
			item.setTypeface(font);
			int id = doctor.getDoctorID();
			// A doctor ID of 0 is labelled "-Select-", matching the blank entry that the dialogs
			// put at position 0.
			if(id == 0)
			{
				item.setText("-Select-");
			}
			else
			{
				item.setText(doctor.getDoctorName());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches the single text view of a string_item row; both spinner adapters share it.
	 */
	private class UMGenericHolder
	{
		private TextView item = null;
	}
	
}
