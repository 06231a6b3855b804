// Stand-in for the OpenSubtitles XML-RPC API (api.opensubtitles.org/xml-rpc), which can't be
// reached from here. It answers LogIn, SearchSubtitles, DownloadSubtitles and LogOut on this
// machine from the .srt files in stubs/data/subtitles, filed as
// <imdb id without tt>/[s<season>e<episode>/]<language>/<file>, with each film's video size in
// movie-sizes.properties. The JDK's HTTP server does the HTTP, and aXMLRPC's own serializers read
// the calls and write the answers.
package stubs

import com.sun.net.httpserver.HttpServer
import de.timroes.axmlrpc.XMLUtil
import de.timroes.axmlrpc.serializer.SerializerHandler
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.Collections
import java.util.Properties
import java.util.UUID
import java.util.zip.GZIPOutputStream
import javax.xml.parsers.DocumentBuilderFactory

class OpenSubtitlesServer(private val folder: File) {
    private val tokens: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val languageNames = Properties().apply { File(folder, "languages.properties").reader().use { load(it) } }
    private val movieSizes = Properties().apply { File(folder, "movie-sizes.properties").reader().use { load(it) } }
    /** Every subtitle file, in a fixed order; a file's id is its place in it. */
    private val files = folder.walkTopDown().filter { it.isFile && it.parentFile != folder }.sortedBy { it.path }.toList()
    private val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
    private val serializer = SerializerHandler()
    private var server: HttpServer? = null

    val url get() = "http://127.0.0.1:$port/xml-rpc"

    init {
        start()
    }

    /** Serves on the same port again after stop. */
    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server!!.createContext("/xml-rpc") { exchange ->
            exchange.use {
                val call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it.requestBody).documentElement
                val method = call.getElementsByTagName("methodName").item(0).textContent.trim()
                val values = call.getElementsByTagName("param")
                val params = (0 until values.length).map { i -> serializer.deserialize(XMLUtil.getOnlyChildElement(values.item(i).childNodes)) }
                val answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param><value>" +
                        serializer.serialize(answer(method, params)) + "</value></param></params></methodResponse>"
                val bytes = answer.toByteArray(StandardCharsets.UTF_8)
                it.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
                it.sendResponseHeaders(200, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
        server!!.start()
    }

    fun stop() = server!!.stop(0)

    private fun answer(method: String, params: List<Any?>): Map<String, Any> = when (method) {
        "LogIn" -> if (refuseLogins) status("401 Unauthorized") else logIn()
        "LogOut" -> withToken(params[0]) { tokens.remove(it); status("200 OK") }
        "SearchSubtitles" -> withToken(params[0]) { search((params[1] as Array<*>).first() as Map<*, *>) }
        "DownloadSubtitles" -> withToken(params[0]) { download(params[1] as Array<*>) }
        else -> status("405 Method not allowed")
    }

    /** Ends every session, as the server does when tokens expire: the next call answers 401. */
    fun expireSessions() = tokens.clear()

    /** While set, LogIn answers 401, as it does to rejected credentials. */
    var refuseLogins = false

    private fun status(status: String) = hashMapOf<String, Any>("status" to status)

    private fun logIn() = status("200 OK").apply {
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        put("token", token)
    }

    private fun withToken(token: Any?, answer: (String) -> Map<String, Any>) =
        if (token is String && tokens.contains(token)) answer(token) else status("401 Unauthorized")

    private fun search(query: Map<*, *>): Map<String, Any> {
        val imdbId = query["imdbid"].toString().removePrefix("tt")
        val languages = query["sublanguageid"].toString().split(',')
        val episodeFolder = if (query.containsKey("season")) "s${query["season"]}e${query["episode"]}" else null
        val found = files.filter { file ->
            val parts = file.relativeTo(folder).invariantSeparatorsPath.split('/')
            parts[0] == imdbId && languages.contains(parts[parts.size - 2]) &&
                    (if (episodeFolder == null) parts.size == 3 else parts.size == 4 && parts[1] == episodeFolder)
        }
        // OpenSubtitles answers false, not an empty list, when nothing matches.
        return status("200 OK").apply { put("data", if (found.isEmpty()) false else found.map { entry(it, episodeFolder) }.toTypedArray()) }
    }

    private fun entry(file: File, episodeFolder: String?): Map<String, Any> {
        val id = files.indexOf(file).toString()
        val parts = file.relativeTo(folder).invariantSeparatorsPath.split('/')
        val language = parts[parts.size - 2]
        // "Title.CD2.srt" is the second of as many CDs as its folder has files named Title.CD<n>.
        val cd = Regex("""^(.*)\.CD(\d+)\.[^.]+$""").find(file.name)
        val cdCount = cd?.let { match -> file.parentFile.listFiles()!!.count { it.name.startsWith(match.groupValues[1] + ".CD") } } ?: 1
        val episode = episodeFolder?.let { Regex("""s(\d+)e(\d+)""").find(it)!!.groupValues }
        return hashMapOf(
            "IDSubtitle" to id,
            "IDSubtitleFile" to id,
            "SubFileName" to file.name,
            "SubFormat" to file.extension.lowercase(),
            "ISO639" to language.take(2),
            "LanguageName" to languageNames.getProperty(language, language),
            "SubActualCD" to (cd?.groupValues?.get(2) ?: "1"),
            "SubSumCD" to cdCount.toString(),
            "SubEncoding" to encodingOf(file.readBytes()),
            "MovieKind" to if (episode == null) "movie" else "episode",
            "IDMovieImdb" to parts[0],
            "MovieByteSize" to movieSizes.getProperty(parts[0], "0"),
            "SeriesSeason" to (episode?.get(1) ?: "0"),
            "SeriesEpisode" to (episode?.get(2) ?: "0"),
            "SubDownloadLink" to "${url.removeSuffix("/xml-rpc")}/download/$id.gz"
        )
    }

    /** UTF-8 when the bytes decode as UTF-8, else the Western single-byte encoding. */
    private fun encodingOf(bytes: ByteArray) = try {
        StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes))
        "UTF-8"
    } catch (e: CharacterCodingException) {
        "CP1252"
    }

    private fun download(ids: Array<*>) = status("200 OK").apply {
        val found = ids.filter { id -> id.toString().toIntOrNull() in files.indices }
        // As in search, no known id answers false.
        put("data", if (found.isEmpty()) false else found.map { id ->
            val zipped = ByteArrayOutputStream()
            GZIPOutputStream(zipped).use { it.write(files[id.toString().toInt()].readBytes()) }
            hashMapOf("idsubtitlefile" to id.toString(), "data" to Base64.getEncoder().encodeToString(zipped.toByteArray()))
        }.toTypedArray())
    }
}
