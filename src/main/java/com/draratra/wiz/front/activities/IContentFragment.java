/*
 * Methods presenters call on their page: dialogs, toasts, page replacement, action-bar progress
 * and clipboard. ContentFragment implements it, so presenters can be built against this interface
 * and never hold the fragment class itself.
 */
package com.draratra.wiz.front.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * What presenters may ask of the screen that hosts them.
 */
public interface IContentFragment {
    /**
     * getActivity and getString match Fragment's own methods, so ContentFragment satisfies them
     * through inheritance.
     */
    FragmentActivity getActivity();

    String getString(int resId);

    void show2BtnMessageDialog(int titleId, int messageId, int posBtn, int negBtn,
                               DialogInterface.OnClickListener posAction, DialogInterface.OnClickListener negAction);

    void showToastMessage(int messageId);

    void showToastMessage(String message);

    void replaceContentFragment(Class<? extends ContentFragment> fragmentClass, Bundle bundle, boolean addToBackStack,
                                BackMenuActivity.PageTransitionAnimation animation);

    void replaceContentFragment(ContentFragment fragment, Bundle bundle, boolean addToBackStack,
                                BackMenuActivity.PageTransitionAnimation animation, String tag, int containerId);

    void showActionBarProgressBar();

    void hideActionBarProgressBar();

    void addToClipboard(String label, CharSequence text, String confirmation);
}
