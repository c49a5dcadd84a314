package iesd.mitgun.healthsuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.entities.UMUserProfile;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMUserProfileRepository;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the app the way a phone would: from its launcher screen, through its own screens. */
public final class AppTestSupport
{
	private AppTestSupport() {}

	/** Starts UMSplashScreen, waits out its delay and returns the screen it opened. */
	public static Intent launch()
	{
		Activity splash = Robolectric.buildActivity(UMSplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Stores a profile through the app's repository. */
	public static UMUserProfile storeProfile(String name, boolean isDefault)
	{
		UMUserProfile p = new UMUserProfile();
		p.setProfileName(name);
		p.setFirstName(name);
		p.setLastName("Doe");
		p.setDateOfBirth("1980-05-17");
		p.setCountry("Canada");
		p.setDefaultProfile(isDefault);
		UMUserProfileRepository.addUserProfile(p, RuntimeEnvironment.getApplication());
		return UMUserProfileRepository.getProfileFromProfileName(name, RuntimeEnvironment.getApplication());
	}

	/** Starts the app with one stored profile and returns the main screen it opened. */
	public static Intent launchWithProfile(String name)
	{
		storeProfile(name, true);
		return launch();
	}

	/**
	 * From a screen that lists items (the main screen, health statistics, health reports), taps
	 * each named item in turn and returns the last screen that opened.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T navigate(Activity from, String... items)
	{
		Activity screen = from;
		for (String item : items)
		{
			View list = screen.findViewById(R.id.mainScreenListView);
			if (list == null) list = screen.findViewById(R.id.listView);
			TextView label = null;
			for (View row : listRows((ListView) list))
			{
				label = label != null ? label : findText(row, item);
			}
			if (label == null) throw new AssertionError("no item " + item);
			((View) label.getParent()).performClick();
			screen = open(shadowOf(screen).getNextStartedActivity());
		}
		return (T) screen;
	}

	/** Starts the app with one stored profile and walks from its main screen through the items. */
	public static <T extends Activity> T openFromMain(String profileName, String... items)
	{
		return navigate(open(launchWithProfile(profileName)), items);
	}

	/** The text view under a view that shows exactly this text, or null. */
	public static TextView findText(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Builds and shows the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent)
	{
		try
		{
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Taps the item with this title in the QuickAction popup that is showing. */
	public static void tapAction(String title)
	{
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (w == null || !w.isShowing()) throw new AssertionError("no popup is showing");
		ViewGroup tracks = (ViewGroup) w.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
		{
			View item = tracks.getChildAt(i);
			if (title.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString()))
			{
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no action " + title);
	}

	/** Opens a report viewer's menuButton popup and taps one of its actions. */
	public static void menuAction(Activity viewer, String title)
	{
		viewer.findViewById(R.id.menuButton).performClick();
		tapAction(title);
	}

	/** Types a name into the report file-name dialog that is showing and taps its Save button. */
	public static void saveReportAs(String fileName)
	{
		Dialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
		{
			if (shown.isShowing() && shown.findViewById(R.id.fileNameField) != null) d = shown;
		}
		((EditText) d.findViewById(R.id.fileNameField)).setText(fileName);
		d.findViewById(R.id.saveButton).performClick();
	}

	/** Checks that the viewer offered the report file it wrote under its cache dir in the share chooser, readable through its content URI. */
	public static void assertShared(Activity viewer, String fileName) throws IOException
	{
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Select application to share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/vnd.ms-excel", send.getType());
		File file = new File(viewer.getExternalCacheDir(), "Health Suite/Reports/" + fileName);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://iesd.mitgun.healthsuite.reports/" + fileName, uri.toString());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		InputStream in = viewer.getContentResolver().openInputStream(uri);
		assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		in.close();
	}

	/** Exports and shares the report as "sub/report", a file the card cannot create: each shows the error and keeps its dialog open. */
	public static void assertSaveFailureShown(Activity viewer)
	{
		for (String action : new String[] {"Export to Excel", "Share Report"})
		{
			menuAction(viewer, action);
			Dialog d = ShadowDialog.getLatestDialog();
			saveReportAs("sub/report");
			assertEquals("No such file or directory", dialogMessage());
			assertTrue(d.isShowing());
		}
	}

	/** Puts the phone's memory card in or takes it out. */
	public static void mountStorage(boolean mounted)
	{
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	/** First sheet of a report that was written under the given root's Health Suite/Reports folder. */
	public static HSSFSheet readReport(File root, String fileName) throws IOException
	{
		FileInputStream in = new FileInputStream(new File(root, "Health Suite/Reports/" + fileName));
		try
		{
			return new HSSFWorkbook(in).getSheetAt(0);
		}
		finally
		{
			in.close();
		}
	}

	public static UMUserProfile selected()
	{
		return UMHealthSuiteUtility.getSelectedProfile();
	}

	/** Text of the latest error, success or confirmation dialog. */
	public static String dialogMessage()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Every row of the query, its columns joined by '|'. */
	public static List<String> rows(String sql, String... args)
	{
		SQLiteDatabase db = new UMHealthSuiteDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
		List<String> out = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext())
		{
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
			{
				b.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			out.add(b.toString());
		}
		c.close();
		db.close();
		return out;
	}

	/** Lays out a list view and returns its rows. */
	public static List<View> listRows(ListView lv)
	{
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 20000);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			out.add(lv.getAdapter().getView(i, null, lv));
		}
		return out;
	}

	/** Stores a condition and a doctor for the selected profile, as their own screens would. */
	public static void storeConditionAndDoctor(String condition, String doctor)
	{
		UMMedicalCondition c = new UMMedicalCondition();
		c.setProfileID(selected().getProfileID());
		c.setConditionName(condition);
		UMMedicalConditionsRepository.addNewMedicalCondition(c, RuntimeEnvironment.getApplication());
		UMDoctor d = new UMDoctor();
		d.setDoctorName(doctor);
		d.setDoctorType("General");
		UMDoctorRepository.addDoctor(d, RuntimeEnvironment.getApplication());
	}

	/** Taps a date button and picks the date in the picker it opens. */
	public static void pickDate(View button, int year, int month, int day)
	{
		button.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Text of the text view with this id under a view. */
	public static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types into the edit field with this id under a view. */
	public static void type(View root, int id, String text)
	{
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Types into the edit field with this id in a dialog. */
	public static void type(Dialog d, int id, String text)
	{
		type(d.getWindow().getDecorView(), id, text);
	}

	/** Selects the item at this position in the spinner with this id. */
	public static void select(Activity screen, int id, int pos)
	{
		((Spinner) screen.findViewById(id)).setSelection(pos);
	}

	/** Taps a report criteria screen's View Report button and opens the viewer it starts. */
	public static <T extends Activity> T view(Activity criteria)
	{
		criteria.findViewById(R.id.viewReportButton).performClick();
		return open(shadowOf(criteria).getNextStartedActivity());
	}

	/** Each row of a report viewer's list, its texts joined by '|'. */
	public static List<String> shown(Activity viewer)
	{
		List<String> out = new ArrayList<String>();
		for (View row : listRows((ListView) viewer.findViewById(R.id.listView))) out.add(texts(row));
		return out;
	}

	/** What each row of a screen's list shows in the label with this id, or the row's own text (the blank message). */
	public static List<String> labels(Activity screen, int label)
	{
		List<String> out = new ArrayList<String>();
		for (View row : listRows((ListView) screen.findViewById(R.id.listView)))
		{
			View t = row.findViewById(label);
			out.add(((TextView) (t != null ? t : row)).getText().toString());
		}
		return out;
	}

	private static String texts(View v)
	{
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.add(texts(((ViewGroup) v).getChildAt(i)));
		return String.join("|", out);
	}

	/** Builds a viewer's options menu, as the phone does before it shows it, and picks the item with this id. */
	public static MenuItem optionsMenu(Activity viewer, int itemId)
	{
		Menu menu = new RoboMenu(viewer);
		if (!viewer.onCreateOptionsMenu(menu)) throw new AssertionError("no options menu");
		MenuItem item = menu.findItem(itemId);
		viewer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return item;
	}

	/** Texts of a spreadsheet row's cells, all of them or those in the given columns, joined by '|'. */
	public static String cells(HSSFRow row, int... columns)
	{
		int count = columns.length > 0 ? columns.length : row.getLastCellNum();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			b.append(i > 0 ? "|" : "").append(row.getCell(columns.length > 0 ? columns[i] : i).getStringCellValue());
		}
		return b.toString();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
