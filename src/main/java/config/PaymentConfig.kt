package config

import android.content.Context

/**
 * The payment sheet's configuration for the context it is made in.
 */
internal class PaymentConfig(val context: Context)
