/*
 * Font-size stepper that keeps a size between 16 and 80 and moves it by 2 per click. The plus and
 * minus buttons show a checked state at the upper and lower limit. The OnPageIndexListener is
 * notified only when a click actually changes the size.
 */
package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.view.ImageViewWithCheck;

public class ViewFontSet extends VisibleRectLinearLayout implements
        View.OnClickListener {
    private OnPageIndexListener listener;
    /**
     * Stays 0 until setFontSize is first called, so a first click of plus gives 2, which clamps to
     * 16.
     */
    private int fontSize;
    private ImageViewWithCheck addButton;
    private ImageViewWithCheck subButton;
    private TextView fontText;

    public ViewFontSet(Context context) {
        super(context);
        initViews(context);
    }

    public ViewFontSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_font_set, this, true);
        addButton = (ImageViewWithCheck) findViewById(R.id.bnFontAdd);
        addButton.setOnClickListener(this);
        subButton = (ImageViewWithCheck) findViewById(R.id.bnFontSub);
        subButton.setOnClickListener(this);
        fontText = (TextView) findViewById(R.id.textFont);
    }

    public final void setListener(OnPageIndexListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps first (82 becomes 80, 10 becomes 16) and returns whether the stored size changed.
     * Reaching a limit checks that limit's button. Any other size unchecks one checked button per
     * call, plus before minus. For example, going from 80 to 78 unchecks plus.
     */
    public final boolean setFontSize(int value) {
        if (value > 80) {
            value = 80;
        } else if (value <= 16) {
            value = 16;
        }
        boolean updated;
        if (fontSize == value) {
            updated = false;
        } else {
            fontSize = value;
            if (fontSize == 80) {
                addButton.setChecked(true);
            } else if (fontSize == 16) {
                subButton.setChecked(true);
            } else {
                if (addButton.isChecked()) {
                    addButton.setChecked(false);
                } else if (subButton.isChecked()) {
                    subButton.setChecked(false);
                }
            }
            // The label is the number followed by a unit suffix.
            fontText.setText(fontSize + "号");
            updated = true;
        }
        return updated;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bnFontAdd) {
            // At 80, plus asks for 82, which clamps back to 80. setFontSize then returns false and
            // the listener is not called.
            if (setFontSize(fontSize + 2) && listener != null) {
                listener.onFontSizeChanged(fontSize);
            }
        } else if (id == R.id.bnFontSub) {
            if (setFontSize(fontSize - 2) && listener != null) {
                listener.onFontSizeChanged(fontSize);
            }
        }
    }
}
