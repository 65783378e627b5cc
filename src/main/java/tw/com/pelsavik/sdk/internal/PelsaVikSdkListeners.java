/*
 * Keeps one listener list per event kind in a single map keyed by private string constants, so
 * callers can register and unregister listeners for activity lifecycle changes, login success,
 * game extra params and activity results. The register and unregister overloads pick the key from
 * the listener's interface type, and the matching dispatch method reads that same key back.
 * Lifecycle, login and extra-params dispatch is package-private and calls every listener, while
 * activity-result dispatch is public and stops at the first listener that handles the result. A
 * list is created on first registration and stays in the map even when emptied.
 */
package tw.com.pelsavik.sdk.internal;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overload resolution on the listener interface picks the key, so adding an event kind needs a new
 * key constant, an interface, a register and unregister pair and a dispatch method that all use
 * that same key.
 */
public class PelsaVikSdkListeners {
    /**
     * Each key is stored in the map only by the register overload for one listener interface,
     * which is what makes the unchecked casts in the methods below hold; reusing a key for a
     * second interface would make those casts fail at dispatch time.
     */
    private static final String TYPE_ACTIVITY_RESULT = "ActivityResult";
    private static final String TYPE_ACTIVITY_START = "ActivityStart";
    private static final String TYPE_ACTIVITY_STOP = "ActivityStop";
    private static final String TYPE_ACTIVITY_PAUSE = "ActivityPause";
    private static final String TYPE_ACTIVITY_RESUME = "ActivityResume";
    private static final String TYPE_LOGIN_SUCCESS = "LoginSuccess";
    private static final String TYPE_SET_GAME_EXTRA_PARAMS = "SetGameExtraParams";

    /**
     * Values are stored as ArrayList of wildcard type because each key holds a different listener
     * type; a key has no entry until its first register call, so every reader checks for null.
     */
    private HashMap<String, ArrayList<?>> m_arrayListMap = new HashMap<String, ArrayList<?>>();

    /**
     * Listeners run in registration order; if nothing was ever registered for this event the map
     * lookup returns null and nothing happens.
     */
    void onActivityResumed() {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityResumeListener> listeners = (ArrayList<ActivityResumeListener>) m_arrayListMap.get(TYPE_ACTIVITY_RESUME);
        if (listeners != null) {
            // Iterates a copy of the list, so a listener may register or unregister from inside its
            // callback; the change counts from the next event.
            for (ActivityResumeListener listener : new ArrayList<ActivityResumeListener>(listeners)) {
                listener.onResume();
            }
        }
    }

    void onActivityPaused() {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityPauseListener> listeners = (ArrayList<ActivityPauseListener>) m_arrayListMap.get(TYPE_ACTIVITY_PAUSE);
        if (listeners != null) {
            for (ActivityPauseListener listener : new ArrayList<ActivityPauseListener>(listeners)) {
                listener.onPause();
            }
        }
    }

    void onActivityStarted() {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityStartListener> listeners = (ArrayList<ActivityStartListener>) m_arrayListMap.get(TYPE_ACTIVITY_START);
        if (listeners != null) {
            for (ActivityStartListener listener : new ArrayList<ActivityStartListener>(listeners)) {
                listener.onStart();
            }
        }
    }

    void onActivityStopped() {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityStopListener> listeners = (ArrayList<ActivityStopListener>) m_arrayListMap.get(TYPE_ACTIVITY_STOP);
        if (listeners != null) {
            for (ActivityStopListener listener : new ArrayList<ActivityStopListener>(listeners)) {
                listener.onStop();
            }
        }
    }

    /**
     * The notification carries no data, so listeners that need login details must get them
     * elsewhere.
     */
    void onLoginSuccess() {
        @SuppressWarnings("unchecked")
        ArrayList<LoginSuccessListener> listeners = (ArrayList<LoginSuccessListener>) m_arrayListMap.get(TYPE_LOGIN_SUCCESS);
        if (listeners != null) {
            for (LoginSuccessListener listener : new ArrayList<LoginSuccessListener>(listeners)) {
                listener.onLoginSuccess();
            }
        }
    }

    void onSetGameExtraParams() {
        @SuppressWarnings("unchecked")
        ArrayList<SetGameExtraParamsListener> listeners = (ArrayList<SetGameExtraParamsListener>) m_arrayListMap.get(TYPE_SET_GAME_EXTRA_PARAMS);
        if (listeners != null) {
            for (SetGameExtraParamsListener listener : new ArrayList<SetGameExtraParamsListener>(listeners)) {
                listener.onSetGameExtraParams();
            }
        }
    }

    /**
     * Offers the result to listeners in registration order and returns true as soon as one of them
     * returns true, so later listeners are not called. For example, with A returning false, then B
     * returning true, then C, only A and B run and the method returns true. It returns false when
     * no listener is registered or when every listener declines.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityResultListener> listeners = (ArrayList<ActivityResultListener>) m_arrayListMap.get(TYPE_ACTIVITY_RESULT);
        if (listeners != null) {
            for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(listeners)) {
                if (listener.onActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registering the same listener twice adds it twice, so it is called twice per event until it
     * is unregistered twice.
     */
    public void register(ActivityResumeListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityResumeListener> listeners = (ArrayList<ActivityResumeListener>) m_arrayListMap.get(TYPE_ACTIVITY_RESUME);
        // The list is created here on first use, and register is the only place a list enters the
        // map.
        if (listeners == null) {
            listeners = new ArrayList<ActivityResumeListener>();
            m_arrayListMap.put(TYPE_ACTIVITY_RESUME, listeners);
        }
        listeners.add(listener);
    }

