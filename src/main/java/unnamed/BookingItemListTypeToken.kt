/*
 * Gson type token that captures the nullable List<Book> type for deserialization.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class BookingItemListTypeToken : TypeToken<List<Book>?>()
