/*
 * Sends channel readings to a cloud endpoint as text payloads over an HTTPS POST. buildPayload
 * reads the cloud id, username and password from default shared preferences and joins them with
 * parallel lists of channel names and values into one payload string. send then posts that string
 * and reports whether the server answered with status 200. The two public payload fields are fixed
 * strings in the same shape that can be passed straight to send. The context given at construction
 * is the only shared state and is used for preference lookups.
 */
package se.lorbevik.icardtc.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CloudManager {

	Context 			context;
	SharedPreferences 	preferences;

	
	public String samplePayload = "{v: 1,id: 'sample',content: {username: 'testUser',password: 'PASSWORD_PLACEHOLDER',c: [ {write: {path: 'sample',rows: [ {channels: [ {double: 3.2,channel: 'voltage1'},{double: 3.5,channel: 'numberOfBirds'} ]} ]}} ]}}";
	public String test1Payload = "{v: 1,id: 'test1',content: {username: 'testUser',password: 'PASSWORD_PLACEHOLDER',c: [ {write: {path: 'test1',rows: [ {channels: [ {double: 0.1337,channel: 'voltage1'} ]} ]}} ]}}";
	
	
	public CloudManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns false for a null payload, for any encoding or transport exception (which is only
	 * printed), and for any status other than 200. A new client is created on each call, and its
	 * connection manager is shut down in the finally block whether or not the request succeeded.
	 */
	public boolean send(String payload) {
		
		boolean retval = false;
		
		if(payload != null){
			
			// the payload carries the cloud password, so only its size is logged
			Log.d("CloudManager", "Sending payload of length " + payload.length());
			
			HttpClient	client;
			
			client = new DefaultHttpClient();
		    
			try {
				
				HttpPost testPost = new HttpPost("https://cloud.example/_ua/");
	            
	            testPost.setEntity(new StringEntity(payload));
	            
				HttpResponse response =  client.execute(testPost);
				
	            Log.d("CloudManager", "responseToString = " + response.toString());
	            Log.d("CloudManager", "responseGetEntity = " + response.getEntity());
	            Log.d("CloudManager", "responseGetStatus = " + response.getStatusLine());
	            Log.d("CloudManager", "responseGetStatusCode = " + response.getStatusLine().getStatusCode());
	            Log.d("CloudManager", "responseParamsToString = " + response.getParams().toString());
	            
	            if(response.getStatusLine().getStatusCode() == 200){
	            	retval = true;
	            }
	            
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				client.getConnectionManager().shutdown();
			}
			
		}
		
		return retval;
	}
	
	
	/**
	 * Returns null when any of the three preferences is missing; otherwise the id appears twice,
	 * as the record id and as the write path. p_Values must hold a String at every index used for
	 * p_ChannelNames, and decimal commas become dots, so names [voltage1] and values ["0,5"] end
	 * the payload with channels: [ {double: 0.5,channel: 'voltage1'} ]} ]}} ]}}.
	 */
	public String buildPayload(ArrayList p_ChannelNames, ArrayList p_Values){
		
		String 				retval = null;
		
		this.preferences = 
				PreferenceManager.getDefaultSharedPreferences(context);
		
		String id = preferences.getString("settings_cloud_id", null);
		String username = preferences.getString("settings_cloud_username", null);
		String password = preferences.getString("settings_cloud_password", null);
		
		if(id != null && username != null && password != null){
			
			// start buildup
			retval = 
					"{v: 1,id: '" +	
					id +
					"',content: {username: '" +
					username +
					"',password: '" +
					password +
					"',c: [ {write: {path: '" +
					id +
					"',rows: [ {channels: [ ";
			
			for(int i = 0; i < p_ChannelNames.size(); i++){
				
				retval += 	"{" +
							"double: " + 
							((String) p_Values.get(i)).replace(",", ".") +
							",channel: '" + 
							p_ChannelNames.get(i);
				
				// Every channel except the last is closed with a comma, while the last one also
				// closes all the brackets the payload opened.
				if(i+1 < p_ChannelNames.size()){
					// not last channel, apply comma
					retval += "'},"; 
				}
				else{
					// this is last channel, close payload
					retval +=	"'" +
								"} ]" +
								"} ]}} ]}}";
				}
				
			}
			
		}
		
		return retval;
		
	}
	
}
