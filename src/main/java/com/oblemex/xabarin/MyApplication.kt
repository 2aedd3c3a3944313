package com.oblemex.xabarin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.WrapperType

class MyApplication : Application() {

    private var initialized = false // Flag to ensure single initialization

    // Call this from your Flutter method channel handler
    fun initialize(apiKey: String): String {
        // The flag is set before any setup step runs. If a step below throws, later calls still
        // report "Already initialized" and setup is not retried.
        if (!initialized) {
            initialized = true
            MobileCore.setApplication(this)
            MobileCore.setLogLevel(LoggingMode.VERBOSE)

            MobileCore.setWrapperType(WrapperType.FLUTTER)
            MobileCore.configureWithAppID(apiKey)

            MobileCore.registerExtensions(emptyList()) { event -> onCoreEvent(event) }

            // Notify the SDK on every activity pause and resume
            registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                // These callbacks are registered only on the first initialize; the session of the
                // activity that calls it is started below.
                override fun onActivityResumed(activity: Activity) {
                    MobileCore.setApplication(this@MyApplication)
                    MobileCore.lifecycleStart(null)
                }

                override fun onActivityPaused(activity: Activity) {
                    MobileCore.lifecyclePause()
                }

                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(
                    activity: Activity,
                    outState: Bundle
                ) {
                }

                override fun onActivityDestroyed(activity: Activity) {}
            })
            // The calling activity resumed before the callbacks were registered, so its session
            // starts here.
            MobileCore.lifecycleStart(null)
            // The returned string goes back to the Flutter caller as the channel result.
            return "Initialized"
        }
        return "Already initialized"
    }

    // The callback's result is not used.
    private fun onCoreEvent(event: Any?) {
    }

}
