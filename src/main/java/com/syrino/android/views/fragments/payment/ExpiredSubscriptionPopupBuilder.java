package com.syrino.android.views.fragments.payment;

import android.os.Bundle;

import com.syrino.android.models.data.SpaceInfo;

/**
 * A type safe builder for creating {@link ExpiredSubscriptionPopup}.
 */
public final class ExpiredSubscriptionPopupBuilder {
  private final Bundle bundle = new Bundle();

  /**
   * Creates an {@link ExpiredSubscriptionPopup} instance with the arguments supplied to this
   * builder.
   */
  public static ExpiredSubscriptionPopup newExpiredSubscriptionPopup(SpaceInfo space) {
    return new ExpiredSubscriptionPopupBuilder(space).build();
  }

  /**
   * @param space sets the mandatory {@code space} argument
   */
  public ExpiredSubscriptionPopupBuilder(SpaceInfo space) {
    bundle.putSerializable("space", space);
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
  public static final void injectArguments(ExpiredSubscriptionPopup fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      // Thrown when the fragment was created without going through this builder, e.g. a bare
      // constructor call.
      throw new IllegalStateException("No arguments set. Have you set up this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("space")) {
      // Only the key is checked, so a space stored as null passes and leaves the field null.
      throw new IllegalStateException("required argument space is not set");
    }
    fragment.space = (SpaceInfo)args.getSerializable("space");
  }

  /**
   * @return a new {@link ExpiredSubscriptionPopup} with this builder's arguments
   */
  public ExpiredSubscriptionPopup build() {
    ExpiredSubscriptionPopup fragment = new ExpiredSubscriptionPopup();
    // The builder's own Bundle is attached, not a copy; fragments built twice from one builder
    // share it.
    fragment.setArguments(bundle);
    return fragment;
  }
}
