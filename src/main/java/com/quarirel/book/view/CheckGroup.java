/*
 * Keeps one ImageViewWithCheck checked at a time within a set of buttons keyed by view id, like a
 * radio group. addButton registers each button and makes the group its check listener. A button's
 * change to checked therefore reaches onCheckChanged, which unchecks the previous button and
 * reports the new id to the OnIdCheckedListener. checkById selects a button in code through the
 * same path.
 */
package com.quarirel.book.view;

import java.util.TreeMap;

/**
 * 自定义按钮被点击的监听器、Id、被选择时候的处理
 *
 */
public final class CheckGroup implements OnCheckChangedListener {
	
	/** 当前被选中的按钮 */
	private ImageViewWithCheck checkedButton = null;
	
	/** 按钮Id被选中的监听器 */
    private OnIdCheckedListener listener;
    
    /** Id和button的键值对 */
    private TreeMap buttonsById = new TreeMap();

    @Override
    public final void onCheckChanged(ImageViewWithCheck button, boolean isChecked) {
            // Unchecking events are ignored, so checkedButton still refers to a button the user
            // has toggled off.
            if (isChecked) {
            	// 选择按钮，取消选择上次选择的按钮
            	if (null != checkedButton && checkedButton != button) {
            		checkedButton.setChecked(false);
            	}
            	checkedButton = button;
                // 监听器已设置时通知被选中按钮的Id
                if (null != listener) {
                        listener.onIdChecked(button.getId());
                }
            }
    }

    /**
     * 设置按钮Id被选中时的监听器
     * @param l
     */
    public final void setOnIdCheckedListener(OnIdCheckedListener l) {
            this.listener = l;
    }

    /**
     * 通过Id值选择相应的按钮
     * @param id
     * @return true if a button with the specified id exists, otherwise false.
     */
    public final boolean checkById(int id) {
            boolean checked = false;
            if (this.buttonsById.containsKey(id)) {
                    // 如果以前有初始化过CheckedButton，就将它置为false，
                    if (null != checkedButton) {
                            checkedButton.setChecked(false);
                    }
                    // If the target is already checked, setChecked(true) changes nothing and the
                    // listener is not notified. Otherwise the resulting onCheckChanged finds
                    // checkedButton equal to the button and only notifies.
                    checkedButton = (ImageViewWithCheck) buttonsById.get(id);
                    checkedButton.setChecked(true);
                    checked = true;
            }
            return checked;
    }

    /**
     * 将自定义button加入组并设置监听器
     * @param button
     * @return
     */
    public final boolean addButton(ImageViewWithCheck button) {
            boolean added = false;
            // A second button with the same id is rejected and not registered.
            if (!this.buttonsById.containsKey(button.getId())) {
                    this.buttonsById.put(button.getId(), button);
                    // 设置listener到button按钮
                    button.setCheckListener(this);
                    // 如果按钮已被选择
                    if (button.isChecked()) {
                            // A button that arrives checked while another is checked is unchecked,
                            // and the onCheckChanged(false) this triggers is ignored.
                            if (null != checkedButton) {
                                    // 有其他的按钮被选择
                                    button.setChecked(false);
                            } else {
                                    checkedButton = button;
                            }
                    }
                    added = true;
            }
            return added;
    }
}
