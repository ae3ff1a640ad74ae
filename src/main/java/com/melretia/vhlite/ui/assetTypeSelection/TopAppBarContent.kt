/*
 * Builds the association top bar from a kind code. Kind 0 and any code other than 1 or 2 create a
 * TopAppBar in the primary color with an empty navigation icon. That bar's title is a nested
 * TopAppBarContent of kind 1 or 2, and kinds 1 and 2 draw only the localized "Association" title
 * text.
 */
package com.melretia.vhlite.ui.assetTypeSelection

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melretia.vhlite.R
import com.zendeto.androidlelibrary.localization.Language

class TopAppBarContent(private val kind: Int, private val language: Language) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(): Unit = when (kind) {

        // For kind 0 the title slot nests a kind 1 instance. That instance always reaches the text
        // branch, so the recursion stops there.
        0 -> {
            TopAppBar(
                title = { TopAppBarContent(1, language).Content() },
                navigationIcon = ComposableSingletonsAssetTypeSelectionScreenKt.navigationIcon,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorResource(R.color.colorPrimary)
                )
            )
        }

        // Kinds 1 and 2 draw the same text. They are told apart only by which bar created them.
        1, 2 -> {

            // Falls back to "Association" when the language has no entry for the key.
            val title = language.get("Association", "Association")

            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 12.dp),
                color = colorResource(R.color.white),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        else -> {
            // Any code other than 0, 1 or 2, such as 5, builds the same bar but nests a kind 2
            // title.
            TopAppBar(
                title = { TopAppBarContent(2, language).Content() },
                navigationIcon = ComposableSingletonsAssetTypeSelectionScreenKt.navigationIcon,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorResource(R.color.colorPrimary)
                )
            )
        }
    }
}
