/*
 * Pairs one chooser entry's icon, label and launch intent with its usage count.
 */
package com.jalberix.wialon.presentation.support.navichooser

import android.content.Intent
import android.graphics.drawable.Drawable

data class IntentWrapper(
    val iconDrawable: Drawable,
    val label: CharSequence,
    val intent: Intent,
    var appUsedCounter: Int = 0
) {
    val uniqueName: String
        get() {
            // A null component yields the text "null" before the label.
            return intent.component?.flattenToString() + label
        }
}
