/*
 * Keeps the process-wide user as Gson JSON in preferences under one key: getInstance loads it
 * once, and every setter and state change writes the whole object back. login, logout and
 * notifyUserInfoChanged then call the listeners over a copy taken under the lock, so a listener
 * may add or remove listeners during the call. While AppUtil.getContext() is null nothing is read
 * or stored, so an instance made that early starts as a default user and its changes stay in
 * memory.
 */
package com.tellenix.global;

import com.google.gson.Gson;
import com.tellenix.callback.user.UserStateListener;
import com.tellenix.util.AppUtil;
import com.tellenix.util.PreferenceHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户，保存在SharedPreferences里。The setters only store; login(), logout() and
 * notifyUserInfoChanged() tell the listeners.
 */
public class UserInfo {

    private static final String PREF_KEY = "UserInfo";
    private static UserInfo instance;

    private boolean login;
    private String username;
    private String phoneNum;
    private String password;
    private String tmDevice;
    private String nickName;
    private String img;
    private String qq;
    private String key;
    /** 客服QQ */
    private String cs;
    /** 客服电话 */
    private String phone;

    /**
     * transient keeps the listeners out of the stored JSON; since the class has a no-argument
     * constructor, Gson runs it when loading, so this list starts empty rather than null.
     */
    private final transient List<UserStateListener> listeners = new ArrayList<>();

    private UserInfo() {
    }

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            String json = AppUtil.getContext() == null ? "" : PreferenceHelper.get(PREF_KEY, "");
            // With no context, or nothing stored, a default user is made; otherwise the stored
            // JSON is parsed.
            instance = json.isEmpty() ? new UserInfo() : new Gson().fromJson(json, UserInfo.class);
        }
        return instance;
    }

    /**
     * MD5 hex digest; null reads as "".
     */
    public static String Md5(String text) {
        try {
            // BigInteger(1, digest) reads the 16 digest bytes as a non-negative number, and %032x
            // left-pads it with zeros, so a digest that starts with a zero byte still gives
            // exactly 32 lower-case hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The Java platform requires both MD5 and UTF-8, so this is not expected; the checked
            // exceptions become an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        if (AppUtil.getContext() != null) {
            // The whole object is serialised, so each setter rewrites every stored field, not just
            // the one it changed.
            PreferenceHelper.put(PREF_KEY, new Gson().toJson(this));
        }
    }

    public void addListener(UserStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<UserStateListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Marks the user as logged in with the fields set so far, stores it and tells the listeners.
     */
    public void login() {
        // login is set and saved before the listeners run, so a listener calling hasLogin()
        // already sees true.
        login = true;
        save();
        for (UserStateListener l : copyListeners()) {
            l.onLogin(this);
        }
    }

    /**
     * Clears the login and the password, keeps the phone number, and tells the listeners.
     */
    public void logout() {
        login = false;
        // Only the password is cleared; username, key and the other profile fields stay stored.
        password = null;
        save();
        for (UserStateListener l : copyListeners()) {
            l.onLogout();
        }
    }

    public void notifyUserInfoChanged() {
        save();
        for (UserStateListener l : copyListeners()) {
            l.onUserInfoChanged(this);
        }
    }

    public boolean hasLogin() {
        return login;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        save();
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        save();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        save();
    }

    public String getTmDevice() {
        return tmDevice;
    }

    public void setTmDevice(String tmDevice) {
        this.tmDevice = tmDevice;
        save();
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        save();
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
        save();
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
        save();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        save();
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
        save();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        save();
    }
}
