package flow

/**
 * The flow controller's state; a reducer makes the next one from each event.
 */
internal class FlowState
