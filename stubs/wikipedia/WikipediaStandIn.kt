// Stand-in for the Japanese Wikipedia API that LandmarkInfoService calls, which can't be reached
// here. A small HTTP server on 127.0.0.1 that answers its four requests (opensearch, geosearch,
// page summary, plain-text extracts) from the articles in articles.json beside this file.
package wikipedia

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

class WikipediaStandIn(dataFile: File = File("stubs/wikipedia/articles.json")) : Closeable {

    private class Article(val pageId: Int, val title: String, val lat: Double, val lon: Double, val text: String) {
        val firstParagraph get() = text.substringBefore('\n')
    }

    private val articles = JSONArray(dataFile.readText()).let { array ->
        (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            Article(i + 1, json.getString("title"), json.getDouble("lat"), json.getDouble("lon"), json.getString("text"))
        }
    }

    // A plain socket server: the JDK's HttpServer refuses the '|' that geosearch's gscoord carries.
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val url = "http://127.0.0.1:${socket.localPort}"

    init {
        thread(isDaemon = true, name = "wikipedia-stand-in") {
            while (true) {
                val client = try { socket.accept() } catch (_: IOException) { break }
                try { client.use { serve(it) } } catch (_: IOException) {}
            }
        }
    }

    override fun close() = socket.close()

    private fun serve(client: Socket) {
        val reader = client.getInputStream().bufferedReader(Charsets.UTF_8)
        val requestLine = reader.readLine() ?: return
        while (!reader.readLine().isNullOrEmpty()) { /* headers */ }
        // Only the request target is used: the method and headers are ignored, and each connection
        // carries one request and is closed after the answer, unlike Wikipedia's servers.
        val (status, body) = answer(requestLine.split(" ").getOrElse(1) { "/" })
        val bytes = body.toByteArray(Charsets.UTF_8)
        val head = "HTTP/1.1 $status\r\nContent-Type: application/json; charset=utf-8\r\n" +
            "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n"
        client.getOutputStream().apply { write(head.toByteArray()); write(bytes); flush() }
    }

    private fun answer(target: String): Pair<String, String> {
        val path = target.substringBefore('?')
        val params = target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val summaryPrefix = "/api/rest_v1/page/summary/"
        return when {
            path.startsWith(summaryPrefix) -> {
                val article = find(URLDecoder.decode(path.removePrefix(summaryPrefix), "UTF-8"))
                    ?: return "404 Not Found" to JSONObject().put("title", "Not found.").toString()
                "200 OK" to JSONObject().put("title", article.title).put("extract", article.firstParagraph).toString()
            }
            path != "/w/api.php" -> "404 Not Found" to "{}"
            // Unlike Wikipedia's own search, matching here is plain substring tests over the
            // loaded articles, and each result link points at this server, whose /wiki/ paths
            // answer 404.
            params["action"] == "opensearch" -> "200 OK" to openSearch(params["search"].orEmpty(), params["limit"]?.toIntOrNull() ?: 10)
            params["list"] == "geosearch" -> "200 OK" to geoSearch(params)
            params["prop"] == "extracts" -> "200 OK" to extracts(params["titles"].orEmpty())
            else -> "400 Bad Request" to "{}"
        }
    }

    private fun find(title: String) = articles.firstOrNull { it.title == title }

    /** Titles that start with the query, then titles that hold it, then articles holding each word, most in the title first. */
    private fun openSearch(query: String, limit: Int): String {
        val words = query.split(' ', '　').filter { it.isNotBlank() }
        val hits = if (words.isEmpty()) emptyList() else (
            articles.filter { it.title.startsWith(query) } +
                articles.filter { query in it.title } +
                articles.filter { a -> words.all { it in a.title || it in a.text } }
                    .sortedByDescending { a -> words.count { it in a.title } }
            ).distinct().take(limit)
        return JSONArray().put(query)
            .put(JSONArray(hits.map { it.title }))
            .put(JSONArray(hits.map { it.firstParagraph }))
            .put(JSONArray(hits.map { "$url/wiki/${it.title}" }))
            .toString()
    }

    /** Articles within gsradius metres of gscoord, nearest first, at most gslimit. */
    private fun geoSearch(params: Map<String, String>): String {
        val (lat, lon) = params["gscoord"].orEmpty().split('|').map { it.toDouble() }
        val radius = params["gsradius"]?.toDoubleOrNull() ?: 10_000.0
        val limit = params["gslimit"]?.toIntOrNull() ?: 10
        val near = articles.map { it to distanceMetres(lat, lon, it.lat, it.lon) }
            .filter { it.second <= radius }
            .sortedBy { it.second }
            .take(limit)
        val results = JSONArray(near.map { (a, dist) ->
            JSONObject().put("pageid", a.pageId).put("title", a.title).put("lat", a.lat).put("lon", a.lon)
                .put("dist", Math.round(dist * 10) / 10.0)
        })
        return JSONObject().put("query", JSONObject().put("geosearch", results)).toString()
    }

    private fun extracts(title: String): String {
        val article = find(title)
        val page = if (article == null) {
            "-1" to JSONObject().put("title", title).put("missing", "")
        } else {
            article.pageId.toString() to JSONObject().put("pageid", article.pageId).put("title", article.title).put("extract", article.text)
        }
        return JSONObject().put("query", JSONObject().put("pages", JSONObject().put(page.first, page.second))).toString()
    }

    private fun distanceMetres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }
}
