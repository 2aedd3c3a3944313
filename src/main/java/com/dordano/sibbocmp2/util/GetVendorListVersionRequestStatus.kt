/*
 * Marks a vendor list version request as idle, loading, succeeded or failed.
 */
package com.dordano.sibbocmp2.util

enum class GetVendorListVersionRequestStatus {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
