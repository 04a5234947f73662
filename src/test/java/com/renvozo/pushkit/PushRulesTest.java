package com.renvozo.pushkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;
import com.renvozo.stubs.server.PushHandlers;
import com.renvozo.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the push jobs rest on: which payloads count, the stored identity and channels, and a
 * bind the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PushRulesTest {

    private PushConfigStore store;

    @Before
    public void setUp() {
        // PushManager's static context is set before the store is fetched.
        PushManager.appContext = RuntimeEnvironment.getApplication();
        store = PushConfigStore.getInstance();
    }

    @Test
    public void onlyMtpushsdkPayloadsParseAndDryRunsAreDropped() {
        // task_type 3 comes from the sdk_uri query, and the nested pop object becomes popInfo with
        // its buttons in order.
        PushInfo info = PushApi.parsePushInfo("{\"id\":\"9\",\"sdk_uri\":\"mtpushsdk://m?task_type=3\","
                + "\"title\":\"T\",\"pop\":{\"title\":\"P\",\"buttons\":[\"ok\",\"no\"]}}");
        assertEquals("9", info.id);
        assertEquals("3", info.taskType);
        assertEquals("P", info.popInfo.title);
        assertArrayEquals(new String[]{"ok", "no"}, info.popInfo.buttons);

        // A scheme other than mtpushsdk, a dryrun=1 marker and text that is not JSON all give null
        // rather than an exception.
        assertNull(PushApi.parsePushInfo("{\"id\":\"9\",\"sdk_uri\":\"http://m?task_type=3\"}"));
        assertNull(PushApi.parsePushInfo("{\"id\":\"9\",\"sdk_uri\":\"mtpushsdk://m?dryrun=1\"}"));
        assertNull(PushApi.parsePushInfo("not json"));
    }

    @Test
    public void aClearedUidStaysForTheUnbindAndANewOneAsksForARebind() {
        // Setting a uid asks for a rebind; once the flag is cleared, setting the same uid again
        // leaves it cleared, so only a change raises it.
        store.setUidLong(5L);
        assertTrue(store.isReBindAliasFlag());
        store.setReBindAliasFlag(false);
        store.setUidLong(5L);
        assertFalse(store.isReBindAliasFlag());

        // Setting 0 clears the current uid but keeps 5 as the uid to unbind; with no imei or gid
        // stored, the alias JSON has only the uid.
        store.setUidLong(0);
        assertEquals(0, store.getUidLong());
        assertEquals(5L, store.getUidLongUn());
        assertEquals("{\"uid\":\"5\"}", PushHelper.buildAliasJson(store.getUidLongUn(), store.getImeiUn(), store.getGidUn()));
    }

    @Test
    public void channelsFollowTheStoredMode() {
        // With no channel mode stored there are no channels.
        assertNull(PushConfigStore.getPushChannels());
        // Combine mode lists MT_PUSH first and then the combined channel, and it sets the reupload
        // flag; single mode lists only the given channel.
        store.setCombineChannel(PushChannel.HUA_WEI.getPushChannelId());
        assertArrayEquals(new PushChannel[]{PushChannel.MT_PUSH, PushChannel.HUA_WEI}, PushConfigStore.getPushChannels());
        assertTrue(store.isReuploadFlag());
        store.setSingleChannel(PushChannel.MT_PUSH.getPushChannelId());
        assertArrayEquals(new PushChannel[]{PushChannel.MT_PUSH}, PushConfigStore.getPushChannels());

        // A token saved in the store is the one MeituPush.getTokenInfo returns.
        store.saveTokenInfo(new TokenInfo(PushChannel.MT_PUSH, "a_b_c"));
        assertEquals("a_b_c", MeituPush.getTokenInfo().deviceToken);
    }

    @Test
    public void aBindTheServerRefusesKeepsTheRebindFlag() throws Exception {
        StandInServer server = new StandInServer(0);
        PushHandlers handlers = PushHandlers.install(server);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        final List<Bundle> results = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 10100 is the key_action value this test treats as the bind result; other
                // broadcasts on the action are ignored.
                if (intent.getIntExtra("key_action", 0) == 10100) {
                    results.add(intent.getExtras());
                }
            }
        }, new IntentFilter("com.renvozo.pushkit.action.1000001a"));
        try {
            store.setHost(server.getBaseUrl() + "/pushkit/");
            store.setSingleChannel(PushChannel.MT_PUSH.getPushChannelId());
            // a token the server never registered
            store.saveTokenInfo(new TokenInfo(PushChannel.MT_PUSH, "unknown"));
            MeituPush.initContextAndSmallIcon(app, android.R.drawable.stat_notify_chat);
            MeituPush.bindUid(8L);
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s of wall time for the broadcast, running the main looper between
            // checks.
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The refusal arrives as key_result false for uid 8, the server stores no alias, and
            // the rebind flag stays set for a later try.
            assertFalse(results.get(0).getBoolean("key_result"));
            assertEquals(8L, results.get(0).getLong("key_uid"));
            assertTrue(handlers.aliases.isEmpty());
            assertTrue(store.isReBindAliasFlag());
        } finally {
            server.stop();
        }
    }
}
