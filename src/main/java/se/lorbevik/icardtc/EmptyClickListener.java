/*
 * Click handler whose onClick does nothing, and the stored activity is never read.
 */
package se.lorbevik.icardtc;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
	final ICarDTCMainActivity activity;
	
	EmptyClickListener(ICarDTCMainActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
	}
}
