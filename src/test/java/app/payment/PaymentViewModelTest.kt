/*
 * Checks that PaymentViewModel keeps its sheet state and confirmation type in the SavedStateHandle
 * it is given, so a second view model on the same handle reads them back. It also checks that the
 * restored view model's component can build a subcomponent. Finally it checks that
 * DaggerPaymentComponent refuses to build with either value missing.
 */
package app.payment

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import confirmation.DeferredIntentConfirmationType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import state.SheetState

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentViewModelTest {
    @Test
    fun keepsStateInItsHandleAndBuildsItsComponent() {
        val app = RuntimeEnvironment.getApplication()
        val handle = SavedStateHandle()
        val viewModel = PaymentViewModel(app, handle)
        val state = SheetState()
        viewModel.state = state
        viewModel.deferredIntentConfirmationType = DeferredIntentConfirmationType.Server

        // A second view model over the same handle, as after recreation; only the handle links it
        // to the first.
        val restored = PaymentViewModel(app, handle)
        // assertSame passes because the handle returns the stored object itself; no
        // save-and-restore round trip happens here.
        assertSame(state, restored.state)
        assertEquals(DeferredIntentConfirmationType.Server, restored.deferredIntentConfirmationType)
        assertNotNull(restored.component.getBuilder().build())
        assertThrows(IllegalStateException::class.java) {
            DaggerPaymentComponent.builder().setViewModel(viewModel).build()
        }
        assertThrows(IllegalStateException::class.java) {
            DaggerPaymentComponent.builder().setContext(app).build()
        }
    }
}
