/*
 * Receives the view id of the button that CheckGroup has just checked.
 */
package com.quarirel.book.view;

/**
 * 自定义OnIdChecked监听事件
 * 
 *
 */
public interface OnIdCheckedListener {
    void onIdChecked(int id);
}
