package com.pellefen.vstemystery.util.editor;

import android.content.SharedPreferences;

// Commit will perform the task synchronously. Ideal for when
// you return immediately after the call and so the action
// might be cancelled if done asynchronously (i.e. system shutdown)
public class SyncCommitEditor implements EditorAction {
    /**
     * Same behaviour as CommitEditor; ApplyEditor extends this class and replaces the commit.
     */
    public void applyTo(SharedPreferences.Editor editor) {
        editor.commit();
    }

}
