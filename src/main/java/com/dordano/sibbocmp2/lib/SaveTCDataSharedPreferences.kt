/*
 * Stores consent results in the app's default SharedPreferences, under the IABTCF_ key names that
 * IAB TCF in-app readers look up and a few keys of its own, and reads them back through
 * TCDataAccessInterface. Every read and write goes through one preferences object and one Editor,
 * both created at construction. Each save method queues its puts on that shared Editor and ends
 * with apply, so the values in memory change at once and the disk write happens later. Getters
 * return 0 or null for keys never written, so a caller cannot tell an unset integer from a stored
 * 0.
 */
package com.dordano.sibbocmp2.lib

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.dordano.sibbocmp2.entity.TCDataEntity
import com.dordano.sibbocmp2.interfaces.TCDataAccessInterface

class SaveTCDataSharedPreferences(context: Context): TCDataAccessInterface {


  private var sharedPreferences: SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(context)
  /**
   * One Editor is shared by all save and delete methods, and each of them ends with apply, which
   * commits everything queued on it up to that point.
   */
  private var editor: SharedPreferences.Editor = sharedPreferences.edit()

  /**
   * Key for the last visit date, which is the only key here that deleteAllPreferences leaves in
   * place.
   */
  private val cmpVisitDateIdentifier = "CMP_VISIT"
  private val iabtfCmpSdkIdIdentifier = "IABTCF_CmpSdkID"
  private val iabtfCmpSdkVersionIdentifier = "IABTCF_CmpSdkVersion"
  private val iabtfPolicyVersionIdentifier = "IABTCF_PolicyVersion"
  private val iabtfGpdrAppliesIdentifier = "IABTCF_gdprApplies"
  private val iabtfPublisherCCIdentifier = "IABTCF_PublisherCC"
  private var iabtcfPurposeOneTreatmentIdentifier = "IABTCF_PurposeOneTreatment"
  private val iabtcfUseNonStandardStacksIdentifier = "IABTCF_UseNonStandardStacks"
  private val iabtfTcStringIdentifier = "IABTCF_TCString"
  private val iabtfVendorConsentIdentifier = "IABTCF_VendorConsents"
  private val iabtfVendorLegitimateInterestIdentifier = "IABTCF_VendorLegitimateInterests"
  private val iabtfPurposeConsentIdentifier = "IABTCF_PurposeConsents"
  private val iabtfPurposeLegitimateIdentifier = "IABTCF_PurposeLegitimateInterests"
  private val iabtfSpecialFeatureIdentifier = "IABTCF_SpecialFeaturesOptIns"
  private val iabtfPublisherConsentIdentifier = "IABTCF_PublisherConsent"
  private val iabtfPublisherLegitimateIdentifier = "IABTCF_PublisherLegitimateInterests"
  private val iabtfPublisherCustomPurposesConsentsIdentifier = "IABTCF_PublisherCustomPurposesConsents"
  private val iabtfPublisherCustomPurposesLegitimateIdentifier = "IABTCF_PublisherCustomPurposesLegitimateInterests"
  private val iabtfAddtlConsentIdentifier = "IABTCF_AddtlConsent"
  private val sibboOtherVendorsIdentifier = "Sibbo_other_vendors"
  private val sibboDeviceIDIdentifier = "Sibbo_deviceID"
  private val sibboVendorListVersion = "Sibbo_vendorListVersion"
  private val sibboTimeStamp = "Sibbo_timestamp"


  /**
   * Returns an empty string until saveCMPVisitDate has run. The !! cannot fail, because the
   * default is non-null and the only write to this key stores a non-null value.
   */
  override fun getCMPLastVisitDate(): String {
    return sharedPreferences.getString(cmpVisitDateIdentifier, "")!!
  }

  /**
   * Integer getters return 0 when the key is absent, and reading a key that was stored under
   * another type throws ClassCastException.
   */
  override fun getIABTCFCmpSdkID(): Int {
    return sharedPreferences.getInt(iabtfCmpSdkIdIdentifier, 0)
  }

  override fun getIABTCFCmpSdkVersion(): Int {
    return sharedPreferences.getInt(iabtfCmpSdkVersionIdentifier, 0)
  }

  override fun getIABTCFPolicyVersion(): Int {
    return sharedPreferences.getInt(iabtfPolicyVersionIdentifier, 0)

  }

  /**
   * Holds the 1 or 0 written by saveTCData, but 0 also comes back when nothing was ever saved, so
   * "absent" and "does not apply" read the same.
   */
  override fun getIABTCFGdprApplies(): Int {
    return sharedPreferences.getInt(iabtfGpdrAppliesIdentifier, 0)
  }

