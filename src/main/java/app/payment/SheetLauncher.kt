package app.payment

/**
 * Launches the payment sheet.
 */
internal interface SheetLauncher {

    /**
     * What one launch carries.
     */
    class Args
}
