package com.jp.camera.honeyedface.ui.tax

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The city list of ATSelectCityActivity.
 */
class ContactListViewImpl(context: Context, attrs: AttributeSet?) : ListView(context, attrs)
