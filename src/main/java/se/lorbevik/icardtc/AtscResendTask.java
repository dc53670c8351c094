/*
 * Runs 5000 ms after AtscStatusTask finds the interface autoscanning. It sets the connect text
 * back to the connecting style, then sends the status check again with retry count 1.
 */
package se.lorbevik.icardtc;

import android.util.Log;

class AtscResendTask implements Runnable {
    final AtscStatusTask owner;
    AtscResendTask(AtscStatusTask owner) { this.owner = owner; }
    @Override
    public void run(){
        Log.e("ICAR_DTC_MAIN", "Interface was busy with AutoScan, trying to resend ATSC");
        owner.activity.connectTxt.setText(owner.activity.getString(R.string.connecting));
        owner.activity.connectTxt.setTextAppearance(owner.activity.getApplicationContext(), R.style.startpage_text2);
        owner.activity.sendStatusCheck(1);
    }
};
