/*
 * Each subclass handles one pushed command, given as its JSON object.
 */
package com.renvozo.library.account.webauth.parse;

import org.json.JSONObject;

/**
 * Handles one command pushed to the app by an account page (see {@link AccountSdkCommandData}).
 */
public abstract class SchemeProcessor {

    public abstract boolean process(JSONObject singleCommand);
}