    /**
     * ArrayList.remove(Object) removes only the first element equal to the listener, and the call
     * does nothing if the listener was never registered.
     */
    public void unregister(ActivityResumeListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityResumeListener> listeners = (ArrayList<ActivityResumeListener>) m_arrayListMap.get(TYPE_ACTIVITY_RESUME);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void register(ActivityPauseListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityPauseListener> listeners = (ArrayList<ActivityPauseListener>) m_arrayListMap.get(TYPE_ACTIVITY_PAUSE);
        if (listeners == null) {
            listeners = new ArrayList<ActivityPauseListener>();
            m_arrayListMap.put(TYPE_ACTIVITY_PAUSE, listeners);
        }
        listeners.add(listener);
    }

    public void unregister(ActivityPauseListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityPauseListener> listeners = (ArrayList<ActivityPauseListener>) m_arrayListMap.get(TYPE_ACTIVITY_PAUSE);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void register(ActivityStartListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityStartListener> listeners = (ArrayList<ActivityStartListener>) m_arrayListMap.get(TYPE_ACTIVITY_START);
        if (listeners == null) {
            listeners = new ArrayList<ActivityStartListener>();
            m_arrayListMap.put(TYPE_ACTIVITY_START, listeners);
        }
        listeners.add(listener);
    }

    public void unregister(ActivityStartListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityStartListener> listeners = (ArrayList<ActivityStartListener>) m_arrayListMap.get(TYPE_ACTIVITY_START);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void register(ActivityStopListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityStopListener> listeners = (ArrayList<ActivityStopListener>) m_arrayListMap.get(TYPE_ACTIVITY_STOP);
        if (listeners == null) {
            listeners = new ArrayList<ActivityStopListener>();
            m_arrayListMap.put(TYPE_ACTIVITY_STOP, listeners);
        }
        listeners.add(listener);
    }

    public void unregister(ActivityStopListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityStopListener> listeners = (ArrayList<ActivityStopListener>) m_arrayListMap.get(TYPE_ACTIVITY_STOP);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void register(LoginSuccessListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<LoginSuccessListener> listeners = (ArrayList<LoginSuccessListener>) m_arrayListMap.get(TYPE_LOGIN_SUCCESS);
        if (listeners == null) {
            listeners = new ArrayList<LoginSuccessListener>();
            m_arrayListMap.put(TYPE_LOGIN_SUCCESS, listeners);
        }
        listeners.add(listener);
    }

    public void unregister(LoginSuccessListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<LoginSuccessListener> listeners = (ArrayList<LoginSuccessListener>) m_arrayListMap.get(TYPE_LOGIN_SUCCESS);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void register(SetGameExtraParamsListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<SetGameExtraParamsListener> listeners = (ArrayList<SetGameExtraParamsListener>) m_arrayListMap.get(TYPE_SET_GAME_EXTRA_PARAMS);
        if (listeners == null) {
            listeners = new ArrayList<SetGameExtraParamsListener>();
            m_arrayListMap.put(TYPE_SET_GAME_EXTRA_PARAMS, listeners);
        }
        listeners.add(listener);
    }

    public void unregister(SetGameExtraParamsListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<SetGameExtraParamsListener> listeners = (ArrayList<SetGameExtraParamsListener>) m_arrayListMap.get(TYPE_SET_GAME_EXTRA_PARAMS);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void register(ActivityResultListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityResultListener> listeners = (ArrayList<ActivityResultListener>) m_arrayListMap.get(TYPE_ACTIVITY_RESULT);
        if (listeners == null) {
            listeners = new ArrayList<ActivityResultListener>();
            m_arrayListMap.put(TYPE_ACTIVITY_RESULT, listeners);
        }
        listeners.add(listener);
    }

    public void unregister(ActivityResultListener listener) {
        @SuppressWarnings("unchecked")
        ArrayList<ActivityResultListener> listeners = (ArrayList<ActivityResultListener>) m_arrayListMap.get(TYPE_ACTIVITY_RESULT);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Called with no arguments whenever the class receives the resume notification.
     */
    public interface ActivityResumeListener {
        public void onResume();
    }

    public interface ActivityPauseListener {
        public void onPause();
    }

    public interface ActivityStartListener {
        public void onStart();
    }

    public interface ActivityStopListener {
        public void onStop();
    }

    /**
     * Implemented by code that must react after login, registered through the LoginSuccessListener
     * overload of register.
     */
    public interface LoginSuccessListener {
        public void onLoginSuccess();
    }

    public interface SetGameExtraParamsListener {
        public void onSetGameExtraParams();
    }

    /**
     * Return true to claim the result and stop delivery to the remaining listeners, or false to
     * pass it on.
     */
    public interface ActivityResultListener {
        public boolean onActivityResult(int requestCode, int responseCode,
                                        Intent intent);
    }
}
