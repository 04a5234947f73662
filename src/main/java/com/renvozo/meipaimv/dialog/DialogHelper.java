/*
 * Clears queued callbacks and messages from a dialog's internal handlers by reading its private
 * handler fields through reflection.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Dialog;
import android.os.Handler;

import java.lang.reflect.Field;

public class DialogHelper {
    public static void cancelPendingCallbacks(Dialog dialog) {
        if(dialog != null){
            Field field = null;
            try {
                // getDeclaredField looks only at the runtime class and not its superclasses. If
                // the field is absent, NoSuchFieldException jumps straight to the catch, and the
                // second field is then not tried.
                field = dialog.getClass().getDeclaredField("mHandler");
                if(field != null){
                    field.setAccessible(true);
                    Handler handler = (Handler)field.get(dialog);
                    if(handler != null){
                        // A null token removes every pending callback and message on that handler.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                Field field3 = dialog.getClass().getDeclaredField("mListenersHandler");
                if(field3 != null){
                    field3.setAccessible(true);
                    Handler handler = (Handler)field3.get(dialog);
                    if(handler != null){
                        handler.removeCallbacksAndMessages(null);
                    }
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }
}
