/*
 * Runs an Android background service that reads tag data from an RFID reader over Bluetooth, TCP
 * or both, as chosen by the extras of the start intent. Connection callbacks arrive through the
 * two handler fields, and each received buffer is decoded on its own worker thread. Each decoded
 * read is passed to the shared reads handler from DataHolder, and any read it reports as new is
 * broadcast inside the app package. A runtime-registered receiver follows Bluetooth adapter state
 * and command intents, and these toggle the auto-reconnect flags that the handlers check.
 * onStartCommand configures everything once while running is false, and onDestroy tears it down
 * through killAll.
 */
package pl.welvilor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import pl.welvilor.commons.BooleanCommons;
import pl.welvilor.commons.CircularArrayList;
import pl.welvilor.commons.NetworkingCommons;
import pl.welvilor.devices.RFIDDevice_ZKRFID101;
import pl.welvilor.helpers.BTServicesHandler;
import pl.welvilor.helpers.DataHolder;
import pl.welvilor.helpers.TCPServicesHandler;
import pl.welvilor.logic.ManageRFIDReadsForTrasa;

/**
 * Started service only: onBind returns null, so clients talk to it through broadcasts on
 * COMMANDS_ACTION and listen on BROADCAST_ACTION.
 */
public class RFIDService extends Service
{
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Extra key carrying the command name inside a COMMANDS_ACTION intent.
     */
    public static final String EXTENDED_DATA_COMMAND = "pl.welvilor.RFID.COMNAMES";
    /**
     * Single action for every outgoing broadcast; status text travels under EXTENDED_DATA_STATUS
     * and tag reads under EXTENDED_RFIDREAD_DATA, so listeners tell them apart by which extra is
     * present.
     */
    public static final String BROADCAST_ACTION = "pl.welvilor.RFID.BROADCAST";
    /**
     * Incoming command action, handled by rfidCommandsReceiver alongside adapter state changes.
     */
    public static final String COMMANDS_ACTION = "pl.welvilor.RFID.COMMANDS";
    public static final String EXTENDED_DATA_STATUS = "pl.welvilor.RFID.STATUS";
    public static final String EXTENDED_RFIDREAD_DATA = "pl.welvilor.RFID.DATA";
    public final static String RECONNECT_BLUETOOTH = "RECONNECT_BLUETOOTH_ADAPTER";

    /**
     * Status strings sent through broadcastMessage; the Wi-Fi, tethering, host and MAC ones are
     * each followed by stopSelf in the setup methods.
     */
    public static final String STATUS_SERVICE_DESTROYED = "SERVICE_DESTROYED";
    public static final String STATUS_SERVICE_CREATED = "SERVICE_CREATED";
    public static final String STATUS_BLUETOOTH_STOPPED = "BLUETOOTH_STOPPED";
    public static final String STATUS_WRONG_MAC = "STATUS_BLUETOOTH_ADDRESS_INCORRECT";
    public static final String STATUS_WIFI_STOPPED = "WIFI STOPPED";
    public static final String STATUS_TETHERING_STOPPED = "TETHERING STOPPED";
    public static final String STATUS_RFID_NOTFOUND_HOST = "HOST NOT FOUND BY TCP";

    /**
     * Command names; handleCommand echoes any received name back as a status broadcast, and only
     * the two reconnect commands change state.
     */
    public static final String COMMAND_TEST = "TEST_COMMAND";
    public static final String COMMAND_STOP_AUTORECONNECT = "STOP_AUTORECONNECT";
    public static final String COMMAND_AUTORECONNECT = "AUTORECONNECT";

    public static final String RFID_INCREASE_ANTENNA_GAIN = "RFID_INCREASE_ANTENNA_GAIN";
    public static final String RFID_DECREASE_ANTENNA_GAIN = "RFID_DECREASE_ANTENNA_GAIN";
    public static final String RFID_GO_ACTIVE_MODE = "RFID_TURN_ON_ACTIVE_MODE";
    public static final String RFID_GO_ANSWER_MODE = "RFID_TURN_ON_ANSWER_MODE";

