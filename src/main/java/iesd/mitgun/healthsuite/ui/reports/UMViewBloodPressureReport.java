/*
 * Shows the blood pressure readings that match report criteria passed in the launching Intent, and
 * exports them to an .xls workbook. The workbook is either saved under a Health Suite/Reports
 * folder on external storage or written to the app's external cache and sent through a share
 * chooser. Each resume fills the list by running the repository query again, and the export and
 * share actions run it again when chosen. Both actions check storage state and the folder, then
 * open a file-name dialog whose views carry state by tag: the label tag picks the mode, the field
 * tag holds the result array and the save button tag holds the dialog. Saving builds the sheet
 * with Apache POI: header rows first, then one row per reading and a footer.
 */
package iesd.mitgun.healthsuite.ui.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMBloodPressure;
import iesd.mitgun.healthsuite.entities.reports.UMBloodPressureReportCriteria;
import iesd.mitgun.healthsuite.repo.UMBloodPressureRepository;
import iesd.mitgun.healthsuite.ui.support.ActionItem;
import iesd.mitgun.healthsuite.ui.support.QuickAction;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Acts as its own click listener for the menu button and the dialog save buttons, and as the
 * QuickAction listener for the pull-down menu items.
 */
public class UMViewBloodPressureReport extends Activity implements View.OnClickListener, QuickAction.OnActionItemClickListener {

