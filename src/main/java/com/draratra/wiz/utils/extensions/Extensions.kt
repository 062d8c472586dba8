/*
 * Small helpers for view visibility, RxJava subscriptions that always carry an error handler,
 * disposal bookkeeping, unwrapping Optional streams and loading drawables.
 */
package com.draratra.wiz.utils.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.draratra.wiz.utils.log.logCrashlyticsException
import com.draratra.wiz.utils.rx.Optional
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/**
 * A null-tolerant form with its own JVM name, so callers can pass a possibly missing view; a null
 * view does nothing.
 */
@JvmName("setGoneOf")
fun setGone(view: View?, gone: Boolean) {
    view?.setGone(gone)
}

fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

/**
 * Without an onError consumer, RxJava would send the error to its global handler; here it is
 * logged instead.
 */
fun <T> Observable<T>.subscribeWithErrorHandled(onNext: (T) -> Unit): Disposable =
    subscribeWithErrorHandled(onNext, onError = { logCrashlyticsException(it) })

fun <T> Observable<T>.subscribeWithErrorHandled(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
    subscribe(onNext, onError)

fun <T> Flowable<T>.subscribeWithErrorHandled(onNext: (T) -> Unit): Disposable =
    subscribe(onNext, { logCrashlyticsException(it) })

fun Disposable.disposedBy(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

/**
 * Drops empty Optionals; the non-null assertion holds because map only sees items that passed the
 * filter.
 */
fun <T> Flowable<Optional<T>>.filterHasValue(): Flowable<T> = filter { it.value != null }.map { it.value!! }

fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)
