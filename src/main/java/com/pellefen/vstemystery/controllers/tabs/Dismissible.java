/*
 * Contract for an entry that FlipLayout stacks and dismisses on pop.
 */
package com.pellefen.vstemystery.controllers.tabs;

public interface Dismissible
{
	public void dismiss();
}
