/*
 * Holds the reader's display and paging preferences, loading them from the read.conf shared
 * preferences on construction and writing changes back with synchronous commits. Day and night
 * modes keep separate brightness values, and text colour comes from the background index or a
 * stored custom colour. Only setFullScreen notifies the SettingsListener.
 */
package com.quarirel.book.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quarirel.book.application.QuariRelApp;

public class ReaderSettings {

    // 夜间/白天光源
    private boolean dayMode;

    // 夜间，白天状态下亮度
    private int dayBrightness;
    private int nightBrightness;

    // 背景色序号，7 为自定义色
    private int bgColorIndex;

    // (0, 20]
    private int autoReadSpeed;

    /**
     * 0 means no size chosen yet, and computeFontSize then derives one from the screen.
     */
    private int fontSize;

    // 阅读页面是否沉浸 [true, false]
    private boolean immersive;

    private boolean fullScreen = true;

    private int tapPageMode;

    private SettingsListener listener;

    private float barTopX = 0.17f;
    private float barTopY = 0.15f;
    private float textTopX = 0.55f;//底层文本位置
    private float textTopY = 0.85f;
    /**
     * Custom colours; textColor is what getTextColor returns for index 7 in day mode.
     */
    private int bgColor;
    private int textColor;
    private float barBgX = 0.8f;//底层设置位置
    private float barTextX = 0.0f;
    
    /**
     * 音量键翻页
     */
    private boolean volumeControlPage = true;

	public ReaderSettings() {
    	// Each key falls back to the default given here when absent, for example background index
    	// 7 and auto-read speed 8.
    	final SharedPreferences sp = getPreferences();
        dayMode = sp.getBoolean("idlm", true);
        immersive = sp.getBoolean("ivs", true);
        dayBrightness = sp.getInt("db", 0);
        nightBrightness = sp.getInt("nb", 0);
        bgColorIndex = sp.getInt("bg", 7);
        fontSize = sp.getInt("fs", 0);
    	fullScreen =  sp.getBoolean("fsn", true);

    	autoReadSpeed = sp.getInt("ars", 8);

    	bgColor = sp.getInt("cbgcolor", 0xffe8e5e0);
    	textColor = sp.getInt("ctextcolor", 0xff3e3d3b);

    	sp.getFloat("cus bg bt x", barTopX);
    	sp.getFloat("cus bg bt y", barTopY);
    	
    	sp.getFloat("cus tc bt x", textTopX);
    	sp.getFloat("cus tc bt y", textTopY);
    	
    	sp.getFloat("cus bg bar bt x", barBgX);
    	sp.getFloat("cus tc bar bt x", 0.0f);

        tapPageMode = sp.getInt("tpm", 2);
        
        volumeControlPage = sp.getBoolean("vctrlpage", true);
    }
    private static SharedPreferences getPreferences() {
        return QuariRelApp.getInstance().getSharedPreferences("read.conf", Context.MODE_PRIVATE);
    }

    public int getAutoReadSpeed() {
        return autoReadSpeed;
    }

    /**
     * Only a size of 0 is computed: 28 is scaled by the short screen side over 540, rounded down
     * to even and capped at 60, so 1080 gives 56, 720 gives 37 then 36, and 540 or less keeps 28.
     * The result stays in memory and is not saved.
     */
    public int computeFontSize(final WindowManager wd) {
        if (fontSize == 0) {
            fontSize = 28;
            
            final DisplayMetrics dm = new DisplayMetrics();
            wd.getDefaultDisplay().getMetrics(dm);
            final int dw = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
            final double idx = dw/540.0;
            
            if (idx > 1) {
            	fontSize = (int)(fontSize * idx);
        		// Shifting right then left clears the low bit, which rounds down to an even size.
        		fontSize = fontSize >> 1;
        		fontSize = fontSize << 1;
        		fontSize = Math.min(fontSize, 60);
            }
    	}

        return fontSize;
    }

