/*
 * Checks whether a string parses as a Kotlin Int, or as a Double that contains a decimal point;
 * isNumber is the public entry combining both.
 */
package com.jp.camera.honeyedface.ui.mortgage

object CheckNum {
    /**
     * 判断是否是double
     */
    private fun isDouble(str: String): Boolean {
        return try {
            str.toDouble()
            if (str.contains(".")) true else false
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * 判断是否为整数
     *
     * @param str 传入的字符串
     * @return 是整数返回true, 否则返回false
     */
    private fun isInteger(str: String): Boolean {
        return try {
            str.toInt()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    fun isNumber(str:String?):Boolean{
        // A null input throws here. "12" passes through isInteger and "1.5" through isDouble,
        // while "1e5" fails both checks because it has no dot.
        return isInteger(str!!) || isDouble(str)
    }
}
