/*
 * Keeps payment sheet state for a screen across configuration changes. The sheet state and the
 * deferred-intent confirmation type are read and written through the SavedStateHandle, so they can
 * be restored after process recreation. The flow state and launcher args are plain volatile fields
 * held only in memory. One component is built per view model from the application and the view
 * model itself.
 */
package app.payment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import confirmation.DeferredIntentConfirmationType
import flow.FlowState
import state.SheetState

internal class PaymentViewModel(
    application: Application,
    private val handle: SavedStateHandle,
) : AndroidViewModel(application) {

    /**
     * This [PaymentComponent] will get stored across configuration changes and removed when the
     * view model is cleared.
     */
    val component = DaggerPaymentComponent.builder()
        .setContext(application)
        .setViewModel(this)
        .build()

    @Volatile
    var flowState: FlowState? = null

    /**
     * Each get and set goes straight to the handle under the key "state" with nothing cached, so
     * null means no value is stored.
     */
    var state: SheetState?
        get() = handle["state"]
        set(value) {
            handle["state"] = value
        }

    var deferredIntentConfirmationType: DeferredIntentConfirmationType?
        get() = handle[KEY_DEFERRED_INTENT_CONFIRMATION_TYPE]
        set(value) {
            handle[KEY_DEFERRED_INTENT_CONFIRMATION_TYPE] = value
        }

    @Volatile
    var sheetLauncher: SheetLauncher.Args? = null

    private companion object {
        const val KEY_DEFERRED_INTENT_CONFIRMATION_TYPE = "KEY_DEFERRED_INTENT_CONFIRMATION_TYPE"
    }
}
