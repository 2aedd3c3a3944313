package com.oblemex.xabarin

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.dordano.sibbocmp2.ConsentHelper

/**
 * Runs the consent check for MainActivity's INIT_CMP. It finishes with RESULT_OK once the consent
 * page closes, or at once when the check does not open it.
 */
class ejecutarINIT_CMP : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper starts the check itself; its answers arrive after onCreate returns.
        val consentHelper = ConsentHelper(this)
        consentHelper.setOnCloseListener { done() }
        consentHelper.setOnTryOpenListener { opened -> if (!opened) done() }
    }

    private fun done() {
        setResult(RESULT_OK)
        finish()
    }
}
