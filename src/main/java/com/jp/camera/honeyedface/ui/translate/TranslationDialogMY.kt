/*
 * Shows two single-choice lists built from the language tables: the source list adds an automatic
 * option in front of the target list. The chosen positions are kept in fields, so reopening the
 * same instance pre-checks the last pair. Confirming reads both checked positions, passes the
 * codes and labels to the listener, and closes.
 */
package com.jp.camera.honeyedface.ui.translate

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jp.camera.honeyedface.R

/**
 * Language pair picker: source (with automatic detection) on the left, target on the right.
 * "确定" hands the codes and their labels to the listener.
 */
class TranslationDialogMY(activity: Activity? = null) : DialogFragment() {

    interface OnSelectContentListener {
        fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String)
    }

    private var listener: OnSelectContentListener? = null
    /**
     * The defaults select automatic detection as the source and the second target entry as the
     * target.
     */
    private var fromIndex = 0
    private var toIndex = 1

    fun setOnSelectButtonListener(listener: OnSelectContentListener) {
        this.listener = listener
    }

    fun showDialog(fm: FragmentManager) {
        // Showing a fragment that is already added would fail, so a repeated call is ignored.
        if (!isAdded) {
            show(fm, "TranslationDialogMY")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_translation_my, container, false)
        val lvFrom = view.findViewById<ListView>(R.id.lv_from)
        val lvTo = view.findViewById<ListView>(R.id.lv_to)
        lvFrom.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, FROM.map { it.second })
        lvTo.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, TO.map { it.second })
        lvFrom.setItemChecked(fromIndex, true)
        lvTo.setItemChecked(toIndex, true)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            fromIndex = lvFrom.checkedItemPosition
            toIndex = lvTo.checkedItemPosition
            // Each pair holds the code first and the label second.
            listener?.sure(FROM[fromIndex].first, TO[toIndex].first, FROM[fromIndex].second, TO[toIndex].second)
            dismiss()
        }
        return view
    }

    companion object {
        private val TO = listOf("zh" to "中文", "en" to "英语", "jp" to "日语", "kor" to "韩语",
            "fra" to "法语", "de" to "德语", "ru" to "俄语", "spa" to "西班牙语")
        /**
         * Because FROM starts with "auto", FROM index k + 1 is the same language as TO index k.
         */
        private val FROM = listOf("auto" to "自动检测") + TO
    }
}
