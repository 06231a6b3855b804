/*
 * Lets a Series travel through an Android Parcel by writing and reading its fields in one fixed
 * order. writeToParcel and CREATOR each start a fresh IdentityCollection and hand it to the static
 * write and read. Those methods use the collection as an id table: an instance already seen in the
 * same parcel is written as its id alone, and on reading that id resolves back to the same object.
 * read must take the fields in exactly the order write puts them, or every later value shifts.
 */
package de.cydevan.subtitleviewer.domain.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Series$$Parcelable`(private val series: Series?) : Parcelable, ParcelWrapper<Series> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A wrapper holding a null Series cannot be written, because !! throws here.
        write(series!!, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Series? {
        return series
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Series$$Parcelable`> =
            object : Parcelable.Creator<`Series$$Parcelable`> {
                override fun createFromParcel(source: Parcel): `Series$$Parcelable` {
                    return `Series$$Parcelable`(read(source, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`Series$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun write(series: Series, dest: Parcel, parcelFlags: Int, identityCollection: IdentityCollection) {
            // getKey returns -1 for an instance not yet in this collection. Any other value means
            // the Series was written earlier in the same parcel, so only its id goes out as a
            // back-reference.
            val seriesId = identityCollection.getKey(series)
            if (seriesId != -1) {
                dest.writeInt(seriesId)
                return
            }
            val newSeriesId = identityCollection.put(series)
            dest.writeInt(newSeriesId)
            dest.writeString(series.imdbId)
            // tmdbId is stored as a flag and then a value: 1 followed by the id when it is
            // present, and -1 alone when it is null. For example, 42 becomes 1, 42.
            if (series.tmdbId != null) {
                dest.writeInt(1)
                dest.writeInt(series.tmdbId!!)
            } else {
                dest.writeInt(-1)
            }
            dest.writeString(series.name)
            dest.writeString(series.plot)
            dest.writeString(series.rating)
            dest.writeString(series.year)
            dest.writeString(series.posterUrl)
            dest.writeString(series.runtime)
            dest.writeString(series.bannerUrl)
        }

        @JvmStatic
        fun read(source: Parcel, identityCollection: IdentityCollection): Series {
            val existingSeriesId = source.readInt()
            val existing = identityCollection.containsKey(existingSeriesId)
            if (existing) {
                // A reserved id belongs to an instance that is still being built. A reference to
                // it means a cycle, which constructor-based creation cannot resolve.
                if (identityCollection.isReserved(existingSeriesId)) {
                     throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityCollection.get(existingSeriesId) as Series
                }
            }
            // The slot is reserved before the fields are read, so that a nested reference back to
            // this object is caught by the isReserved check.
            val reservationId = identityCollection.reserve()
            val imdbId = source.readString()
            // The flag is read first, and the second readInt runs only when the flag is
            // non-negative, which mirrors how write emits -1 or 1 followed by the value.
            val tmdbId = if (source.readInt() < 0) null else source.readInt()
            val name = source.readString()
            val plot = source.readString()
            val rating = source.readString()
            val year = source.readString()
            val posterUrl = source.readString()
            val runtime = source.readString()
            val bannerUrl = source.readString()
            // plot, rating and year must have been written as non-null, because !! throws on a
            // null read back here.
            val series = Series(
                imdbId,
                tmdbId,
                name,
                plot!!,
                rating!!,
                year!!,
                posterUrl,
                runtime,
                bannerUrl
            )
            // The instance is stored under both the reserved slot and the id from the stream, so
            // later back-references resolve to this same object.
            identityCollection.put(reservationId, series)
            identityCollection.put(existingSeriesId, series)
            return series
        }
    }
}
