/*
 * Holds the ModalMenu that registers this object on its WebView as the page's "Android" JavaScript
 * interface.
 */
package com.pellefen.vstemystery.controllers.main_ui;

final class JsBridge {
    final ModalMenu owner;

    JsBridge(ModalMenu modal) {
        owner = modal;
    }
}
