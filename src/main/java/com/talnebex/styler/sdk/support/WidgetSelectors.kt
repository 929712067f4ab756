package com.talnebex.styler.sdk.support

/** CSS classes the widget bundle uses to find its try-on triggers. */
internal object WidgetSelectors {

    /** Base try-on class the widget bundle listens for. */
    const val CTA_CLASS_TRY_ON = "js-talnebex-try-on"

    /** Further trigger classes; [ctaClasses] applies them all. */
    const val CTA_CLASS_WIDGET_BTN = "talnebex-widget-btn"
    /**
     * ctaClasses yields "js-talnebex-try-on talnebex-widget-btn r-talnebex__btn--pdp
     * talnebex-android-host-cta"; a name containing a space would split into two classes.
     */
    const val CTA_PAGE_TYPE_CLASS = "r-talnebex__btn--pdp"

    /** Class of the host-page button. */
    const val CTA_HOST_CLASS = "talnebex-android-host-cta"

    /** Full space-separated class list applied to the host-page button. */
    val ctaClasses: String
        get() = listOf(
            CTA_CLASS_TRY_ON,
            CTA_CLASS_WIDGET_BTN,
            CTA_PAGE_TYPE_CLASS,
            CTA_HOST_CLASS
        ).joinToString(" ")
}
