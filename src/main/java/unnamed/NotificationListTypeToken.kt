/*
 * Subclass that keeps List<Notification> at runtime for Gson deserialization.
 */
package unnamed

import com.google.gson.reflect.TypeToken

internal class NotificationListTypeToken : TypeToken<List<Notification>>()