  /**
   * String getters return null for absent keys. Because putString with null removes the key, a
   * null field saved by saveTCData also reads back as null.
   */
  override fun getIABTCFPublisherCC(): String? {
    return sharedPreferences.getString(iabtfPublisherCCIdentifier, null)
  }

  override fun getIABTCFPurposeOneTreatment(): Int {
    return sharedPreferences.getInt(iabtcfPurposeOneTreatmentIdentifier, 0)
  }

  override fun getIABTCFUseNonStandardStacks(): Int {
    return sharedPreferences.getInt(iabtcfUseNonStandardStacksIdentifier, 0)
  }

  override fun getIABTCFTCString(): String? {
    return sharedPreferences.getString(iabtfTcStringIdentifier, null)
  }

  override fun getIABTCFVendorConsents(): String? {
    return sharedPreferences.getString(iabtfVendorConsentIdentifier, null)
  }

  override fun getIABTCFVendorLegitimateInterests(): String? {
    return sharedPreferences.getString(iabtfVendorLegitimateInterestIdentifier, null)
  }

  override fun getIABTCFPurposeConsents(): String? {
    return sharedPreferences.getString(iabtfPurposeConsentIdentifier, null)
  }

  override fun getIABTCFPurposeLegitimateInterests(): String? {
    return sharedPreferences.getString(iabtfPurposeLegitimateIdentifier, null)
  }

  override fun getIABTCFSpecialFeaturesOptIns(): String? {
    return sharedPreferences.getString(iabtfSpecialFeatureIdentifier, null)
  }

  override fun getIABTCFPublisherConsent(): String? {
    return sharedPreferences.getString(iabtfPublisherConsentIdentifier, null)
  }

  override fun getIABTCFPublisherLegitimateInterests(): String? {
    return sharedPreferences.getString(iabtfPublisherLegitimateIdentifier, null)
  }

  override fun getIABTCFPublisherCustomPurposesConsents(): String? {
    return sharedPreferences.getString(iabtfPublisherCustomPurposesConsentsIdentifier, null)
  }

  override fun getIABTCFPublisherCustomPurposesLegitimateInterests(): String? {
    return sharedPreferences.getString(iabtfPublisherCustomPurposesLegitimateIdentifier, null)
  }

  override fun getIABTCFAddtlConsent(): String? {
    return sharedPreferences.getString(iabtfAddtlConsentIdentifier, null)
  }

  override fun getSibboOtherVendors(): String? {
    return sharedPreferences.getString(sibboOtherVendorsIdentifier, null)
  }

  override fun getSibboDeviceId(): String? {
    return sharedPreferences.getString(sibboDeviceIDIdentifier, null)
  }

  /**
   * Returns the version written by saveVersionAndTimestamp, or 0 if it was never written.
   */
  override fun getSibboVendorListVersion(): Int {
    return sharedPreferences.getInt(sibboVendorListVersion, 0)
  }

  /**
   * Returns whole seconds since the epoch, not milliseconds, as saveVersionAndTimestamp stores
   * them, or 0 if never written.
   */
  override fun getSibboTimeStamp(): Long {
    return sharedPreferences.getLong(sibboTimeStamp, 0)
  }

  /**
   * Queues the removal of every stored key except the visit date and commits them all with one
   * apply, so in-memory readers see the whole set cleared at once.
   */
  fun deleteAllPreferences() {
    editor.remove(iabtfCmpSdkIdIdentifier)
    editor.remove(iabtfCmpSdkVersionIdentifier)
    editor.remove(iabtfPolicyVersionIdentifier)
    editor.remove(iabtfGpdrAppliesIdentifier)
    editor.remove(iabtfPublisherCCIdentifier)
    editor.remove(iabtcfPurposeOneTreatmentIdentifier)
    editor.remove(iabtcfUseNonStandardStacksIdentifier)
    editor.remove(iabtfTcStringIdentifier)
    editor.remove(iabtfVendorConsentIdentifier)
    editor.remove(iabtfVendorLegitimateInterestIdentifier)
    editor.remove(iabtfPurposeConsentIdentifier)
    editor.remove(iabtfPurposeLegitimateIdentifier)
    editor.remove(iabtfSpecialFeatureIdentifier)
    editor.remove(iabtfPublisherConsentIdentifier)
    editor.remove(iabtfPublisherLegitimateIdentifier)
    editor.remove(iabtfPublisherCustomPurposesConsentsIdentifier)
    editor.remove(iabtfPublisherCustomPurposesLegitimateIdentifier)
    editor.remove(iabtfAddtlConsentIdentifier)
    editor.remove(sibboOtherVendorsIdentifier)
    editor.remove(sibboDeviceIDIdentifier)
    editor.remove(sibboVendorListVersion)
    editor.remove(sibboTimeStamp)
    editor.apply()

  }

