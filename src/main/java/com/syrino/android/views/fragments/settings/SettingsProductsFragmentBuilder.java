package com.syrino.android.views.fragments.settings;

import android.os.Bundle;

import com.syrino.android.models.json.data.finance.BundleThinData;

/**
 * A type safe builder for creating {@link SettingsProductsFragment}.
 */
public final class SettingsProductsFragmentBuilder {
  private final Bundle bundle = new Bundle();

  /**
   * Creates an {@link SettingsProductsFragment} instance with the arguments supplied to this
   * builder.
   */
  public static SettingsProductsFragment newSettingsProductsFragment(BundleThinData bundle) {
    return new SettingsProductsFragmentBuilder(bundle).build();
  }

  /**
   * @param bundle sets the mandatory {@code bundle} argument
   */
  public SettingsProductsFragmentBuilder(BundleThinData bundle) {
    // The field must be qualified because the constructor parameter of the same name shadows it.
    this.bundle.putSerializable("bundle", bundle);
  }

  /**
   * Returns a copy of the Bundle with values from this builder.
   */
  public Bundle buildBundle() {
    // Returns a copy, so changes to the returned Bundle never reach this builder's own arguments.
    return new Bundle(bundle);
  }

  /**
   * @param fragment Fragment to inject arguments into
   */
  public static final void injectArguments(SettingsProductsFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      // Thrown when the fragment was created without going through this builder, e.g. a bare
      // constructor call.
      throw new IllegalStateException("No arguments set. Have you set up this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("bundle")) {
      // Only the key is checked, so a bundle stored as null passes and leaves the field null.
      throw new IllegalStateException("required argument bundle is not set");
    }
    fragment.bundle = (BundleThinData)args.getSerializable("bundle");
  }

  /**
   * @return a new {@link SettingsProductsFragment} with this builder's arguments
   */
  public SettingsProductsFragment build() {
    SettingsProductsFragment fragment = new SettingsProductsFragment();
    // The builder's own Bundle is attached, not a copy; fragments built twice from one builder
    // share it.
    fragment.setArguments(bundle);
    return fragment;
  }
}
