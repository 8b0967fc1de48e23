package pl.welvilor;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import pl.welvilor.commons.CircularArrayList;
import pl.welvilor.helpers.DataHolder;
import pl.welvilor.helpers.TCPServicesHandler;

/**
 * This class sets up and manages a TCP client connection to a server.
 * It has a thread that connects to the server and then reads incoming
 * data, passing it to the handler.
 */
public class TCPServices {

	private boolean debug = true;
	
    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    
    // Message types sent to the Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_FAILED = 6;
    public static final int MESSAGE_CONNECTION_LOST = 7;

    // Key names for Handler message data
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Debugging
    private static final String TAG = "TCPServices";


    // Member fields
    private final TCPServicesHandler mHandler;
    private TCPClientThread mTCPClientThread = null;
    private int mState;
    
    
    private String tcpIp = "";
    private int    tcpPort = 0;
    
    

    /**
     * Constructor. Prepares a new TCPServices session.
     * @param handler  A Handler to send messages back to the UI Activity
     * @param argTcpIp  The server address
     * @param argTcpPort  The server port
     */
    public TCPServices(TCPServicesHandler handler, String argTcpIp, int argTcpPort) {
	
	tcpIp = argTcpIp;
	tcpPort = argTcpPort;
	mHandler = handler;
	
	// Debug logging follows the global setting, which overrides the field's initial true.
	debug = DataHolder.getInstance().isDebugMode();
    }
    
    
    
    /**
     * Set the current state of the connection
     * @param state  An integer defining the current connection state
     */
    private synchronized void setState(int state) {
	
    	if (debug) Log.d(TAG, "setState() " + mState + " -> " + state);
        
        mState = state;
        
        // Give the new state to the Handler so the UI Activity can update
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    
    }

    /**
     * Start the client thread to initiate a connection to the server.
     */
    public synchronized void connectToServer() {
    
	if (debug) Log.d(TAG, "connect to: " + tcpIp + ":" + tcpPort);

        // Cancel any thread attempting to make a connection
        if (mState == STATE_CONNECTING) {
            // Only a thread still connecting is cancelled. A thread that is already connected is
            // left running, and its reference is replaced by the new one.
            if (mTCPClientThread != null) {mTCPClientThread.cancel(); mTCPClientThread = null;}
        }
        // Start the thread to connect with the server
        mTCPClientThread = new TCPClientThread();
        mTCPClientThread.start();
    }
    
    //
    // *** Client ***
    //
    private class TCPClientThread extends Thread {
    	
    	private static final String TAG = "TCPClientThread";
    	/**
    	 * mRun is not volatile, so a cancel() from another thread is not guaranteed to become
    	 * visible to the read loop.
    	 */
    	private boolean mRun = false;

    	private Socket socket;
    	private InputStream mmInStream;
    	private OutputStream mmOutStream;
    	private final int bufferLength = 2048;


    	/**
    	 * The same ring buffer instance is handed to the handler on every read while this thread
    	 * keeps changing it. Receivers must copy what they need promptly. arg1 holds only the
    	 * count of new bytes.
    	 */
    	public CircularArrayList<Byte> ringBuffer;

    	public TCPClientThread() {
    		ringBuffer = new CircularArrayList<Byte>(bufferLength);
    	}
    	
    	public void write(byte[] buffer) {
    		
    		try {

    			mmOutStream.write(buffer);
    			
    			// Share the sent message back to the UI Activity
    			mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();

    		} catch (IOException e) {
    			Log.e(TAG, "Exception during write", e);
    		}

    	}
    	
    	public void cancel() {
    		if (debug) Log.d(TAG, "Client stopped!");
    		// This clears the loop flag and closes the socket, so a thread blocked in read()
    		// is released with an exception.
    		mRun = false;
    		try {
    			if (socket != null) socket.close();
    		} catch (IOException e) {
    			Log.e(TAG, "close() of socket failed", e);
    		}
    	}
    	
