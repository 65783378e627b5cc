// Stand-in for the Facebook SDK's CallbackManager; it only covers what this project calls.
// The login manager and the dialogs register what to do with the result of the screen they
// started under their own request code; onActivityResult dispatches by that code and answers
// false for any other code, so results meant for others pass on.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, whereas the Facebook SDK declares CallbackManager as an interface made by
 * Factory.create().
 */
public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Stand-in wiring: what a login or dialog does with the result of its screen. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> m_handlers = new HashMap<>();

    /** Stand-in wiring: a later handler for the same request code replaces the earlier one. */
    public void registerHandler(int requestCode, ResultHandler handler) {
        m_handlers.put(requestCode, handler);
    }

    /**
     * Stand-in wiring: a dialog's screen result. A String extra "error" fails, RESULT_OK succeeds,
     * anything else is a cancel.
     */
    public static <T> void deliverDialogResult(int resultCode, Intent data, FacebookCallback<T> callback, T success) {
        String error = data != null ? data.getStringExtra("error") : null;
        if (error != null)
            callback.onError(new FacebookException(error));
        else if (resultCode == Activity.RESULT_OK)
            callback.onSuccess(success);
        else
            callback.onCancel();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = m_handlers.get(requestCode);
        if (handler == null)
            return false;
        handler.onResult(resultCode, data);
        return true;
    }
}
