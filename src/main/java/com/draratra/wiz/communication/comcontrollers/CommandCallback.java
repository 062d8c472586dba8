/*
 * Receives a command's outcome; each handler is a no-op, so subclasses override only what they
 * need.
 */
package com.draratra.wiz.communication.comcontrollers;

import com.draratra.wiz.utils.Constants;

public abstract class CommandCallback<T> {
    public void onSuccess(T dto) {
    }

    public void onError(Constants.WizStatusCode errorCode) {
    }

    public void onFailure(String msg) {
    }
}
