/*
 * Converts picture bytes to and from Base64 text for the AI requests and replies.
 */
package imaging.common.base.core.util

import android.util.Base64

/** Base64 without line breaks, as the AI service takes and returns pictures. */
object ImageCodec {
    /**
     * A null input gives null instead of text.
     */
    fun encode(data: ByteArray?): String? = data?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    // A reply without a picture (null) throws here, which the caller reports as a failed effect.
    fun decode(str: String?): ByteArray = Base64.decode(str, Base64.DEFAULT)
}
