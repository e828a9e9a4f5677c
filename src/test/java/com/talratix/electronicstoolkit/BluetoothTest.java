/*
 * Robolectric tests of the Bluetooth terminal tool for a user who owns pro. Each test opens the
 * app through App, taps tile 32, and then drives discovery, connection and the terminal with
 * shadow devices. What the app writes is read from the shadow socket's output sink, and replies go
 * in through its input feeder. bluetooth.btSocket is a static the app and tests share, and stop
 * and start call the activity lifecycle directly to check disconnection and the saved options.
 */
package com.talratix.electronicstoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.PaidUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

/**
 * The Bluetooth terminal (a pro tool) for a paid user, with Robolectric's Bluetooth adapter,
 * device and socket as the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private Main main;

    @After
    public void tearDown() {
        // Emptying the owned purchases means the next app start finds no purchase.
        PaidUser.clear();
        if (main != null)
            stop(); // leaves no connection behind for the next test
    }

    private void stop() {
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        // The one-second idle lets work posted by onStop run, including tasks delayed up to that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void start() {
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app for a user who bought pro and taps the Bluetooth terminal tile. */
    private void open() throws Exception {
        // The default adapter is null when support was turned off, as in the first test; then only
        // the enable step is skipped.
        if (BluetoothAdapter.getDefaultAdapter() != null)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PaidUser.buy();
        main = App.start();
        // Pro status arrives after start, so the tile is tapped only once hasProVersion is set.
        App.waitFor(() -> main.aLib.hasProVersion);
        App.clickTile(main, 32);
    }

    /** Lists the devices and lets discovery find HC-05 twice and a device without a name. */
    private ListView discover() {
        // R.id.button is the Devices button; pressing it first lets the app take the ACTION_FOUND
        // broadcasts sent next.
        main.findViewById(R.id.button).performClick();
        BluetoothDevice hc05 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(hc05).setName("HC-05");
        for (BluetoothDevice d : new BluetoothDevice[]{hc05, ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"), hc05})
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        // idle delivers the three broadcasts before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.listView);
    }

    private void connect() {
        ListView list = discover();
        // Row 0 is HC-05, the only device listed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        App.waitFor(() -> main.findViewById(R.id.terminal) != null);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** What the app has written to the device since the last call. */
    private static String sent() throws Exception {
        // The sink keeps written bytes; reading exactly available() of them consumes those bytes,
        // so each call returns only text written since the last one.
        InputStream in = shadowOf(bluetooth.btSocket).getOutputStreamSink();
        byte[] b = new byte[in.available()];
        in.read(b);
        return new String(b);
    }

    private LinearLayout terminal() {
        return main.findViewById(R.id.terminal);
    }

    private String row(int i) {
        return ((TextView) terminal().getChildAt(i)).getText().toString();
    }

    @Test
    public void withoutAnAdapterItSaysSoAndTheButtonDoesNothing() throws Exception {
        // With support off, the default adapter is null for this test.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open();

        assertEquals("Bluetooth is not available on this device", ShadowToast.getTextOfLatestToast());
        assertNull(discover().getAdapter());
    }

    @Test
    public void aDiscoveredDeviceIsListedOnceAndAClickConnectsToIt() throws Exception {
        open();
        ListView list = discover();
        // One entry: the repeated HC-05 is merged and the unnamed device is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("HC-05\n00:11:22:33:44:55", ((TextView) list.getChildAt(0)).getText().toString());

        // A disabled adapter makes the attempt fail; the toast is awaited because the result comes
        // from a background thread.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        list.performItemClick(list.getChildAt(0), 0, 0);
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.terminal));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        list.performItemClick(list.getChildAt(0), 0, 0);
        App.waitFor(() -> main.findViewById(R.id.terminal) != null);
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertTrue(bluetooth.btSocket.isConnected());
        assertEquals("00:11:22:33:44:55", bluetooth.btSocket.getRemoteDevice().getAddress());
        // ub1, the text terminal mode, is the one selected after connecting.
        assertTrue(main.findViewById(R.id.ub1).isSelected());
    }

    @Test
    public void theTerminalSendsFramedTextAndShowsEachReceivedLine() throws Exception {
        // The "<" and ">" are stored before open, so the terminal frames sent text with them.
        RuntimeEnvironment.getApplication().getSharedPreferences("bluetooth", 0).edit()
                .putString("begstr", "<").putString("endstr", ">").commit();
        open();
        connect();

        ((EditText) main.findViewById(R.id.edittext)).setText("hi");
        click(R.id.sendbutton);
        assertEquals("<hi>", sent());
        assertEquals("", text(R.id.edittext));
        // A sent row is the device name, "<-" and the framed text.
        assertEquals("HC-05<-<hi>", row(0));

        // Bytes up to a newline become one row marked "->".
        shadowOf(bluetooth.btSocket).getInputStreamFeeder().write("ok\n".getBytes());
        App.waitFor(() -> terminal().getChildCount() == 2);
        assertEquals("HC-05->ok", row(1));
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 60; i++)
            lines.append("l").append(i).append("\n");
        shadowOf(bluetooth.btSocket).getInputStreamFeeder().write(lines.toString().getBytes());
        App.waitFor(() -> row(terminal().getChildCount() - 1).equals("HC-05->l59"));
        // Rows were hi, ok and l0-l59, 62 in all; keeping the newest 51 drops 11 (hi, ok, l0-l8),
        // so l9 comes first.
        assertEquals(51, terminal().getChildCount());
        assertEquals("HC-05->l9", row(0));
    }

    @Test
    public void theButtonAndSliderSendTheirValuesAndTheOptionsAreKept() throws Exception {
        open();
        connect();
        click(R.id.ub2);
        ImageButton button = main.findViewById(R.id.sendbutton);
        // In button mode the first press sends "1" and shows power_on, and the next sends "0" and
        // shows power_off.
        click(R.id.sendbutton);
        assertEquals("1", sent());
        assertEquals(R.drawable.power_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        click(R.id.sendbutton);
        assertEquals("0", sent());
        assertEquals(R.drawable.power_off, shadowOf(button.getDrawable()).getCreatedFromResId());

        // In the options, in2 is the prefix and in1 the suffix, so progress 42 sends "#42;", and
        // in3 sets the slider maximum to 100.
        click(R.id.ub4);
        ((EditText) main.findViewById(R.id.in1)).setText(";");
        ((EditText) main.findViewById(R.id.in2)).setText("#");
        ((EditText) main.findViewById(R.id.in3)).setText("100");
        click(R.id.ub3);
        SeekBar slider = main.findViewById(R.id.sendbutton);
        assertEquals(100, slider.getMax());
        slider.setProgress(42);
        assertEquals("#42;", sent());
        assertEquals("42", text(R.id.t1));

        click(R.id.ub4);
        ((EditText) main.findViewById(R.id.in3)).setText("");
        stop();
        start();
        connect();
        click(R.id.ub4);
        assertEquals(";", text(R.id.in1));
        assertEquals("#", text(R.id.in2));
        assertEquals("255", text(R.id.in3));
    }

    @Test
    public void stoppingTheScreenDisconnectsAndPutsTheDeviceListBack() throws Exception {
        open();
        connect();
        BluetoothSocket socket = bluetooth.btSocket;
        shadowOf(socket).getInputStreamFeeder().write("ok\n".getBytes());
        App.waitFor(() -> terminal().getChildCount() == 1);
        stop(); // while the new row's scroll is still pending
        // Stopping closes the socket, clears the static, removes the terminal and restores the
        // Devices button.
        assertFalse(socket.isConnected());
        assertNull(bluetooth.btSocket);
        assertNull(main.findViewById(R.id.terminal));
        assertEquals("Devices", text(R.id.button));

        start();
        assertEquals(1, discover().getAdapter().getCount());
        // Discovery is started twice before stop, and afterwards no ACTION_FOUND receiver may
        // remain.
        discover();
        stop(); // no discovery listener is left behind
        assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
    }

    @Test
    public void leavingWhileAConnectionIsMadeEndsItQuietly() throws Exception {
        open();
        ListView list = discover();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // This waits up to 400 x 5 ms, about 2 s of real time, for the background connect.
        for (int i = 0; i < 400 && (bluetooth.btSocket == null || !bluetooth.btSocket.isConnected()); i++)
            Thread.sleep(5); // connected in the background, its result not yet delivered
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        App.settle(); // the connection's result arrives after the screen has gone
        assertTrue(App.shown(main) instanceof Home);
        // Leaving before the result arrives must return to Home, leave no dialog showing and drop
        // the socket.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(bluetooth.btSocket);
    }
}
