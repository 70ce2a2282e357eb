/*
 * Generic callback for four subscription actions, each passing the affected item of type T.
 */
package com.calreria.mmcreceipt.adpter

interface OnSubscribeClickListenerGenric<T> {
    fun onSubscribeClicked(business: T)
    fun onAvailableSubscribeClicked(business: T)
    fun onUnSubscribeClicked(business: T)
    fun onChangeBookClicked(business: T)
}
