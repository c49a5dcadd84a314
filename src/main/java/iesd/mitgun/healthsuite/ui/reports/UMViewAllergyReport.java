/*
 * Shows an allergy report for criteria passed in the launching intent, and lets the user save it
 * as an .xls workbook or share one. Each time the screen resumes, the repository is queried again
 * and the list shows one row per result, or a blank message. Export and share both re-run the
 * query, check that external storage is mounted, then open a file-name dialog. The results array,
 * a mode string and the dialog itself are stored as view tags, so the save button's click, routed
 * back through this activity, can find them. The save path builds the sheet with Apache POI,
 * writes it into a Reports folder and, for sharing, opens a send chooser.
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
import iesd.mitgun.healthsuite.entities.reports.UMAllergyReportCriteria;
import iesd.mitgun.healthsuite.entities.reports.UMAllergyReportResult;
import iesd.mitgun.healthsuite.repo.UMAllergyRepository;
import iesd.mitgun.healthsuite.ui.support.ActionItem;
import iesd.mitgun.healthsuite.ui.support.QuickAction;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;
import java.io.FileOutputStream;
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
 * Acts as the click listener for the menu button and the dialog's save button, and for
 * quick-action items, so every user action is dispatched from here.
 */
public class UMViewAllergyReport extends Activity implements View.OnClickListener,QuickAction.OnActionItemClickListener
{
	/**
	 * Default typeface, applied to the dialog label, the save button and every list row.
	 */
	private Typeface font = null;
	/**
	 * Assigned in onResume just before fillListView uses it.
	 */
	private ListView listView = null;
	/**
	 * Date pattern from the utility, used by writeHeaderCells to show criteria dates; it must be
	 * set in init before any export runs.
	 */
	private String dateFormat = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_allergy_report);

		this.init();
	}

	private void init()
	{
		// Analytics is started here and again in onRestart, and stopped in onStop, so each visible
		// span of the screen is bracketed.
		UMHealthSuiteUtility.startAnalyticsEngine(this);

		this.dateFormat = UMHealthSuiteUtility.getDateFormat(this);

		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		this.font = UMHealthSuiteUtility.getDefaultFont(this);

		this.findTextView(R.id.header).setTypeface(boldFont);

		Button menuButton = (Button) this.findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Looked up on every resume because the list is refilled here; data is reloaded whenever
		// the activity comes back to the foreground.
		this.listView = (ListView) this
				.findViewById(R.id.listView);

		this.fillListView();
	}

	private void fillListView()
	{
		UMAllergyReportCriteria criteria = (UMAllergyReportCriteria) this
				.getIntent().getSerializableExtra(
						UMHealthSuiteConstants.UMAllergies.ALLERGY_REPORT_CRITERIA);

		// The report query runs on each resume, and separately for export and share.
		UMAllergyReportResult result[] = UMAllergyRepository.getReport(
				criteria, this);

		// With no results, a blank adapter shows a message and dividers are hidden; with results,
		// dividers are set back to one pixel, since a previous resume may have set them to zero.
		if (result.length == 0)
		{
			UMBlankAdapter adapter = new UMBlankAdapter(this,
					"No records found for selected criteria.");
			this.listView.setDividerHeight(0);
			this.listView.setAdapter(adapter);
		} else
		{
			// Arrays.asList wraps the array in a fixed-size list, which is enough because the
			// adapter never adds or removes items.
			List<UMAllergyReportResult> list = Arrays.asList(result);

			UMAllergyReportItemAdapter adapter = new UMAllergyReportItemAdapter(
					list);
			this.listView.setDividerHeight(1);
			this.listView.setAdapter(adapter);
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

	private final TextView findTextView(int id)
	{
		return (TextView) this.findViewById(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.allergy_report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			// These menu items call the same handlers as the quick-action entries in onItemClick.
			case R.id.exportToExcelMenu:
			{
				this.onExportToExcel();
				break;
			}
			case R.id.shareReportMenu:
			{
				this.onShareReport();
				break;
			}
		}

		return false;
	}


	/**
	 * Prepares a share: it re-runs the query instead of reusing the list's adapter, then opens the
	 * file-name dialog in "share_excel" mode.
	 */
	private void onShareReport()
	{
		UMAllergyReportCriteria criteria = (UMAllergyReportCriteria) this.getIntent().getSerializableExtra(UMHealthSuiteConstants.UMAllergies.ALLERGY_REPORT_CRITERIA);

		UMAllergyReportResult results[] = UMAllergyRepository.getReport(criteria, this);

		if (results.length == 0)
		{
			UMHealthSuiteUtility.showError("No records to share", this);
		}
		else
		{
			String state = Environment.getExternalStorageState();

			if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) == false)
			{
				UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this);
			}
			else
			{
				// Uses the app's external cache directory, unlike export, which uses the shared
				// storage root; writeExcelForShare rebuilds this same path, so the two must stay
				// in step.
				String rootDirectory = this.getExternalCacheDir().getAbsolutePath();

				File folder = new File(rootDirectory, "Health Suite");
				File subfolder = new File(folder, "Reports");

				// mkdirs is only tried when the folder is missing, so an existing folder passes
				// straight through, and an error is shown only if creating it fails.
				if (!subfolder.isDirectory() && subfolder.mkdirs() == false)
				{
					UMHealthSuiteUtility.showError("Unable to create directory  " + subfolder.getAbsolutePath(), this);
				}
				else
				{
					// Inside this view, the label's tag carries the mode string and the name
					// field's tag carries the results array; onSaveReportClicked and the write
					// methods read both back from the dialog.
					final View view = this.getLayoutInflater().inflate(R.layout.file_name, null);

					((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(this.font);
					((TextView)view.findViewById(R.id.fileNameLabel)).setTag("share_excel");

					((EditText)view.findViewById(R.id.fileNameField)).setTag(results);

					Button saveButton = (Button)view.findViewById(R.id.saveButton);
					saveButton.setTypeface(this.font);
					saveButton.setOnClickListener(this);

					// The dialog sets its content in onCreate, which runs when it is first shown,
					// and widens its window to the full width with a height that wraps the
					// content.
					Dialog dialog = new Dialog(this)
					{
						@Override
						protected void onCreate(Bundle savedInstanceState)
						{
							super.onCreate(savedInstanceState);
							this.setContentView(view);

							WindowManager.LayoutParams params = getWindow().getAttributes();
							params.height = WindowManager.LayoutParams.WRAP_CONTENT;
							params.width = WindowManager.LayoutParams.FILL_PARENT;
							getWindow().setAttributes(params);
						}
					};

					dialog.setCancelable(true);
					// Android requires window features to be requested before content is set; that
					// holds here because setContentView only runs inside onCreate, during show.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The dialog is stored on the button so that onSaveReportClicked can get back
					// to it from the clicked view alone.
					saveButton.setTag(dialog);
					dialog.show();
				}
			}
		}
	}

	/**
	 * Action ids 1 and 2 are the ids given to the two ActionItems in onPullDownMenu; any other id
	 * does nothing.
	 */
	public void onItemClick(QuickAction source, int pos, int actionId)
	{
		switch (actionId)
		{
			case 1:
			{
				this.onExportToExcel();
				break;
			}
			case 2:
			{
				this.onShareReport();
				break;
			}
		}
	}

	/**
	 * Same flow as onShareReport, but the folder is under the shared external storage root and the
	 * mode tag is "excel".
	 */
	private void onExportToExcel()
	{
		UMAllergyReportCriteria criteria = (UMAllergyReportCriteria) this
				.getIntent().getSerializableExtra(
						UMHealthSuiteConstants.UMAllergies.ALLERGY_REPORT_CRITERIA);

		UMAllergyReportResult results[] = UMAllergyRepository.getReport(
				criteria, this);

		if (results.length == 0)
		{
			UMHealthSuiteUtility.showError("No records to export", this);
		} else
		{
			String state = Environment.getExternalStorageState();

			if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) == false)
			{
				UMHealthSuiteUtility.showError(
						"Unable to write to SD card.\nError: Media state: "
								+ state, this);
			} else
			{
				String rootDirectory = Environment
						.getExternalStorageDirectory().getAbsolutePath();

				File folder = new File(rootDirectory, "Health Suite");
				File subfolder = new File(folder, "Reports");

				if (!subfolder.isDirectory() && subfolder.mkdirs() == false)
				{
					UMHealthSuiteUtility.showError(
							"Unable to create directory  "
									+ subfolder.getAbsolutePath(), this);
				} else
				{
					// As in onShareReport, the label tag selects the mode and the field tag
					// carries the results for the save step.
					final View view = this.getLayoutInflater().inflate(
							R.layout.file_name, null);

					((TextView) view.findViewById(R.id.fileNameLabel))
							.setTypeface(this.font);
					((TextView) view.findViewById(R.id.fileNameLabel))
							.setTag("excel");

					((EditText) view.findViewById(R.id.fileNameField))
							.setTag(results);

					Button saveButton = (Button) view
							.findViewById(R.id.saveButton);
					saveButton.setTypeface(this.font);
					saveButton.setOnClickListener(this);

					Dialog dialog = new Dialog(this)
					{
						@Override
						protected void onCreate(Bundle savedInstanceState)
						{
							super.onCreate(savedInstanceState);
							this.setContentView(view);

							WindowManager.LayoutParams params = this.getWindow()
									.getAttributes();
							params.height = WindowManager.LayoutParams.WRAP_CONTENT;
							params.width = WindowManager.LayoutParams.FILL_PARENT;
							this.getWindow().setAttributes(params);
						}
					};

					dialog.setCancelable(true);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					saveButton.setTag(dialog);
					dialog.show();
				}
			}
		}
	}

	/**
	 * Both the menu button and the save button register this activity as their listener, so they
	 * are told apart by view id.
	 */
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.menuButton)
		{
			this.onPullDownMenu();
		}
		else if (id == R.id.saveButton)
		{
			this.onSaveReportClicked((Button)v);
		}
	}

	/**
	 * The mode tag set when the dialog was built picks the writer; a mode matching neither string
	 * does nothing.
	 */
	private void onSaveReportClicked(Button v)
	{
		Dialog dialog = (Dialog)v.getTag();
		TextView labelView = (TextView)dialog.findViewById(R.id.fileNameLabel);
		String mode = (String)labelView.getTag();

		if (mode.trim().equalsIgnoreCase("excel"))
		{
			this.writeExcel(dialog);
		}
		else if (mode.trim().equalsIgnoreCase("share_excel"))
		{
			this.writeExcelForShare(dialog);
		}
	}

	/**
	 * Writes the tagged results into an .xls file in the Reports folder, with the name taken from
	 * the dialog's text field.
	 */
	private void writeExcel(Dialog dialog)
	{
		String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		File folder = new File(rootDirectory, "Health Suite");
		File subfolder = new File(folder, "Reports");

		EditText nameField = (EditText)dialog.findViewById(R.id.fileNameField);

		String fileName = nameField.getText().toString();
		// The results come from the field's tag, not from a new query, so the file holds exactly
		// what was checked for emptiness when the dialog opened.
		UMAllergyReportResult results[] = (UMAllergyReportResult[])nameField.getTag();

		// A blank or whitespace-only name shows an error and returns focus to the field, leaving
		// the dialog open.
		if ((fileName != null) && (fileName.trim().length() != 0))
		{
			fileName = fileName.trim();

			// The extension check ignores case. For example, " report " becomes "report.xls",
			// while "Data.XLS" is kept as typed.
			if (fileName.toLowerCase(Locale.US).endsWith(".xls") == false)
			{
				fileName += ".xls";
			}

			try
			{
				HSSFWorkbook workbook = new HSSFWorkbook();
				HSSFSheet reportSheet = workbook.createSheet("Allergy Report");

				// The header must be written first, because data rows start at row 5, below the
				// header rows it creates.
				this.writeHeaderCells(reportSheet, workbook);
				this.fillReportValues(results, reportSheet, workbook);

				// This creates the workbook's property sets if they are absent, so the summary
				// information fetched next is not null.
				workbook.createInformationProperties();

				DocumentSummaryInformation information = workbook.getDocumentSummaryInformation();
				information.setCompany("Acme Apps");

				CustomProperties properties = information.getCustomProperties();

				// A new document may have no custom property set yet, so one is created before
				// adding entries.
				if (properties == null)
				{
					properties = new CustomProperties();
				}

				properties.put("X-Created-By", "Health Suite <http://www.acmeapps.example>");
				// The creation date is stored as day/month/year text using the current device
				// time.
				properties.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));

				information.setCustomProperties(properties);

				File report = new File(subfolder, fileName);

				// An existing file with the same name is deleted and recreated, so saving
				// overwrites it.
				if (report.exists())
				{
					report.delete();
				}

				report.createNewFile();
				// The stream is closed in the finally block even if writing the workbook throws.
				FileOutputStream stream = new FileOutputStream(report);

				try
				{
					workbook.write(stream);
				}
				finally
				{
					stream.close();
				}

				// The dialog is dismissed only after a successful write; on any failure it stays
				// open so the user can retry.
				dialog.dismiss();
				UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.", this);
				Log.d("HealthSuite.UMViewAllergyReport.writeExcel", "Report saved to SD card as " + report.getAbsolutePath());
			}
			catch (Throwable throwable)
			{
				// Some throwables carry no message, so it falls back to toString, which includes
				// the exception class name.
				String message = (throwable.getMessage() != null && throwable.getMessage().trim().length() > 0) ? throwable.getMessage() : throwable.toString();
				UMHealthSuiteUtility.showError(message, this);
				Log.e("HealthSuite.UMViewAllergyReport.writeExcel", message, throwable);
			}
		}
		else
		{
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			nameField.requestFocus();
		}
	}

	/**
	 * Builds rows 0, 1 and 4 of the sheet from the intent's criteria. It reformats the criteria
	 * start dates for display, then converts them back to the query pattern.
	 */
	private void writeHeaderCells(HSSFSheet reportSheet, HSSFWorkbook wb)
		throws Throwable
	{
		UMAllergyReportCriteria criteria = (UMAllergyReportCriteria)this.getIntent().getSerializableExtra(UMHealthSuiteConstants.UMAllergies.ALLERGY_REPORT_CRITERIA);

		// isoFormat is the stored query pattern and format is the user's display pattern; each
		// date is parsed with one and formatted with the other.
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SimpleDateFormat format = new SimpleDateFormat(this.dateFormat, Locale.US);
		String date = null;

		Date utilDate = null;

		// Show the criteria dates in the user's date format
		if ((criteria.getStartDateFrom() != null) && (criteria.getStartDateFrom().trim().length() > 0))
		{
			date = criteria.getStartDateFrom();
			utilDate = isoFormat.parse(date);

			date = format.format(utilDate);
			criteria.setStartDateFrom(date);
		}

		// Null or blank dates skip conversion and are written as they are, so a blank but non-null
		// date shows as an empty cell, not "Not specified".
		if ((criteria.getStartDateTo() != null) && (criteria.getStartDateTo().trim().length() > 0))
		{
			date = criteria.getStartDateTo();
			utilDate = isoFormat.parse(date);

			date = format.format(utilDate);
			criteria.setStartDateTo(date);
		}

		HSSFRow row = reportSheet.createRow(0);
		// The title cell spans columns 0 to 4, matching the five data columns below it.
		CellRangeAddress range = new CellRangeAddress(0, 0, 0, 4);
		reportSheet.addMergedRegion(range);

		HSSFCell cell = row.createCell(0);
		HSSFFont font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.getIndex());
		font.setFontHeightInPoints((short)12);
		font.setFontName("Arial");

		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		cell.setCellStyle(style);
		row.setHeightInPoints(31.5F);
		cell.setCellValue("Allergy Report");

		// Row 1 puts the "from" label and value in columns 0 and 1, and the "to" label and value
		// in columns 3 and 4, leaving column 2 empty.
		row = reportSheet.createRow(1);
		row.setHeightInPoints(23.0F);

		style = wb.createCellStyle();
		font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.RED.getIndex());
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");

		style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);

		// A right-aligned copy of the label style, so "To Start Date:" sits against its value in
		// column 4.
		HSSFCellStyle alternateStyle = wb.createCellStyle();
		alternateStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		alternateStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		alternateStyle.setFont(font);

		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("From Start Date:");

		cell = row.createCell(1);
		cell.setCellStyle(style);
		cell.setCellValue((criteria.getStartDateFrom() != null) ? criteria.getStartDateFrom() : "Not specified");

		cell = row.createCell(3);
		cell.setCellStyle(alternateStyle);
		cell.setCellValue("To Start Date:");

		cell = row.createCell(4);
		cell.setCellStyle(style);
		cell.setCellValue((criteria.getStartDateTo() != null) ? criteria.getStartDateTo() : "Not specified");

		// Column headings go in row 4, leaving rows 2 and 3 empty as spacing.
		row = reportSheet.createRow(4);
		font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.getIndex());
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");

		style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);

		row.setHeightInPoints(17.0F);

		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("Allergy Name");

		cell = row.createCell(1);
		cell.setCellStyle(style);
		cell.setCellValue("Allergy Type");

		cell = row.createCell(2);
		cell.setCellStyle(style);
		cell.setCellValue("Reaction");

		cell = row.createCell(3);
		cell.setCellStyle(style);
		cell.setCellValue("Date Started");

		cell = row.createCell(4);
		cell.setCellStyle(style);
		cell.setCellValue("Notes");

		// Put the criteria dates back into the query format, spanning whole days
		if ((criteria.getStartDateFrom() != null) && (criteria.getStartDateFrom().trim().length() > 0))
		{
			date = criteria.getStartDateFrom();
			utilDate = format.parse(date);

			// The display pattern may drop the time, so it is rebuilt here. For example, a "from"
			// value at 10:15:00 is shown as a date, parsed back, and stored again at 00:00:00 of
			// that day.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(utilDate);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			date = isoFormat.format(calendar.getTime());
			criteria.setStartDateFrom(date);
		}

		if ((criteria.getStartDateTo() != null) && (criteria.getStartDateTo().trim().length() > 0))
		{
			date = criteria.getStartDateTo();
			utilDate = format.parse(date);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(utilDate);
			// The "to" bound is pushed to 23:59:59, so the whole end day is included; seconds are
			// the finest unit, since the query pattern has no milliseconds.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);

			date = isoFormat.format(calendar.getTime());
			criteria.setStartDateTo(date);
		}
	}

	/**
	 * Writes one row per result, starting at row 5, then a merged footer row two rows below the
	 * last data row.
	 */
	private void fillReportValues(UMAllergyReportResult results[], HSSFSheet reportSheet, HSSFWorkbook wb)
	{
		int rowIndex = 5;

		HSSFRow row = null;
		HSSFCell cell = null;
		// One font and one cell style are created once and reused for every data cell and the
		// footer, instead of a new pair per cell.
		HSSFFont font = wb.createFont();

		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.BLACK.getIndex());
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");

		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);

		for (UMAllergyReportResult result : results)
		{
			row = reportSheet.createRow(rowIndex);
			row.setHeightInPoints(17.0F);

			cell = row.createCell(0);
			cell.setCellStyle(style);
			// The allergy name is written without a "Not specified" fallback, unlike the other
			// four columns.
			cell.setCellValue(result.getAllergyName());

			cell = row.createCell(1);
			cell.setCellStyle(style);
			cell.setCellValue((result.getAllergyType() != null) ? result.getAllergyType() : "Not specified");

			cell = row.createCell(2);
			cell.setCellStyle(style);
			cell.setCellValue((result.getReaction() != null) ? result.getReaction() : "Not specified");

			cell = row.createCell(3);
			cell.setCellStyle(style);
			cell.setCellValue((result.getStartDate() != null) ? result.getStartDate() : "Not specified");

			cell = row.createCell(4);
			cell.setCellStyle(style);
			cell.setCellValue((result.getNotes() != null) ? result.getNotes() : "Not specified");

			rowIndex++;
		}

		// After the loop, rowIndex is one past the last data row. For example, with three results
		// in rows 5, 6 and 7, rowIndex is 8, so the footer goes in row 10.
		rowIndex += 2;
		row = reportSheet.createRow(rowIndex);
		row.setHeightInPoints(19.0F);

		CellRangeAddress range = new CellRangeAddress(rowIndex, rowIndex, 0, 4);
		reportSheet.addMergedRegion(range);

		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("--Created using Health Suite from Acme Apps-- <www.acmeapps.example>");
	}

	/**
	 * Same workbook build as writeExcel, but the file goes to the external cache folder chosen in
	 * onShareReport, and a send chooser opens instead of a success message.
	 */
	private void writeExcelForShare(Dialog dialog)
	{
		String rootDirectory = this.getExternalCacheDir().getAbsolutePath();
		File folder = new File(rootDirectory, "Health Suite");
		File subfolder = new File(folder, "Reports");

		EditText nameField = (EditText)dialog.findViewById(R.id.fileNameField);

		String fileName = nameField.getText().toString();
		UMAllergyReportResult results[] = (UMAllergyReportResult[])nameField.getTag();

		if ((fileName != null) && (fileName.trim().length() != 0))
		{
			fileName = fileName.trim();

			if (fileName.toLowerCase(Locale.US).endsWith(".xls") == false)
			{
				fileName += ".xls";
			}

			try
			{
				HSSFWorkbook workbook = new HSSFWorkbook();
				HSSFSheet reportSheet = workbook.createSheet("Allergy Report");

				this.writeHeaderCells(reportSheet, workbook);
				this.fillReportValues(results, reportSheet, workbook);

				workbook.createInformationProperties();

				DocumentSummaryInformation information = workbook.getDocumentSummaryInformation();
				information.setCompany("Acme Apps");

				CustomProperties properties = information.getCustomProperties();

				if (properties == null)
				{
					properties = new CustomProperties();
				}

				properties.put("X-Created-By", "Health Suite <http://www.acmeapps.example>");
				properties.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));

				information.setCustomProperties(properties);

				File report = new File(subfolder, fileName);

				if (report.exists())
				{
					report.delete();
				}

				report.createNewFile();
				FileOutputStream stream = new FileOutputStream(report);

				try
				{
					workbook.write(stream);
				}
				finally
				{
					stream.close();
				}

				// The dialog closes before the chooser opens, so returning from the share leaves
				// no dialog on screen.
				dialog.dismiss();

				Uri uri = UMReportFileProvider.getUri(report);
				// The read-permission flag lets the receiving app open the content URI without
				// holding storage permission itself.
				Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				Log.d("HealthSuite.UMViewAllergyReport.writeExcelForShare", "Report saved to SD card as " + report.getAbsolutePath());
				this.startActivity(Intent.createChooser(intent, "Select application to share"));
			}
			catch (Throwable throwable)
			{
				String message = (throwable.getMessage() != null && throwable.getMessage().trim().length() > 0) ? throwable.getMessage() : throwable.toString();
				UMHealthSuiteUtility.showError(message, this);
				Log.e("HealthSuite.UMViewAllergyReport.writeExcelForShare", message, throwable);
			}
		}
		else
		{
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			nameField.requestFocus();
		}
	}

	/**
	 * Shows a two-item quick-action menu anchored under the menu button; the item ids 1 and 2 are
	 * what onItemClick switches on.
	 */
	private void onPullDownMenu()
	{
		Resources resources = this.getResources();
		Button menuButton = (Button) this.findViewById(R.id.menuButton);

		ActionItem item = new ActionItem(1,
				resources.getString(R.string.exportToExcelLabel), resources
						.getDrawable(R.drawable.excel));
		ActionItem shareItem = new ActionItem(2, resources.getString(R.string.shareReportLabel), resources.getDrawable(R.drawable.share));

		QuickAction qa = new QuickAction(this);
		qa.addActionItem(item);
		qa.addActionItem(shareItem);
		qa.setOnActionItemClickListener(this);
		qa.show(menuButton);
	}

	/**
	 * List adapter that renders each result as five labelled lines, with "Not specified" in place
	 * of null fields other than the name.
	 */
	private class UMAllergyReportItemAdapter extends
			ArrayAdapter<UMAllergyReportResult>
	{
		/**
		 * A reference to the list is kept here because getCount and getViewTypeCount read its
		 * size.
		 */
		private List<UMAllergyReportResult> list = null;
		private LayoutInflater inflater = null;

		private UMAllergyReportItemAdapter(List<UMAllergyReportResult> list)
		{
			// The layout and text-view ids passed to the base class are only used by
			// ArrayAdapter's default rendering, which getView replaces.
			super(UMViewAllergyReport.this, R.layout.allergy_report_item,
					R.id.allergyNameLabel, list);
			this.list = list;

			this.inflater = LayoutInflater.from(UMViewAllergyReport.this);
		}

		@Override
		public int getCount()
		{
			return this.list.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			// Each position gets its own view type, so a recycled view is offered only to the same
			// position; getView inflates a fresh row either way.
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			// ListView requires at least one view type, so an empty list still reports 1.
			return (this.list.size() > 0) ? this.list.size() : 1;
		}

		/**
		 * Inflates a new row on each call, ignoring convertView, then sets the shared typeface and
		 * the labelled text on all five labels.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			UMAllergyReportResult result = this.getItem(position);
			View view = this.inflater.inflate(R.layout.allergy_report_item,
					null);

			TextView allergyNameLabel = (TextView) view
					.findViewById(R.id.allergyNameLabel);
			TextView allergyTypeLabel = (TextView) view
					.findViewById(R.id.allergyTypeLabel);
			TextView reactionLabel = (TextView) view
					.findViewById(R.id.reactionLabel);
			TextView startDateLabel = (TextView) view
					.findViewById(R.id.startDateLabel);
			TextView notesLabel = (TextView) view.findViewById(R.id.notesLabel);

			allergyNameLabel.setTypeface(UMViewAllergyReport.this.font);
			allergyTypeLabel.setTypeface(UMViewAllergyReport.this.font);
			reactionLabel.setTypeface(UMViewAllergyReport.this.font);
			startDateLabel.setTypeface(UMViewAllergyReport.this.font);
			notesLabel.setTypeface(UMViewAllergyReport.this.font);

			allergyNameLabel.setText("Allergy: " + result.getAllergyName());
			allergyTypeLabel.setText("Allergy Type: "
					+ ((result.getAllergyType() != null) ? result
							.getAllergyType() : "Not specified"));
			reactionLabel.setText("Reaction: "
					+ ((result.getReaction() != null) ? result.getReaction()
							: "Not specified"));
			startDateLabel.setText("Date started: "
					+ ((result.getStartDate() != null) ? result.getStartDate()
							: "Not specified"));
			notesLabel.setText("Notes: "
					+ ((result.getNotes() != null) ? result.getNotes()
							: "Not specified"));

			return view;
		}
	}
}
