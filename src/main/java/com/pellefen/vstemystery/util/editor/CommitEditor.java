package com.pellefen.vstemystery.util.editor;

import android.content.SharedPreferences;

// Commit will perform the task synchronously. Ideal for when
// you return immediately after the call and so the action
// might be cancelled if done asynchronously (i.e. system shutdown)
public class CommitEditor implements EditorAction {
    /**
     * Blocks the calling thread until the write finishes; commit's boolean result is discarded.
     */
    public void applyTo(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
