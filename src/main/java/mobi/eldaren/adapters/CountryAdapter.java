/*
 * Lists countries with their name and calling code, and implements SectionIndexer so a fast
 * scroller can jump by first letter. setList stores the list, then computes the section start
 * positions, and then the labels from those positions. A new section starts wherever the first
 * character changes, so the list must be sorted by name for each letter to appear once: unsorted
 * input repeats labels. clearList empties the data and both section arrays together.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.eldaren.R;
import mobi.eldaren.models.Country;
import mobi.eldaren.models.CountryList;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private CountryList countries;

    private int[] sectionPositions;
    private Character[] sectionLabels;

    public CountryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.countries = new CountryList();
        this.sectionPositions = new int[0];
        this.sectionLabels = new Character[0];
    }

    public void setList(CountryList list) {
        this.countries = list;
        // Must run before computeSectionLabels, because that method reads this.sectionPositions.
        this.sectionPositions = computeSectionPositions();
        this.sectionLabels = computeSectionLabels();
        this.notifyDataSetChanged();
    }

    public void clearList() {
        // Clears the same list object that was passed to setList, so the caller's list is emptied
        // as well.
        this.countries.clear();
        this.sectionPositions = new int[0];
        this.sectionLabels = new Character[0];
        this.notifyDataSetInvalidated();
    }

    // Positions where the first letter of the country name changes
    private int[] computeSectionPositions() {
        // Every name must have at least one character, because charAt(0) is read for each. For
        // Albania, Algeria, Belgium, Brazil, Chile the positions are [0,2,4].
        if (countries.isEmpty()) {
            return new int[0];
        }
        ArrayList<Integer> sectionPositionIndexes = new ArrayList<>();
        char sectionChar = countries.get(0).name.charAt(0);
        sectionPositionIndexes.add(0);

        for (int i = 1; i < countries.size(); i++) {
            if (countries.get(i).name.charAt(0) != sectionChar) {
                sectionChar = countries.get(i).name.charAt(0);
                sectionPositionIndexes.add(i);
            }
        }

        int[] sectionPositions = new int[sectionPositionIndexes.size()];
        for (int i = 0; i < sectionPositionIndexes.size(); i++) {
            sectionPositions[i] = sectionPositionIndexes.get(i);
        }

        return sectionPositions;
    }

    private Character[] computeSectionLabels() {
        // One label per section start, in the same order: [0,2,4] gives A, B, C for the example
        // above.
        final Character[] sectionLabels = new Character[this.sectionPositions.length];

        for (int i = 0; i < this.sectionPositions.length; i++) {
            sectionLabels[i] = countries.get(this.sectionPositions[i]).name.charAt(0);
        }

        return sectionLabels;
    }

    @Override
    public int getCount() {
        return this.countries.size();
    }

    @Override
    public Country getItem(int position) {
        return this.countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CountryViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CountryViewHolder();
            convertView = inflater.inflate(R.layout.country_item, viewGroup, false);

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (CountryViewHolder) convertView.getTag();

        viewHolder.title.setText(countries.get(position).name);
        viewHolder.subtitle.setText(countries.get(position).callingCode);

        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes are clamped: with three sections, index 5 maps to 2 and -1 maps to
        // 0.
        if (sectionIndex >= this.sectionPositions.length) {
            sectionIndex = this.sectionPositions.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        return this.sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section starting at or before the position: with starts [0,2,4],
        // position 3 stops at i=2 and returns 1, and position 4 matches nothing and returns 2.
        for (int i = 0; i < this.sectionPositions.length; i++) {
            if (position < this.sectionPositions[i]) {
                return i - 1;
            }
        }
        return this.sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the held array itself, not a copy.
        return sectionLabels;
    }
}
