/*
 * Drives the account settings section: choosing between the login and logout containers, showing
 * or hiding extra sign-in options, and handling the disconnect and delete-account buttons. The
 * constructor first builds the two click listeners and then stores the views and callbacks. It
 * then runs initViews, initDataBeforeEvents, initEvents and updateUI in that order. Each confirmed
 * flow ends the same way when it succeeds. It calls UserManager.onDisconnect and
 * registerPhoneWithLights(false) for the current home, shows a toast, and then notifies the
 * OnDisconnectListener. updateUI is public so the owner can refresh visibility after a sign-in
 * changes.
 */
package com.draratra.wiz.front.activities.settings.presenters;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.wiz.R;
import com.draratra.wiz.application.Wiz;
import com.draratra.wiz.communication.dto.in.ErrorInDto;
import com.draratra.wiz.communication.managers.UdpRegistrationManager;
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI;
import com.draratra.wiz.front.activities.IContentFragment;
import com.draratra.wiz.front.presenter.Presenter;
import com.draratra.wiz.managers.HomeManager;
import com.draratra.wiz.managers.UserManager;

public class AccountPresenter extends Presenter {
    /**
     * Opens the delete confirmation and, once confirmed, asks the server to delete the current
     * user.
     */
    private View.OnClickListener onDeleteClickListener;
    private Resources resources;
    private TextView tvDisconnect;
    /**
     * Used for confirmation dialogs, toasts and string lookups in both button flows.
     */
    IContentFragment fragment;
    private View.OnClickListener onDisconnectClickListener;
    private TextView tvDeleteAccount;
    private LinearLayout llLogoutContainer;
    private LinearLayout llLoginContainer;
    /**
     * Its updateBadge runs on every updateUI call while an external account is signed in.
     */
    private OnSignInListener onSignInListener;
    private LinearLayout additionContainer;
    /**
     * Notified only after a successful logout or deletion, once local state has been cleared.
     */
    OnDisconnectListener onDisconnectListener;
    private LinearLayout llDisconnectButton;

    public interface OnDisconnectListener {
        void onDisconnect();
    }

    public interface OnSignInListener {
        void updateBadge();
    }

