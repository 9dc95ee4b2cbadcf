/*
 * Stand-in for an outside JSON library that no registry serves: the members this project calls,
 * handing on to Android's org.json. A missing key reads as 0 or null.
 */
package com.elvano.android.framework.json;

public class JSONObject {

    private final org.json.JSONObject mObject;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(org.json.JSONObject object) {
        mObject = object;
    }

    public int getIntValue(String key) {
        return mObject.optInt(key, 0);
    }

    public String getString(String key) {
        return mObject.isNull(key) ? null : mObject.opt(key).toString();
    }

    public JSONObject getJSONObject(String key) {
        org.json.JSONObject value = mObject.optJSONObject(key);
        return value == null ? null : new JSONObject(value);
    }

    public JSONObject put(String key, Object value) {
        try {
            mObject.put(key, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(key, e);
        }
        return this;
    }

    @Override
    public String toString() {
        return mObject.toString();
    }
}
