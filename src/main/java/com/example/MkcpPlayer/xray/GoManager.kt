package com.example.MkcpPlayer.xray

import android.content.Context
import android.util.Log
import com.example.MkcpPlayer.network.ProxyConfig
import go.Seq
import java.io.File
import java.util.Locale
import mobile.Mobile
import org.json.JSONArray
import org.json.JSONObject

class GoManager(
    private val context: Context,
) {
    companion object {
        private const val TAG = "GoManager"
        private const val XRAY_CONFIG_FILE_NAME = "xray-client-config.json"
    }

    /**
     * Set true before the thread starts, so a second start() returns early. It is cleared by
     * stop(), by a failed thread start, or by the runtime thread when Mobile.run throws.
     */
    @Volatile
    private var isRunning = false

    @Volatile
    private var runtimeThread: Thread? = null

    /**
     * Read only when the config is written. True omits the finalmask block in MKCP mode and has no
     * effect in HYSTERIA2 mode, where createStreamSettings always adds its finalmask.
     */
    @Volatile
    var XRAY_USE_FINALMASK_USE_PLAIN_FOR_DEBUG: Boolean = false

    private fun createClientConfig(): JSONObject {
        // Log files go under filesDir, the same directory that holds the written config file.
        val runtimeDir = context.filesDir.absolutePath

        return JSONObject().apply {
            put(
                "log",
                JSONObject().apply {
                    put("loglevel", "error")
                    put("access", "$runtimeDir/xray-access.log")
                    put("error", "$runtimeDir/xray-error.log")
                },
            )
            put(
                "inbounds",
                JSONArray().put(
                    JSONObject().apply {
                        put("tag", "local-http-proxy")
                        put("listen", "127.0.0.1")
                        // The port is read each time the config is built, so a port change takes
                        // effect only on the next start().
                        put("port", ProxyConfig.requireProxyPort())
                        put("protocol", "http")
                        put("settings", JSONObject())
                    },
                ),
            )
            put(
                "outbounds",
                JSONArray().put(
                    JSONObject().apply {
                        put("tag", "tunnel-out")
                        put("protocol", XrayTunnelSwitch.outboundProtocol())
                        put("settings", XrayTunnelSwitch.createOutboundSettings())
                        put(
                            "streamSettings",
                            XrayTunnelSwitch.createStreamSettings(
                                skipFinalMask = XRAY_USE_FINALMASK_USE_PLAIN_FOR_DEBUG,
                            ),
                        )
                    },
                ),
            )
            put(
                "routing",
                JSONObject().apply {
                    put("domainStrategy", "AsIs")
                    // An empty rule list leaves all traffic to the first and only outbound,
                    // tunnel-out.
                    put("rules", JSONArray())
                },
            )
        }
    }

    // Recognised startup failure causes; no action is taken for them yet.
    private fun logStartupDiagnosis(error: Throwable) {
        // A null message becomes empty, so no branch matches. The TLS branch lowercases the text
        // first, so it matches any casing of the exception names.
        val message = error.message.orEmpty()
        when {
            "proxyman.InboundConfig is not registered" in message -> {

            }

            "mkcp header & seed" in message -> {

            }

            "sslhandshakeexception" in message.lowercase(Locale.ROOT) ||
                "tls" in message.lowercase(Locale.ROOT) ||
                "aeadbadtagexception" in message.lowercase(Locale.ROOT) -> {

            }

        }
    }

    /**
     * Overwrites any earlier config on each call, so every start() runs with the settings current
     * at that moment.
     */
    private fun writeClientConfig(): String {
        val configFile = File(context.filesDir, XRAY_CONFIG_FILE_NAME)
        configFile.writeText(createClientConfig().toString())
        return configFile.absolutePath
    }

    /**
     * stop() clears isRunning, so the following start() always rewrites the config and launches a
     * new runtime thread.
     */
    fun restart() {
        stop()
        start()
    }

    fun start() {
        if (isRunning) return
        val configPath = writeClientConfig()

        val thread = Thread(
            {
                // Seq.setContext hands the Go side the application context before Mobile.run.
                // runCatching traps whatever Mobile.run throws and resets the state, so a later
                // start() can try again.
                runCatching {
                    Seq.setContext(context.applicationContext)
                    Mobile.run(configPath)
                }.onFailure { error ->
                    isRunning = false
                    runtimeThread = null
                    Log.e(TAG, "Runtime failed to start", error)
                    logStartupDiagnosis(error)
                }
            },
            "xray-runtime",
        )
        // State is set before thread.start(), so another start() arriving meanwhile sees isRunning
        // true. If start throws, both fields are rolled back.
        runtimeThread = thread
        isRunning = true
        runCatching { thread.start() }.onFailure {
            isRunning = false
            runtimeThread = null
        }
    }

    fun stop() {
        // A no-op when nothing is marked running. Otherwise it resets the tracked state so the
        // next start() proceeds.
        if (!isRunning) return
        isRunning = false
        runtimeThread = null
    }

    fun proxyAddress(): String = ProxyConfig.proxyAddress()
}
