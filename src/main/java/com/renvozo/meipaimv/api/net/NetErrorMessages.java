/*
 * Holds localized message strings in public static fields. They are filled from the application's
 * string resources when the class is first loaded, and again each time loadMessages is called.
 * Three of the fields are not read from resources but copied from others, so each alias holds the
 * same text as its source.
 */
package com.renvozo.meipaimv.api.net;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.res.AppResources.StringResIds;

public class NetErrorMessages {
    public static String networkError;

    public static String requestError;
    public static String requestErrorAlias;

    public static String serverUnresponse;

    public static String networkErrorAlias;

    public static String unfoundFile;

    public static String storageUnable;

    public static String requestErrorAlias2;

    public static String requestErrorUnknown;

    static {
        // Runs on first use of the class, so BaseApplication must already return an application
        // with resources before any field here is first touched.
        loadMessages();
    }

    /**
     * Public so the strings can be read again from resources after class load; every alias is
     * reassigned after its source, so it follows the refreshed value.
     */
    public static void loadMessages() {
        networkError = BaseApplication.getApplication().getResources().getString(StringResIds.error_network);

        requestError = BaseApplication.getApplication().getResources().getString(StringResIds.request_error);
        // Must stay after the requestError lookup; placed earlier, it would copy the previous
        // value, or null on the first load.
        requestErrorAlias = requestError;

        serverUnresponse = BaseApplication.getApplication().getResources().getString(StringResIds.server_unresponse);

        networkErrorAlias = networkError;

        unfoundFile = BaseApplication.getApplication().getResources().getString(StringResIds.unfound_file);

        storageUnable = BaseApplication.getApplication().getResources().getString(StringResIds.storage_unable);

        requestErrorAlias2 = requestError;

        requestErrorUnknown = BaseApplication.getApplication().getResources().getString(StringResIds.request_error_unknown);
    }

}
