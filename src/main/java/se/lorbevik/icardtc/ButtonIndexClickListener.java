/*
 * Click listener that expands one row of the realtime list, picked by an index fixed when the
 * listener is built.
 */
package se.lorbevik.icardtc;

import android.view.View;

class ButtonIndexClickListener implements View.OnClickListener {

	final ICarDTCMainActivity activity;
    private final int index;

    ButtonIndexClickListener(ICarDTCMainActivity activity, int index){
        this.activity = activity;
        this.index = index;
    }
	@Override
	public void onClick(View v) {
		// realtimeView is a static field of the activity class, so every listener acts on the same
		// shared view.
		ICarDTCMainActivity.realtimeView.expandRow(index);
		
	}

}
