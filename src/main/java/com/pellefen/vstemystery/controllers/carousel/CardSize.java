/*
 * Names the four widths a featured card can take.
 */
package com.pellefen.vstemystery.controllers.carousel;

public enum CardSize {
	SMALL, MEDIUM, TWO_THIRD, LARGE
}
