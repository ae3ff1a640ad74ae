/*
 * Draws the body of an asset type card from a kind code and a payload. Kind 0 shows the payload as
 * centered single-size text, and every other kind draws nothing.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AssetTypeCardContent(private val kind: Int, private val payload: Any) {

    @Composable
    fun ColumnScope.Content() = when (kind) {

        0 -> {

            // For kind 0 the payload must be a String, because the cast fails for any other type.
            Text(
                modifier = Modifier.padding(12.dp).fillMaxWidth(),
                color = Color.Unspecified,
                text = payload as String,
                textAlign = TextAlign.Center,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        }

        else -> {

        }
    }
}
