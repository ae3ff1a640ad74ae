/*
 * Static helpers with no state of their own: they cast objects to platform listener and callback
 * types, create ContentInfo and PrecomputedText parameter builders, and forward calls to a
 * ComponentDialog or CoordinatorLayout. Each call is independent, so no call order is required.
 */
package androidx.activity

import android.content.ClipData
import android.content.Context
import android.content.res.TypedArray
import android.graphics.ImageDecoder.OnHeaderDecodedListener
import android.os.OutcomeReceiver
import android.text.PrecomputedText.Params.Builder
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ContentInfo
import android.view.inspector.InspectionCompanion.UninitializedPropertyMapException
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.coordinatorlayout.widget.CoordinatorLayout

object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun `doNothing`() {
    }

    @JvmStatic
    fun `asOnHeaderDecodedListener`(
        obj: Any
    ): OnHeaderDecodedListener {
        // The cast performs no conversion and throws ClassCastException when obj does not
        // implement the listener.
        return obj as OnHeaderDecodedListener
    }

    @JvmStatic
    fun `asOnBackInvokedCallback`(
        obj: Any
    ): OnBackInvokedCallback {
        return obj as OnBackInvokedCallback
    }

    @JvmStatic
    fun `asOutcomeReceiver`(
        obj: Any
    ): OutcomeReceiver<*, *> {
        // Star projections mean only the interface itself is checked at runtime; the result and
        // error type arguments are not.
        return obj as OutcomeReceiver<*, *>
    }

    @JvmStatic
    fun `newUninitializedPropertyMapException`(
    ): UninitializedPropertyMapException {
        // A new instance is created on every call but not thrown here; throwing it is left to the
        // caller.
        return UninitializedPropertyMapException()
    }

    @JvmStatic
    fun `getOnBackInvokedDispatcher`(
        componentDialog: ComponentDialog
    ): OnBackInvokedDispatcher {
        return componentDialog.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    fun `createContentInfoBuilder`(
        contentInfo: ContentInfo
    ): ContentInfo.Builder {
        // The builder starts from the given ContentInfo's values, which callers can then override.
        return ContentInfo.Builder(contentInfo)
    }

    @JvmStatic
    fun `createContentInfoBuilder`(
        clipData: ClipData,
        source: Int
    ): ContentInfo.Builder {
        return ContentInfo.Builder(clipData, source)
    }

    @JvmStatic
    fun `saveAttributeDataForStyleable`(
        coordinatorLayout: CoordinatorLayout,
        context: Context?,
        styleable: IntArray?,
        attributeSet: AttributeSet?,
        typedArray: TypedArray,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        coordinatorLayout.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes)
    }

    @JvmStatic
    fun `createParamsBuilder`(
        textPaint: TextPaint
    ): Builder {
        // This is PrecomputedText.Params.Builder, brought in by the import.
        return Builder(textPaint)
    }
}
