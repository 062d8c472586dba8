/*
 * Base for models driven by events: input and output are PublishSubjects that replay nothing, and
 * compositeDisposable holds the subscriptions made on them so they can be disposed.
 */
package com.draratra.wiz.front.activities

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

abstract class BaseMVVMModel<I, O> {
    val input: PublishSubject<I> = PublishSubject.create()
    val output: PublishSubject<O> = PublishSubject.create()
    val compositeDisposable = CompositeDisposable()
}
