/*
 * Holds the fixed city table and derives the list rows from it once, in the same order. The hot or
 * other section is decided by id below 8, not by looking at the title. Hot titles lose their first
 * two characters in the row name.
 */
package com.jp.camera.honeyedface.ui.tax

/**
 * The city table. cityItems is built from getCityList() in the same order, so row p of
 * the list (after the header) is getCityList()[p - 1].
 */
object CityData {

    /**
     * Ids 0 to 7 come first, so the hot section is contiguous, as ATCityAdapter's section headers
     * require.
     */
    private val cities = listOf(
        // id, title, personal/unit: pension, medical, unemployment, injury, maternity, housing fund
        CityBean(0, "热门北京", "8", "16", "2", "9.8", "0.5", "0.5", "0", "0.4", "0", "0.8", "12", "12"),
        CityBean(1, "热门上海", "8", "16", "2", "10", "0.5", "0.5", "0", "0.26", "0", "1", "7", "7"),
        CityBean(2, "热门广州", "8", "14", "2", "5.5", "0.2", "0.32", "0", "0.2", "0", "0.85", "5", "5"),
        CityBean(3, "热门深圳", "8", "15", "2", "5.2", "0.3", "0.7", "0", "0.14", "0", "0.45", "5", "5"),
        CityBean(4, "热门杭州", "8", "14", "2", "9.5", "0.5", "0.5", "0", "0.2", "0", "0", "12", "12"),
        CityBean(5, "热门南京", "8", "16", "2", "9", "0.5", "0.5", "0", "0.4", "0", "0.8", "8", "8"),
        CityBean(6, "热门成都", "8", "16", "2", "7.5", "0.4", "0.6", "0", "0.2", "0", "0.8", "6", "6"),
        CityBean(7, "热门武汉", "8", "16", "2", "8", "0.3", "0.7", "0", "0.48", "0", "0.7", "8", "8"),
        CityBean(8, "重庆", "8", "16", "2", "8.5", "0.5", "0.5", "0", "0.5", "0", "0.5", "7", "7"),
        CityBean(9, "天津", "8", "16", "2", "10", "0.5", "0.5", "0", "0.2", "0", "0.5", "11", "11"),
        CityBean(10, "西安", "8", "16", "2", "7", "0.3", "0.7", "0", "0.4", "0", "0", "5", "5"),
        CityBean(11, "长沙", "8", "16", "2", "8", "0.3", "0.7", "0", "0.5", "0", "0.7", "8", "8")
    )

    val cityItems: List<CityItem> = cities.map {
        // For example, "热门北京" shows as "北京" under "热门城市", while "重庆" keeps its title under "其他城市".
        if (it.id < 8) CityItem(it.title.substring(2), "热门城市") else CityItem(it.title, "其他城市")
    }

    /**
     * Returns the same list cityItems was built from, so row positions map onto it directly.
     */
    fun getCityList(): List<CityBean> = cities
}
