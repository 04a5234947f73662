/*
 * Drives the city picker and the calling-code picker under Robolectric, clicking list rows by
 * position and reading the result each activity sets as it finishes. pick idles the main looper,
 * lays the list out, clicks and idles again, so each click's posted work has run before the next
 * step. The tests rest on the order of the bundled data: rows 0, 1, 1 give China, Guangdong,
 * Shenzhen, and row 3 is a country with no provinces. The search test types a prefix, finds the
 * China row among the filtered results and clicks it through its flat list position.
 */
package com.renvozo.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity;
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.view.LoginTitleBars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountPickersTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity activity, int position) {
        idle();
        // Measuring with 0 (unspecified) and laying out at 480×800 gives the list a size, so
        // clicking a row behaves as on screen.
        ListView list = (ListView) activity.findViewById(R.id.city_select_lv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The row view is built straight from the adapter, and the position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void countryProvinceAndCityChosenInTheCityPicker() {
        // The app's top bar settings (MTAccountWorker): its back button shows the back arrow.
        MTAccount.setSdkListener(LoginTitleBars.createTitleBar());
        AccountSdkChooseCityActivity picker;
        try {
            picker = Robolectric.buildActivity(AccountSdkChooseCityActivity.class).setup().get();
        } finally {
            MTAccount.setSdkListener(null);
        }
        assertEquals(com.renvozo.meipaimv.R.drawable.ic_account_top_left_black_arrow, shadowOf(
                picker.findViewById(AccountResourceIds.Id.tvw_leftmenu_iv).getBackground()).getCreatedFromResId());
        // Country, then province, then city; the third click finishes the picker with RESULT_OK
        // and the full place.
        pick(picker, 0);
        pick(picker, 1);
        pick(picker, 1);

        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AccountSdkPlace place = (AccountSdkPlace) shadow.getResultIntent()
                .getSerializableExtra(AccountSdkChooseCityActivity.PLACE_KEY);
        assertEquals("China", place.country.name);
        assertEquals("Guangdong", place.province.name);
        assertEquals("Shenzhen", place.city.name);
    }

    @Test
    public void countryWithoutProvincesEndsThePickerWithTheCountryAlone() {
        AccountSdkChooseCityActivity picker = Robolectric.buildActivity(AccountSdkChooseCityActivity.class).setup().get();
        // A country without provinces ends the picker on the first click, leaving province null.
        pick(picker, 3);

        AccountSdkPlace place = (AccountSdkPlace) shadowOf(picker).getResultIntent()
                .getSerializableExtra(AccountSdkChooseCityActivity.PLACE_KEY);
        assertEquals("Singapore", place.country.name);
        assertNull(place.province);
    }

    @Test
    public void countryCodeFoundBySearchIsChosen() throws Exception {
        AccountSdkMobilePhoneCodeActivity picker =
                Robolectric.buildActivity(AccountSdkMobilePhoneCodeActivity.class).setup().get();
        ((EditText) picker.findViewById(R.id.edt_search_mobile_code)).setText("Chi");
        idle();

        ExpandableListView results = (ExpandableListView) picker.findViewById(R.id.search_mobile_code_expandlistview);
        ExpandableListAdapter adapter = results.getExpandableListAdapter();
        // Typing "Chi" leaves one group of matching codes.
        assertEquals(1, adapter.getGroupCount());
        int child = -1;
        // Scans every child of the single group; if several match, the last one is kept.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if ("China".equals(((AccountSdkMobileCodeBean) adapter.getChild(0, i)).getName())) {
                child = i;
            }
        }
        assertTrue(child >= 0);
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        // performItemClick takes a flat position, so the packed group and child are converted
        // first; this needs the layout done above.
        int flat = results.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        results.performItemClick(null, flat, adapter.getChildId(0, child));
        // Gives work off the main thread time to post back before the looper is idled.
        Thread.sleep(150);
        idle();

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AccountSdkMobileCodeBean chosen = (AccountSdkMobileCodeBean) shadow.getResultIntent()
                .getSerializableExtra("MOBILE_CODE_BEAN");
        assertEquals("86", chosen.getCode());
        assertEquals("C", chosen.getSortLetters());
    }
}
