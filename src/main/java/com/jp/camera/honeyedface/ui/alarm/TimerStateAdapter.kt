/*
 * Lets Gson write and read back the sealed TimerState by storing the subclass's simple name with
 * its single number, then mapping the name back to a constructor. States without a number are
 * stored by name alone.
 */
package com.jp.camera.honeyedface.ui.alarm

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a TimerState as {"type": subclass name, "value": its number} so the sealed class can be
 * read back into the right subclass.
 */
class TimerStateAdapter : JsonSerializer<TimerState>, JsonDeserializer<TimerState> {

    override fun serialize(src: TimerState, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        // simpleName is the key deserialize matches on, so renaming a subclass makes stored JSON
        // read back as Idle.
        json.addProperty("type", src.javaClass.simpleName)
        // States with no number get only "type".
        when (src) {
            is TimerState.Start -> json.addProperty("value", src.duration)
            is TimerState.Running -> json.addProperty("value", src.tick)
            is TimerState.Pause -> json.addProperty("value", src.duration)
            is TimerState.Paused -> json.addProperty("value", src.tick)
            is TimerState.Finish -> json.addProperty("value", src.duration)
            else -> {}
        }
        return json
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimerState {
        val jsonObject = json.asJsonObject
        // A missing value reads as 0, so {"type":"Start"} gives Start(0).
        val value = jsonObject.get("value")?.asInt ?: 0
        // An unknown or missing type falls back to Idle; Finished and Idle carry no value.
        return when (jsonObject.get("type")?.asString) {
            "Start" -> TimerState.Start(value)
            "Running" -> TimerState.Running(value)
            "Pause" -> TimerState.Pause(value)
            "Paused" -> TimerState.Paused(value)
            "Finish" -> TimerState.Finish(value)
            "Finished" -> TimerState.Finished
            else -> TimerState.Idle
        }
    }
}
