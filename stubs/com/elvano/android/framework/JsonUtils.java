/*
 * Stand-in for an outside JSON library that no registry serves: parseObject, handing on to
 * Android's org.json.
 */
package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONException;
import com.elvano.android.framework.json.JSONObject;

public class JsonUtils {

    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(new org.json.JSONObject(text));
        } catch (org.json.JSONException | NullPointerException e) {
            throw new JSONException("can't parse " + text, e);
        }
    }
}
