/*
 * Accumulates styled pieces in one SpannableStringBuilder. Each applyLast call appends the pending
 * text, marks its range with the pending colour and click spans, then clears them for the next
 * piece.
 */
package com.jp.camera.honeyedface.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds styled text piece by piece: set mText (and a colour / click span), then applyLast() adds it
 * to mBuilder with its spans and starts a fresh piece.
 */
class SpanUtils(var mTextView: TextView?) {

    val mBuilder = SpannableStringBuilder()
    var mType = 0
    var mText: CharSequence = ""
    var mForegroundColor = NO_COLOR
    var mIsCreated = false
    private var mClickSpan: ClickableSpan? = null

    /** A click span only fires when the TextView moves through links, so that is set here too. */
    fun setClickSpan(clickSpan: ClickableSpan) {
        mClickSpan = clickSpan
        mTextView?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Example: with "ab" already built and mText "cd", start is 2 and end is 4, so the spans cover
     * only "cd"; EXCLUSIVE_EXCLUSIVE keeps them from growing over text appended later.
     */
    fun applyLast() {
        if (mText.isNotEmpty()) {
            val start = mBuilder.length
            mBuilder.append(mText)
            val end = mBuilder.length
            if (mForegroundColor != NO_COLOR) {
                mBuilder.setSpan(ForegroundColorSpan(mForegroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            mClickSpan?.let { mBuilder.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
        // The reset runs even when the text is empty, so a colour or click span set without any
        // text is dropped.
        mText = ""
        mForegroundColor = NO_COLOR
        mClickSpan = null
    }

    companion object {
        private const val NO_COLOR = 0x00FFFFFE
    }
}
