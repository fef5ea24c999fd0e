/*
 * Holds the outcome of a third-party login: the channel, account identity, contact details, a
 * token with its lifetime, and a free-form extras map. It extends Result and implements
 * JsonParseInterface, so it can be passed wherever those types are expected. Callers fill it
 * through constructors and setters. The Facebook login path builds one with the channel, chains
 * setAccessToken and setUid, and sets the username in a separate call because that setter returns
 * void.
 */
package com.ralsatec.global.third.domain;

import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.http.JsonParseInterface;
import com.ralsatec.global.third.ThirdChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 登录返回对象
 */
public class LoginResult extends Result implements JsonParseInterface {
    /**
     * 第三方登录渠道
     */
    private ThirdChannel channel;
    /**
     * 第三方User ID
     */
    private String uid;
    /**
     * 第三方用户名称
     */
    private String username;
    /**
     * 第三方用户邮箱
     */
    private String email;
    /**
     * 第三方用户手机号
     */
    private String phone;
    /**
     * 第三方用户密码
     */
    private String password;
    /**
     * 第三方调用 api 所需的 token
     */
    private String accessToken;
    /**
     * 第三方 open id
     */
    private String openId;

    /**
     * 第三方调用 api 所需的 token 过期时长
     */
    private long expiresIn;

    /**
     * 第三方自定义扩展字段
     */
    private final Map<String, Object> extra = new HashMap<>();

    public LoginResult(ThirdChannel channel) {
        this.channel = channel;
    }

    /**
     * Leaves channel null, so callers using this form must set the channel themselves, for example
     * through setChannel, if they need it.
     */
    public LoginResult(String uid, String accessToken, long expiresIn) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public LoginResult() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public ThirdChannel getChannel() {
        return channel;
    }

    public String getEmail() {
        return email;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    @SuppressWarnings("unused")
    public Object getExtra(String key) {
        return extra.get(key);
    }

    /**
     * Returns the live map rather than a copy, so entries put through it are the same ones that
     * putExtra and getExtra(key) see.
     */
    public Map<String, Object> getExtra() {
        return extra;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    @SuppressWarnings("unused")
    public void putExtra(String key, Object value) {
        extra.put(key, value);
    }


    /**
     * setAccessToken, setChannel, setExpiresIn and setUid return this and can be chained.
     * setEmail, setOpenId, setPassword, setPhone and setUsername return void, so a chain must end
     * before any of those is called.
     */
    public LoginResult setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public LoginResult setChannel(ThirdChannel channel) {
        this.channel = channel;
        return this;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stored as given, with no unit fixed here; it stays 0 when never set.
     */
    public LoginResult setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public LoginResult setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
