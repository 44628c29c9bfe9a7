/*
 * Shows a profile card for one user in a dialog and turns its buttons into follow, mute, ban, chat
 * or hand-back actions. The caller configures it through the chained setters before it is shown,
 * because init reads friendId, messageid and scene. init then creates a PersonalInfoPresenter that
 * loads the user and the manager menu and reports back through the PersonalInfoMvpView callbacks.
 * Those callbacks fill the views and store userInfo, which every click needs. Clicks either call
 * the presenter and update the button in the matching success callback, or pass an Intent with a
 * RESULT_* code to resultListener and dismiss.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.chat.haijiao.R;

import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.widget.GrowingItemView;
import com.netease.nim.uikit.rabbit.mvp.mvpview.PersonalInfoMvpView;
import com.netease.nim.uikit.rabbit.mvp.presenter.PersonalInfoPresenter;
import com.pingan.baselibs.base.BaseDialogFragment;
import com.rabbit.modellib.data.model.IconInfo;

import d.v.b.i.JsonUtils;
import d.v.b.i.ToastUtils;
import d.v.b.i.d0.ImageLoader;
import d.w.a.i.NavigatorProvider;
import d.w.a.i.UserHomeNavigator;
import d.w.b.b.UserCache;
import d.w.b.c.c.GrowingInfo;
import d.w.b.c.c.ManagerMenu;
import d.w.b.c.c.MenuInfo;
import d.w.b.c.c.UserInfo;

import java.util.List;

/**
 * Acts as the view half of the MVP pair: the presenter created in init calls the load, menu,
 * follow and forbid callbacks below.
 */
public class PersonalInfoDialog extends BaseDialogFragment implements PersonalInfoMvpView {

    @BindView(R.id.iv_head)
    public ImageView iv_head;
    @BindView(R.id.flag_layout)
    public LinearLayout flag_layout;
    @BindView(R.id.rl_guardian)
    public RelativeLayout rl_guardian;
    @BindView(R.id.iv_guardian)
    public ImageView iv_guardian;

    @BindView(R.id.btn_video)
    public TextView btn_video;
    @BindView(R.id.btn_chat)
    public TextView btn_chat;
    @BindView(R.id.btn_gift)
    public TextView btn_gift;
    @BindView(R.id.btn_audio_forbid)
    public TextView btn_audio_forbid;
    @BindView(R.id.btn_focus)
    public TextView btn_focus;
    @BindView(R.id.btn_forbid_msg)
    public TextView btn_forbid_msg;
    @BindView(R.id.btn_forbid_account)
    public TextView btn_forbid_account;


    @BindView(R.id.tv_nick)
    public TextView tv_nick;
    @BindView(R.id.tv_age)
    public TextView tv_age;
    @BindView(R.id.tv_sign)
    public TextView tv_sign;
    @BindView(R.id.iv_gender)
    public ImageView iv_gender;
    @BindView(R.id.tv_report)
    public TextView tv_report;
    @BindView(R.id.tv_info)
    public TextView tv_info;
    @BindView(R.id.tv_manager)
    public TextView tv_manager;
    @BindView(R.id.givRichValue)
    public GrowingItemView givRichValue;
    @BindView(R.id.givCharmValue)
    public GrowingItemView givCharmValue;
    @BindView(R.id.givFansValue)
    public GrowingItemView givFansValue;
    @BindView(R.id.tv_force)
    public TextView tv_force;

    public static final int KEY_CODE = 100;
    /**
     * Passed as the first argument of resultListener.onDialogResult so the listener can tell which
     * button closed the dialog.
     */
    public static final int RESULT_GIFT_CODE = 101;
    public static final int RESULT_REPORT_CODE = 102;
    public static final int RESULT_FOCUS_CODE = 103;
    public static final int RESULT_MANAGER_CODE = 104;
    public static final int RESULT_VIDEO_CODE = 105;
    public static final int RESULT_BROKEN_CODE = 106;
    public static final int RESULT_FORBID_CODE = 107;


