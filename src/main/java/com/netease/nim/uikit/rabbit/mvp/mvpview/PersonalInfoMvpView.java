/*
 * Callbacks from PersonalInfoPresenter. The two load callbacks carry parsed backend data, the
 * follow and forbid callbacks carry nothing, and a failure arrives at onTipMsg(String) with the
 * backend's msg or the exception text.
 */
package com.netease.nim.uikit.rabbit.mvp.mvpview;

import d.w.b.c.c.ManagerMenu;
import d.w.b.c.c.UserInfo;

/** What PersonalInfoPresenter reports to the profile card, always on the main thread. */
public interface PersonalInfoMvpView {

    void onTipMsg(int resid);

    void onTipMsg(String msg);

    void loadUserInfoSuccess(UserInfo info);

    void getMenuSuccess(ManagerMenu menu);

    void followSuccess();

    void unFollowSuccess();

    void forbidMsgSuccess();

    void unForbidMsgSuccess();

    void forbidAccountSuccess();

    void unForbidAccountSuccess();
}
