/*
 * Builds the settings screen for the current home from many presenters, each bound to rows of one
 * layout. onViewCreated caches the name-row views; onStart builds the name view and, if any
 * tracked presenter is missing, creates the presenters through initializeAllViews. onResume starts
 * the presenters' subscriptions and listens for changes of the current home, and onPause stops
 * both. A home change or a pull-to-refresh ends the running subscriptions, rebuilds every
 * presenter against the same root view and starts them again. Only initializeAllViews assigns the
 * presenter fields, so the subscription methods touch whatever it last built.
 */
package com.draratra.wiz.front.activities.settings.content_fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.account.content_fragment.AccountContentFragment
import com.draratra.wiz.front.activities.members.A_members.presenters.InviteListPresenter
import com.draratra.wiz.front.activities.members.C_member_invite.MembersInviteContentFragment
import com.draratra.wiz.front.activities.members.presenters.InvitePresenter
import com.draratra.wiz.front.activities.members.presenters.MemberListPresenter
import com.draratra.wiz.front.activities.members.presenters.MemeberSectionPresenter
import com.draratra.wiz.front.activities.members.presenters.ThirdPartyIntegrationsPresenter
import com.draratra.wiz.front.activities.myhomes.content_fragments.HomesListingContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.ChangeHomePresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.CurrentLocationPresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.DeleteLocationPresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.HomeNamePresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.LocationAutoSwitchPresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.LocationIconPresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.MigrationSettingsPresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.PowerOutagePresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.SecuritySettingsPresenter
import com.draratra.wiz.front.activities.settings.location_settings_presenters.TimeZonePresenter
import com.draratra.wiz.front.activities.settings.location_settings_view.LocationNameContract
import com.draratra.wiz.front.activities.settings.location_settings_view.LocationNameViewImpl
import com.draratra.wiz.front.activities.switchenvironment.DeveloperOptionsPresenter
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.front.customviews.customfont.TaoSettingsHeaderTextView
import com.draratra.wiz.front.customviews.customfont.WizRoundCornerButton
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.Constants
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Content fragment for the settings screen. Every presenter field is nullable and is replaced as a
 * whole on each rebuild, never updated in place, so holding a presenter reference across a rebuild
 * points at rows that are no longer driven.
 */
class SettingsFragment : ContentFragment()
{
    /**
     * Set in onCreateView and passed with !! to DeveloperOptionsPresenter, so initializeAllViews
     * must not run before onCreateView. The other list presenters use the fragment's
     * layoutInflater property instead.
     */
    private var inflater: LayoutInflater? = null

    private var llParent: LinearLayout? = null
    /**
     * llName, etName, tvName and rlNameDisplay are cached in onViewCreated and handed to
     * LocationNameViewImpl in onStart. Each can be null if the layout has no view under its id.
     */
    private var llName: LinearLayout? = null
    private var etName: EditText? = null

    private var tvName: TextView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var rlNameDisplay: RelativeLayout? = null


    /**
     * Built anew on every onStart. onResume, onPause and onDestroy are forwarded to it, and a
     * successful refresh calls its onResume again so the name row is redrawn.
     */
    private var locationNameView: LocationNameContract.LocationNameView? = null
    /**
     * Set first in initializeAllViews, even when the home is null, and cleared in onDestroyView.
     * It is the field whose absence makes the next onStart rebuild everything.
     */
    private var homeNamePresenter: HomeNamePresenter? = null
    private var memberListPresenter: MemberListPresenter? = null
    private var invitePresenter: InvitePresenter? = null
    private var locationIconPresenter: LocationIconPresenter? = null
    private var locationAutoSwitchPresenter: LocationAutoSwitchPresenter? = null
    /**
     * Typed to WizHomeEntity, the same home object passed to the other home-bound presenters.
     */
    private var timeZonePresenter: TimeZonePresenter<WizHomeEntity>? = null
    private var currentLocationPresenter: CurrentLocationPresenter? = null
    /**
     * Neither migrationSettingsPresenter nor integrationsPresenter is in onStart's null check, so
     * their absence alone does not trigger a rebuild.
     */
    private var migrationSettingsPresenter: MigrationSettingsPresenter? = null
    private var securitySettingsPresenter: SecuritySettingsPresenter? = null
    private var integrationsPresenter: ThirdPartyIntegrationsPresenter? = null
    private var powerOutagePresenter: PowerOutagePresenter? = null

    private var deleteLocationPresenter: DeleteLocationPresenter? = null


    private var developerOptionsPresenter: DeveloperOptionsPresenter? = null

