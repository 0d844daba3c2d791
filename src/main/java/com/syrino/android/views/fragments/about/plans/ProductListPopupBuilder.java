/*
 * Packs a BundleData and a selected PlanData into a fragment argument Bundle under the keys
 * "bundle" and "selectedPlan", and reads them back onto a ProductListPopup. A caller creates the
 * popup through the constructor and build(), or through the static shortcut. The popup then calls
 * injectArguments to fill its bundle and selectedPlan fields from those arguments, which also
 * works after the system recreates the fragment from its saved arguments.
 */
package com.syrino.android.views.fragments.about.plans;

import android.os.Bundle;

import com.syrino.android.models.json.data.finance.BundleData;
import com.syrino.android.models.json.data.finance.PlanData;

public final class ProductListPopupBuilder {
    private final Bundle arguments = new Bundle();

    public ProductListPopupBuilder(BundleData bundle, PlanData selectedPlan) {
        this.arguments.putSerializable("bundle", bundle);
        this.arguments.putSerializable("selectedPlan", selectedPlan);
    }

    public static ProductListPopup newProductListPopup(BundleData bundle, PlanData selectedPlan) {
        return new ProductListPopupBuilder(bundle, selectedPlan).build();
    }

    /**
     * Returns a new Bundle built from the stored one, so changes the caller makes to it do not
     * reach this builder.
     */
    public Bundle buildBundle() {
        return new Bundle(this.arguments);
    }

    /**
     * Both keys are required: a missing arguments Bundle, or either missing key, throws
     * IllegalStateException, and bundle is assigned before selectedPlan is checked.
     */
    public static final void injectArguments(ProductListPopup fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            throw new IllegalStateException("No arguments set. Have you set up this Fragment with the corresponding FragmentArgs Builder? ");
        } else {
            if (!args.containsKey("bundle")) {
                throw new IllegalStateException("required argument bundle is not set");
            } else {
                fragment.bundle = (BundleData) args.getSerializable("bundle");
                if (!args.containsKey("selectedPlan")) {
                    throw new IllegalStateException("required argument selectedPlan is not set");
                } else {
                    fragment.selectedPlan = (PlanData) args.getSerializable("selectedPlan");
                }
            }
        }
    }

    /**
     * Each call creates a new ProductListPopup carrying the arguments stored by the constructor.
     */
    public ProductListPopup build() {
        ProductListPopup fragment = new ProductListPopup();
        fragment.setArguments(this.arguments);
        return fragment;
    }
}
