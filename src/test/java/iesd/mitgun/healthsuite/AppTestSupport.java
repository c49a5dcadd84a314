package iesd.mitgun.healthsuite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import iesd.mitgun.healthsuite.db.UMHealthSuiteDB;
import iesd.mitgun.healthsuite.entities.UMUserProfile;
import iesd.mitgun.healthsuite.repo.UMUserProfileRepository;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.robolectric.Robolectric;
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

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
