package com.oblemex.xabarin

import android.content.Intent
import android.util.Log
import com.google.android.gms.cast.framework.CastContext
import com.dordano.sibbocmp2.ConsentStatusHelper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity : io.flutter.embedding.android.FlutterActivity() {

    private val androidChannelName = "channelAndroid"
    private val cmpChannelName = "nativoAndroid.flutter.io/cmp"
    private val consentHelper by lazy {
        ConsentStatusHelper(this)
    }

    /**
     * Only one CMP call can wait at a time: each INIT_CMP or FORCE_CMP overwrites this, so
     * onActivityResult answers the most recent of them, once.
     */
    private var pendingResult: MethodChannel.Result? = null
    /**
     * The request codes let onActivityResult tell the two CMP activities apart; they must stay
     * distinct.
     */
    private val initCmpRequestCode = 1
    private val forceCmpRequestCode = 2

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        CastContext.getSharedInstance(applicationContext)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, androidChannelName).setMethodCallHandler { call, result ->
            androidChannelCallHandler(call, result)
        }
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, cmpChannelName).setMethodCallHandler { call, result ->

            cmpChannelCall(call, result)
        }
    }

    private fun initializeChromecastCall(call: MethodCall, result: MethodChannel.Result) {
        // The casts throw if the arguments are not a map or "bool" is missing or not a Boolean. A
        // false value answers "error" rather than failing the call.
        val enabled = (call.arguments as Map<*, *>)["bool"] as Boolean
        if (enabled) {
            CastContext.getSharedInstance(applicationContext)
            result.success("ok")
        } else {
            result.success("error")
        }
    }

    private fun androidChannelCallHandler(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initializeAdobeAnalytics" -> {
                val arguments = call.arguments as Map<*, *>
                // A missing or non-String apiKey makes this cast throw instead of answering the
                // call.
                val apiKey = arguments["apiKey"] as String
                result.success(initAdobe(apiKey))
            }
            "initializeChromecast" -> {
                initializeChromecastCall(call, result)
            }
            else -> result.notImplemented()
        }
    }

    private fun initAdobe(apiKey: String): String {
        // This returns "Initialized" on the first call and "Already initialized" afterwards; later
        // calls ignore their key.
        return (application as MyApplication).initialize(apiKey)
    }

    private fun cmpChannelCall(call: MethodCall, result: MethodChannel.Result) {
        // Only the two calls that wait for a consent screen store it; the others answer at once.
        if (call.method == "INIT_CMP" || call.method == "FORCE_CMP") pendingResult = result
        when (call.method) {
            "INIT_CMP" -> startActivityForResult(
                Intent(applicationContext, ejecutarINIT_CMP::class.java),
                initCmpRequestCode
            )
            "FORCE_CMP" -> startActivityForResult(
                Intent(applicationContext, ejecutarFORCE_CMP::class.java),
                forceCmpRequestCode
            )
            "CONSENT_CMP" -> result.success(consentHelper.getConsentString())
            else -> result.notImplemented()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == initCmpRequestCode || requestCode == forceCmpRequestCode) {
                // Any result answers the waiting call, also a screen the user backed out of. The !!
                // throws if no call is pending. The catch below logs that instead of letting it crash.
                pendingResult!!.success("")
                pendingResult = null
            }
        } catch (e: Exception) {
            Log.d("ERROR_NATIVE", e.message.toString())
        }
    }
}
