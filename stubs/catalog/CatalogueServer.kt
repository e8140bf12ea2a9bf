// Stand-in for the catalogue server: serves the files of stubs/catalog (infolist.json) over HTTP on 127.0.0.1.
package com.design.app

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class CatalogueServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/RestData/infolist.json"

    init {
        server.createContext("/") { exchange ->
            val file = File("stubs/catalog", exchange.requestURI.path.substringAfterLast('/'))
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
