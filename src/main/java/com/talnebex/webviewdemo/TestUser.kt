package com.talnebex.webviewdemo

/**
 * Test users selectable in the demo; Guest has no user id. The selection is
 * persisted by [TestUserStore].
 */
enum class TestUser(val userId: String?, val label: String) {
    /**
     * Names are stored by TestUserStore; renaming an entry resets that selection to GUEST.
     */
    GUEST(null, "Guest"),
    USER_A("test-user-A", "User A"),
    USER_B("test-user-B", "User B"),
}
