package com.oblemex.xabarin

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.dordano.sibbocmp2.ConsentHelper

/**
 * Opens the consent page for MainActivity's FORCE_CMP whatever the rules say. It finishes with
 * RESULT_OK once the page closes, or at once when the check cannot open it.
 */
class ejecutarFORCE_CMP : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val consentHelper = ConsentHelper(this, false)
        consentHelper.setOnCloseListener { done() }
        consentHelper.setOnTryOpenListener { opened -> if (!opened) done() }
        consentHelper.tryShowConsentTool(true)
    }

    private fun done() {
        setResult(RESULT_OK)
        finish()
    }
}
