/*
 * Checks when ConsentHelper opens the consent page. tryOpen builds a fresh helper on a new
 * activity and registers the try-open listener before starting it. It then triggers a normal,
 * forced or banner attempt, waits for the listener's answer, and returns the intent started for a
 * result when that answer is true. Each case sets the stored state and server replies before it
 * calls tryOpen.
 */
package com.dordano.sibbocmp2

import android.content.Intent
import androidx.activity.ComponentActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ConsentHelper.openConsentTool's opening rule, its failing requests, and the daily visit. */
@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest : ConsentTestBase() {

    /** Asks a fresh helper to try; the page's intent when it opens, else null. */
    private fun tryOpen(force: Boolean = false, banner: Boolean = false, helperOf: ((ConsentHelper) -> Unit)? = null): Intent? {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val helper = ConsentHelper(controller.get(), false)
        var answer: Boolean? = null
        helper.setOnTryOpenListener { answer = it }
        controller.start().resume()
        if (banner) helper.showInitialBanner() else helper.tryShowConsentTool(force)
        waitFor { answer != null }
        // Runs extra steps on the same helper after its first answer, as the banner test does for
        // a second attempt.
        helperOf?.invoke(helper)
        return if (answer!!) shadowOf(controller.get()).nextStartedActivityForResult.intent else null
    }

    @Test fun opensOnNewerListOnlyPastMaxDaysAndOnceMaxAgePasses() {
        // With the first argument 1, 3600 opens the page and 3000 does not; with 2, exactly 390
        // days opens it and 60 s less does not.
        stored(1, 3600)
        assertNotNull(tryOpen())
        stored(1, 3000)
        assertNull(tryOpen())
        stored(2, 390L * 24 * 3600)
        assertNotNull(tryOpen())
        stored(2, 390L * 24 * 3600 - 60)
        assertNull(tryOpen())
        // Never consented: the stored timestamp 0 is below the fixed cutoff.
        prefs.edit().clear().commit()
        assertNotNull(tryOpen())
    }

    @Test fun forcedAndBannerOpenInsideTheRulesAndBannerIsOneShot() {
        stored(2, 60)
        assertTrue(tryOpen(force = true)!!.getBooleanExtra("forceOpen", false))
        var again: Boolean? = null
        // The banner opens once; a second, unforced attempt on the same helper then answers false.
        val intent = tryOpen(banner = true) { helper ->
            helper.setOnTryOpenListener { again = it }
            helper.tryShowConsentTool()
            waitFor { again != null }
        }
        assertTrue(intent!!.getBooleanExtra("shouldOpenBanner", false))
        assertEquals(false, again)
    }

    @Test fun failingRequestsKeepThePageShut() {
        // A failed vendor-list request, or an empty app list, keeps even a forced open shut.
        server.setVendorListVersion(null)
        assertNull(tryOpen(force = true))
        server.setVendorListVersion(2)
        server.setApps()
        assertNull(tryOpen(force = true))
    }

    @Test fun visitReachesServerOnceADayWithADeviceId() {
        // The first attempt runs with no device id stored and the next two with one, yet only one
        // visit, the id joined to the ddMMyyyy date, reaches the server.
        tryOpen(force = true)
        prefs.edit().putString("Sibbo_deviceID", "dev-9").commit()
        tryOpen(force = true)
        tryOpen(force = true)
        val today = SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(Date())
        waitFor { server.visits().isNotEmpty() }
        // The extra wait gives a second visit time to arrive, so its absence means something.
        Thread.sleep(300)
        assertEquals(listOf("dev-9_$today"), server.visits())
    }
}
