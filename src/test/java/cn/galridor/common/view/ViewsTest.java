/*
 * Exercises the shared widgets under Robolectric, each test building fresh views from the
 * application context. ListItem must keep its switchOn field in step with taps on its inner switch
 * and with setIsSwitchOn. SwitchView flips itself only when no click listener is set. PickerView
 * parses, range-checks and pads values, and scrolls by touch.
 */
package cn.galridor.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import cn.galridor.common.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules screens rely on: who flips a switch, and the values a picker takes and gives. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listItemFollowsItsSwitchWhenTapped() {
        ListItem item = new ListItem(context);
        View switchView = item.findViewById(R.id.comm_item_switch);
        switchView.performClick();
        assertTrue(item.switchOn);
        item.setIsSwitchOn(false);
        assertFalse(item.switchOn);
        // After it is set off, two taps bring it back to off, so each tap flips the field once
        // rather than setting it on.
        switchView.performClick();
        switchView.performClick();
        assertFalse(item.switchOn);
    }

    @Test
    public void switchViewLeavesFlippingToItsClickListener() {
        final SwitchView switchView = new SwitchView(context);
        final boolean[] heard = new boolean[1];
        // Once a click listener is set, a tap reaches the listener but the switch stays off;
        // flipping is then left to the listener, done here through toggle().
        switchView.setOnClickListener(v -> heard[0] = true);
        switchView.performClick();
        assertTrue(heard[0]);
        assertFalse(switchView.isOn());
        switchView.toggle();
        assertTrue(switchView.isOn());
    }

    @Test
    public void switchViewWithoutClickListenerFlipsAndTells() {
        SwitchView switchView = new SwitchView(context);
        final Boolean[] told = new Boolean[1];
        switchView.setOnCheckChangeListener(check -> told[0] = check);
        switchView.performClick();
        assertTrue(switchView.isOn());
        assertEquals(Boolean.TRUE, told[0]);
    }

    @Test
    public void pickerTakesOneOrTwoDigitsAndGivesTwo() {
        PickerView picker = new PickerView(context);
        // The picker starts as an hour wheel: "8" is stored padded as "08", and "59" is out of
        // range for an hour, so the value is left unchanged.
        picker.setValue("8");
        assertEquals("08", picker.getValue());
        picker.setValue("17");
        assertEquals("17", picker.getValue());
        picker.setValue("59"); // not an hour
        assertEquals("17", picker.getValue());

        // Type 2 is a minute wheel: switching to it resets the value to "00", and it accepts up to
        // "59" but ignores "60".
        picker.setDataType(2);
        assertEquals("00", picker.getValue());
        picker.setValue("59");
        assertEquals("59", picker.getValue());
        picker.setValue("60");
        assertEquals("59", picker.getValue());
    }

    @Test
    public void draggingUpOneRowGoesToTheNextValueRoundTheEnd() {
        PickerView picker = new PickerView(context);
        picker.setDataType(2);
        picker.setValue("58");
        picker.layout(0, 0, 80, 200); // 5 rows of 40
        // Going from y 100 to y 60 is 40 pixels up, one row, so 58 becomes 59; the second such
        // drag wraps 59 round to 00.
        drag(picker, 100, 60);
        assertEquals("59", picker.getValue());
        drag(picker, 100, 60);
        assertEquals("00", picker.getValue());
        // 80 pixels down is two rows back, so 00 goes to 59 and then to 58.
        drag(picker, 100, 180);
        assertEquals("58", picker.getValue());
    }

    /**
     * Sends a down at fromY, then a move and an up at toY, all at x 40 with one timestamp, and
     * recycles each event after the view has handled it.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], 40, step[1] == 0 ? fromY : toY, 0);
            view.onTouchEvent(e);
            e.recycle();
        }
    }
}
