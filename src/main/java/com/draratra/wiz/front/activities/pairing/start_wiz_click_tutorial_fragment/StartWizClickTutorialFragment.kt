/*
 * Shows a pairing tutorial screen that picks one of two layouts and animations, depending on
 * whether the current pairing item type is a retroconnector, and passes user taps and lifecycle
 * events to a presenter. onViewCreated builds the presenter with weak references to this view and
 * to the optional search-light interactor, then makes that presenter the interactor's output. It
 * then binds views and lets setViewByPairingType choose the retroconnector or the standard view
 * set. After that it starts the matching animation loop and tells the presenter the view exists.
 * onStop halts both animation controllers, whichever one was running.
 */
package com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.BaseActivity
import com.draratra.wiz.front.activities.pairing.PairingActivity
import com.draratra.wiz.front.activities.pairing.generics.CanSearchLightFragment
import com.draratra.wiz.front.activities.pairing.pairing_type_list_fragment.view.PairingItemTypes
import com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment.animation.RetroconnectorPairingAnimationController
import com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment.animation.WizClickAnimationController
import com.draratra.wiz.front.customviews.customfont.WizRoundCornerButton
import com.draratra.wiz.utils.extensions.setGone
import java.lang.ref.WeakReference

class StartWizClickTutorialFragment : CanSearchLightFragment(), StartWizClickTutorialContract.View {

    //----------------------------------------------
    // region Private Fields
    //----------------------------------------------

    private lateinit var presenter: StartWizClickTutorialContract.Presenter

    // Views
    private lateinit var llPairingProcess: LinearLayout
    private lateinit var tvStepNumber: TextView
    private lateinit var rlPairingProcessAnimation: RelativeLayout
    private lateinit var rlHand: RelativeLayout
    private lateinit var ivHand: RelativeLayout
    private lateinit var tvNoLight: TextView
    private lateinit var btnMyLightArePulsing: WizRoundCornerButton
    private lateinit var tvMyLightNotPulsing: TextView
    private lateinit var tvRetroconnectorFaq: TextView
    private lateinit var ivSwitch: ImageView

    // Circles
    private lateinit var ivGlowring: ImageView
    private lateinit var ivGlow: ImageView

    // dots
    private lateinit var ivDot1: ImageView
    private lateinit var ivDot2: ImageView
    private lateinit var ivDot3: ImageView
    private lateinit var ivDot4: ImageView
    private lateinit var ivDot5: ImageView

    // endregion Private Fields

    //----------------------------------------------
    // region Animation Controller
    //----------------------------------------------

    private val animationController = WizClickAnimationController()
    private val retroconnectorAnimationController = RetroconnectorPairingAnimationController()

    /**
     * Reads PairingActivity.currentPairingItemType again at call time, so it should agree with the
     * value setViewByPairingType saw, or the animation would run on the hidden container. The
     * retroconnector animation uses only the first three dots and no glow, switch or step number.
     * The standard one uses all of them.
     */
    override fun startAnimationLoop() {
        if (PairingActivity.currentPairingItemType == PairingItemTypes.RETROCONNECTOR) {
            this.retroconnectorAnimationController.startButtonPairingAnimation(
                this.llPairingProcess,
                this.rlPairingProcessAnimation,
                this.tvNoLight,
                this.rlHand,
                this.ivHand,
                this.ivDot1,
                this.ivDot2,
                this.ivDot3,
                this.btnMyLightArePulsing,
                this.tvMyLightNotPulsing
            )
        } else {
            this.animationController.startAnimation(
                this.llPairingProcess,
                this.rlPairingProcessAnimation,
                this.tvNoLight,
                this.rlHand,
                this.ivHand,
                this.ivGlow,
                this.ivGlowring,
                this.ivSwitch,
                this.tvStepNumber,
                this.ivDot1,
                this.ivDot2,
                this.ivDot3,
                this.ivDot4,
                this.ivDot5,
                this.btnMyLightArePulsing,
                this.tvMyLightNotPulsing
            )
        }
    }

    //endregion Animation Controller

    //----------------------------------------------
    // region Overridden functions
    //----------------------------------------------

    override fun getLayoutResId(): Int = R.layout.fragment_start_wiz_click_tutorial

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter holds this fragment only through a weak reference, so it does not keep the
        // fragment reachable on its own.
        val viewReference = WeakReference<StartWizClickTutorialContract.View>(this)

        // Stays null when this fragment has no search-light interactor, and the presenter receives
        // that null.
        val interactorReference =
            if (this.searchLightHelperInteractor != null) WeakReference(
                this.searchLightHelperInteractor!!
            ) else null

        this.presenter = StartWizClickTutorialPresenterImpl(viewReference, interactorReference)

        // Must follow the presenter assignment above so the interactor reports to this presenter.
        // The safe calls make this a no-op when the interactor or its output is null.
        this.searchLightHelperInteractor?.mOutput?.presenter = this.presenter

