/*
 * Callback that a list adapter calls with the position of a tapped row.
 */
package com.draratra.wiz.front.adapters

/**
 * A tap on a list row, by its position.
 */
interface IViewHolderClicksListener {
    fun onItemClick(position: Int)
}
