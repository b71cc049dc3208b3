/*
 * Names the three media kinds that Media.fromJson reads from its type key.
 */
package com.pellefen.vstemystery.model.content;

public enum MediaType {
    IMAGE, VIDEO, AUDIO
}
