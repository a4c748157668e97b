package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.ralvalix.driver.data.source.QUpService

/**
 * Watches connectivity: when the network comes back while the driver's service runs, the service
 * is started again so it reconnects and signs in.
 */
class NetworkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val online = manager.activeNetworkInfo?.isConnected == true
        if (online && PermissionUtils.isServiceRunning(context, QUpService::class.java)) {
            runCatching { context.startService(Intent(context, QUpService::class.java)) }
        }
    }
}