    /**
     * Extra keys: KEY_USER carries userInfo as JSON, KEY_FRIEND_ID the uid, and KEY_FORBID the int
     * audioForbid.
     */
    public static final String KEY_USER = "userinfo";
    public static final String KEY_FRIEND_ID = "friendid";
    public static final String KEY_FORBID = "forbid";
    /**
     * Must be non-empty when init runs, or the dialog dismisses itself at once.
     */
    public String friendId;

    public PersonalInfoPresenter presenter;
    public UserInfo userInfo;
    /**
     * True only when friendId equals the cached self uid; it hides the follow, report and force
     * views.
     */
    public boolean isMe;
    public boolean showForce;

    public int liveRole;
    /**
     * Set by getMenuSuccess and serialized into the "data" extra of every dismissResult call; it
     * is still null if no usable menu arrived.
     */
    public List<MenuInfo> menuInfo;
    public String messageid, roomId;
    /**
     * Sent as a string to getManagerMenu and as an int to both forbid requests.
     */
    public int scene;
    /**
     * A value of 0 hides the mic button; 1 and any other value pick different icons and labels,
     * and the value is handed back unchanged under KEY_FORBID.
     */
    public int audioForbid;

    /**
     * Each setter returns this so calls chain before showing; values set after init has run are
     * not read by the load requests.
     */
    public PersonalInfoDialog setFriendId(String friendid){
        this.friendId = friendid;
        return this;
    }

    public PersonalInfoDialog setLiveRole(int liveRole){
        this.liveRole = liveRole;
        return this;
    }

    public PersonalInfoDialog setMessageId(String messageId){
        this.messageid = messageId;
        return this;
    }

    public PersonalInfoDialog setScene(int scene){
        this.scene = scene;
        return this;
    }

    public PersonalInfoDialog setRoomId(String roomId){
        this.roomId = roomId;
        return this;
    }

    public PersonalInfoDialog setShowForce(boolean showForce){
        this.showForce = showForce;
        return this;
    }

    public PersonalInfoDialog setAudioForbid(int audioForbid){
        this.audioForbid = audioForbid;
        return this;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_personal_info;
    }

    @Override
    public void init() {
        // With no friend id there is nothing to load, so the dialog closes and presenter stays
        // null.
        if (TextUtils.isEmpty(friendId)) {
            dismiss();
            return;
        }
        // Passes a null callback, so nothing here uses the result of this lookup.
        NimUIKit.getUserInfoProvider().getUserInfoAsync(friendId, null);
        UserInfo info = UserCache.getSelf();
        // If no self user is cached, isMe stays false and the card shows the follow and report
        // buttons.
        if (info != null) {
            isMe = friendId.equals(info.uid);
        }
        presenter = new PersonalInfoPresenter(this);
        presenter.loadUserInfo(friendId);
        presenter.getManagerMenu(friendId, messageid, String.valueOf(scene));
    }

    @Override
    public void onTipMsg(int resid) {
    }

    @Override
    public void onTipMsg(String msg) {
        // Makes both forbid buttons clickable again; the click handlers disable them while a
        // request is pending.
        ToastUtils.showToast(msg);
        btn_forbid_account.setClickable(true);
        btn_forbid_msg.setClickable(true);
    }


    @Override
    public void loadUserInfoSuccess(UserInfo info) {
        // Ignores results that arrive after the dialog was dismissed, so no views are touched
        // then.
        if (info != null && !dismissed) {
            updateUserInfo(info);
        }
    }

