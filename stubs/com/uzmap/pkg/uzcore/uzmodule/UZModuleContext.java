// Stand-in for the script engine's call context: only what the module calls.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.Consumer;

/** One script call: its JSON parameters and its callback. */
public class UZModuleContext {

    private final JSONObject mParams;
    private final Consumer<JSONObject> mCallback;

    public UZModuleContext(JSONObject params, Consumer<JSONObject> callback) {
        mParams = params;
        mCallback = callback;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public boolean optBoolean(String name) {
        return mParams.optBoolean(name);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    /** Hands each result to the call's callback; the callback is kept for later results either way. */
    public void success(JSONObject ret, boolean delete) {
        mCallback.accept(ret);
    }
}
