/*
 * Lists eight report categories and opens the criteria screen for the one the user taps. init
 * builds the items with ids 1 to 8 and binds them through UMReportItemAdapter. The adapter stores
 * each item in its header label's tag and makes this activity the click listener of the row
 * layout. onClick reads the item back from that tag, and onReportItemSelected maps its id to a
 * criteria activity. The analytics engine is started in init and onRestart and stopped in onStop.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.ui.reports.UMAllergyReportCriteriaScreen;
import iesd.mitgun.healthsuite.ui.reports.UMBloodPressureReportCriteriaScreen;
import iesd.mitgun.healthsuite.ui.reports.UMDoctorReportCriteriaScreen;
import iesd.mitgun.healthsuite.ui.reports.UMEmergencyContactReportCriteriaScreen;
import iesd.mitgun.healthsuite.ui.reports.UMMedicalConditionReportCriteriaScreen;
import iesd.mitgun.healthsuite.ui.reports.UMMedicalProceduresSurgeriesCriteriaScreen;
import iesd.mitgun.healthsuite.ui.reports.UMMedicationReportCriteriaScreen;
import iesd.mitgun.healthsuite.ui.reports.UMWeightReportCriteriaScreen;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;
import java.util.List;

public class UMReportsScreen extends Activity implements View.OnClickListener {
	
	/**
	 * Kept as a field because the adapter applies it to every row it binds.
	 */
	private Typeface font = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports);
		init();
	}
	
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.selectReportTypeLabel).setTypeface(font);
		
		ListView listView = (ListView) findViewById(R.id.listView);
		ArrayList<UMReportItem> list = new ArrayList<UMReportItem>();
		// These ids must match the cases in onReportItemSelected. List order sets the display
		// order.
		list.add(new UMReportItem(1, "Medical Condition Reports", "View, export and share your medical condition records"));
		list.add(new UMReportItem(2, "Allergy Reports", "View, export and share your allergy records"));
		list.add(new UMReportItem(3, "Doctor / Surgeon Reports", "View, export and share your doctor / surgeon records"));
		list.add(new UMReportItem(4, "Medication Reports", "View, export and share your medication records"));
		list.add(new UMReportItem(5, "Medical Procedures/Surgeries Reports", "View, export and share your medical procedures/surgeries records"));
		list.add(new UMReportItem(6, "Emergency Contacts Reports", "View, export and share your emergency contacts records"));
		list.add(new UMReportItem(7, "Weight Reports", "View, export and share your body weight records"));
		list.add(new UMReportItem(8, "Blood Pressure Reports", "View, export and share your blood pressure records"));
		UMReportItemAdapter adapter = new UMReportItemAdapter(list);
		listView.setAdapter(adapter);
	}
	
	private final TextView findTextView(int id) {
		return (TextView) findViewById(id);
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
	
	public void onClick(View view) {
		// Only row layouts are registered with this listener, so the clicked view is a row. Its
		// header label is found inside it, and that label's tag holds the item set in getView.
		if (view.getId() == R.id.reportItemLayer) {
			TextView reportItemHeaderLabel = (TextView) view.findViewById(R.id.reportItemHeaderLabel);
			UMReportItem item = (UMReportItem) reportItemHeaderLabel.getTag();
			onReportItemSelected(item);
		}
	}
	
	private void onReportItemSelected(UMReportItem item) {
		int id = item.id;
		// An id with no matching case starts nothing.
		switch (id) {
			case 1 :
				startActivity(new Intent(this, UMMedicalConditionReportCriteriaScreen.class));
				break;
			case 2 :
				startActivity(new Intent(this, UMAllergyReportCriteriaScreen.class));
				break;
			case 3 :
				startActivity(new Intent(this, UMDoctorReportCriteriaScreen.class));
				break;
			case 4 :
				startActivity(new Intent(this, UMMedicationReportCriteriaScreen.class));
				break;
			case 5 :
				startActivity(new Intent(this, UMMedicalProceduresSurgeriesCriteriaScreen.class));
				break;
			case 6 :
				startActivity(new Intent(this, UMEmergencyContactReportCriteriaScreen.class));
				break;
			case 7:
				startActivity(new Intent(this, UMWeightReportCriteriaScreen.class));
				break;
			case 8:
				startActivity(new Intent(this, UMBloodPressureReportCriteriaScreen.class));
				break;
		}
	}
		
	private class UMReportItemAdapter extends ArrayAdapter<UMReportItem> {
		
		/**
		 * This is the same list handed to the superclass, so getItem and getCount read the same
		 * items.
		 */
		private List<UMReportItem> list = null;
		private LayoutInflater inflater = null;
		
		private UMReportItemAdapter(List<UMReportItem> list) {
			super(UMReportsScreen.this, R.layout.report_item, R.id.reportItemHeaderLabel, list);
			this.list = list;
			this.inflater = LayoutInflater.from(UMReportsScreen.this);
		}
		
		public int getCount() {
			return list.size();
		}
		
		/**
		 * Each position is its own view type, so a row view is only recycled back into the same
		 * position. This is why getViewTypeCount must be at least the list size.
		 */
		public int getItemViewType(int position) {
			return position;
		}
		
		public int getViewTypeCount() {
			// Returns 1 for an empty list, since a ListView adapter must report at least one view
			// type.
			return (list.size() > 0 ? list.size() : 1);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			UMReportItem item = getItem(position);
			LinearLayout reportItemLayer = null;
			TextView reportItemHeaderLabel = null;
			TextView reportItemDescriptionLabel = null;
			
			// A new row is inflated only when no recycled view is passed in. Its three child views
			// are cached in a holder stored as the view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.report_item, null);
				reportItemLayer = (LinearLayout) convertView.findViewById(R.id.reportItemLayer);
				reportItemHeaderLabel = (TextView) convertView.findViewById(R.id.reportItemHeaderLabel);
				reportItemDescriptionLabel = (TextView) convertView.findViewById(R.id.reportItemDescriptionLabel);
				UMReportItemHolder holder = new UMReportItemHolder();
				holder.reportItemDescriptionLabel = reportItemDescriptionLabel;
				holder.reportItemLayer = reportItemLayer;
				holder.reportItemHeaderLabel = reportItemHeaderLabel;
				convertView.setTag(holder);
			} else {
				UMReportItemHolder holder = (UMReportItemHolder) convertView.getTag();
				reportItemDescriptionLabel = holder.reportItemDescriptionLabel;
				reportItemLayer = holder.reportItemLayer;
				reportItemHeaderLabel = holder.reportItemHeaderLabel;
			}
			
			reportItemDescriptionLabel.setTypeface(font);
			reportItemHeaderLabel.setTypeface(font);
			// The tag is where onClick retrieves the item. It is reset on every bind, so a
			// recycled row never keeps another position's item.
			reportItemHeaderLabel.setTag(item);
			reportItemHeaderLabel.setText(item.label);
			reportItemDescriptionLabel.setText(item.description);
			// The listener is attached to the row layout, whose id reportItemLayer is what onClick
			// checks.
			reportItemLayer.setOnClickListener(UMReportsScreen.this);
			return convertView;
		}
	}
	
	/**
	 * Caches a row's three child views and is attached to the row as its tag.
	 */
	private class UMReportItemHolder {
		
		private LinearLayout reportItemLayer = null;
		private TextView reportItemHeaderLabel = null;
		private TextView reportItemDescriptionLabel = null;
	}
	
	/**
	 * One list entry: id selects the criteria screen, and label and description fill the row.
	 */
	private class UMReportItem {
		
		private int id = 0;
		private String label = null;
		private String description = null;
		
		private UMReportItem(int id, String label, String description) {
			super();
			this.id = id;
			this.label = label;
			this.description = description;
		}
	
	}
	
}
