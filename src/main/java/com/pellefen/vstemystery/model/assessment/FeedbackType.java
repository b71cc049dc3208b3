/*
 * Names the three feedback modes an Assessment reads from its "feedback" key.
 */
package com.pellefen.vstemystery.model.assessment;

public enum FeedbackType {
    NONE, AUTOMATIC, CUSTOM
}