    @Override
    public void getMenuSuccess(ManagerMenu menu) {
        // The manager entry appears only when the menu has both a title and a non-empty list;
        // otherwise menuInfo stays unset.
        if (!TextUtils.isEmpty(menu.title) && !menu.menuList.isEmpty()) {
            menuInfo = menu.menuList;
            tv_manager.setText(menu.title);
            tv_manager.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void unFollowSuccess() {
        ToastUtils.showToast(R.string.del_follow_success);
        // A status of 0 is what onFollowClicked and updateUserInfo treat as not following, so the
        // next click follows again.
        userInfo.followStatus = 0;
        btn_focus.setText(R.string.follow);
        btn_focus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_focus_n, 0, 0);
        GrowingInfo info = givFansValue.getGrowing();
        // The fan count is lowered only when it is positive: 5 becomes 4, while 0 stays 0.
        if (info != null && info.value > 0) {
            info.value -= 1;
        }
        givFansValue.setGrowing(info);
        if (resultListener != null) {
            resultListener.onDialogResult(RESULT_FOCUS_CODE, new Intent().putExtra("focus", false));
        }
    }

    @Override
    public void followSuccess() {
        ToastUtils.showToast(R.string.follow_success);
        userInfo.followStatus = 1;
        btn_focus.setText(R.string.unfollow);
        btn_focus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pop_focus_p, 0, 0);
        GrowingInfo info = givFansValue.getGrowing();
        if (info != null) {
            // The count has no upper bound here: 5 becomes 6. The listener then gets focus=true.
            info.value += 1;
        }
        givFansValue.setGrowing(info);
        if (resultListener != null) {
            resultListener.onDialogResult(RESULT_FOCUS_CODE, new Intent().putExtra("focus", true));
        }
    }

    @Override
    public void forbidMsgSuccess() {
        ToastUtils.showToast("禁言操作成功");
        // Storing 1 makes the next click on this button take the unforbid branch, and the label
        // switches to match.
        userInfo.forbidInfo.msgForbidden = 1;
        btn_forbid_msg.setText("解除禁言");
        btn_forbid_msg.setClickable(true);
    }

    @Override
    public void unForbidMsgSuccess() {
        ToastUtils.showToast("解除禁言操作成功");
        // Resetting to 0 sends the next click to forbidMsg again.
        userInfo.forbidInfo.msgForbidden = 0;
        btn_forbid_msg.setText("禁言");
        btn_forbid_msg.setClickable(true);
    }

    @Override
    public void forbidAccountSuccess() {
        ToastUtils.showToast("封号操作成功");
        // Storing 1 makes the next confirmation call unForbidAccount.
        userInfo.forbidInfo.accountForbidden = 1;
        btn_forbid_account.setText("解除封号");
        btn_forbid_account.setClickable(true);
    }

    @Override
    public void unForbidAccountSuccess() {
        ToastUtils.showToast("解除封号操作成功");
        userInfo.forbidInfo.accountForbidden = 0;
        btn_forbid_account.setText("封号");
        btn_forbid_account.setClickable(true);
    }