    private var inviteListPresenter: InviteListPresenter? = null

    /**
     * Active only between onResume and onPause. It is disposed and set to null in onPause, so a
     * paused fragment reacts to no home changes.
     */
    var homeChangeSubscription: Disposable? = null

    /**
     * Stores the inflater and sets the activity title. The view itself is the one returned by the
     * ContentFragment super call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        setHasOptionsMenu(true)
        val view = super.onCreateView(inflater, container, savedInstanceState)

        this.inflater = inflater

        activity?.setTitle(R.string.Title_Settings)

        return view
    }

    /**
     * Only caches view references here. No presenter is built yet; that waits for onStart, when
     * the name view can be wired to these rows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        llParent = view.findViewById(R.id.llParent)
        llName = view.findViewById(R.id.ll_name)
        etName = view.findViewById(R.id.et_name)

        tvName = view.findViewById(R.id.tvName)
        rlNameDisplay = view.findViewById(R.id.rlNameDisplay)
        // swipeRefresh stays null if the layout has no view under this id. Every later use is
        // null-safe.
        swipeRefresh = view.findViewById(R.id.swipeRefresh)
    }

    /**
     * Layout whose ids every findViewById in this class looks up.
     */
    override fun getLayoutResId(): Int
    {
        return R.layout.location_settings_fragment
    }

    override fun onStart()
    {
        super.onStart()
        // The listener is set again on each start. Setting a new refresh listener on
        // SwipeRefreshLayout replaces the previous one, so repeated starts do not stack refreshes.
        swipeRefresh?.setColorSchemeResources(R.color.tao_main_color)
        swipeRefresh?.setOnRefreshListener {
            refreshItems()
        }

        view?.let {
            // A new name view is built on every start from the cached rows, the fragment's view
            // and HomeManager, even when the presenters are kept.
            locationNameView = LocationNameViewImpl(llName,
                                                    etName,
                                                    tvName,
                                                    rlNameDisplay,
                                                    it,
                                                    this,
                                                    HomeManager)

            // Rebuild only when some tracked presenter is null. On a first start all are null.
            // After onDestroyView, homeNamePresenter is null. A stop and start with the same view
            // keeps every presenter. If the home was null at the last build, most of these were
            // never set, so each start tries the build again.
            if (homeNamePresenter == null ||
                currentLocationPresenter == null ||
                memberListPresenter == null ||
                inviteListPresenter == null ||
                invitePresenter == null ||
                locationIconPresenter == null ||
                locationAutoSwitchPresenter == null ||
                timeZonePresenter == null ||
                deleteLocationPresenter == null ||
                developerOptionsPresenter == null ||
                powerOutagePresenter == null ||
                securitySettingsPresenter == null)
            {
                // The home read here can be null. Then only the home name and change-home rows are
                // bound, and everything after the early return in initializeAllViews is skipped.
                initializeAllViews(it, HomeManager.currentHome)
            }
        }
    }

    /**
     * onBackpressureLatest keeps only the newest pending home when homes arrive faster than the
     * main thread consumes them, so a burst of changes leads to one rebuild with the latest home.
     * observeOn moves handling to the main thread because every presenter touches views.
     */
    private fun initHomeChangeSubscription()
    {
        val stream = HomeManager.rx_currentHome
                                .onBackpressureLatest()
                                .observeOn(AndroidSchedulers.mainThread())

        // The view can already be gone when a home arrives. In that case the emission is ignored
        // rather than building presenters against a missing layout. The presenters being replaced
        // end their subscriptions and the new ones start theirs.
        homeChangeSubscription = stream.subscribeWithErrorHandled { home ->
            view?.let {
                clearSubscriptions()
                initializeAllViews(it, home)
                initSubscriptions()
            }
        }
    }

    /**
     * Setting the field to null after dispose marks that no home listener is active, and makes a
     * second call a no-op.
     */
    private fun clearHomeChangeSubscription()
    {
        homeChangeSubscription?.dispose()
        homeChangeSubscription = null
    }

    /**
     * Subscriptions start here and stop in onPause, so presenters only receive updates while the
     * screen is in front. The name view resumes after the presenters are listening.
     */
    override fun onResume()
    {
        super.onResume()
        // initSubscriptions clears before it starts, so a resume right after a rebuild does not
        // start a presenter twice from this fragment.
        initSubscriptions()
        initHomeChangeSubscription()
        locationNameView?.onResume()
    }

