/*
 * Links a fixed set of checkbox components into one group that tracks which indices are selected.
 * The constructor installs a click listener on each component that routes to toggleIndex, and it
 * seeds the selection from boxes already checked. toggleIndex and clearSelection update each
 * affected checkbox model, mark it dirty, re-render the component, update selectedIndices, and
 * then call the toggle handler if one is set. Single mode is the default and leaves exactly one
 * index selected after any valid toggle.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.generic.CheckBoxComponent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CheckboxGroup
{
    /**
     * Source-only annotation: it documents which int values setSelectionMode accepts, and the
     * values stay plain int constants at runtime.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface SelectionMode
    {
        int SINGLE = 0;
        int MULTI  = 1;
    }

    private final List<CheckBoxComponent> checkboxes;
    private @SelectionMode int selectionMode;
    private MNConsumer<CheckboxGroup> toggleHandler;
    /**
     * Indices into checkboxes, in the order they were selected. getSelectedIndex and
     * isFirstSelected read only the first entry.
     */
    private List<Integer> selectedIndices;

    /**
     * The index is copied into an effectively final local so each lambda captures its own
     * position, not the loop variable. In single mode, several boxes already checked are all
     * recorded here, and the next toggle cuts the selection back to one.
     */
    public CheckboxGroup( List<CheckBoxComponent> checkboxes )
    {
        this.checkboxes = new ArrayList<>();
        this.selectionMode = SelectionMode.SINGLE;
        this.selectedIndices = new ArrayList<>();

        int totalCheckboxes = checkboxes.size();
        for ( int i = 0; i < totalCheckboxes; i++ )
        {
            CheckBoxComponent component = checkboxes.get( i );
            int indexPosition = i;
            this.checkboxes.add( component.setOnClickListener( ( CheckBoxComponent view ) -> onCheckboxClicked( indexPosition, view ) ) );

            boolean isChecked = component.getModel()
                                         .isChecked();
            if ( isChecked )
            {
                this.selectedIndices.add( i );
            }
        }
    }

    private void onCheckboxClicked( int index, CheckBoxComponent checkboxComponent )
    {
        toggleIndex( index );
    }

    public CheckboxGroup setToggleHandler( MNConsumer<CheckboxGroup> toggleHandler )
    {
        this.toggleHandler = toggleHandler;

        return this;
    }

    public CheckboxGroup setSelectionMode( @SelectionMode int selectionMode )
    {
        this.selectionMode = selectionMode;

        return this;
    }

    public int getSize()
    {
        return this.checkboxes.size();
    }

    public int getSelectedSize()
    {
        return this.selectedIndices.size();
    }

    public boolean hasSelection()
    {
        return !this.selectedIndices.isEmpty();
    }

    /**
     * True only when the first recorded selection is index 0; with no selection getSelectedIndex
     * is -1, so this returns false.
     */
    public boolean isFirstSelected()
    {
        return getSelectedIndex() == 0;
    }

    public int getSelectedIndex()
    {
        return hasSelection() ? this.selectedIndices.get( 0 ) : -1;
    }

    /**
     * Returns a snapshot array; changing it does not affect the group.
     */
    public Integer[] getSelectionIndices()
    {
        return this.selectedIndices.toArray( new Integer[ this.selectedIndices.size() ] );
    }

    public CheckBoxComponent getSelectedCheckbox()
    {
        return hasSelection() ? this.checkboxes.get( getSelectedIndex() ) : null;
    }

    public CheckBoxComponent[] getSelectedCheckboxes()
    {
        if ( !hasSelection() )
        {
            return new CheckBoxComponent[ 0 ];
        }

        CheckBoxComponent[] checkboxes = new CheckBoxComponent[ this.selectedIndices.size() ];
        int index = 0;
        for ( int selectedIndex : this.selectedIndices )
        {
            checkboxes[ index ] = this.checkboxes.get( selectedIndex );
            index++;
        }

        return checkboxes;
    }

    public CheckBoxComponent getCheckbox( int index )
    {
        return this.checkboxes.get( index );
    }

    public List<CheckBoxComponent> getAllCheckboxes()
    {
        return new ArrayList<>( this.checkboxes );
    }

    public void clearSelection()
    {
        for ( CheckBoxComponent checkbox : this.checkboxes )
        {
            checkbox.getModel()
                    .toggleChecked( false )
                    .markDirty();
            checkbox.renderAndPopulate();
        }
        this.selectedIndices.clear();
        notifyToggleHandler();
    }

    public CheckboxGroup toggleFirst()
    {
        return toggleIndex( 0 );
    }

    /**
     * An index outside 0 to size-1 is ignored without notifying the handler. In single mode, every
     * box is rewritten so only the given index is checked, and toggling an already selected index
     * keeps it selected. In multi mode, the box's checked state is not inverted here: the group
     * reads the model's current value and makes selectedIndices match it, adding the index if
     * absent and removing it otherwise.
     */
    public CheckboxGroup toggleIndex( int index )
    {
        int totalCheckboxes = this.checkboxes.size();
        if ( index < 0 || index >= totalCheckboxes )
        {
            return this;
        }

        if ( this.selectionMode == SelectionMode.SINGLE )
        {
            for ( int i = 0; i < totalCheckboxes; i++ )
            {
                CheckBoxComponent checkbox = this.checkboxes.get( i );
                checkbox.getModel()
                        .toggleChecked( i == index )
                        .markDirty();
                checkbox.renderAndPopulate();
            }

            this.selectedIndices.clear();
            this.selectedIndices.add( index );
        }
        else
        {
            CheckBoxComponent checkbox = this.checkboxes.get( index );
            boolean isChecked = checkbox.getModel()
                                        .isChecked();
            if ( isChecked )
            {
                if ( !this.selectedIndices.contains( index ) )
                {
                    this.selectedIndices.add( index );
                }
                checkbox.getModel()
                        .toggleChecked( true )
                        .markDirty();
            }
            else
            {
                // The cast picks List.remove(Object), which removes the value equal to index;
                // without it, remove(int) would delete whatever entry sits at that position in the
                // list.
                this.selectedIndices.remove( (Integer) index );
                checkbox.getModel()
                        .toggleChecked( false )
                        .markDirty();
            }
            checkbox.renderAndPopulate();
        }
        // Runs after the models and the list are updated, so the handler sees the new selection.
        notifyToggleHandler();

        return this;
    }

    private void notifyToggleHandler()
    {
        if ( this.toggleHandler != null )
        {
            this.toggleHandler.accept( this );
        }
    }
}
