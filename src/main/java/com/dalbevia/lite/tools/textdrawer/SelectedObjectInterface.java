/*
 * Contract for tracking one selected item of type T by index, with NONE equal to -1.
 */
package com.dalbevia.lite.tools.textdrawer;

public interface SelectedObjectInterface<T> {
    public static final int NONE = -1;
    public T getSelected();
    public int getSelectedIndex();
    public void setSelectedIndex(int i);
    public void unSelect();
}