    override fun onPause()
    {
        // Mirrors onResume in the same order: presenter subscriptions first, then the home
        // listener, then the name view.
        super.onPause()
        clearSubscriptions()
        clearHomeChangeSubscription()
        locationNameView?.onPause()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // The presenters hold this view's rows: with one of them gone, the next view's onStart
        // builds them all anew.
        homeNamePresenter = null
    }

    /**
     * Only the name view and the developer options presenter get an explicit destroy call. The
     * other presenters are just dropped with the fragment.
     */
    override fun onDestroy()
    {
        super.onDestroy()
        locationNameView?.onDestroy()
        developerOptionsPresenter?.onDestroy()
    }

    /**
     * Pull-to-refresh asks HomeManager to fetch the current home, then rebuilds from
     * HomeManager.currentHome rather than from the returned dto, which is not read. The callbacks
     * post to the main looper before touching views.
     */
    private fun refreshItems()
    {
        HomeManager.fetchCurrentHome(object: CommandCallback<HomeInDto>()
        {
            override fun onSuccess(dto: HomeInDto)
            {
                // This post is queued before the one in onItemsLoadComplete, on the same main
                // looper and with no delay. The rebuild therefore runs before the spinner is
                // turned off.
                Handler(Looper.getMainLooper()).post {

                    // The rebuild uses rootView, a ContentFragment property. If it is null, the
                    // presenters are left as they were, but the spinner is still stopped.
                    rootView?.let {
                        clearSubscriptions()
                        initializeAllViews(it, HomeManager.currentHome)
                        // A refresh that finishes after onPause builds the presenters without
                        // starting them. The next onResume starts them through initSubscriptions.
                        if (isResumed) initSubscriptions()
                    }
                    // The name row shows the refreshed name too.
                    locationNameView?.onResume()
                }

                // Called on success, error and failure alike, so the spinner stops whatever the
                // outcome of the fetch.
                onItemsLoadComplete()
            }

            override fun onError(errorCode: Constants.WizStatusCode)
            {
                onItemsLoadComplete()
            }

            override fun onFailure(msg: String)
            {
                onItemsLoadComplete()
            }

            fun onItemsLoadComplete()
            {
                Handler(Looper.getMainLooper()).post {

                    swipeRefresh?.isRefreshing = false
                }
            }
        })
    }

