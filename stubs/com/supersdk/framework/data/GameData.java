/*
 * Stand-in for the platform SDK (not rebuilt here): the role data the game hands to it.
 */
package com.supersdk.framework.data;

import java.util.HashMap;
import java.util.Map;

public class GameData {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String accountId;
    private String loginData;
    private String osdkUserId;
    private final Map<String, String> data = new HashMap<String, String>();

    public String getRoleId() { return roleId; }
    public void setRoleId(String value) { roleId = value; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String value) { roleName = value; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String value) { roleLevel = value; }
    public String getServerId() { return serverId; }
    public void setServerId(String value) { serverId = value; }
    public String getServerName() { return serverName; }
    public void setServerName(String value) { serverName = value; }
    public void setAccountId(String value) { accountId = value; }
    public void setLoginData(String value) { loginData = value; }
    public String getOsdkUserId() { return osdkUserId; }
    public void setOsdkUserId(String value) { osdkUserId = value; }

    public void setData(String key, String value) {
        data.put(key, value);
    }

    public String getData(String key, String defaultValue) {
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }
}
