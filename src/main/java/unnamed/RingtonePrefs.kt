package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Plays the app's alert sounds (res/raw/sound_1 .. sound_5): the ringing of new offers, which
 * repeats until every ringing offer is answered, and one-off previews and notices.
 */
object RingtonePrefs {

    private var player: MediaPlayer? = null
    private var ringingBooks = 0

    /** The raw sound for a ringtone given as a number (1-5) or a name ("noti_3"). */
    private fun soundRes(context: Context, ringtone: Any?): Int {
        val number = when (ringtone) {
            is Int -> ringtone
            is String -> ringtone.substringAfterLast('_').toIntOrNull() ?: 1
            else -> 1
        }.coerceIn(1, 5)
        return context.resources.getIdentifier("sound_$number", "raw", context.packageName)
    }

    private fun start(context: Context, ringtone: Any?, loop: Boolean) {
        stop()
        val res = soundRes(context, ringtone)
        if (res == 0) return
        val mp = MediaPlayer.create(context.applicationContext, res) ?: return
        mp.setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        )
        mp.isLooping = loop
        mp.setOnCompletionListener { if (!loop) stop() }
        mp.start()
        player = mp
    }

    /** A preview of ringtone [index]. */
    fun play(context: Context, index: Int) = start(context, index, false)

    fun stop() {
        player?.let {
            try {
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        player = null
    }

    fun release() = stop()

    fun stopSound() = stop()

    /** Stops the offer ringing once no offer is left ringing. */
    fun stopRingTone() {
        if (ringingBooks <= 0) {
            ringingBooks = 0
            stop()
        }
    }

    /** One offer stopped ringing (answered or expired). */
    fun decreaseNumberBook() {
        if (ringingBooks > 0) ringingBooks--
    }

    /** Drops every ringing offer and stops. */
    fun flush() {
        ringingBooks = 0
        stop()
    }

    /** A new offer: rings in the driver's chosen ringtone until it is answered. */
    fun soundNewDispatchRequest(context: Context, ringtone: Any?) {
        ringingBooks++
        start(context, ringtone, true)
    }

    fun playNotification(context: Context, ringtone: Any?) = start(context, ringtone, false)

    fun playNewTripSound(context: Context, ringtone: Any?) = start(context, ringtone, false)

    fun playMarketplaceSound(context: Context) = start(context, 2, false)

    @Suppress("DEPRECATION")
    fun vibrate(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(800, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(800)
        }
    }
}
