/*
 * Walks MobileNetUtils' mobile-network prompt through its sequence. The first two showings are
 * two-button dialogs whose negative button adds one to the show count. The third is a list dialog
 * whose second item stops further prompts. showTip shows the prompt, runs the main looper so the
 * fragment is added, and returns the dialog of the AlertDialogFragment found by its tag. Every
 * listener answer is appended to answers, which is checked in order at the end.
 */
package com.renvozo.meipaimv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MobileNetPromptTest {

    private final List<MobileNetUtils.DismissType> answers = new ArrayList<>();

    private Dialog showTip(FragmentActivity activity) {
        MobileNetUtils.showMobileNetTip(activity, new MobileNetUtils.DismissListener() {
            @Override
            public void onDismiss(MobileNetUtils.DismissType type) {
                answers.add(type);
            }
        }, true);
        // The dialog fragment is committed through the main looper, so it must be idled before
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment fragment = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        return fragment.getDialog();
    }

    @Test
    public void twoButtonPromptsThenAListWhoseNeverAgainStopsThePrompt() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Resetting first clears any count left over, so counting starts from zero.
        MobileNetUtils.resetMobileNetTip();
        // Robolectric's device is on a connected mobile network.
        assertTrue(MobileNetUtils.isMobileNetwork());
        assertTrue(MobileNetUtils.shouldShowMobileNetTip());

        for (int shown = 1; shown <= 2; shown++) {
            Dialog dialog = showTip(activity);
            // While a prompt is up, shouldShowMobileNetTip is false. After the negative button it
            // is true again and the count has risen by one.
            assertFalse(MobileNetUtils.shouldShowMobileNetTip());
            dialog.findViewById(AppResources.ViewIds.btn_negative).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // shown is 1 and then 2, matching one count per negative button.
            assertEquals(shown, MobileNetUtils.getTipShowCount());
            assertTrue(MobileNetUtils.shouldShowMobileNetTip());
        }

        // From the third time on the prompt is a list; its second item is "never remind me".
        ListView list = (ListView) showTip(activity).findViewById(AppResources.ViewIds.lv_dialog_alert);
        assertEquals(3, list.getAdapter().getCount());
        // Clicking position 1 picks the never-remind item. The count stays at 2 and the listener
        // receives GOON.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MobileNetUtils.getTipShowCount());

        // Both negative buttons reported CANCEL and the list item reported GOON, in that order.
        assertEquals("[CANCEL, CANCEL, GOON]", answers.toString());
        // After never-remind, a reset no longer brings the prompt back, unlike the reset at the
        // start.
        MobileNetUtils.resetMobileNetTip();
        assertFalse(MobileNetUtils.shouldShowMobileNetTip());
    }
}
