/*
 * A test host activity whose onCreate wires the card's dependencies from its intent. A UserInfo
 * holding only the self uid goes to UserCache, and the activity registers itself as the
 * UserHomeNavigator. The backend extra becomes PersonalInfoPresenter.baseUrl. The public fields
 * keep the latest result and the last opened home for assertions.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.business.session.activity.PersonalInfoDialog;
import com.netease.nim.uikit.rabbit.mvp.presenter.PersonalInfoPresenter;
import com.pingan.baselibs.base.BaseDialogFragment;

import d.w.a.i.NavigatorProvider;
import d.w.a.i.UserHomeNavigator;
import d.w.b.b.UserCache;
import d.w.b.c.c.UserInfo;

/** The README's example host; its intent gives the backend's URL and the logged-in uid. */
public class ExampleHost extends Activity implements UserHomeNavigator, BaseDialogFragment.ResultListener {
    public int resultCode;
    public Intent result;
    public String homeOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo self = new UserInfo();
        self.uid = getIntent().getStringExtra("self");
        UserCache.setSelf(self);
        NavigatorProvider.setInstance(this);
        PersonalInfoPresenter.baseUrl = getIntent().getStringExtra("backend");
    }

    public PersonalInfoDialog show(PersonalInfoDialog card) {
        // The listener is set before show so that results from the card's first actions reach the
        // host.
        card.setResultListener(this);
        card.show(getFragmentManager(), "card");
        return card;
    }

    @Override
    public void onDialogResult(int code, Intent data) {
        resultCode = code;
        result = data;
    }

    @Override
    public void openUserHome(Activity activity, String uid) {
        homeOpened = uid;
    }
}
