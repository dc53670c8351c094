/*
 * Keeps one Bluetooth serial link at a time and reports it to the UI handler. connect closes any
 * earlier threads, starts a ConnectThread and reports state 2. That thread opens the socket and
 * calls connected, which builds a ConnectedThread, reports the device and state 3, and starts the
 * reader. The reader hands each chunk to the MessageHandler until the stream ends or fails, then
 * calls ended. The thread fields and the state are guarded by this object's lock, and connected
 * and ended compare the calling thread with the current fields, so a thread replaced by connect or
 * stop reports nothing.
 */
package se.lorbevik.icardtc;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link to the interface: an RFCOMM serial-port socket opened on its own thread, then
 * a reading thread that hands every chunk to the MessageHandler. States are 0 none, 2 connecting
 * and 3 connected. State changes, the device and a failed or lost link go to the main activity's
 * handler under the MESSAGE_ codes below; 5 is left to DataModel's alerts.
 */
public class BluetoothCommService {

	/**
	 * Sent with the new state in arg1 and -1 in arg2.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_CONNECTION_FAILED = 6;
	public static final int MESSAGE_CONNECTION_LOST = 7;
	/**
	 * Bundle keys of the MESSAGE_DEVICE_NAME message.
	 */
	public static final String DEVICE_NAME = "se.lorbevik.icardtc.DEVICENAME";
	public static final String DEVICE_ADDRESS = "se.lorbevik.icardtc.DEVICEADDRESS";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler handler;
	private final MessageHandler receiver;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	/**
	 * Read and written only under this object's lock.
	 */
	private int state = 0;

	public BluetoothCommService(Context context, Handler handler, MessageHandler receiver) {
		this.handler = handler;
		this.receiver = receiver;
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Only a real change is logged and sent, so ended followed by stop sends a single state-0
	 * message.
	 */
	private synchronized void setState(int newState) {
		if (state != newState) {
			ICarDTCMainActivity.logToFile("BluetoothCommService state " + state + " -> " + newState);
			state = newState;
			handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
		}
	}

	// Threads closed here are no longer current, so their ends are not reported as failed or lost.
	private synchronized void closeThreads() {
		// Each field is cleared under the lock, so when a cancelled thread reaches connected or
		// ended it is no longer current and stops quietly.
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	// Nothing listens for incoming links, so starting is going back to idle.
	public void start() {
		stop();
	}

	public synchronized void stop() {
		closeThreads();
		setState(0);
	}

	/**
	 * The state is set before the thread starts, and connected needs this lock, so the handler
	 * gets state 2 before state 3.
	 */
	public synchronized void connect(BluetoothDevice device) {
		closeThreads();
		connectThread = new ConnectThread(device);
		setState(2);
		connectThread.start();
	}

	public synchronized void cancelConnect() {
		// Only the socket is closed and connectThread stays set, so the failing run is still
		// current and ended reports MESSAGE_CONNECTION_FAILED.
		if (connectThread != null) {
			connectThread.cancel();
		}
	}

	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			// Bytes written while not connected are dropped. Under the lock, state 3 comes only
			// with a current reader, so r is not null; the write itself runs outside the lock.
			if (state != 3) {
				return;
			}
			r = connectedThread;
		}
		r.write(out);
	}

	private void connected(ConnectThread thread, BluetoothSocket socket, BluetoothDevice device) throws IOException {
		// A failure to get the streams throws back into ConnectThread.run and is reported there as
		// a failed connect.
		ConnectedThread reader = new ConnectedThread(socket);
		receiver.onDataReceived(3, 0, null);
		synchronized (this) {
			// connect or stop ran in the meantime, so the new socket is closed and nothing is
			// reported.
			if (thread != connectThread) {
				reader.cancel();
				return;
			}
			connectThread = null;
			connectedThread = reader;
			// The device message goes out before state 3, so the handler has the name when it acts
			// on the connection.
			Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
			Bundle b = new Bundle();
			b.putString(DEVICE_NAME, device.getName());
			b.putString(DEVICE_ADDRESS, device.getAddress());
			msg.setData(b);
			handler.sendMessage(msg);
			setState(3);
			// Started under the lock, so the reader cannot reach ended before it is the current
			// thread.
			reader.start();
		}
	}

	private void ended(Thread thread, int what) {
		synchronized (this) {
			// Only the current thread's end is reported; threads replaced by connect or stop
			// return here.
			if (thread != connectThread && thread != connectedThread) {
				return;
			}
			connectThread = null;
			connectedThread = null;
			setState(0);
		}
		// The receiver and the handler are told outside the lock.
		receiver.onDataReceived(3, 0, null);
		handler.sendEmptyMessage(what);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		/**
		 * Volatile because cancel runs on other threads than the one that assigns it.
		 */
		private volatile BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		public void run() {
			try {
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				socket.connect();
				connected(this, socket, device);
			} catch (IOException e) {
				Log.e("BLUETOOTH_COMM_SERVICE", "connect failed", e);
				cancel();
				ended(this, MESSAGE_CONNECTION_FAILED);
			}
		}

		void cancel() {
			try {
				// A cancel that comes before the socket exists closes nothing.
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				Log.e("BLUETOOTH_COMM_SERVICE", "close failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream in;
		private final OutputStream out;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			this.socket = socket;
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}

		public void run() {
			// The same array goes to every receiver call, and only its first n bytes are new.
			byte[] buffer = new byte[1024];
			try {
				int n;
				// -1 means the interface closed the stream.
				while ((n = in.read(buffer)) >= 0) {
					if (n > 0) {
						receiver.onDataReceived(2, n, buffer);
					}
				}
			} catch (IOException e) {
				Log.e("BLUETOOTH_COMM_SERVICE", "read failed", e);
			}
			// A close from closeThreads also makes the read fail; ended then finds this thread
			// replaced and reports nothing.
			cancel();
			ended(this, MESSAGE_CONNECTION_LOST);
		}

		void write(byte[] bytes) {
			try {
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				Log.e("BLUETOOTH_COMM_SERVICE", "write failed", e);
			}
		}

		void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("BLUETOOTH_COMM_SERVICE", "close failed", e);
			}
		}
	}
}
