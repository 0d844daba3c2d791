/*
 * Keeps a tally for each choice and the tally-weighted average of the choice values, recalculated
 * after every change.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.ChoiceData
import java.io.Serializable
import kotlin.math.roundToInt

class ChoicesEntity : Serializable
{
    var totalTally = 0
        private set

    var rawDataList : List<ChoiceData> = emptyList()
        private set

    fun initialize(dataList : List<ChoiceData>)
    {
        rawDataList = dataList
        recalculateAverage()
    }

    // Increments the tally of the entry with the same id, or adds the choice with tally 1, then
    // sorts by value. The list is copied, but a matched entry is changed in place.
    fun updateChoice(choice: ChoiceData)
    {
        val list = rawDataList.toMutableList()
        val data = list.firstOrNull { it.id == choice.id }

        if (data == null)
        {
            choice.tally = 1
            list.add(choice)
        }
        else data.tally++

        list.sortBy { it.value }

        rawDataList = list

        recalculateAverage()
    }

    val roundedAverageValue get() = averageValue.roundToInt()

    private var averageValue = 0.0f

    // Example: values 1 and 5 with tallies 2 and 1 give weightedSum 7 over totalTally 3, an
    // average near 2.33 that rounds to 2; with no tallies the average is 0.
    private fun recalculateAverage()
    {
        totalTally = 0
        var weightedSum = 0
        rawDataList.forEach { data ->
            totalTally += data.tally
            weightedSum += data.tally * data.value
        }
        averageValue = if (totalTally == 0) 0f
        else weightedSum.toFloat() / totalTally
    }
}
