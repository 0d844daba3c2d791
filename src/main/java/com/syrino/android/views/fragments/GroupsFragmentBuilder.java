package com.syrino.android.views.fragments;

import android.os.Bundle;

/**
 * Builder class for creating new instances of {@link GroupsFragment}.
 */
public final class GroupsFragmentBuilder 
{
  /**
   * build hands this same Bundle to the fragment, while buildBundle returns a copy.
   */
  private final Bundle arguments = new Bundle();

  /**
   * Constructor for GroupsFragmentBuilder with arguments for the new {@link GroupsFragment}
   */
  public GroupsFragmentBuilder (int groupType, int target) 
  {
    arguments.putInt("groupType", groupType);
    arguments.putInt("target", target);
  }

  /**
   * Creates a new instance of {@link GroupsFragment} with the given arguments.
   */
  public static GroupsFragment newGroupsFragment(int groupType, int target) 
  {
    // Shortcut for a one-off fragment with both arguments set.
    return new GroupsFragmentBuilder(groupType, target).build();
  }

  /**
   * Builds the arguments which can be bundled through an Intent.
   */
  public Bundle buildBundle() 
  {
    return new Bundle(arguments);
  }

  /**
   * Injects the target and group type arguments into the given fragment.
   */
  public static final void injectArguments (GroupsFragment fragment) 
  {
    Bundle args = fragment.getArguments();
    if (args == null) 
    {
      throw new IllegalStateException("No arguments set. Have you set up this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("target")) 
    {
      throw new IllegalStateException("required argument target is not set");
    } 
    else 
    {
      fragment.mTarget = args.getInt("target");
    }
    if (!args.containsKey("groupType")) 
    {
      throw new IllegalStateException("required argument groupType is not set");
    } 
    else 
    {
      fragment.mGroupType = args.getInt("groupType");
    }
  }

  /**
   * Creates a new instance of {@link GroupsFragment} with arguments set by the builder.
   */
  public GroupsFragment build () 
  {
    GroupsFragment fragment = new GroupsFragment();
    fragment.setArguments(arguments);
    return fragment;
  }
}
