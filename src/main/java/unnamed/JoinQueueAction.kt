package unnamed

import java.io.Serializable

/**
 * The driver's answer to a join-queue prompt, carried to the main screen: 0 = no, 1 = yes,
 * 2 = opened without answering.
 */
class JoinQueueAction(val model: EnterQueue, val action: Int) : Serializable
