/*
 * Describes a country by string id, name, calling code, region code and language code, and
 * supports Parcel transport, Java serialization and natural ordering by name. CountryCreator
 * rebuilds instances through the package-private Parcel constructor.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Country implements Parcelable, Serializable, Comparable<Country> {
    private static final long serialVersionUID = -1118210208817417247L;
    /**
     * Unlike the other models here, CREATOR is declared before the fields; static order does not
     * affect the instance fields it later reads.
     */
    public static final Creator<Country> CREATOR = new CountryCreator();
    public String id;
    public String name;
    public String callingCode;
    public String regionCode;
    public String languageCode;

    public Country() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.callingCode);
        dest.writeString(this.regionCode);
        dest.writeString(this.languageCode);
    }

    /**
     * Reads id, name, callingCode, regionCode and languageCode in the order writeToParcel writes
     * them.
     */
    Country(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.callingCode = in.readString();
        this.regionCode = in.readString();
        this.languageCode = in.readString();
    }

    @Override
    public int compareTo(Country another) {
        // Uses case-sensitive String.compareTo, so "Zambia" sorts before "albania" because
        // uppercase letters have lower char values; the codes and id are ignored.
        return name.compareTo(another.name);
    }
}
