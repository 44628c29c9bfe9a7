/*
 * Robolectric tests that drive PersonalInfoDialog inside ExampleHost against a local BackendServer
 * loaded from stubs/users.json, logged in as uid 1000. Backend replies come from worker threads
 * and are posted to the paused main looper. For that reason, waitFor sleeps briefly and runs
 * posted tasks until its condition holds. tap first advances the looper clock by one second, so no
 * tap counts as a fast repeat. Results are read from the host's onDialogResult fields, toasts
 * through ShadowToast and prompts through ShadowAlertDialog.
 */
package com.netease.nim.uikit.business.session.activity;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static com.netease.nim.uikit.business.session.activity.PersonalInfoDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import backend.BackendServer;
import cn.chat.haijiao.R;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.api.NimUIKit;
import d.w.b.c.c.ManagerMenu;
import example.ExampleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoDialogTest {
    BackendServer backend;
    ExampleHost host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() passes to the host through the
        // intent.
        backend = new BackendServer("stubs/users.json", 0);
        // setup() runs onCreate, so the backend URL and the self user are in place before any card
        // opens.
        host = Robolectric.buildActivity(ExampleHost.class,
                new Intent().putExtra("backend", backend.url()).putExtra("self", "1000")).setup().get();
        DoubleUtils.isFastDoubleClick(); // each test's clock starts anew
    }

    @After
    public void tearDown() {
        idle(); // lets ButterKnife's static tap filter open again
        backend.stop();
    }

    static void idle() {
        // Runs every task already due on the paused main looper, such as posted backend replies
        // and fragment transactions.
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times, 10 ms apart, which gives a condition about five seconds before
        // the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    PersonalInfoDialog open(PersonalInfoDialog card) {
        host.show(card);
        // A card counts as open only once both the profile and the manager menu have arrived.
        waitFor(() -> card.userInfo != null && card.menuInfo != null);
        return card;
    }

    static PersonalInfoDialog card(String friendId) {
        return new PersonalInfoDialog().setFriendId(friendId);
    }

    static void tap(View view) {
        // SystemClock.uptimeMillis follows the looper clock here, so a one-second advance puts the
        // tap well past the 500 ms fast-repeat window.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Answers the latest prompt, runs just that answer and returns the prompt's message. */
    static String prompt(int button) {
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(button).performClick();
        // A dialog button delivers its click through a posted message, so running one task runs
        // the listener and leaves any later backend replies queued.
        shadowOf(getMainLooper()).runOneTask();
        return shadowOf(prompt).getMessage().toString();
    }

    static String texts(TextView... views) {
        StringBuilder texts = new StringBuilder();
        for (TextView view : views) {
            // A GONE view prints as "gone", so one expected string checks visibility and text
            // together; each entry ends with a bar.
            texts.append(view.getVisibility() == GONE ? "gone" : view.getText()).append('|');
        }
        // The latest toast comes last and prints as null when none has been shown in this test.
        return texts + ShadowToast.getTextOfLatestToast();
    }

    static int icon(TextView view) {
        // Index 1 of getCompoundDrawables is the top drawable, and its shadow reports the resource
        // it was created from.
        return shadowOf(view.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void opensTheCardOnAUserOrYourself() {
        PersonalInfoDialog card = open(card("1001"));
        // The two images arrive after the profile, so the test waits for them as well.
        waitFor(() -> card.iv_head.getDrawable() != null && card.iv_guardian.getDrawable() != null);
        // All values come from user 1001 in stubs/users.json. tv_force stays gone without
        // setShowForce(true), and the trailing null means no toast appeared.
        assertEquals("小鹿|22|你好|ID:800101 | 杭州|120|45|7|关注|举报|gone|null", texts(card.tv_nick, card.tv_age, card.tv_sign,
                card.tv_info, card.givRichValue, card.givCharmValue, card.givFansValue, card.btn_focus, card.tv_report, card.tv_force));
        assertEquals(R.drawable.ic_pop_focus_n, icon(card.btn_focus));
        assertEquals(R.drawable.bg_pop_male, shadowOf(card.iv_gender.getDrawable()).getCreatedFromResId());
        // The zero-sized tag is skipped; the other is 16dp high, keeps its aspect and has a 5dp gap.
        assertEquals(1, card.flag_layout.getChildCount());
        MarginLayoutParams tag = (MarginLayoutParams) card.flag_layout.getChildAt(0).getLayoutParams();
        assertEquals("32 16 5", tag.width + " " + tag.height + " " + tag.rightMargin);
        // The stub provider only records accounts, so this checks that the card asked the IM kit
        // for the user.
        assertTrue(NimUIKit.getUserInfoProvider().requested.contains("1001"));

        // On uid 1000, the host's own user, follow, report and force stay hidden even with
        // setShowForce(true).
        PersonalInfoDialog self = open(card("1000").setShowForce(true));
        assertEquals("ID:800100 | 火星|gone|gone|gone|null", texts(self.tv_info, self.btn_focus, self.tv_report, self.tv_force));
        assertEquals(GONE, self.rl_guardian.getVisibility());
        assertEquals(View.INVISIBLE, self.tv_sign.getVisibility());
        assertEquals(R.drawable.bg_pop_female, shadowOf(self.iv_gender.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noFriendIdClosesTheCardAndAnUnknownUserShowsTheBackendMessage() {
        // Without setFriendId the dialog removes itself once shown, so isAdded is false after
        // idling.
        PersonalInfoDialog none = host.show(new PersonalInfoDialog());
        idle();
        assertFalse(none.isAdded());

        PersonalInfoDialog card = host.show(card("9999"));
        // One toast is expected per failed request: the profile and the menu each get the
        // backend's code 404 with its msg.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("|用户不存在", texts(card.tv_nick));
        // The manager entry needs a title and at least one item.
        card.getMenuSuccess(new Gson().fromJson("{title: 'x', menuList: []}", ManagerMenu.class));
        assertEquals(GONE, card.tv_manager.getVisibility());
    }

    /** Manager, video, gift, report and force all go through dismissResult. */
    @Test
    public void actionsHandTheirCodeAndTheUserToTheHostAndClose() {
        // Each pair maps a view id to the result code its tap must hand to onDialogResult.
        int[][] actions = {{R.id.tv_manager, RESULT_MANAGER_CODE}, {R.id.btn_video, RESULT_VIDEO_CODE},
                {R.id.btn_gift, RESULT_GIFT_CODE}, {R.id.tv_report, RESULT_REPORT_CODE}, {R.id.tv_force, RESULT_BROKEN_CODE}};
        for (int[] action : actions) {
            // A fresh card is opened for each action, since every tap closes the card.
            PersonalInfoDialog card = open(card("1001").setShowForce(true));
            assertEquals("管理|null", texts(card.tv_manager));
            tap(card.getView().findViewById(action[0]));
            idle();
            assertFalse(card.isAdded());
            assertEquals(action[1], host.resultCode);
            // The video result carries the friend id under KEY_FRIEND_ID. The others carry the
            // user under KEY_USER, which is accepted either as a bare uid or as JSON with that
            // uid.
            String user = host.result.getStringExtra(action[1] == RESULT_VIDEO_CODE ? KEY_FRIEND_ID : KEY_USER);
            assertTrue(user.equals("1001") || user.contains("\"uid\":\"1001\""));
            // The data extra must contain a manager menu item's name from stubs/users.json, for
            // every action.
            assertTrue(host.result.getStringExtra("data").contains("踢出房间"));
        }
    }

    @Test
    public void followAndUnfollowAreRecordedAndFlipTheCard() {
        PersonalInfoDialog card = open(card("1001"));
        // Following makes the backend store followStatus 1, and the card's fans count goes from 7
        // to 8.
        tap(card.btn_focus);
        waitFor(() -> card.userInfo.followStatus == 1);
        assertEquals("已关注|8|关注成功", texts(card.btn_focus, card.givFansValue));
        assertEquals(R.drawable.ic_pop_focus_p, icon(card.btn_focus));
        // The host also gets a result whose focus extra records the new state.
        assertTrue(host.result.getBooleanExtra("focus", false));

        // A new card reads followStatus 1 back from the backend, so its button now unfollows, and
        // fans drop from 7 to 6.
        PersonalInfoDialog again = open(card("1001"));
        tap(again.btn_focus);
        waitFor(() -> again.userInfo.followStatus == 0);
        assertEquals("关注|6|已取消关注", texts(again.btn_focus, again.givFansValue));
        assertFalse(host.result.getBooleanExtra("focus", true));
        // With the fans value forced to 0, a further unFollowSuccess must leave it at 0 rather
        // than go below zero.
        again.givFansValue.getGrowing().value = 0;
        again.unFollowSuccess();
        assertEquals("0", again.givFansValue.getText().toString());
    }

    @Test
    public void chatOpensTheImSession() {
        tap(open(card("1001")).btn_chat);
        // The NimUIKit stub starts an intent with this action and an account extra, and the shadow
        // captures that intent.
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals("nim.action.P2P_SESSION 1001", chat.getAction() + " " + chat.getStringExtra("account"));
    }

    @Test
    public void micButtonShowsTheAudioStateAndHandsItOn() {
        // Values 1 and 2 give the button different labels, and without setAudioForbid it is gone.
        PersonalInfoDialog card = open(card("1001").setAudioForbid(1));
        PersonalInfoDialog other = open(card("1001").setAudioForbid(2));
        assertEquals("gone|放麦|禁麦|null", texts(open(card("1001")).btn_audio_forbid, card.btn_audio_forbid, other.btn_audio_forbid));
        assertEquals(R.drawable.ic_pop_audio_p, icon(card.btn_audio_forbid));
        // The mic tap reports at once with the current state 1 and the friend id; the card closes
        // on the next idle.
        tap(card.btn_audio_forbid);
        assertEquals(RESULT_FORBID_CODE, host.resultCode);
        assertEquals("1 1001", host.result.getIntExtra(KEY_FORBID, -1) + " " + host.result.getStringExtra(KEY_FRIEND_ID));
        idle();
        assertFalse(card.isAdded());
    }

    @Test
    public void avatarOpensTheUserHomeInSceneOneOnly() {
        // With scene 2 the avatar does nothing; only scene 1 calls the registered
        // UserHomeNavigator.
        tap(open(card("1001").setScene(2)).iv_head);
        assertNull(host.homeOpened);
        tap(open(card("1001").setScene(1)).iv_head);
        assertEquals("1001", host.homeOpened);
    }

    @Test
    public void tapsBeforeTheProfileAndRapidRepeatsAreIgnored() {
        // User 9999 never loads, so a tap before any profile exists must report nothing.
        PersonalInfoDialog early = host.show(card("9999"));
        idle();
        tap(early.btn_gift);
        assertEquals(0, host.resultCode);
        PersonalInfoDialog card = open(card("1001"));
        tap(card.btn_gift);
        // resultCode is reset so that the next assertion sees only the repeat.
        host.resultCode = 0;
        idle();
        // Without tap's one-second advance, this click falls inside the fast-repeat window of the
        // gift tap.
        card.btn_video.performClick();
        assertEquals(0, host.resultCode);
    }

    @Test
    public void muteAndUnmuteAreRecordedAndFlipTheButton() {
        PersonalInfoDialog card = open(card("1001").setScene(2).setRoomId("r1"));
        // The button stays unclickable while its request is in flight and becomes clickable when
        // the answer arrives.
        tap(card.btn_forbid_msg);
        assertFalse(card.btn_forbid_msg.isClickable());
        waitFor(() -> card.btn_forbid_msg.isClickable());
        assertEquals("解除禁言|禁言操作成功", texts(card.btn_forbid_msg));
        // A fresh card reads msgForbidden 1 from the backend, which shows the mute was stored.
        assertEquals(1, open(card("1001")).userInfo.forbidInfo.msgForbidden);
        tap(card.btn_forbid_msg);
        waitFor(() -> texts(card.btn_forbid_msg).equals("禁言|解除禁言操作成功"));
    }

    @Test
    public void banAsksFirstAndFlipsTheButtonAndAFailedCallFreesBothButtons() {
        PersonalInfoDialog card = open(card("1001"));
        // The ban asks first; Cancel leaves the button clickable and sends nothing.
        tap(card.btn_forbid_account);
        assertEquals("确定对小鹿进行封号吗？", prompt(BUTTON_NEGATIVE));
        assertTrue(card.btn_forbid_account.isClickable());
        tap(card.btn_forbid_account);
        prompt(BUTTON_POSITIVE);
        assertFalse(card.btn_forbid_account.isClickable());
        waitFor(() -> card.btn_forbid_account.isClickable());
        assertEquals("解除封号|封号操作成功", texts(card.btn_forbid_account));
        tap(card.btn_forbid_account);
        assertEquals("确定对小鹿进行解除封号吗？", prompt(BUTTON_POSITIVE));
        waitFor(() -> texts(card.btn_forbid_account).equals("封号|解除封号操作成功"));

        // A failed call shows its message and frees both buttons.
        backend.stop();
        tap(card.btn_forbid_account);
        prompt(BUTTON_POSITIVE);
        tap(card.btn_forbid_msg);
        // Four toasts are expected: the ban and unban successes, then one failure per button.
        // texts() with no views reads only the latest toast.
        waitFor(() -> texts().contains("Connect") && ShadowToast.shownToastCount() == 4);
        assertTrue(card.btn_forbid_msg.isClickable() && card.btn_forbid_account.isClickable());
    }

    @Test
    public void anAnswerAfterClosingChangesNothing() throws Exception {
        PersonalInfoDialog card = open(card("1001"));
        card.dismiss();
        idle();
        // These requests still reach the backend, but their replies must not touch the closed
        // card: the nickname stays, and the 404 for 9999 shows no toast.
        card.presenter.loadUserInfo("1000");
        card.presenter.follow("9999");
        // Gives the worker threads time to get their answers before idle runs what they posted.
        Thread.sleep(300);
        idle();
        assertEquals("小鹿|null", texts(card.tv_nick));
    }
}
