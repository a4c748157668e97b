package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * A paid extra service on a receipt (name and fee), stored as JSON in the receipt's
 * additionalServices column.
 */
class AdditionalService : Serializable {
    var name: String? = null
    var fee: Double = 0.0

    companion object {
        @JvmStatic
        fun toJson(list: List<AdditionalService>?): String = Gson().toJson(list)

        @JvmStatic
        fun fromJson(json: String?): ArrayList<AdditionalService>? {
            if (json.isNullOrEmpty()) return null
            return Gson().fromJson(json, object : TypeToken<ArrayList<AdditionalService>>() {}.type)
        }
    }
}
