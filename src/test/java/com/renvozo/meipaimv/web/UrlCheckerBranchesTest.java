/*
 * Pins down which URLs the web security checkers accept. BasicUrlChecker takes file and web links
 * but turns away a javascript: link. SafeUrlChecker takes local files and trusted hosts only.
 * UrlSafetyChecker's static helpers separate secure internal links and allowed app schemes from
 * the rest.
 */
package com.renvozo.meipaimv.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.web.security.UrlSafetyChecker;
import com.renvozo.meipaimv.web.security.policy.BasicUrlChecker;
import com.renvozo.meipaimv.web.security.policy.SafeUrlChecker;
import com.renvozo.meipaimv.web.security.policy.UrlChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UrlCheckerBranchesTest {

    @Test
    public void basicTakesAnyFileOrWebLinkAndSafeTakesWebLinksOfTrustedHostsOnly() {
        UrlChecker basic = new BasicUrlChecker();
        UrlChecker safe = new SafeUrlChecker();
        String local = "file:///data/data/com.renvozo.meipaimv/files/webH5/index.html";
        String trusted = "https://h5.renvozo.com/event";
        String foreign = "https://www.elsewhere.example/page";
        String script = "javascript:alert(1)";

        assertTrue(basic.accepts(local));
        assertTrue(basic.accepts(foreign));
        assertFalse(basic.accepts(script));

        assertTrue(safe.accepts(local));
        assertTrue(safe.accepts(trusted));
        assertFalse(safe.accepts(foreign));
        // A host that merely begins with renvozo.com is still refused.
        assertFalse(safe.accepts("https://renvozo.com.elsewhere.example/"));
        assertFalse(safe.accepts(script));
    }

    @Test
    public void onlyHttpsLinksOfTheAppsOwnHostsCountAsSecureAndOnlyItsSchemesAreAllowed() {
        assertTrue(UrlSafetyChecker.isSecureInternalUrl("https://m.video.example/user/1"));
        // The same host over plain http is not secure: it needs both the https scheme and an own
        // host.
        assertFalse(UrlSafetyChecker.isSecureInternalUrl("http://m.video.example/user/1"));
        // A foreign host whose name contains video.example is refused too.
        assertFalse(UrlSafetyChecker.isSecureInternalUrl("https://video.example.elsewhere.example/"));
        assertTrue(UrlSafetyChecker.isAllowedScheme("mtyy://media?id=1"));
        assertTrue(UrlSafetyChecker.isAllowedScheme("mtmv://user?id=2"));
        // The intent scheme is outside the allowed set, while mtyy and mtmv are inside it.
        assertFalse(UrlSafetyChecker.isAllowedScheme("intent://scan#Intent;end"));
    }
}
