/*
 * Android Handler that routes messages by their what code to empty protected hooks, which
 * subclasses override. A state change (what 1) first passes the whole message to
 * doOnMessageStateChange, then uses arg1 to pick a state hook. Codes 2 to 7 carry a read, a write,
 * a device name, a toast text, a connection failure and a connection loss. The Context is stored
 * for subclasses, and the debug flag is read from DataHolder once, in the constructor.
 */
package pl.welvilor.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import pl.welvilor.commons.CircularArrayList;

public class BTServicesHandler extends Handler {

	private static final String TAG = "BTServicesHandler";
	private boolean D = true;
	Context context;
	public BTServicesHandler(Context context) {
		super();
		// This is a snapshot; later changes to DataHolder's debug flag don't reach this handler.
		D = DataHolder.getInstance().isDebugMode();
		this.context=context;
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
			// The listen state runs doOnStateListen and then also doOnStateNone.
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
			// obj must be a CircularArrayList or the cast throws; arg1 is passed on as the byte
			// count.
			doOnMessageRead((CircularArrayList<Byte>)msg.obj, msg.arg1);
			break;
		case 4:
			// Codes 4 and 5 read their text from the message Bundle under these keys. Codes not
			// listed are ignored.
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
