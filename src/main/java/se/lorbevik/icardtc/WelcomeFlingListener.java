/*
 * Turns horizontal flings on the welcome pager into page flips, then refreshes the page counter
 * and navigation buttons. It works on the welcome activity's shared currentPage, pageCount,
 * flipper and button fields. For each flip it calls flipPage, steps the flipper, then calls
 * updateCurrentPage, in that order.
 */
package se.lorbevik.icardtc;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class WelcomeFlingListener extends GestureDetector.SimpleOnGestureListener {
    final WelcomeDialogActivity activity;

    WelcomeFlingListener(WelcomeDialogActivity activity)
    {
      super();
      this.activity = activity;
    }

	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		// Any exception raised while handling the gesture is swallowed, and the fling is simply
		// ignored.
		try {
			//Flings with a vertical distance above 250 are ignored;
			//horizontal flings of more than 10 px faster than 200
			//flip the page
			if(!(Math.abs(e1.getY() - e2.getY()) > 250))
			{
			if(e1.getX() - e2.getX() > 10 &&
					Math.abs(velocityX) > 200)
				{ // right to left swipe
				// Forward flips stop at the last page, index pageCount-1, and backward flips stop
				// at index 0. This keeps the counter text in range, for example 3/5 for index 2.
				if (activity.currentPage != activity.pageCount-1)
				{
				activity.flipPage(1);
				activity.flipper.showNext();
				activity.updateCurrentPage();
				activity.pageNumberText.setText(
						(activity.currentPage + 1) + "/" +
								activity.pageCount);
				}
				}
			else if (e2.getX() - e1.getX() > 10 && 
					Math.abs(velocityX) >200 )
			{
				if (activity.currentPage > 0)
				{
					activity.flipPage(-1);
					activity.flipper.showPrevious();
					activity.updateCurrentPage();
					activity.pageNumberText.setText(
							(activity.currentPage + 1) + "/" +
							activity.pageCount);    
				}
			}
	
			// Button states are recomputed after every qualifying fling, whether or not a page
			// actually changed.
			if (activity.currentPage == 0)
			{
				activity.rightButton.setVisibility(View.GONE);
				activity.closeButton.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.leftButton.setBackgroundResource(R.drawable.btn_default);
				activity.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_prev, 0, 0, 0);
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
			}

		} catch (Exception e) {
		}
		// Returns false in every case, so the fling is never reported as consumed.
		return false;

	}
}
