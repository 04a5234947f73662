/*
 * Acts as a pass-through entry point for URIs: it reads the URI from its launching intent, hands
 * the string form to SchemeHelper.openScheme and then closes. createIntent builds that launching
 * intent, and onCreate reads the same data back with getData.
 */
package com.renvozo.meipaimv.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class MTSchemeActivity extends BaseActivity {

    private static final String TAG = "MTSchemeActivity";

    /**
     * The scheme string becomes the intent's data, which onCreate reads back. On internal builds
     * the raw string is logged first.
     */
    public static Intent createIntent(Context context, String scheme) {

        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d(TAG, "new Intent scheme = " + scheme);
        }
        Intent intent = new Intent(context, MTSchemeActivity.class);
        intent.setData(Uri.parse(scheme));
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without data there is nothing to route, so the activity finishes at once.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            if (ApplicationConfigure.isInternalBuild()) {
                Debug.d(TAG, "uri = null");
            }
            return;
        }
        // finish follows openScheme so the activity does not stay open after routing is handed
        // off. openScheme itself ignores anything that is not an open-app command.
        SchemeHelper.openScheme(this, uri.toString());
        finish();
    }
}
