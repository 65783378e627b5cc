/*
 * Implements the SDK as a lazily created singleton that turns initialize parameters into running
 * feature modules. initialize stores the context, main activity class name, connection info and
 * flags. It then builds each enabled feature by reflection through ClassObject and registers
 * activity lifecycle callbacks. Notices from feature modules reach the notifier's recipient, which
 * stores the JoybombSN after login, runs the billing callback or routes log messages. Lifecycle
 * events and game parameter changes are forwarded to the shared listeners. Most accessors throw
 * until initialize has completed.
 */
package tw.com.pelsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

import tw.com.pelsavik.sdk.PelsaVikSdk;

public final class PelsaVikSdkImpl extends PelsaVikSdk {
    //for APK
    private static final String CLASS_NAME_FACEBOOK_ADAPTER = "tw.com.pelsavik.social.FacebookAdapter";
    private static final String CLASS_NAME_LOGIN_CLIENT = "tw.com.pelsavik.login.LoginClient";
    private static final String CLASS_NAME_IN_APP_BILLING = "tw.com.pelsavik.inappbilling.InAppBilling";
    private static final String CLASS_NAME_FCM_CLIENT = "tw.com.pelsavik.fcm.FcmClient";

    private ClassObject m_facebookAdapter;
    private ClassObject m_loginClient;
    private ClassObject m_inAppBilling;
    private ClassObject m_fcmClient;

    private String m_jbsn;

    private PelsaVikSdkApiConnection.Info m_apiConnectionInfo;
    private GameExtraParameters m_gameExtraParams;

    private boolean m_initialized = false;
    private Context m_applicationContext;
    private String m_mainActivityClassName;

    private EnumSet<EnableFlag> m_enableFlags;
    private InAppBillingServiceConnectedCallback m_inAppBillingServiceConnectedCallback;

    private PelsaVikSdkListeners m_listeners = new PelsaVikSdkListeners();
    /**
     * Login success stores the serial number that sendLog needs and then tells the listeners;
     * notice names not matched here are ignored.
     */
    private PelsaVikSdkNotifier m_notifier = new PelsaVikSdkNotifier(new PelsaVikSdkNotifier.NoticeRecipient() {
        @Override
        public void onReceiveNotice(String noticeName, Object userInfo) {
            switch (noticeName) {
            case PelsaVikSdkNotifier.LOGIN_SUCCESS: {
                PelsaVikSdkNotifier.LoginSuccessInfo loginSuccessInfo = new PelsaVikSdkNotifier.LoginSuccessInfo(userInfo);
                m_jbsn = loginSuccessInfo.joybombSN;
                logInfo("onLoginSuccess -joybombSN: " + m_jbsn);

                m_listeners.onLoginSuccess();
                break;
            }
            case PelsaVikSdkNotifier.IN_APP_BILLING_SERVICE_CONNECTED:
                // The callback is optional, so a billing-connected notice without one does
                // nothing.
                if (m_inAppBillingServiceConnectedCallback != null) {
                    m_inAppBillingServiceConnectedCallback.onInAppBillingServiceConnected();
                }
                break;
            case PelsaVikSdkNotifier.LOG:
                log(new PelsaVikSdkNotifier.LogInfo(userInfo));
                break;
            }
        }

        private void log(PelsaVikSdkNotifier.LogInfo logInfo) {
            // Prefixes the tag: tag JLogger with message ok gives "[JLogger] ok". Debug messages
            // print only after enableDebugLogging(true), and an unknown level is dropped.
            String log = String.format("[%s] %s", logInfo.tag, logInfo.message);
            switch (logInfo.type) {
            case PelsaVikSdkNotifier.LOG_LEVEL_INFO: logInfo(log); break;
            case PelsaVikSdkNotifier.LOG_LEVEL_ERROR: logError(log); break;
            case PelsaVikSdkNotifier.LOG_LEVEL_DEBUG: logDebug(log); break;
            case PelsaVikSdkNotifier.LOG_LEVEL_WARNING: logWarning(log); break;
            }
        }
    });

