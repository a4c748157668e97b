/*
 * Serializable chat message tied to a booking, carrying the sender's name and app type.
 */
package unnamed

import java.io.Serializable

data class MessageReceive(
    var bookId: String,
    var id: String,
    var body: String,
    var firstName: String,
    var lastName: String,
    var senderAppType: String
) : Serializable
