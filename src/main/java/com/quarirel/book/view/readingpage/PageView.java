package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

import com.quarirel.book.R;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.ReaderSettings;

/**
 * Shows one page. In full mode it can reuse a cached bitmap of itself; in auto-read mode it draws
 * only the part above or below a split line.
 */
public final class PageView extends View {
    /**
     * The indicator bitmaps are decoded once and shared by all instances. They are never recycled.
     */
    static private Bitmap dayAutoReadBitmap;
    static private Bitmap nightAutoReadBitmap;

    private Bitmap renderedBitmap;
    private Canvas renderCanvas;
    private PageRenderer layout;
    private boolean rendered;
    private PageContent content;
    private DrawMode drawMode = DrawMode.kDrawFull;

    //normally we draw full, but auto reading mode sometimes requires pageviews be drawn partially
    private int offset;
    private ReaderSettings settings = QuariRelApp.getInstance().getReaderSettings();


    public PageView(Context context) {
        super(context);
    }

    /**
     * 释放带位图
     */
    public final void recycleBitmap(){
        if(this.renderedBitmap != null) {
            // After this call, a full-mode draw falls back to live drawing until getRenderedBitmap
            // is called again.
            this.renderedBitmap.recycle();
            this.renderedBitmap = null;
        }
        this.renderCanvas = null;
        this.rendered = false;
    }

    /**
     * set layout and page content, and switch the view to a software layer if supported.
     * @param layout 页面渲染器
     * @param content 内容
     */
    public final void attachLayout(PageRenderer layout, PageContent content) {
        this.layout = layout;
        this.content = content;

        try {
            // setLayerType is looked up by reflection so this also runs where the method does not
            // exist. Layer type 1 is LAYER_TYPE_SOFTWARE, and any failure is ignored.
            Method m = View.class
                    .getMethod("setLayerType", int.class, Paint.class);
            m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
        }
    }

    /**
     * set content only, will force a re-rendering
     * @param content 页面内容
     */
    public final void setPageContent(PageContent content) {
        this.content = content;
        this.rendered = false;
        this.invalidate();
    }

    /**
     * 设置绘制模式
     * @param mode 模式
     */
    public final void setDrawMode(DrawMode mode) {
        this.drawMode = mode;
        this.invalidate();
    }

    /**
     * 设置绘制模式、绘制点
     * @param mode 绘制模式【全屏、上部分、下部分】
     * @param pos 绘制点
     */
    public final void setDrawMode(DrawMode mode, int pos) {
        this.drawMode = mode;
        this.offset = pos;
        this.invalidate();
    }
    
    /**
     * only clear the rendered flag, not altering other content
     */
    public final void clearRendered() {
        this.rendered = false;
    }

    /**
     * 需要绘制的位图
     * get a rendered page bitmap. may create the bitmap internally if necessary. the caller should NOT use it to draw in any means.
     * @return 将PageView转换成位图
     */
    public final Bitmap getRenderedBitmap() {
        if(null != this.renderedBitmap){
            // A cached bitmap whose size no longer matches the layout is dropped and rebuilt.
            if(this.renderedBitmap.getWidth() != this.layout.getWidth() || this.renderedBitmap.getHeight() != this.layout.getHeight()){
                this.recycleBitmap();
            }
        }

        if(null == this.renderedBitmap){
            // RGB_565 has no alpha, so any transparency on the page is lost in the cache.
            this.renderedBitmap = Bitmap.createBitmap(this.layout.getWidth(), this.layout.getHeight(), Bitmap.Config.RGB_565);
            this.renderCanvas   = new Canvas(this.renderedBitmap);
        }
        if(null != this.renderCanvas && !this.rendered){
            // If the view has background...
            Drawable background = this.getBackground();
            if (background != null) {
                background.draw(this.renderCanvas);
            }

            // Draw the view
            draw(this.renderCanvas);
            this.rendered = true;
        }

        return this.renderedBitmap;
    }

    /**
     * get current content. the caller should NOT alter it directly
     * @return PageContent
     */
    public final PageContent getPageContent() {
        return this.content;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;
        super.onDraw(canvas);

        // The cache is used only in full mode. Partial modes always draw live, because the split
        // moves on every tick.
        if (DrawMode.kDrawFull == drawMode && this.rendered) {
            canvas.drawBitmap(this.renderedBitmap, 0, 0, null);
         } else {
            if (DrawMode.kDrawBottom == this.drawMode) {
                //pick the day or night auto-read indicator
                if (this.settings.isDayMode()) {

                    if (PageView.dayAutoReadBitmap == null) {
                        PageView.dayAutoReadBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.content_auto_read_day);
                    }

                    bitmap = PageView.dayAutoReadBitmap;

                } else {
                    if (PageView.nightAutoReadBitmap == null) {
                        PageView.nightAutoReadBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.content_auto_read_night);
                    }

                    bitmap = PageView.nightAutoReadBitmap;

                }
            }

            // Requires attachLayout to have been called first, because layout is not checked for
            // null.
            if (this.content != null) {
                this.layout.drawPage(canvas, this.content, 0, 0, this.drawMode, this.offset, bitmap);
            }
        }

    }
}
