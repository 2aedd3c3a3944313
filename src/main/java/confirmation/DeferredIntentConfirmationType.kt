package confirmation

/**
 * Where a deferred intent was confirmed: on the client or on the server.
 */
internal enum class DeferredIntentConfirmationType {
    Client,
    Server,
}