    public void setAutoReadSpeed(int autoReadSpeed) {
        // An unchanged speed, or one outside 1 to 20, is ignored and nothing is written.
        if (autoReadSpeed == this.autoReadSpeed)
            return;

        if (autoReadSpeed > 0 && autoReadSpeed <= 20) {
            this.autoReadSpeed = autoReadSpeed;
            SharedPreferences.Editor ed = getPreferences().edit();
            ed.putInt("ars", autoReadSpeed);
            ed.commit();
        }
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;

        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("fsn", this.fullScreen);
        editor.commit();
        
        // The only setter that notifies the listener.
        if (listener != null)
            listener.onSettingsChanged();
    }

    /**
     * Maps speed to a multiplier with 8 as 1.0, using the square root below 8 and the square
     * above, so 2 gives 0.5, 16 gives 4.0 and 20 gives 6.25.
     */
    public double getAutoReadFactor() {
        if (autoReadSpeed == 8) {
            return 1.0;
        }

        double factor = autoReadSpeed / 8.0;
        if (autoReadSpeed < 8) {
            factor = Math.sqrt(factor);
        } else {
            factor *= factor;
        }
        return factor;
    }

    public void setBrightness(int brightness) {
        SharedPreferences.Editor ed = getPreferences().edit();
        // Writes to whichever mode is active, so the same call sets day or night brightness.
        if (dayMode) {
            dayBrightness = brightness;
            ed.putInt("db", dayBrightness);
        } else {
            nightBrightness = brightness;
            ed.putInt("nb", nightBrightness);
        }
        ed.commit();
    }
    
    public void setVolumeControlPage(boolean flag) {
    	this.volumeControlPage = flag;
    	
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putBoolean("vctrlpage", this.volumeControlPage);
        ed.commit();
    }

    public void setBgColorIndex(int color) {
        // Skips the write when the index is unchanged.
        if (bgColorIndex == color)
            return;
        bgColorIndex = color;

        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putInt("bg", bgColorIndex);
        ed.commit();
    }

    public boolean isDayMode() {
        return dayMode;
    }

    public void toggleDayMode() {
        dayMode = !dayMode;

        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("idlm", dayMode);
        editor.commit();
    }

    public void setFontSize(int fontSize) {
        // Setting 0 makes the next computeFontSize derive the size from the screen again.
        this.fontSize = fontSize;

        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putInt("fs", fontSize);
        ed.commit();
    }

    public void setTapPageMode(int tapPageMode) {
        if (this.tapPageMode == tapPageMode)
            return;

        this.tapPageMode = tapPageMode;
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putInt("tpm", tapPageMode);
        ed.commit();
    }

    public boolean isImmersive() {
        return immersive;
    }

    public void toggleImmersive() {
        immersive = !immersive;
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("ivs", immersive);
        editor.commit();
    }

    public int getBrightness() {
        return dayMode ? dayBrightness : nightBrightness;
    }

    public int getBgColorIndex() {
        return bgColorIndex;
    }
    public int getBgColor() {
    	return bgColor;
    }

    public int getTextColor() {
    	final int color;
    	
    	// Night mode uses one fixed colour whatever the index; day mode picks from a fixed table
    	// for indexes 0 to 6, the stored custom colour for 7, and a fixed fallback for anything
    	// else.
    	if (isDayMode()) { // 日间模式
            switch (bgColorIndex) {
    		case 0:
    			color = 0xff4a3831;
    			break;
    		case 1:
    			color = 0xff182810; 
    			break;    
    		case 2:
    			color = 0xff000000; 
    			break;
    		case 3:
    	        color = 0xffeff3f7; 
    	   		break;
    		case 4:
    			color = 0xffe7d7b5; 
    			break; 
    		case 5:
    			color = 0xff011b00;
    			break;
    		case 6:
    			color = 0xff5a0018;
    			break;
    		case 7: // 自定义色
    			color = this.textColor;
    			break;
    		default:
    			color = 0xFFFF0000;
    			break;
            }
        } else { // 夜间模式
        	color = 0xff444444;
        }
        return color;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
    public int getTapPageMode() {
        return tapPageMode;
    }
	public boolean isVolumeControlPage() {
		return volumeControlPage;
	}
}