    /**
     * Builds each presenter against the given root view. Any old presenter in a field is
     * overwritten without being cleared, so callers that may hold live subscriptions (home change,
     * refresh) call clearSubscriptions first. onStart only reaches here after a stop, which has
     * already cleared them.
     */
    fun initializeAllViews(view: View, home: WizHomeEntity?)
    {
        homeNamePresenter = HomeNamePresenter(view,
                                              this,
                                              view.findViewById<TextView>(R.id.tvHomeName),
                                              view.findViewById<ImageView>(R.id.ivHomeIcon))
        // Built but not stored, like MemeberSectionPresenter below. The fragment never calls these
        // two again; they only get the root view, the fragment and their rows.
        ChangeHomePresenter(view,
                            this,
                            view.findViewById<TextView>(R.id.tvNewLocation))

        // With no home, building stops after the two rows that need no home. The fields below keep
        // their previous values, which may be null. Every later call through them uses ?. and is
        // skipped when they are null.
        home ?: return

        // Takes no views; its only use here is starting and clearing its subscription.
        currentLocationPresenter = CurrentLocationPresenter()
        MemeberSectionPresenter(llMemberSectionContainer = view.findViewById<LinearLayout>(R.id.llMemberSectionContainer))

        // Each list presenter gets its own LinearLayoutManager, because a RecyclerView layout
        // manager can be attached to only one list.
        memberListPresenter = MemberListPresenter(tvNoHomeUsers = view.findViewById<TextView>(R.id.tvNoHomeUsers),
                                                  rvMembers = view.findViewById<RecyclerView>(R.id.rvMembers),
                                                  inflater = layoutInflater,
                                                  linearLayoutManager = LinearLayoutManager(activity),
                                                  fragment = this)

        inviteListPresenter = InviteListPresenter(rvInvites = view.findViewById<RecyclerView>(R.id.rvInvites),
                                                  tvNoPendingInvitations = view.findViewById<TextView>(R.id.tvNoPendingInvitations),
                                                  inflater = layoutInflater,
                                                  inviteLayoutManager = LinearLayoutManager(activity),
                                                  parentFragment = this,
                                                  llInvitationContainer = view.findViewById<LinearLayout>(R.id.llInvitationContainer))

        // The invite row's click decides between two screens. An anonymous account gets a dialog
        // whose sign-in button opens the account screen, and Cancel just dismisses it. A signed-in
        // account goes straight to the invite screen.
        invitePresenter = InvitePresenter(tvInvite = view.findViewById<TextView>(R.id.tvInvite),
                                          tvDescription = view.findViewById<TextView>(R.id.tvDescription),
                                          listener = object : InvitePresenter.IViewOnClickListener
                                          {
                                              override fun onClick()
                                              {
                                                  if (UserManager.getInstance().isAnonymousAccount)
                                                  {
                                                      // Qualified with this@SettingsFragment because
                                                      // inside the anonymous listener object a bare this
                                                      // would mean the listener itself.
                                                      this@SettingsFragment.show2BtnMessageDialog(
                                                          titleId = R.string.Title_SignIn,
                                                          messageId = R.string.Members_Heading_Sign_In_First,
                                                          posBtn = R.string.common_signin_button_text,
                                                          negBtn = R.string.General_Cancel,
                                                          posAction = { dialog: DialogInterface, _: Int ->
                                                              dialog.dismiss()
                                                              this@SettingsFragment.replaceContentFragment(AccountContentFragment::class.java,
                                                                                                           null,
                                                                                                           true,
                                                                                                           BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)
                                                          },
                                                          negAction = { dialog: DialogInterface, _: Int ->
                                                              dialog.dismiss()
                                                          })
                                                  }
                                                  else
                                                  {
                                                      this@SettingsFragment.replaceContentFragment(MembersInviteContentFragment::class.java,
                                                                                                   null,
                                                                                                   true,
                                                                                                   BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)
                                                  }
                                              }
                                          })

        // The power outage and security presenters share the same shape and the same short error
        // toast. They start and clear no subscriptions from this fragment.
        powerOutagePresenter = PowerOutagePresenter(viewRoot = view,
                                                    view = view.findViewById(R.id.cl_power_outage),
                                                    switch = view.findViewById<SwitchCompat>(R.id.s_power_outage),
                                                    fragment = this,
                                                    errorAction = {
                                                        Toast.makeText(context,
                                                                       getString(R.string.Circadian_Update_Error_General),
                                                                       Toast.LENGTH_SHORT)
                                                             .show()
                                                    })
        // Built with its card and start button, but neither initSubscriptions nor
        // clearSubscriptions calls it.
        migrationSettingsPresenter = MigrationSettingsPresenter(parentView = view,
                                                                cv_migration = view.findViewById<CardView>(R.id.cv_migration),
                                                                btnStart = view.findViewById<WizRoundCornerButton>(R.id.btn_migration_start),
                                                                fragment = this)
        securitySettingsPresenter = SecuritySettingsPresenter(viewRoot = view,
                                                              view = view.findViewById(R.id.cl_security_settings),
                                                              switch = view.findViewById<SwitchCompat>(R.id.s_udp_security),
                                                              fragment = this,
                                                              errorAction = {
                                                                  Toast.makeText(context,
                                                                                 getString(R.string.Circadian_Update_Error_General),
                                                                                 Toast.LENGTH_SHORT)
                                                                       .show()
                                                              })
        // The integrations presenter gets its header and divider views. Its subscriptions follow
        // the same start and clear cycle as the others, through their integrations-specific
        // methods.
        integrationsPresenter = ThirdPartyIntegrationsPresenter(view, tvIntegrationsHeader = view.findViewById<View>(R.id.tvIntegrationsHeader), dividerIntegrationsHeader = view.findViewById<View>(R.id.dividerIntegrationsHeader),parent= this)
        locationIconPresenter = LocationIconPresenter(ivLocationIcon = view.findViewById<ImageView>(R.id.ivLocationIcon),
                                                      rlIcon = view.findViewById<RelativeLayout>(R.id.rl_icon),
                                                      home = home,
                                                      parent = this)

        // Bound to the locally stored current user. Its visibility is decided again from
        // HomeManager.homesCount on every initSubscriptions.
        locationAutoSwitchPresenter = LocationAutoSwitchPresenter(view = view.findViewById<View>(R.id.llAutoSwitch),
                                                                  switch = view.findViewById<SwitchCompat>(R.id.switchAutoSwitch),
                                                                  fragment = this,
                                                                  user = UserManager.getInstance().localCurrentUser)

        // These lookups go through the fragment's own view rather than the view parameter. Each
        // result is cast to a non-null type.
        timeZonePresenter = TimeZonePresenter(header = getView()?.findViewById<View>(R.id.headerDetails) as TaoSettingsHeaderTextView,
                                              headerDivider = getView()?.findViewById<View>(R.id.dividerHeaderDetails) as View,
                                              timeZoneBaseContainer = getView()?.findViewById<View>(R.id.rlTimeZone) as RelativeLayout,
                                              tvTimeZoneValue = getView()?.findViewById<View>(R.id.tvTimeZone) as TextView,
                                              home = home,
                                              fragment = this)

        // When the delete presenter fires its action, the stored home count decides the next
        // screen. For example, a count of 0L restarts at ModeSelectionActivity, and a count of 2
        // opens the homes listing in settings-only mode.
        deleteLocationPresenter = DeleteLocationPresenter(parentFragment = this,
                                                          btnDeleteHome = getView()?.findViewById<View>(R.id.llDeleteLocation) as LinearLayout,
                                                          tvDeleteHome = getView()?.findViewById<View>(R.id.tvDeleteLocation) as TextView,
                                                          home = home,
                                                          buttonAction = {
                                                              when (Wiz.homeDao.count())
                                                              {
                                                                  0L ->
                                                                  {
                                                                      Intent(activity,
                                                                             ModeSelectionActivity::class.java)
                                                                          .apply {
                                                                              // NEW_TASK together with CLEAR_TASK clears the
                                                                              // existing task before mode selection starts, so
                                                                              // Back cannot return to a settings screen for a home
                                                                              // that no longer exists.
                                                                              flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                                                      Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                                                                      Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                                              // Inside apply, this is the Intent. The hosting
                                                                              // activity is finished first, and then used to start
                                                                              // the cleared task.
                                                                              activity?.finish()
                                                                              activity?.startActivity(this)
                                                                          }
                                                                  }

                                                                  else ->
                                                                  {
                                                                      val bundle = Bundle()
                                                                      // The flag is read by HomesListingContentFragment
                                                                      // under its own key; this screen only sets it to
                                                                      // true.
                                                                      bundle.putBoolean(HomesListingContentFragment.PARAM_SETTING_ONLY_MODE,
                                                                                        true)

                                                                      replaceContentFragment(HomesListingContentFragment::class.java,
                                                                                             bundle,
                                                                                             true,
                                                                                             BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)
                                                                  }
                                                              }
                                                          })

        // The members header is looked up through getView(), while the developer-options row comes
        // from the view parameter. The stored inflater must already be set.
        developerOptionsPresenter = DeveloperOptionsPresenter(view,
                                                              getView()?.findViewById<View>(R.id.tvMembersHeader),
                                                              view.findViewById<View>(R.id.tvDeveloperOptions),
                                                              this,
                                                              inflater!!)
    }