    /**
     * Created only when useBT or useTCP is set, and killAll stops only the ones whose flag is set.
     */
    private BTServices btServices;
    private TCPServices tcpServices;

    /**
     * Both values are replaced from the start extras; Bundle.getInt returns 0 for a missing key,
     * so an intent without RFIDBROADCASTMEMORY sets the memory to 0 rather than keeping 10000.
     */
    private int RFIDBroadcastType = 0;
    private int RFIDBROADCASTMEMORY = 10000;

    /**
     * Returned from every onStartCommand call, so the system restarts the service and delivers the
     * last intent again after the process is killed.
     */
    private final int START_TYPE = START_REDELIVER_INTENT;
    /**
     * Debug switch read from DataHolder in onCreate and again in onStartCommand; it gates logcat
     * output and the start toast.
     */
    private boolean D = false;
    private String MAC = "";
    private String Settings = "";
    private boolean useBT;
    private boolean useTCP;
    /**
     * Static, so it guards setup across repeated start intents to the same process; only killAll
     * resets it to false.
     */
    private static boolean running;
    /**
     * When true, a disabled adapter leads to a system request to enable Bluetooth instead of
     * stopping the service.
     */
    private boolean startBTProgammatically;

    /**
     * Written by command handling, startup and killAll, and read from the connection callbacks;
     * volatile so each callback sees the latest value.
     */
    private volatile boolean reconnectBTOnConnectionLost = true;
    private volatile boolean reconnectBTOnConnectionFailed = true;
    private volatile boolean reconnectTCPOnConnectionLost = true;
    private volatile boolean reconnectTCPOnConnectionFailed = true;

    public RFIDDevice_ZKRFID101 rfidDevice = new RFIDDevice_ZKRFID101();

    private static final String TAG = "RFIDService.java";

