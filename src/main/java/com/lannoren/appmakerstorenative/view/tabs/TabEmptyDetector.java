package com.lannoren.appmakerstorenative.view.tabs;

import android.database.Cursor;
import android.net.Uri;

/**
 * Class for detecting if tab should be shown or hidden
 */
public class TabEmptyDetector {

    /**
     * These values form the visibility query. A null projection is replaced by COUNT(_id) in
     * ActionBarUtils.
     */
    Uri mDetectUri;
    String[] mProjection;
    String mSelection;
    String[] mArgs;

    /**
     * Leaves the projection null, so the default row-count query is used.
     */
    public TabEmptyDetector(Uri detectUri,
                            String selection,
                            String[] args) {
        mDetectUri = detectUri;
        mSelection = selection;
        mArgs = args;
    }

    public TabEmptyDetector(Uri detectUri,
                            String[] projection,
                            String selection,
                            String[] args) {
        mDetectUri = detectUri;
        mSelection = selection;
        mArgs = args;
        mProjection = projection;
    }

    /**
     * @param data Cursor
     *             Projection can be custom. If not set:
     *             projection is { "COUNT(_id)" }.
     * @return null if hide/show by count rows
     * true if tab is empty;
     * false if tab not empty.
     */
    public Boolean isTabEmpty(Cursor data) {
        // Null defers to the row count in column 0. Overrides receive the cursor already
        // positioned at its first row.
        return null;
    }
}
