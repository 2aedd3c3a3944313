// Stands in for the payment SDK's flow types (internal to that SDK, which is not served), under the
// names its callers use: k_2.g_2 is an event of the sheet's flow.
package com.stripe.android.paymentsheet

interface k_2 {

    /**
     * An event that a state reducer folds into the flow's state.
     */
    interface g_2
}
