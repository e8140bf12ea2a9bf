package com.design.app

import org.json.JSONObject

/** One theme of the catalogue's `themes` list. */
data class Item(val pack: String, val name: String, val thumb: String, val downloads: Int)

/** Reads a catalogue entry; a missing key throws JSONException. */
fun toItem(json: JSONObject) = Item(
    json.getString("pack"),
    json.getString("name"),
    json.getString("thumb"),
    json.getInt("downloads")
)