    private boolean m_isInitializeSdkProject = false;
    /**
     * Created and destroyed events act only for activities whose class name matches the one passed
     * to initialize; started, resumed, paused and stopped events are forwarded for every activity.
     */
    private Application.ActivityLifecycleCallbacks m_activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity.getClass().getName().equals(m_mainActivityClassName)) {
                onMainActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity.getClass().getName().equals(m_mainActivityClassName)) {
                onMainActivityDestroyed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            m_listeners.onActivityPaused();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            m_listeners.onActivityResumed();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            m_listeners.onActivityStopped();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            m_listeners.onActivityStarted();
        }

        private void onMainActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Rebuilds billing when the main activity is created again after a destroy cleared it;
            // while an instance exists, such as the one built by initialize, nothing is replaced.
            if (m_enableFlags.contains(EnableFlag.InAppBilling) && m_inAppBilling == null) {
                m_inAppBilling = new ClassObject(CLASS_NAME_IN_APP_BILLING);
            }
        }

        private void onMainActivityDestroyed(Activity activity) {
            if (m_inAppBilling != null) {
                // dispose is called by reflection, then the field is cleared so the next
                // main-activity creation builds a fresh instance.
                m_inAppBilling.invoke("dispose");
                m_inAppBilling = null;
            }
        }
    };

    //for Unity
    private boolean m_unity = false;
    private boolean m_debugLog = false;

    private static volatile PelsaVikSdkImpl m_instance = null;

    private PelsaVikSdkImpl() {
    }

    /**
     * Any Key other than the one held by PelsaVikSdk gets null. The volatile field, with a second
     * check inside the lock, makes concurrent first callers share one instance.
     */
    public static PelsaVikSdkImpl getInstance(Key key) {
        if (m_key != key) {
            return null;
        }

        if (m_instance == null) {
            synchronized (PelsaVikSdkImpl.class) {
                if (m_instance == null) {
                    m_instance = new PelsaVikSdkImpl();
                }
            }
        }

        return m_instance;
    }

    @Override
    public void enableDebugLogging(boolean isEnable) {
        m_debugLog = isEnable;
    }

    @Override
    public String getJoybombSN() {
        return m_jbsn;
    }

    @Override
    public void initialize(InitializeParameters params) {
        // A second call returns at once, even with different parameters; params.activity must also
        // be non-null.
        if (m_initialized) {
            return;
        }

        if (params == null) {
            throw new NullPointerException("Argument 'params' cannot be null");
        }

        // The application context is kept rather than the activity, and only the activity's class
        // name is remembered, to recognise it in lifecycle events.
        m_applicationContext = params.activity.getApplicationContext();
        m_mainActivityClassName = params.activity.getClass().getName();
        m_apiConnectionInfo = new PelsaVikSdkApiConnection.Info(params.gameName, params.gameKey, params.isConnectedTestServer);
        m_inAppBillingServiceConnectedCallback = params.inAppBillingServiceConnectedCallback;
        m_enableFlags = params.enableFlags;
        // A retry after a failed feature load starts from empty listener lists, so the features
        // built by the failed attempt get no events.
        m_listeners = new PelsaVikSdkListeners();
        // Any feature class that is missing or cannot be constructed throws from here, so
        // m_initialized stays false and the lifecycle callbacks are not registered.
        initializeProject();
        // Registered only once every feature is built, so a retried initialize registers once.
        params.activity.getApplication().registerActivityLifecycleCallbacks(m_activityLifecycleCallbacks);
        m_initialized= true;
        logInfo("initialized");
    }

    @Override
    public boolean isInitialized() {
        return m_initialized;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws if initialize has not completed; the return value comes from the listeners.
        validateInitialized();

        return m_listeners.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setGameExtraParams(GameExtraParameters params) {
        validateInitialized();

        // Stored before notifying, so listeners can read the new values through
        // getGameExtraParams.
        m_gameExtraParams = params;
        m_listeners.onSetGameExtraParams();
    }

    public boolean isInitializeSdkProject() {
        return m_isInitializeSdkProject;
    }

    public Context getApplicationContext() {
        return m_applicationContext;
    }

    /**
     * Valid only when initialize enabled Social or LoginClient; otherwise the field is null.
     */
    public Object getFacebookAdapter() {
        validateInitialized();
        return m_facebookAdapter.getInstance();
    }

    /**
     * Like the other feature getters, this needs the matching flag at initialize: LoginClient
     * here, InAppBilling and FcmClient below.
     */
    public Object getLoginClient() {
        validateInitialized();
        return m_loginClient.getInstance();
    }

    /**
     * The billing field is also null after the main activity is destroyed, until that activity is
     * created again.
     */
    public Object getInAppBilling() {
        validateInitialized();
        return m_inAppBilling.getInstance();
    }

    public Object getFcmClient() {
        validateInitialized();
        return m_fcmClient.getInstance();
    }

    public PelsaVikSdkApiConnection.Info getApiConnectionInfo() {
        validateInitialized();
        return m_apiConnectionInfo;
    }

    public GameExtraParameters getGameExtraParams() {
        return m_gameExtraParams;
    }

    public PelsaVikSdkNotifier getNotifier() {
        return m_notifier;
    }

    public PelsaVikSdkListeners getListeners() {
        return m_listeners;
    }

    @Override
    protected void logDebug(String log) {
        // Debug output is off until enableDebugLogging(true); info, warning and error always print
        // under TAG.
        if (m_debugLog) {
            Log.d(TAG, log);
        }
    }

    @Override
    protected void logInfo(String log) {
        Log.i(TAG, log);
    }

    @Override
    protected void logWarning(String log) {
        Log.w(TAG, log);
    }

    @Override
    protected void logError(String log) {
        Log.e(TAG, log);
    }

    /**
     * Wraps one feature module created by class name through reflection.
     */
    private final class ClassObject {
        private Object m_instance;

        ClassObject(String className) {
            Class<?> classObject;
            try {
                classObject = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("ClassNotFound : " + className);
            }

            try {
                // getConstructor finds only a public constructor taking exactly PelsaVikSdkImpl;
                // without one, the RuntimeException below aborts initialize.
                Constructor<?> constructor = classObject.getConstructor(PelsaVikSdkImpl.class);

                // The flag lets PelsaVikSdkProject confirm that it is being created from
                // here. If the constructor throws, the flag stays true.
                m_isInitializeSdkProject = true;
                m_instance = constructor.newInstance(PelsaVikSdkImpl.this);
                m_isInitializeSdkProject = false;
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
                // A constructor failure aborts initialize too, so no feature is left without its
                // instance.
                throw new RuntimeException("Cannot create : " + className, e);
            }
        }

        Object getInstance() {
            return m_instance;
        }

        /**
         * Calls a no-argument method declared on the instance's own class, private ones included;
         * a missing or failing method is printed and ignored.
         */
        void invoke(String methodName) {
            try {
                Method method = m_instance.getClass().getDeclaredMethod(methodName);
                method.setAccessible(true);
                method.invoke(m_instance);
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Facebook adapter is built when Social or LoginClient is set, and before the login
     * client, so its field is already assigned when LoginClient's constructor runs.
     */
    private void initializeProject() {
        // APK
        if (!m_unity && (   m_enableFlags.contains(EnableFlag.Social) || m_enableFlags.contains(EnableFlag.LoginClient))) {
            m_facebookAdapter = new ClassObject(CLASS_NAME_FACEBOOK_ADAPTER);
        }
        if (m_enableFlags.contains(EnableFlag.LoginClient)) {
            m_loginClient = new ClassObject(CLASS_NAME_LOGIN_CLIENT);
        }
        if (!m_unity) {
            if (m_enableFlags.contains(EnableFlag.InAppBilling)) {
                m_inAppBilling = new ClassObject(CLASS_NAME_IN_APP_BILLING);
            }
            if (m_enableFlags.contains(EnableFlag.FcmClient)) {
                m_fcmClient = new ClassObject(CLASS_NAME_FCM_CLIENT);
            }
        }
    }

    /**
     * Shared guard for methods that need initialize to have completed; it throws rather than
     * returning a value.
     */
    private void validateInitialized() {
        if (!m_initialized) {
            throw new RuntimeException("The SDK has not been initialized, make sure to call PelsaVikSdk.initialize() first.");
        }
    }
}