    /**
     * Public hook that forwards to the delete presenter. It does nothing when no home has been
     * bound yet, because the field is then null.
     */
    fun updateDeleteBtnUI()
    {
        deleteLocationPresenter?.updateUI()
    }

    /**
     * Clears before starting, so calling it twice in a row ends the first set of subscriptions
     * before starting the next. Presenters left null by a home-less build are skipped through ?.
     */
    fun initSubscriptions()
    {
        clearSubscriptions()

        // Runs on each start with the current homes count, so the auto-switch row's visibility
        // follows homes added or removed while the screen was away.
        locationAutoSwitchPresenter?.decideShouldBeVisible(HomeManager.homesCount)
        // Developer options follow the same resume and pause pairing as the subscriptions, driven
        // from here and from clearSubscriptions.
        developerOptionsPresenter?.onResume()


        currentLocationPresenter?.initSubscription()
        integrationsPresenter?.initIntegrationsSubscriptions()

        deleteLocationPresenter?.initSubscription()

        locationAutoSwitchPresenter?.initSubscription()
        locationIconPresenter?.initSubscription()
        timeZonePresenter?.initSubscription()
    }

    /**
     * The exact counterpart of initSubscriptions. Member, invite, power outage, security,
     * migration and home name presenters are in neither list, so this fragment starts and stops
     * nothing on them.
     */
    fun clearSubscriptions()
    {
        developerOptionsPresenter?.onPause()

        currentLocationPresenter?.clearSubscription()

        integrationsPresenter?.clearIntegrationsSubscriptions()

        deleteLocationPresenter?.clearSubscription()

        locationAutoSwitchPresenter?.clearSubscription()
        locationIconPresenter?.clearSubscription()
        timeZonePresenter?.clearSubscription()

    }

    companion object
    {
        // Fixed string naming this fragment class.
        val TAG: String = "SettingsFragment"
    }
}
