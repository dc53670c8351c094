/*
 * Touch listener that moves the welcome pager back one page when the finger lifts, unless the
 * pager is already on page 0. On every touch event it then refreshes the page-dependent button
 * states.
 */
package se.lorbevik.icardtc;

import android.view.MotionEvent;
import android.view.View;

class WelcomePreviousTouchListener implements View.OnTouchListener {

	final WelcomeDialogActivity activity;

	WelcomePreviousTouchListener(WelcomeDialogActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {

		if (activity.currentPage > 0)
		{
			// Only ACTION_UP flips, so a press and release moves exactly one page rather than one
			// page per event.
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				activity.flipPage(-1);
				activity.flipper.showPrevious();
				activity.updateCurrentPage();
				activity.pageNumberText.setText(
					(activity.currentPage + 1) + "/" +
							activity.pageCount);
			}

		}

		// Button visibility is recomputed on every event, including presses that do not flip.
		if (activity.currentPage == 0)
		{
			activity.rightButton.setVisibility(View.GONE);
			activity.closeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			activity.leftButton.setBackgroundResource(R.drawable.btn_default);
			activity.leftButton.setCompoundDrawablesWithIntrinsicBounds
			(R.drawable.btn_prev, 0, 0, 0);
		}

		if (activity.currentPage == activity.pageCount-1)
		{
			activity.rightButton.setVisibility(View.GONE);
			activity.closeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			activity.rightButton.setVisibility(View.VISIBLE);
			activity.closeButton.setVisibility(View.GONE);
		}

		// Returning false leaves the event unconsumed for any other handlers.
		return false;
	}
}
