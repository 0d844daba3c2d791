/*
 * Holds an ordered, mutable list of Prompt objects built from PromptSetData, together with the set
 * id and a flag recording that a call-to-action was clicked. Instances come only from create,
 * which sets the id and then builds the list. The index accessors tolerate out-of-range positions:
 * they log a warning instead of throwing.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.PromptData
import com.syrino.android.models.json.data.PromptSetData
import timber.log.Timber
import java.io.Serializable

class PromptSet private constructor() : Serializable
{
    companion object
    {
        // The id is compared to this value ignoring case, so "Prompt_Profile_Builder" also
        // matches.
        private const val PROMPT_PROFILE_BUILDER = "prompt_profile_builder"

        @JvmStatic
        fun create(data: PromptSetData) = PromptSet().apply {
            id = data.id
            // This fills promptsList after the id is set, and it is the same call used to refresh
            // the set later.
            resynchronizeSet(data.prompts)
        }
    }

    var id = ""
        private set

    private var promptsList = mutableListOf<Prompt>()
    // The flag stays set until clearCtaClick. resynchronizeSet does not touch it.
    private var wasCtaClicked = false

    val prompts: List<Prompt> get() = promptsList
    val promptsCount: Int get() = promptsList.size

    fun isPromptProfileBuilder(): Boolean
    {
        return id.equals(PROMPT_PROFILE_BUILDER, ignoreCase = true)
    }

    fun wasCtaClicked(): Boolean
    {
        return wasCtaClicked
    }

    fun clearCtaClick()
    {
        Timber.d("Clearing CTA Clicked Flag on Prompt Set $id")
        wasCtaClicked = false
    }

    fun markCtaClicked()
    {
        Timber.d("Marking CTA Clicked Flag on Prompt Set $id")
        wasCtaClicked = true
    }

    fun resynchronizeSet(promptsList: List<PromptData>)
    {
        // The whole list is replaced with new Prompt wrappers, so impression state held by the old
        // Prompt objects is dropped.
        this.promptsList = promptsList.map { Prompt(it) }.toMutableList()
    }

    fun getPromptAt(position: Int): Prompt
    {
        // With 3 prompts the valid range is 0..2. With none it is 0..-1, which is empty, so every
        // position falls through to the placeholder.
        return if (position in 0..promptsCount - 1)
        {
            promptsList[position]
        }
        else
        {
            Timber.w("Tried to get prompt item that was out of bounds: $position (Items: $promptsCount)")
            // The placeholder is built from a default PromptData and is not added to the list.
            Prompt(PromptData())
        }
    }

    fun removePromptAt(position: Int)
    {
        when
        {
            // An out-of-range position only logs a warning, leaving the list unchanged.
            position < 0 || promptsCount <= position ->
            {
                Timber.w("Tried to prompt item that was out of bounds: $position (Items: $promptsCount")
            }

            else -> promptsList.removeAt(position)
        }
    }
}
