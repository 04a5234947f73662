package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.util.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ErrorHandlerManagerTest {

    public static class IgnorablePage extends FragmentActivity implements ErrorDialogIgnorablePage {
    }

    private static ErrorBean error(int code, String text) {
        ErrorBean bean = new ErrorBean();
        bean.setError_code(code);
        bean.setError(text);
        return bean;
    }

    @Test
    public void anAccountErrorShowsItsDialogOnTheTopPageButNotOnAnIgnorablePage() throws Exception {
        ActivityTracker.getInstance().register(RuntimeEnvironment.getApplication());
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ErrorHandlerManager.getInstance().handleError(error(11021, "Account locked"));
        page.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("account_banner_dialog_tag"));

        Thread.sleep(2100);
        IgnorablePage top = Robolectric.buildActivity(IgnorablePage.class).setup().get();
        ErrorHandlerManager.getInstance().handleError(error(11021, "Account locked"));
        top.getSupportFragmentManager().executePendingTransactions();
        assertNull(top.getSupportFragmentManager().findFragmentByTag("account_banner_dialog_tag"));
    }
}
