/*
 * Builds one row per user profile, showing the profile name and the person's full name. The row of
 * the currently selected profile shows a visible selected label. Every other row gets a click
 * listener that passes the list view and that profile to UMProfileSelectedListener. Each position
 * is its own view type and every row is inflated anew, so convertView is never reused.
 */
package iesd.mitgun.healthsuite.ui.support;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMUserProfile;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.List;

/**
 * Provides the adapter for generating the list
 * of profiles that are available in HealthSuite.
 *
 */
public class UMProfileAdapter extends ArrayAdapter<UMUserProfile>
{
	/**
	 * Listens to events when a profile has been
	 * selected.
	 */
	private UMProfileSelectedListener selectionListener = null;
	
	/**
	 * The list to apply the adapter to. 
	 */
	private ListView listView = null;
	
	/**
	 * Reference to the profiles that are available in the
	 * system.  
	 */
	private List<UMUserProfile> items = null;
	
	/**
	 * Used to inflate the item views. 
	 */
	private LayoutInflater inflator = null;
	/**
	 * Used to display the profile icon and name.
	 */
	private Typeface font = null;

	/**
	 * The same list is handed to ArrayAdapter and kept in items, so getItem and getCount read the
	 * same data.
	 */
	public UMProfileAdapter(Context ctx, ListView listView, UMProfileSelectedListener selectionListener, List<UMUserProfile> items)
	{
		super(ctx, R.layout.choose_profile_item, R.id.profileNameLabel, items);
		this.items = items;
		font = UMHealthSuiteUtility.getDefaultFont(ctx);
		this.selectionListener = selectionListener;
		this.listView = listView;
		inflator = LayoutInflater.from(ctx);
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return items.size();
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount()
	{
		// A ListView needs at least one view type, so an empty list still reports 1 instead of 0.
		return items.size()>0?items.size():1;
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		return position;
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final UMUserProfile profile = getItem(position);
		// convertView is ignored, and a new row is inflated on every call.
		View itemView = inflator.inflate(R.layout.choose_profile_item, null);
		LinearLayout selectProfileLayout = (LinearLayout)itemView.findViewById(R.id.selectProfileLayout);
		TextView profileImage = (TextView)itemView.findViewById(R.id.profileImage);
		TextView profileNameLabel = (TextView)itemView.findViewById(R.id.profileNameLabel);
		TextView nameLabel = (TextView)itemView.findViewById(R.id.nameLabel);
		TextView selectedLabel = (TextView)itemView.findViewById(R.id.selectedLabel);
		
		profileImage.setTypeface(font);
		profileNameLabel.setTypeface(font);
		nameLabel.setTypeface(font);
		selectedLabel.setTypeface(font);
		profileNameLabel.setText(profile.getProfileName());
		// A null middle name becomes an empty string while both separating spaces remain. For
		// example, Ann with no middle name and last name Lee gives "Ann  Lee".
		StringBuffer name = new StringBuffer(profile.getFirstName()).append(" ")
		.append((profile.getMiddleName()!=null?profile.getMiddleName():""))
		.append(" ").append(profile.getLastName());
		nameLabel.setText(name);
		// A profile must be selected, because its ID is read without a null check. Rows are
		// matched to it by profile ID.
		UMUserProfile currentProfile = UMHealthSuiteUtility.getSelectedProfile();
		int currentId = currentProfile.getProfileID();
		int profileId = profile.getProfileID();
		// The selected row gets no click listener, so tapping the current profile does nothing.
		if(currentId==profileId)
		{
			selectedLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			selectedLabel.setVisibility(View.GONE);
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// selectionListener is called without a null check, so clicking a non-selected
					// row needs a listener passed in the constructor.
					selectionListener.onProfileSelected(listView, profile);
				}
			};
			selectProfileLayout.setOnClickListener(listener);
		}
		return itemView;
	}
	
}
