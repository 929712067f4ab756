/*
 * Checks the login gate through the UI: a right password leads to the store picker and is
 * remembered across a relaunch, while a wrong one leaves the form up with an error.
 */
package com.talnebex.webviewdemo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginGateTest : AppTest() {
    @Test
    fun rightPasswordPassesAndSurvivesARelaunch() {
        launch()
        logIn()
        waitFor("Choose your store").assertIsDisplayed()
        // A new process: the gate's memory is gone, its saved pass is not.
        scenario.close()
        // Clearing the in-memory flag stands for a new process, so reaching the picker again must
        // come from what the gate saved.
        setLoginPassed(false)
        launch()
        waitFor("Choose your store")
        assertTrue(compose.onAllNodesWithText("Password").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun wrongPasswordShowsAnErrorAndStays() {
        launch()
        logIn(password = "wrong")
        compose.onNodeWithText("Wrong username or password.").assertIsDisplayed()
        compose.onNodeWithText("Password").assertIsDisplayed()
    }
}
