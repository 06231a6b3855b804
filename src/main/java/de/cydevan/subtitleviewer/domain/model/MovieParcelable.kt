/*
 * Lets a Movie travel through an Android Parcel by writing and reading its fields in one fixed
 * order. write and read share an IdentityCollection. The first time an instance is met, a fresh id
 * is followed by its fields. Later occurrences write only the id, and read turns that id back into
 * the same object. CREATOR rebuilds the wrapper through read, and writeToParcel calls write with a
 * new collection each time.
 */
package de.cydevan.subtitleviewer.domain.model

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

open class `Movie$$Parcelable`(
        private val movie: Movie?
) : Parcelable, ParcelWrapper<Movie> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // movie!! throws when the wrapper was built around null, even though getParcel can still
        // hand that null back.
        write(movie!!, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): Movie? = movie

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Movie$$Parcelable`> = object : Parcelable.Creator<`Movie$$Parcelable`> {

            override fun createFromParcel(source: Parcel): `Movie$$Parcelable` {
                return `Movie$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Movie$$Parcelable`?> {
                return arrayOfNulls(size)
            }

        }

        @JvmStatic
        fun write(movie: Movie, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey gives -1 for an instance not yet recorded. Any other key means this movie was
            // already written into this parcel, so only its id goes out.
            val key = identityMap.getKey(movie)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(identityMap.put(movie))
                parcel.writeString(movie.imdbId)
                val tmdbId = movie.tmdbId
                // -1 marks a missing id, 1 a present one followed by its value
                if (tmdbId == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(tmdbId)
                }
                parcel.writeString(movie.name)
                parcel.writeString(movie.plot)
                parcel.writeString(movie.rating)
                parcel.writeString(movie.year)
                parcel.writeString(movie.posterUrl)
                parcel.writeString(movie.runtime)
                parcel.writeString(movie.bannerUrl)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Movie {
            val identity = parcel.readInt()
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    // The id is still reserved, which means a movie is being referenced while its
                    // own constructor arguments are still being read, so reading cannot go on.
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get(identity) as Movie
            }
            val reservation = identityMap.reserve()
            val imdbId = parcel.readString()
            // Mirrors the marker written by write. A negative int gives null without reading
            // further, and otherwise the next int is the id. For example, the ints 1, 42 yield 42.
            val tmdbId = if (parcel.readInt() < 0) null else parcel.readInt()
            val name = parcel.readString()
            val plot = parcel.readString()
            val rating = parcel.readString()
            val year = parcel.readString()
            val posterUrl = parcel.readString()
            val runtime = parcel.readString()
            val bannerUrl = parcel.readString()
            // plot, rating and year must have been written non-null, because the !! throws
            // otherwise.
            val movie = Movie(imdbId, tmdbId, name, plot!!, rating!!, year!!, posterUrl, runtime, bannerUrl)
            // Both the reserved slot and the id read from the parcel now map to this movie, so
            // repeats of that id later in the parcel return it from the lookup above.
            identityMap.put(reservation, movie)
            identityMap.put(identity, movie)
            return movie
        }
    }
}