        (activity as? BaseActivity)?.supportActionBar?.show()
        (activity as? BaseActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // These three views must be bound before setViewByPairingType, which rewrites their texts;
        // reading an unset lateinit property there would throw.
        tvNoLight = view.findViewById(R.id.tvNoLight)
        btnMyLightArePulsing = view.findViewById(R.id.btnMyLightArePulsing)
        tvMyLightNotPulsing = view.findViewById(R.id.tvMyLightNotPulsing)
        tvRetroconnectorFaq = view.findViewById(R.id.tv_retroconnector_faq)

        // Assigns llPairingProcess, rlPairingProcessAnimation, rlHand, ivHand and ivSwitch. The
        // next line depends on llPairingProcess having been set here.
        setViewByPairingType(view)

        // Makes the container chosen above visible; setViewByPairingType has already hidden the
        // other one.
        setGone(llPairingProcess, false)
        // Glow, step and dot views are bound by their standard ids on both paths, because
        // startAnimationLoop passes some of them even for retroconnectors.
        ivGlow = view.findViewById(R.id.ivGlow)
        ivGlowring = view.findViewById(R.id.ivGlowring)
        tvStepNumber = view.findViewById(R.id.tvStepNumber)
        ivDot1 = view.findViewById(R.id.ivDot1)
        ivDot2 = view.findViewById(R.id.ivDot2)
        ivDot3 = view.findViewById(R.id.ivDot3)
        ivDot4 = view.findViewById(R.id.ivDot4)
        ivDot5 = view.findViewById(R.id.ivDot5)

        // The three listeners only forward to the presenter. Their labels differ by pairing type,
        // but the presenter calls are the same either way.
        btnMyLightArePulsing.setOnClickListener {
            presenter.onLightsPulsingClicked()
        }

        tvMyLightNotPulsing.setOnClickListener {
            presenter.onLightsNotPulsingClicked()
        }

        tvRetroconnectorFaq.setOnClickListener {
            presenter.onFAQClicked()
        }

        // Runs only after every view the controllers take has been bound above.
        startAnimationLoop()

        presenter.onFragmentViewCreated()
    }

    override fun onResume() {
        super.onResume()
        presenter.onFragmentResume()
    }

    /**
     * Pausing only informs the presenter; the animation keeps running until onStop.
     */
    override fun onPause() {
        super.onPause()
        presenter.onFragmentPause()
    }

    /**
     * Both controllers are stopped without checking which one startAnimationLoop used.
     */
    override fun onStop() {
        super.onStop()
        this.animationController.stopAnimation()
        this.retroconnectorAnimationController.stopAnimation()
    }

    // endregion Overridden functions

    private fun setViewByPairingType(view: View) {
        // Retroconnector path: binds the RC-prefixed views, hides the standard container, clears
        // tvNoLight, replaces the three step texts and both button labels, and shows the FAQ link.
        if (PairingActivity.currentPairingItemType == PairingItemTypes.RETROCONNECTOR) {
            llPairingProcess = view.findViewById(R.id.llRCPairingProcess)
            rlPairingProcessAnimation = view.findViewById(R.id.rlRCPairingProcessAnimation)
            rlHand = view.findViewById(R.id.rlRCHand)
            ivHand = view.findViewById(R.id.ivRCHand)
            ivSwitch = view.findViewById(R.id.ivRCSwitch)
            setGone(view.findViewById(R.id.llPairingProcess), true)

            // Clears any text the layout gives tvNoLight, so the retroconnector screen shows
            // nothing there.
            tvNoLight.text = ""

            view.findViewById<TextView>(R.id.tvStepOne).text = resources.getString(R.string.Retroconnector_Button_Pairing_Instruction_One)
            view.findViewById<TextView>(R.id.tvStepTwo).text = resources.getString(R.string.Retroconnector_Button_Pairing_Instruction_Two)
            view.findViewById<TextView>(R.id.tvStepThree).text = resources.getString(R.string.Retroconnector_Button_Pairing_Instruction_Three)
            // On this path the pulsing button reads as a start action, and the not-pulsing text is
            // relabelled as well, while their presenter callbacks stay the same.
            btnMyLightArePulsing.text = resources.getString(R.string.General_Start)
            tvMyLightNotPulsing.text = resources.getString(R.string.Retroconnector_Button_Pairing_Wizclick_Button)

            setGone(tvRetroconnectorFaq, false)
        } else {
            // Standard path: binds the un-prefixed views and hides the retroconnector container.
            // The FAQ link keeps whatever visibility the layout gives it.
            llPairingProcess = view.findViewById(R.id.llPairingProcess)
            setGone(view.findViewById(R.id.llRCPairingProcess), true)
            rlPairingProcessAnimation = view.findViewById(R.id.rlPairingProcessAnimation)
            rlHand = view.findViewById(R.id.rlHand)
            ivHand = view.findViewById(R.id.ivHand)
            ivSwitch = view.findViewById(R.id.ivSwitch)

            // getString substitutes "3" into the resource's placeholder; the outer String.format
            // then receives that already-filled string with no arguments.
            view.findViewById<TextView>(R.id.tvStepTwo).text = String.format(resources.getString(R.string.Pairing_Timeout_Instruction_Two_Label, "3"))
        }
    }
}
