package com.prirara.chat.presentation.core;

import android.os.Bundle;

/**
 * Common base of the presenters. Their @State fields live as long as the presenter; no state is
 * written to or read from the bundle.
 */
public abstract class BasePresenter implements BaseContract.Presenter {

    @Override
    public void onSaved(Bundle outState) {
    }

    @Override
    public void onRestore(Bundle savedInstance) {
    }
}
