/*
 * Drives the migration-code screen. The user types a code twice, and once it passes validation
 * only its SHA-256 hex digest is sent through UserRestAPI.migrateV2Code. On success,
 * CloudKeyConsumer reads this presenter's public view fields and calls startTimer to show the code
 * with a countdown. When the countdown finishes, the Generate button appears, and it calls
 * initViews to return to the input state. The timer field is the only state replaced at runtime,
 * and startTimer cancels the previous timer before creating a new one.
 */
package com.draratra.wiz.front.activities.migration

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.jakewharton.rxbinding2.view.RxView
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.`in`.ErrorInDto
import com.draratra.wiz.communication.dto.`in`.MigrationV2InDto
import com.draratra.wiz.communication.dto.out.MigrationV2OutDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.UserRestAPI
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.customviews.customfont.TaoTextView
import com.draratra.wiz.front.customviews.customfont.WizRoundCornerButton
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.utils.extensions.filterHasValue
import com.draratra.wiz.utils.extensions.setGone
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled
import com.draratra.wiz.utils.rx.toOptional

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

/**
 * The views are public vars so that CloudKeyConsumer can update them directly; timer may start as
 * null and is reassigned by startTimer.
 */
class MigrationCodePresenter(var parentView : View,
                            var llInput : ConstraintLayout,
                            var llCopy : ConstraintLayout,
                            var etCode : EditText,
                            var tvCreateError : TextView,
                            var etReEnter : EditText,
                            var tvReEnterError : TextView,
                            var btnNext : WizRoundCornerButton,
                            var tvCopySubtitle : TaoTextView,
                            var tvCode : TaoTextView,
                            var ivCopy : ImageView,
                            var tvCountDown : TextView,
                            var btnDone : WizRoundCornerButton,
                            var btnGenerate : WizRoundCornerButton,
                            var timer : CountDownTimer?,
                            var fragment : IContentFragment) :
    Presenter() {

    /**
     * Views are reset before listeners are attached, so no click can reach a half-initialised
     * screen.
     */
    init {
        initViews(parentView)
        initDataBeforeEvents()
        initEvents()
    }

    /**
     * Resets to the input state. btnGenerate calls this again after expiry, so old entries, panels
     * and buttons are reset here.
     */
    override fun initViews(view: View) {
        llInput.setGone(false)
        llCopy.setGone(true)
        btnGenerate.setGone(true)
        btnDone.setGone(false)
        etCode.text.clear()
        etReEnter.text.clear()
        tvCopySubtitle.text = Wiz.getString(R.string.Migration_V2_Cloud_Key_Subtitle)
        fragment.hideActionBarProgressBar()
    }

    /**
     * No data has to be loaded before the listeners are set up.
     */
    override fun initDataBeforeEvents() {

    }

    override fun initEvents() {
        btnDone.setOnClickListener {
            fragment.replaceContentFragment(MigrationDoneFragment.newInstance(true), null, false, BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL, MigrationDoneFragment.TAG, 0)
        }

        // After expiry this returns to the entry panel, so the user can submit a fresh code.
        btnGenerate.setOnClickListener {
            initViews(parentView)
        }

        // Copies whatever code text is currently shown, so it copies the latest server-returned
        // code.
        ivCopy.setOnClickListener {
            fragment.addToClipboard("Migration Code", tvCode.text, "Added to clipboard")
        }

        // throttleFirst passes only the first click in each 400 ms window, so a double tap cannot
        // send two requests. Both checks always run, so both error labels are recoloured on every
        // attempt.
        RxView.clicks(btnNext).throttleFirst(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWithErrorHandled {
            var hasError = false

            // For example, "abcd" (4 characters) turns the label red, while "abcde" passes.
            if(etCode.text.toString().length < 5) {
                tvCreateError.setTextColor(ResourcesCompat.getColor(Wiz.getResources(), R.color.settings_danger_red, null))
                hasError = true
            }
            else tvCreateError.setTextColor(Wiz.getResources().getColor(android.R.color.tab_indicator_text))

            // An exact string match is needed: "abcde" against "abcdE" fails, and so does an empty
            // re-entry against any code.
            if(etReEnter.text.toString() != etCode.text.toString()) {
                hasError = true
                tvReEnterError.setTextColor(ResourcesCompat.getColor(Wiz.getResources(), R.color.settings_danger_red, null))
            }
            else tvReEnterError.setTextColor(Wiz.getResources().getColor(android.R.color.tab_indicator_text))

            if(!hasError)
                createCloudKey(etCode.text.toString())
        }
    }

    /**
     * The progress bar shown here is hidden on every path: by CloudKeyConsumer on success, or by
     * onError and onFailure.
     */
    private fun createCloudKey(input : String) {
        fragment.showActionBarProgressBar()
        val out = MigrationV2OutDto(getHashString(input))
        UserRestAPI.migrateV2Code(out, object : BaseRestAPI.CallbackTaoAPI<MigrationV2InDto>() {
            // The response is wrapped with toOptional and passed through filterHasValue, then
            // delivered to CloudKeyConsumer on the main thread. Ref.ObjectRef gives the consumer a
            // handle to a Disposable that does not exist until subscribe returns.
            override fun onSuccess(dto: MigrationV2InDto?) {
                // the subscription disposes itself after handling the result
                val disposable = Ref.ObjectRef<Disposable?>()
                disposable.element = Flowable.just(true)
                    .map { dto.toOptional() }
                    .filterHasValue()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWithErrorHandled(CloudKeyConsumer<MigrationV2InDto>(disposable, dto, this@MigrationCodePresenter)::accept)
            }

            // Both error paths leave the input panel and the typed entries in place, so the user
            // can simply press Next again.
            override fun onError(errorCode: Int) {
                fragment.hideActionBarProgressBar()
                fragment.showToastMessage(R.string.MyLights_Message_Web_Connection_Error)
            }

            override fun onFailure(errorInDto: ErrorInDto?) {
                fragment.hideActionBarProgressBar()
                fragment.showToastMessage(R.string.MyLights_Message_Web_Connection_Error)
            }
        })
    }

    /**
     * Cancelling the old timer first keeps two timers from writing to tvCountDown at once. With
     * 600, the timer runs for 600000 ms and ticks every second; a tick at 599999 ms shows 599,
     * because integer division truncates.
     */
    fun startTimer(countDownSecond: Long) {
        timer?.cancel() //stop old one

        timer = object : CountDownTimer(countDownSecond * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvCountDown.text = String.format(Wiz.getString(R.string.Migration_V2_Cloud_Key_Expired_Time), (millisUntilFinished / 1000))
            }

            // On expiry, the Done button is swapped for Generate, and the countdown turns red with
            // the expired message.
            override fun onFinish() {
                tvCountDown.setTextColor(ResourcesCompat.getColor(Wiz.getResources(), R.color.settings_danger_red, null))
                tvCountDown.text = Wiz.getString(R.string.Migration_V2_Cloud_Key_Expired_Error)
                tvCopySubtitle.text = Wiz.getString(R.string.Migration_V2_Cloud_Key_Expired_Subtitle)
                btnGenerate.setGone(false)
                btnDone.setGone(true)
            }
        }
        timer?.start()
    }

    /**
     * Hashes the UTF-8 bytes and renders each of the 32 digest bytes as two lowercase hex digits,
     * so the result is always 64 characters. For a Byte, %02x formats the unsigned value, so -1
     * becomes "ff" and 10 becomes "0a".
     */
    fun getHashString(input: String) : String = MessageDigest.getInstance("SHA-256").digest(input.toByteArray()).fold("", { str, it -> str + "%02x".format(it) })
}
