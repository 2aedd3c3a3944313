package app.payment

/**
 * Made from a [PaymentComponent] for one run of the sheet.
 */
internal interface PaymentSubcomponent {

    interface Builder {
        fun build(): PaymentSubcomponent
    }
}
