/*
 * Fills each city row with its name and shows the section title only on a row that starts a new
 * section.
 */
package com.jp.camera.honeyedface.ui.tax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.jp.camera.honeyedface.R

/**
 * City rows in the order given; a section title is shown above the first row of each section.
 */
class ATCityAdapter(context: Context, private val resource: Int, items: MutableList<CityItem>) :
    ArrayAdapter<CityItem>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val item = getItem(position)!!
        val section = view.findViewById<TextView>(R.id.sectionTextView)
        section.text = item.section
        // The title shows on the first row and wherever the section differs from the row above, so
        // the items must be grouped by section, as CityData orders them. Visibility is set on
        // every bind because rows are reused.
        section.visibility = if (position == 0 || getItem(position - 1)!!.section != item.section) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.cityName).text = item.nickName
        return view
    }
}
