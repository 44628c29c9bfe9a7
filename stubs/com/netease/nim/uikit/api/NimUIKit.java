package com.netease.nim.uikit.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's UI kit, which no registry serves: it has no IM server, so a user
 * info request is only recorded, and a one-to-one session is a chat intent carrying the account.
 */
public class NimUIKit {
    public static final String ACTION_P2P_SESSION = "nim.intent.action.P2P_SESSION";
    public static final String EXTRA_ACCOUNT = "account";

    private static final UserInfoProvider provider = new UserInfoProvider();

    public static class UserInfoProvider {
        /** The accounts whose IM info was asked for, in order. */
        public final List<String> requested = new ArrayList<>();

        /** The callback is the IM's; the stand-in never answers it. */
        public void getUserInfoAsync(String account, Object callback) {
            requested.add(account);
        }
    }

    public static UserInfoProvider getUserInfoProvider() {
        return provider;
    }

    public static void startP2PSession(Context context, String account) {
        context.startActivity(new Intent(ACTION_P2P_SESSION).putExtra(EXTRA_ACCOUNT, account));
    }
}
