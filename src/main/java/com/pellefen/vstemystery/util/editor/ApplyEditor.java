package com.pellefen.vstemystery.util.editor;

import android.content.SharedPreferences;

// Apply will perform the task asynchronously. Ideal for when
// you don't actually return immediately after the call
public class ApplyEditor extends SyncCommitEditor {
    /**
     * Overrides the inherited commit, so no synchronous write occurs here.
     */
    @Override
    public void applyTo(SharedPreferences.Editor editor) {
        editor.apply();
    }   
}
