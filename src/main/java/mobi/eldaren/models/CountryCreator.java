/*
 * Works as Country.CREATOR: createFromParcel reaches the Parcel constructor through readCountry,
 * and newArray hands back a Country array of the given size, all slots null.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class CountryCreator implements Parcelable.Creator {
    public CountryCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readCountry(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newCountryArray(size);
    }

    public Country readCountry(Parcel in) {
        return new Country(in);
    }

    public Country[] newCountryArray(int size) {
        return new Country[size];
    }
}
