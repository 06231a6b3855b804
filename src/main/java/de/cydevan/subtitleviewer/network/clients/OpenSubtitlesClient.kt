/*
 * Wraps an XML-RPC client for the OpenSubtitles endpoint and exposes it only through one shared
 * OpenSubtitlesServiceImpl, created on first use. The session token lives on the client, so the
 * service and anyone else holding the client see the same value. Before each asynchronous call the
 * client drops its cookies, so no cookie state carries over between calls.
 */
package de.cydevan.subtitleviewer.network.clients

import de.cydevan.subtitleviewer.network.services.OpenSubtitlesService
import de.cydevan.subtitleviewer.network.services.OpenSubtitlesServiceImpl
import de.timroes.axmlrpc.XMLRPCCallback
import de.timroes.axmlrpc.XMLRPCClient
import java.net.URL

class OpenSubtitlesClient private constructor() : XMLRPCClient(BASE_URL, XMLRPCClient.FLAGS_FORWARD) {

    var token: String? = null

    /**
     * False for both a null token and an empty one.
     */
    val isTokenAvailable: Boolean
        get() = token != null && token!!.isNotEmpty()

    init {
        setTimeout(TIMEOUT)
    }

    /**
     * The cookies are cleared first, then the call is passed on to the base client unchanged.
     */
    override fun callAsync(listener: XMLRPCCallback, methodName: String, vararg params: Any): Long {
        this.clearCookies()
        return super.callAsync(listener, methodName, *params)
    }

    companion object {
        /**
         * The system property points the client at another server, such as a stand-in on this
         * machine.
         */
        private val BASE_URL = URL(System.getProperty("opensubtitles.url", "https://api.opensubtitles.org/xml-rpc"))
        /**
         * Passed to setTimeout in init.
         */
        private val TIMEOUT = 30

        private var client: OpenSubtitlesClient? = null
        private var service: OpenSubtitlesService? = null

        /**
         * Creates the client first, then the service that wraps it; later calls return the same
         * service.
         */
        fun service(): OpenSubtitlesService {
            if (client == null) {
                client = OpenSubtitlesClient()
            }

            if (service == null) {
                service = OpenSubtitlesServiceImpl(client!!)
            }

            return service!!
        }
    }
}
