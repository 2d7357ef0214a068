// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.Permission (not served by Maven
// Central): the outcome of one runtime permission.
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false
)
