package state

import java.io.Serializable

/**
 * The sheet's state. The view model keeps it in its SavedStateHandle, so it is a type the handle
 * can save.
 */
internal class SheetState : Serializable
