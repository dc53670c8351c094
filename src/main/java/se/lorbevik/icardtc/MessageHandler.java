/*
 * Serializes commands to the vehicle interface over a Bluetooth link and turns the returned text
 * into model updates. addMessage puts a command on msgQueue unless an equal one is already queued.
 * The sender thread takes one command at a time, stores it in msg, sets waitingForReply and calls
 * sendCommand. onDataReceived accumulates incoming chunks in received until a reply ends with ">",
 * hands it to the model, posts the message's callbacks to the UI thread and resets msg and
 * waitingForReply, then notifies msgQueue so the sender can go on. Log reads and streamed lines
 * take separate paths: log reads pause and resume the flow with XOFF and XON, and streamed lines
 * are split in processLines.
 */
package se.lorbevik.icardtc;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MessageHandler {
	
	/**
	 * Static, so every handler shares it; clearQueue turns it off and back on while it holds the
	 * queue lock.
	 */
	private static boolean queueActive;
	private Thread senderThread; 
	private BluetoothCommService connection;
	private DataModel model;
	/**
	 * Set when log data arrives and cleared by the XON ignore handler; the XON timeout handler
	 * resends XON while it stays false.
	 */
	boolean dataReceivedAfterXon;
	public boolean logInProgress;
	/**
	 * Both runnables are posted on uiHandle during a log read and removed again when new log
	 * chunks arrive.
	 */
	Runnable xonTimeoutRunnable = null;
	private Runnable xonIgnoreRunnable = null;
	/**
	 * batteryPending and battStatus carry a two-line battery reply across processLines calls.
	 */
	private boolean batteryPending;
	private String battStatus = "";
	/**
	 * Mode of the last classified 43 or 47 line for protocols 6 to 9: 0 gives the 03 header and 1
	 * gives 07; it starts at 0.
	 */
	private int lastMode;
	
	/**
	 * Guarded by its own monitor: addMessage, clearQueue and the sender thread all lock it, and
	 * the sender waits on it for notify.
	 */
	public final LinkedList msgQueue = new LinkedList();
	/**
	 * Status-check and ATLC requests still waiting for a reply; an entry leaves when a reply's
	 * first line occurs in its key plus tag.
	 */
	public ArrayList<SeriesKey> timeOutFaultList = new ArrayList<SeriesKey>();
	boolean running = true;
	/**
	 * 1 while the message in msg awaits its reply, which holds the sender thread; 0 lets it take
	 * the next one.
	 */
	int waitingForReply = 0;
	/**
	 * The message last taken by the sender; onDataReceived and handleLogData work on a snapshot of
	 * it.
	 */
	SeriesKey msg = null;
	/**
	 * Created with new Handler() in the constructor, so it posts to the looper of the thread that
	 * built this handler.
	 */
	Handler uiHandle = null;
	/**
	 * Accumulates text across chunks until a reply is complete; several steps replace it with a
	 * new buffer instead of editing it.
	 */
	public StringBuffer received = new StringBuffer();
	
	
	/**
	 * Starts the sender thread at once, so setConnection must come before the first message is
	 * queued, and setModel before any data arrives.
	 */
	public MessageHandler()
	{
		xonTimeoutRunnable = new XonTimeoutHandler(this);
		xonIgnoreRunnable = new XonIgnoreDataHandler(this);
		uiHandle = new Handler();
		senderThread = new MessageSenderThread(this);
		senderThread.start();
	}
	
	public void setConnection(BluetoothCommService commConnection)
	{
		connection = commConnection;
	}
	
	//add messages to send to the queue to send at next oportunity to enable priorities.
	public void addMessage(SeriesKey m) {
		
		// Only ATLC and status-check commands are tracked; a command is skipped when a listed key
		// already contains its key, so it is not listed twice.
		if(m.key.contains("ATLC") || m.key.contains(ObdCommand.STATUS_CHECK.getCommand()))
		{
			boolean match = false;
			for(SeriesKey k : timeOutFaultList)
			{
				if(k.key.contains(m.key))
				{
					match = true;
				}
			}
			
			if(match == false)
			{
				Log.d("MessageHandler", "add to timeoutList: " + m.key);
				timeOutFaultList.add(m);
			}
		}
		
		synchronized (msgQueue) {
			
			// Duplicates are judged by SeriesKey.matches; the notify wakes the sender thread if it
			// is waiting for work.
			if(isInQueue(m) == false)
			{
				boolean success = msgQueue.offer(m);
				if(success)
				{
					Log.d("MessageHandler","success adding message: "+m.key);
				}
				else
				{
					Log.d("MessageHandler","failure adding message: "+m.key);
				}
				msgQueue.notify();
			}
			else
			{
				Log.d("MessageHandler","message: "+m.key+" already in queue");
			}
		}
	}
	
	/**
	 * Linear scan; its only caller holds the msgQueue lock.
	 */
	private boolean isInQueue(SeriesKey m)
	{
		if(msgQueue.isEmpty() == false)
		{
			Iterator<SeriesKey> i = msgQueue.iterator();
			while(i.hasNext())
			{
				SeriesKey k = i.next();
				if(k.matches(m) == true)
				{
					return true;
				}	
			} 
		}
		
		return false;
	}
	
	/**
	 * Clearing running ends the sender loop, and the interrupt breaks it out of a wait on
	 * msgQueue, which makes the thread return.
	 */
	public void stop()
	{
		Log.d("MessageHandler","MessageHandler stop() running = false ");
		running = false;
		senderThread.interrupt();
	}
	
	/**
	 * Only connection state 3 sends; in any other state the message is logged and dropped.
	 */
	void sendCommand(String message)
	{
		if (connection.getState() != 3) {
       	
			Log.d("MessageHandler","Not connected so couldn't send parameter!\n state: "+connection.getState());
       } else {  
  		
   		  // Ordinary commands get a carriage return, e.g. ATZ goes out as ATZ\r; empty text is
   		  // never written.
   		  if(message.length() > 0 && !message.contains("\u0011") && !message.contains("\u0013")){ // add delimiter \r if not containing X_ON or X_OFF 
   		  
   			  message = message+"\r";
   			  
   			  byte[] send = message.getBytes();
   			  connection.write(send);
   		  }
   		  
   		  // XON and XOFF go out as raw bytes, with no carriage return.
   		  if(message.contains("\u0011")){
   			  
   			 	 byte[] send = message.getBytes();
   			  	 connection.write(send);
   			 	 Log.d("MessageHandler","XON ************************* ");
   		  }
   		  
   		  if(message.contains("\u0013")){
   			  
			 	 byte[] send = message.getBytes();
			  	 connection.write(send);
			     Log.d("MessageHandler","XOFF ************************* ");
		  }
		}
	}
	
	
	public void setModel(DataModel dataModel)
	{
		model = dataModel;
	}
	
	/**
	 * Resets the reply state and empties the queue under the queue lock, so the sender cannot take
	 * a message midway; timeOutFaultList is left as it is.
	 */
	public void clearQueue()
	{
		synchronized (msgQueue) {
			queueActive = false;
			received.setLength(0);
			msg = null;
			waitingForReply = 0;
			msgQueue.clear();
			Log.d("MessageHandler", "Cleared Queue");
			queueActive = true;
		}
	}
	
	/**
	 * Code 2 carries bytesReceived bytes of data, code 3 only clears the buffer, and other codes
	 * do nothing; every call ends by notifying msgQueue so the sender thread rechecks
	 * waitingForReply.
	 */
	public void onDataReceived(int messageCode, int bytesReceived,
			byte[] readBuf) {
		
		switch(messageCode)
		{
			case 2:
				
				// Snapshot, since the sender thread may replace msg while this chunk is handled.
				SeriesKey currentMessage = msg;
				
				// Decoded with the platform default charset and appended, so a reply split over
				// several chunks builds up in received.
				String s = new String(readBuf,0,bytesReceived);
		
				received.append(s);
				
				// Recording
				ICarDTCMainActivity.logToFile("handleMessage: "+s);
				
				Log.d("joakimwtf", s);
				
				/*
				 * Quick and dirty STOPPED message check
				 */
				if(received.toString().contains("STOPPED"))
				{
					// Checked on the whole buffer, so the alert repeats for every chunk until the
					// buffer is cleared.
					model.sendAlert(18);
				}
				
				/*
				 * Drop unexpected data that arrives while no message is waiting
				 * for a reply.
				 */
				if(currentMessage == null 
					&& model.mode != 1
					&& model.mode != 3
					&& model.mode != 6
					&& !received.toString().trim().contains("ATTW")
					&& !received.toString().contains("LOG")
					&& !received.toString().contains("ATSC")
					&& !received.toString().contains("ATLC"))
				{
					// Clearing keeps the stray text from being glued in front of the next reply.
					Log.d("MessageHandler", "msg == null returning ");
					Log.d("joakimwtf", "msg == null returning and clearing: " + received.toString().trim());
					
					ICarDTCMainActivity.logToFile("msg == null returning and clearing: " + received.toString().trim());
					
					received.setLength(0);
					return;
				}
				
				if(currentMessage != null)
				{
					if(currentMessage.key != null && currentMessage.tag == null){
						ICarDTCMainActivity.logToFile("handleMessage msg == "+currentMessage.key);
					}
					else if(currentMessage.key != null && currentMessage.tag != null){
						ICarDTCMainActivity.logToFile("handleMessage msg == "+currentMessage.key+currentMessage.tag);
					}
					
				}
				
				//Log read Size
				if(received.toString().contains("ATLGF"))
				{
					// The buffer keeps the ATLGF marker between chunks, because handleLogData puts
					// it back, so every later chunk of the read takes this branch too.
					ICarDTCMainActivity.logRetryCount = 0;
					dataReceivedAfterXon = true;
					logInProgress = true;
					
					// startValue counts the characters read for the progress bar; endValue counts
					// them since the last pause.
					model.startValue += s.length();
					model.endValue += s.length();
					Log.d("MessageHandler", "Read log size: "+model.startValue);
					Log.d("MessageHandler","Total log size: "+ ( model.dataStore.logData.size * 3.4));
				
					//after every 1000 received characters pause the car with x_off, store the data and continue with x_on.
					if(model.endValue > 1000.0f && !s.contains("L99"))
					{
						// With 300-character chunks endValue goes 300, 600, 900, 1200; the fourth
						// chunk resets it to 0, sends XOFF, saves the chunk, sends XON and arms
						// the ignore handler for one second. A chunk holding L99 never pauses.
						model.endValue = 0.0f;
						Log.d("MessageHandler","repost uiHandle.postDelayed( x_onIgnoreDataRunnable ABORTED ");
						// Pending XON handlers are removed first, so only the fresh one-second
						// handler is armed.
						uiHandle.removeCallbacks(xonIgnoreRunnable);
						uiHandle.removeCallbacks(xonTimeoutRunnable);
						sendCommand("\u0013");
						handleLogData(s);
						sendCommand("\u0011");
						Log.d("MessageHandler","repost uiHandle.postDelayed( x_onIgnoreDataRunnable ");
						uiHandle.postDelayed(xonIgnoreRunnable, 1000);
					}
					else
					{
						// A chunk that arrives within a second of a pause cancels the ignore
						// handler, so the XON timeout chain starts only when no chunk follows.
						uiHandle.removeCallbacks(xonIgnoreRunnable);
						uiHandle.removeCallbacks(xonTimeoutRunnable);
						handleLogData(s);
					}
				}
				else{
					logInProgress = false;
				}

				//ATSC QUICKFIX regulate bad input on some phones.
				if( received.toString().contains("ATSC") && !received.toString().startsWith("ATSC"))
				{
					// Text ahead of the echo is cut off, e.g. "xxATSC\r\nOK" becomes "ATSC\r\nOK".
					Log.d("MessageHandler", "ATSC discard : " + received.toString().substring(0, received.indexOf("ATSC")));
					received = new StringBuffer(received.substring(received.indexOf("ATSC")));
				}
				if(received.toString().startsWith("ATSC") && received.toString().contains("\r\n"))
				{
					// A first line longer than ATSC becomes ATSC followed by everything from the
					// first line break, e.g. "ATSC1\r\nOK\r\n>" becomes "ATSC\r\n\r\nOK\r\n>".
					if(!received.substring(received.indexOf("ATSC"),received.indexOf("\r\n")).equals("ATSC"))
					{
						Log.d("MessageHandler", "ATSC discard BACK: " + received.toString().substring(received.indexOf("ATSC"),received.indexOf("\r\n")));
						received = new StringBuffer("ATSC"+"\r\n"+received.substring(received.indexOf("\r\n")));
					}
				}

				//ATLC QUICKFIX regulate bad input on some phones.
				if( received.toString().contains("ATLC") && !received.toString().startsWith("ATLC"))
				{
					Log.d("MessageHandler", "ATLC discard : " + received.toString().substring(0, received.indexOf("ATLC")));
					received = new StringBuffer(received.substring(received.indexOf("ATLC")));
				}
				if(received.toString().startsWith("ATLC") && received.toString().contains("\r\n"))
				{
					// As for ATSC, but " \r\n>" is appended, so the rewritten buffer always ends
					// with ">" and is handled as a complete reply below.
					if(!received.substring(received.indexOf("ATLC"),received.indexOf("\r\n")).equals("ATLC"))
					{
						Log.d("MessageHandler", "ATLC discard BACK: " + received.toString().substring(received.indexOf("ATLC"),received.indexOf("\r\n")));
						received = new StringBuffer("ATLC"+"\r\n"+received.substring(received.indexOf("\r\n"))+" \r\n>");
					}
				}
				
				//streamed lines of a running log that come ahead of a marker's reply are forwarded first
				if(received.toString().contains("ATLM") && !received.toString().startsWith("ATLM") && (model.mode == 1 || model.mode == 3))
				{
					// The text ahead of the ATLM echo is processed as streamed lines, then the
					// echo is put back alone; if that text held ATPC, processLines leaves it in
					// the buffer and the echo is appended after it.
					String reply = received.substring(received.indexOf("ATLM"));
					received.setLength(received.indexOf("ATLM"));
					processLines();
					received.append(reply);
				}

				//extract only the reply if more data follows its ">"
				if( received.toString().contains(">") && !received.toString().endsWith(">"))
				{
					// Keeps the text up to and including the first ">", so the reply is complete and
					// what follows it is dropped. For example, "ATZ\r\nOK\r\n>E" becomes
					// "ATZ\r\nOK\r\n>".
					Log.d("joakiminstringtest", received.toString());
					received = new StringBuffer(received.substring(0,received.indexOf(">") + 1));
				}
				
				if(received.toString().endsWith(">") && !received.toString().contains("ATLGF") && received.toString().trim().length() > 0)
				{
					/*
					 * Battery status hack: put a "Batt OK" line in front of the response.
					 */
					if(received.toString().contains("Batt OK"))
					{
						// The added line makes Batt OK the first line, which is what the timeout
						// list is checked against below.
						received = new StringBuffer("Batt OK\r\n" + received.toString());
					}
					
					// The whole reply, echo included, goes to the model in one call.
					model.processMessage(received.toString());
					
					if(received.toString().contains("\r\n"))
					{
						// Uses the text before the first carriage return (char 13); e.g.
						// "ATLC\r\n..." removes the entries whose key plus tag contains ATLC.
						removeFromTimeoutList(received.toString().substring(0, received.toString().indexOf(13)));
					}
				    
					Log.d("Joakim","Innan callback");
					if(currentMessage != null)
					{
						if(currentMessage.items != null && !currentMessage.items.isEmpty())
						{
							Log.d("peo ", "messageHandler callback for: "+currentMessage.key);
							// clearAll empties a message's callbacks under the same lock.
							synchronized (currentMessage.items) {
								Iterator<Runnable> j = (currentMessage.items).iterator();
								while(j.hasNext())
								{
									Runnable cb = j.next();
									// Callbacks are posted, not run, so they execute on uiHandle's
									// thread after this method returns.
									uiHandle.post(new ResponseCallback(this, cb));
								}
							}
						}
					}
					else
					{
						Log.d("MessageHandler", "message callback null: " + received.toString().trim());
						if(received.toString().trim().contains("ATLC"))
						{
							model.sendAlert(16);
						}
						if(received.toString().trim().contains("ATSC"))
						{
							model.sendAlert(24);
						}
					}
					// Resetting msg and waitingForReply releases the sender thread, which the
					// notify below wakes.
					received.setLength(0);
					msg = null;
					waitingForReply = 0;
				}
				
				else if(received.toString().endsWith("\n") && !received.toString().contains("ATLGF") && (model.mode == 1 || model.mode == 3))
				{
					// In modes 1 and 3, a chunk ending in a line break is split into lines at once
					// instead of waiting for ">".
					processLines();
				}
 
				break;
			case 3:
				received.setLength(0);
				break;
			default:
				break;
		}
		
		synchronized(msgQueue)
		{
			Log.d("MessageHandler","VISARE NOTIFY");
			msgQueue.notify();
		}
	}
	
	/**
	 * Sends each \r\n-separated line of the buffer to the model on its own, with a header line
	 * chosen from its content: 01 plus the PID byte for mode-1 responses, 03 or 07 for 43 and 47
	 * lines, ATRV for battery pairs.
	 */
	private void processLines() 
	{
		String toSend  = received.toString();
		
		String[] allLines = toSend.split("\r\n");
		for(int i = 0;i < allLines.length;i++)
		{
			Log.d("peo ", "allLines: "+i+" : "+allLines[i]);
			String rawData = allLines[i].replace(" ", "");
			String lineToSend = allLines[i];
			
			
			//check if new line is a pid message if so add newline.
			if(model.getResponseMode(rawData, false) == 1)
			{
				// E.g. if extractByte gives 0C, pidHeader is 010C and pidInt 12; a failed hex
				// parse leaves pidInt at -1 and skips the PID bookkeeping, but the header is still
				// added.
				String pidHeader = "01" + DataModel.extractByte(rawData, model.protocol);
				
				int pidInt = -1;
				
				try
				{
					pidInt = Integer.parseInt(pidHeader.substring(2,4),16);
				}
				catch(NumberFormatException nfe)
				{
					Log.d("MessageHandler", "Error parse pid int from hex ");
				}
				
				if(pidInt != -1)
				{
					//put successful pids in memory to update view if they are added in the realtime mode
					if(!model.pidNumbers.contains(pidInt))
					{
						// A PID seen for the first time is recorded, and if the realtime view has
						// items, its gauge list is rebuilt.
						model.pidNumbers.add(pidInt);
						Log.d("MessageHandler","add to selected list"+pidInt);
						if(ICarDTCMainActivity.realtimeView.items != null && model != null)
						{
							ICarDTCMainActivity.realtimeView.items = model.getGaugeItems(true);
						}							
					}
				}
				
				lineToSend = pidHeader+"\r\n"+lineToSend;
			}
			else
			{
				
				Log.d("peo ", "else messageHandler: "+rawData);
				
				//a battery response spans two lines, hold the first until the second arrives
				if(lineToSend.contains("ATR") && !batteryPending)
				{
					// The first line containing "ATR" is held back, and the line after it is
					// forwarded with an "ATRV" header. battStatus and batteryPending persist across
					// calls, so the two lines may come in separate chunks.
					batteryPending = true;
					Log.d("peo ", "making battery:  "+lineToSend);
					battStatus = "ATRV"+"\r\n";
				}
				else if(batteryPending)
				{
					// The second line goes out as "ATRV\r\n" plus that line; the held first line
					// itself is never sent.
					batteryPending = false;
					lineToSend = battStatus+lineToSend;
					battStatus = lineToSend;
				}
				else
				{
					batteryPending = false;
				}
				
				
				//put response mode into lineToSend
				if(rawData.contains("43"))
				{
					// For protocols 6 to 9, a 43 or 47 line that classifyResponse puts in class 1
					// sets lastMode, so later continuation lines get the same header.
					if(model.protocol >= 6 && model.protocol <= 9 && model.classifyResponse(model.protocol, rawData) == 1)
					{
						lastMode = 0;
					}
					// A line holding both 43 and 47 gets both headers, with 07 in front of 03.
					lineToSend = "03"+"\r\n"+lineToSend;
		
				}
				
				if(rawData.contains("47"))
				{
					if(model.protocol >= 6 && model.protocol <= 9 && model.classifyResponse(model.protocol, rawData) == 1)
					{
						lastMode = 1;
					}
					lineToSend = "07"+"\r\n"+lineToSend;
					
				}
				
				if(rawData.contains("ATLM"))
				{
					model.sendAlert(20);
					
				}
				
				//continuation lines get the mode of the last 43/47 response
				if(model.protocol >= 6 && model.protocol <= 9)
				{
					// Continuation lines have no 43 or 47, are longer than 12 characters without
					// spaces and fall in class 2; before any classified 43 or 47 line, lastMode is
					// 0, so they get 03.
					if(!rawData.contains("43") && !rawData.contains("47") && rawData.length() > 12 && model.classifyResponse(model.protocol, rawData) == 2)
					{
						if(lastMode == 0)
						{
							lineToSend = "03"+"\r\n"+lineToSend;
						}
						if(lastMode == 1)
						{
							lineToSend = "07"+"\r\n"+lineToSend;
						}
					}
				}
				
			}
			
			// While the first battery line is held, nothing is sent for it.
			if(!batteryPending)
			{
				lineToSend = lineToSend+"\r\n";
			
				// lineToSend always ends in \r\n here, so indexOf(13) is found; for a line with a
				// header, this first line is the header, e.g. 010C.
				String firstLine = lineToSend.substring(0,lineToSend.indexOf(13));
				
				model.processMessage(lineToSend);
				
				Log.d("peo ", "sending log message : "+lineToSend.trim()+" to model.");
				
				removeFromTimeoutList(firstLine);
			}
			
		}

		// When the processed text contains ATPC, the buffer and reply flag are left as they are,
		// so those lines stay and are split again with the next chunk.
		if(!toSend.contains("ATPC"))
		{
			received.setLength(0);
			waitingForReply = 0;
		}
		
	}
	
	private void removeFromTimeoutList(String messageToRemove)
	{
		synchronized(timeOutFaultList)
		{
			// Walks backwards so remove(t) does not shift an unchecked entry; a null tag is
			// appended as the text null, and an empty argument matches and removes every entry.
			for(int t = timeOutFaultList.size()-1; t >= 0; t--)
			{
				String commandToCheck = timeOutFaultList.get(t).key+timeOutFaultList.get(t).tag;
				if(commandToCheck.contains(messageToRemove))
				{
					Log.d("MessageHandler", "Remove from timeout list: "+timeOutFaultList.get(t));
					timeOutFaultList.remove(t);
				}
			}
		}
	}
	
	/**
	 * Saves the chunk, then either keeps the log read going or, on the chunk holding L99, ends it.
	 */
	private void handleLogData(String s) {
		
		//handle log data
		model.dataStore.saveLogPart(s,model.autoSave);
				
		//clear buffer since we have sent this for logging
		received.setLength(0);
		
		// After the L99 chunk the buffer stays empty, so later chunks no longer count as log data
		// and the XON handlers do nothing.
		if( !s.contains("L99") )
		{
			//keep the buffer marked as a log read
			received.append("ATLGF\r\n");
			
			// E.g. logData.size 1000 and startValue 1700 give 1700 / 3400 * 100 = 50 percent.
			float percent = (float) ((model.startValue / ((model.dataStore.logData.size) * 3.4) ) * 100);
				
				Log.d("peo ", "procent: "+(int)percent);
				ICarDTCMainActivity.logProgressDialog.setProgress((int)percent);
				Log.d("MessageHandler","log size read: "+model.startValue);
				if(model.startValue > 1024*1024)
				{
					Log.d("MessageHandler", "over one megabyte ");
				}
				
		}
		else
		{
			//End of recording so call callback and clear startValue
			model.startValue = 0.0f;
			
			// Each callback of the message being read is posted to the UI thread.
			SeriesKey currentMessage = msg;
			
			if(currentMessage != null)
			{
				if(currentMessage.items != null && !currentMessage.items.isEmpty())
				{
					Iterator<Runnable> j = (currentMessage.items).iterator();
					while(j.hasNext())
					{
						Runnable cb = j.next();
						uiHandle.post(new LogCallback(this, cb));
					}
					
				}
			}
		}
		
	}

	public static boolean isQueueActive() {
		return queueActive;
	}

	public static void setQueueActive(boolean queueActive) {
		MessageHandler.queueActive = queueActive;
	}

	/**
	 * Returns the same static flag, so it reflects every handler, not just this one.
	 */
	public boolean isActive() {
		
		return queueActive;
	}
}