  /**
   * Overwrites any earlier device ID, and getSibboDeviceId returns the new value right away.
   */
  fun saveDeviceID(deviceID: String) {
    editor.putString(sibboDeviceIDIdentifier, deviceID)
    editor.apply()
  }

  fun saveCMPVisitDate(dateAndTime: String) {
    editor.putString(cmpVisitDateIdentifier, dateAndTime)
    editor.apply()
  }

  /**
   * Writes every TC field as one batch. The nested values come from VendorEntity, PurposeEntity
   * and PublisherEntity, together with its CustomPurposeEntity.
   */
  fun saveTCData(tcData: TCDataEntity) {
    editor.putInt(iabtfCmpSdkIdIdentifier, tcData.IABTCF_CmpSdkID)
    editor.putInt(iabtfCmpSdkVersionIdentifier, tcData.IABTCF_CmpSdkVersion)
    editor.putInt(iabtfPolicyVersionIdentifier, tcData.IABTCF_PolicyVersion)
    // The TCF keys hold these flags as integers. Because of == true, both false and null map to 0,
    // so true gives 1 and a null gdprApplies is saved as 0.
    editor.putInt(iabtfGpdrAppliesIdentifier, if (tcData.IABTCF_gdprApplies == true) 1 else 0)
    editor.putString(iabtfPublisherCCIdentifier, tcData.IABTCF_PublisherCC)
    editor.putInt(iabtcfPurposeOneTreatmentIdentifier, if (tcData.IABTCF_purposeOneTreatment == true) 1 else 0)
    // Read as a plain Boolean with no null comparison, so true gives 1 and false gives 0.
    editor.putInt(iabtcfUseNonStandardStacksIdentifier, if (tcData.IABTCF_useNonStandardStacks) 1 else 0)
    // A null string here removes the key instead of storing a value.
    editor.putString(iabtfTcStringIdentifier, tcData.IABTCF_TCString)
    editor.putString(iabtfVendorConsentIdentifier, tcData.VendorEntity.IABTCF_VendorConsents)
    editor.putString(iabtfVendorLegitimateInterestIdentifier, tcData.VendorEntity.IABTCF_VendorLegitimateInterests)
    editor.putString(iabtfPurposeConsentIdentifier, tcData.PurposeEntity.IABTCF_PurposeConsents)
    editor.putString(iabtfPurposeLegitimateIdentifier, tcData.PurposeEntity.IABTCF_PurposeLegitimateInterests)
    editor.putString(iabtfSpecialFeatureIdentifier, tcData.IABTCF_SpecialFeaturesOptIns)
    editor.putString(iabtfPublisherConsentIdentifier, tcData.PublisherEntity.IABTCF_PublisherConsent)
    editor.putString(iabtfPublisherLegitimateIdentifier, tcData.PublisherEntity.IABTCF_PublisherLegitimateInterests)
    editor.putString(iabtfPublisherCustomPurposesConsentsIdentifier, tcData.PublisherEntity.CustomPurposeEntity.IABTCF_PublisherCustomPurposeConsents)
    editor.putString(iabtfPublisherCustomPurposesLegitimateIdentifier, tcData.PublisherEntity.CustomPurposeEntity.IABTCF_PublisherCustomPurposesLegitimateInterests)
    editor.putString(iabtfAddtlConsentIdentifier, tcData.IABTCF_AddtlConsent)
    // Readers see all the puts above together once apply runs, and the disk write happens
    // asynchronously after that.
    editor.apply()
  }

  /**
   * Stores the text exactly as given, with no parsing or checking here.
   */
  fun saveThirdData(thirdData: String) {
    editor.putString(sibboOtherVendorsIdentifier, thirdData)
    editor.apply()
  }

  fun saveVersionAndTimestamp(version: Int) {
    editor.putInt(sibboVendorListVersion, version)
    // Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000 s. The same
    // apply commits the version and the time together.
    val secondsSinceEpoch = System.currentTimeMillis() / 1000
    editor.putLong(sibboTimeStamp, secondsSinceEpoch)
    editor.apply()
  }

}
