package iesd.mitgun.healthsuite.ui.support;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: the id handed back on a tap, its title and its icon.
 */
public class ActionItem
{
	private int actionId = 0;
	private String title = null;
	private Drawable icon = null;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
	public int getActionId()
	{
		return actionId;
	}
	public String getTitle()
	{
		return title;
	}
	public Drawable getIcon()
	{
		return icon;
	}
}