	/**
	 * Regular typeface from the utility, set in init and applied to dialog labels, save buttons
	 * and every adapter row.
	 */
	private Typeface font = null;
	private ListView listView = null;
	/**
	 * Date pattern from the utility; writeHeaderCells uses it to turn the ISO criteria dates into
	 * the form shown in the sheet header and back again.
	 */
	private String dateFormat = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_blood_pressure_report);
		init();
	}
	
	private void init()
	{
		// Started on create and again in onRestart, because onStop stops it; the start and stop
		// calls must stay paired.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
    	Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
    	font = UMHealthSuiteUtility.getDefaultFont(this);
    	findTextView(R.id.header).setTypeface(boldFont);    	
    	Button menuButton = (Button) findViewById(R.id.menuButton);
    	menuButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Looked up and filled on every resume rather than once in onCreate, so returning to the
		// screen runs the repository query again and shows current data.
		listView = (ListView) findViewById(R.id.listView);
		fillListView();
	}
	
	private void fillListView()
	{
		// The criteria come from an Intent extra set by the launching screen; onExportToExcel,
		// onShareReport and writeHeaderCells read the same extra.
		UMBloodPressureReportCriteria criteria = (UMBloodPressureReportCriteria) getIntent().getSerializableExtra(UMHealthSuiteConstants.UMBloodPressure.BLOOD_PRESSURE_REPORT_CRITERIA);
		UMBloodPressure[] result = UMBloodPressureRepository.getReport(criteria, this);
		// With no rows, a single-message adapter is shown and the divider height is set to 0 so no
		// line appears under the message; the else branch restores it to 1.
		if (result.length == 0)
		{
			UMBlankAdapter adapter = new UMBlankAdapter(this, "No records found for selected criteria."); 
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		}
		else
		{
			// Arrays.asList wraps the array as a fixed-size list for the adapter.
			List<UMBloodPressure> list = Arrays.asList(result);
			UMBloodPressureAdapter adapter = new UMBloodPressureAdapter(list);
			listView.setDividerHeight(1);
			listView.setAdapter(adapter);
		}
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.blood_pressure_report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.exportToExcelMenu)
		{
			onExportToExcel();
		}
		else if (id == R.id.shareReportMenu)
		{
			onShareReport();
		}
		// Returns false for every item, handled or not.
		return false;
	}
	
	private final TextView findTextView(int id)
	{
		return (TextView) findViewById(id);
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// The ids 1 and 2 are the ActionItem ids given in onPullDownMenu, so the two places must
		// change together; any other id does nothing.
		switch (actionId) {
			case 1:	//Export to Excel							
				onExportToExcel();
				break;
			case 2:	//Share Report							
				onShareReport();
				break;	
		}
	}
	
	private void onExportToExcel()
	{
		UMBloodPressureReportCriteria criteria = (UMBloodPressureReportCriteria) getIntent().getSerializableExtra(UMHealthSuiteConstants.UMBloodPressure.BLOOD_PRESSURE_REPORT_CRITERIA);
		// Runs the report query again with the same Intent criteria; the array then rides on the
		// file-name field's tag to writeExcel.
		UMBloodPressure[] result = UMBloodPressureRepository.getReport(criteria, this);
		if (result.length == 0)
		{
			UMHealthSuiteUtility.showError("No records to export", this);
		}
		else
		{
			String state = Environment.getExternalStorageState();
			// Public external storage must be mounted for writing; any other state is shown in the
			// error message and stops the export.
			if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			{
				UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this);
			}
			else
			{
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
				File healthSuiteDir = new File(dir, "Health Suite");
				File reportsDir = new File(healthSuiteDir, "Reports");
				// The folder is created before the dialog opens so a failure shows at once;
				// writeExcel rebuilds the same path from the same parts, so the two must stay in
				// sync.
				if (reportsDir.isDirectory())
				{
					//already exists
				}
				else
				{
					if (!reportsDir.mkdirs())
					{
						UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDir.getAbsolutePath(), this);
						return;						
					}					
				}
				// The dialog's views carry what onSaveReportClicked and writeExcel need: the label
				// tag "excel" picks the save mode and the field tag holds the result array.
				final View view = getLayoutInflater().inflate(R.layout.file_name, null);
				((TextView) view.findViewById(R.id.fileNameLabel)).setTypeface(font);
				((TextView) view.findViewById(R.id.fileNameLabel)).setTag("excel");
				((EditText) view.findViewById(R.id.fileNameField)).setTag(result);
				Button saveButton = (Button) view.findViewById(R.id.saveButton);
				saveButton.setTypeface(font);
				saveButton.setOnClickListener(this);
				// Content is set in onCreate so the layout params can be applied once the window
				// exists, making the dialog as wide as the screen and as tall as its content.
				Dialog dialog = new Dialog(this) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						setContentView(view);
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.height = WindowManager.LayoutParams.WRAP_CONTENT; 
						params.width = WindowManager.LayoutParams.FILL_PARENT;
						getWindow().setAttributes(params);
					}				
				};
				dialog.setCancelable(true);
				// Requested before show, because show triggers onCreate and its setContentView,
				// and a window feature must be requested before content is set.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The save button keeps the dialog so onSaveReportClicked can reach its views and
				// writeExcel can dismiss it.
				saveButton.setTag(dialog);
				dialog.show();
			}			
		}
	}
	
	/**
	 * Follows the same flow as onExportToExcel with two differences: the folder is under the app's
	 * external cache directory, and the label tag is "share_excel", which routes the save to
	 * writeExcelForShare.
	 */
	private void onShareReport()
	{
		UMBloodPressureReportCriteria criteria = (UMBloodPressureReportCriteria) getIntent().getSerializableExtra(UMHealthSuiteConstants.UMBloodPressure.BLOOD_PRESSURE_REPORT_CRITERIA);
		UMBloodPressure[] result = UMBloodPressureRepository.getReport(criteria, this);
		if (result.length == 0)
		{
			UMHealthSuiteUtility.showError("No records to share", this);
		}
		else
		{
			String state = Environment.getExternalStorageState();
			if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			{
				UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this);
			}
			else
			{
				// App-specific external cache storage; writeExcelForShare rebuilds this path, so
				// both must agree.
				String dir = getExternalCacheDir().getAbsolutePath();
				File healthSuiteDir = new File(dir, "Health Suite");
				File reportsDir = new File(healthSuiteDir, "Reports");
				if (reportsDir.isDirectory())
				{
					//already exists
				}
				else
				{
					if (!reportsDir.mkdirs())
					{
						UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDir.getAbsolutePath(), this);
						return;						
					}					
				}
				final View view = getLayoutInflater().inflate(R.layout.file_name, null);
				((TextView) view.findViewById(R.id.fileNameLabel)).setTypeface(font);
				((TextView) view.findViewById(R.id.fileNameLabel)).setTag("share_excel");
				((EditText) view.findViewById(R.id.fileNameField)).setTag(result);
				Button saveButton = (Button) view.findViewById(R.id.saveButton);
				saveButton.setTypeface(font);
				saveButton.setOnClickListener(this);
				Dialog dialog = new Dialog(this) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						setContentView(view);
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.height = WindowManager.LayoutParams.WRAP_CONTENT; 
						params.width = WindowManager.LayoutParams.FILL_PARENT;
						getWindow().setAttributes(params);
					}				
				};
				dialog.setCancelable(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				saveButton.setTag(dialog);
				dialog.show();				
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The menu button and every dialog save button use this activity as listener, so dispatch
		// is by view id.
		int id = view.getId();
		if (id == R.id.menuButton)
		{
			onPullDownMenu();
		}
		else if(id == R.id.saveButton)
		{
			onSaveReportClicked((Button) view);
		}
	}
	
	private void onSaveReportClicked(Button button)
	{
		// The dialog was stored on the button's tag when it was built; the label's tag, "excel" or
		// "share_excel", decides where the file goes, and any other tag does nothing.
		Dialog dialog = (Dialog) button.getTag();
		TextView fileNameLabel = (TextView) dialog.findViewById(R.id.fileNameLabel);
		String tag = (String) fileNameLabel.getTag();
		if (tag.trim().equalsIgnoreCase("excel"))
		{
			writeExcel(dialog);
		}
		else if (tag.trim().equalsIgnoreCase("share_excel"))
		{
			writeExcelForShare(dialog);
		}
	}
	
	/**
	 * Builds the workbook from the array on the field's tag and writes it to Health Suite/Reports
	 * on external storage, leaving the dialog open when the name is blank or writing fails so the
	 * user can try again.
	 */
	private void writeExcel(Dialog dialog)
	{
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		File healthSuiteDir = new File(dir, "Health Suite");
		File reportsDir = new File(healthSuiteDir, "Reports");
		EditText fileNameField = (EditText) dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		UMBloodPressure[] result = (UMBloodPressure[]) fileNameField.getTag();
		// A blank or all-space name shows an error and puts focus back on the field, while the
		// dialog stays open.
		if (fileName == null || fileName.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			fileNameField.requestFocus();
		}
		else
		{
			fileName = fileName.trim();
			// The suffix check ignores case, so "bp.XLS" is kept as is while "bp" becomes
			// "bp.xls", and "bp.txt" becomes "bp.txt.xls".
			if (!fileName.toLowerCase(Locale.US).endsWith(".xls"))
			{
				fileName = fileName + ".xls";
			}
			try
			{
				HSSFWorkbook book = new HSSFWorkbook();
				HSSFSheet sheet = book.createSheet("Blood Pressure Report");
				// Order matters: writeHeaderCells fills rows 0 to 4, and fillReportValues starts
				// at row 5.
				writeHeaderCells(sheet, book);
				fillReportValues(result, sheet, book);
				// Sets up the summary property sets that the next line reads and edits.
				book.createInformationProperties();
				DocumentSummaryInformation info = book.getDocumentSummaryInformation();
				info.setCompany("Example Vendor");
				CustomProperties props = info.getCustomProperties();
				// A new set is made when the document has no custom properties yet; it is written
				// back below.
				if (props == null)
				{
					props = new CustomProperties();
				}
				props.put("X-Created-By", "Health Suite <http://www.vendor.example>");
				// The creation stamp uses a fixed dd/MM/yyyy pattern in Locale.US, independent of
				// the user's dateFormat.
				props.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
				info.setCustomProperties(props);
				File reportFile = new File(reportsDir, fileName);
				// An existing file of the same name is deleted and replaced, so saving twice under
				// one name overwrites the first report.
				if (reportFile.exists())
				{
					reportFile.delete();
				}
				reportFile.createNewFile();
				FileOutputStream out = new FileOutputStream(reportFile);
				// Closing in finally releases the file even when the write fails; the exception
				// then reaches the catch below.
				try
				{
					book.write(out);
				}
				finally
				{
					out.close();
				}
				// The dialog is dismissed only after a successful write.
				dialog.dismiss();
				UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.", this);
				Log.d("HealthSuite.UMViewBloodPressureReport.writeExcel", "Report saved to SD card as " + reportFile.getAbsolutePath());
			}
			catch(Throwable e)
			{
				// Falls back to toString when the message is null or blank, so the user still sees
				// the exception type; a date parse failure from writeHeaderCells arrives as a
				// RuntimeException whose message is the cause's toString.
				String message = (e.getMessage() != null && e.getMessage().trim().length() > 0) ? e.getMessage() : e.toString();
				UMHealthSuiteUtility.showError(message, this);
				Log.e("HealthSuite.UMViewBloodPressureReport.writeExcel", message, e);
			}
		}		
	}
	
	/**
	 * Writes the same workbook as writeExcel into the app's external cache folder, then offers it
	 * to other apps through a send chooser.
	 */
	private void writeExcelForShare(Dialog dialog) {
		String dir = getExternalCacheDir().getAbsolutePath();
		File healthSuiteDir = new File(dir, "Health Suite");
		File reportsDir = new File(healthSuiteDir, "Reports");
		EditText fileNameField = (EditText) dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		UMBloodPressure[] result = (UMBloodPressure[]) fileNameField.getTag();
		if (fileName == null || fileName.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			fileNameField.requestFocus();
		}
		else
		{
			fileName = fileName.trim();
			if (!fileName.toLowerCase(Locale.US).endsWith(".xls"))
			{
				fileName = fileName + ".xls";
			}
			try
			{
				HSSFWorkbook book = new HSSFWorkbook();
				HSSFSheet sheet = book.createSheet("Blood Pressure Report");
				writeHeaderCells(sheet, book);
				fillReportValues(result, sheet, book);
				book.createInformationProperties();
				DocumentSummaryInformation info = book.getDocumentSummaryInformation();
				info.setCompany("Example Vendor");
				CustomProperties props = info.getCustomProperties();
				if (props == null)
				{
					props = new CustomProperties();
				}
				props.put("X-Created-By", "Health Suite <http://www.vendor.example>");
				props.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
				info.setCustomProperties(props);
				File reportFile = new File(reportsDir, fileName);
				if (reportFile.exists())
				{
					reportFile.delete();
				}
				reportFile.createNewFile();
				FileOutputStream out = new FileOutputStream(reportFile);
				try
				{
					book.write(out);
				}
				finally
				{
					out.close();
				}
				dialog.dismiss();
				// The Uri comes from UMReportFileProvider; FLAG_GRANT_READ_URI_PERMISSION lets the
				// chosen app read it, and the MIME type matches the .xls format that HSSFWorkbook
				// writes.
				Uri uri = UMReportFileProvider.getUri(reportFile);
				Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Log.d("HealthSuite.UMViewBloodPressureReport.writeExcelForShare", "Report saved to SD card as " + reportFile.getAbsolutePath());
				// The chooser starts only after the file is closed and the dialog dismissed.
				startActivity(Intent.createChooser(intent, "Select application to share"));
			}
			catch(Throwable e)
			{
				String message = (e.getMessage() != null && e.getMessage().trim().length() > 0) ? e.getMessage() : e.toString();
				UMHealthSuiteUtility.showError(message, this);
				Log.e("HealthSuite.UMViewBloodPressureReport.writeExcelForShare", message, e);
			}
		}				
	}
	
	/**
	 * Writes rows 0 to 4: a merged title, the From and To dates, an empty row 3 and the six column
	 * headings. It also rewrites the criteria's date strings, first into the display pattern for
	 * the header, then back into ISO form with the time set to the start or end of the day.
	 */
	private void writeHeaderCells(HSSFSheet sheet, HSSFWorkbook book)
	{
		HSSFRow row = null;
		HSSFCell cell = null;
		HSSFCellStyle style = null;
		HSSFFont font = null;
		Intent thisIntent = getIntent();
		// Read from the Intent again; its dates are expected as yyyy-MM-dd HH:mm:ss, and a value
		// that fails to parse stops the export through the RuntimeException below.
		UMBloodPressureReportCriteria criteria = (UMBloodPressureReportCriteria) thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMBloodPressure.BLOOD_PRESSURE_REPORT_CRITERIA);
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SimpleDateFormat displayFormat = new SimpleDateFormat(dateFormat, Locale.US);		
		try
		{
			// A null date means no bound and is shown as "Not specified" in the header.
			if (criteria.getDateFrom() != null)
			{
				String dateFrom = criteria.getDateFrom();
				Date dtFromDate = isoFormat.parse(dateFrom);
				dateFrom = displayFormat.format(dtFromDate);
				criteria.setDateFrom(dateFrom);
			}
			if (criteria.getDateTo() != null)
			{
				String dateTo = criteria.getDateTo();
				Date dtToDate = isoFormat.parse(dateTo);
				dateTo = displayFormat.format(dtToDate);
				criteria.setDateTo(dateTo);
			}
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e);
		}
		row = sheet.createRow(0);
		// Merging columns 0 to 5 lets the title centre across all six data columns.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 5));
		cell = row.createCell(0);
		font = book.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.index);
		font.setFontHeightInPoints((short) 12);
		font.setFontName("Arial");				
		style = book.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		cell.setCellStyle(style);
		row.setHeightInPoints(31.5f);
		cell.setCellValue("Blood Pressure Report");
		row = sheet.createRow(1);
		row.setHeightInPoints(23);
		style = book.createCellStyle();
		font = book.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.RED.index);
		font.setFontHeightInPoints((short) 9);
		font.setFontName("Arial");		
		style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);		
		HSSFCellStyle alternateStyle = book.createCellStyle();
		alternateStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		alternateStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		alternateStyle.setFont(font);				
		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("From Date:");
		cell = row.createCell(1);
		cell.setCellStyle(style);
		cell.setCellValue((criteria.getDateFrom() != null ? criteria.getDateFrom() : "Not specified"));			
		row = sheet.createRow(2);
		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("To Date:");
		cell = row.createCell(1);
		cell.setCellStyle(style);
		cell.setCellValue((criteria.getDateTo() != null ? criteria.getDateTo() : "Not specified"));					
		// Row 3 is left empty as a gap between the date rows and the column headings.
		row = sheet.createRow(4);
		style = book.createCellStyle();
		font = book.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.index);
		font.setFontHeightInPoints((short) 9);
		font.setFontName("Arial");		
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		row.setHeightInPoints(17.0f);
		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("Systolic Measurement");
		cell = row.createCell(1);
		cell.setCellStyle(style);
		cell.setCellValue("Diastolic Measurement");
		cell = row.createCell(2);
		cell.setCellStyle(style);
		cell.setCellValue("Date Recorded");
		cell = row.createCell(3);
		cell.setCellStyle(style);
		cell.setCellValue("Time Recorded");
		cell = row.createCell(4);
		cell.setCellStyle(style);
		cell.setCellValue("Pulse Rate");
		cell = row.createCell(5);
		cell.setCellStyle(style);
		cell.setCellValue("Notes");		
		try
		{
			// Converts the display strings back to ISO, setting From to 00:00:00 and To to
			// 23:59:59 so each bound covers whole days; if dateFormat has no time fields, the
			// original time of day was already dropped by the first pass.
			if (criteria.getDateFrom() != null)
			{
				String dateFrom = criteria.getDateFrom();
				Date dtFromDate = displayFormat.parse(dateFrom);
				Calendar c = Calendar.getInstance();
				c.setTime(dtFromDate);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);				
				dateFrom = isoFormat.format(c.getTime());
				criteria.setDateFrom(dateFrom);
			}
			if (criteria.getDateTo() != null)
			{
				String dateTo = criteria.getDateTo();
				Date dtToDate = displayFormat.parse(dateTo);
				Calendar c = Calendar.getInstance();
				c.setTime(dtToDate);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);				
				dateTo = isoFormat.format(c.getTime());
				criteria.setDateTo(dateTo);
			}
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Writes one row per reading from row 5 down, in array order, then a merged footer line.
	 */
	private void fillReportValues(UMBloodPressure[] result, HSSFSheet sheet, HSSFWorkbook book)
	{
		HSSFRow row = null;
		HSSFCell cell = null;
		HSSFCellStyle style = null;
		HSSFFont font = null;			
		int rowIndex = 5;
		font = book.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.BLACK.index);
		font.setFontHeightInPoints((short) 9);
		font.setFontName("Arial");					
		style = book.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		// Pattern "0" prints whole numbers with DecimalFormat's default HALF_EVEN rounding, so
		// 120.4 and 120.5 both print as "120" and 121.5 prints as "122"; the values go in as text,
		// not as numeric cells.
		DecimalFormat fmt = new DecimalFormat("0");
		for (UMBloodPressure res: result)
		{
			row = sheet.createRow(rowIndex);
			row.setHeightInPoints(17.0f);
			cell = row.createCell(0);
			cell.setCellStyle(style);
			cell.setCellValue(fmt.format(res.getSystole()));
			cell = row.createCell(1);
			cell.setCellStyle(style);
			cell.setCellValue(fmt.format(res.getDiastole()));
			cell = row.createCell(2);
			cell.setCellStyle(style);
			cell.setCellValue(res.getReadingDate());
			cell = row.createCell(3);
			cell.setCellStyle(style);
			cell.setCellValue(res.getReadingTime());
			cell = row.createCell(4);
			cell.setCellStyle(style);
			cell.setCellValue(fmt.format(res.getPulseRate()));
			cell = row.createCell(5);
			cell.setCellStyle(style);
			// Null notes become "Not specified", matching the on-screen list.
			cell.setCellValue((res.getNotes() != null ? res.getNotes() : "Not specified"));
			++rowIndex;
		}
		// The loop leaves rowIndex one past the last data row, and adding 2 skips one blank row;
		// with three readings, data fill rows 5 to 7, rowIndex reaches 8 and the footer lands on
		// row 10.
		rowIndex += 2;
		row = sheet.createRow(rowIndex);
		row.setHeightInPoints(19.0f);
		// Merged across columns 0 to 5 like the title, reusing the centred data style.
		sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 5));
		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("--Created using Health Suite from Example Vendor-- <www.vendor.example>");			
	}
	
	/**
	 * Builds the QuickAction pop-up anchored to the menu button on each press; ids 1 and 2 are
	 * matched in onItemClick.
	 */
	private void onPullDownMenu()
	{
		Resources res = getResources();
    	Button menuButton = (Button) findViewById(R.id.menuButton);
    	ActionItem excelItem = new ActionItem(1, res.getString(R.string.exportToExcelLabel), res.getDrawable(R.drawable.excel));
    	ActionItem shareItem = new ActionItem(2, res.getString(R.string.shareReportLabel), res.getDrawable(R.drawable.share));
    	QuickAction quickAction = new QuickAction(this);
    	quickAction.addActionItem(excelItem);
    	quickAction.addActionItem(shareItem);
    	quickAction.setOnActionItemClickListener(this);
    	quickAction.show(menuButton);				
	}	
	
	/**
	 * Fills the list with one row per reading, labelled with the same fields as the spreadsheet
	 * columns.
	 */
	private class UMBloodPressureAdapter extends ArrayAdapter<UMBloodPressure>
	{
		private List<UMBloodPressure> list = null;
		private LayoutInflater inflater = null;
		
		private UMBloodPressureAdapter(List<UMBloodPressure> list) 
		{
			// The text view id is used by ArrayAdapter's own view creation; getView below builds
			// rows itself.
			super(UMViewBloodPressureReport.this, R.layout.blood_pressure_report_item, R.id.systolicMeasurementLabel, list);
			this.list = list;
			inflater = LayoutInflater.from(UMViewBloodPressureReport.this);
		}

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public int getItemViewType(int position) 
		{
			// Each position is its own view type, so ListView only hands back a recycled view that
			// was made for the same position, and rows are not shared between readings.
			return position;
		}

		@Override
		public int getViewTypeCount() 
		{
			// Must cover every type returned above; an empty list still reports 1 because ListView
			// needs at least one view type.
			return (list.size() > 0 ? list.size() : 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			UMBloodPressure pressure = null;
			// A new row is inflated only when no view is handed back for reuse.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.blood_pressure_report_item, null);
			}
			TextView systolicMeasurementLabel = (TextView) convertView.findViewById(R.id.systolicMeasurementLabel);
			TextView diastolicMeasurementLabel = (TextView) convertView.findViewById(R.id.diastolicMeasurementLabel);
			TextView bloodPressureDateRecordedLabel = (TextView) convertView.findViewById(R.id.bloodPressureDateRecordedLabel);
			TextView bloodPressureTimeRecordedLabel = (TextView) convertView.findViewById(R.id.bloodPressureTimeRecordedLabel);
			TextView bloodPressurePulseRateLabel = (TextView) convertView.findViewById(R.id.bloodPressurePulseRateLabel);
			TextView notesLabel = (TextView) convertView.findViewById(R.id.notesLabel);			
			systolicMeasurementLabel.setTypeface(font);
			diastolicMeasurementLabel.setTypeface(font);
			bloodPressureDateRecordedLabel.setTypeface(font);
			bloodPressureTimeRecordedLabel.setTypeface(font);
			bloodPressurePulseRateLabel.setTypeface(font);
			notesLabel.setTypeface(font);			
			pressure = getItem(position);
			// Uses the same whole-number formatting as the sheet, so values read the same on
			// screen and in the exported file.
			DecimalFormat fmt = new DecimalFormat("0");
			systolicMeasurementLabel.setText("Systole: " + fmt.format(pressure.getSystole()));
			diastolicMeasurementLabel.setText("Diastole: " + fmt.format(pressure.getDiastole()));
			bloodPressureDateRecordedLabel.setText("Date Recorded: " + pressure.getReadingDate());
			bloodPressureTimeRecordedLabel.setText("Time Recorded: " + pressure.getReadingTime());
			bloodPressurePulseRateLabel.setText("Pulse Rate: " + fmt.format(pressure.getPulseRate()));
			notesLabel.setText("Notes: " + (pressure.getNotes() != null ? pressure.getNotes() : "Not specified"));
			return convertView;
		}
		
	}
	
}
