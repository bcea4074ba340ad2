/*
 * Callback that passes one selected item of type T to its implementer.
 */
package com.valdevia.dinosaurdots.listener;

public interface OnItemSelectListener<T> {
    void onItemSelect(T t);
}
