/*
 * Extends BaseConfig with temporary-credential and role settings (security and session tokens,
 * role ARN and role name, region) plus a retry count. Callers fill these through setters and read
 * most of them back through getters. The strings default to null and retryCount to 0.
 */
package app.config;

public class ExtendedConfig extends BaseConfig {

    private String securityToken;
    private String sessionToken;
    /**
     * No bounds are enforced: zero is the default, and any int, negative included, is stored as
     * given.
     */
    private int retryCount;
    private String ramRoleName;
    private String roleArn;
    private String regionId;

    public int getRetryCount() {
        return retryCount;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRoleArn() {
        return roleArn;
    }

    public String getRamRoleName() {
        return ramRoleName;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRoleArn(String roleArn) {
        this.roleArn = roleArn;
    }

    public void setRamRoleName(String ramRoleName) {
        this.ramRoleName = ramRoleName;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
