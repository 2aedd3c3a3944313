// Stands in for the payment SDK's analytics event reporter (internal to that SDK, which is not
// served): only the reporting mode its callers name.
package com.stripe.android.paymentsheet.analytics

interface EventReporter {

    /**
     * Which kind of sheet the events come from.
     */
    enum class Mode {
        Custom,
    }
}