    @OnClick({R.id.btn_video,R.id.btn_gift,R.id.btn_chat,R.id.tv_report,R.id.btn_focus,R.id.iv_head,R.id.tv_manager,R.id.tv_force,R.id.btn_forbid_msg,R.id.btn_forbid_account,R.id.btn_audio_forbid})
    public void onViewClicked(View view) {
        int id = view.getId();
        // Clicks do nothing until loadUserInfoSuccess has stored userInfo, and rapid repeat taps
        // are dropped.
        if (userInfo == null || DoubleUtils.isFastDoubleClick()) {
            return;
        }

        // Serialized once per click, though only the gift, report, manager and force branches use
        // it.
        String jsonStr = JsonUtils.toJson(userInfo);
        if (id == R.id.btn_chat) {
            NimUIKit.startP2PSession(getActivity(), userInfo.uid);
        } else if (id == R.id.btn_video) {
            dismissResult(KEY_FRIEND_ID, userInfo.uid, RESULT_VIDEO_CODE);
        } else if (id == R.id.btn_gift) {
            dismissResult(KEY_USER, jsonStr, RESULT_GIFT_CODE);
        } else if (id == R.id.btn_focus) {
            onFollowClicked();
        } else if (id == R.id.tv_report) {
            dismissResult(KEY_USER, jsonStr, RESULT_REPORT_CODE);
        } else if (id == R.id.iv_head) {
            // Apart from the presenter calls, these branches end with dismissResult or leave the
            // dialog open, as chat and head taps do.
            UserHomeNavigator navigator = NavigatorProvider.getInstance();
            // the user's home page is only opened from scene 1
            if (navigator != null && scene == 1) {
                navigator.openUserHome(getActivity(), userInfo.uid);
            }
        } else if (id == R.id.tv_manager) {
            dismissResult(KEY_USER, jsonStr, RESULT_MANAGER_CODE);
        } else if (id == R.id.tv_force) {
            dismissResult(KEY_USER, jsonStr, RESULT_BROKEN_CODE);
        } else if (id == R.id.btn_audio_forbid) {
            // Bypasses dismissResult, so this Intent has no "data" menu extra; the dialog closes
            // even without a listener.
            Intent intent = new Intent();
            intent.putExtra(KEY_FORBID, audioForbid);
            intent.putExtra(KEY_FRIEND_ID, userInfo.uid);
            if (resultListener != null) {
                resultListener.onDialogResult(RESULT_FORBID_CODE, intent);
            }
            dismiss();
        } else if (id == R.id.btn_forbid_msg) {
            // Stays unclickable until a success callback or onTipMsg re-enables it, which blocks
            // duplicate requests. Unforbidding sends messageid, while forbidding sends scene and
            // roomId.
            btn_forbid_msg.setClickable(false);
            if (userInfo.forbidInfo.msgForbidden == 1) {
                presenter.unForbidMsg(userInfo.uid, messageid);
            }else{
                presenter.forbidMsg(userInfo.uid, scene, roomId);
            }
        } else if (id == R.id.btn_forbid_account) {
            // The state is read at click time, and the confirmation acts on that value even if it
            // changes while the alert is open.
            boolean forbid =  userInfo.forbidInfo.accountForbidden == 1;
            String msg = String.format("确定对%s进行%s吗？", userInfo.nickname, forbid ? "解除封号": "封号");
            EasyAlertDialogHelper.createOkCancelDiolag(getContext(), null, msg, true, new EasyAlertDialogHelper.OnDialogActionListener() {
                @Override
                public void doCancelAction() {
                }

                @Override
                public void doOkAction() {
                    // The button is disabled only after confirmation, so Cancel leaves it usable.
                    btn_forbid_account.setClickable(false);
                    if (forbid){
                        presenter.unForbidAccount(userInfo.uid);
                    }else{
                        presenter.forbidAccount(userInfo.uid, scene, roomId);
                    }
                }
            }).show();
        }
    }

    /**
     * Packs one value under the given key plus the menu JSON under "data", notifies the listener
     * with the code, then closes the dialog.
     */
    private void dismissResult(String key, String value, int what){
        Intent intent = new Intent();
        intent.putExtra(key, value);
        intent.putExtra("data", JsonUtils.toJson(menuInfo));
        if (resultListener != null) {
            resultListener.onDialogResult(what, intent);
        }
        dismiss();
    }


