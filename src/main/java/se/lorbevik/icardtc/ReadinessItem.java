/*
 * Row model for the readiness list. It holds a row type code, a title and an info-icon flag, and
 * on construction derives the status icon and localized status text from the complete flag.
 */
package se.lorbevik.icardtc;

import android.content.Context;

public class ReadinessItem {
    public int type;
    public String title;
    private String statusText;
    public boolean showInfo;
    private boolean complete;
    public int infoIcon;
    public int statusIcon;

    /**
     * Leaves every field at its default, so type is 0 and title and statusText are null.
     */
    public ReadinessItem() {
    }

    public ReadinessItem(int type, String title, boolean complete, boolean showInfo, Context context)
    {
    	
    	this.type = type;
    	this.title = title;
    	this.showInfo = showInfo;
    	this.infoIcon = R.drawable.btn_info;
    	this.complete = complete; 
    	
    	this.statusIcon = (complete ? R.drawable.test_complete :
    		R.drawable.test_notcomplete);
    	
    	this.statusText = context.getString((complete ? R.string.complete :
        R.string.not_complete));

    }

    public String getTitle() {
        return title;
    }
    
    public String toString() {
        return title;
    }

	public String getStatusText() {
		return statusText;
	}

	public boolean isComplete() {
		return complete;
	}
}
