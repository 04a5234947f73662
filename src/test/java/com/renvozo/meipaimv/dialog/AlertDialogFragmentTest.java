/*
 * Drives the alert dialog fragment on a Robolectric activity. Each test builds a dialog with the
 * Builder, shows it through the support fragment manager, clicks a view found by resource id, then
 * checks what the recording listener received and that the dialog closed. Showing, clicking and
 * dismissing are posted to the main looper, so each step is followed by idling it. Button clicks
 * and list item clicks report through the same ItemClickListener, told apart only by the int they
 * pass.
 */
package com.renvozo.meipaimv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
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
public class AlertDialogFragmentTest {

    /**
     * Collects every value passed to the listener. JUnit creates a new test instance per method,
     * so each test starts with an empty list.
     */
    private final List<Integer> selected = new ArrayList<>();

    private final AlertDialogFragment.ItemClickListener recorder = new AlertDialogFragment.ItemClickListener() {
        @Override
        public void onItemSelected(int which) {
            selected.add(which);
        }
    };

    /**
     * DialogFragment.show commits its transaction asynchronously. Idling the main looper runs that
     * transaction, so the dialog exists and is showing before this helper returns it.
     */
    private static Dialog show(FragmentActivity activity, AlertDialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), AlertDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isShowing());
        return fragment.getDialog();
    }

    @Test
    public void positiveButtonCallsTheBuilderCallbackAndCloses() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlertDialogFragment fragment = new AlertDialogFragment.Builder(activity)
                .setMessage("Clear the cache?")
                .setNegativeButton("Later", null)
                .setPositiveButton("Clear now", recorder)
                .create();
        Dialog dialog = show(activity, fragment);

        TextView positive = (TextView) dialog.findViewById(AppResources.ViewIds.btn_positive);
        assertEquals("Clear now", positive.getText().toString());
        // The negative button was given a null listener but must still be visible.
        assertEquals(View.VISIBLE, dialog.findViewById(AppResources.ViewIds.btn_negative).getVisibility());
        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, selected.size());
        // The positive button reports -1, the value of DialogInterface.BUTTON_POSITIVE, instead of
        // a list position.
        assertEquals(-1, (int) selected.get(0));
        assertFalse(dialog.isShowing());
        // Dismissal must also remove the fragment from the manager, not just hide the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG));
    }

    @Test
    public void listItemCallsTheBuilderCallbackWithItsPosition() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlertDialogFragment fragment = new AlertDialogFragment.Builder(activity)
                .setItems(new String[]{"Album", "Camera"}, recorder)
                .create();
        Dialog dialog = show(activity, fragment);

        ListView list = (ListView) dialog.findViewById(AppResources.ViewIds.lv_dialog_alert);
        assertEquals(2, list.getAdapter().getCount());
        // performItemClick needs a row view, so getView builds one for position 1 ("Camera"). The
        // listener must then receive 1 unchanged.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, selected.size());
        assertEquals(1, (int) selected.get(0));
        assertFalse(dialog.isShowing());
    }
}
