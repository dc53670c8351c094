package se.lorbevik.icardtc;

import android.util.Log;

//Waits briefly, then sends 0101 if the response buffer is ready, otherwise restarts the reconnect timer
class ReconnectTimer extends Thread {
    final ICarDTCMainActivity activity;

    ReconnectTimer(ICarDTCMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // An interrupt just ends the 500 ms wait early; the readiness check below still runs.
        try{
            synchronized(this){
                wait(500);
            }
        }catch(InterruptedException ie){

        }

        Log.d("devrecon", "Timer done");
        if(ICarDTCMainActivity.responseBuffer.isActive()){
            activity.runOnUiThread(new Send0101Runnable(this));
        }else{
            // If the buffer is not ready, the activity starts a new timer instead of this thread
            // looping.
            activity.startReconnectTimer();
        }

    }
}
