/*
 * Every public method funnels into call, passing a path, a result type and the callback to fire on
 * success; follow and forbid ask for Object and ignore the data. Each request runs on its own new
 * thread, and its outcome is posted to the main looper. The view field is the only shared state.
 * detachView nulls it, and the posted reply checks it before running, so an answer that lands
 * after detach is dropped.
 */
package com.netease.nim.uikit.rabbit.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.rabbit.mvp.mvpview.PersonalInfoMvpView;

import d.w.b.c.c.ManagerMenu;
import d.w.b.c.c.UserInfo;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

/**
 * Calls the app's backend off the main thread; the view gets each answer on the main thread, or
 * onTipMsg with the error, unless detachView came first.
 */
public class PersonalInfoPresenter {
    /** The host points this at its backend. */
    public static String baseUrl = "http://localhost:8080";

    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PersonalInfoMvpView view;

    public PersonalInfoPresenter(PersonalInfoMvpView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void loadUserInfo(String uid) {
        call("user/info", UserInfo.class, PersonalInfoMvpView::loadUserInfoSuccess, uid);
    }

    public void getManagerMenu(String uid, String messageid, String scene) {
        call("user/menu", ManagerMenu.class, PersonalInfoMvpView::getMenuSuccess, uid, messageid, scene);
    }

    public void follow(String uid) {
        call("user/follow", Object.class, (v, data) -> v.followSuccess(), uid);
    }

    public void unFollow(String uid) {
        call("user/unfollow", Object.class, (v, data) -> v.unFollowSuccess(), uid);
    }

    public void forbidMsg(String uid, int scene, String roomId) {
        call("forbid/msg", Object.class, (v, data) -> v.forbidMsgSuccess(), uid, scene, roomId);
    }

    public void unForbidMsg(String uid, String messageid) {
        call("forbid/unmsg", Object.class, (v, data) -> v.unForbidMsgSuccess(), uid, messageid);
    }

    public void forbidAccount(String uid, int scene, String roomId) {
        call("forbid/account", Object.class, (v, data) -> v.forbidAccountSuccess(), uid, scene, roomId);
    }

    public void unForbidAccount(String uid) {
        call("forbid/unaccount", Object.class, (v, data) -> v.unForbidAccountSuccess(), uid);
    }

    /** GETs baseUrl/path/param/...; the backend answers {"code": 0, "data": ...} or a code and msg. */
    private <T> void call(String path, Class<T> type, BiConsumer<PersonalInfoMvpView, T> success, Object... params) {
        // baseUrl is read at call time, so changing it affects only later requests.
        StringBuilder url = new StringBuilder(baseUrl + "/" + path);
        for (Object param : params) {
            // Each parameter becomes its own UTF-8 URL-encoded path segment, and an int becomes
            // its decimal text; e.g. forbidMsg("1001", 2, "r1") requests
            // baseUrl/forbid/msg/1001/2/r1.
            url.append("/").append(URLEncoder.encode(String.valueOf(param), StandardCharsets.UTF_8));
        }
        new Thread(() -> {
            Runnable answer;
            // Any of these failures lands in the catch below: a failed connection, an HTTP error
            // status, a body that isn't a JSON object, a missing code, or a non-zero code without
            // msg.
            try (InputStreamReader in = new InputStreamReader(new URL(url.toString()).openStream(), StandardCharsets.UTF_8)) {
                JsonObject result = GSON.fromJson(in, JsonObject.class);
                // data is parsed before code is checked. When data is absent, Gson returns null,
                // which is what the Object-typed calls receive.
                T data = GSON.fromJson(result.get("data"), type);
                // The outcome is wrapped as a Runnable so that the view is only ever called on the
                // main thread. Code 0 means success, and any other code shows msg.
                answer = result.get("code").getAsInt() == 0 ? () -> success.accept(view, data) : () -> view.onTipMsg(result.get("msg").getAsString());
            } catch (Exception e) {
                // toString keeps the exception class, so a refused connection shows text beginning
                // with java.net.ConnectException.
                answer = () -> view.onTipMsg(e.toString());
            }
            // answer is assigned in both the try and the catch, so it is not effectively final;
            // this copy lets the lambda capture it.
            Runnable reply = answer;
            MAIN.post(() -> {
                // The test happens at delivery, not at request time, so detachView also stops
                // replies that are already in flight.
                if (view != null) {
                    reply.run();
                }
            });
        }).start();
    }
}
