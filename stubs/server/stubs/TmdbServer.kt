// Stand-in for TMDB's JSON API (api.themoviedb.org/3), which can't be reached from here. It serves
// search/multi, tv/{id}, tv/{id}/season/{n} and {movie,tv}/{id}/external_ids on this machine,
// computed from the catalogue in stubs/data/tmdb.json. The JDK's HTTP server does the HTTP.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Answers each request from the catalogue without checking an api_key, where TMDB refuses a call
 * without one with 401, and reads no parameter but query: a search returns every hit in one page,
 * with no total_pages, matched by case-folded substring and ranked only by whether the title
 * starts with the query. Series details carry only id, name, the season and episode counts and the
 * seasons list. An unknown path or id, and every failure forced through failWithStatus, gets a
 * body holding only status_message, while TMDB also sends status_code and success.
 */
class TmdbServer(catalogue: File) {
    private val gson = Gson()
    private val data = gson.fromJson(catalogue.readText(), JsonObject::class.java)
    private val movies = data.getAsJsonArray("movies").map { it.asJsonObject }
    private val series = data.getAsJsonArray("tv").map { it.asJsonObject }
    private val people = data.getAsJsonArray("people").map { it.asJsonObject }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Set to make every request fail with this HTTP status, as a failing server does. */
    @Volatile var failWithStatus: Int? = null

    /** Set to answer this late, as a loaded server does. */
    @Volatile var delayMillis = 0L

    val url get() = "http://127.0.0.1:${server.address.port}/3/"

    init {
        server.createContext("/3/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        Thread.sleep(delayMillis)
        val path = exchange.requestURI.path.removePrefix("/3/").trimEnd('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body: JsonElement? = if (failWithStatus != null) null else when {
            path == listOf("search", "multi") -> search(query["query"].orEmpty())
            path.size == 2 && path[0] == "tv" -> find(series, path[1])?.let(::seriesDetails)
            path.size == 4 && path[0] == "tv" && path[2] == "season" ->
                find(series, path[1])?.let { seasonOf(it, path[3]) }?.let(::seasonDetails)
            path.size == 3 && path[2] == "external_ids" && path[0] == "movie" -> find(movies, path[1])?.let(::externalIds)
            path.size == 3 && path[2] == "external_ids" && path[0] == "tv" -> find(series, path[1])?.let(::externalIds)
            else -> null
        }
        val status = failWithStatus ?: if (body == null) 404 else 200
        val text = gson.toJson(body ?: JsonObject().apply {
            addProperty("status_message", "The resource you requested could not be found.")
        }).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(status, text.size.toLong())
        exchange.responseBody.write(text)
    }

    private fun find(items: List<JsonObject>, id: String) = items.firstOrNull { it.get("id").asString == id }

    private fun title(item: JsonObject) = (item.get("title") ?: item.get("name")).asString

    /** Titles that contain the query, those that start with it first, as TMDB orders by relevance. */
    private fun search(query: String): JsonObject {
        val words = query.trim().lowercase()
        val hits = (movies.map { "movie" to it } + series.map { "tv" to it } + people.map { "person" to it })
                .filter { words.isNotEmpty() && title(it.second).lowercase().contains(words) }
                .sortedBy { if (title(it.second).lowercase().startsWith(words)) 0 else 1 }
        val results = JsonArray()
        hits.forEach { (type, item) -> results.add(result(type, item)) }
        return JsonObject().apply {
            addProperty("page", 1)
            add("results", results)
            addProperty("total_results", results.size())
        }
    }

    private fun result(type: String, item: JsonObject): JsonObject {
        val result = JsonObject()
        result.addProperty("media_type", type)
        for (key in listOf("id", "title", "name", "release_date", "first_air_date", "overview", "vote_average", "poster_path", "backdrop_path")) {
            item.get(key)?.let { result.add(key, it) }
        }
        if (type == "person") {
            val knownFor = JsonArray()
            for (reference in item.getAsJsonArray("known_for").map { it.asJsonObject }) {
                val mediaType = reference.get("media_type").asString
                find(if (mediaType == "movie") movies else series, reference.get("id").asString)?.let { knownFor.add(result(mediaType, it)) }
            }
            result.add("known_for", knownFor)
        }
        return result
    }

    private fun seasons(item: JsonObject) = item.getAsJsonArray("seasons").map { it.asJsonObject }

    private fun seasonOf(item: JsonObject, number: String) = seasons(item).firstOrNull { it.get("season_number").asString == number }

    private fun seriesDetails(item: JsonObject) = JsonObject().apply {
        add("id", item.get("id"))
        add("name", item.get("name"))
        val list = JsonArray()
        seasons(item).forEach { season ->
            list.add(JsonObject().apply {
                add("id", season.get("id"))
                add("season_number", season.get("season_number"))
                addProperty("episode_count", season.getAsJsonArray("episodes").size())
            })
        }
        addProperty("number_of_seasons", list.size())
        addProperty("number_of_episodes", seasons(item).sumOf { it.getAsJsonArray("episodes").size() })
        add("seasons", list)
    }

    private fun seasonDetails(season: JsonObject) = JsonObject().apply {
        add("id", season.get("id"))
        add("season_number", season.get("season_number"))
        val episodes = JsonArray()
        season.getAsJsonArray("episodes").forEach { episode ->
            episodes.add(episode.deepCopy().asJsonObject.apply { add("season_number", season.get("season_number")) })
        }
        add("episodes", episodes)
    }

    private fun externalIds(item: JsonObject) = JsonObject().apply {
        add("id", item.get("id"))
        add("imdb_id", item.get("imdb_id"))
    }
}