    public AccountPresenter(View v, Resources resources, TextView tvDisconnect, TextView tvDeleteAccount, LinearLayout llDisconnectButton, LinearLayout llLoginContainer, LinearLayout llLogoutContainer, LinearLayout additionContainer, IContentFragment fragment, OnDisconnectListener onDisconnectListener, OnSignInListener onSignInListener) {
        // The listener reads the fragment and listener fields when clicked, not when created, so
        // it can be built before those fields are assigned below.
        this.onDisconnectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int title;
                int message;
                // Without any linked account the prompt uses the delete-account wording.
                // The confirmed action is the same logout either way.
                if (UserManager.getInstance().isAnonymousAccount()) {
                    title = R.string.Account_ConfirmDeleteAccount;
                    message = R.string.Account_DeleteAccountConfirmation;
                } else {
                    title = R.string.Account_LogOut;
                    message = R.string.Account_ConfirmLogout;
                }
                AccountPresenter.this.fragment.show2BtnMessageDialog(title, message, R.string.General_Yes, R.string.General_No, (dialog, which) -> {
                    UserManager.getInstance().onDisconnect();
                    // Passing false for the current home id undoes this phone's registration with
                    // that home's lights.
                    UdpRegistrationManager.Companion.getInstance().registerPhoneWithLights(false, HomeManager.INSTANCE.getCurrentHomeId());
                    AccountPresenter.this.fragment.showToastMessage(R.string.Account_Disconnect_Message);
                    // The owner is notified before the dialog is dismissed, so it must not be null
                    // whenever the Yes button can be pressed.
                    AccountPresenter.this.onDisconnectListener.onDisconnect();
                    dialog.dismiss();
                }, (dialog, which) -> dialog.dismiss());
            }
        };
        this.onDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountPresenter.this.fragment.show2BtnMessageDialog(R.string.Account_DeleteAccount, R.string.Account_DeleteAccountConfirmation, R.string.General_Delete, R.string.General_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        UserManager.getInstance().deleteCurrentUser(new BaseRestAPI.CallbackTaoAPI<Boolean>() {
                            @Override
                            public void onSuccess(Boolean isSuccess) {
                                // A null or false result counts as failure: only the error toast
                                // is shown, and this branch does not dismiss the dialog.
                                if (isSuccess != null && isSuccess.booleanValue()) {
                                    UserManager.getInstance().onDisconnect();
                                    UdpRegistrationManager.Companion.getInstance().registerPhoneWithLights(false, HomeManager.INSTANCE.getCurrentHomeId());
                                    AccountPresenter.this.fragment.showToastMessage(R.string.Account_Disconnect_Message);
                                    AccountPresenter.this.onDisconnectListener.onDisconnect();
                                    dialogInterface.dismiss();
                                    return;
                                }
                                AccountPresenter.this.fragment.showToastMessage(AccountPresenter.this.fragment.getString(R.string.General_Error));
                            }

                            @Override
                            public void onError(int statusCode) {
                                // A status error and a transport failure are handled alike: an
                                // error toast, then the dialog is dismissed, with no local logout.
                                AccountPresenter.this.fragment.showToastMessage(AccountPresenter.this.fragment.getString(R.string.General_Error));
                                dialogInterface.dismiss();
                            }

                            @Override
                            public void onFailure(ErrorInDto errorInDto) {
                                AccountPresenter.this.fragment.showToastMessage(AccountPresenter.this.fragment.getString(R.string.General_Error));
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        };
        this.resources = resources;
        this.tvDisconnect = tvDisconnect;
        this.llLogoutContainer = llLogoutContainer;
        this.llLoginContainer = llLoginContainer;
        this.additionContainer = additionContainer;
        this.fragment = fragment;
        this.onDisconnectListener = onDisconnectListener;
        this.onSignInListener = onSignInListener;
        this.llDisconnectButton = llDisconnectButton;
        this.tvDeleteAccount = tvDeleteAccount;
        // Every field is assigned before this point because initEvents attaches the listeners to
        // tvDisconnect and tvDeleteAccount, which would still be null otherwise.
        initViews(v);
        initDataBeforeEvents();
        initEvents();
        // Sets the starting visibility of all containers from the current sign-in state.
        updateUI();
    }

    /**
     * Left empty; the Presenter base requires an implementation.
     */
    @Override
    protected void initDataBeforeEvents() {
    }

    @Override
    protected void initEvents() {
        this.tvDisconnect.setOnClickListener(this.onDisconnectClickListener);
        this.tvDeleteAccount.setOnClickListener(this.onDeleteClickListener);
    }

    /**
     * Left empty because the views arrive already found through the constructor.
     */
    @Override
    protected void initViews(View v) {
    }

    /**
     * The disconnect button is visible only while an external account is signed in.
     */
    private void updateDisconnectButton() {
        if (!UserManager.getInstance().loggedInWithExternalAccount()) {
            this.llDisconnectButton.setVisibility(View.GONE);
        } else {
            this.llDisconnectButton.setVisibility(View.VISIBLE);
        }
    }

    public void updateUI() {
        // External sign-in shows the logout container and refreshes the badge; otherwise the login
        // container is shown and the extra options are hidden.
        if (UserManager.getInstance().loggedInWithExternalAccount()) {
            this.onSignInListener.updateBadge();
            this.llLoginContainer.setVisibility(View.GONE);
            this.llLogoutContainer.setVisibility(View.VISIBLE);
            // The additional sign-in options are hidden once every provider of the build is linked
            if (!Wiz.Companion.isChinaBuild()) {
                // Non-China builds check Google, Facebook and Yandex, and China builds check
                // Baidu, Weibo and WeChat. For example, with Google and Facebook linked but not
                // Yandex, the options stay visible.
                if (UserManager.getInstance().loggedInWithGoogle() && UserManager.getInstance().loggedInWithFB() && UserManager.getInstance().loggedInWithYandex()) {
                    this.additionContainer.setVisibility(View.GONE);
                } else {
                    this.additionContainer.setVisibility(View.VISIBLE);
                }
            } else if (UserManager.getInstance().loggedInWithBaidu() && UserManager.getInstance().loggedInWithWeibo() && UserManager.getInstance().loggedInWithWechat()) {
                this.additionContainer.setVisibility(View.GONE);
            } else {
                this.additionContainer.setVisibility(View.VISIBLE);
            }
        } else {
            this.llDisconnectButton.setVisibility(View.GONE);
            this.llLoginContainer.setVisibility(View.VISIBLE);
            this.llLogoutContainer.setVisibility(View.GONE);
            this.additionContainer.setVisibility(View.GONE);
        }
        // Runs after both branches; with an external account this is what makes the disconnect
        // button visible again.
        updateDisconnectButton();
    }
}
