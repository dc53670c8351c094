/*
 * Reacts to each switch among the central tabs: 0 start, 1 real-time, 2 logs. Every switch first
 * clears list selections and stops any running realtime. The start tab then sets the status
 * display from Bluetooth state and dataModel.mode. The real-time tab either refuses, showing a
 * dialog and jumping back to fallbackTab, or starts realtime with a 200 ms poll on a fresh
 * logPanelHandler. The logs tab shows log progress, a paused state or the saved-log list.
 * fallbackTab holds the last accepted tab.
 */
package se.lorbevik.icardtc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

// Tab select listener
/**
 * OnTabChangeListener for the central navigation tabs
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
    final ICarDTCMainActivity activity;
    TabChangeListener(ICarDTCMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {

        // Reads the index from the tab host rather than parsing tabId.
        int currentTab = activity.getTabHost().getCurrentTab();
        //Clear mode list selects
        activity.clearLists();
        // Stopped before any branching, so every tab begins with realtime off; only tab 1 turns it
        // back on below.
        if(ICarDTCMainActivity.realtimeActive){
            activity.stopRealtime();
        }

        if(currentTab==0){//Start
            ICarDTCMainActivity.logToFile("tab maintab. prevTab = "+activity.fallbackTab);
            // With Bluetooth off, the start tab shows status 0 and returns, which also skips the
            // shared reset block further down.
            if(!activity.mBluetoothAdapter.isEnabled()){
                activity.fallbackTab = currentTab;
                activity.updateStatusDisplay(0);
                return;
            }
            // A live comm service in mode 3 leaves the display as it is and returns.
            if(ICarDTCMainActivity.mCommService != null && activity.dataModel.mode == 3){
            	activity.fallbackTab = currentTab;
            	return;
            }
            // Not connected outside modes 0, 1 and 3 shows status 0; this doesn't return, so the
            // mode checks below still run.
            if(!activity.dataModel.isConnected() && activity.dataModel.mode != 1
            		 && activity.dataModel.mode != 3
            		 && activity.dataModel.mode != 0){
                activity.fallbackTab = currentTab;
                activity.updateStatusDisplay(0);
            }
            if(activity.dataModel.mode == 2){
                activity.updateStatusDisplay(0);
                activity.fallbackTab = currentTab;
                activity.dataModel.logActive = false;

                Log.d("tabdebugging", "this should be seen");
            }else if(activity.dataModel.mode == 1){
            	activity.updateStatusDisplay(4);
            }else if(activity.dataModel.mode == 3){
            	// Reached only when mCommService is null, because mode 3 with a service already
            	// returned above.
            	activity.updateStatusDisplay(5);
			}else{

                activity.dataModel.logActive = false;

                activity.fallbackTab = currentTab;
            }
            // Any start-tab visit that reaches this point becomes the fallback.
            activity.fallbackTab = currentTab;
            Log.d("tabdebugging", "yolo "+activity.fallbackTab);
        }
        if(currentTab==1){//Real-time
	        ICarDTCMainActivity.logToFile("tab realtab. prevTab = "+activity.fallbackTab);
	        // realtimeWanted turns one switch to tab 1 into a no-op: the flag is cleared and
	        // realtime stays stopped from the top of this method.
	        if(activity.realtimeWanted){
	        	activity.realtimeWanted = false;
	        	return;
	        }
	            // Refused when there is no comm service, or when its state isn't 3 outside modes 1
	            // and 3; for example mode 1 with state 2 passes this check.
	            if(ICarDTCMainActivity.mCommService == null || (ICarDTCMainActivity.mCommService.getState() != 3 && activity.dataModel.mode != 1
	            		&& activity.dataModel.mode != 3)){//Show message to first connect to car
	                Log.d("tabdebugging d n c", "1");
	                Intent csIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
	                csIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 12);
	                activity.startActivityForResult(csIntent, 4);
	                // Switching back to fallbackTab calls this listener again for that tab.
	                activity.tabHost.setCurrentTab(activity.fallbackTab);
	                activity.updateStatusDisplay(0);
	                return;
	            }
	            // Mode 3 always bounces back, then shows dialog type 4, which is started without a
	            // request code.
	            if(activity.dataModel.mode == 3){
	                activity.tabHost.setCurrentTab(activity.fallbackTab);
	                Intent csIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
	                csIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 4);
	                activity.startActivity(csIntent);
	                return;
	            }
	            // Mode can't be 3 here, so this means any mode but 1; such modes also need
	            // isConnected, or the tab is refused with status 3.
	            if(activity.dataModel.mode != 1 && activity.dataModel.mode != 3){
		                if(!activity.dataModel.isConnected()){//Show msg to wait for ecu reading
		                	Log.d("tabdebugging d n c", "no ecu");
		                	activity.tabHost.setCurrentTab(activity.fallbackTab);
		                    Intent csIntent = new Intent(activity.dataModel.context, GenericDialogActivity.class);
		                    csIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG", 12);
		                    activity.startActivityForResult(csIntent, 4);
		                    activity.updateStatusDisplay(3);
		                    return;
		                }
		                Log.d("tabdebugging d n c", "has ecu");
	            }
		            // Any mode but 1 gets an active parameters button, charts on and
		            // DataPollRunnable; mode 1 gets an inactive button, charts off and
		            // DataPollEnabledRunnable.
		            if(activity.dataModel.mode != 1 && activity.dataModel.mode != 3){
		            	activity.parametersButton.setTextColor(android.graphics.Color.WHITE);
		            	activity.parametersButton.setBackgroundResource(R.drawable.btn_default);
	                	activity.startRealtime();
		            	ICarDTCMainActivity.realtimeView.chartHelper.enabled = true;
		            	// A new Handler on this thread; polling starts after 1 s and then repeats
		            	// every 200 ms while realtime is active.
		            	activity.logPanelHandler = new Handler();
		            	activity.logPanelHandler.postDelayed(new DataPollRunnable(this),1000);
		            }else{
                        activity.parametersButton.setTextColor(activity.getResources().getColorStateList(R.color.color_disabled_text));
		            	activity.parametersButton.setBackgroundResource(R.drawable.btn_inactive);
		            	activity.startRealtime();
		            	ICarDTCMainActivity.realtimeView.chartHelper.enabled = false;
		            	// Pending callbacks on the old handler are removed before it is replaced.
		            	if(activity.logPanelHandler != null){activity.logPanelHandler.removeCallbacksAndMessages(null);}
		            	activity.logPanelHandler = new Handler();
		            	activity.logPanelHandler.postDelayed(new DataPollEnabledRunnable(this), 1000);
		            }
		            
	                // Reached only after realtime was started, so fallbackTab becomes 1 only for
	                // an accepted switch.
	                activity.fallbackTab = currentTab;
	                Log.d("Tabdebugging, pressed Live data", "prevTab = "+activity.fallbackTab);
	    }else{
	        // This else runs for tab 0 (unless it returned early) and for tab 2: it stops realtime
	        // again and resets the realtime screen.
	        if(ICarDTCMainActivity.realtimeActive){
                activity.stopRealtime();
            }
	        activity.resetRealtimeScreen();
	        // Without a service in state 3, status 0 is shown.
	        if(ICarDTCMainActivity.mCommService == null || ICarDTCMainActivity.mCommService.getState() != 3){
	            activity.updateStatusDisplay(0);
	            if(ICarDTCMainActivity.realtimeActive){
	                activity.stopRealtime();
	            }
	        }
	    }
        
        // Tab 2 has already passed through the reset block above before reaching here.
        if(currentTab==2){//Logs
        	
            ICarDTCMainActivity.logToFile("tab logtab. prevTab = "+activity.fallbackTab);
            if(ICarDTCMainActivity.mCommService == null || ICarDTCMainActivity.mCommService.getState() != 3){
                activity.updateStatusDisplay(0);
            }
            // Mode 1 with logActive resumes the running log panel; mode 3 shows the paused-waiting
            // text with the pause icon; any other case marks logging inactive and rebuilds the
            // saved-log list.
            if(activity.dataModel.mode == 1 && activity.dataModel.logActive){
            	activity.logProgressTxt.setText(activity.getString(R.string.log_progress));
                activity.logPauseIcon.setVisibility(View.GONE);
                activity.logProgressTxt.setTextColor(Color.parseColor("#E8DC05"));
            	activity.setupLogPanel();
            	
            }else if(activity.dataModel.mode == 3){
            	activity.updateStatusDisplay(5);
        		activity.logProgressTxt.setText(activity.getString(R.string.log_paused_waiting));
                activity.logPauseIcon.setVisibility(View.VISIBLE);
                activity.logProgressTxt.setTextColor(Color.parseColor("#CCCCCC"));
            }else{
            	activity.dataModel.logActive = false;
                Log.d("Setuploglist", "Tabdebugging, pressed Log so setuploglist");
            	activity.refreshLogList();
            }
            
            activity.fallbackTab = currentTab;
        }
    }

}
