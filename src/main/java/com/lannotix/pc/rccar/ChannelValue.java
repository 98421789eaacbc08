package com.lannotix.pc.rccar;

/**
 * One channel's value, shared between the screen that sets it and the Streaming that sends it.
 */
public class ChannelValue {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int v) {
        value = v;
    }
}
