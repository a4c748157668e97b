package unnamed

import com.google.gson.JsonObject
import java.io.Serializable

/**
 * A card answer: the return code and the gateway's reply as raw JSON (e.g. "3ds_url", "type").
 */
class ApiResponse3 : BaseResponse(), Serializable {
    var response: JsonObject? = null
}