    	@Override
    	public void run() {
    		mRun = true;

			try {

				InetAddress serverIp = InetAddress.getByName(tcpIp);
				
				int serverPort = tcpPort;

				if (debug) Log.d(TAG, "Connecting...");
				setState(STATE_CONNECTING);

				socket = new Socket(serverIp, serverPort);
				InputStream tmpIn = null;
				OutputStream tmpOut = null;

				// Get the socket input and output streams
				try {
					tmpIn = socket.getInputStream();
					tmpOut = socket.getOutputStream();
				} catch (IOException e) {
					Log.e(TAG, "temp sockets not created", e);
				}

				// If getting a stream failed, these stay null, and the later read throws
				// NullPointerException. The inner catch turns that into connectionLost().
				mmInStream = tmpIn;
				mmOutStream = tmpOut;

				try {

					if (debug) Log.d(TAG, "In/Out created state connected");

					setState(STATE_CONNECTED);

					// read loop
					while (mRun) {

						try {

							byte[] buffer = new byte[bufferLength];
							// read() returns -1 at end of stream. A server-side close is then
							// reported as a lost connection and the loop ends.
							int bytes = mmInStream.read(buffer, 0, bufferLength);
							if (bytes < 0) {
								connectionLost();
								break;
							}

							// Copy data to ring buffer, dropping the oldest bytes when full
							if (bytes > 0) {

								// locked as the parser locks it while copying
								synchronized (ringBuffer) {
									for (int i = 0; i < bytes; i++) {
										// When the buffer is full, the oldest byte is dropped first,
										// so the buffer keeps the newest 2048 bytes. One 2048-byte
										// read fully replaces its contents.
										if (ringBuffer.size() == ringBuffer.capacity())
											ringBuffer.remove(0);
										ringBuffer.add(Byte.valueOf(buffer[i]));
									}
								}

								// Pass the ring buffer to the handler
								mHandler.obtainMessage(MESSAGE_READ, bytes, -1, ringBuffer).sendToTarget();
								
								
							}
							

						} catch (IOException e) {
							Log.e(TAG, "disconnected", e);
							connectionLost();
							break;
						}
					}

				} catch (Exception e) {
					Log.e(TAG, "Error", e);
					connectionLost();
				} finally {
					// If the streams are null, or close throws, the exception escapes the finally
					// block to the outer catch, which then reports connectionFailed in addition to
					// the earlier state.
					mmInStream.close();
					mmOutStream.flush();
					mmOutStream.close();

					socket.close();
					if (debug) Log.d(TAG, "Socket Closed");
				}
			} catch (Exception e) {
				Log.e(TAG, "Error", e);
				connectionFailed();

			}

		}

	}

	public boolean isConnected() {
		return mState == STATE_CONNECTED;
	}
    
    /**
     * Stop all threads
     */
    public synchronized void stop() {
    
	if (debug) Log.d(TAG, "stop");

        if (mTCPClientThread != null) {mTCPClientThread.cancel(); mTCPClientThread = null;}

        // This is set at once, without waiting for the thread to exit; that thread may still post
        // a later connectionLost state.
        setState(STATE_NONE);
    
    }

    /**
     * Write to the Client in an unsynchronized manner
     * @param out The bytes to write
     * @see TCPClientThread#write(byte[])
     */
    public void write(byte[] out) {
        // Create temporary object
        TCPClientThread r;
        // Synchronize a copy of the client thread
        synchronized (this) {
            // A write is silently dropped unless the state is CONNECTED. The thread reference is
            // copied while holding the lock, so stop() cannot null it between the check and the
            // write.
            if (mState != STATE_CONNECTED) return;
            r = mTCPClientThread;
        }
        // Perform the write unsynchronized
        r.write(out);
    }

	/**
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    private void connectionFailed() {
	// After a failure the state becomes LISTEN, not NONE. isConnected() is false in both cases,
	// and write() drops data until connectToServer() succeeds again.
	setState(STATE_LISTEN);

    	// Send a failure message back to the Activity
        Message msg = mHandler.obtainMessage(MESSAGE_CONNECTION_FAILED);
		Bundle bundle = new Bundle();
		bundle.putString("Msg", "Connection failed");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
    
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    private void connectionLost() {
        
    	setState(STATE_LISTEN);

        // Send a failure message back to the Activity
        
        Message msg = mHandler.obtainMessage(MESSAGE_CONNECTION_LOST);
		Bundle bundle = new Bundle();
		bundle.putString("Msg", "Connection lost");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
    }

}
