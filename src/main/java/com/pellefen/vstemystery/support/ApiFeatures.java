/*
 * Picks an EditorAction by the device's SDK level on the first getInstance() call: ApplyEditor
 * from Gingerbread up, SyncCommitEditor from Eclair, and CommitEditor below that. Callers reach it
 * through the lazily created singleton.
 */
package com.pellefen.vstemystery.support;

import android.os.Build;

import com.pellefen.vstemystery.util.editor.ApplyEditor;
import com.pellefen.vstemystery.util.editor.CommitEditor;
import com.pellefen.vstemystery.util.editor.EditorAction;
import com.pellefen.vstemystery.util.editor.SyncCommitEditor;

public class ApiFeatures {
	public static final int sdkInt = Build.VERSION.SDK_INT;
	
	private static ApiFeatures instance;
	
	public static ApiFeatures getInstance() {
		if(instance == null) {
			instance = new ApiFeatures();
		}
		return instance;
	}
	
	private EditorAction adapter;
	
	protected ApiFeatures() {
		if(getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			adapter = new ApplyEditor();
		} else if (getSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
			adapter = new SyncCommitEditor();
		} else {
			Logger.info("ApiFeatures: Using default platform adapter");
			adapter = new CommitEditor();
		}
	}
	
	public EditorAction getAdapter() {
		return adapter;
	}
	
	/**
	 * Protected so a subclass can report a different SDK level to the constructor, its only caller
	 * here.
	 */
	protected int getSdkVersion() {
		return sdkInt;
	}
}
