/*
 * Shows a full-screen loading state: a centered circular progress indicator on the progressBG
 * color resource, with an optional white, centered message beneath it. The caller's modifier comes
 * first in the chain, so fillMaxSize and the background are applied on top of whatever it already
 * sets.
 */
package com.melretia.vhlite.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.melretia.vhlite.R

@Composable
fun LoadingView(
    modifier: Modifier,
    msg:String=""
) {
    // The Center arrangement and horizontal centering keep the spinner, spacer and text grouped in
    // the middle of the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.progressBG)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()

        // Optional: Add a text message below the progress indicator
        Spacer(modifier = Modifier.height(16.dp))
        // An empty msg, the default, shows no text, but the 16 dp spacer above is still placed.
        if (msg.isNotEmpty()) {
            Text(
                text = msg,
                modifier = Modifier,
                color = Color.White,
                textAlign = TextAlign.Center
            )
        }
    }
}
