/*
 * A centered launch screen with the logo, the app name from string resources in the theme's
 * primary color, and a start button. It keeps no state and only reports the tap through onStart,
 * so the caller decides what follows.
 */
package com.welvivik.patient.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvivik.patient.R

@Composable
fun SplashScreen(onStart: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo has its own content description, so screen readers announce it.
        Image(painterResource(R.drawable.cura_main_logo), contentDescription = "Logo", Modifier.size(120.dp))
        Spacer(Modifier.height(16.dp))
        // Reading the name from resources means it follows localized strings.
        Text(stringResource(R.string.app_name), color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(32.dp))
        // This button is the screen's only interaction.
        Button(onClick = onStart) { Text("Get Started") }
    }
}
