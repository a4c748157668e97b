package unnamed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The reply to a top-up. */
class TopUpResponse {

    /** Reads a top-up reply; a JSON null or non-object gives null. */
    class TopUpAdapter : JsonDeserializer<TopUpResponse> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TopUpResponse? =
            if (json == null || !json.isJsonObject) null else TopUpResponse()
    }
}
