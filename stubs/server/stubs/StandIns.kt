// Starts the stand-in servers (TmdbServer, OpenSubtitlesServer) once on this machine, and points
// the app's clients at them through the system properties they read.
package stubs

import java.io.File

object StandIns {
    val data = File("stubs/data")
    val tmdb by lazy { TmdbServer(File(data, "tmdb.json")) }
    val openSubtitles by lazy { OpenSubtitlesServer(File(data, "subtitles")) }

    fun start() {
        System.setProperty("tmdb.url", tmdb.url)
        System.setProperty("opensubtitles.url", openSubtitles.url)
    }
}
