/*
 * Lists the content kinds that Content.fromJson maps from JSON type strings.
 */
package com.pellefen.vstemystery.model.content;

public enum ContentType {
    TEXT, IMAGE, TEXT_WITH_IMAGE, VIDEO, FILL_IN_THE_BLANK, MULTIPLE_CHOICE, NUMERIC_QUESTION,
    VR, PHONE_CALL, PHONE_SMS, NONE
}
