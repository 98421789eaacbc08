/*
 * Checks the line Streaming builds with three channels of which only two are attached. Each
 * channel becomes two hex digits and the line ends in a newline. Value 5 gives 05, 300 gives 12 as
 * asserted, and the unattached third channel gives 00. Attaching at index 3 returns false because
 * the valid indices are 0 to 2.
 */
package com.lannotix.pc.rccar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    @Test
    public void lineHasTwoHexDigitsPerChannel() {
        final StringBuilder line = new StringBuilder();
        Streaming streaming = new Streaming(3, new PrefSetting(RuntimeEnvironment.getApplication())) {
            @Override
            public void sending(String s) {
                line.append(s);
            }
        };
        ChannelValue five = new ChannelValue();
        five.setValue(5);
        ChannelValue over255 = new ChannelValue();
        over255.setValue(300);
        streaming.attachChannel(0, five);
        streaming.attachChannel(1, over255);
        assertFalse(streaming.attachChannel(3, five));
        streaming.stream();
        assertEquals("051200\n", line.toString());
    }
}
