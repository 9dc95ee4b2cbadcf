/*
 * Sends advertising-tracking events through SuperSDK's "advert" plugin using its "track" action,
 * each as a string map keyed by event_id. init stores the activity and at once reports ad_open.
 * Most reporting methods build their map with getEventInfo, which reads user and role fields from
 * SuperSDKManager's game data at call time, so each event carries whatever role is current when it
 * is sent. ad_open, ad_effectivelevel and ad_90retention send bare maps holding only the event id
 * (plus event_value for the level event). payEvent adds order fields from a payment result to the
 * role map. All state lives in static fields shared across calls.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.supersdk.openapi.SuperSDK;

import java.util.HashMap;
import java.util.Map;

public class SuperADManager {

    private static Activity _activity;
    // management GAME_ID
    private static int GAME_ID= 285 ;
    // SDK version
    private static String SDK_VERSION = "1.1.0";
    private static int lua_CallBack ;
 
    
    public static void init(final Activity mainActivity) {
		
        // The activity sits in a static field, so a second init call replaces the first one.
        _activity = mainActivity;        
        // ad_open sends only event_id, so it can be reported before any role data exists.
        ad_open();// 广告打开到游戏
    }

    /**
     * 构建带有角色信息的广告事件参数
     */
    
    public static Map<String,String>  getEventInfo(String event_id){
    	// Each value is fetched afresh on every call, so an event sent before a role is chosen
    	// carries whatever game data holds at that moment.
    	String osdkUserId = SuperSDKManager.getGameData().getOsdkUserId();
		String roleLevel = SuperSDKManager.getGameData().getRoleLevel();
		String serverID = SuperSDKManager.getGameData().getServerId();	
		String roleID = SuperSDKManager.getGameData().getRoleId();
		String roleName = SuperSDKManager.getGameData().getRoleName();
    	// A new map is built on every call, so callers such as payEvent can add fields without
    	// changing the map used by other events.
    	Map<String,String> map  = new HashMap<String, String>();
    	map.put("event_id",event_id);//事件id 
    	map.put("osdk_user_id",osdkUserId);//渠道用户 id 
    	map.put("serverId",serverID);//区服 
    	map.put("level",roleLevel);//角色等级 
    	map.put("roleId",roleID);//角色 id 
    	map.put("roleName",roleName);//角色名称 
    	// roleType and roleCareer are always the fixed string "-1".
    	map.put("roleType","-1");//角色类型 
    	map.put("roleCareer","-1");//角色职业 
    	return map;
    }
    
    /**
     * 注册 
     */
    public static void registerEvent() {
    	Log.d("a", " msg ==  registerEvent");
        // Registration, login, level-up, role creation, first pay and exit all send through this
        // same invoke, and their maps differ only in event_id.
        SuperSDK.invoke("advert", "track", getEventInfo("ad_register"));
    }
    
    /**
     * 广告打开到游戏 
     */
    public static void ad_open() {
    	Log.d("a", " msg ==  ad_open");
		Map<String, String> map = new HashMap<String, String>();
		map.put("event_id", "ad_open");
        SuperSDK.invoke("advert", "track", map);
    }
    
    /**
     * 登录
     */
    public static void loginEvent(String osdkUserId,String serverID,int level,String roleID) {
    	Log.d("a", " msg ==  loginEvent");
        SuperSDK.invoke("advert", "track", getEventInfo("ad_login"));
    }
    
    /**
     * 角色升级 
     */
    public static void  ad_levelup(int level){
    	Log.d("a", " msg ==  ad_levelup");
        // The reported level is the one read from game data inside getEventInfo, not the level
        // argument.
        SuperSDK.invoke("advert", "track", getEventInfo("ad_levelup"));
    }
    
    /**
     * 创建角色 
     */
     public static void  ad_createrole(){
    	 Log.d("a", " msg ==  ad_createrole");
        SuperSDK.invoke("advert", "track", getEventInfo("ad_createrole"));

     }
     
    /**
     * 有效玩家
     */
    public static void  ad_effectivelevel(String level){
    	Log.d("a", " msg ==  ad_effectivelevel");
        Map<String,String> map  = new HashMap<String, String>();
        map.put("event_id","ad_effectivelevel");//广告事件 ID
        // Concatenating with "" stores the string "null" for a null level rather than a null
        // value, so event_value is never null.
        map.put("event_value",level+"");//玩家等级 
        SuperSDK.invoke("advert", "track", map); 
    }
    
    /**
     * 2次留存 (不上报)
     */
    public static void  ad_2retention(){

    	 Map<String,String> map  = new HashMap<String, String>();
         map.put("event_id","ad_2retention");//广告事件 ID  
    }
    
    
    /**
     * 4次留存 (不上报)
     */
    public static void  ad_4retention(){

   	 Map<String,String> map  = new HashMap<String, String>();
        map.put("event_id","ad_4retention");//广告事件 ID  
   }

    
    
    /**
     * 7次留存 (不上报)
     */
    public static void  ad_7retention(){

    	 Map<String,String> map  = new HashMap<String, String>();
         map.put("event_id","ad_7retention");//广告事件 ID 
    }
    
    
    /**
     * 30次留存 (不上报)
     */
    public static void  ad_30retention(){

    	 Map<String,String> map  = new HashMap<String, String>();
         map.put("event_id","ad_30retention");//广告事件 ID 
    }
    
    
    /**
     * 60次留存 (不上报)
     */
    public static void  ad_60retention(){
    	 Map<String,String> map  = new HashMap<String, String>();
         map.put("event_id","ad_60retention");//广告事件 ID 
    }
    
    
    /**
     * 90次留存
     */
    public static void  ad_90retention(){

   	 Map<String,String> map  = new HashMap<String, String>();
        map.put("event_id","ad_90retention");//广告事件 ID  

        // As with ad_open, the map carries only event_id and no role fields.
        SuperSDK.invoke("advert", "track", map); 
   }
    
    /**
     * 核心玩家 (不上报)
     */
    public static void  ad_HardCore(){
    	 Map<String,String> map  = new HashMap<String, String>();
         map.put("event_id","ad_HardCore");//广告事件 ID  
    }
    
    
    /**
     * 分享成功 (不上报)
     */
    public static void  ad_SharePlay(){

    	 Map<String,String> map  = new HashMap<String, String>();
         map.put("event_id","ad_SharePlay");//广告事件 ID 
    }
    
    
    
    /**
     * 首次充值
     */
    public static void  ad_firstpay(){
        // Unlike payEvent, this sends the role map with no order details.
        SuperSDK.invoke("advert", "track", getEventInfo("ad_firstpay"));

    }
    
    /**
     * 到达6级 (不上报)
     */
    public static void  ad_onlevel6(){
    	final String roleLevel = SuperSDKManager.getGameData().getRoleLevel() ;
    	Map<String,String> map  = new HashMap<String, String>();
    	map.put("event_id","ad_onlevel6");//广告事件 ID  
    	map.put("event_value",roleLevel+""); 
    }
    
    
    
    /**
     * 到达11级 (不上报)
     */
    public static void  ad_onlevel11(){
    	final String roleLevel = SuperSDKManager.getGameData().getRoleLevel() ;
    	Map<String,String> map  = new HashMap<String, String>();
        map.put("event_id","ad_onlevel11");//广告事件 ID
        map.put("event_value",roleLevel+""); 
    }
    
    
    
    
    /**
     * 到达15级 (不上报)
     */
    public static void  ad_onlevel15(){
    	final String roleLevel = SuperSDKManager.getGameData().getRoleLevel() ;
    	Map<String,String> map  = new HashMap<String, String>();
        map.put("event_id","ad_onlevel15");//广告事件 ID 
        map.put("event_value",roleLevel+""); 
    }
    
    
    
    
    /**
     * 到达20级 (不上报)
     */
    public static void  ad_onlevel20(){
    	final String roleLevel = SuperSDKManager.getGameData().getRoleLevel() ;
    	Map<String,String> map  = new HashMap<String, String>();
        map.put("event_id","ad_onlevel20");//广告事件 ID  
        map.put("event_value",roleLevel+""); 
    }
    
    
    
