package com.welvevik.coins.ui.adapter;

/**
 * Holder type without fields; its instances carry no cached views.
 */
class PlainViewHolder {
}
