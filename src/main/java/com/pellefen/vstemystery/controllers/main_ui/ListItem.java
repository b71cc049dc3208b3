/*
 * Pairs a catalog Item with the count the state table records for it.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import com.pellefen.vstemystery.model.Item;

public class ListItem
{
	Item entry;
	Integer count;
}
