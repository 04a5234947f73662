/*
 * Opens DatePickerUtils' wheel dialog at 31 March 2000 and presses its month, day and year
 * buttons, reading the title after each press. The title shows the year, then the month and day
 * zero-padded to two digits, separated by 年, 月 and 日. Submitting sends the chosen date once to the
 * listener and closes the dialog.
 */
package com.renvozo.meipaimv.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DatePickerWheelTest {

    @Test
    public void stepsTheWheelsAndKeepsTheDayWithinTheMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<int[]> picked = new ArrayList<>();
        // 31 March 2000 (the month is 0-based going in, 1-based coming out).
        DatePickerUtils.showDatePicker(activity, 2000, 2, 31, new DatePickerUtils.DateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                picked.add(new int[]{year, month, day});
            }
        });
        // The dialog under test is the latest one Robolectric saw shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.tV_Select_Date_Title);
        assertEquals("2000年03月31日", title.getText().toString());

        // A month on: April has 30 days, so the day moves back to the 30th.
        dialog.findViewById(R.id.imgBtn_month_bottom).performClick();
        assertEquals("2000年04月30日", title.getText().toString());
        // The day wheel goes round: a day on from the 30th of April is the 1st.
        dialog.findViewById(R.id.imgBtn_day_bottom).performClick();
        // The year's top button moves the year back by one, from 2000 to 1999, and leaves 1 April
        // unchanged.
        dialog.findViewById(R.id.imgBtn_year_top).performClick();
        assertEquals("1999年04月01日", title.getText().toString());

        // Submit reports the month 1-based, so April arrives as 4, and it closes the dialog.
        dialog.findViewById(R.id.btn_Select_Date_Submit).performClick();
        assertEquals(1, picked.size());
        assertEquals(1999, picked.get(0)[0]);
        assertEquals(4, picked.get(0)[1]);
        assertEquals(1, picked.get(0)[2]);
        assertFalse(dialog.isShowing());
    }
}
