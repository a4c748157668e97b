package unnamed

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.io.Serializable
import java.lang.reflect.Type

/**
 * The driver's operation state from the server: on or off duty, the vehicle in use and the queue
 * the driver stands in.
 */
class Operation : Serializable {
    var status: Int = 0
    var vehicleType: String? = null
    var vehicleId: String? = null
    var plateNumber: String? = null
    var queueId: String? = null
    var position: String? = null
    var rating: String? = null

    /**
     * Reads an Operation whose status may come as a number or as text ("1").
     */
    class OperationTypeAdapter : JsonDeserializer<Operation> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Operation {
            val obj = json.asJsonObject
            val status = obj.get("status")
            if (status is JsonPrimitive && status.isString) {
                obj.add("status", JsonPrimitive(status.asString.toIntOrNull() ?: 0))
            }
            return Gson().fromJson(obj, Operation::class.java)
        }
    }
}
