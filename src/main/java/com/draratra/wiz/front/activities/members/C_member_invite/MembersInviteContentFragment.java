/*
 * Sets up the screen for inviting a member to the home. onCreateView lets the base ContentFragment
 * build the view and then sets the activity title; onViewCreated looks up the name field, role
 * spinner, code, expiry, loading and cancel views and hands them all to a GenerateInvitePresenter.
 * The presenter also receives this fragment and its startActivity method.
 */
package com.draratra.wiz.front.activities.members.C_member_invite;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.draratra.wiz.R;
import com.draratra.wiz.data.enums.users.HomeUserRole;
import com.draratra.wiz.front.activities.ContentFragment;
import com.draratra.wiz.front.activities.members.C_member_invite.presenters.GenerateInvitePresenter;

public class MembersInviteContentFragment extends ContentFragment {
    /**
     * Created in onViewCreated, so it is null until the view exists and is replaced each time the
     * view is recreated.
     */
    GenerateInvitePresenter generateInvitePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The title belongs to the host activity, so it is set again each time this fragment's
        // view is created.
        getActivity().setTitle(R.string.Title_Invite);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText etName = view.findViewById(R.id.et_name);
        Spinner roleSpinner = view.findViewById(R.id.spinnerRole);
        // The closed spinner uses user_role_initial_list_item, and the open dropdown rows use
        // user_role_list_item.
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(this.mContext, R.layout.user_role_initial_list_item, HomeUserRole.getUIList());
        spinnerAdapter.setDropDownViewResource(R.layout.user_role_list_item);
        roleSpinner.setAdapter(spinnerAdapter);
        // The guest role's id is used as a spinner position, so guest is preselected only while
        // the order of HomeUserRole.getUIList() matches the role ids.
        roleSpinner.setSelection(HomeUserRole.guest.getId());
        TextView btnGenerateInvite = view.findViewById(R.id.btnGenerateInvite);
        RelativeLayout rlCode = view.findViewById(R.id.rlCode);
        TextView tvCode = view.findViewById(R.id.tvCode);
        ImageView ivShareIcon = view.findViewById(R.id.ivShareIcon);
        RelativeLayout rlExpiring = view.findViewById(R.id.rlExpiring);
        TextView tvExpiringLabel = view.findViewById(R.id.tvExpiringLabel);
        SwitchCompat switchExpiring = view.findViewById(R.id.switchExpiring);
        RelativeLayout rlExpiryDate = view.findViewById(R.id.rlExpiryDate);
        TextView tvExpiryDateLabel = view.findViewById(R.id.tvExpiryDateLabel);
        TextView tvExpiryDate = view.findViewById(R.id.tvExpiryDate);
        ProgressBar pbLoading = view.findViewById(R.id.pbLoading);
        // MULTIPLY blends the app's main colour into the indeterminate drawable, tinting the
        // spinner to match the theme.
        pbLoading.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.tao_main_color, null), PorterDuff.Mode.MULTIPLY);
        TextView btnCancel = view.findViewById(R.id.tvCancel);
        TextView tvDescription = view.findViewById(R.id.tvDescription);
        // Passing startActivity as a method reference lets the presenter start activities through
        // a callback rather than through a fragment type.
        this.generateInvitePresenter = new GenerateInvitePresenter(view.findViewById(R.id.llParent), etName, roleSpinner, btnGenerateInvite, rlCode, tvCode, ivShareIcon, rlExpiring, tvExpiringLabel, switchExpiring, rlExpiryDate, tvExpiryDateLabel, tvExpiryDate, pbLoading, btnCancel, tvDescription, this, this::startActivity);
    }

    @Override
    protected int getLayoutResId() {
        // Layout resource this fragment supplies to the ContentFragment base class.
        return R.layout.members_invite_fragment;
    }
}