    /**
     * Registered in onCreate for adapter state changes and command intents, and unregistered first
     * thing in killAll.
     */
    private BroadcastReceiver rfidCommandsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // A missing state extra yields BluetoothAdapter.ERROR, which matches no case and
                // is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(BluetoothAdapter.ACTION_STATE_CHANGED + ":" + BluetoothAdapter.STATE_OFF + "STATE_OFF", "I", true);
                        // Adapter switched off while Bluetooth is in use: either the service stops
                        // or the user is asked to turn Bluetooth on again.
                        if (useBT == true) handleBluetoothStopped();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(BluetoothAdapter.ACTION_STATE_CHANGED + ":STATE_TURNING_OFF", "I", true);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(BluetoothAdapter.ACTION_STATE_CHANGED + ":STATE_ON", "I", true);
                        // Connects again when the adapter comes back on, for example after the
                        // enable request from handleBluetoothStopped, but only if no connection
                        // exists or is in progress and reconnect-on-failure is on, so one link is
                        // not opened twice.
                        if (useBT == true &&
                                btServices.isConnected() == false &&
                                btServices.isConnecting() == false &&
                                getBTReconnectionConnectionFailed() == true)
                        {
                            btServices.connectDevice(MAC);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(BluetoothAdapter.ACTION_STATE_CHANGED + ":STATE_TURNING_ON", "I", true);
                        break;
                }
            }
            else if (action.equals(COMMANDS_ACTION))
            {
                String commandName = intent.getStringExtra(EXTENDED_DATA_COMMAND);
                handleCommand(commandName);
            }
        }
    };

    /**
     * Broadcasts the command name first, then switches all four reconnect flags on or off
     * together; other names have no further effect.
     */
    private void handleCommand(String commandName)
    {
        broadcastMessage(commandName);

        if (commandName.contentEquals(COMMAND_AUTORECONNECT))
        {
            setBTReconnectionConnectionFailed(true);
            setBTReconnectionConnectionLost(true);
            setTCPReconnectionConnectionFailed(true);
            setTCPReconnectionConnectionLost(true);

            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(COMMANDS_ACTION + ":" + COMMAND_AUTORECONNECT, "I", true);
        }
        else if (commandName.contentEquals(COMMAND_STOP_AUTORECONNECT))
        {
            setBTReconnectionConnectionFailed(false);
            setBTReconnectionConnectionLost(false);
            setTCPReconnectionConnectionFailed(false);
            setTCPReconnectionConnectionLost(false);

            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(COMMANDS_ACTION + ":" + COMMAND_STOP_AUTORECONNECT, "I", true);
        }
        else if (commandName.contentEquals(RECONNECT_BLUETOOTH))
        {

        }
    }

    public boolean isStartBTProgammatically()
    {
        return startBTProgammatically;
    }

    public void setStartBTProgammatically(boolean startBTProgammatically)
    {
        this.startBTProgammatically = startBTProgammatically;
    }

    /**
     * Synchronized accessors for the four reconnect flags; the Bluetooth and TCP handlers consult
     * the failed flag after a failed attempt and the lost flag after a dropped link.
     */
    synchronized void setBTReconnectionConnectionLost(boolean reconnectBTOnConnectionLost)
    {
        this.reconnectBTOnConnectionLost = reconnectBTOnConnectionLost;
    }

    synchronized void setBTReconnectionConnectionFailed(boolean reconnectBTOnConnectionFailed)
    {
        this.reconnectBTOnConnectionFailed = reconnectBTOnConnectionFailed;
    }

    synchronized boolean getBTReconnectionConnectionLost()
    {
        return reconnectBTOnConnectionLost;
    }

    synchronized boolean getBTReconnectionConnectionFailed()
    {
        return reconnectBTOnConnectionFailed;
    }

    synchronized void setTCPReconnectionConnectionLost(boolean reconnectTCPOnConnectionLost)
    {
        this.reconnectTCPOnConnectionLost = reconnectTCPOnConnectionLost;
    }

    synchronized void setTCPReconnectionConnectionFailed(boolean reconnectTCPOnConnectionFailed)
    {
        this.reconnectTCPOnConnectionFailed = reconnectTCPOnConnectionFailed;
    }

    synchronized boolean getTCPReconnectionConnectionLost()
    {
        return reconnectTCPOnConnectionLost;
    }

    synchronized boolean getTCPReconnectionConnectionFailed()
    {
        return reconnectTCPOnConnectionFailed;
    }

    /**
     * Registers the receiver before any connection exists, so adapter and command broadcasts are
     * seen from the start; configuration itself waits for onStartCommand.
     */
    public void onCreate()
    {
        super.onCreate();
        registerReceivers();
        broadcastMessage(STATUS_SERVICE_CREATED);
        D = DataHolder.getInstance().isDebugMode();

        if (D == true) Toast.makeText(this, "Service started", Toast.LENGTH_LONG).show();
    }

    /**
     * All cleanup is delegated to killAll before the framework call.
     */
    public void onDestroy()
    {
        killAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Unregisters the receiver and clears the reconnect flags before stopping the links, so a lost
     * or failed callback fired during shutdown finds the flags off and does not start a new
     * connection.
     */
    private synchronized void killAll()
    {
        unregisterReceivers();
        broadcastMessage(STATUS_SERVICE_DESTROYED);

        running = false;
        btHandler = null;

        setBTReconnectionConnectionFailed(false);
        setBTReconnectionConnectionLost(false);
        setTCPReconnectionConnectionFailed(false);
        setTCPReconnectionConnectionLost(false);

        if (useBT) btServices.stop();
        if (useTCP) tcpServices.stop();

        // Closes the database that onStartCommand opened for the compiled statements.
        DataHolder.getInstance().getReadsHandler().closeDataBaseForCompiled();
    }

    /**
     * Reads the configuration from the intent extras only while running is false; later start
     * intents are ignored until killAll resets running.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        D = DataHolder.getInstance().isDebugMode();

        if (running == false)
        {
            running = true;
            Bundle extras = intent.getExtras();

            MAC = extras.getString("MAC");
            Settings = extras.getString("SETTINGS");
            useBT = extras.getBoolean("BT");
            useTCP = extras.getBoolean("TCP");
            startBTProgammatically = extras.getBoolean("STARTBT_PROG");

            // A single AUTORECONNECT extra sets all four reconnect flags; a missing extra reads as
            // false and disables reconnection.
            setBTReconnectionConnectionFailed(extras.getBoolean("AUTORECONNECT"));
            setBTReconnectionConnectionLost(extras.getBoolean("AUTORECONNECT"));
            setTCPReconnectionConnectionFailed(extras.getBoolean("AUTORECONNECT"));
            setTCPReconnectionConnectionLost(extras.getBoolean("AUTORECONNECT"));

            RFIDBROADCASTMEMORY = extras.getInt("RFIDBROADCASTMEMORY");
            RFIDBroadcastType = extras.getInt("RFIDBROADCASTTYPE");

            // The database and prepared statements are set up before any link is opened, because
            // read handling and log inserts from the connection callbacks use them.
            ManageRFIDReadsForTrasa manager = DataHolder.getInstance().getReadsHandler();
            manager.openDataBaseForCompiled();
            manager.prepareCompileStatementForNewReads();
            manager.prepareCompiledStatementForLogTable();

            // Hands the broadcast type and memory size from the extras to the reads handler, which
            // handleNewRead consults later.
            DataHolder.getInstance().getReadsHandler().setIsTagNewHandler(RFIDBroadcastType, RFIDBROADCASTMEMORY);

            if (useBT == true) setupBluetooth();
            if (useTCP == true)  setupTCP();
        }

        return START_TYPE;
    }

    /**
     * Checks in turn that Wi-Fi is on, that tethering is on and that the reader answers on TCP;
     * each failed check broadcasts its own status and calls stopSelf.
     */
    private synchronized void setupTCP()
    {
        if (D == true) Log.d(TAG, "Check if wifi on");
        if (NetworkingCommons.isWifiOn(this) == false)
        {
            broadcastMessage(STATUS_WIFI_STOPPED);
            stopSelf();
        }

        if (D == true) Log.d(TAG, "Check if hotspot set correctly");
        if (NetworkingCommons.isTetheringOn(this) == false)
        {
            broadcastMessage(STATUS_TETHERING_STOPPED);
            stopSelf();
        }

        if (D == true) Log.d(TAG, "Check rfid reachable by TCP");
        // The reader's host:port on the tethered network comes from the preference; the probe
        // waits at most 500 ms before reporting STATUS_RFID_NOTFOUND_HOST.
        String[] address = PreferenceManager.getDefaultSharedPreferences(this).getString("rfid_reader_address", "192.168.43.200:6000").split(":");
        if (NetworkingCommons.isReachableByTcp(address[0], Integer.parseInt(address[1]), 500) == false)
        {
            broadcastMessage(STATUS_RFID_NOTFOUND_HOST);
            stopSelf();
        }

        // The client is given tcpHandler, so its read and state events come back to the overrides
        // below.
        tcpServices = new TCPServices(tcpHandler, address[0], Integer.parseInt(address[1]));
        tcpServices.connectToServer();
    }

    /**
     * Builds the Bluetooth client with btHandler, checks the MAC format, and then either handles a
     * disabled adapter or starts connecting.
     */
    private void setupBluetooth()
    {
        if (D == true) Log.d(TAG, "create BTServices");
        // Serial Port Profile UUID
        btServices = new BTServices(btHandler, false, false, "00001101-0000-1000-8000-00805F9B34FB");

        if (D == true) Log.d(TAG, "check BluetoothAddress");
        if (btServices.checkBluetoothAddress(MAC) == false)
        {
            broadcastMessage(STATUS_WRONG_MAC);
            stopSelf();
        }

        if (D == true) Log.d(TAG, "check Bluetooth enabled");
        if (btServices.isBluetoothEnabled() == false)
        {
            // When the adapter is off at start, any later connection comes from the STATE_ON
            // branch of the receiver once Bluetooth is enabled.
            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled("Bluetooth off on start", "I", true);
            handleBluetoothStopped();
        }
        else
        {
            if (D == true) Log.d(TAG, "connect to device");
            btServices.connectDevice(MAC);
        }
    }

    private void registerReceivers()
    {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(COMMANDS_ACTION);

        // From API 33 the receiver is registered as not exported, so COMMANDS_ACTION is accepted
        // only from this app, while system broadcasts such as adapter state changes still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(rfidCommandsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(rfidCommandsReceiver, filter);
        }
    }

    private void unregisterReceivers()
    {
        // Must pair with the single registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(rfidCommandsReceiver);
    }

    private void broadcastMessage(String info)
    {
        Intent intent_informProgressActivity = new Intent(
                BROADCAST_ACTION).putExtra(EXTENDED_DATA_STATUS, info);
        // Limiting the intent to this package keeps status messages inside the app.
        intent_informProgressActivity.setPackage(getPackageName());

        sendBroadcast(intent_informProgressActivity);
    }

    private void broadcastRFIDRead(String data)
    {
        // Same action as status messages, but the hex tag data goes under EXTENDED_RFIDREAD_DATA.
        Intent intent_informProgressActivity = new Intent(
                BROADCAST_ACTION).putExtra(EXTENDED_RFIDREAD_DATA, data);
        intent_informProgressActivity.setPackage(getPackageName());

        sendBroadcast(intent_informProgressActivity);
    }

    private void workSimulation()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int aa = 0;

                while (aa < 10)
                {
                    try
                    {
                        Thread.sleep(6000);
                        broadcastMessage(aa + "");
                        aa++;
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Called when Bluetooth is found off, either at setup or from the adapter state receiver.
     */
    public void handleBluetoothStopped()
    {
        if (startBTProgammatically == false)
        {
            stopRFIDService(RFIDService.STATUS_BLUETOOTH_STOPPED);
        }
        else
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // A new-task flag is needed because the request activity is started from a service
            // context rather than an activity.
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(enableBtIntent);
        }
    }

    /**
     * Broadcasts the reason before stopping, so listeners learn why the service went away.
     */
    private void stopRFIDService(String mess)
    {
        broadcastMessage(mess);
        stopSelf();
    }

    /**
     * Worker thread started once for each buffer delivered by either handler; gotBy records the
     * source protocol, "BT" or "TCP", for the reads handler.
     */
    private class handleReadBufRunnable extends Thread
    {
        CircularArrayList<Byte> readBuf;
        int byteCount;
        String gotBy;

        public handleReadBufRunnable(CircularArrayList<Byte> readBuf, int byteCount, String from)
        {
            this.readBuf = readBuf;
            this.byteCount = byteCount;
            this.gotBy = from;
        }

        @Override
        public void run()
        {
            handleReadBuf(this.readBuf, this.byteCount, this.gotBy);
        }

        private void handleReadBuf(CircularArrayList<Byte> readBuf, int bytes, String from)
        {
            try
            {
                // Extracts one message from the shared buffer and turns it into a hex string;
                // handleNewRead stores it and returns whether it counts as new, and only then is
                // it broadcast.
                byte[] data = RFIDDevice_ZKRFID101.getMessageFromBuffer(readBuf);
                String dataString = BooleanCommons.byteToHexString(data);

                boolean gotNew = DataHolder.getInstance().getReadsHandler().handleNewRead(dataString, from);

                if (gotNew == true) broadcastRFIDRead(dataString);
            }
            catch (RuntimeException e)
            {
                StackTraceElement st = e.getStackTrace()[0];
                String msg = "RUNTIME EXCEPTION ERROR:" + st.getClassName() + "/" + st.getMethodName() + ":" + st.getLineNumber();

                if (D) Log.d(TAG, msg);
                if (D) e.printStackTrace();

                DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(msg, "E", true);
            }
            catch (Exception e)
            {
                StackTraceElement st = e.getStackTrace()[0];
                // Checked exceptions also append their message, when present, and always print the
                // stack trace.
                String msg = "RUNTIME Exception:" + st.getClassName() + "/" + st.getMethodName() + ":" + st.getLineNumber() + (e.getMessage() == null ? "" : e.getMessage());

                if (D) Log.d(TAG, msg);

                DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(msg, "E", true);
                e.printStackTrace();
            }
        }
    }

    /**
     * TCP callbacks; the protocol field tags reads and prefixes status broadcasts, giving for
     * example "TCP-CONNECTED".
     */
    private TCPServicesHandler tcpHandler = new TCPServicesHandler()
    {
        private String protocol = "TCP";

        @Override
        protected void doOnMessageRead(CircularArrayList<Byte> buf, int byteCount)
        {
            super.doOnMessageRead(buf, byteCount);
            new handleReadBufRunnable(buf, byteCount, protocol).start();
        }

        @Override
        protected void doOnConnectionFailed()
        {
            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled("TCP CONNECTION FAILED", "I", true);
            broadcastMessage(protocol + "-" + "CONNECTION FAILED");

            // Retries at once, with no delay in this code, whenever reconnect-on-failure is on.
            if (getTCPReconnectionConnectionFailed() == true)
            {
                tcpServices.connectToServer();
            }
        }

        @Override
        protected void doOnConnectionLost()
        {
            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled("TCP CONNECTION LOST", "I", true);
            broadcastMessage(protocol + "-" + "CONNECTION LOST");

            // A dropped link is reopened only while the connection-lost flag is on;
            // COMMAND_STOP_AUTORECONNECT and killAll turn it off.
            if (getTCPReconnectionConnectionLost() == true)
            {
                tcpServices.connectToServer();
            }
        }

        @Override
        protected void doOnStateConnected()
        {
            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled("TCP CONNECTED", "I", true);
            broadcastMessage(protocol + "-" + "CONNECTED");
            super.doOnStateConnected();
        }

        @Override
        protected void doOnStateConnecting()
        {
            broadcastMessage(protocol + "-" + "CONNECTING");
            super.doOnStateConnecting();
        }
    };

    /**
     * Bluetooth callbacks, built with the service as context; they mirror the TCP handler but
     * reconnect with the stored MAC.
     */
    private BTServicesHandler btHandler = new BTServicesHandler(this)
    {
        private String protocol = "BT";
        // Counts consecutive failed attempts and goes back to 0 on each successful connection.
        private int failedCounter = 0;

        @Override
        protected void doOnMessageRead(CircularArrayList<Byte> buf, int byteCount)
        {
            super.doOnMessageRead(buf, byteCount);
            new handleReadBufRunnable(buf, byteCount, protocol).start();
        }

        @Override
        protected void doOnConnectionFailed()
        {
            // With the limit of 2, failures one and two are logged, the third and later ones are
            // only broadcast, and the count starts over after doOnStateConnected.
            failedCounter++;
            // only the first consecutive failures go to the log table
            if (failedCounter <= 2)
            {
                DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled("BT CONNECTION FAILED", "I", true);
            }
            broadcastMessage(protocol + "-" + "CONNECTION FAILED");

            // With reconnect-on-failure on, each failure starts a new attempt at once.
            if (getBTReconnectionConnectionFailed() == true)
            {
                btServices.connectDevice(MAC);
            }
        }

        @Override
        protected void doOnConnectionLost()
        {
            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled("BT CONNECTION LOST", "I", true);
            broadcastMessage(protocol + "-" + "CONNECTION LOST");

            if (getBTReconnectionConnectionLost() == true)
            {
                // Reconnects to the same MAC given in the start extras.
                btServices.connectDevice(MAC);
            }
        }

        @Override
        protected void doOnStateConnected()
        {
            // Clears the failure count so the next run of failures is logged again.
            failedCounter = 0;
            DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled("BT CONNECTED", "I", true);
            broadcastMessage(protocol + "-" + "CONNECTED");
            super.doOnStateConnected();
        }

        @Override
        protected void doOnStateConnecting()
        {
            broadcastMessage(protocol + "-" + "CONNECTING");
            super.doOnStateConnecting();
        }

        @Override
        protected void doOnStateNone()
        {
            super.doOnStateNone();
        }
    };
}
