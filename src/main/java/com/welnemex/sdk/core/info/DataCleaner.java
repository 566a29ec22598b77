/*
 * Holds, in one process-wide instance, the game, server and role of the current player.
 * setServerInfo and setRoleInfo fill these values, and report requests read them through the
 * getters. Every value is a string that starts empty, and clear returns all of them, and roleVip,
 * to that state.
 */
package com.welnemex.sdk.core.info;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

/****************************************************************
 功能描述:当前游戏、服务器与角色信息（角色上报时填入，请求参数读取）
 *****************************************************************/
public class DataCleaner {
    // 唯一单例DataCleaner对象
    private static DataCleaner instance = null;
    // 游戏名称
    private String gameName = "";
    // 服务器id
    private String serverId = "";
    // 服务器名称
    private String serverName = "";
    // 角色id
    private String roleId = "";
    // 角色名称
    private String roleName = "";
    // 角色等级
    private String roleLevel = "";
    // 角色是否为vip
    private boolean roleVip = false;

    private DataCleaner() {
    }

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static DataCleaner getInstance() {
        if (instance == null) {
            instance = new DataCleaner();
        }
        return instance;
    }

    /**
     * The server chosen, before any role is known.
     */
    public void setServerInfo(String gameName, String serverId, String serverName) {
        this.gameName = gameName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public void setRoleInfo(String gameName, String serverId, String serverName, String roleId,
                            String roleName, int roleLevel) {
        // The server values are overwritten too, so one call updates all six values.
        setServerInfo(gameName, serverId, serverName);
        this.roleId = roleId;
        this.roleName = roleName;
        // The level is stored as text; for example, 25 becomes "25", which is what getRoleLevel
        // and getLevel return.
        this.roleLevel = String.valueOf(roleLevel);
    }

    public void clear() {
        this.gameName = "";
        this.serverId = "";
        this.serverName = "";
        this.roleId = "";
        this.roleName = "";
        this.roleLevel = "";
        this.roleVip = false;
        BlackLog.showLogI("clearDataCleaner success!");
    }

    /**
     * Whether every game, server and role value is set.
     */
    public boolean isAllDataNotEmpty() {
        // roleVip is not part of this check, and a null value counts as empty.
        return !TextUtils.isEmpty(gameName) && !TextUtils.isEmpty(serverId)
                && !TextUtils.isEmpty(serverName) && !TextUtils.isEmpty(roleId)
                && !TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(roleLevel);
    }

    public void setRoleVip(boolean roleVip) {
        this.roleVip = roleVip;
    }

    public String getGameName() {
        return gameName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getLevel() {
        return getRoleLevel();
    }
}
