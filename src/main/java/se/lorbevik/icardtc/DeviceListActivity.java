package se.lorbevik.icardtc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Set;

/**
 * Lets the user pick a Bluetooth device and returns its MAC address under EXTRA_DEVICE_ADDRESS
 * with RESULT_OK. Every other way out returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    public static int activityState = 0;

	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	protected int mode;
	// Member fields
    BluetoothAdapter bluetoothAdapter;
    ArrayAdapter pairedDevicesAdapter;
    ArrayAdapter newDevicesAdapter;
    ProgressBar scanProgressBar;
    TextView titleText;
    private boolean forceDiscovery = false;
    private DataModel helper = null;
    private boolean deviceSelected = false;

	private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

	private final BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver(this);	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       mode=0;
        DeviceListActivity.activityState = 1;//In use
      
        // Setup the window
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.device_list);
        
        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);
        
        
        // Initialize the button to perform device discovery
        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new RescanClickListener(this));
        scanProgressBar = (ProgressBar) findViewById(R.id.progressBarScan);
        titleText = (TextView) findViewById(R.id.title_topic);
        

        // Initialize array adapters. One for already paired devices and
        // one for newly discovered devices
        pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
        
        // Find and set up the ListView for paired devices
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(itemClickListener);
        
        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(itemClickListener);
        
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver handles both the found-device and discovery-finished broadcasts. The single
        // unregisterReceiver call in onDestroy removes both registrations.
        this.registerReceiver(discoveryReceiver, filter); 
       
        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, filter);  
        
        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        
        // getExtras() must not be null, so the launching intent has to carry at least one extra.
        // If the flag itself is missing, discovery is forced.
        forceDiscovery = this.getIntent().getExtras().getBoolean("se.lorbevik.icardtc.FD", true);
        Log.e("DeviceListActivity", "Force a discovery? "+forceDiscovery);
        
        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            BluetoothDevice currentDevice = null;
            int matchCount = 0;
            // Only devices with one of the two accepted names are listed. matchCount counts them
            // and currentDevice keeps the last one seen.
            for (BluetoothDevice device : pairedDevices) {
            	if (device != null) {
            	if ("Infocar Connect".equals(device.getName()) || "Infocar OBD".equals(device.getName()) ) {            		
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                currentDevice = device;
                matchCount++;
            	}
            	}
            }
            
            // Reached when paired devices exist but none has an accepted name. A placeholder row
            // is added and dialog type 46 is opened, the same as when nothing is paired at all.
            if(pairedDevicesAdapter.isEmpty()) {
            	String noDevices = getResources().getText(R.string.none_paired).toString();
                pairedDevicesAdapter.add(noDevices);
            	Intent dialogIntent= new Intent(this,GenericDialogActivity.class);
            	dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG",46);
            	this.startActivity(dialogIntent); 
            }
            
            //If only one paired device exists take that device and don't bother with scanning. 
            //If forcediscovery is set, don't do this, instead allow scanning. 
            
            if(!forceDiscovery && matchCount == 1 && !deviceSelected) {
           	 // With exactly one accepted device and discovery not forced, that device is returned
           	 // at once and the list is never shown.
            	finishWithDevice(currentDevice.getAddress());
            }
        
        } else {
        	String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDevicesAdapter.add(noDevices);
        	Intent dialogIntent= new Intent(this,GenericDialogActivity.class);
        	dialogIntent.putExtra("se.lorbevik.icardtc.TYPEOFDIALOG",46);
        	this.startActivity(dialogIntent); 
        }
        Log.e("DeviceListActivity", "DeviceListActivity onCreate() called ");
    }
    
	@Override
    public void onPause(){
    super.onPause();
    AppStatusHandler.markPaused();
    }
    
	@Override
    public void onResume(){
    super.onResume();
    AppStatusHandler.markResumed();
    }
    
    

    /**
     * Discovery runs in the adapter, not in this activity, so it is cancelled here to keep it from
     * running after the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        
        // Unregister broadcast listeners
        this.unregisterReceiver(discoveryReceiver);
        DeviceListActivity.activityState = 0;//End use
    }

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	final void startScan() {
	    // Indicate scanning in the title
		scanProgressBar.setVisibility(View.VISIBLE);
		titleText.setText(R.string.scanning);
	    
	    // If we're already discovering, stop it
	    newDevicesAdapter.clear();
	    // The new-devices list is cleared first so results from an earlier scan do not stay
	    // listed. Discovery is then cancelled if running and restarted.
	    if (bluetoothAdapter.isDiscovering()) {
	    	bluetoothAdapter.cancelDiscovery();
	    }
	    
	    // Request discover from BluetoothAdapter
	    bluetoothAdapter.startDiscovery();
	}

    /**
     * address is a device MAC address. Discovery is cancelled before the result is set so the scan
     * does not keep running after the choice.
     */
    private void finishWithDevice(String address) {

    	// Make sure we're not doing discovery anymore
    	bluetoothAdapter.cancelDiscovery();
		deviceSelected = true ;
		
        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);    
        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
       
		finish();
	}

	@Override
	public void onBackPressed() {
        // No data intent is sent back, so callers must not read the address extra on
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED,null);
        finish(); 
    }

   
   
}
