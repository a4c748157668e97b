package testsupport

import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

/** Starts the stand-in back end (stubs/server) on a free port of this machine; stop() ends it, so each test can start from the seed. */
object StandInServer {
    private var process: Process? = null
    private var url = ""

    /** Ports of earlier tests' stand-ins: their apps live on in this JVM and reconnect, so none is handed out again. */
    private val used = HashSet<Int>()

    @Synchronized
    fun start(): String {
        if (process?.isAlive == true) return url
        return startOn(generateSequence { ServerSocket(0).use { it.localPort } }.first { used.add(it) })
    }

    /** Ends the stand-in and starts it again from its seed on the same port, as a server restart looks to the app. */
    @Synchronized
    fun restart(): String {
        stop()
        return startOn(url.substringAfterLast(':').toInt())
    }

    private fun startOn(port: Int): String {
        val builder = ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(java.io.File("target/stand-in-server.log")))
        builder.environment()["PORT"] = port.toString()
        builder.environment()["DEMAND_EVERY_S"] = "0"
        val started = builder.start()
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            try {
                Socket("127.0.0.1", port).close()
                break
            } catch (e: IOException) {
                check(started.isAlive && System.currentTimeMillis() < deadline) { "stand-in server did not start: see target/stand-in-server.log" }
                Thread.sleep(100)
            }
        }
        process = started
        url = "http://127.0.0.1:$port"
        return url
    }

    @Synchronized
    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }
}
