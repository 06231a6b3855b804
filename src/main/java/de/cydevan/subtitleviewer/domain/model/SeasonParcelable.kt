/*
 * Carries a Season through an Android Parcel with the same identity scheme as the movie wrapper:
 * an id comes before the fields the first time and stands alone on repeats. Unlike Movie, a Season
 * is created empty and then filled by InjectionUtil. So read must take the three ints in the order
 * number, tmdbId, episodeCount, which is the order write emits them.
 */
package de.cydevan.subtitleviewer.domain.model

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

open class `Season$$Parcelable`(
        private val season: Season?
) : Parcelable, ParcelWrapper<Season> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(season!!, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): Season? = season

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Season$$Parcelable`> = object : Parcelable.Creator<`Season$$Parcelable`> {

            override fun createFromParcel(source: Parcel): `Season$$Parcelable` {
                return `Season$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Season$$Parcelable`?> {
                return arrayOfNulls(size)
            }

        }

        @JvmStatic
        fun write(season: Season, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val key = identityMap.getKey(season)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(identityMap.put(season))
                // Fields are accessed by name through reflection
                parcel.writeInt(InjectionUtil.getField(Int::class.java, Season::class.java, season, "number"))
                // Renaming a property in Season breaks these string names at run time rather than
                // at compile time.
                parcel.writeInt(InjectionUtil.getField(Int::class.java, Season::class.java, season, "tmdbId"))
                parcel.writeInt(InjectionUtil.getField(Int::class.java, Season::class.java, season, "episodeCount"))
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Season {
            val identity = parcel.readInt()
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get(identity) as Season
            }
            val reservation = identityMap.reserve()
            val season = Season()
            // The empty season is registered under the reservation before its fields are read,
            // since the instance exists before its values do.
            identityMap.put(reservation, season)
            // Swapping any two of these reads would silently put values into the wrong fields,
            // because all three are plain ints.
            InjectionUtil.setField(Season::class.java, season, "number", parcel.readInt())
            InjectionUtil.setField(Season::class.java, season, "tmdbId", parcel.readInt())
            InjectionUtil.setField(Season::class.java, season, "episodeCount", parcel.readInt())
            // Only now does the id from the parcel map to the season, so later repeats in the same
            // parcel resolve to this instance.
            identityMap.put(identity, season)
            return season
        }
    }
}
