/*
 * Base fragment that inflates the layout from setLayoutResId and defers initFView and initFData to
 * the first onResume in which it is not hidden. isLoaded makes this run once per view, and
 * onDestroyView resets the flag so that a recreated view runs setup again.
 */
package com.jp.camera.honeyedface.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class MYBaseFragment : Fragment() {

  abstract fun setLayoutResId(): Int
  abstract fun initFView()
  abstract fun initFData()

  @JvmField
  var isLoaded = false

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(setLayoutResId(), container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    isLoaded = false
  }

  override fun onResume() {
    super.onResume()
    if (!isLoaded && !isHidden) {
      onFragmentFirstVisible()
      isLoaded = true
    }
  }

  open fun onFragmentFirstVisible() {
    initFView()
    initFData()
  }
}
