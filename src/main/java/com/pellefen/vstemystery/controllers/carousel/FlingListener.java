/*
 * Callback for when a header carousel finishes one animated shift.
 */
package com.pellefen.vstemystery.controllers.carousel;

public interface FlingListener {
    void onFlingComplete();
}
