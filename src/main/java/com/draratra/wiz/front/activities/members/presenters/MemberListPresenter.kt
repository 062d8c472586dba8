/*
 * Fills a members list from HomeManager.currentHomeUsers, showing either a "no users" text or a
 * RecyclerView backed by MembersRVAdapter. Construction runs initViews, then initDataBeforeEvents,
 * then initEvents. That order attaches the layout manager before setHomeUsers sets the adapter.
 * The users are read on the io scheduler, and the views are updated on the main thread. A tapped
 * row opens the member detail fragment. A role change refreshes the delete button only when the
 * host fragment is a SettingsFragment.
 */
package com.draratra.wiz.front.activities.members.presenters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draratra.wiz.data.entities.WizHomeUserEntity
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.members.B_member.MembersMemberContentFragment
import com.draratra.wiz.front.activities.members.adapters.MembersRVAdapter
import com.draratra.wiz.front.activities.settings.content_fragments.SettingsFragment
import com.draratra.wiz.front.adapters.IViewHolderClicksListener
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.extensions.filterHasValue
import com.draratra.wiz.utils.rx.toOptional

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MemberListPresenter(
    private val tvNoHomeUsers: TextView?,
    private val rvMembers: RecyclerView?,
    private val inflater: LayoutInflater,
    internal var linearLayoutManager: LinearLayoutManager,
    internal var fragment: IContentFragment
) : Presenter() {

    private var membersRVAdapter: MembersRVAdapter? = null
    /**
     * Snapshot of the home users. It is written inside map on the io thread and read by the
     * subscriber on the main thread.
     */
    internal var homeUsers: List<WizHomeUserEntity>? = null

    /**
     * These run from the constructor, so the list is populated as soon as the presenter exists.
     */
    init {
        initViews(null)
        initDataBeforeEvents()
        initEvents()
    }

    //region Presenter Overrides
    override fun initViews(view: View?) {
        // The views are nullable, so each call is skipped when the RecyclerView is absent.
        rvMembers?.layoutManager = linearLayoutManager
        rvMembers?.setHasFixedSize(true)
    }

    override fun initDataBeforeEvents() {
        setHomeUsers()
    }

    override fun initEvents() {

    }

    //endregion

    //region Home Users
    fun setHomeUsers() {
        // Flowable.just(true) emits one trigger, and map turns it into an optional of the current
        // users.
        val emitter = Flowable.just(true)
            .map {
                homeUsers = HomeManager.currentHomeUsers
                homeUsers.toOptional()
            }
        // The subscription is disposed as soon as the single result has been handled
        var subscription: Disposable? = null
        subscription = emitter
            .filterHasValue()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null or empty list shows the "no users" text and hides the list, so no adapter
                // is built.
                if (homeUsers.isNullOrEmpty()){
                    tvNoHomeUsers?.visibility = View.VISIBLE
                    rvMembers?.visibility = View.GONE
                }else{
                    homeUsers?.let { users->
                        membersRVAdapter = MembersRVAdapter(fragment , users , object : IViewHolderClicksListener{
                            override fun onItemClick(position: Int) {
                                val bundle = Bundle()
                                // The adapter position indexes the same users list the adapter was
                                // given, and the id is force-unwrapped, so a user with a null id
                                // throws here.
                                bundle.putInt(MembersMemberContentFragment.PARAM_HOME_USER_ID , users[position].id!!)
                                fragment.replaceContentFragment(MembersMemberContentFragment::class.java , bundle,
                                    true,
                                    BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)
                            }
                        }, object : MembersRVAdapter.OnRoleChangedListener{
                            // Hosts other than SettingsFragment ignore role changes.
                            override fun onRoleChangedListener(newRole: HomeUserRole) {
                                (fragment as? SettingsFragment)?.updateDeleteBtnUI()
                            }
                        })

                        rvMembers?.adapter = membersRVAdapter
                    }
                }
                // The stream carries one value, so the subscription is released once it has been
                // handled.
                subscription?.dispose()

            }, {
                // An error is only disposed of, and the views are left as they were.
                subscription?.dispose()
            })
    }
    //endregion

    //region Companion
    companion object {
        private const val TAG = "MemberListPresenter"
    }
    //endregion

}
