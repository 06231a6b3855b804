/*
 * Lets a Suggestion travel through an Android Parcel by writing and reading its twelve fields in
 * one fixed order. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to
 * the static write and read. Those methods share the collection as an id table: a Suggestion
 * already seen in the same parcel is written as its id alone and read back as that same object.
 * read must take the fields in exactly the order write emits them.
 */
package de.cydevan.subtitleviewer.domain.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Suggestion$$Parcelable`(private val suggestion: Suggestion?) : Parcelable, ParcelWrapper<Suggestion> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A wrapper built around a null Suggestion cannot be written, because !! throws here.
        write(suggestion!!, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Suggestion? {
        return suggestion
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Suggestion$$Parcelable`> = object : Parcelable.Creator<`Suggestion$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `Suggestion$$Parcelable` {
                return `Suggestion$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Suggestion$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(
            suggestion: Suggestion,
            dest: Parcel,
            parcelFlags: Int,
            identityCollection: IdentityCollection
        ) {
            // A result other than -1 means this instance was already written into the parcel, so
            // only its id is emitted as a back-reference.
            val suggestionId = identityCollection.getKey(suggestion)
            if (suggestionId != -1) {
                dest.writeInt(suggestionId)
                return
            }
            val newSuggestionId = identityCollection.put(suggestion)
            dest.writeInt(newSuggestionId)
            // The type is stored by its constant name, so read depends on those names matching
            // Suggestion.Type.
            dest.writeString(suggestion.type.name)
            dest.writeString(suggestion.imdbId)
            // tmdbId is stored as a flag and then a value: 1 followed by the id when it is
            // present, and -1 alone when it is null. For example, 7 becomes 1, 7.
            if (suggestion.tmdbId != null) {
                dest.writeInt(1)
                dest.writeInt(suggestion.tmdbId!!)
            } else {
                dest.writeInt(-1)
            }
            dest.writeString(suggestion.name)
            dest.writeString(suggestion.year)
            dest.writeString(suggestion.posterUrl)
            dest.writeString(suggestion.plot)
            dest.writeString(suggestion.rating)
            dest.writeString(suggestion.runtime)
            dest.writeString(suggestion.posterThumbnailUrl)
            dest.writeString(suggestion.bannerUrl)
            // relevance is written last, so read must also take it last.
            dest.writeInt(suggestion.relevance)
        }

        @JvmStatic
        fun read(source: Parcel, identityCollection: IdentityCollection): Suggestion {
            val existingSuggestionId = source.readInt()
            val existing = identityCollection.containsKey(existingSuggestionId)
            if (existing) {
                // A reserved id marks an instance that is still under construction. Meeting it
                // again means a cycle, which constructor-based creation cannot resolve.
                if (identityCollection.isReserved(existingSuggestionId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityCollection.get(existingSuggestionId) as Suggestion
                }
            }
            // The slot is reserved before the fields are read, so that a nested reference back to
            // this Suggestion is caught as a loop.
            val reservationId = identityCollection.reserve()
            // Throws if the stored name is null, because of !!, or if the name is not a Type
            // constant, because of valueOf.
            val type = Suggestion.Type.valueOf(source.readString()!!)
            val imdbId = source.readString()
            // The second readInt runs only when the flag is non-negative, which matches the
            // 1-then-value or -1-alone encoding in write.
            val tmdbId = if (source.readInt() < 0) null else source.readInt()
            val name = source.readString()
            val year = source.readString()
            val posterUrl = source.readString()
            val plot = source.readString()
            val rating = source.readString()
            val runtime = source.readString()
            val posterThumbnailUrl = source.readString()
            val bannerUrl = source.readString()
            val relevance = source.readInt()
            // name, year, plot and rating must have been written as non-null, because !! throws on
            // a null read back here.
            val suggestion = Suggestion(
                type,
                imdbId,
                tmdbId,
                name!!,
                year!!,
                posterUrl,
                plot!!,
                rating!!,
                runtime,
                posterThumbnailUrl,
                bannerUrl,
                relevance
            )
            // The instance is registered under both the reserved slot and the id from the stream,
            // so any later back-reference returns this object.
            identityCollection.put(reservationId, suggestion)
            identityCollection.put(existingSuggestionId, suggestion)
            return suggestion
        }
    }
}
