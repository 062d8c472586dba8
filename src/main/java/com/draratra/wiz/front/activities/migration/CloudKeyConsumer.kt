/*
 * Applies a successful migration-code response to the presenter's views: it shows the returned
 * code, clears both entry fields, swaps the input panel for the copy panel, hides the progress
 * bar, resets the countdown colour and starts the countdown. It then disposes the subscription
 * that delivered the response.
 */
package com.draratra.wiz.front.activities.migration

import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.`in`.MigrationV2InDto
import com.draratra.wiz.utils.extensions.setGone

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class CloudKeyConsumer<T>(private var disposable : Ref.ObjectRef<Disposable?>, private var dto : MigrationV2InDto?, private var presenter : MigrationCodePresenter) : Consumer<T> {

    override fun accept(t: T) {
        dto?.let {
            presenter.tvCode.text = dto?.migrationCode
            presenter.etCode.text.clear()
            presenter.etReEnter.text.clear()
            presenter.llInput.setGone(true)
            presenter.llCopy.setGone(false)
            presenter.fragment.hideActionBarProgressBar()
            presenter.tvCountDown.setTextColor(Wiz.getResources().getColor(android.R.color.tab_indicator_text))
            presenter.startTimer(dto?.expiresIn?.toLong() ?: 600) // default 10 minutes
        }

        // The holder is filled by the caller only after subscribe returns, so it is read here
        // rather than at construction; if it is still null, the ?. skips disposal.
        disposable.element?.dispose()
    }
}