/**
 * 充值事件, dataMap 为支付结果数据
 */
    public static void payEvent(Map<String, String> dataMap) {
        // A null dataMap sends nothing. A map with missing keys is still sent, and those fields
        // are null because HashMap.get returns null for absent keys.
        if(null != dataMap){
        	Map<String,String> map  = getEventInfo("ad_pay");
           	map.put("orderId",dataMap.get("orderId")); // 订单号
         	// The payment result's "price" key is sent as "amount", so {"price":"6"} becomes
         	// amount=6.
         	map.put("amount",dataMap.get("price")); // 金额
            map.put("productId",dataMap.get("productId"));  // 产品 ID
        	map.put("productName",dataMap.get("productName"));  // 产品名称
            // way, currency, type and discount are fixed strings, never taken from dataMap.
            map.put("way","1"); // 支付途径
            map.put("currency","RMB");
            map.put("type","1");
        	map.put("discount","0.1");
            SuperSDK.invoke("advert", "track", map);   
        }
    	
    }
    
    
    
	/**
	* 统计自定义事件 (不上报)
	* @param event 事件类型
	* @param params 参数列表
	*/	
	public static void customEvent(String event,String params)
	{
		// equals is called on event, so a null event throws NullPointerException before any branch
		// is checked.
		if(event.equals("ad_clickrecharge")){
	        Map<String,String> map  = new HashMap<String, String>();
	        map.put("event_id","ad_clickrecharge");
		}
		else if(event.equals("ad_openstore")){
	        Map<String,String> map  = new HashMap<String, String>();
	        map.put("event_id","ad_openstore");
		}
		else if(event.equals("ad_spendcrystal")){
	        Map<String,String> map  = new HashMap<String, String>();
	        map.put("event_id","ad_spendcrystal");
		}

	 }
	
	public static void exitEvent() {
		Log.d("a", " msg ==  exitEvent");
        // The exit event uses the full role map, so it carries the role that is current at exit.
        SuperSDK.invoke("advert", "track", getEventInfo("ad_exit"));
        
	}


}
