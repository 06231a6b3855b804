/*
 * Gson model of one movie's image catalogue, with each artwork kind in its own nullable list of
 * image entries. A kind missing from the response stays null, not empty. The nested entry type
 * orders itself by likes, so a sorted list puts the most liked image first.
 */
package de.cydevan.subtitleviewer.network.model

import com.google.gson.annotations.SerializedName

class FanartTVMovie {
    @SerializedName("name")
    val name: String? = null

    @SerializedName("imdb_id")
    val imdbId: String? = null

    @SerializedName("tmdb_id")
    val tmdbId: String? = null

    @SerializedName("hdmovielogo")
    val logoHDs: List<FanartTvImageObject>? = null

    @SerializedName("movielogo")
    val logos: List<FanartTvImageObject>? = null

    @SerializedName("movieart")
    val arts: List<FanartTvImageObject>? = null

    @SerializedName("movieposter")
    val posters: List<FanartTvImageObject>? = null

    @SerializedName("moviebackground")
    val backgrounds: List<FanartTvImageObject>? = null

    @SerializedName("moviebanner")
    val banners: List<FanartTvImageObject>? = null

    @SerializedName("hdmovieclearart")
    val clearArts: List<FanartTvImageObject>? = null

    @SerializedName("moviethumb")
    val thumbs: List<FanartTvImageObject>? = null

    class FanartTvImageObject : Comparable<FanartTvImageObject> {
        @SerializedName("id")
        private val id: String? = null

        @SerializedName("url")
        val url: String? = null

        @SerializedName("likes")
        val likes: Int = 0

        @SerializedName("lang")
        val language: String? = null

        // Sorts by likes, most liked first
        override fun compareTo(that: FanartTvImageObject): Int {
            // The order is reversed. With likes of 12 and 5, the 12 entry returns -1 and sorts
            // ahead. An entry whose likes stay at the default 0 sinks towards the end, and equal
            // likes compare as 0.
            return if (this.likes > that.likes) {
                -1
            } else if (this.likes < that.likes) {
                1
            } else {
                0
            }
        }
    }
}
