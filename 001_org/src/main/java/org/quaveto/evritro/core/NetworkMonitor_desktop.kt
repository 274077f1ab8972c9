/*
 * Reports no metered-connection information on desktop, and watches network interfaces from a
 * daemon thread that polls every POLL_MS, calling onChanged when the set of up, non-loopback
 * interfaces or their addresses changes.
 */
package org.quaveto.evritro.core

import java.net.NetworkInterface
import java.util.Collections

// desktop metered připojení nerozlišuje
fun isMeteredConnection(): Boolean? = null

fun startNetworkMonitor(onChanged: () -> Unit) {
    Thread {
        var last: String? = null
        while (true) {
            // podpis aktivních rozhraní; při chybě pollu se stav nemění
            val sig = runCatching {
                Collections.list(NetworkInterface.getNetworkInterfaces())
                    .filter { it.isUp && !it.isLoopback }
                    .joinToString("|") { nif ->
                        "${nif.name}:${Collections.list(nif.inetAddresses).joinToString(",") { it.hostAddress }}"
                    }
            }.getOrNull()
            if (sig != null) {
                // The first successful poll only records a baseline, so onChanged never fires at
                // startup; any exception it throws is swallowed and polling continues.
                if (last != null && last != sig) {
                    println("síť: rozhraní se změnila — přestavuji discovery")
                    runCatching { onChanged() }
                }
                last = sig
            }
            Thread.sleep(NetworkMonitorDesktop.POLL_MS)
        }
    }.apply { isDaemon = true; name = "evritro-netmon" }.start()
}
