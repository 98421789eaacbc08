/*
 * Holds the remote's settings in fields and persists them as a group under one shared preferences
 * file. The constructor loads stored values over the field defaults. Setters change memory only,
 * and callers must call saveToDisk() to keep changes. MainActivity reads these values on every
 * slider change, and a fresh instance sees whatever an earlier saveToDisk() stored.
 */
package com.lannotix.pc.rccar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings in memory, read from and written to SharedPreferences on request.
 */
public class PrefSetting {
    private SharedPreferences pref;
    /**
     * Field initializers act as defaults: reloadFromDisk passes each current field as the
     * fallback, so a missing key leaves its field unchanged.
     */
    private String delimiter = "";
    private boolean isStreamMode = false;
    private boolean isRevertSteering = false;
    private boolean isRevertThrottle = false;
    private int steeringCenter = 50;
    private long streamPeriod = 50;

    public PrefSetting(Context context) {
        // Every instance made from the same context reads and writes the same "setting" file.
        pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Loading here lets a new instance see what another instance saved, which both test
        // classes rely on.
        reloadFromDisk();
    }

    public void reloadFromDisk() {
        delimiter = pref.getString("delimiter", delimiter);
        isStreamMode = pref.getBoolean("streamMode", isStreamMode);
        isRevertSteering = pref.getBoolean("revertSteering", isRevertSteering);
        isRevertThrottle = pref.getBoolean("revertThrottle", isRevertThrottle);
        steeringCenter = pref.getInt("steeringCenter", steeringCenter);
        streamPeriod = pref.getLong("streamPeriod", streamPeriod);
    }

    public void saveToDisk() {
        // apply() updates the shared preferences in memory at once and writes to storage in the
        // background; no result is reported.
        pref.edit()
                .putString("delimiter", delimiter)
                .putBoolean("streamMode", isStreamMode)
                .putBoolean("revertSteering", isRevertSteering)
                .putBoolean("revertThrottle", isRevertThrottle)
                .putInt("steeringCenter", steeringCenter)
                .putLong("streamPeriod", streamPeriod)
                .apply();
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String s) {
        delimiter = s;
    }

    public boolean isStreamMode() {
        return isStreamMode;
    }

    public void setStreamMode(boolean b) {
        isStreamMode = b;
    }

    public boolean isRevertSteering() {
        return isRevertSteering;
    }

    public void setRevertSteering(boolean b) {
        isRevertSteering = b;
    }

    public boolean isRevertThrottle() {
        return isRevertThrottle;
    }

    public void setRevertThrottle(boolean b) {
        isRevertThrottle = b;
    }

    public int getSteeringCenter() {
        return steeringCenter;
    }

    public void setSteeringCenter(int value) {
        steeringCenter = value;
    }

    public long getStreamPeriod() {
        return streamPeriod;
    }

    public void setStreamPeriod(long value) {
        streamPeriod = value;
    }
}
