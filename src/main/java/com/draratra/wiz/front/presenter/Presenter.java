/*
 * Declares three setup hooks and no behaviour; subclasses decide what each hook does, and several
 * leave them empty.
 */
package com.draratra.wiz.front.presenter;

import android.view.View;

/**
 * Base of the screen presenters; each subclass calls the three hooks itself, in this order.
 */
public abstract class Presenter {
    protected abstract void initViews(View view);

    protected abstract void initDataBeforeEvents();

    protected abstract void initEvents();
}
