/*
 * Builds poll display state from a PollCardModel and the current user's stored answer.
 * populateFromCardModel must run first. It sets the card, the colour, the user's answer, a copy of
 * the choices and the total tally, which the percentage and visibility checks then read.
 */
package com.syrino.android.models.component.content.feed

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.models.data.cards.PollCardModel
import com.syrino.android.models.json.data.ChoiceData
import com.syrino.android.models.json.data.UserPollData
import java.util.Collections

open class PollModel<M: BaseComponentModel<*>> : BaseComponentModel<M>() {
    lateinit var cardModel: PollCardModel
        private set

    var backgroundColor :Int = Community.current().secondaryColor
        private set
    private var userPollData: UserPollData = UserPollData()

    protected var choices: MutableList<ChoiceData> = ArrayList()
    protected var totalVoteCount: Int = 0

    val choicesList: List<ChoiceData>
        get() = Collections.unmodifiableList(choices)

    val userChoiceValue: Int
        get() = userPollData.value

    open fun populateFromCardModel(cardModel: PollCardModel): M {
        this.cardModel = cardModel
        val card = cardModel.card

        userPollData = User.current().getPollAnswer(card.postId)
        backgroundColor = card.pollColor

        // Mutable copy of the card's choices
        choices = card.choices.rawDataList.toMutableList()
        totalVoteCount = card.choices.totalTally

        // The unchecked cast assumes M is the concrete subclass, so calls chain with the subclass
        // type.
        return this as M
    }

    fun getVotePercentage(choiceData: ChoiceData): Int {
        // Integer division rounds down, so 1 vote out of 3 gives 100 / 3 = 33. With no votes it
        // returns 0 instead of dividing by zero.
        return if (totalVoteCount > 0) choiceData.tally * 100 / totalVoteCount else 0
    }

    fun shouldShowAvatar(choiceId: String): Boolean {
        return shouldShowDetail() && choiceId == userPollData.choiceId
    }

    fun shouldShowDetail(): Boolean = !userPollData.isEmpty()
}
