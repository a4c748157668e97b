package unnamed

import java.io.Serializable

/** The instructions of a job (or a chat message shown as a note): a chat image, photos and text. */
class Instruction(
    var urlChat: String? = null,
    var images: ArrayList<String>? = null,
    var content: String? = null
) : Serializable
