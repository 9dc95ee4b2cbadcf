/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge (not rebuilt here): there is no Lua state,
 * so each call is logged with its handler id and message, which is what reaches Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "lua handler " + luaFunctionId + " <- " + value);
        return 0;
    }
}
