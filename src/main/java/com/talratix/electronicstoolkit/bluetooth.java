/*
 * Drives a Bluetooth serial terminal. onStart restores the saved prefix, suffix and slider range
 * and, when not connected, gets the adapter and wires the device button, which starts discovery
 * and lists each found device as "name\naddress". Tapping a row runs ConnectBT, which opens an
 * RFCOMM socket off the UI thread and, on success, starts a reader thread that splits input on
 * newlines and swaps the device list for the terminal view. Four tab buttons switch the container
 * between terminal, toggle, slider and options layouts, and each outgoing payload is sent as
 * begstr + payload + endstr. Connection state sits in static fields shared with ConnectBT; onStop
 * saves the settings, disconnects and interrupts the reader.
 */
package com.talratix.electronicstoolkit;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class bluetooth extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher {

    /**
     * Set in onStart and again in ConnectBT.doInBackground; Disconnect sets it back to null.
     */
    static BluetoothAdapter myBluetooth = null;
    /**
     * The socket every write goes through; writes are skipped while it is null, and Disconnect
     * closes it and sets it to null.
     */
    static BluetoothSocket btSocket = null;
    /**
     * Set true only after a successful connect in onPostExecute and cleared in Disconnect; while
     * true, onStart skips the device setup.
     */
    private static boolean isBtConnected = false;
    static Set pairedDevices;
    /**
     * Each entry is "name\naddress", and the list view's adapter is built on this list; it is
     * replaced with an empty one on each device-button press and in Disconnect.
     */
    ArrayList<String> arrayOfFoundBTDevices = new ArrayList<String>();
    /**
     * Written by the list click listener and read by ConnectBT.doInBackground to find the remote
     * device.
     */
    static String address = null;
    private static ProgressDialog progress;
    LinearLayout container;
    BroadcastReceiver mReceiver;
    /**
     * First line of the chosen list entry, shown before every terminal line.
     */
    static String deviceName = "";

    View rootView;

    //Serial Port Profile UUID
    static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    Button btnPaired;
    ListView devicelist;

    /**
     * Full text of the chosen list entry; onPostExecute takes its first line as deviceName.
     */
    static String selectedFromList = "name";

    /**
     * Holds this fragment for the list click listener, inside which "this" is the listener, so
     * ConnectBT can be given the fragment.
     */
    private bluetooth cnt;


    //bluetooth vars
    String truestring = "1";
    /**
     * Payload of the toggle's off state; truestring is the payload of its on state.
     */
    String falsestring = "0";
    /**
     * Column of terminal lines inside the terminal layout; addText appends to it.
     */
    LinearLayout terminal;
    /**
     * Index into ids of the active tab: 0 terminal, 1 toggle, 2 slider, 3 options; onClick uses it
     * to choose what to send.
     */
    int selected = 0;
    /**
     * endstr and begstr wrap every outgoing payload; they come from the options fields and are
     * saved in the "bluetooth" preferences.
     */
    String endstr = "";
    String begstr = "";
    /**
     * Maximum of the slider's SeekBar, read from the options field in3 and saved under "sr".
     */
    int sliderrange = 255;
    /**
     * State of the toggle; each press flips it, then sends and shows it.
     */
    boolean buttonOn = false;
    /**
     * Set when the device has no adapter, so the device button does nothing.
     */
    boolean noAdapter = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){//when the fragment is made, the onCreateView will be called
        rootView = inflater.inflate(R.layout.fragment_bluetooth, container, false);

        if(getActivity() != null)
            getActivity().setTitle(R.string.title_bluetooth);

        mTools.loadToolbar(rootView); // loads the toolbar

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Stored here for the list click listener, which hands it to ConnectBT.
        cnt = this;


        // Restores begstr, endstr and sliderrange before any layout shows them.
        load();




        // Disconnect in onStop clears isBtConnected, so a restart normally runs this setup again.
        if(!isBtConnected) {
            container = rootView.findViewById(R.id.container);
            btnPaired = rootView.findViewById(R.id.button);
            devicelist = rootView.findViewById(R.id.listView);


            myBluetooth = BluetoothAdapter.getDefaultAdapter();
            // noAdapter keeps the paired button from starting discovery.
            if (myBluetooth == null) {
                //Show a message that the device has no bluetooth adapter
                if(getContext() != null)
                    Toast.makeText(getContext().getApplicationContext(), R.string.bluetooth_not_available, Toast.LENGTH_LONG).show();
                noAdapter = true;

            } else if (!myBluetooth.isEnabled()) {
                //Ask to the user turn the bluetooth on

                try {
                    Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(turnBTon, 1);
                } catch (Exception ignored) {
                    // Fallback when the enable request cannot be started: turns the adapter on
                    // directly; a failure here is ignored as well.
                    try {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        mBluetoothAdapter.enable();
                    }catch (Exception ignored2){}
                }

            }

            btnPaired.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!noAdapter) {
                        // A fresh list each press, so devices from an earlier scan are not kept.
                        arrayOfFoundBTDevices = new ArrayList<String>();
                        pairedDevicesList();
                    }
                }
            });
        }


    }


    @Override
    public void onStop(){
        super.onStop();
        save();
        Disconnect();
        if(workerThread != null)
            workerThread.interrupt();
    }


    private AdapterView.OnItemClickListener myListClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView av, View v, int position, long id)
        {
            // Get the device MAC address, the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // Row text is the "name\naddress" entry, so the last 17 characters are the address in
            // its colon-separated form.
            address = info.substring(info.length() - 17);
            selectedFromList = av.getItemAtPosition(position).toString();

            // Connect to the selected device
            ConnectBT temp = new ConnectBT();
            // fragment must be set before execute, as every ConnectBT callback uses it.
            temp.fragment = cnt;
            temp.execute();
        }
    };
    private void pairedDevicesList()
    {
        // The bonded set is stored in pairedDevices; the list shown is filled by discovery
        // instead.
        pairedDevices = myBluetooth.getBondedDevices();


        displayListOfFoundDevices();
    }


    private void displayListOfFoundDevices() {
        myBluetooth.startDiscovery();
        // An earlier receiver is unregistered first, so repeated presses never leave more than one
        // registered.
        if (mReceiver != null && getContext() != null)
            getContext().unregisterReceiver(mReceiver);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(BluetoothDevice.ACTION_FOUND.equals(action)){
                    // Discovery has found a device. Get the BluetoothDevice
                    // object and its info from the Intent.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices without a name are skipped, and so is a name already listed, even
                    // one with a different address, since only the first line of each entry is
                    // compared.
                    boolean shouldadd = false;
                    if(device.getName() != null)
                        shouldadd = true;
                    for(int i = 0; i < arrayOfFoundBTDevices.size(); i++){
                        String[] parts = arrayOfFoundBTDevices.get(i).split("\\r?\\n");
                        if(parts[0].equals(device.getName())){
                            shouldadd = false;
                        }
                    }
                    if(shouldadd){
                        arrayOfFoundBTDevices.add(device.getName() + "\n" + device.getAddress());
                        try {
                            if(getActivity() != null) {
                                // The adapter is rebuilt on each new device so the list shows the
                                // whole current contents of arrayOfFoundBTDevices.
                                ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, arrayOfFoundBTDevices);
                                devicelist.setAdapter(adapter);
                                devicelist.setOnItemClickListener(myListClickListener);
                            }
                        }catch (Exception ignored){}
                    }
                }
            }
        };
        try {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            if(getContext() != null)
                getContext().registerReceiver(mReceiver, filter);
        }catch (Exception e){
        }

    }

    /**
     * Static so it holds no implicit fragment reference. The field fragment must be set before
     * execute(), because every callback dereferences it.
     */
    private static class ConnectBT extends AsyncTask<Void, Void, Void>
    {
        /**
         * Stays true unless connecting throws an IOException.
         */
        private boolean ConnectSuccess = true;
        private bluetooth fragment;

        @Override
        protected void onPreExecute()
        {
            // progress is static, so onPostExecute can dismiss it on any of its paths.
            progress = ProgressDialog.show(mTools.context, fragment.getString(R.string.connecting), fragment.getString(R.string.please_wait));  //show a progress dialog
        }

        @Override
        protected Void doInBackground(Void... devices) //while the progress dialog is shown, the connection is done in background
        {
            try
            {
                // Connects only when there is no socket or no connection yet; otherwise the
                // existing socket is kept.
                if (btSocket == null || !isBtConnected)
                {
                    myBluetooth = BluetoothAdapter.getDefaultAdapter();//get the mobile bluetooth device
                    BluetoothDevice dispositivo = myBluetooth.getRemoteDevice(address);//gets the remote device by its address
                    btSocket = dispositivo.createInsecureRfcommSocketToServiceRecord(myUUID);//create a RFComm (Serial Port Service) connection
                    // Discovery is cancelled before connect, since a running discovery slows down
                    // connection attempts.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    btSocket.connect();//start connection
                }
            }
            catch (IOException e)
            {
                ConnectSuccess = false;//if the try failed, you can check the exception here
                // A failed socket is closed so it holds no RFCOMM channel; btSocket still refers
                // to it until Disconnect.
                try { if (btSocket != null) btSocket.close(); } catch (IOException ignored) {}
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) //after the doInBackground, it checks if everything went fine
        {
            super.onPostExecute(result);
            // The screen was left while connecting: onStop has disconnected, and its next start
            // sets up again.
            if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                progress.dismiss();
                return;
            }

            if (!ConnectSuccess)
            {
                msg(fragment.getString(R.string.connection_failed));
            }
            else
            {
                msg(fragment.getString(R.string.connected));
                isBtConnected = true;
                deviceName = selectedFromList.split("\\r?\\n")[0];

                // Runs on the UI thread, so the Handler made inside beginListenForData posts
                // received lines back to this thread.
                fragment.beginListenForData();
                // Don't forget to unregister the ACTION_FOUND receiver.
                if(fragment.getContext() != null)
                    fragment.getContext().unregisterReceiver(fragment.mReceiver);
                // Set to null so Disconnect does not unregister it a second time, which would
                // throw.
                fragment.mReceiver = null;



                // The device list is replaced by the terminal layout, whose send button gets this
                // fragment as listener.
                fragment.container.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) fragment.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                if(inflater == null)
                    return;
                View rowView = inflater.inflate(R.layout.bluetoothterminal, fragment.container, false);
                fragment.container.addView(rowView);

                fragment.terminal = fragment.rootView.findViewById(R.id.terminal);
                fragment.rootView.findViewById(R.id.sendbutton).setOnClickListener(fragment);

                fragment.setButtonListeners();
                // Marks the terminal tab and sets selected to 0, so the send button takes the
                // terminal path in onClick.
                fragment.setSelected(R.id.ub1);
            }
            progress.dismiss();
        }
    }




    /**
     * Each call finds ub1 to ub4 under rootView as it is now and makes this fragment their
     * listener; it runs after every layout swap.
     */
    private void setButtonListeners(){
        rootView.findViewById(R.id.ub1).setOnClickListener(this);
        rootView.findViewById(R.id.ub2).setOnClickListener(this);
        rootView.findViewById(R.id.ub3).setOnClickListener(this);
        rootView.findViewById(R.id.ub4).setOnClickListener(this);
    }


    /**
     * Closes the socket, resets all shared connection state, unregisters the discovery receiver
     * and puts a fresh fragment_bluetooth layout in the container; a failed close only shows
     * "Error".
     */
    private void Disconnect()
    {
        if (btSocket!=null) //If there is a socket
        {
            try
            {
                btSocket.close(); //close connection
            }
            catch (IOException e)
            { msg("Error");}
        }
        // myBluetooth is cleared too, and the next onStart fetches the adapter again.
        myBluetooth = null;
        btSocket = null;
        isBtConnected = false;
        arrayOfFoundBTDevices = new ArrayList<String>();
        if (mReceiver != null && getContext() != null)
            getContext().unregisterReceiver(mReceiver);
        mReceiver = null;


        container.removeAllViews();

        if(getContext() == null)
            return;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if(inflater != null){
            View rowView = inflater.inflate(R.layout.fragment_bluetooth, container, false);
            container.addView(rowView);
        }
    }

    // fast way to call Toast
    private static void msg(String s)
    {
        try {

            Toast.makeText(mTools.context.getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }catch (Exception e){

        }
    }


    // buttons
    int[] ids = {R.id.ub1, R.id.ub2, R.id.ub3, R.id.ub4};
    /**
     * Marks only the button whose id equals selector and stores its index; an id not in ids
     * deselects all four and leaves selected unchanged.
     */
    public void setSelected(int selector){
        for(int i = 0; i < ids.length; i++){
            if(ids[i] == selector){
                rootView.findViewById(ids[i]).setSelected(true);
                selected = i;
            }else{
                rootView.findViewById(ids[i]).setSelected(false);
            }
        }
    }


    @Override
    public void onClick(View v) {

        if(getContext() == null)
            return;
        if(getActivity() == null)
            return;

        // Tab buttons swap the container's content; any other clicked view is the send button of
        // the terminal or toggle layout and falls through to the final branch.
        if(v.getId() == ids[0]){
            container.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            if(inflater == null)
                return;
            View rowView = inflater.inflate(R.layout.bluetoothterminal, container, false);
            container.addView(rowView);
            terminal = rootView.findViewById(R.id.terminal);
            setSelected(v.getId());

            rootView.findViewById(R.id.sendbutton).setOnClickListener(this);
            ((ScrollView)getActivity().findViewById(R.id.terminalscroll)).fullScroll(View.FOCUS_DOWN);
            setButtonListeners();
        }else if(v.getId() == ids[1]){
            container.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            if(inflater == null)
                return;
            View rowView = inflater.inflate(R.layout.bluetoothbutton, container, false);
            container.addView(rowView);
            setSelected(v.getId());

            rootView.findViewById(R.id.sendbutton).setOnClickListener(this);


            // The toggle area gets the container's height minus 80 pixels.
            LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, container.getHeight() - 80);

            rootView.findViewById(R.id.butrel).setLayoutParams(temp);
            setButtonListeners();
        }else if(v.getId() == ids[2]){
            container.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            if(inflater == null)
                return;
            View rowView = inflater.inflate(R.layout.bluetoothslider, container, false);
            container.addView(rowView);
            // In the slider layout the SeekBar uses the id sendbutton, so it gets a change
            // listener, not a click listener, and its maximum is sliderrange.
            setSelected(v.getId());

            ((SeekBar)rootView.findViewById(R.id.sendbutton)).setOnSeekBarChangeListener(this);
            ((SeekBar)rootView.findViewById(R.id.sendbutton)).setMax(sliderrange);
            setButtonListeners();
        }else if(v.getId() == ids[3]){
            container.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            if(inflater == null)
                return;
            // After inflating, the three fields are filled from endstr, begstr and sliderrange
            // before each gets this fragment as TextWatcher, so filling them does not run
            // afterTextChanged.
            View rowView = inflater.inflate(R.layout.bluetoothoptions, container, false);
            container.addView(rowView);
            setSelected(v.getId());

            ((EditText)rootView.findViewById(R.id.in1)).setText(endstr);

            ((EditText)rootView.findViewById(R.id.in1)).addTextChangedListener(this);

            ((EditText)rootView.findViewById(R.id.in2)).setText(begstr);

            ((EditText)rootView.findViewById(R.id.in2)).addTextChangedListener(this);

            ((EditText)rootView.findViewById(R.id.in3)).setText(sliderrange + "");

            ((EditText)rootView.findViewById(R.id.in3)).addTextChangedListener(this);

            setButtonListeners();
        }else {

            // send keeps this value only when selected is neither 0 nor 1.
            String send = "null";




            if(selected == 0){
                // Terminal tab: the typed text is wrapped, echoed with the "<-" marker, then the
                // field is cleared.
                send = begstr + ((EditText)rootView.findViewById(R.id.edittext)).getText().toString() + endstr;
                addText(send, 0);
                ((EditText)rootView.findViewById(R.id.edittext)).setText("");
            }else if(selected == 1){
                buttonOn = !buttonOn;
                ((ImageButton)rootView.findViewById(R.id.sendbutton)).setImageResource(butImages[buttonOn ? 1 : 0]);

                // Example: with begstr "L" and endstr ";", switching on sends "L1;" and switching
                // off sends "L0;".
                send = begstr + (buttonOn ? truestring : falsestring) + endstr;


            }



            // Without a socket nothing is written, though the terminal echo has already been
            // added.
            if (btSocket != null)
            {
                try
                {
                    // getBytes uses the platform default charset, and the write runs on the UI
                    // thread.
                    btSocket.getOutputStream().write(send.getBytes());
                }
                catch (IOException e)
                {
                    msg("Error");
                }
            }
        }
    }

    /**
     * Index 0 is shown while the toggle is off, index 1 while it is on.
     */
    int[] butImages = {R.drawable.power_off, R.drawable.power_on};

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        ((TextView)rootView.findViewById(R.id.t1)).setText(i + "");
        if (btSocket != null)
        {
            try
            {
                btSocket.getOutputStream().write((begstr + i + endstr).getBytes());
            }
            catch (IOException e)
            {
                msg("Error");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        endstr = ((EditText)rootView.findViewById(R.id.in1)).getText().toString();
        begstr = ((EditText)rootView.findViewById(R.id.in2)).getText().toString();

        try{
            sliderrange = Integer.parseInt(((EditText)rootView.findViewById(R.id.in3)).getText().toString());
        }catch (Exception e){
            sliderrange = 255;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Starts a thread that polls the socket, appends bytes to readBuffer until a newline, then
     * posts the line to addText as incoming. Example: receiving "OK\n" fills 'O','K', then byte 10
     * makes data "OK" and resets the position to 0. A carriage return before the newline stays in
     * the line, and bytes past 1024 without a newline are dropped.
     */
    void beginListenForData()
    {
        final Handler handler = new Handler();
        final byte delimiter = 10; //This is the ASCII code for a newline character

        stopWorker = false;
        readBufferPosition = 0;
        readBuffer = new byte[1024];
        // Captured so the thread keeps reading this socket even after Disconnect sets btSocket to
        // null.
        final BluetoothSocket socket = btSocket;
        workerThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Ends when onStop interrupts the thread or a read throws; errors from available()
                // only count as no data.
                while(!Thread.currentThread().isInterrupted() && !stopWorker)
                {
                    try
                    {

                        int bytesAvailable = 0;
                        try{
                            bytesAvailable = socket.getInputStream().available();
                        }catch (Exception e){

                        }
                        if(bytesAvailable > 0)
                        {
                            byte[] packetBytes = new byte[bytesAvailable];
                            // read may give fewer bytes than available reported
                            if((bytesAvailable = socket.getInputStream().read(packetBytes)) != -1)
                            {
                                for(int i=0;i<bytesAvailable;i++)
                                {
                                    byte b = packetBytes[i];
                                    if(b == delimiter)
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {

                                                addText(data, 1);
                                            }
                                        });
                                    }
                                    else if(readBufferPosition < readBuffer.length)
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                    }
                    catch (IOException ex)
                    {
                        stopWorker = true;
                    }
                }
            }
        });

        workerThread.start();
    }



    /**
     * t 0 marks an outgoing line "<-", anything else an incoming "->"; e.g. deviceName "Dev" and
     * incoming "OK" show "Dev->OK". Any exception is swallowed.
     */
    private void addText(String data, int t){
        try{
            TextView temp = new TextView(getContext());
            temp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            temp.setTextSize(24);
            temp.setTextColor(mTools.getColor(R.attr.text));
            String prestring = t == 0 ? "<-" : "->";
            temp.setText(deviceName + prestring + data);

            // Removing the oldest line once more than 50 exist keeps the terminal at most 51
            // lines.
            if(terminal.getChildCount() > 50)
                terminal.removeViewAt(0);

            terminal.addView(temp);
            if(selected == 0){
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {

                        if(getActivity() == null || getActivity().findViewById(R.id.terminalscroll) == null)
                            return;
                        ((ScrollView)getActivity().findViewById(R.id.terminalscroll)).fullScroll(View.FOCUS_DOWN);
                    }
                };
                // The scroll waits 100 ms so it runs after the new line is laid out, and only on
                // the terminal tab.
                handler.postDelayed(r, 100);

            }
        }catch (Exception e){

        }
    }




    public void load(){
        if(getContext() == null)
            return;
        // Mode 0 is Context.MODE_PRIVATE; the defaults are empty strings and 255.
        SharedPreferences settings = getContext().getSharedPreferences("bluetooth", 0);
        endstr = settings.getString("endstr", "");
        begstr = settings.getString("begstr", "");
        sliderrange = settings.getInt("sr", 255);
    }

    public void save(){
        if(getContext() == null)
            return;
        SharedPreferences.Editor editor = getContext().getSharedPreferences("bluetooth", 0).edit();
        editor.putString("endstr", endstr);
        editor.putString("begstr", begstr);
        editor.putInt("sr", sliderrange);
        // apply writes in the background without blocking onStop.
        editor.apply();
    }



    // bluetooth stuff

    Thread workerThread;
    /**
     * Bytes of the line being received, up to 1024; readBufferPosition counts how many are filled.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Set by the reader loop on an IOException and cleared when beginListenForData starts a new
     * reader.
     */
    boolean stopWorker;
}
