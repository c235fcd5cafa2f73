/*
 * Lists one level of an information tree and lets the user narrow the list by tags. onCreate loads
 * every tag on this level into mTags. The loader queries the tag view grouped by entry id, joins
 * each entry's distinct tag titles, counts its distinct children, and limits rows to
 * mFilterItemIds when a filter is set. A row with children opens another InformationMainFragment;
 * any other row opens InformationContentFragment. The tags menu item passes mTags and the OR/AND
 * mode to InformationDialogTagsFragment. onActivityResult uses the dialog's result to rebuild the
 * id filter and restart the loader.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.AppSchema2.InformationWithTags2;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.CursorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * One level of an information tree, with its tags and the count of child entries;
 * the list can be filtered by tags (any or all of the checked ones).
 */
public class InformationMainFragment extends BaseGadgetListFragment {

    /**
     * GROUP_CONCAT joins with commas, and REPLACE widens each comma to a comma and a space, so
     * "red,blue" becomes "red, blue".
     */
    private static final String TAGS = "REPLACE(GROUP_CONCAT(DISTINCT Tags_title), ',', ', ')";
    /**
     * The expression text is also the name of the result column, so getChildFragment reads the
     * count by passing this same string. DISTINCT makes a child that appears on several rows count
     * once.
     */
    private static final String COUNT = "COUNT(DISTINCT children_count__id)";
    /**
     * Columns for the list adapter: id, photo, title, joined tags and child count.
     */
    private static final String[] PROJECTION = {
            InformationWithTags2.InformationItem.ID,
            InformationWithTags2.InformationItem.PHOTO_LARGE,
            InformationWithTags2.InformationItem.TITLE,
            TAGS,
            COUNT
    };
    private static final int REQUEST_CODE_TAGS = 1;
    /**
     * The dialog's result is handled only when it carries this result code.
     */
    private static final int RESULT_CODE_TAGS = 101;

