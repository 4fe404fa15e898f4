/*
 * A serializable panel action identified by its integer code, carrying a display label, a
 * selection flag and a type that starts at 2. Its icon is looked up by label in TouchPanelData.
 */
package com.bravoria.assistive.touch.TouchPanel;

import java.io.Serializable;

public class ActionItem implements Serializable {
    private int type;
    private String label;
    private int code;
    private boolean selected=false;
    public ActionItem(int code,String label){
        this.type=2;
        this.code=code;
        this.label=label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCode() {
        return code;
    }

    public String getLabel(){
        return label;
    }

    public int getIcon(){
        return TouchPanelData.getIconResource(label);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Two items are equal when their codes match, whatever their labels, type or selection, and
     * hashCode returns the code so the two methods agree.
     */
    @Override
    public boolean equals(Object o) {
        return this.code==((ActionItem)o).getCode();
    }

    @Override
    public int hashCode() {
        return this.code;
    }
}
