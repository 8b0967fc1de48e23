package pl.welvilor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.InputStream;
import java.util.UUID;

import pl.welvilor.commons.CircularArrayList;
import pl.welvilor.helpers.BTServicesHandler;

/**
 * Bluetooth SPP (RFCOMM) client of the RFID reader: connects to a device by MAC and posts to the handler the same
 * messages as TCPServices (state changes, reads as the shared ring buffer, connection failed or lost).
 */
public class BTServices {

	private static final String TAG = "BTServices";

	private final BTServicesHandler mHandler;
	private final boolean debug;
	private final boolean insecure;
	private final UUID uuid;
	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private BTClientThread mBTClientThread = null;
	private int mState = TCPServices.STATE_NONE;

	public BTServices(BTServicesHandler handler, boolean debug, boolean insecure, String uuid) {
		mHandler = handler;
		this.debug = debug;
		this.insecure = insecure;
		this.uuid = UUID.fromString(uuid);
	}

	private synchronized void setState(int state) {
		if (debug) Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(TCPServices.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public boolean checkBluetoothAddress(String mac) {
		return BluetoothAdapter.checkBluetoothAddress(mac);
	}

	public boolean isBluetoothEnabled() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public synchronized boolean isConnected() {
		return mState == TCPServices.STATE_CONNECTED;
	}

	public synchronized boolean isConnecting() {
		return mState == TCPServices.STATE_CONNECTING;
	}

	public synchronized void connectDevice(String mac) {
		if (mBTClientThread != null) mBTClientThread.cancel();
		mBTClientThread = new BTClientThread(mac);
		mBTClientThread.start();
	}

	public synchronized void stop() {
		if (mBTClientThread != null) {mBTClientThread.cancel(); mBTClientThread = null;}
		setState(TCPServices.STATE_NONE);
	}

	private class BTClientThread extends Thread {

		private final String mac;
		private volatile boolean mRun = true;
		private BluetoothSocket socket;
		private final CircularArrayList<Byte> ringBuffer = new CircularArrayList<Byte>(2048);

		BTClientThread(String mac) {
			this.mac = mac;
		}

		void cancel() {
			mRun = false;
			try {
				if (socket != null) socket.close();
			} catch (Exception e) {
				Log.e(TAG, "close", e);
			}
		}

		@Override
		public void run() {
			try {
				setState(TCPServices.STATE_CONNECTING);
				socket = insecure ? mAdapter.getRemoteDevice(mac).createInsecureRfcommSocketToServiceRecord(uuid)
						: mAdapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(uuid);
				socket.connect();
			} catch (Exception e) {
				Log.e(TAG, "connect", e);
				if (mRun) connectionFailed();
				return;
			}
			setState(TCPServices.STATE_CONNECTED);
			try {
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[2048];
				int bytes;
				while (mRun && (bytes = in.read(buffer)) > 0) {
					synchronized (ringBuffer) {
						for (int i = 0; i < bytes; i++) {
							if (ringBuffer.size() == ringBuffer.capacity()) ringBuffer.remove(0);
							ringBuffer.add(Byte.valueOf(buffer[i]));
						}
					}
					mHandler.obtainMessage(TCPServices.MESSAGE_READ, bytes, -1, ringBuffer).sendToTarget();
				}
			} catch (Exception e) {
				Log.e(TAG, "disconnected", e);
			}
			if (mRun) connectionLost();
		}
	}

	private void connectionFailed() {
		setState(TCPServices.STATE_LISTEN);
		mHandler.obtainMessage(TCPServices.MESSAGE_CONNECTION_FAILED).sendToTarget();
	}

	private void connectionLost() {
		setState(TCPServices.STATE_LISTEN);
		mHandler.obtainMessage(TCPServices.MESSAGE_CONNECTION_LOST).sendToTarget();
	}
}
