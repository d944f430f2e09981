// Stand-in for the Easemob/Hyphenate customer-service SDK's client, which no registry serves: it keeps
// the accounts and the login in memory, where the real one asks the service's server.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class ChatClient {
    private static final ChatClient instance = new ChatClient();
    private final Map<String, String> accounts = new HashMap<>();
    private final ChatManager chatManager = new ChatManager();
    private String user;

    public static ChatClient getInstance() {
        return instance;
    }

    public boolean init(Context context, Options options) {
        return options.appkey != null;
    }

    /**
     * In this stub the callback runs at once on the caller's thread, unlike the Hyphenate SDK,
     * whose register and login callbacks arrive later on a background thread.
     */
    public void register(String name, String password, Callback callback) {
        if (name.isEmpty() || password.isEmpty()) {
            callback.onError(205, "illegal user name or password");
        } else if (accounts.containsKey(name)) {
            callback.onError(203, "user already exists");
        } else {
            accounts.put(name, password);
            callback.onSuccess();
        }
    }

    public void login(String name, String password, Callback callback) {
        if (password == null || !password.equals(accounts.get(name))) {
            callback.onError(202, "wrong account or password");
        } else {
            user = name;
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, Callback callback) {
        user = null;
        if (callback != null) callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return user != null;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public static class Options {
        String appkey, tenantId, mipushAppId, mipushAppKey;

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public void setMipushConfig(String appId, String appKey) {
            mipushAppId = appId;
            mipushAppKey = appKey;
        }
    }
}
