/*
 * Base for payment screens that reads the chosen plan from the fragment arguments in onCreate and
 * re-reads a bundle argument each time bundle is accessed. A fixed-title header is built when the
 * fragment is constructed and placed in the top bar during component setup. Subclasses can change
 * that header's title later through setTitle.
 */
package com.syrino.android.views.fragments.payment

import android.os.Bundle
import com.syrino.android.R
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.utils.ViewHelper

@Suppress("UNCHECKED_CAST")
abstract class BasePaymentFragment<T : BasePaymentFragment<T>> : FullComponentFragment()
{
    companion object
    {
        const val ARGUMENT_PLAN = "plan"
        const val ARGUMENT_BUNDLE = "bundle"
    }

    /**
     * Assigned only in onCreate, so subclasses must not read it earlier; a new PlanData is passed
     * as the default for the plan argument.
     */
    protected lateinit var selectedPlan: PlanData

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        selectedPlan = getArgumentSafe(ARGUMENT_PLAN, PlanData())
    }

    /**
     * Created at construction rather than in onSetupComponents, so setTitle can reach the model
     * before or after the header is placed in the top bar.
     */
    private val headerComponent: FixedTitleHeaderComponent = FixedTitleHeaderComponent(FixedTitleHeaderModel.newInstance(this))
        .setCornerStyle(1)
        .setStyle(401)

    override fun onSetupComponents()
    {
        TopBarPopulator.populate(headerComponent, this)
        setBackgroundColor(ViewHelper.getColor(R.color.white))
    }

    protected fun setTitle(title: String)
    {
        // Changes the title on the one shared header and calls markDirty on its model.
        headerComponent
            .model
            .setTitle(title)
            .markDirty()
    }

    protected fun setTitle(stringId: Int) = setTitle(StringUtil.getStringTemplate(stringId))

    /**
     * Not cached: each access calls getArgumentSafe again, with a new BundleData as the default.
     */
    protected val bundle: BundleData get() = getArgumentSafe(ARGUMENT_BUNDLE, BundleData()) as BundleData

    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
