/*
 * Wraps a nullable value so it can travel through Rx streams, which do not accept null items.
 */
package com.draratra.wiz.utils.rx

class Optional<T>(val value: T?)

fun <T> T?.toOptional(): Optional<T> = Optional(this)
