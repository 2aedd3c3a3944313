/*
 * Marks a visit request as idle, loading, succeeded or failed.
 */
package com.dordano.sibbocmp2.util

enum class SendVisitRequestStatus {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
