/*
 * Covers the main screen: the four actions in the profile popup, switching, editing and deleting
 * profiles, and the screen started by each item of the main, health statistics and reports lists.
 * Profile actions are run from the popup that the profile button opens. Change and delete then
 * show a chooser dialog that lists the stored profiles in order, and delete asks for confirmation
 * before removing anything.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import iesd.mitgun.healthsuite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMMainScreenTest
{
	/** Main screen with Ann (selected) and Bob stored, and the profile menu's action tapped. */
	private static UMMainScreen mainWithTwoProfiles(String action)
	{
		// Bob is stored without being selected, so Ann, who is stored next, becomes the current
		// profile.
		storeProfile("Bob", false);
		UMMainScreen main = open(launchWithProfile("Ann"));
		main.findViewById(R.id.profileButton).performClick();
		tapAction(action);
		return main;
	}

	/** Rows of the profile chooser dialog that is showing. */
	private static List<View> chooserRows()
	{
		// Reads the newest dialog, so it must be called after the action that opened the chooser.
		return listRows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.profileView));
	}

	/** Taps each row of a list screen and returns the class names of the screens they started. */
	private static List<String> startedByEachRow(Activity screen, ListView list)
	{
		List<String> started = new ArrayList<String>();
		for (View row : listRows(list))
		{
			row.performClick();
			// Each tap must start exactly one activity; popping it stops the next row's check from
			// seeing a stale intent.
			started.add(shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
		}
		return started;
	}

	@Test
	public void profileMenuOffersFourActionsAndAddProfileLeavesTheMainScreen()
	{
		UMMainScreen main = open(launchWithProfile("Ann"));
		main.findViewById(R.id.profileButton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's items are the children of this container, read in display order.
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tracks.getChildCount(); i++) titles.add(text(tracks.getChildAt(i), R.id.tv_title));
		assertEquals(Arrays.asList("Change Profile", "Add Profile", "Edit My Profile", "Delete Profile"), titles);
		tapAction("Add Profile");
		// Choosing an action dismisses the popup, then starts the create screen and finishes the
		// main one.
		assertFalse(popup.isShowing());
		assertEquals(UMCreateProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void changeProfileListsBothMarksTheCurrentOneAndSelectsTheOther()
	{
		UMMainScreen main = mainWithTwoProfiles("Change Profile");
		Dialog chooser = ShadowDialog.getLatestDialog();
		List<View> rows = chooserRows();
		assertEquals("Ann", text(rows.get(0), R.id.profileNameLabel));
		assertEquals("Bob", text(rows.get(1), R.id.profileNameLabel));
		// Only the current profile's row shows the selected marker.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.selectedLabel).getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.selectedLabel).getVisibility());
		// performClick returns false because Ann's row has no click listener, so the current
		// profile cannot be chosen again.
		assertFalse(rows.get(0).performClick());
		rows.get(1).performClick();
		assertFalse(chooser.isShowing());
		assertEquals("Bob", selected().getProfileName());
		// The welcome label updates in place, without the screen being restarted.
		assertEquals("Welcome Bob", text(main.getWindow().getDecorView(), R.id.welcomeLabel));
	}

	@Test
	public void editMyProfileOpensItPrefilledAndSavesTheChange()
	{
		// Saves a first profile through the create screen so the edit test begins with exactly one
		// stored row.
		UMCreateProfile create = open(launch());
		((EditText) create.findViewById(R.id.profileNameField)).setText("Mine");
		((EditText) create.findViewById(R.id.firstNameField)).setText("Ann");
		((EditText) create.findViewById(R.id.lastNameField)).setText("Lee");
		create.findViewById(R.id.saveProfileButton).performClick();
		UMMainScreen main = open(shadowOf(create).getNextStartedActivity());
		main.findViewById(R.id.profileButton).performClick();
		tapAction("Edit My Profile");
		// The main screen finishes as soon as the edit action starts the create screen.
		assertTrue(main.isFinishing());
		UMCreateProfile edit = open(shadowOf(main).getNextStartedActivity());
		assertEquals("Mine", text(edit.getWindow().getDecorView(), R.id.profileNameField));
		EditText firstName = (EditText) edit.findViewById(R.id.firstNameField);
		assertEquals("Ann", firstName.getText().toString());
		firstName.setText("Anne");
		edit.findViewById(R.id.saveProfileButton).performClick();
		// Saving the edit rewrites the single stored row instead of adding a new one.
		assertEquals("[Mine|Anne|Lee]", rows("select profilename, firstname, lastname from profile").toString());
		assertEquals(UMMainScreen.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteProfileAsksFirstAndOnlyYesDeletes()
	{
		UMMainScreen main = mainWithTwoProfiles("Delete Profile");
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooserRows().get(1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Deletion", shadowOf(confirm).getTitle().toString());
		assertEquals("Are you sure you want to delete the profile \"Bob\"?", dialogMessage());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the looper so the dismissal after "No" is processed before the checks.
		idle();
		// Declining also closes the chooser, which is why the delete steps start again from the
		// profile button.
		assertFalse(chooser.isShowing());
		assertEquals(2, rows("select * from profile").size());

		main.findViewById(R.id.profileButton).performClick();
		tapAction("Delete Profile");
		chooserRows().get(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only Bob is removed; Ann, the selected profile, remains.
		assertEquals("[Ann]", rows("select profilename from profile").toString());
		assertEquals("Profile \"Bob\" deleted successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachMainScreenItemStartsItsOwnScreen()
	{
		UMMainScreen main = open(launchWithProfile("Ann"));
		// Thirteen rows, each starting a different screen, in list order.
		assertEquals(Arrays.asList(".ui.UMMedicalConditionsScreen", ".ui.UMAllergiesScreen", ".ui.UMDoctorsScreen",
				".ui.UMMedicationScreen", ".ui.UMMedicalProceduresSurgeriesScreen", ".ui.UMHealthStatisticsScreen",
				".ui.UMEmergencyContactsScreen", ".ui.UMReportsScreen", ".ui.UMSettingsScreen", ".ui.UMAboutScreen",
				".ui.UMContactScreen", ".ui.UMPromoteScreen", ".ui.UMHelpScreen"),
				startedByEachRow(main, (ListView) main.findViewById(R.id.mainScreenListView)));
	}

	@Test
	public void helpItemOpensTheHelpTexts()
	{
		UMHelpScreen help = openFromMain("Ann", "Help");
		assertEquals("Help", text(help.getWindow().getDecorView(), R.id.header));
		assertEquals("Track your weight and blood pressure", text(help.getWindow().getDecorView(), R.id.bulletText4));
	}

	@Test
	public void healthStatisticsItemsStartTheWeightAndBloodPressureScreens()
	{
		UMHealthStatisticsScreen s = openFromMain("Ann", "Health Statistics");
		assertEquals(Arrays.asList(".ui.UMManageWeightScreen", ".ui.UMManageBloodPressureScreen"),
				startedByEachRow(s, (ListView) s.findViewById(R.id.listView)));
	}

	@Test
	public void healthReportsListsEightReportsEachStartingItsCriteriaScreen()
	{
		UMReportsScreen s = openFromMain("Ann", "Health Reports");
		// Row 6, the seventh of eight, is the weight report, matching its criteria screen in the
		// list below.
		assertEquals("Weight Reports", text(listRows((ListView) s.findViewById(R.id.listView)).get(6), R.id.reportItemHeaderLabel));
		assertEquals(Arrays.asList(".ui.reports.UMMedicalConditionReportCriteriaScreen",
				".ui.reports.UMAllergyReportCriteriaScreen", ".ui.reports.UMDoctorReportCriteriaScreen",
				".ui.reports.UMMedicationReportCriteriaScreen", ".ui.reports.UMMedicalProceduresSurgeriesCriteriaScreen",
				".ui.reports.UMEmergencyContactReportCriteriaScreen", ".ui.reports.UMWeightReportCriteriaScreen",
				".ui.reports.UMBloodPressureReportCriteriaScreen"),
				startedByEachRow(s, (ListView) s.findViewById(R.id.listView)));
	}
}
