/*
 * Checks that ConsentStatusHelper and ConsentHelper give the same answers from the default shared
 * preferences. It covers per-id flags from stored bit strings, per-name flags for third-party
 * vendors from a stored JSON object, combined all-accepted checks, and the wipe done by
 * rightToBeForgotten. Both helpers are built before anything is written, so their answers reflect
 * what is stored at the time of each call.
 */
package com.dordano.sibbocmp2

import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.preference.PreferenceManager

/** ConsentStatusHelper's and ConsentHelper's answers from what was stored. */
@RunWith(RobolectricTestRunner::class)
class ConsentAnswersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val status = ConsentStatusHelper(app)
    private val helper = ConsentHelper(Robolectric.buildActivity(ComponentActivity::class.java).create().get(), false)

    // Each stored string against both helpers' getters for it.
    private val answers = mapOf(
        "IABTCF_VendorConsents" to listOf(status::getConsentVendorStatus, helper::isConsentVendorStatus),
        "IABTCF_VendorLegitimateInterests" to listOf(status::getVendorLegitimateInterestStatus, helper::isVendorLegitimateInterestStatus),
        "IABTCF_PurposeConsents" to listOf(status::getConsentPurposeVendorStatus, helper::isConsentPurposeVendorStatus),
        "IABTCF_PurposeLegitimateInterests" to listOf(status::getVendorPurposeLegitimateInterestStatus, helper::isVendorPurposeLegitimateInterestStatus),
        "IABTCF_PublisherConsent" to listOf(status::getPublisherConsentStatus, helper::isPublisherConsentStatus),
        "IABTCF_PublisherLegitimateInterests" to listOf(status::getPublisherLegitimateInterestStatus, helper::isPublisherLegitimateInterestStatus),
        "IABTCF_SpecialFeaturesOptIns" to listOf(status::getSpecialFeatureStatus, helper::isSpecialFeatureStatus))

    @Test fun answersPerIdFromTheStoredStrings() {
        // Key number i gets i zeros followed by a 1, so only id i + 1 is set in it: the third key
        // stores "001" and only id 3 is true.
        answers.keys.forEachIndexed { i, key -> prefs.edit().putString(key, "0".repeat(i) + "1").commit() }
        answers.values.forEachIndexed { i, getters ->
            for (getter in getters) {
                // Ids are 1-based positions, so id 0 answers null.
                assertNull(getter(0))
                // Ids 1 to 8 are checked, and ids past the string's end answer false rather than
                // null: for the first key, "1", only id 1 is true.
                assertEquals((1..answers.size + 1).map { it == i + 1 }, (1..answers.size + 1).map { getter(it) })
            }
        }
    }

    @Test fun thirdPartyVendorsAndAllAccepted() {
        // Before any third-party object is stored, a name answers null.
        assertNull(status.getThirdDataConsentVendorStatus("a"))
        assertNull(helper.isThirdDataConsentVendorStatus("a"))
        // Third parties a and b answer true and false, and c, which is absent from a stored
        // object, answers false; vendor consents "011" set vendors 2 and 3 only.
        prefs.edit().putString("Sibbo_other_vendors", """{"a":"1","b":"0"}""").putString("IABTCF_VendorConsents", "011")
            .putString("IABTCF_SpecialFeaturesOptIns", "1").commit()
        assertEquals(listOf(true, false, false), listOf("a", "b", "c").map { status.getThirdDataConsentVendorStatus(it) })
        assertEquals(listOf(true, false, false), listOf("a", "b", "c").map { helper.isThirdDataConsentVendorStatus(it) })
        // True only when every listed vendor, named third party and special feature is accepted.
        assertTrue(status.getAllAcceptedCustom(vendors = listOf(2, 3), thirdDataConsentVendors = listOf("a"), specialFeatures = listOf(1)))
        assertTrue(helper.isAllAcceptedCustom(vendors = listOf(2, 3), thirdDataConsentVendors = listOf("a"), specialFeatures = listOf(1)))
        // Vendor 2 is accepted but b is not, and below, vendor 1 fails.
        assertFalse(status.getAllAcceptedCustom(vendors = listOf(2), thirdDataConsentVendors = listOf("b")))
        assertFalse(helper.isAllAcceptedCustom(vendors = listOf(1, 2)))
    }

    @Test fun rightToBeForgottenKeepsOnlyTheVisitDate() {
        prefs.edit().putString("CMP_VISIT", "01012025").putString("IABTCF_TCString", "TC1").putInt("IABTCF_CmpSdkID", 7)
            .putString("Sibbo_deviceID", "d").putInt("Sibbo_vendorListVersion", 2).putLong("Sibbo_timestamp", 1).commit()
        helper.rightToBeForgotten()
        // Every other entry is removed, whatever its type, including the int and long values.
        assertEquals(mapOf("CMP_VISIT" to "01012025"), prefs.all)
    }
}
