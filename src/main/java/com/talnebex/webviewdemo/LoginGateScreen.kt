/*
 * Shows the sign-in form and checks the typed username and password with LoginGate.tryPass when
 * the button is tapped. Both field values and the error message are remembered state of this
 * composable, so they survive recomposition but not leaving the composition. Editing either field
 * clears the error. The screen never navigates by itself; on a failed check it only sets the error
 * text and stays.
 */
package com.talnebex.webviewdemo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The first screen: signs in through [LoginGate]; a wrong password shows an error and stays here. */
@Composable
fun LoginGateScreen() {
    // tryPass is given the application context rather than the Activity.
    val context = LocalContext.current.applicationContext
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // While null, no error line or its spacer is drawn.
    var error by remember { mutableStateOf<String?>(null) }

    // The status and navigation bar paddings keep the form clear of the system bars before the
    // side margins apply.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
    ) {
        Spacer(Modifier.height(88.dp))
        Image(
            painter = painterResource(R.drawable.ic_talnebex_wordmark),
            contentDescription = "Talnebex",
            modifier = Modifier.height(32.dp),
        )
        Spacer(Modifier.height(24.dp))
        Text("Sign in", fontSize = 27.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF111114))
        Spacer(Modifier.height(24.dp))
        // A single-line field; any edit clears a shown error.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it; error = null },
            label = { Text("Username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        // The password is masked on screen only; the state holds the plain text passed to tryPass.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; error = null },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        // The spacer and message exist only while an error is set, so the button moves down by
        // their height.
        error?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, fontSize = 13.sp, color = Color(0xFFD93025))
        }
        Spacer(Modifier.height(24.dp))
        // A failed check only sets the error; the typed values stay, so the user can correct them.
        Button(
            // On success LoginGate.passed flips and MainActivity shows the app instead of this screen.
            onClick = { if (!LoginGate.tryPass(context, username, password)) error = "Wrong username or password." },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF111111), contentColor = Color.White),
        ) { Text("Sign in") }
    }
}
