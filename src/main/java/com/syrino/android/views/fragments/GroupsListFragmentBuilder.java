package com.syrino.android.views.fragments;

import android.os.Bundle;

/**
 * Builder class for creating new instances of {@link GroupsListFragment}.
 */
public final class GroupsListFragmentBuilder 
{
  /**
   * build hands this same Bundle to the fragment, while buildBundle returns a copy.
   */
  private final Bundle arguments = new Bundle();

  /**
   * Constructor for GroupsListFragmentBuilder with arguments for the new {@link GroupsListFragment}
   */
  public GroupsListFragmentBuilder (int groupType, int target) 
  {
    arguments.putInt("groupType", groupType);
    arguments.putInt("target", target);
  }

  /**
   * Creates a new instance of {@link GroupsListFragment} with the given arguments.
   */
  public static GroupsListFragment newGroupsListFragment(int groupType, int target) 
  {
    // GroupsFragment uses this to create one list page per tab.
    return new GroupsListFragmentBuilder(groupType, target).build();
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
  public static final void injectArguments (GroupsListFragment fragment) 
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
   * Creates a new instance of {@link GroupsListFragment} with arguments set by the builder.
   */
  public GroupsListFragment build () 
  {
    GroupsListFragment fragment = new GroupsListFragment();
    fragment.setArguments(arguments);
    return fragment;
  }
}
