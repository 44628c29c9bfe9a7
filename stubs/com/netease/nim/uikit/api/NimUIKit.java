package com.netease.nim.uikit.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's UI kit, which no registry serves: with no IM server, it records user
 * info requests; a one-to-one session is a chat intent carrying the account.
 */
public class NimUIKit {
    private static final UserInfoProvider provider = new UserInfoProvider();

    public static class UserInfoProvider {
        public final List<String> requested = new ArrayList<>();

        /**
         * Records the account only; the UI kit's provider fetches the info and calls back.
         */
        public void getUserInfoAsync(String account, Object callback) {
            requested.add(account);
        }
    }

    public static UserInfoProvider getUserInfoProvider() {
        return provider;
    }

    public static void startP2PSession(Context context, String account) {
        context.startActivity(new Intent("nim.action.P2P_SESSION").putExtra("account", account));
    }
}
