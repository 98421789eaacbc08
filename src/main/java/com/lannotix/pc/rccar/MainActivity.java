/*
 * Drives an RC car over a Bluetooth serial link from two sliders. At startup it wires two shared
 * ChannelValue objects into a Streaming, reads the settings, sends an initial line and opens the
 * car picker. Every slider change then calls applySetting(). That method recomputes both channel
 * values from slider positions and PrefSetting, then either starts periodic streaming or sends a
 * single line. Lines reach the car through the overridden sending(), which writes to the socket
 * opened in connect().
 */
package com.lannotix.pc.rccar;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The remote's main screen: two sliders drive the steering and throttle channels, which Streaming
 * sends to the car picked from the paired Bluetooth devices.
 */
public class MainActivity extends Activity {
    /**
     * Service UUID for the RFCOMM socket in connect(). The tests look up the device's socket by
     * this same constant to read what was written.
     */
    static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    PrefSetting prefSetting;
    ChannelValue steeringValue = new ChannelValue();
    ChannelValue throttleValue = new ChannelValue();
    Streaming streaming;
    SeekBar steeringSeekBar;
    SeekBar throttleSeekBar;
    /**
     * Null until connect() succeeds. While it is null, sending() drops every line, so lines built
     * before a car is chosen go nowhere.
     */
    OutputStream carOutputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefSetting = new PrefSetting(this);
        // Two channels: index 0 carries steering and index 1 carries throttle, matching the
        // attachChannel calls below.
        streaming = new Streaming(2, prefSetting) {
            @Override
            public void sending(String s) {
                // Lines before a car is picked are only printed by stream().
                if (carOutputStream != null) {
                    try {
                        // A failed write is only printed; the stream is kept and the next line
                        // tries again.
                        carOutputStream.write(s.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        streaming.attachChannel(0, steeringValue);
        streaming.attachChannel(1, throttleValue);

        steeringSeekBar = findViewById(R.id.steering);
        throttleSeekBar = findViewById(R.id.throttle);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from code also fires this callback, which is how the tests drive it.
                // fromUser is ignored, so any change to either slider resends.
                applySetting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        steeringSeekBar.setOnSeekBarChangeListener(listener);
        throttleSeekBar.setOnSeekBarChangeListener(listener);

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingDialog().showPopupWindow(MainActivity.this);
            }
        });

        // Runs before a car is picked, so this first line is dropped by sending(). The tests
        // expect an empty socket right after picking.
        applySetting();
        chooseCar();
    }

    public PrefSetting getPrefSetting() {
        return prefSetting;
    }

    /**
     * Sets both channels from the sliders and the settings, then streams or sends one line.
     */
    void applySetting() {
        steeringValue.setValue(channel(prefSetting.getSteeringCenter(), steeringSeekBar.getProgress(), prefSetting.isRevertSteering()));
        throttleValue.setValue(channel(50, throttleSeekBar.getProgress(), prefSetting.isRevertThrottle()));
        // An empty delimiter keeps whatever Streaming already uses, which the tests show is a
        // newline.
        if (!prefSetting.getDelimiter().isEmpty()) {
            streaming.setDelimiter(prefSetting.getDelimiter());
        }
        // In stream mode the line repeats each period. Otherwise any repeat is stopped first, and
        // exactly one line goes out per call, for example one per slider move.
        if (prefSetting.isStreamMode()) {
            streaming.start();
        } else {
            streaming.stop();
            streaming.stream();
        }
    }

    /**
     * The center plus the slider's offset from 50, negated when reverted, kept within 0..99.
     */
    static int channel(int center, int progress, boolean revert) {
        // Example: center 50, progress 70, not reverted gives 70. Center 90, progress 10, reverted
        // gives offset 40, so 130 clamps to 99. Center 10, progress 99, reverted gives 10 - 49 =
        // -39, which clamps to 0.
        int offset = revert ? 50 - progress : progress - 50;
        return Math.max(0, Math.min(99, center + offset));
    }

    void chooseCar() {
        // Copies the bonded set into a list so the index the dialog reports maps back to the same
        // device whose name sits at names[i].
        final List<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle("Choose the car")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connect(devices.get(which));
                    }
                })
                .show();
    }

    void connect(BluetoothDevice device) {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            // Blocks until the link is up or fails. On failure carOutputStream keeps its previous
            // value and a toast names the device.
            socket.connect();
            carOutputStream = socket.getOutputStream();
        } catch (IOException e) {
            Toast.makeText(this, "Cannot connect to " + device.getName(), Toast.LENGTH_LONG).show();
        }
    }
}
