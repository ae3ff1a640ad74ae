/*
 * Builds a modal alert: ConfirmationDialog opens a Dialog holding a Card and draws an
 * AssociationAlertCard inside it, which lays out an optional title, the message and a
 * right-aligned OK text. The only control is the OK text, which calls the caller's handler.
 * Closing the dialog is left to the caller, which must stop composing it.
 */
package com.melretia.vhlite.ui.association

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.material3.Card

import com.melretia.vhlite.R

/**
 * Keeps the texts and the handler as constructor values and is itself a composable function of
 * ColumnScope, so an instance can be called like a content lambda.
 */
class AssociationAlertCard(
    private val title: String,
    private val isWarningTitle: Boolean,
    private val message: String,
    private val onConfirm: () -> Unit
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(20.dp)
        ) {
            // An empty title drops both the title text and its 12dp gap, so the message starts at
            // the top.
            if (title.isNotEmpty()) {
                Text(
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    color = colorResource(if (isWarningTitle) R.color.alertTitle else R.color.red),
                    text = title
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
            Text(
                fontWeight = FontWeight.Medium,
                fontSize = 16.sp,
                color = colorResource(R.color.titleColorAssetType),
                text = message,
            )
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // A plain clickable Text acts as the button, and its label is read from string
                // resources through the current context.
                Text(
                    modifier = Modifier.clickable { onConfirm() },
                    color = Color(0xFF3C0061),
                    text = LocalContext.current.getString(R.string.alertOk),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * A dialog with a title, a message and OK, drawn by AssociationAlertCard; the title is red unless
 * it is a warning title.
 */
@Composable
fun ConfirmationDialog(title: String, message: String, isWarningTitle: Boolean = true, onClick: () -> Unit) {
    // The dismiss request is ignored, so tapping outside or pressing back does not close the
    // dialog; it stays until the caller stops composing ConfirmationDialog.
    Dialog(onDismissRequest = { }) {
        Card {
            // The Card's ColumnScope is passed as the argument, while the alert card still builds
            // its own Column.
            AssociationAlertCard(title, isWarningTitle, message, onClick)(this)
        }
    }
}