    private void onFollowClicked() {
        if (userInfo == null) {
            return;
        }
        // A status of 0 means follow; any other value leads to unfollow.
        if (userInfo.followStatus == 0) {
            presenter.follow(userInfo.uid);
        } else {
            presenter.unFollow(userInfo.uid);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Detaches the presenter before the base dismiss handling, so late callbacks do not reach
        // this view.
        presenter.detachView();
        super.onDismiss(dialog);
    }

    private void setLiveManager(){
        if (audioForbid == 0){
            btn_audio_forbid.setVisibility(View.GONE);
        }else{
            btn_audio_forbid.setVisibility(View.VISIBLE);
            // For example, audioForbid 1 selects the _p icon and its label, while 2 selects the _n
            // icon and the other label.
            btn_audio_forbid.setCompoundDrawablesWithIntrinsicBounds(0, audioForbid == 1 ? R.drawable.ic_pop_audio_p : R.drawable.ic_pop_audio_n, 0, 0);
            btn_audio_forbid.setText(audioForbid == 1 ? "放麦" : "禁麦");
        }
    }

    private void updateUserInfo(UserInfo userInfo) {
        // Storing the info here is what lets onViewClicked act.
        this.userInfo = userInfo;
        btn_focus.setVisibility(isMe ? View.GONE : View.VISIBLE);
        btn_gift.setVisibility(View.VISIBLE);
        tv_report.setVisibility(isMe ? View.GONE : View.VISIBLE);
        // The force view shows only for another user and only when showForce was set.
        tv_force.setVisibility(isMe || !showForce ? View.GONE : View.VISIBLE);

        setLiveManager();
        btn_focus.setText(userInfo.followStatus == 0 ? R.string.follow : R.string.unfollow);
        btn_focus.setCompoundDrawablesWithIntrinsicBounds(0, userInfo.followStatus == 0 ? R.drawable.ic_pop_focus_n : R.drawable.ic_pop_focus_p, 0, 0);
        ImageLoader.load(userInfo.avatar, iv_head);
        // The status field is a boxed value, so it is null-checked before comparing with 1; any
        // other value hides the guardian badge.
        if (userInfo.guardianInfo != null && userInfo.guardianInfo.status != null && userInfo.guardianInfo.status == 1) {
            rl_guardian.setVisibility(View.VISIBLE);
            ImageLoader.load(userInfo.guardianInfo.avatar, iv_guardian);
        } else {
            rl_guardian.setVisibility(View.GONE);
        }
        // Appends "ID:<accountId> | " and then the location, or a fixed placeholder when the
        // location is empty.
        tv_info.append(String.format("ID:%s | ", userInfo.accountId));
        tv_info.append(TextUtils.isEmpty(userInfo.location) ? "火星" : userInfo.location);
        if (userInfo.growingList != null && !userInfo.growingList.isEmpty()) {
            // Entries map by position: the first to rich, the second to charm and the third to
            // fans. Extra entries are ignored, and with fewer entries the remaining views keep
            // their state. The follow callbacks later adjust the fans entry.
            GrowingItemView[] givs = {givRichValue, givCharmValue, givFansValue};
            for (int i = 0; i < userInfo.growingList.size() && i < givs.length; i++) {
                givs[i].setGrowing(userInfo.growingList.get(i));
            }
        }
        if (TextUtils.isEmpty(userInfo.signature)) {
            // INVISIBLE rather than GONE keeps the line's space in the layout.
            tv_sign.setVisibility(View.INVISIBLE);
        } else {
            tv_sign.setVisibility(View.VISIBLE);
            tv_sign.setText(userInfo.signature);
        }
        // A gender of 1 picks the male background; any other value picks the female one.
        iv_gender.setImageResource(userInfo.gender == 1 ? R.drawable.bg_pop_male : R.drawable.bg_pop_female);
        tv_age.setText(String.valueOf(userInfo.age));
        tv_nick.setText(userInfo.nickname);
        updateUserTags(userInfo.iconTags);
    }

    private void updateUserTags(List<IconInfo> iconTags) {
        // Clears earlier tags first, so repeat calls do not stack icons.
        flag_layout.removeAllViews();
        if (iconTags == null || iconTags.isEmpty()) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        for (int i = 0; i < iconTags.size(); i++) {
            IconInfo tag = iconTags.get(i);
            // Skips tags with zero width or height, which would otherwise divide by zero in the
            // width formula.
            if (tag == null || tag.width == 0 || tag.height == 0) {
                continue;
            }
            ImageView imageView = new ImageView(getContext());
            // keep the icon's aspect ratio at a height of 16dp
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tag.width * 16 / tag.height, metrics);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
            ImageLoader.load(tag.url, imageView, ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // A 5dp right margin spaces the icons apart in the row.
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
            flag_layout.addView(imageView, params);
        }
    }
}
