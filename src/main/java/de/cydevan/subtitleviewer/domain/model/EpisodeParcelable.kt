/*
 * Converts an Episode to and from an Android Parcel. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and pass it to the static write and read, and the nested series gets the same
 * collection through Series$$Parcelable. The collection maps each object to an int key, so an
 * object met twice is written in full once and after that as its key alone. On reading, that key
 * resolves to the instance already built. A key that is reserved but not yet filled belongs to an
 * instance still being read, and meeting it again aborts with ParcelerRuntimeException.
 */
package de.cydevan.subtitleviewer.domain.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps an Episode for Android parceling; read must consume fields in exactly the order write
 * emits them. The series goes through `Series$$Parcelable`, in the same identity collection.
 */
class `Episode$$Parcelable`(private val episode: Episode?) : Parcelable, ParcelWrapper<Episode> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Throws if the wrapper holds null. Each top-level write begins with an empty collection,
        // so keys only have meaning within this one parcel.
        write(episode!!, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Episode? {
        return episode
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Episode$$Parcelable`> =
            object : Parcelable.Creator<`Episode$$Parcelable`> {
                override fun createFromParcel(source: Parcel): `Episode$$Parcelable` {
                    return `Episode$$Parcelable`(read(source, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`Episode$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun write(episode: Episode, dest: Parcel, parcelFlags: Int, identityCollection: IdentityCollection) {
            // A key of -1 means this episode has not been written to this parcel yet. A known
            // episode is written as its key only, and read then returns the same instance for it.
            val episodeId = identityCollection.getKey(episode)
            if (episodeId != -1) {
                dest.writeInt(episodeId)
                return
            }
            dest.writeInt(identityCollection.put(episode))
            dest.writeString(episode.imdbId)
            // Nullable ids and the series go as a flag, 1 present or -1 absent, followed by the
            // value only when present.
            if (episode.tmdbId != null) {
                dest.writeInt(1)
                dest.writeInt(episode.tmdbId!!)
            } else {
                dest.writeInt(-1)
            }
            dest.writeString(episode.name)
            dest.writeString(episode.plot)
            dest.writeString(episode.rating)
            dest.writeString(episode.year)
            dest.writeString(episode.posterUrl)
            dest.writeInt(episode.number)
            dest.writeInt(episode.seasonNumber)
            val series = episode.series
            if (series != null) {
                dest.writeInt(1)
                `Series$$Parcelable`.write(series, dest, parcelFlags, identityCollection)
            } else {
                dest.writeInt(-1)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityCollection: IdentityCollection): Episode {
            val existingEpisodeId = source.readInt()
            if (identityCollection.containsKey(existingEpisodeId)) {
                if (identityCollection.isReserved(existingEpisodeId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityCollection.get(existingEpisodeId) as Episode
                }
            }
            // Reserving marks a slot as being built. It is filled with the finished episode only
            // after the nested series has been read.
            val reservationId = identityCollection.reserve()
            val imdbId = source.readString()
            val tmdbId = if (source.readInt() < 0) null else source.readInt()
            // Kotlin evaluates arguments left to right, so the five strings and two ints come off
            // the parcel in write's order: name, plot, rating, year, posterUrl, number,
            // seasonNumber.
            val episode = Episode(
                tmdbId,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt()
            )
            // imdbId is set after construction because Episode's constructor passes null for it,
            // while write still stores whatever the field holds.
            episode.imdbId = imdbId
            // A flag of 1 means a series follows. A flag of -1 skips it and leaves series null.
            if (source.readInt() >= 0) {
                episode.series = `Series$$Parcelable`.read(source, identityCollection)
            }
            // The episode is stored under the reserved slot and under the key read from the
            // parcel, so any later reference to that key returns this very instance.
            identityCollection.put(reservationId, episode)
            identityCollection.put(existingEpisodeId, episode)
            return episode
        }
    }
}
