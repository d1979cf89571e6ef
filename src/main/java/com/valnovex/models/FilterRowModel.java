package com.valnovex.models;

/**
 * One choice in a filter group: its label, the value sent to the list, and whether it is selected
 * and belongs to a multi-select group.
 */
public class FilterRowModel {

    private String title, value;
    /**
     * Both flags start false: a new row is unselected and single-select until set.
     */
    private boolean multiSelect, selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
