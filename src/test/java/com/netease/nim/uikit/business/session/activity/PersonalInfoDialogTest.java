package com.netease.nim.uikit.business.session.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.chat.haijiao.R;
import com.netease.nim.uikit.api.NimUIKit;
import example.ExampleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoDialogTest {
    private BackendServer backend;
    private ExampleHost host;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer("stubs/users.json", 0);
        Intent intent = new Intent().putExtra("backend", backend.url()).putExtra("self", "1000");
        host = Robolectric.buildActivity(ExampleHost.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    PersonalInfoDialog open(PersonalInfoDialog card) throws InterruptedException {
        host.show(card);
        waitFor(() -> card.userInfo != null);
        return card;
    }

    static int icon(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void opensTheCardOnAUser() throws Exception {
        PersonalInfoDialog card = open(new PersonalInfoDialog().setFriendId("1001"));
        waitFor(() -> card.iv_head.getDrawable() != null && card.iv_guardian.getDrawable() != null);
        assertEquals(View.VISIBLE, card.rl_guardian.getVisibility());
        assertEquals("小鹿", card.tv_nick.getText().toString());
        assertEquals("22", card.tv_age.getText().toString());
        assertEquals(R.drawable.bg_pop_male, icon(card.iv_gender.getDrawable()));
        assertEquals("你好", card.tv_sign.getText().toString());
        assertEquals("ID:800101 | 杭州", card.tv_info.getText().toString());
        assertEquals("120 45 7", card.givRichValue.getText() + " " + card.givCharmValue.getText() + " " + card.givFansValue.getText());
        assertEquals(1, card.flag_layout.getChildCount());
        View tag = card.flag_layout.getChildAt(0);
        assertEquals(32, tag.getLayoutParams().width);
        assertEquals(16, tag.getLayoutParams().height);
        assertEquals("关注", card.btn_focus.getText().toString());
        assertEquals(R.drawable.ic_pop_focus_n, icon(card.btn_focus.getCompoundDrawables()[1]));
        assertEquals(View.VISIBLE, card.tv_report.getVisibility());
        assertEquals(View.GONE, card.tv_force.getVisibility());
        assertTrue(NimUIKit.getUserInfoProvider().requested.contains("1001"));
    }
}
