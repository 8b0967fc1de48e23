/*
 * Android Handler that maps message what codes to empty protected hooks for subclasses to
 * override. Code 1 is a state change whose arg1 selects connected, connecting, listen or none.
 * Codes 2 to 7 are read, write, device name, toast, connection failure and connection loss. The
 * debug flag is copied from DataHolder once, in the constructor.
 */
package pl.welvilor.helpers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import pl.welvilor.commons.CircularArrayList;

public class TCPServicesHandler extends Handler {

	private static final String TAG = "TCPServicesHandler";
	private boolean D = true;
	
	public TCPServicesHandler() {
		super();
		// A snapshot: later changes to DataHolder's debug flag are not seen here.
		D = DataHolder.getInstance().isDebugMode();
	}
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 1:
			doOnMessageStateChange(msg);
			if (D)
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
			// 3 = connected, 2 = connecting, 1 = listen, 0 = none
			switch (msg.arg1) {
			case 3:
				doOnStateConnected();
				break;
			case 2:
				doOnStateConnecting();
				break;
			// The listen state calls doOnStateListen and then doOnStateNone as well.
			case 1:
				doOnStateListen();
				doOnStateNone();
				break;
			case 0:
				doOnStateNone();
				break;
			}
			break;
		case 3:
			doOnMessageWrite((byte[]) msg.obj);
			break;
		case 2:
			// obj must be a CircularArrayList or the cast throws ClassCastException; arg1 is
			// passed as the byte count.
			doOnMessageRead((CircularArrayList<Byte>)msg.obj, msg.arg1);
			break;
		case 4:
			// Device name and toast text come from the message Bundle under these keys; unknown
			// codes fall through and are ignored.
			doOnMessageDeviceName(msg.getData().getString("device_name"));
			break;
		case 5:
			doOnMessageToast(msg.getData().getString("toast"));
			break;
		case 6:
			doOnConnectionFailed();
			break;
		case 7:
			doOnConnectionLost();
			break;
		}
		
	}

	protected void doOnStateNone() {
		
	}
	protected void doOnStateListen() {
	}
	protected void doOnStateConnected() {
	}
	protected void doOnStateConnecting() {
	}
	protected void doOnMessageStateChange(Message msg) {
	}
	protected void doOnMessageWrite(byte[] writeBuf) {
	}
	
	protected void doOnMessageRead(CircularArrayList<Byte> readBuf, int bytes){
	}
	
	protected void doOnMessageDeviceName(String connectedDeviceName) {
	}
	protected void doOnMessageToast(String text) {
	}
	
	protected void doOnConnectionFailed() {
	}
	protected void doOnConnectionLost() {
	}
}
