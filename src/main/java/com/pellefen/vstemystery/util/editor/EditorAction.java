/*
 * Lets callers choose how pending SharedPreferences.Editor changes are saved.
 */
package com.pellefen.vstemystery.util.editor;

import android.content.SharedPreferences;

public interface EditorAction {
    void applyTo(SharedPreferences.Editor editor);
}
