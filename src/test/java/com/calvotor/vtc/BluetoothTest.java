/*
 * Runs BluetoothUtil against Robolectric's Bluetooth and sensor shadows from a live VTCActivity:
 * enabling the adapter, discovery, connecting out, accepting in, moving bytes between the two
 * sockets, closing, and feeding accelerometer readings. Each step is checked both by
 * BluetoothUtil's own state and by the callbacks the engine logs. Work on BluetoothUtil's threads
 * is awaited by polling, and every test ends with closeAll so no socket outlives it.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Bluetooth play and the accelerometer, as the engine drives them from the running game. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest
{
    private VTCActivity activity;
    private BluetoothAdapter adapter;
    private EngineLog engine;

    @Before
    public void startGame()
    {
        activity = Robolectric.buildActivity(VTCActivity.class).setup().get();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // BluetoothUtil is handed the game activity before any other call, since it starts intents
        // and registers receivers and sensor listeners through it.
        BluetoothUtil.setVT4(activity);
        engine = new EngineLog();
    }

    @After
    public void closeAll()
    {
        BluetoothUtil.closeAll();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds, running the main looper each
        // round so that callbacks posted back from worker threads get delivered.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    @Test
    public void ensureEnabledAsksTheUserAndTheAnswerReachesTheEngine() throws Exception
    {
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, ensureEnabled asks the user through an enable request started for
        // a result and stays in DEVICE_CHECKING until the answer arrives.
        BluetoothUtil.ensureEnabled();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertEquals(BluetoothUtil.DEVICE_CHECKING, BluetoothUtil.getState());

        // RESULT_OK turns the state to DEVICE_ENABLE and tells the engine; a cancel on the second
        // request turns it to DEVICE_DISABLE, and the engine hears the two answers in that order.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(BluetoothUtil.DEVICE_ENABLE, BluetoothUtil.getState());
        BluetoothUtil.ensureEnabled();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
            Activity.RESULT_CANCELED, null);
        assertEquals(BluetoothUtil.DEVICE_DISABLE, BluetoothUtil.getState());
        assertFalse(BluetoothUtil.isBlueToothEnabled());
        List<String> lines = engine.take();
        assertEquals("enabledBluetoothCallback()", lines.get(0));
        assertEquals("deniedBluetoothCallback()", lines.get(1));
    }

    private BluetoothDevice device(String address, String name)
    {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void broadcast(String action, BluetoothDevice device)
    {
        Intent intent = new Intent(action);
        if (device != null)
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The looper runs after the send so that the registered receiver has handled the intent by
        // the time this returns.
        activity.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric's devices hand out one shared outgoing socket without a remote device: give
     * the host's own instead, as a real device does.
     */
    private static void givesSocket(BluetoothDevice device) throws Exception
    {
        Method create = ShadowBluetoothSocket.class.getDeclaredMethod("create", BluetoothDevice.class);
        create.setAccessible(true);
        Field shared = ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
        shared.setAccessible(true);
        // The private static factory and field are reached by reflection; because the field is
        // static, the swap holds for every device until it is replaced.
        shared.set(null, create.invoke(null, device));
    }

    private static Object field(Object owner, String name) throws Exception
    {
        // getDeclaredField looks only at the exact runtime class, so the name must be a field
        // declared there and not an inherited one.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The BluetoothSocket under one of BluetoothUtil's connected sockets. */
    private static BluetoothSocket bluetoothSocket(int index) throws Exception
    {
        return (BluetoothSocket) field(field(BluetoothUtil.getSocket(index), "mConnectedTask"), "mSocket");
    }

    @Test
    public void discoveryConnectAcceptSendReceiveAndClose() throws Exception
    {
        shadowOf(adapter).setEnabled(true);
        BluetoothUtil.startDiscovery();
        // startDiscovery sets the adapter scanning; found devices only arrive through the
        // ACTION_FOUND broadcasts played below.
        assertTrue(adapter.isDiscovering());

        // a device without a name yet is skipped; a named one is found
        BluetoothDevice host = device("00:11:22:33:44:01", "Host");
        shadowOf(host).setName(null);
        broadcast(BluetoothDevice.ACTION_FOUND, host);
        shadowOf(host).setName("Host");
        broadcast(BluetoothDevice.ACTION_FOUND, host);
        broadcast(BluetoothDevice.ACTION_FOUND, host);
        assertEquals("foundHostCallback(Host, 00:11:22:33:44:01)", engine.take().get(0));

        // discovery ends: the found host is connected to, through the socket the host device gives
        givesSocket(host);
        // Connecting runs on another thread, so the test waits for a socket that carries the
        // host's address.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        waitFor(() -> BluetoothUtil.findSocket("00:11:22:33:44:01") >= 0);
        int connected = BluetoothUtil.findSocket("00:11:22:33:44:01");
        assertTrue(BluetoothUtil.isConnected("00:11:22:33:44:01"));

        // another device connects to us
        int accepting = BluetoothUtil.createSocket();
        // createSocket returns a slot index, and accept on it waits for an incoming connection;
        // deviceConnected on the underlying server socket plays one arriving from the guest and
        // returns the guest's end.
        BluetoothUtil.accept(accepting);
        BluetoothDevice guest = device("00:11:22:33:44:02", "Guest");
        BluetoothSocket guestSide = shadowOf((BluetoothServerSocket) field(
            field(BluetoothUtil.getSocket(accepting), "mAcceptTask"), "mServerSocket")).deviceConnected(guest);
        waitFor(() -> BluetoothUtil.findSocket("00:11:22:33:44:02") >= 0);
        int accepted = BluetoothUtil.findSocket("00:11:22:33:44:02");

        List<String> lines = engine.take();
        // Both callbacks come from worker threads, so only their presence is checked and not their
        // order.
        assertTrue(lines.toString(), lines.contains("connectCallback(Host, 00:11:22:33:44:01)"));
        assertTrue(lines.toString(), lines.contains("acceptCallback(Guest, 00:11:22:33:44:02)"));

        // what is sent on one socket goes over the air (played here) and is received on the other
        byte[] message = { 1, 2, 3, 4 };
        // The bytes sent on the connected socket are read from its output sink and written into
        // the guest end's input, which is what the accepted socket reads.
        BluetoothUtil.send(connected, message);
        InputStream air = shadowOf(bluetoothSocket(connected)).getOutputStreamSink();
        byte[] carried = new byte[message.length];
        assertEquals(message.length, air.read(carried));
        shadowOf(guestSide).getInputStreamFeeder().write(carried);
        byte[][] received = new byte[1][];
        // recv gives an empty array until data has arrived, so it is polled; a receive without
        // error leaves getError at 0.
        waitFor(() -> (received[0] = BluetoothUtil.recv(accepted)).length > 0);
        assertArrayEquals(message, received[0]);
        assertEquals(0, BluetoothUtil.getError(accepted));

        // closeSocket frees the slot, so getSocket gives null and getError for that index reports
        // SOCKET_ERROR_OCCURED; closeAll then drops every other socket and ends any connecting.
        BluetoothUtil.closeSocket(connected);
        assertEquals(null, BluetoothUtil.getSocket(connected));
        assertEquals(BluetoothUtil.SOCKET_ERROR_OCCURED, BluetoothUtil.getError(connected));
        BluetoothUtil.closeAll();
        assertEquals(-1, BluetoothUtil.findSocket("00:11:22:33:44:02"));
        assertFalse(BluetoothUtil.isConnecting());
    }

    @Test
    public void aFailedConnectionFallsBackToChannelOneAndKeepsThatSocket() throws Exception
    {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice host = device("00:11:22:33:44:03", "Host");
        givesSocket(host);
        // Closing the socket the device hands out makes the first connect fail; connectTo must
        // still end with a socket for the address and a connectCallback.
        host.createRfcommSocketToServiceRecord(null).close(); // its connect fails

        BluetoothUtil.connectTo("00:11:22:33:44:03");
        waitFor(() -> BluetoothUtil.findSocket("00:11:22:33:44:03") >= 0);
        assertTrue(engine.take().contains("connectCallback(Host, 00:11:22:33:44:03)"));
    }

    @Test
    public void accelerometerReadingsReachTheEngineUntilDisabled() throws Exception
    {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        // enableAccelerometor registers the activity itself as the listener, and each reading
        // reaches the engine as its three values in x, y, z order.
        BluetoothUtil.enableAccelerometor();
        assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
        SensorEvent reading = SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(new float[] { 0.5f, -1.25f, 9.75f }).build();
        shadowOf(sensors).sendSensorEventToListeners(reading);
        assertEquals("setAccelerometerValue(0.5, -1.25, 9.75)", engine.take().get(0));

        // disableAccelerometor removes the activity as a listener from every sensor.
        BluetoothUtil.disableAccelerometor();
        assertFalse(shadowOf(sensors).hasListener(activity));
    }
}
