package de.cydevan.subtitleviewer.network.model.OpenSubtitles

import com.google.gson.annotations.SerializedName

/**
 * Year, season, episode and fps arrive as strings and stay unparsed; only the CD counts and byte
 * size are numbers, and those default to 0 when absent.
 */
class Subtitle {
    @SerializedName("IDSubtitle")
    val openSubtitlesId: String? = null

    @SerializedName("MovieName")
    val name: String? = null

    @SerializedName("MovieNameEng")
    val englishName: String? = null

    @SerializedName("SubFileName")
    val fileName: String? = null

    @SerializedName("SubAddDate")
    val dateAdded: String? = null

    @SerializedName("ISO639")
    val languageIso639: String? = null

    @SerializedName("LanguageName")
    val languageName: String? = null

    @SerializedName("MovieYear")
    val year: String? = null

    @SerializedName("SubDownloadLink")
    val downloadLink: String? = null

    @SerializedName("SubFormat")
    val format: String? = null

    @SerializedName("SeriesSeason")
    val season: String? = null

    @SerializedName("SeriesEpisode")
    val episode: String? = null

    @SerializedName("MovieFPS")
    val fps: String? = null

    @SerializedName("SubtitlesLink")
    val openSubtitlesLink: String? = null

    @SerializedName("MovieKind")
    val type: String? = null

    @SerializedName("SeriesIMDBParent")
    val imdbSeriesId: String? = null  // IMDB Id for the series

    @SerializedName("IDSubtitleFile")
    val fileId: String? = null

    @SerializedName("MovieHash")
    val hash: String? = null

    @SerializedName("IDMovieImdb")
    val imdbId: String? = null  // IMDB Id for the movie/episode

    @SerializedName("SubActualCD")
    val cd: Int = 0

    @SerializedName("SubSumCD")
    val totalCDs: Int = 0

    /**
     * A Long, since video files are often larger than Int.MAX_VALUE (2,147,483,647 bytes).
     */
    @SerializedName("MovieByteSize")
    val sizeInBytes: Long = 0

    @SerializedName("SubEncoding")
    val encoding: String? = null
}
