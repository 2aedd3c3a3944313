/*
 * Declares a component whose nested Builder takes a view model and an Android context before
 * build, and which hands out a PaymentSubcomponent builder.
 */
package app.payment

import android.content.Context

internal interface PaymentComponent {

    fun getBuilder(): PaymentSubcomponent.Builder

    interface Builder {
        fun setViewModel(viewModel: PaymentViewModel): Builder
        fun setContext(context: Context): Builder

        fun build(): PaymentComponent
    }
}
