package unnamed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The signed-in user's info reply. */
class UserInfoResponse {

    /** Reads a user-info reply; a JSON null or non-object gives null. */
    class UserInfoAdapter : JsonDeserializer<UserInfoResponse> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): UserInfoResponse? =
            if (json == null || !json.isJsonObject) null else UserInfoResponse()
    }
}
