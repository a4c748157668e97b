/*
 * Reads and writes single named values of a SQLCipher database through DaoStore, one name per
 * setting. Object getters pass on DaoStore's nullable result. Counters, indexes and flags fall
 * back to 0 or false when nothing is stored, so an empty store reads as all off. Per-item flags
 * build their name from a prefix and the id, as in "vehicleActive:<id>", giving each vehicle,
 * service or capability its own entry.
 */
package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * ConfigDao of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object ConfigDao {

    /**
     * A counter never written reads as 0.
     */
    fun getCounter(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "counter") ?: 0

    fun getDispatchSetting(db: SQLiteDatabase): DispatchSetting? = DaoStore.read<DispatchSetting>(db, "dispatchSetting")

    fun getLocalKey(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "localKey")

    fun getPendingOperation(db: SQLiteDatabase): PendingOperation? = DaoStore.read<PendingOperation>(db, "pendingOperation")

    fun getVehicle(db: SQLiteDatabase): ActiveTrip? = DaoStore.read<ActiveTrip>(db, "vehicle")

    fun getVehicleConfig(db: SQLiteDatabase): VehicleConfig? = DaoStore.read<VehicleConfig>(db, "vehicleConfig")

    fun getVehicleIds(db: SQLiteDatabase): Array<String>? = DaoStore.read<Array<String>>(db, "vehicleIds")

    /**
     * Each plate has its own entry: plate "AB123" is read from "vehicleIndex:AB123", a null plate
     * from the literal name "vehicleIndex:null", and a plate with nothing stored gives index 0.
     */
    fun getVehicleIndex(db: SQLiteDatabase, plateNumber: String?): Int = DaoStore.read<Int>(db, "vehicleIndex:${plateNumber}") ?: 0

    fun getVehicleNumber(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "vehicleNumber")

    fun hasFleet(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "fleet") ?: false

    /**
     * The name "localKey:<key>" differs from getLocalKey's "localKey", so this flag and the stored
     * key text are separate entries.
     */
    fun hasLocalKey(db: SQLiteDatabase, key: String?): Boolean = DaoStore.read<Boolean>(db, "localKey:${key}") ?: false

    /**
     * A capability with no stored entry reads as not permitted.
     */
    fun hasPermission(db: SQLiteDatabase, capability: String?): Boolean = DaoStore.read<Boolean>(db, "permission:${capability}") ?: false

    fun hasVehicle(db: SQLiteDatabase, id: String): Boolean = DaoStore.read<Boolean>(db, "vehicle:${id}") ?: false

    fun hasVehicleType(db: SQLiteDatabase, id: String): Boolean = DaoStore.read<Boolean>(db, "vehicleType:${id}") ?: false

    fun isPreferred(db: SQLiteDatabase, id: String): Boolean = DaoStore.read<Boolean>(db, "preferred:${id}") ?: false

    /**
     * "serviceAllowed:" and "serviceEnabled:" are separate entries for the same service, so a
     * service can be allowed but not enabled, or the other way round.
     */
    fun isServiceAllowed(db: SQLiteDatabase, service: String?): Boolean = DaoStore.read<Boolean>(db, "serviceAllowed:${service}") ?: false

    fun isServiceEnabled(db: SQLiteDatabase, service: String?): Boolean = DaoStore.read<Boolean>(db, "serviceEnabled:${service}") ?: false

    fun isVehicleActive(db: SQLiteDatabase, id: String): Boolean = DaoStore.read<Boolean>(db, "vehicleActive:${id}") ?: false

    fun isVehicleAssigned(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "vehicleAssigned") ?: false

    fun isVehicleConfirmed(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "vehicleConfirmed") ?: false

    fun isVehicleEnabled(db: SQLiteDatabase, id: String): Boolean = DaoStore.read<Boolean>(db, "vehicleEnabled:${id}") ?: false

    fun isVehicleSaved(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "vehicleSaved") ?: false

    fun isVehicleVisible(db: SQLiteDatabase, id: String): Boolean = DaoStore.read<Boolean>(db, "vehicleVisible:${id}") ?: false

    fun isWaitingForReview(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "waitingForReview") ?: false

    fun saveDispatchSetting(db: SQLiteDatabase, setting: DispatchSetting?) { DaoStore.put(db, "dispatchSetting", setting) }

    fun savePendingOperation(db: SQLiteDatabase, operation: PendingOperation) { DaoStore.put(db, "pendingOperation", operation) }

    fun saveVehicle(db: SQLiteDatabase, vehicle: ActiveTrip) { DaoStore.put(db, "vehicle", vehicle) }

    fun saveVehicleTypes(db: SQLiteDatabase, vehicleTypes: List<VehicleType>) { DaoStore.put(db, "vehicleTypes", vehicleTypes) }

    fun setAutoAccept(db: SQLiteDatabase, enabled: Boolean) { DaoStore.put(db, "autoAccept", enabled) }

    fun setCounter(db: SQLiteDatabase, counter: Int) { DaoStore.put(db, "counter", counter) }

    fun setMode(db: SQLiteDatabase, mode: Int) { DaoStore.put(db, "mode", mode) }

    /**
     * The three verify fields are stored together as one map under "verifyStatus", so they are
     * replaced in a single write.
     */
    fun setVerifyStatus(db: SQLiteDatabase, status: Boolean, uri: String?, code: String?) { DaoStore.put(db, "verifyStatus", mapOf("status" to status, "uri" to uri, "code" to code)) }

    /**
     * The work mode is kept under the name "online", with true meaning online.
     */
    fun setWorkMode(db: SQLiteDatabase, isOnline: Boolean) { DaoStore.put(db, "online", isOnline) }
}
