/*
 * Exposes the value and label of a ValueLabelPairData as a single email notification option.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.ValueLabelPairData

class EmailNotificationOption(data: ValueLabelPairData) {

    val value: String get() = valueLabelPair.value

    val label: String get() = valueLabelPair.label

    private val valueLabelPair = data

}
