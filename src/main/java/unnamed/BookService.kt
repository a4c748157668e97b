package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** An additional service of a job (child seat, luggage help...): its name, fee and whether it is on. */
class BookService : Serializable {
    var serviceId: String? = null
    var name: String? = null
    var fee: Double = 0.0
    var active: Boolean = false

    /** The same flag under the name some screens read. */
    val isActive: Boolean get() = active

    companion object {
        /** Parses the job's "services" array; null when it is missing or not an array. */
        @JvmStatic
        fun parseServices(element: JsonElement?): ArrayList<BookService>? {
            if (element == null || !element.isJsonArray) return null
            return Gson().fromJson(element, object : TypeToken<ArrayList<BookService>>() {}.type)
        }
    }
}
