package com.talnebex.styler.sdk.support

/**
 * Names shared between the native side and the widget's JavaScript bridge: handler names,
 * message keys and values, and page-side functions evaluated from native code.
 */
internal object BridgeContract {

    /** WebView JS-interface binding name. Page-side: `window.TalnebexAndroidBridge`. */
    const val JS_INTERFACE_NAME = "TalnebexAndroidBridge"

    /** Outgoing JS→native handler names. One per registered bridge handler. */
    object Handler {
        /**
         * These values must match the handler names the page-side script posts under; renaming
         * only the native side stops that handler's messages from matching.
         */
        const val LIFECYCLE = "lifecycle"
        const val TALNEBEX = "talnebex"
        const val ADD_TO_CART = "addToCart"
        const val LOG = "log"
        const val PERF = "perf"
        const val SHARE = "share"
    }

    /** Envelope keys used inside outgoing payloads. */
    object MessageKey {
        const val TYPE = "type"
        const val PAYLOAD = "payload"
        /**
         * Ids of awaited calls start with CALLBACK_ID_PREFIX, for example "cb_" followed by a
         * unique suffix.
         */
        const val CALLBACK_ID = "callbackId"
        const val KIND = "kind"
        const val FROM_TALNEBEX = "fromTalnebex"
        const val MESSAGE = "message"
        const val STAGE = "stage"
        const val ELAPSED_MS = "elapsedMs"
        /**
         * Shares its value "productCode" with PayloadKey.CODE_DESKTOP.
         */
        const val PRODUCT_CODE = "productCode"
        const val SIZE = "size"
        const val LABEL = "label"
        const val QUANTITY = "quantity"
    }

    /** Outgoing `type` values. */
    object MessageType {
        const val READY = "ready"
        const val CLOSE = "close"
        const val MODAL_OPENED = "modalOpened"
        const val MODAL_CLOSED = "modalClosed"
        const val ERROR = "error"
    }

    /** Prefix for the ids of awaited bridge calls. */
    const val CALLBACK_ID_PREFIX = "cb_"

    /** Page-side functions evaluated from native code. */
    object JSFunction {
        /** Resolves pending addToCart callbacks. */
        const val ADD_TO_CART_CALLBACK = "__talnebexAddToCartCallback"

        /**
         * Evaluated by name in the page, so it must match the function the widget defines.
         */
        const val ADD_TO_BAG_WITH_DATA = "addToBagWithData"
    }

    /** Recognized `stage` values on error messages. */
    object ErrorStage {
        const val LOADER = "loader"
    }

    /** Product keys inside a payload; mobile and desktop widgets name the product code differently. */
    object PayloadKey {
        /**
         * A payload may carry the product code under either key, so both are checked.
         */
        const val CODE_MOBILE = "code"
        const val CODE_DESKTOP = "productCode"
        const val SIZE = "size"
    }
}
