/*
 * Callers branch on Success or Error with a when; Error is a CommonResultData<Nothing>, so through
 * covariance it fits any result type.
 */
package com.jp.camera.honeyedface.bean

/** Result of a repository call: the server's answer, or the exception that stopped it. */
sealed class CommonResultData<out T> {
    data class Success<out T>(val data: T) : CommonResultData<T>()
    data class Error(val exception: Exception) : CommonResultData<Nothing>()
}
