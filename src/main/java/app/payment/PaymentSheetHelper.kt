/*
 * Fixed values and small factories for payment sheet setup: a custom event-reporting mode, a
 * single event tag, a config built from a context, and the view model's own coroutine scope.
 */
package app.payment

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.stripe.android.paymentsheet.analytics.EventReporter
import config.PaymentConfig
import kotlinx.coroutines.CoroutineScope

internal object PaymentSheetHelper {
    fun getMode(): EventReporter.Mode {
        return EventReporter.Mode.Custom
    }

    fun getEventTags(): Set<String> {
        return setOf("PaymentSheet.FlowController")
    }

    fun createPaymentConfig(context: Context): PaymentConfig {
        return PaymentConfig(context)
    }

    /**
     * Work launched in this scope is cancelled when the view model is cleared, so it does not
     * outlive the view model.
     */
    fun createViewModelScope(viewModel: PaymentViewModel): CoroutineScope {
        return viewModel.viewModelScope
    }

    fun isEnabled(): Boolean {
        return true
    }
}
