/*
 * Selects whether a Tab draws its label text or a bitmap.
 */
package com.pellefen.vstemystery.controllers.tabs;

public enum TabType
{
	TEXT,
	IMAGE
}
