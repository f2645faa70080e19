package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua VM: a call of a Lua global function is logged under tag "Lua"
 * as its name, a space and its string argument.
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Lua";

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + " " + value);
    }
}
