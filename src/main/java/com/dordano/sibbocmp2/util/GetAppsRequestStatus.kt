/*
 * Marks an apps request as idle, loading, succeeded or failed.
 */
package com.dordano.sibbocmp2.util

enum class GetAppsRequestStatus {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