    /**
     * Keys run 0..n-1 in tag name order, as built by loadTags.
     */
    private SparseArray<TagInfoHolder> mTags = new SparseArray<>();
    /**
     * true means OR across checked tags and false means AND. The mode is kept between dialog
     * openings and defaults to OR.
     */
    private boolean mOrAnd = true;
    /**
     * null means no filter. An empty set yields IN (), which SQLite treats as matching no row.
     */
    private Set<Integer> mFilterItemIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query runs synchronously, so mTags is filled before onCreateOptionsMenu checks it.
        loadTags();
    }

    // one holder per tag name, with the entries of this level that carry it, keyed 0..n-1
    private void loadTags() {
        // The IS NOT NULL test drops entries without a tag. Sorting by tag name groups the rows of
        // each name and fixes the order of the keys built below.
        Cursor cursor = getActivity().getContentResolver().query(AppProvider.contentUri("information_with_tags_view"),
                new String[]{InformationWithTags2.InformationItem.ID, InformationWithTags2.Tags.ID, InformationWithTags2.Tags.TAG},
                InformationWithTags2.InformationItem.PARENT_ID + " = ? AND " + InformationWithTags2.Tags.ID + " IS NOT NULL",
                new String[]{String.valueOf(getParentId())}, InformationWithTags2.Tags.TAG);
        LinkedHashMap<String, TagInfoHolder> holders = new LinkedHashMap<>();
        Set<Integer> tagIds = new HashSet<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int tagId = CursorUtils.getInt(cursor, InformationWithTags2.Tags.ID);
                // A tag id seen before is skipped, so each tag id adds one (entry, tag) pair. Two
                // tag ids sharing a name go into one holder; for example, ids 3 and 8, both named
                // "Park", give one holder with two pairs.
                if (tagIds.add(tagId)) {
                    String name = CursorUtils.getString(cursor, InformationWithTags2.Tags.TAG);
                    TagInfoHolder holder = holders.get(name);
                    if (holder == null) {
                        holder = new TagInfoHolder(name);
                        holders.put(name, holder);
                    }
                    // itemId and tagId are parallel lists: index j pairs an entry with the tag id
                    // that linked it.
                    holder.itemId.add(CursorUtils.getInt(cursor, InformationWithTags2.InformationItem.ID));
                    holder.tagId.add(tagId);
                }
            }
            cursor.close();
        }
        // Clearing first lets a repeated call rebuild the keys starting from 0.
        mTags.clear();
        for (TagInfoHolder holder : holders.values()) {
            // size() before the put gives the next free key, so the keys are 0, 1, 2 and so on, in
            // tag name order.
            mTags.put(mTags.size(), holder);
        }
    }

    @Override
    protected CursorAdapter getMainAdapter(Cursor data) {
        return new InformationMainFragmentAdapter(getActivity(), data);
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        return mFilterItemIds == null;
    }

    @Override
    public Uri getContentUri() {
        // Grouping by entry id merges the view's rows into one row per entry, so the aggregates in
        // PROJECTION are computed per entry.
        return AppProvider.contentUriGroupBy("information_with_tags_view", InformationWithTags2.InformationItem.ID);
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        String selection = InformationWithTags2.InformationItem.PARENT_ID + " = ?";
        if (mFilterItemIds != null) {
            // The ids are written into the SQL text, joined by commas; for example, {4, 9} gives
            // IN (4,9), with the order taken from the HashSet.
            selection += " AND " + InformationWithTags2.InformationItem.ID + " IN (" + TextUtils.join(",", mFilterItemIds) + ")";
        }
        // Only the parent id is a bound argument; rows are sorted by the entries' position column.
        return new CursorLoader(getActivity(), getContentUri(), PROJECTION, selection,
                new String[]{String.valueOf(getParentId())}, InformationWithTags2.InformationItem.POSITION);
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        // A count above zero means the entry has children, so the next level is another list.
        if (CursorUtils.getInt(cursorAtCurrentPosition, COUNT) > 0) {
            return InformationMainFragment.class;
        }
        return InformationContentFragment.class;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The tags item is added only when this level has at least one tag.
        if (mTags.size() > 0) {
            menu.add(R.string.information_tags)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            InformationDialogTagsFragment dialog = InformationDialogTagsFragment.newInstance(mTags, mOrAnd);
                            // Makes this fragment the dialog's target, with REQUEST_CODE_TAGS as
                            // the request code.
                            dialog.setTargetFragment(InformationMainFragment.this, REQUEST_CODE_TAGS);
                            dialog.show(getFragmentManager(), "tags");
                            return true;
                        }
                    })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CODE_TAGS with non-null data is handled; requestCode is not checked.
        if (resultCode != RESULT_CODE_TAGS || data == null) {
            return;
        }
        // A missing extra falls back to OR.
        mOrAnd = data.getBooleanExtra(InformationDialogTagsFragment.OR_AND, true);
        // ALL_LIST clears the filter, so the reload shows every entry of the level again.
        if (data.getBooleanExtra(InformationDialogTagsFragment.ALL_LIST, false)) {
            mFilterItemIds = null;
        } else {
            mFilterItemIds = new HashSet<>();
            // Read only in AND mode; a null list selects nothing.
            ArrayList<Integer> andTagIds = data.getIntegerArrayListExtra(InformationDialogTagsFragment.ARRAY_LIST_TAGS);
            for (int i = 0; i < mTags.size(); i++) {
                TagInfoHolder holder = mTags.valueAt(i);
                for (int j = 0; j < holder.itemId.size(); j++) {
                    // OR: every entry of a checked tag; AND: the entries of the tag rows the dialog returned
                    if (mOrAnd ? holder.isChecked() : andTagIds != null && andTagIds.contains(holder.tagId.get(j))) {
                        // The set keeps one copy of an entry reached through several tags.
                        mFilterItemIds.add(holder.itemId.get(j));
                    }
                }
            }
        }
        // The restarted loader builds a new query with the filter just set; the empty bundle is
        // enough because the selection comes from fields.
        getLoaderManager().restartLoader(LOADER_DEFAULT, Bundle.EMPTY, this);
    }

    /**
     * Parcelable so holders can travel in a Bundle or Intent. writeToParcel and the Parcel
     * constructor must keep the same order: name, checked as 0 or 1, itemId, then tagId.
     */
    public static class TagInfoHolder implements Parcelable {

        private String name;
        private boolean checked;
        /**
         * Parallel to tagId; loadTags adds to both together.
         */
        private ArrayList<Integer> itemId = new ArrayList<>();
        private ArrayList<Integer> tagId = new ArrayList<>();

        public TagInfoHolder(String name) {
            this.name = name;
        }

        private TagInfoHolder(Parcel in) {
            name = in.readString();
            // 1 means checked; any other int reads as false.
            checked = in.readInt() == 1;
            // readList appends to the lists, which the field initializers have already created
            // empty before this body runs.
            in.readList(itemId, Integer.class.getClassLoader());
            in.readList(tagId, Integer.class.getClassLoader());
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public ArrayList<Integer> getItemId() {
            return itemId;
        }

        public ArrayList<Integer> getTagId() {
            return tagId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(checked ? 1 : 0);
            dest.writeList(itemId);
            dest.writeList(tagId);
        }

        public static final Parcelable.Creator<TagInfoHolder> CREATOR = new Parcelable.Creator<TagInfoHolder>() {
            public TagInfoHolder createFromParcel(Parcel in) {
                return new TagInfoHolder(in);
            }

            public TagInfoHolder[] newArray(int size) {
                return new TagInfoHolder[size];
            }
        };
    }
}
