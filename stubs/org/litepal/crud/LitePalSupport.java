package org.litepal.crud;

import org.litepal.LitePal;

/**
 * Stand-in for LitePal's LitePalSupport (org.litepal), written for this project: base class of the
 * stored models.
 */
public class LitePalSupport {

    /**
     * Inserts the model and writes the new row id into its id field, or updates its row when the
     * id is above 0. Returns false when a constraint (unique, not null) rejects the row.
     */
    public boolean save() {
        // LitePalSupport itself also offers saveThrows, update, delete and isSaved; here only
        // save.
        return LitePal.save(this);
    }
}
