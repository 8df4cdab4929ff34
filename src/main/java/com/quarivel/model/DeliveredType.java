/*
 * Holds one delivery signing type: a code, a display name and an icon resource id, all fixed at
 * construction, plus a selected flag that list code can toggle.
 */
package com.quarivel.model;

/**
 * A signing type for delivery, with its icon.
 */
public class DeliveredType {

    private String code;

    private String name;

    private int resourceId;

    /**
     * False until setSelected is called, since no constructor sets it.
     */
    private boolean selected;

    public DeliveredType(String code, String name, int resourceId) {
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }
}
