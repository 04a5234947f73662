/*
 * Checks, under Robolectric with the base application, that the configuration singleton's channel
 * ids are both "official" and both beta and alpha flags are off, while the API host and
 * environment keep fixed values. The getters are static, and getInstance is called before any of
 * them is read.
 */
package com.renvozo.meipaimv.config;

import com.renvozo.library.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ApplicationConfigureTest {

    @Test
    public void channelAndFlagsComeFromTheAssetAndTheHostStaysTheCodes() {
        // Called first and its result dropped. Each assertion below reads a static getter that
        // runs only after the instance exists.
        ApplicationConfigure.getInstance();
        assertEquals("official", ApplicationConfigure.getChannelId());
        assertEquals("official", ApplicationConfigure.getApiChannel());
        assertFalse(ApplicationConfigure.isBeta());
        assertFalse(ApplicationConfigure.isAlphaChannel());
        assertEquals("https://api.app.example", ApplicationConfigure.getHost());
        assertEquals(ApplicationConfigure.APIEnviron.NEW, ApplicationConfigure.getApiEnviron());
    }
}
