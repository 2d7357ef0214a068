// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (not served by Maven Central): keeps
// the open/closed state of each row's SwipeRevealLayout by a key (e.g. the item id), so a recycled
// row shows the state of the item it now holds; with openOnlyOne, opening a row closes the others.
package com.chauthai.swipereveallayout

/**
 * Lacks the real helper's saveStates and restoreStates, so open rows are never carried through a
 * Bundle.
 */
class ViewBinderHelper {
    private val openKeys = HashSet<String>()
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun bind(layout: SwipeRevealLayout, id: String) {
        layouts.entries.removeAll { it.value === layout }
        layouts[id] = layout
        layout.stateListener = { _, open ->
            if (open) {
                if (openOnlyOne) {
                    openKeys.filter { it != id }.forEach { layouts[it]?.close(true) }
                    openKeys.clear()
                }
                openKeys.add(id)
            } else {
                openKeys.remove(id)
            }
        }
        if (id in openKeys) layout.open(false) else layout.close(false)
    }

    fun closeSwipe(id: String) {
        openKeys.remove(id)
        layouts[id]?.close(true)
    }
}
