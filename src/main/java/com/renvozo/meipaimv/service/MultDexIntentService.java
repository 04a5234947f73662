/*
 * An IntentService whose work runs on its worker thread: it installs MultiDex for the application
 * and, when the application is a MeiPaiApplication, calls its saveDex2Sha. The no-argument
 * constructor is the one the system uses to create a declared service.
 */
package com.renvozo.meipaimv.service;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.renvozo.meipaimv.MeiPaiApplication;

public class MultDexIntentService extends IntentService {
    public MultDexIntentService() {
        super("MultDexIntentService");
    }

    public MultDexIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Application mainApplication = getApplication();
        MultiDex.install(mainApplication);
        if(mainApplication instanceof MeiPaiApplication){
            ((MeiPaiApplication)mainApplication).saveDex2Sha(mainApplication);
        }
        // stopSelf() without a start id stops the service even if more intents are queued.
        stopSelf();
    }
}
