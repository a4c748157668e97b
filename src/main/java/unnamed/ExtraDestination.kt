package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** An extra drop-off of a receipt, stored as JSON in the receipt's exDestination column. */
class ExtraDestination : Serializable {
    var address: String? = null

    companion object {
        @JvmStatic
        fun toJson(list: List<ExtraDestination>?): String = Gson().toJson(list)

        /** Null for a missing or empty column. */
        @JvmStatic
        fun fromJson(json: String?): List<ExtraDestination>? {
            if (json.isNullOrEmpty()) return null
            return Gson().fromJson(json, object : TypeToken<ArrayList<ExtraDestination>>() {}.type)
        }
    }
}
