/*
 * Runs MainActivity under Robolectric with two fake paired devices. Each test picks "Car" and then
 * reads, from that device's socket sink, the exact bytes sent after slider moves. Settings are
 * saved to disk before the activity starts so onCreate picks them up. Expected lines are two hex
 * digits per channel followed by the delimiter.
 */
package com.lannotix.pc.rccar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    InputStream car;

    /** Starts the app with two paired stand-in devices and picks "Car". */
    void startAndPickCar() throws Exception {
        // Bonded devices must be set before setupActivity, because onCreate builds the picker from
        // them.
        BluetoothDevice carDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(carDevice).setName("Car");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(other).setName("Other");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(carDevice, other)));
        activity = Robolectric.setupActivity(MainActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] names = shadowOf(dialog).getItems();
        // The bonded set has no fixed order, so names are sorted only for the comparison. The
        // click then finds "Car" in the dialog's unsorted item list.
        Arrays.sort(names);
        assertArrayEquals(new CharSequence[] {"Car", "Other"}, names);
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("Car"));
        // The output sink of the device's socket for the same UUID holds the bytes the activity
        // wrote.
        car = shadowOf(carDevice.createRfcommSocketToServiceRecord(MainActivity.SERIAL_PORT_UUID)).getOutputStreamSink();
    }

    String sent() throws Exception {
        // Reads everything available, so each call returns only the bytes sent since the previous
        // call.
        byte[] bytes = new byte[car.available()];
        car.read(bytes);
        return new String(bytes);
    }

    void move(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    @Test
    public void pickedCarGetsOneLineForEachSliderChange() throws Exception {
        startAndPickCar();
        assertEquals("", sent());
        move(R.id.steering, 70);
        // Steering 70 around center 50 gives 70, hex 46. Throttle sits at 50, hex 32, and the line
        // ends in the default newline.
        assertEquals("4632\n", sent());
        move(R.id.throttle, 20);
        // Throttle 20 gives 20, hex 14.
        assertEquals("4614\n", sent());
    }

    @Test
    public void streamModeSendsEachPeriodUntilTurnedOff() throws Exception {
        PrefSetting saved = new PrefSetting(RuntimeEnvironment.getApplication());
        saved.setStreamMode(true);
        saved.setStreamPeriod(100);
        saved.setDelimiter(";");
        saved.saveToDisk();
        startAndPickCar();
        // With a 100 ms period, 250 ms of main-looper time yields two lines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("3232;3232;", sent());

        activity.getPrefSetting().setStreamMode(false);
        move(R.id.steering, 60);
        // Stream mode off takes effect on the next slider change. Steering 60, hex 3c, is sent
        // once, and the following second adds nothing.
        assertEquals("3c32;", sent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("3c32;", sent());
    }

    @Test
    public void revertNegatesTheOffsetAndValuesStayWithin0To99() throws Exception {
        PrefSetting saved = new PrefSetting(RuntimeEnvironment.getApplication());
        saved.setRevertSteering(true);
        saved.setRevertThrottle(true);
        saved.setSteeringCenter(90);
        saved.saveToDisk();
        startAndPickCar();
        move(R.id.steering, 10);
        // Reverted steering 10 is offset 40 from center 90, so 130 clamps to 99, hex 63. Reverted
        // throttle 20 gives 50 + 30 = 80, hex 50.
        assertEquals("6332\n", sent());
        move(R.id.throttle, 20);
        assertEquals("6350\n", sent());
        activity.getPrefSetting().setSteeringCenter(10);
        move(R.id.steering, 99);
        // Center 10 with reverted steering 99 gives -39, which clamps to 0.
        assertEquals("0050\n", sent());
    }
}
