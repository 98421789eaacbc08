/*
 * Exercises the settings popup opened from the main screen. Tests press its arrow buttons, type,
 * toggle and drag, then check the values in the activity's PrefSetting or on disk. They cover OK
 * saving changes, Cancel restoring the values held before opening, and the bounds of the arrows
 * and drag. The helpers dispatch raw touch events so the tests go through the views' touch
 * handling.
 */
package com.lannotix.pc.rccar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    View popup;

    /** Opens the popup with the main screen's setting button. */
    void open() {
        activity.findViewById(R.id.setting).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    void touch(int id, int action, float x) {
        // Only the action and x vary; y, meta state and both time stamps are zero.
        popup.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    void press(int id) {
        // A down followed by an up at the same point with no move between, as a tap.
        touch(id, MotionEvent.ACTION_DOWN, 0);
        touch(id, MotionEvent.ACTION_UP, 0);
    }

    String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void okSavesTheChangedSettingsToDisk() {
        open();
        TabHost tabs = popup.findViewById(R.id.settingTabHost);
        String[] titles = {"GENERAL", "STEERING", "THROTTLE"};
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentTab(i);
            assertEquals(titles[i], tabs.getCurrentTabTag());
        }
        // Three presses raise the steering center from 50 to 53.
        press(R.id.increase);
        press(R.id.increase);
        press(R.id.increase);
        ((EditText) popup.findViewById(R.id.separatorChar)).setText(" ; ");
        popup.findViewById(R.id.streamMode).performClick();
        popup.findViewById(R.id.ok_setting).performClick();

        // A new PrefSetting reads from disk, so this checks what OK saved rather than the
        // activity's memory.
        PrefSetting saved = new PrefSetting(activity);
        assertEquals(53, saved.getSteeringCenter());
        assertEquals(";", saved.getDelimiter());
        assertTrue(saved.isStreamMode());
    }

    @Test
    public void cancelRestoresTheValuesFromBeforeOpening() {
        open();
        press(R.id.increase);
        press(R.id.increasePeriod);
        popup.findViewById(R.id.revertThrottle).performClick();
        // After Cancel the activity's values are back to what they were before opening, the
        // defaults here.
        popup.findViewById(R.id.cancel_setting).performClick();

        PrefSetting setting = activity.getPrefSetting();
        assertEquals(50, setting.getSteeringCenter());
        assertEquals(50, setting.getStreamPeriod());
        assertEquals(false, setting.isRevertThrottle());
    }

    @Test
    public void arrowsAndDragKeepTheirSteps() {
        activity.getPrefSetting().setSteeringCenter(99);
        activity.getPrefSetting().setStreamPeriod(1000);
        activity.getPrefSetting().saveToDisk();
        open();
        // At their tops, 99 and 1000, the up arrows change nothing.
        press(R.id.increase);
        press(R.id.increasePeriod);
        assertEquals("99", text(R.id.centerSteering));
        assertEquals("1000", text(R.id.periodEditText));

        activity.getPrefSetting().setSteeringCenter(0);
        activity.getPrefSetting().setStreamPeriod(5);
        // Values set while the popup is open are where the down arrows start. At 0 and 5 they stay
        // put.
        press(R.id.decrease);
        press(R.id.decreasePeriod);
        assertEquals(0, activity.getPrefSetting().getSteeringCenter());
        assertEquals(5, activity.getPrefSetting().getStreamPeriod());

        activity.getPrefSetting().setStreamPeriod(100);
        touch(R.id.periodEditText, MotionEvent.ACTION_DOWN, 200);
        // With the period at 100, dragging 120 to the right of x 200 makes the field show 200.
        touch(R.id.periodEditText, MotionEvent.ACTION_MOVE, 320);
        assertEquals("200", text(R.id.periodEditText));
        // Moving back to 80, 120 left of the start, and lifting leaves the period at 5, the same
        // floor the down arrow stops at.
        touch(R.id.periodEditText, MotionEvent.ACTION_MOVE, 80);
        touch(R.id.periodEditText, MotionEvent.ACTION_UP, 80);
        assertEquals(5, activity.getPrefSetting().getStreamPeriod());

        press(R.id.increasePeriod);
        // From 5 the up arrow gives 10, and a tap on the field without moving leaves it at 10.
        press(R.id.periodEditText);
        assertEquals(10, activity.getPrefSetting().getStreamPeriod());
    }
}
