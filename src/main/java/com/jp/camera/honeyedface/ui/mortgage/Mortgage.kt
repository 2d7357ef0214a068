/*
 * Holds the raw text inputs of one mortgage calculation as a Serializable object: the method,
 * commercial and fund amounts and annual rates, and the term in years.
 */
package com.jp.camera.honeyedface.ui.mortgage

import java.io.Serializable

class Mortgage(
    /**
     * 计算方式
     */
    var way: String?=null,
    /**
     * 商业贷款总额
     */
    var busAmount: String?=null,
    /**
     * 商业贷款年利率
     */
    var busRate: String?=null,
    /**
     * 公积金贷款总额
     */
    var fundAmount: String?=null,
    /**
     * 公积金贷款年利率
     */
    var fundRate: String?=null,
    /**
     * 贷款年限
     * 年
     */
    var year: String?=null
) : Serializable
