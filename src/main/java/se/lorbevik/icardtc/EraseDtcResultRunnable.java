/*
 * Runs as the callback after the RPM request queued by EraseDtcClickListener and picks the next
 * erase step from the stored RPM response. Above 300 RPM it shows dialog 6. An unparsable value is
 * logged and shows dialog 7. An empty or unchanged reading, or one of 300 or less, opens dialog 20
 * for a result.
 */
package se.lorbevik.icardtc;

import android.content.Intent;

class EraseDtcResultRunnable implements Runnable {
    final EraseDtcClickListener owner;
    EraseDtcResultRunnable(EraseDtcClickListener parent) {
        owner = parent;
    }
    public void run() {
        // Set first so that EraseDtcTimeoutRunnable, if it runs afterwards, sees the response and
        // skips its own dialog 20.
        owner.rpmResponded = true;
        owner.activity.dismissProgress();
        // "-99999.0" is the marker the click listener stored before sending the request, so
        // finding it means no fresh value replaced it.
        if (owner.activity.dataModel.getResponse(ObdCommand.MODE01_RPM).trim().length() != 0 && !owner.activity.dataModel.getResponse(ObdCommand.MODE01_RPM).contains("-99999.0")) {
            try {
                // The cast truncates: "300.9" parses to 300.9 and becomes 300, which is not over
                // 300 and so leads to dialog 20.
                int rpm = (int) Float.parseFloat(owner.activity.dataModel.getResponse(ObdCommand.MODE01_RPM));
                // Check if rpm > 300
                if (rpm > 300) {
                    //rpm over 300, dialog 6
                    Intent startDialogIntent = new Intent(owner.activity.dataModel.context, GenericDialogActivity.class);
                    startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 6);
                    owner.activity.startActivity(startDialogIntent);
                } else {
                    Intent startDialogIntent = new Intent(owner.activity.dataModel.context, GenericDialogActivity.class);
                    startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 20);
                    // start dialog 20;
                    owner.activity.startActivityForResult(startDialogIntent, 4);
                }
            } catch (NumberFormatException e) {
                ICarDTCMainActivity.logToFile("Error parsing RPM in erase fault codes engine check");
                //dialog 7
                Intent startDialogIntent = new Intent(owner.activity.dataModel.context, GenericDialogActivity.class);
                startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 7);
                owner.activity.startActivity(startDialogIntent);
            }
        } else {
            //no rpm signal, start dialog 20
            Intent startDialogIntent = new Intent(owner.activity.dataModel.context, GenericDialogActivity.class);
            startDialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 20);
            // start dialog 20;
            owner.activity.startActivityForResult(startDialogIntent, 4);
        }
    }
}
