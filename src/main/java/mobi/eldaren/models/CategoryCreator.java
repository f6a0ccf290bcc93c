/*
 * Supplies Category.CREATOR: createFromParcel reaches Category's Parcel constructor through
 * readCategory, and newArray returns a Category array of the given size whose slots start as null.
 */
package mobi.eldaren.models;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator implements Parcelable.Creator {
    public CategoryCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return this.readCategory(source);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newCategoryArray(size);
    }

    public Category readCategory(Parcel in) {
        return new Category(in);
    }

    public Category[] newCategoryArray(int size) {
        return new Category[size];
    }
}
