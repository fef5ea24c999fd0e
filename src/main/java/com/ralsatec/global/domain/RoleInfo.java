/*
 * Plain holder of a role's id, name, level, server id and server name. The full constructor is the
 * only way to set them and nothing changes them later; the no-arg constructor leaves all five
 * null.
 */
package com.ralsatec.global.domain;

import java.io.Serializable;

/**
 * The game role the player is using, as the game reports it to the SDK.
 */
public class RoleInfo implements Serializable {

    private String roleId;

    private String roleName;

    private String roleLevel;

    private String serverId;

    private String serverName;

    public RoleInfo() {
    }

    /**
     * Stores the values as given with no checks, so nulls pass through, and the level stays a
     * string.
     */
    public RoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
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

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    @Override
    public String toString() {
        // A null field prints as "null".
        return "RoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + '}';
    }
}
