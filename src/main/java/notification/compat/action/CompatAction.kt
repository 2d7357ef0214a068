package notification.compat.action

import androidx.core.graphics.drawable.IconCompat

/** An action button of the countdown's notification; only its icon is read. */
class CompatAction(val icon: IconCompat?)
