/*
 * Gson type token for deserializing a nullable TripsResponse value.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class TripsResponseTypeToken : TypeToken<TripsResponse?>()
