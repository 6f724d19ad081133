/*
 * Brightness panel: its minus and plus buttons and seek bar change a local luminance value and
 * send each change to an OnBrightnessListener. ReaderSettings is only read here, for the day-mode
 * flag and the stored brightness that choose which icons show. A separate Refreshable is told when
 * the day-mode toggle is tapped.
 */
package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.ReaderSettings;

/**
 * Brightness panel. The internal luminance range is 1..100, mapped to seek bar progress 0..99. It
 * also holds the day-mode toggle and the system brightness toggle.
 */
public class ViewLuminanceSet extends VisibleRectLinearLayout implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private OnBrightnessListener listener;
    /**
     * Called when the day-mode toggle is tapped, after the icons have been flipped.
     */
    private Refreshable stateListener;

    private View addButton, subButton;
    /**
     * Starts at 1 in initViews without moving the seek bar.
     */
    private int luminance;
    private SeekBar seekBar;
    private LinearLayout stateLayout;
    private ImageView closeIcon, openIcon;
    private LinearLayout rightLayout;
    private ImageView systemIcon;
    private ReaderSettings settings;

    public ViewLuminanceSet(Context context) {
        super(context);
        initViews(context);
    }

    public ViewLuminanceSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_luminance_set, this, true);
        // Settings must be loaded before updateStateIcons, which reads both the day-mode flag and
        // the stored brightness.
        settings = QuariRelApp.getInstance().getReaderSettings();
        stateLayout = (LinearLayout) findViewById(R.id.stateLL);
        closeIcon = (ImageView) findViewById(R.id.close);
        openIcon = (ImageView) findViewById(R.id.open);
        stateLayout.setOnClickListener(this);

        rightLayout = (LinearLayout) findViewById(R.id.rightLL);
        systemIcon = (ImageView) findViewById(R.id.bn_system_luminance);
        rightLayout.setOnClickListener(this);
        updateStateIcons();

        addButton = findViewById(R.id.bnAddLuminance);
        subButton = findViewById(R.id.bnSubLuminance);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBarLuminance);
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(this);
        luminance = 1;
    }

    /**
     * Shows the pressed image when the stored brightness is 0 or less. Callers run it after
     * notifying the listener, so it reflects whatever value the listener has just stored.
     */
    private void updateSystemIcon() {
        int luminance = settings.getBrightness();
        if (luminance <= 0) {
            systemIcon.setImageResource(R.drawable.menu_bn_right_pressed);
        } else {
            systemIcon.setImageResource(R.drawable.menu_bn_right_normal);
        }
    }

    private void notifyLuminance(int luminanceValue) {
        if (listener != null) {
            listener.onBrightnessChanged(luminanceValue);
        }
        updateSystemIcon();
    }

    /**
     * Night mode shows openIcon and day mode shows closeIcon; exactly one of the two is visible.
     */
    public final void updateStateIcons() {
        if (!settings.isDayMode()) {
            closeIcon.setVisibility(INVISIBLE);
            openIcon.setVisibility(VISIBLE);
        } else {
            closeIcon.setVisibility(VISIBLE);
            openIcon.setVisibility(INVISIBLE);
        }
        updateSystemIcon();
    }

    public final void setStateListener(Refreshable listener) {
        this.stateListener = listener;
    }

    public final void setLuminanceListener(OnBrightnessListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps before comparing: 0 or less becomes 1, and above 100 becomes 100. Only the button
     * pointing outside the range is made unclickable at each end. Because setProgress is called
     * from code, onProgressChanged gets fromUser false and does not notify again. For example, 40
     * becomes progress 39.
     */
    public final boolean setLuminance(int value) {
        if (value > 100)
            value = 100;
        else if (value <= 0)
            value = 1;
        boolean updated = luminance != value;
        if (updated) {
            luminance = value;
            if (luminance == 100) {
                addButton.setClickable(false);
                subButton.setClickable(true);
            } else if (luminance == 1) {
                subButton.setClickable(false);
                addButton.setClickable(true);
            } else {
                addButton.setClickable(true);
                subButton.setClickable(true);
            }
            seekBar.setProgress(luminance - 1);
        }
        return updated;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips both icons locally and then notifies the listener. The stored day-mode flag
            // is not changed here.
            case R.id.stateLL:
                if (closeIcon.getVisibility() == View.VISIBLE) {
                    closeIcon.setVisibility(View.INVISIBLE);
                } else {
                    closeIcon.setVisibility(View.VISIBLE);
                }
                if (openIcon.getVisibility() == View.VISIBLE) {
                    openIcon.setVisibility(View.INVISIBLE);
                } else {
                    openIcon.setVisibility(View.VISIBLE);
                }
                if (stateListener != null) {
                    stateListener.refresh();
                }
                updateSystemIcon();
                break;
            case R.id.bnSubLuminance:
                // At 1, minus asks for 0, which clamps back to 1, so nothing changes and no one is
                // notified.
                if (setLuminance(luminance - 1)) {
                    notifyLuminance(luminance);
                }
                break;
            case R.id.bnAddLuminance:
                if (setLuminance(luminance + 1)) {
                    notifyLuminance(luminance);
                }
                break;
            // Toggles system brightness. A stored brightness of 0 switches to 40. Otherwise 0
            // is sent, which notifies 0 while the local value clamps to 1.
            case R.id.rightLL:
                int brightness = settings.getBrightness();
                int newBrightness = 0;
                if (brightness == 0) {
                    newBrightness = 40;
                }
                setLuminance(newBrightness);
                notifyLuminance(newBrightness);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. Progress 39 becomes luminance 40 and is notified only if it
        // differs from the stored value.
        if (fromUser && setLuminance(progress + 1)) {
            notifyLuminance(luminance);
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; tracking start and stop need no handling
     * because each progress change is handled on its own.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
