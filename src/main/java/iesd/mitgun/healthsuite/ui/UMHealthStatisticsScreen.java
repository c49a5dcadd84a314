/*
 * Menu activity that lists two health record screens and opens the one the user taps. init builds
 * a two-item list whose item ids, 0 and 1, are the cases onMainScreenItemClicked switches on to
 * start the weight or blood pressure screen. The analytics engine is started in init and onRestart
 * and stopped in onStop.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.ui.support.UMMainScreenItemAdapter;
import iesd.mitgun.healthsuite.ui.support.UMMainScreenItemAdapter.UMMainScreenItem;
import iesd.mitgun.healthsuite.ui.support.UMMainScreenItemAdapter.UMMainScreenItemClickListener;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.ArrayList;

/**
 * The Health Statistics screen
 *
 */
public class UMHealthStatisticsScreen extends Activity implements
        UMMainScreenItemClickListener {
    /**
     * Default font
     */
    private Typeface font = null;

    /**
     * Calls super onCreate and initializes the screen content view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_statistics);

        this.init();
    }

    /**
     * Init the screen
     */
    private void init() {
        Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);

        // The default font is kept in a field, while the bold font is only needed for the header.
        this.font = UMHealthSuiteUtility.getDefaultFont(this);

        findTextView(R.id.headerLabel).setTypeface(boldFont);
        findTextView(R.id.headerLabel2).setTypeface(this.font);

        // Start analytics engine
        UMHealthSuiteUtility.startAnalyticsEngine(this);

        ListView listView = (ListView) findViewById(R.id.listView);
        ArrayList<UMMainScreenItem> list = new ArrayList<UMMainScreenItem>();

        // Item ids must stay in step with the switch cases in onMainScreenItemClicked.
        list.add(new UMMainScreenItem(0, "Manage your weight records",
                R.drawable.body_weight));
        list.add(new UMMainScreenItem(1, "Manage your blood pressure records",
                R.drawable.chart_blood_pressure));

        // Passing this as the listener routes item taps to onMainScreenItemClicked.
        UMMainScreenItemAdapter adapter = new UMMainScreenItemAdapter(this,
                list, this);

        listView.setAdapter(adapter);
    }

    /**
     * Restarts analytics after onStop, since init runs only once from onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        UMHealthSuiteUtility.startAnalyticsEngine(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Stops the analytics engine started in init or onRestart.
        super.onStop();

        // Stop analytics engine
        UMHealthSuiteUtility.stopAnalyticsEngine(this);
    }

    /**
     * Get the TextView with the passed id
     * 
     * @param id
     * @return
     */
    private final TextView findTextView(int id) {
        return ((TextView) findViewById(id));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * iesd.mitgun.healthsuite.ui.support.UMMainScreenItemAdapter.UMMainScreenItemClickListener
     * #onMainScreenItemClicked
     * (iesd.mitgun.healthsuite.ui.support.UMMainScreenItemAdapter
     * .UMMainScreenItem)
     */
    @Override
    public void onMainScreenItemClicked(UMMainScreenItem item) {
        int id = item.getItemID();

        // Ids other than 0 and 1 fall through the switch and do nothing.
        switch (id) {
        case 0:
            startActivity(new Intent(this, UMManageWeightScreen.class));
            break;

        case 1:
            startActivity(new Intent(this, UMManageBloodPressureScreen.class));
            break;
        }
    }
}
