/*
 * Subclasses supply getLayoutID and init, and the base fixes their order. onCreateView inflates
 * and binds the layout, then onActivityCreated hands the arguments to parseBundle before init
 * runs. As a result, init can rely on both the bound views and the parsed fields.
 */
package com.pingan.baselibs.base;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the app's dialogs: inflates getLayoutID(), binds its views, then hands the arguments to
 * parseBundle and calls init(). Results go to the resultListener that the host sets.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public interface ResultListener {
        void onDialogResult(int code, Intent data);
    }

    /**
     * Null until setResultListener is called.
     */
    protected ResultListener resultListener;
    /** True once the dialog has been dismissed. */
    protected boolean dismissed;

    /**
     * Returns this so the call can be chained onto construction.
     */
    public BaseDialogFragment setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    public abstract int getLayoutID();

    public abstract void init();

    /**
     * Does nothing by default. getArguments() is null for a dialog shown without arguments, so
     * overrides must allow for null.
     */
    public void parseBundle(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutID(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /** init runs once the dialog holds the view, so that it may dismiss at once. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parseBundle(getArguments());
        init();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Set before super.onDismiss, so the flag is already true while the base class handles the
        // dismissal.
        dismissed = true;
        super.onDismiss(dialog);
    }
}
