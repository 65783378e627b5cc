/*
 * Base class for feature modules that PelsaVikSdkImpl creates by reflection; the constructor
 * refuses to run outside that creation and gives each module the SDK's shared notifier and
 * listeners.
 */
package tw.com.pelsavik.sdk;

import tw.com.pelsavik.sdk.internal.PelsaVikSdkImpl;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkListeners;
import tw.com.pelsavik.sdk.internal.PelsaVikSdkNotifier;

public abstract class PelsaVikSdkProject {
    protected PelsaVikSdkImpl m_sdk;
    protected PelsaVikSdkNotifier m_notifier;
    protected PelsaVikSdkListeners m_listeners;

    @SuppressWarnings("unused")
    private PelsaVikSdkProject() {
    }

    protected PelsaVikSdkProject(PelsaVikSdkImpl sdk) {
        m_sdk = sdk;
        // The flag is true only while ClassObject runs a module's constructor, so constructing a
        // module directly throws.
        if (!m_sdk.isInitializeSdkProject()) {
            throw new RuntimeException("The SDK has not been new");
        }

        m_notifier = m_sdk.getNotifier();
        m_listeners = m_sdk.getListeners();
    }
}
