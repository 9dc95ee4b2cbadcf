/*
 * Keeps one Lua handle for an update query in a static field, plus a lazily created instance.
 * queryUpdate and queryUpdateResult have empty bodies, so nothing here calls the handle.
 */
package org.cocos2dx.lua;

public class LBSDKManager {

	static private LBSDKManager g_LBSDKManager = null;
	static int g_queryUpdateLuaHandler;

	static public LBSDKManager getLBSDKManager() {
		if (g_LBSDKManager == null) {
			g_LBSDKManager = new LBSDKManager();
		}
		return g_LBSDKManager;
	}

	static public LBSDKManager getInstance() {
		return getLBSDKManager();
	}

	static public void setQueryUpdateLuaCallBack(int queryUpdateLuaHandler) {
		g_queryUpdateLuaHandler = queryUpdateLuaHandler;
	}
	
	static public void resetQueryUpdateLuaCallBack() {
		g_queryUpdateLuaHandler = 0;
	}

	/**
	 * The index is ignored; the single stored handle is always returned.
	 */
	static public int getQueryUpdateLuaCallBack(int index) {
		return g_queryUpdateLuaHandler;
	}

	static public void queryUpdate() {
		
	}

	static public void queryUpdateResult(int result) {

	}
}
