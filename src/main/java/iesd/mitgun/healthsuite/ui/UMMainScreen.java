/*
 * Home screen: a welcome label names the selected profile, a list of thirteen entries opens one
 * screen per entry id, and the profile button pops up a menu to change, add, edit or delete
 * profiles. The selected profile lives in UMHealthSuiteUtility, so the label is re-read on resume
 * and after each selection. Both profile choosers are dialogs holding a profile list whose tag is
 * the dialog itself, which lets the selection callback, which only receives the list, dismiss it.
 * Analytics is started on create and restart and stopped on stop.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMUserProfile;
import iesd.mitgun.healthsuite.repo.UMUserProfileRepository;
import iesd.mitgun.healthsuite.ui.support.ActionItem;
import iesd.mitgun.healthsuite.ui.support.QuickAction;
import iesd.mitgun.healthsuite.ui.support.UMMainScreenItemAdapter;
import iesd.mitgun.healthsuite.ui.support.UMMainScreenItemAdapter.UMMainScreenItem;
import iesd.mitgun.healthsuite.ui.support.UMProfileSelectedListener;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;

public class UMMainScreen extends Activity implements View.OnClickListener,
													  QuickAction.OnActionItemClickListener,
													  UMProfileSelectedListener,
													  UMMainScreenItemAdapter.UMMainScreenItemClickListener
{
	/**
	 * Kept as a field because the quick action popup is anchored to it.
	 */
	private Button profileButton = null;
	/**
	 * Default typeface, kept so the profile chooser dialogs can reuse it for their header labels.
	 */
	private Typeface font = null;
	private ListView mainScreenListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		
		init();
	}
	
	private void init()
	{
		Typeface bf = UMHealthSuiteUtility.getBoldFont(this);
		font = UMHealthSuiteUtility.getDefaultFont(this);
		
		findTextView(R.id.welcomeLabel).setTypeface(font);
		findTextView(R.id.getStartedLabel).setTypeface(bf);
		
		profileButton = (Button) findViewById(R.id.profileButton);
		profileButton.setTypeface(font);
		
		profileButton.setOnClickListener(this);
		
		// Paired with stopAnalyticsEngine in onStop; onRestart starts it again after a stop.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		
		// Both calls look up views, so they need setContentView to have run first.
		fillDefaultUserProfileValues();
		initListView();
	}
	
	private void initListView()
	{
		mainScreenListView = (ListView) findViewById(R.id.mainScreenListView);
	
		// Each item id must match a case in onMainScreenItemClicked, e.g. id 7 opens
		// UMReportsScreen; the ids also equal the list positions.
		ArrayList<UMMainScreenItem> list = new ArrayList<UMMainScreenItem>();
		list.add(new UMMainScreenItem(0, "Current Conditions", R.drawable.medical_conditions));
		list.add(new UMMainScreenItem(1, "Current Allergies", R.drawable.current_allergies));
		list.add(new UMMainScreenItem(2, "Doctors / Surgeons", R.drawable.doctor));
		list.add(new UMMainScreenItem(3, "Current Medications", R.drawable.current_medications));
		list.add(new UMMainScreenItem(4, "Medical Procedures / Surgeries", R.drawable.surgeon));
		list.add(new UMMainScreenItem(5, "Health Statistics", R.drawable.health_statistics));
		list.add(new UMMainScreenItem(6, "Emergency Contacts", R.drawable.emergency_contact));
		list.add(new UMMainScreenItem(7, "Health Reports", R.drawable.health_report));
		list.add(new UMMainScreenItem(8, "Settings", R.drawable.settings));
		list.add(new UMMainScreenItem(9, "About", R.drawable.about));
		list.add(new UMMainScreenItem(10, "Contact / Feedback", R.drawable.contact));
		list.add(new UMMainScreenItem(11, "Promote Health Suite", R.drawable.promote));
		list.add(new UMMainScreenItem(12, "Help", R.drawable.icon));
		
		// This activity is passed as the click listener, so taps arrive in
		// onMainScreenItemClicked.
		UMMainScreenItemAdapter adapter = new UMMainScreenItemAdapter(this, list, this);
		mainScreenListView.setAdapter(adapter);
	}

	private final TextView findTextView(int id) { return (TextView) findViewById(id); }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Re-reads the shared selected profile each time the screen returns to the foreground; on
		// first start this repeats the call made in init, which is harmless.
		fillDefaultUserProfileValues();
	}
	
	private void fillDefaultUserProfileValues()
	{
		UMUserProfile selectedUserProfile = UMHealthSuiteUtility.getSelectedProfile();
		
		// Assumes a selected profile is always set; a null result would throw here.
		findTextView(R.id.welcomeLabel).setText("Welcome " + selectedUserProfile.getProfileName());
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

	@Override
	public void onClick(View source) 
	{
		// Only the profile button is handled; clicks from any other view fall through the switch.
		int id = source.getId();
		switch(id)
		{
			case R.id.profileButton:
			{
				popupProfileItem();
				break;
			}
		}
	}
	
	private void popupProfileItem()
	{
		Resources res = getResources();
		// The action ids 0 to 3 are the values switched on in onItemClick.
		ActionItem actionItem1 = new ActionItem(0, "Change Profile", res.getDrawable(R.drawable.change_profile));
		ActionItem actionItem2 = new ActionItem(1, "Add Profile", res.getDrawable(R.drawable.add_profile));
		ActionItem actionItem3 = new ActionItem(2, "Edit My Profile", res.getDrawable(R.drawable.edit_profile));
		ActionItem actionItem4 = new ActionItem(3, "Delete Profile", res.getDrawable(R.drawable.delete_profile));
		
		QuickAction qa = new QuickAction(this);
		qa.addActionItem(actionItem1);
		qa.addActionItem(actionItem2);
		qa.addActionItem(actionItem3);
		qa.addActionItem(actionItem4);
		
		qa.setOnActionItemClickListener(this);
		
		// Shows the popup anchored below or above the profile button.
		qa.show(profileButton);
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) 
	{
		// Dispatches on actionId rather than pos, so the menu order can change without breaking
		// the mapping.
		switch(actionId)
		{
			case 0:
			{
				displaySelectProfileDialog();
				break;
			}
			case 1:
			{
				//create profile
				Intent screen = new Intent(this, UMCreateProfile.class);
				// finish() closes the home screen, so it is not left underneath the create screen.
				startActivity(screen);
				finish();
				break;
			}
			case 2:
			{
				//edit current profile
				editCurrentProfile();
				break;
			}
			case 3:
			{
				displaySelectProfileDialogForDeletion();
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	private void editCurrentProfile()
	{
		UMUserProfile selectedUserProfile = UMHealthSuiteUtility.getSelectedProfile();
		
		// The string flag "true" marks edit mode and the current profile is passed along to
		// prefill the form.
		Intent intent = new Intent(this, UMCreateProfile.class)
											.putExtra(UMHealthSuiteUtility.EXTRA_TYPE_EDIT_RECORD, "true")
											.putExtra(UMHealthSuiteUtility.EXTRA_TYPE_EDITED_USER_PROFILE, selectedUserProfile);
		startActivity(intent);
		finish();
	}
	
	private void displaySelectProfileDialogForDeletion()
	{
		// Inflated with no parent and captured as final so the anonymous Dialog below can install
		// it as its content.
		final View view = getLayoutInflater().inflate(R.layout.choose_profile, null);
		TextView headerLabel = (TextView) view.findViewById(R.id.headerLabel);
		headerLabel.setTypeface(font);
		final ListView profileView = (ListView) view.findViewById(R.id.profileView);
		
		// The content is built in the dialog's onCreate, which runs when show() is first called.
		Dialog dialog = new Dialog(this)
		{
			@Override
			protected void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
				setContentView(view);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// FILL_PARENT makes the dialog cover the full width and height of the screen.
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				
				// The list's tag holds this dialog, because the selection listener only receives
				// the ListView and must still dismiss the chooser.
				profileView.setTag(this);
				
				getWindow().setAttributes(params);
				
				UMProfileSelectedListener listener = new UMProfileSelectedListener()
				{
					public void onProfileSelected(ListView listView, final UMUserProfile profile) 
					{
						// Fetched from the tag set when the chooser was created.
						final Dialog chooser = (Dialog) listView.getTag();
						
						DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// Both the confirmation and the chooser are closed before
								// deleting, so no dialog stays open if deletion fails.
								dialog.dismiss();
								chooser.dismiss();
								deleteProfile(profile);
							}
						};
						
						DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								chooser.dismiss();
							}
						};
						
						// Deletion happens only after the yes button is pressed; no just closes
						// both dialogs.
						UMHealthSuiteUtility.confirm("Are you sure you want to delete the profile \"" + profile.getProfileName() + "\"?", 
													 "Confirm Deletion", UMMainScreen.this, yesListener, noListener);
					}
				};
				// Uses the local listener, so picking a profile asks for confirmation instead of
				// switching to it.
				UMUserProfileRepository.fillProfileListView(UMMainScreen.this, profileView, listener);
			}
		};

		dialog.setCancelable(true);
		// A window feature must be requested before content is set, which happens in onCreate
		// during show(), so this order is required.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	
	private void deleteProfile(final UMUserProfile profile)
	{
		// Any failure, including runtime errors, is caught so a failed delete shows an error
		// instead of crashing the screen.
		try
		{
			UMUserProfileRepository.deleteProfile(profile.getProfileID(), UMMainScreen.this);
			Toast.makeText(UMMainScreen.this, "Profile \"" + profile.getProfileName() + "\" deleted successfully", Toast.LENGTH_LONG).show();
		}
		catch(Throwable t)
		{
			String msg = t.getMessage();
			// A null or blank message falls back to toString(), e.g. a NullPointerException with
			// no message shows "java.lang.NullPointerException".
			if(msg == null || msg.trim().length() <= 0) msg = t.toString();
			UMHealthSuiteUtility.showError(msg, UMMainScreen.this);
			Log.e("UMMainScreen.deleteProfile", msg, t);
		}
	}
	
	private void displaySelectProfileDialog()
	{
		final View view = getLayoutInflater().inflate(R.layout.choose_profile, null);
		TextView headerLabel = (TextView) view.findViewById(R.id.headerLabel);
		headerLabel.setTypeface(font);
		final ListView profileView = (ListView) view.findViewById(R.id.profileView);
		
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
				
				profileView.setTag(this);
				
				getWindow().setAttributes(params);
				// Passes this activity as the listener, so a choice goes to onProfileSelected and
				// switches the active profile.
				UMUserProfileRepository.fillProfileListView(UMMainScreen.this, profileView, UMMainScreen.this);
			}
		};

		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	@Override
	public void onProfileSelected(ListView listView, UMUserProfile profile)
	{
		// The tag holds the chooser dialog set in displaySelectProfileDialog.
		Dialog dialog = (Dialog) listView.getTag();
		dialog.dismiss();
		// Updates the shared selection first, so the label refresh that follows reads the new
		// profile.
		UMHealthSuiteUtility.setSelectedProfile(profile);
		fillDefaultUserProfileValues();
	}

	@Override
	public void onMainScreenItemClicked(UMMainScreenItem selectedItem) 
	{
		// Ids come from initListView; any id without a matching case does nothing.
		int id = selectedItem.getItemID();
		switch(id)
		{
			case 0:
			{
				startActivity(new Intent(this, UMMedicalConditionsScreen.class));
				break;
			}
			case 1:
			{
				startActivity(new Intent(this, UMAllergiesScreen.class));
				break;
			}
			case 2:
			{
				startActivity(new Intent(this, UMDoctorsScreen.class));
				break;
			}
			case 3:
			{
				startActivity(new Intent(this, UMMedicationScreen.class));
				break;
			}
			case 4:
			{
				startActivity(new Intent(this, UMMedicalProceduresSurgeriesScreen.class));
				break;
			}
			case 5:
			{
				startActivity(new Intent(this, UMHealthStatisticsScreen.class));
				break;
			}
			case 6:
			{
				startActivity(new Intent(this, UMEmergencyContactsScreen.class));
				break;
			}
			case 7:
			{
				startActivity(new Intent(this, UMReportsScreen.class));
				break;
			}
			case 8:
			{
				startActivity(new Intent(this, UMSettingsScreen.class));
				break;
			}
			case 9:
			{
				startActivity(new Intent(this, UMAboutScreen.class));
				break;
			}
			case 10:
			{
				startActivity(new Intent(this, UMContactScreen.class));
				break;
			}
			case 11:
			{
				startActivity(new Intent(this, UMPromoteScreen.class));
				break;
			}
			case 12:
			{
				startActivity(new Intent(this, UMHelpScreen.class));
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
