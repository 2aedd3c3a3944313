package app.payment

import com.stripe.android.paymentsheet.k_2
import flow.FlowState
import state.SheetState

/**
 * Combines the current [FlowState] with the given event and state into the updated [FlowState].
 */
internal interface PaymentStateReducer {

    /**
     * All three arguments are non-null, so a caller needs a FlowState even before the first event.
     */
    fun reduce(
        flowState: FlowState,
        event: k_2.g_2,
        state: SheetState,
    ): FlowState
}
