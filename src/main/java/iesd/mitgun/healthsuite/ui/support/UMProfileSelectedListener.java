package iesd.mitgun.healthsuite.ui.support;

import android.widget.ListView;

import iesd.mitgun.healthsuite.entities.UMUserProfile;

/**
 * Listens to events when a profile has been selected.
 */
public interface UMProfileSelectedListener
{
	/**
	 * Called with the hosting list and the tapped profile, only for rows other than the current
	 * profile.
	 */
	public void onProfileSelected(ListView parent, UMUserProfile profile);
}
