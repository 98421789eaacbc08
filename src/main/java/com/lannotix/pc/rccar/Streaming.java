/*
 * Builds a fixed-width hex string from the attached channel values at a repeating interval and
 * hands it to sending. A Handler re-posts one Runnable, and it reads the period from PrefSetting
 * on each cycle, so a changed period takes effect on the next frame.
 */
package com.lannotix.pc.rccar;

import android.os.Handler;

public class Streaming {
    private int channel_number;
    ChannelValue[] streamData;
    private String delimiter = "\n";
    private boolean isRunning = false;
    PrefSetting setting;
    /**
     * A Handler created with no Looper argument uses the Looper of the constructing thread, so
     * stream runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable runnable;

    public Streaming(int n, PrefSetting _prefSetting) {
        channel_number = n;
        streamData = new ChannelValue[channel_number];
        setting = _prefSetting;
        runnable = new Runnable() {
            @Override
            public void run() {
                stream();
                if (isRunning) {
                    // The Runnable re-posts itself only while isRunning is set, so stop ends the
                    // loop after the frame already pending has run.
                    handler.postDelayed(this, setting.getStreamPeriod());
                }
            }
        };
    }

    /**
     * Only the upper bound is checked, so channelNo must not be negative. A slot that is never
     * attached streams as 00.
     */
    public boolean attachChannel(int channelNo, ChannelValue channelValue) {
        if (channelNo >= channel_number) {
            return false;
        }
        streamData[channelNo] = channelValue;
        return true;
    }

    public void start() {
        if (isRunning == false) {
            isRunning = true;
            // Removing any pending post first keeps a quick stop and start from running two chains
            // at once.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, setting.getStreamPeriod());
        }
    }

    public void stop() {
        isRunning = false;
    }

    public void stream() {
        String out = "";
        for (ChannelValue c : streamData) {
            if (c == null) {
                out += "00";
            } else {
                // Each channel takes two hex digits: 5 gives 05 and 255 gives ff. A longer value
                // keeps its first two digits, so 300 gives 12c and then 12.
                String tmp = Integer.toHexString(c.getValue());
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                if (tmp.length() > 2) {    //Force cut down to 2-digit
                    tmp = tmp.substring(0, 2);
                }
                out += tmp;
            }
        }
        out += delimiter;
        System.out.println("###" + out + "###");
        sending(out);
    }

    public void sending(String s) {
    }

    public void setDelimiter(String s) {
        delimiter = s;
    }
}
