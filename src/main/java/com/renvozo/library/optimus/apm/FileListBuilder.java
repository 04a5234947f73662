/*
 * Wraps the file entries in a JSON object under the key file_list; null or empty input gives an
 * empty array, producing {"file_list":[]}.
 */
package com.renvozo.library.optimus.apm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListBuilder {

    public static String buildFileListJson(final ArrayList<JSONObject> fileList) {
        JSONArray array = null;
        JSONObject object = new JSONObject();
        if (fileList == null || fileList.size() == 0) {
            array = new JSONArray();
        } else {
            array = new JSONArray(fileList);
        }
        try {
            object.put("file_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
