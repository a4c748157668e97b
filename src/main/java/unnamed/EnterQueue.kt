/*
 * Response holding one queue's id and display name.
 */
package unnamed

data class EnterQueue (
    val queueId: String,
    val name: String
): BaseResponse()
