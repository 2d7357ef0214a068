// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.RxPermissions (not served by Maven
// Central). requestEach emits one Permission per name: a permission already held is reported at
// once (ContextCompat.checkSelfPermission); the missing ones are asked for together through a
// headless fragment of the activity (or of the fragment), and reported when the user answers.
// requestEachCombined folds those answers into one Permission.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions private constructor(
    private val activity: () -> FragmentActivity,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireActivity() }, { fragment.childFragmentManager })

    /**
     * With no names, this completes without emitting anything, whereas the real requestEach fails
     * with IllegalArgumentException. In that case, requestEachCombined here gives one granted
     * Permission whose name is empty.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val host = activity()
        val results = ArrayList<Observable<Permission>>()
        val missing = ArrayList<String>()
        var requester: PermissionRequestFragment? = null
        for (name in permissions) {
            if (ContextCompat.checkSelfPermission(host, name) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(Permission(name, true)))
            } else {
                if (requester == null) requester = requester()
                results.add(requester.resultOf(name))
                missing.add(name)
            }
        }
        if (missing.isNotEmpty()) requester!!.ask(missing.toTypedArray())
        Observable.concat(results)
    }

    /** One Permission for all the names: granted when all are, rationale when any refused one wants it. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { results ->
            Permission(
                results.joinToString(", ") { it.name },
                results.all { it.granted },
                results.any { it.shouldShowRequestPermissionRationale }
            )
        }.toObservable()

    private fun requester(): PermissionRequestFragment {
        val manager = fragmentManager()
        val existing = manager.findFragmentByTag(TAG) as PermissionRequestFragment?
        if (existing != null) return existing
        val created = PermissionRequestFragment()
        manager.beginTransaction().add(created, TAG).commitNowAllowingStateLoss()
        return created
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

/** Headless fragment that asks the system for permissions and passes on the answers. */
class PermissionRequestFragment : Fragment() {
    private val pending = HashMap<String, ReplaySubject<Permission>>()

    internal fun resultOf(name: String): Observable<Permission> = pending.getOrPut(name) { ReplaySubject.create() }

    @Suppress("DEPRECATION")
    internal fun ask(names: Array<String>) = requestPermissions(names, REQUEST_CODE)

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        for (i in permissions.indices) {
            val subject = pending.remove(permissions[i]) ?: continue
            val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
            subject.onNext(Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])))
            subject.onComplete()
        }
    }

    private companion object {
        const val REQUEST_CODE = 42
    }
}
