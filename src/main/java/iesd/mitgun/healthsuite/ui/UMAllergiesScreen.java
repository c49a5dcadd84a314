/*
 * Shows the selected profile's allergy records in a list and lets the user add, edit and delete
 * them through a full-screen form dialog. The activity is the one click listener for its add
 * button, for the form's start-date and save buttons, and for each row's edit and delete buttons,
 * and onClick routes each press by view ID. State passes between these steps through view tags,
 * not fields: the save button carries its dialog, the notes field carries the mode string, and in
 * edit mode the name field carries the record being edited. After each successful add, edit or
 * delete, the list is rebuilt from the repository.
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
import iesd.mitgun.healthsuite.entities.UMAllergy;
import iesd.mitgun.healthsuite.repo.UMAllergyRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity itself is passed as the click listener everywhere, so any new button wired to it
 * needs its own branch in onClick.
 */
public class UMAllergiesScreen extends Activity implements View.OnClickListener
{

	private Button addButton=null;
	/**
	 * Loaded once in init and reused for every label, button and row; the bold face is used only
	 * for header labels.
	 */
	private Typeface font=null;
	private Typeface boldFont=null;
	/**
	 * Autocomplete suggestions for the name field, reloaded from the repository each time a form
	 * dialog opens.
	 */
	private String[] ALLERGIES_LIST=null;
	private ListView listView=null;
	/**
	 * One pattern both formats the start-date button's text and parses it back in
	 * displayDatePickerForStartDate, so any text put on that button must match it.
	 */
	private String dateFormat=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allergies);
		// init looks views up in the inflated layout, so it must run after setContentView.
		init();
	}

	private void init()
	{
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		dateFormat=UMHealthSuiteUtility.getDateFormat(this);
		font=UMHealthSuiteUtility.getDefaultFont(this);
		boldFont=UMHealthSuiteUtility.getBoldFont(this);
		
		findTextView(R.id.allergiesHeaderLabel).setTypeface(boldFont);
		findTextView(R.id.allergiesLabel).setTypeface(font);
		addButton=(Button)findViewById(R.id.addButton);
		addButton.setTypeface(font);
		addButton.setOnClickListener(this);
		
		listView=(ListView)findViewById(R.id.listView);
		
		fillAllergyList();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A return from onStop comes through here rather than onCreate, so the engine that onStop
		// stopped is started again here instead of in init.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the analytics engine started in init() or onRestart().
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	/**
	 * Returns null when the current layout has no view with this ID.
	 */
	private final TextView findTextView(int id)
	{
		return (TextView)findViewById(id);
	}
	
	/**
	 * Replaces the adapter from scratch on each call; it runs at startup and after every
	 * successful add, edit or delete, so the list always matches what the repository returns.
	 */
	private void fillAllergyList()
	{
		UMAllergy[] allergies=UMAllergyRepository.getAllergiesForCurrentProfile(this);
		// With no records, a single-message placeholder adapter is shown with dividers hidden; the
		// other branch sets the divider back to 1 because an earlier call may have set it to 0.
		if(allergies.length==0)
		{
			UMBlankAdapter adapter=new UMBlankAdapter(this,"You don't seem to have added any allergies as yet. " +
					"Tap on the + button above to add a allergy record");
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		}
		else
		{
			// A fixed-size list backed by the repository's array.
			List<UMAllergy> list=Arrays.asList(allergies);
			listView.setDividerHeight(1);
			UMAllergyAdapter adapter=new UMAllergyAdapter(list);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * A view whose ID matches no branch is ignored; edit and delete read their record from the tag
	 * set in UMAllergyAdapter.getView.
	 */
	public void onClick(View view)
	{
		int id=view.getId();
		
		if(id==R.id.addButton)
		{
			showMasterDialogForAdd();
		}
		else if(id==R.id.startDateButton)
		{
			displayDatePickerForStartDate((Button)view);
		}
		else if(id==R.id.saveButton)
		{
			onSaveButtonClicked((Button)view);
		}
		else if(id==R.id.editButton)
		{
			UMAllergy allergy=(UMAllergy)view.getTag();
			onEditClicked(allergy);
		}
		else if(id==R.id.deleteButton)
		{
			UMAllergy allergy=(UMAllergy)view.getTag();
			onDeleteClicked(allergy);
		}
	}
	
	/**
	 * Nothing is deleted until the user confirms; the repository call, the toast and the list
	 * refresh all run inside the yes listener.
	 */
	private void onDeleteClicked(final UMAllergy allergy)
	{
		DialogInterface.OnClickListener yesListener=new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				try
				{
					UMAllergyRepository.deleteAllergy(allergy,UMAllergiesScreen.this);
					Toast.makeText(UMAllergiesScreen.this, "Allergy record deleted successfully", Toast.LENGTH_LONG).show();
					fillAllergyList();
				}
				catch(Throwable t)
				{
					// Uses the throwable's message unless it is null or blank, then falls back to
					// toString, so an exception thrown without a message still shows its class
					// name. editAllergy and addAllergy use the same fallback.
					String message=null;
					if(t.getMessage()!=null && t.getMessage().trim().length()>0)
					{
						message=t.getMessage();
					}
					else
					{
						message=t.toString();
					}
					UMHealthSuiteUtility.showError(message, UMAllergiesScreen.this);
					Log.e("UMAllergiesScreen.onDeleteClicked",message,t);
				}
			}
		};
		
		DialogInterface.OnClickListener noListener=new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};
		
		UMHealthSuiteUtility.confirm("Are you sure you want to delete the selected allergy record?",
				"Confirm",
				UMAllergiesScreen.this,
				yesListener,noListener);
	}
	
	/**
	 * Builds the same form as showMasterDialogForAdd, but titled for editing, tagged "edit" and
	 * filled from the given record.
	 */
	private void onEditClicked(final UMAllergy allergy)
	{
		LayoutInflater inflater=getLayoutInflater();
		ALLERGIES_LIST=null;
		ALLERGIES_LIST=UMAllergyRepository.getAllergyList(this);
		final View view=inflater.inflate(R.layout.allergy_master, null);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(boldFont);
		((TextView)view.findViewById(R.id.allergyNameLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.allergyTypeLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.reactionLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.startDateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(font);
		
		((TextView)view.findViewById(R.id.headerLabel)).setText("Edit Allergy");
		

		Resources res=getResources();
		Spinner allergyTypeField=(Spinner)view.findViewById(R.id.allergyTypeField);
		Spinner reactionField=(Spinner)view.findViewById(R.id.reactionField);
		
		//Allergy Type
		
		String[] allergyTypes=res.getStringArray(R.array.allergyTypelist);
		List<String> allergyTypeList=Arrays.asList(allergyTypes);
		UMStringAdapter allergyTypeAdapter=new UMStringAdapter(allergyTypeList,this);
		allergyTypeField.setAdapter(allergyTypeAdapter);
		
		String[] reactions=res.getStringArray(R.array.reactionList);
		List<String> reactionList=Arrays.asList(reactions);
		UMStringAdapter reactionAdapter=new UMStringAdapter(reactionList,this);
		reactionField.setAdapter(reactionAdapter);
		
		// Allergy name
		AutoCompleteTextView allergyNameField=(AutoCompleteTextView)view.findViewById(R.id.allergyNameField);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, ALLERGIES_LIST);
		allergyNameField.setThreshold(3);
		allergyNameField.setAdapter(adapter);
		
		Button startDateButton=(Button)view.findViewById(R.id.startDateButton);
		startDateButton.setTypeface(font);
		startDateButton.setOnClickListener(UMAllergiesScreen.this);
		
		// The button starts with today's date in dateFormat, so the date picker has parseable text
		// even when the record has no stored date; a stored date overwrites it below.
		Calendar c=Calendar.getInstance();
		SimpleDateFormat fmt=new SimpleDateFormat(dateFormat,Locale.US);
		String date=fmt.format(c.getTime());
		startDateButton.setText(date);
		
		final LinearLayout startDateSection=(LinearLayout)view.findViewById(R.id.startDateSection);
		CheckBox specifyDateStartedBox=(CheckBox)view.findViewById(R.id.specifyDateStartedBox);
		specifyDateStartedBox.setTypeface(font);
		// The listener only shows or hides the section; whether a date is saved is decided later
		// from the checkbox state.
		specifyDateStartedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					startDateSection.setVisibility(View.VISIBLE);
				}
				else
				{
					startDateSection.setVisibility(View.GONE);
				}
			}
		});
		
		EditText notesField=(EditText)view.findViewById(R.id.notesField);
		notesField.setTag("edit"); //Edit mode
		
		Button saveButton=(Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		
		//Set Data
		allergyNameField.setText(allergy.getAllergyName());
		// Keeps the record on the name field so onSaveButtonClicked can pass it on and editAllergy
		// can reuse its ID.
		allergyNameField.setTag(allergy);
		
		// Selects the entry whose text equals the stored type, ignoring case and surrounding
		// spaces, so a stored " food " would match an entry "Food". With no match the spinner
		// keeps its current position; a null or blank type selects position 0, which editAllergy
		// saves back as null.
		String allergyType=allergy.getAllergyType();
		if(allergyType!=null && allergyType.trim().length()>0)
		{
			int length=allergyTypeField.getCount();
			for(int i=0;i<length;i++)
			{
				if(((String)allergyTypeField.getItemAtPosition(i)).trim().equalsIgnoreCase(allergyType.trim()) )
				{
					allergyTypeField.setSelection(i);
					break;
				}
			}
		}
		else
		{
			allergyTypeField.setSelection(0);
		}
		
		// Same matching rule as for the allergy type above.
		String reaction=allergy.getReaction();
		if(reaction!=null && reaction.trim().length()>0)
		{
			int length=reactionField.getCount();
			for(int i=0;i<length;i++)
			{
				if( ((String)reactionField.getItemAtPosition(i)).trim().equalsIgnoreCase(reaction.trim()) )
				{
					reactionField.setSelection(i);
					break;
				}
			}
		}
		else
		{
			reactionField.setSelection(0);
		}
		
		String startDate=allergy.getStartDate();
		if(startDate!=null && startDate.trim().length()>0)
		{
			// Visibility is also set directly because setChecked fires the listener only when the
			// checked state actually changes.
			specifyDateStartedBox.setChecked(true);
			startDateSection.setVisibility(View.VISIBLE);
			// This stored text is parsed with dateFormat when the picker opens.
			startDateButton.setText(startDate);
		}
		else
		{
			specifyDateStartedBox.setChecked(false);
			startDateSection.setVisibility(View.GONE);
		}
		
		String notes=allergy.getNotes();
		if(notes!=null && notes.trim().length()>0)
		{
			notesField.setText(notes);
		}
		
		// onCreate runs when show() is first called; it installs the inflated form and stretches
		// the window to the full screen in both directions.
		Dialog dialog=new Dialog(UMAllergiesScreen.this)
		{
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(view);
				
				WindowManager.LayoutParams params=getWindow().getAttributes();
				params.height=WindowManager.LayoutParams.MATCH_PARENT;
				params.width=WindowManager.LayoutParams.MATCH_PARENT;
				getWindow().setAttributes(params);
			}
		};
		dialog.setCancelable(true);
		// Window features must be requested before content is added, and content is only added in
		// onCreate during show(), so this call has to come before show().
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// onSaveButtonClicked gets the dialog back from this tag to find the form's fields.
		saveButton.setTag(dialog);
		dialog.show();
	}

	/**
	 * Both add and edit forms use this path; the mode is read from the notes field's tag, trimmed
	 * and compared case-insensitively, and any other value does nothing.
	 */
	private void onSaveButtonClicked(Button b)
	{
		Dialog dialog=(Dialog)b.getTag();
		EditText notesField=(EditText)dialog.findViewById(R.id.notesField);
		String mode=(String)notesField.getTag();
		
		if(mode.trim().equalsIgnoreCase("add"))
		{
			addAllergy(dialog);
		}
		else if(mode.trim().equalsIgnoreCase("edit"))
		{
			
			AutoCompleteTextView allergyNameField=(AutoCompleteTextView)dialog.findViewById(R.id.allergyNameField);
			UMAllergy allergy=(UMAllergy)allergyNameField.getTag();
			editAllergy(allergy,dialog);
		}
	}
	
	/**
	 * A blank name shows an error, focuses the field and leaves the dialog open. Otherwise a fresh
	 * record with the old ID and the form's values is written; the dialog closes and the list
	 * refreshes only when the write succeeds.
	 */
	private void editAllergy(UMAllergy allergy,Dialog dialog)
	{
		AutoCompleteTextView allergyNameField=(AutoCompleteTextView)dialog.findViewById(R.id.allergyNameField);
		String allergyName=allergyNameField.getText().toString();
		
		if(allergyName==null || allergyName.trim().length()==0)
		{
			UMHealthSuiteUtility.showError("Please enter the allergy name",this);
			allergyNameField.requestFocus();
		}
		else
		{
			UMAllergy newAllergy=new UMAllergy();
			newAllergy.setAllergyID(allergy.getAllergyID());
			newAllergy.setAllergyName(allergyName);
			int pos=0;
			
			Spinner allergyTypeField=(Spinner)dialog.findViewById(R.id.allergyTypeField);
			pos=allergyTypeField.getSelectedItemPosition();
			// Spinner position 0 is saved as null, and any other position saves its text;
			// selecting position 2 saves the third string of the array resource.
			if(pos>0)
			{
				newAllergy.setAllergyType((String)allergyTypeField.getItemAtPosition(pos));
			}
			else
			{
				newAllergy.setAllergyType(null);
			}
			
			Spinner reactionField=(Spinner)dialog.findViewById(R.id.reactionField);
			pos=reactionField.getSelectedItemPosition();
			if(pos>0)
			{
				newAllergy.setReaction((String)reactionField.getItemAtPosition(pos));
			}
			else
			{
				newAllergy.setReaction(null);
			}
			
			// The saved date is the button's formatted text; an unchecked box saves null even if a
			// date was picked.
			CheckBox specifyDateStartedBox=(CheckBox)dialog.findViewById(R.id.specifyDateStartedBox);
			if(specifyDateStartedBox.isChecked())
			{
				Button startDateButton=(Button)dialog.findViewById(R.id.startDateButton);
				String startDate=startDateButton.getText().toString();
				newAllergy.setStartDate(startDate);
			}
			else
			{
				newAllergy.setStartDate(null);
			}
			
			EditText notesField=(EditText)dialog.findViewById(R.id.notesField);
			// Notes are saved as typed, so blank notes become an empty string rather than null,
			// unlike type and reaction.
			newAllergy.setNotes(notesField.getText().toString());
			
			// Profile comes from the currently selected profile, not from the record being edited;
			// created date is left null.
			newAllergy.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			newAllergy.setCreatedDate(null);
			
			try
			{
				UMAllergyRepository.editAllergy(newAllergy,UMAllergiesScreen.this);
				dialog.dismiss();
				fillAllergyList();
			}
			catch(Throwable t)
			{
				String message=null;
				if(t.getMessage()!=null && t.getMessage().trim().length()>0)
				{
					message=t.getMessage();
				}
				else
				{
					message=t.toString();
				}
				UMHealthSuiteUtility.showError(message, UMAllergiesScreen.this);
				Log.e("UMAllergiesScreen.editAllergy",message,t);
			}
		}
	}
	
	/**
	 * Same validation and field mapping as editAllergy, but the record starts with ID 0 and goes
	 * to addNewAllergy.
	 */
	private void addAllergy(Dialog dialog)
	{
		AutoCompleteTextView allergyNameField=(AutoCompleteTextView)dialog.findViewById(R.id.allergyNameField);
		String allergyName=allergyNameField.getText().toString();
		
		if(allergyName==null || allergyName.trim().length()==0)
		{
			UMHealthSuiteUtility.showError("Please enter the allergy name",this);
			allergyNameField.requestFocus();
		}
		else
		{
			UMAllergy allergy=new UMAllergy();
			allergy.setAllergyID(0);
			allergy.setAllergyName(allergyName);
			int pos=0;
			
			Spinner allergyTypeField=(Spinner)dialog.findViewById(R.id.allergyTypeField);
			pos=allergyTypeField.getSelectedItemPosition();
			if(pos>0)
			{
				allergy.setAllergyType((String)allergyTypeField.getItemAtPosition(pos));
			}
			else
			{
				allergy.setAllergyType(null);
			}
			
			Spinner reactionField=(Spinner)dialog.findViewById(R.id.reactionField);
			pos=reactionField.getSelectedItemPosition();
			if(pos>0)
			{
				allergy.setReaction((String)reactionField.getItemAtPosition(pos));
			}
			else
			{
				allergy.setReaction(null);
			}
			
			CheckBox specifyDateStartedBox=(CheckBox)dialog.findViewById(R.id.specifyDateStartedBox);
			if(specifyDateStartedBox.isChecked())
			{
				Button startDateButton=(Button)dialog.findViewById(R.id.startDateButton);
				String startDate=startDateButton.getText().toString();
				allergy.setStartDate(startDate);
			}
			else
			{
				allergy.setStartDate(null);
			}
			
			EditText notesField=(EditText)dialog.findViewById(R.id.notesField);
			allergy.setNotes(notesField.getText().toString());
			
			allergy.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			allergy.setCreatedDate(null);
			
			try
			{
				UMAllergyRepository.addNewAllergy(allergy,UMAllergiesScreen.this);
				dialog.dismiss();
				fillAllergyList();
			}
			catch(Throwable t)
			{
				String message=null;
				if(t.getMessage()!=null && t.getMessage().trim().length()>0)
				{
					message=t.getMessage();
				}
				else
				{
					message=t.toString();
				}
				UMHealthSuiteUtility.showError(message, UMAllergiesScreen.this);
				Log.e("UMAllergiesScreen.addAllergy",message,t);
			}
		}
	}
	
	/**
	 * Opens the picker at the date currently shown on the button and writes the chosen date back
	 * to that button.
	 */
	private void displayDatePickerForStartDate(final Button b)
	{
		DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener()
		{

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				onStartDateSet(b, year, monthOfYear, dayOfMonth);
			}
		};
		
		try
		{
			SimpleDateFormat fmt=new SimpleDateFormat(dateFormat,Locale.US);
			Date date=fmt.parse(b.getText().toString());
			Calendar c=Calendar.getInstance();
			c.clear();
			c.setTime(date);
			int year=c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, and DatePickerDialog takes a zero-based month too, so
			// it passes straight through: January is 0.
			int month=c.get(Calendar.MONTH);
			int day=c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dlg=new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
		}
		catch(ParseException e)
		{
			Log.e("HealthSuite.UMAllergysScreen.displayDatePickerForStartDate", "ParseException", e);
		}
		
	}

	/**
	 * Called from the picker's listener with the zero-based month it delivers, which
	 * Calendar.MONTH expects unchanged.
	 */
	private void onStartDateSet(Button b,int year,int month,int day)
	{
		SimpleDateFormat fmt=new SimpleDateFormat(dateFormat,Locale.US);
		Calendar c=Calendar.getInstance();
		// clear() zeroes the time-of-day fields, so the formatted text depends only on year, month
		// and day.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		String date=fmt.format(c.getTime());
		b.setText(date);
	}
	
	/**
	 * Builds the empty form for a new record; the steps match onEditClicked except for the "add"
	 * tag and the absence of prefilled values.
	 */
	private void showMasterDialogForAdd()
	{
		LayoutInflater inflater=getLayoutInflater();
		ALLERGIES_LIST=null;
		// Reloaded on each open, so names saved since the last dialog appear in the suggestions.
		ALLERGIES_LIST=UMAllergyRepository.getAllergyList(this);
		final View view=inflater.inflate(R.layout.allergy_master, null);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(boldFont);
		
		((TextView)view.findViewById(R.id.allergyNameLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.allergyTypeLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.reactionLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.startDateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(font);
		
		AutoCompleteTextView allergyNameField=(AutoCompleteTextView)view.findViewById(R.id.allergyNameField);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, ALLERGIES_LIST);
		allergyNameField.setThreshold(3);//Suggestions start after three characters
		allergyNameField.setAdapter(adapter);

		Button startDateButton=(Button)view.findViewById(R.id.startDateButton);
		startDateButton.setTypeface(font);
		startDateButton.setOnClickListener(UMAllergiesScreen.this);
		
		Calendar c=Calendar.getInstance();
		SimpleDateFormat fmt=new SimpleDateFormat(dateFormat,Locale.US);
		String date=fmt.format(c.getTime());
		startDateButton.setText(date);
		
		final LinearLayout startDateSection=(LinearLayout)view.findViewById(R.id.startDateSection);
		CheckBox specifyDateStartedBox=(CheckBox)view.findViewById(R.id.specifyDateStartedBox);
		specifyDateStartedBox.setTypeface(font);
		specifyDateStartedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					startDateSection.setVisibility(View.VISIBLE);
				}
				else
				{
					startDateSection.setVisibility(View.GONE);
				}
			}
		});
		
		EditText notesField=(EditText)view.findViewById(R.id.notesField);
		notesField.setTag("add"); //Add mode
		
		Button saveButton=(Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		
		//Allergy Type
		Resources res=getResources();
		
		// With no record to match, both spinners keep their default position, which the save path
		// treats as no value.
		Spinner allergyTypeField=(Spinner)view.findViewById(R.id.allergyTypeField);
		List<String> allergyTypeList=Arrays.asList(res.getStringArray(R.array.allergyTypelist));
		UMStringAdapter allergyTypeAdapter=new UMStringAdapter(allergyTypeList,this);
		allergyTypeField.setAdapter(allergyTypeAdapter);
		
		Spinner reactionField=(Spinner)view.findViewById(R.id.reactionField);
		List<String> reactionList=Arrays.asList(res.getStringArray(R.array.reactionList));
		UMStringAdapter reactionAdapter=new UMStringAdapter(reactionList,this);
		reactionField.setAdapter(reactionAdapter);
		
		Dialog dialog=new Dialog(UMAllergiesScreen.this)
		{
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(view);
				
				WindowManager.LayoutParams params=getWindow().getAttributes();
				params.height=WindowManager.LayoutParams.MATCH_PARENT;
				params.width=WindowManager.LayoutParams.MATCH_PARENT;
				getWindow().setAttributes(params);
			}
		};
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	
	/**
	 * Builds the list rows for the records; each row's edit and delete buttons report back to the
	 * activity's onClick.
	 */
	private class UMAllergyAdapter extends ArrayAdapter<UMAllergy>
	{

		private List<UMAllergy> list=null;
		private LayoutInflater inflater=null;
		
		private UMAllergyAdapter(List<UMAllergy> list)
		{
			// The layout and name-field ID passed up are not used to bind rows, because getView is
			// overridden; the superclass keeps the list for getItem.
			super(UMAllergiesScreen.this,R.layout.allergy_item,R.id.allergyNameField,list);
			this.list=list;
			inflater=LayoutInflater.from(UMAllergiesScreen.this);
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public int getViewTypeCount()
		{
			// Each position is its own view type, so a recycled row view is only handed back to
			// the position it was built for; the count falls back to 1 when empty because it must
			// be at least one.
			return (list.size()>0 ? list.size() : 1);
		}

		@Override
		public int getItemViewType(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			UMAllergy allergy=getItem(position);
			
			TextView allergyNameField=null;
			TextView notesField=null;
			Button editButton=null;
			Button deleteButton=null;
			
			// On first inflation the child views are found once and cached in a holder on the
			// row's tag; later calls for a recycled view read them back from the tag.
			if(convertView==null)
			{
				convertView=inflater.inflate(R.layout.allergy_item,null);
				allergyNameField=(TextView)convertView.findViewById(R.id.allergyNameField);
				notesField=(TextView)convertView.findViewById(R.id.notesField);
				editButton=(Button)convertView.findViewById(R.id.editButton);
				deleteButton=(Button)convertView.findViewById(R.id.deleteButton);
				
				UMAllergyHolder holder=new UMAllergyHolder();
				holder.allergyNameField=allergyNameField;
				holder.notesField=notesField;
				holder.editButton=editButton;
				holder.deleteButton=deleteButton;
				convertView.setTag(holder);
			}
			else
			{
				UMAllergyHolder holder=(UMAllergyHolder)convertView.getTag();
				allergyNameField=holder.allergyNameField;
				notesField=holder.notesField;
				editButton=holder.editButton;
				deleteButton=holder.deleteButton;
			}
			
			allergyNameField.setTypeface(font);
			notesField.setTypeface(font);
			
			String allergyName=allergy.getAllergyName();
			allergyNameField.setText(allergyName);
			
			String notes=allergy.getNotes();
			// Blank or null notes hide the notes line instead of showing an empty one.
			if(notes!=null && notes.trim().length()>0)
			{
				notesField.setText(notes);
			}
			else
			{
				notesField.setVisibility(View.GONE);
			}
			
			// The record rides on both buttons so onClick can pass it to onEditClicked or
			// onDeleteClicked.
			editButton.setTag(allergy);
			deleteButton.setTag(allergy);
			
			editButton.setOnClickListener(UMAllergiesScreen.this);
			deleteButton.setOnClickListener(UMAllergiesScreen.this);
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views on the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class UMAllergyHolder
	{
		private TextView allergyNameField=null;
		private TextView notesField=null;
		private Button editButton=null;
		private Button deleteButton=null;
	}
	
	
}
