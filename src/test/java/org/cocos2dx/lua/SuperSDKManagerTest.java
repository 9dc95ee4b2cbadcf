/*
 * Exercises SuperSDKManager and SuperADManager through their static calls, the same entry points
 * Lua uses, and feeds SDK results in with SuperSDK.deliver. Two kinds of outcome are checked: the
 * calls the manager made into the SDK, read by name through invoked and invocations, and the
 * messages that reach Lua, read through lua and events once settle has run. Game data set by id
 * through setGameData is shared state that later login, role, payment and advert calls read back,
 * so each test sets what it needs before the call that uses it. Several tests also check that
 * tickets, names and ID numbers never show up in the project's own log lines.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.supersdk.openapi.SuperSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuperSDKManagerTest extends Host {

    /**
     * Kept so the exit test can check that the activity is finishing.
     */
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = start();
        // Registers the Lua callback handle; messages that arrived before this, such as the init
        // result from start(), are held back rather than lost.
        SuperSDKManager.lua_setCallBack(5);
    }

    @Test
    public void initResultIsReplayedWhenLuaRegistersLate() throws Exception {
        // Init already ran inside start(), yet Lua has received nothing; the push registration was
        // still made, with language zh-cn.
        assertEquals(List.of(), lua());
        assertEquals("zh-cn", invoked("push.registerPush").getString("lang"));
        SuperSDKManager.initSDK();
        settle();
        // initSDK replays the held init result as onCheckVersionCallBack with region CN.
        assertEquals(List.of("onCheckVersionCallBack CN"), events());
    }

    @Test
    public void initFailureSendsInitErrorAndRegistersNoPush() throws Exception {
        SuperSDK.deliver("platform", "init", "{\"code\":0,\"msg\":\"no network\"}");
        SuperSDKManager.initSDK();
        settle();
        // The failed init reaches Lua twice, once as it is delivered and once more when initSDK
        // replays it, and the manager does not count init as successful.
        assertEquals(List.of("initError ", "initError "), events());
        assertFalse(SuperSDKManager.isInitSuccess());
        // A later successful delivery still sends the version check, as the third event.
        SuperSDK.deliver("platform", "init", "{\"code\":1}");
        settle();
        assertEquals("onCheckVersionCallBack CN", events().get(2));
    }

    @Test
    public void loginIsSentKeptAndCleared() throws Exception {
        SuperSDKManager.showLogin();
        settle();
        // The event's payload after the prefix is the login JSON; its osdk_ticket must equal the
        // manager's kept ticket.
        String data = events().get(0).substring("onLoginPlatformCallBack ".length());
        assertEquals(SuperSDKManager.osdkTicket, new JSONObject(data).getString("osdk_ticket"));
        // getLoginData returns true while a login is kept and sends the same payload to Lua again.
        assertTrue(SuperSDKManager.getLoginData());
        settle();
        assertEquals(List.of("onLoginPlatformCallBack " + data, "onLoginPlatformCallBack " + data), events());
        // The ticket must not appear in any log line outside the SDK and bridge tags.
        assertFalse(logged(SuperSDKManager.osdkTicket));
        SuperSDKManager.onGameEvent("cleanLoginData");
        // The cleanLoginData game event drops the kept login, so getLoginData then returns false.
        assertFalse(SuperSDKManager.getLoginData());
    }

    @Test
    public void failedLoginSendsNothing() throws Exception {
        SuperSDK.deliver("platform", "login", "{\"code\":0,\"msg\":\"server check failed\"}");
        settle();
        // A login result with code 0 sends Lua nothing at all.
        assertEquals(List.of(), lua());
    }

    @Test
    public void logoutTellsLuaAndClearsTheLoginView() throws Exception {
        // Game data id 1001 turns on the flag that asks for the login view.
        SuperSDKManager.setGameData(1001, "");
        assertTrue(SuperSDKManager.isNeedOpenLoginView());
        SuperSDKManager.logout();
        settle();
        // Logout sends onLogoutCallBack with an empty payload and turns that flag off.
        assertEquals(List.of("onLogoutCallBack "), events());
        assertFalse(SuperSDKManager.isNeedOpenLoginView());
    }

    @Test
    public void confirmedExitEndsTheGameAndCancelledOnlyLogs() {
        // An exit result with code 0 is only logged and leaves the activity running.
        SuperSDK.deliver("platform", "exit", "{\"code\":0,\"msg\":\"cancelled\"}");
        assertFalse(activity.isFinishing());
        // Blocks System.exit by throwing from checkExit, so the call shows up as a
        // SecurityException carrying its status instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, including the one that lets the finally block
            // remove this manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SuperSDKManager.onExit();
            settle();
            // Reached only if onExit returned without calling System.exit.
            throw new AssertionError("the game did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager here restores normal exits for the tests that follow.
            System.setSecurityManager(null);
        }
        // A confirmed exit finishes the activity before it exits with status 0.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidPayForwardsTheOrderIdAndReportsNoAdPay() throws Exception {
        // The arguments are price 6, product id "p1", product name, then further strings and an
        // int; the price reaches platform.pay as the string "6".
        SuperSDKManager.pay(6, "p1", "Gems", "60", "gem", "cb", 1);
        settle();
        JSONObject pay = invoked("platform.pay");
        assertEquals("6", pay.getString("price"));
        assertEquals("Gems", pay.getString("productName"));
        // An order ID starting with "order" is also requested through the H5 order call.
        assertTrue(invoked("h5sdk.callH5APIForOderID").getString("orderId").startsWith("order"));
        // While the SDK reports the purchase as unpaid, no ad_pay event is tracked.
        assertNull(adEvent("ad_pay"));
    }

    @Test
    public void paidPayReportsAdPayWithOrderIdAndPrice() throws Exception {
        // The paid flag is reset in finally, so later tests again see unpaid purchases even if
        // this one fails.
        SuperSDK.setPaid(true);
        try {
            // Game data id 6 is the role id that ad_pay carries.
            SuperSDKManager.setGameData(6, "r1");
            SuperSDKManager.pay(6, "p1", "Gems", "60", "gem", "cb", 1);
            settle();
        } finally {
            SuperSDK.setPaid(false);
        }
        JSONObject adPay = adEvent("ad_pay");
        // ad_pay carries the same order ID that the H5 order call received, and its amount is the
        // price given to pay.
        assertEquals(invoked("h5sdk.callH5APIForOderID").getString("orderId"), adPay.getString("orderId"));
        assertEquals("p1 Gems", adPay.getString("productId") + " " + adPay.getString("productName"));
        assertEquals("6", adPay.getString("amount"));
        assertEquals("r1", adPay.getString("roleId"));
    }

    @Test
    public void gameDataReachesTheGameEventsAndTheAdEvents() throws Exception {
        // Ids 1 to 6 get these values in order: server id, server name, an unchecked account
        // value, role name, level, role id.
        String[] values = {"s1", "Server 1", "acc", "Alice", "12", "r1"};
        for (int id = 1; id <= values.length; id++) {
            SuperSDKManager.setGameData(id, values[id - 1]);
        }
        // Ids 9 to 12 become roleCreateTime, partyid, partyname and power, 97 becomes opSid, and
        // 98 the user id that is bound for push at once.
        SuperSDKManager.setGameData(9, "1700000000");
        SuperSDKManager.setGameData(10, "g1");
        SuperSDKManager.setGameData(11, "Guild");
        SuperSDKManager.setGameData(12, "900");
        SuperSDKManager.setGameData(97, "op7");
        SuperSDKManager.setGameData(98, "u98");
        assertEquals("u98", invoked("push.bindUser").getString("osdk_user_id"));
        for (String event : new String[]{"enterGame", "createRole", "levelUp"}) {
            SuperSDKManager.onGameEvent(event);
            JSONObject map = invoked("platform." + event);
            // enterGame, createRole and levelUp all send one role map built from that stored data.
            assertEquals("Alice s1 Server 1 12 r1 1700000000 g1 Guild 900 op7",
                    String.join(" ", map.getString("role_name"), map.getString("server_id"), map.getString("server_name"),
                            map.getString("level"), map.getString("role_id"), map.getString("roleCreateTime"),
                            map.getString("partyid"), map.getString("partyname"), map.getString("power"), map.getString("opSid")));
        }
        SuperADManager.ad_levelup(1);
        JSONObject levelUp = adEvent("ad_levelup");
        // ad_levelup draws on the same data, with roleType -1.
        assertEquals("u98 s1 12 r1 Alice -1", String.join(" ", levelUp.getString("osdk_user_id"),
                levelUp.getString("serverId"), levelUp.getString("level"), levelUp.getString("roleId"),
                levelUp.getString("roleName"), levelUp.getString("roleType")));
    }

    @Test
    public void gameEventsOpenTheirPages() throws Exception {
        String[][] pages = {{"GameShowLogin", "platform.openLoginPage"}, {"enterHomePage", "platform.openHomePage"},
                {"openPrivacy", "platform.openPrivacy"}, {"openUserService", "platform.openUserService"},
                {"openChildAgreement", "platform.openChildAgreement"}, {"openThirdAgreement", "platform.openThirdAgreement"},
                {"openSystemSetting", "tools.openSystemSetting"}, {"openPersonalListPrivacy", "platform.openPersonalListPrivacy"}};
        for (String[] page : pages) {
            SuperSDKManager.onGameEvent(page[0]);
            // Each page event makes its call with an empty map; the event name serves as the
            // assertion message.
            assertEquals(page[0], "{}", String.valueOf(invoked(page[1])));
        }
        // A null event and pauseGame run without error, and pauseGame makes no platform call.
        SuperSDKManager.onGameEvent(null);
        SuperSDKManager.onGameEvent("pauseGame");
        assertNull(invoked("platform.pauseGame"));
    }

    @Test
    public void realNameIsCheckedAndVerified() throws Exception {
        SuperSDKManager.isCheckReal();
        SuperSDKManager.checkReal("", "");
        settle();
        // Before any check, isCheckReal reports notCheckReal, and empty name and number give
        // checkRealFailure.
        assertTrue(events().get(0).startsWith("notCheckReal "));
        assertTrue(events().get(1).startsWith("checkRealFailure "));
        SuperSDKManager.checkReal("Alice", "110101199001011234");
        SuperSDKManager.isCheckReal();
        settle();
        // A valid name and number give checkRealSuccess with the real name in its data, and
        // isCheckReal then reports hasCheckReal with code 1.
        assertEquals("Alice", new JSONObject(events().get(2).substring("checkRealSuccess ".length()))
                .getJSONObject("data").getString("realName"));
        assertTrue(events().get(3).startsWith("hasCheckReal {\"code\":1"));
        // Neither the name nor the ID number may appear in the project's own log lines.
        assertFalse(logged("Alice") || logged("110101199001011234"));
        SuperSDKManager.showGuestRealNameView();
        // The guest real-name view is opened with isClosed "2".
        assertEquals("2", invoked("platform.showGuestRealNameView").getString("isClosed"));
    }

    @Test
    public void communityLoginAndViewChanges() throws Exception {
        // Logging in first gives the manager the ticket that YZPLogin passes on; that login is
        // event 0.
        SuperSDKManager.showLogin();
        settle();
        SuperSDKManager.YZPInit("en");
        assertEquals("en", invoked("social.YZPInit").getString("language"));
        assertTrue(invoked("social.YZPSetViewAppearListener") != null);
        // The state the SDK delivers to the listener reaches Lua unchanged, as event 1.
        SuperSDK.deliver("social", "YZPSetViewAppearListener", "shown");
        SuperSDKManager.YZPLogin("avatar1");
        settle();
        assertEquals(SuperSDKManager.osdkTicket, invoked("social.YZPLogin").getString("osdk_ticket"));
        assertEquals("onYZPStateChanged shown", events().get(1));
        // The community login then reports onYZPLoginOver with code 1.
        assertTrue(events().get(2).startsWith("onYZPLoginOver {\"code\":1"));
    }

    @Test
    public void h5ViewsAndTheirEvents() throws Exception {
        // Game data id 4 supplies the role name sent with the H5 view.
        SuperSDKManager.setGameData(4, "Alice");
        settle();
        SuperSDKManager.openH5Views("https://h5.example/page", "t1");
        JSONObject map = invoked("h5sdk.openH5View");
        assertEquals("https://h5.example/page t1 Alice", map.getString("h5url") + " " + map.getString("ticket")
                + " " + map.getString("role_name"));
        SuperSDK.deliver("h5sdk", "callNativeAPIForPay", "{\"code\":1,\"data\":\"goods1\"}");
        // A pay result that is not JSON sends Lua nothing, so only three events follow.
        SuperSDK.deliver("h5sdk", "callNativeAPIForPay", "not json");
        SuperSDK.deliver("h5sdk", "callNativeAPIForCommon", "common");
        SuperSDK.deliver("h5sdk", "H5ViewDidClose", "closed");
        assertEquals(List.of(), lua()); // Lua is called on the GL thread only
        settle();
        // For a pay result only its data is forwarded, while the common and close results are
        // forwarded as delivered.
        assertEquals(List.of("h5CallNativeAPIForPay goods1", "callNativeAPIForCommonOver common",
                "h5CloseCallBack closed"), events());
    }

    @Test
    public void antiAddictionDataReachesLuaOnlyOnSuccess() throws Exception {
        SuperSDK.deliver("platform", "fcmStatistics", "{\"code\":0}");
        SuperSDK.deliver("platform", "fcmStatistics", "{\"code\":1,\"data\":{\"is_fcm\":1,\"is_warning\":0,\"fcm_status\":2}}");
        settle();
        // A result with code 0 is dropped; on code 1 only its data object reaches Lua.
        assertEquals(List.of("notifyFcmStatistics {\"is_fcm\":1,\"is_warning\":0,\"fcm_status\":2}"), events());
    }

    @Test
    public void deviceAndAppFactsReachLua() throws Exception {
        SuperSDKManager.getDeviceId();
        SuperSDKManager.getDeviceId();
        SuperSDKManager.getPhoneModel();
        SuperSDKManager.getPhoneSysVersion();
        SuperSDKManager.getObbRootPath();
        SuperSDKManager.getPackageName();
        SuperSDKManager.getVersionCode();
        SuperSDKManager.getmem_UNUSED();
        SuperSDKManager.getmem_TOLAL();
        SuperSDKManager.getCollectingData();
        SuperSDKManager.getPlatformConfigByName("extend", "");
        SuperSDKManager.hasLiuHai();
        settle();
        // Each of the 12 calls sends exactly one event, its name then its value.
        assertEquals(12, events().size());
        Map<String, String> facts = new HashMap<>();
        for (String event : events()) {
            String[] parts = event.split(" ", 2);
            // If a name has already been seen, its value must be the same, so the two getDeviceId
            // answers must match.
            assertEquals(facts.getOrDefault(parts[0], parts[1]), parts[1]); // the device id stays
            facts.put(parts[0], parts[1]);
        }
        assertTrue(facts.get("getObbRootPath").endsWith("/Android/obb/com.uuzu.nslm2/"));
        assertEquals("com.uuzu.nslm2 1 0 {}", String.join(" ", facts.get("getPackageName"),
                facts.get("getVersionCode"), facts.get("hasLiuHai"), facts.get("getPlatformConfigByName")));
        // Memory figures are whole numbers printed with ".0", and the total must not be zero.
        assertTrue(facts.get("getmem_UNUSED").matches("\\d+\\.0"));
        assertTrue(facts.get("getmem_TOLAL").matches("[1-9]\\d*\\.0"));
        // The collected data's device_id must equal the ID that getDeviceId reports.
        assertEquals(facts.get("getDeviceId"), new JSONObject(facts.get("getCollectingData")).getString("device_id"));
        assertEquals(android.os.Build.MODEL, facts.get("getPhoneModel"));
        assertEquals(android.os.Build.VERSION.RELEASE, facts.get("getPhoneSysVersion"));
    }

    @Test
    public void platformPagesOpenWhenThePlatformHasThem() throws Exception {
        // Each of the three checks must return true before its page is opened.
        assertTrue(SuperSDKManager.hasForum() && SuperSDKManager.hasCustomerService() && SuperSDKManager.hasPlatformCenter());
        SuperSDKManager.enterPlatformCenter();
        SuperSDKManager.enterCustomerService();
        SuperSDKManager.openForum();
        for (String page : new String[]{"openUserCenter", "openCustomerService", "openForum"}) {
            // Each page is opened with an empty map.
            assertEquals("{}", String.valueOf(invoked("platform." + page)));
        }
    }

    @Test
    public void guestUpgradeSucceedsOrFails() throws Exception {
        SuperSDKManager.newUpgradeGuest("phone");
        SuperSDKManager.newUpgradeGuest("");
        SuperSDK.deliver("platform", "showAccountLink", "{\"code\":0,\"msg\":\"off thread\"}");
        // The delivered failure and both call results are sent to Lua only once settle runs.
        assertEquals(List.of(), lua());
        settle();
        // The delivered failure arrives first, then success for "phone" with that bind type, then
        // failure for an empty bind type.
        assertEquals(List.of("new_upgrade_guest_failure off thread", "new_upgrade_guest_success {\"bindType\":\"phone\"}",
                "new_upgrade_guest_failure bindType is required"), events());
    }

    @Test
    public void adEventsAreTracked() throws Exception {
        // ad_open was already tracked during start, with only its event id.
        assertEquals("{\"event_id\":\"ad_open\"}", adEvent("ad_open").toString());
        SuperSDKManager.setGameData(4, "Bob");
        SuperADManager.registerEvent();
        SuperADManager.loginEvent("u", "s", 1, "r");
        SuperADManager.ad_createrole();
        SuperADManager.ad_firstpay();
        SuperADManager.exitEvent();
        for (String event : new String[]{"ad_register", "ad_login", "ad_createrole", "ad_firstpay", "ad_exit"}) {
            // After the role name is set as id 4, each of these five events carries it.
            assertEquals(event, "Bob", adEvent(event).getString("roleName"));
        }
        SuperADManager.ad_effectivelevel("30");
        SuperADManager.ad_90retention();
        SuperADManager.ad_2retention();
        // ad_effectivelevel passes its argument as event_value, and ad_90retention has only its
        // event id.
        assertEquals("30", adEvent("ad_effectivelevel").getString("event_value"));
        assertEquals("{\"event_id\":\"ad_90retention\"}", adEvent("ad_90retention").toString());
        // ad_2retention tracks nothing.
        assertNull(adEvent("ad_2retention"));
    }

    /** Whether the project's own log lines hold that text. */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Lines logged under the SDK's tag or the Lua bridge's tag are skipped, so only the
            // project's own log lines count; the first match is enough.
            if (!item.tag.equals(SuperSDK.TAG) && !item.tag.equals(Cocos2dxLuaJavaBridge.TAG) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The latest advert.track map of that event id, or null. */
    private static JSONObject adEvent(String eventId) throws Exception {
        JSONObject found = null;
        for (JSONObject map : invocations("advert.track")) {
            // Each match replaces the one before, so the last tracked map with that id wins;
            // optString gives "" for a map without event_id, which never equals an id.
            found = eventId.equals(map.optString("event_id")) ? map : found;
        }
        return found;
    }
}
