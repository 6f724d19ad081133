package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.WindowManager;

import java.util.Vector;

import com.quarirel.book.model.ReaderController;
import com.quarirel.book.view.BookCatalogHelper;

/**
 * Lays text out into lines that fit the content box and draws them with per-glyph positions. The
 * glyph buffers are static, so every instance shares them and drawing is not safe from several
 * threads at once.
 */
public final class PageRenderer
{
    private static float scaleFactor = 1.0f;

    /**
     * Each glyph takes one slot here and two in glyphPositions (x then y), so glyphPositions must
     * stay twice this length.
     */
    private static char  glyphChars[]    = new char[2048];
    private static float glyphPositions[] = new float[4096];
    private static float charWidths[]    = new float[2048];

    private         Paint paint;
    private         int width, height;
    private         int paddingLeft, paddingTop;
    private         int ascent;
    private         int contentWidth;
    private         int contentHeight;
    private         float lineHeight;
    private         float letterSpacing, maxSpacing;
    private         float defaultSpacing;
    private         float margin;
    private         float maxLineSpacing;
    private         float lineSpacing;

    private         float paragraphSpacing;

public PageRenderer()
{
    this.paint = new Paint();
    this.paint.setColor(0xFFFFFFFF);
    this.paint.setAntiAlias(true);
}

/**
 * Scales text for screens whose short side is under 480 px, with a floor of 0.5. For example, a
 * 320 px short side gives 320 / 480 ≈ 0.667. Larger screens keep the previous factor.
 */
public static void updateScale(WindowManager wm) {
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    float screenSize = (dm.widthPixels < dm.heightPixels) ?
            dm.widthPixels : dm.heightPixels;

    if(screenSize < 480) {
        PageRenderer.scaleFactor = screenSize / 480;

        if(PageRenderer.scaleFactor < 0.5f) {
            PageRenderer.scaleFactor = 0.5f;
        }
    }

    String scaleStr = "factor: " + PageRenderer.scaleFactor;
}

public final int  getWidth()  { return this.width;  }

/**
 * Fills content.lines with the start index of each line. Entry 0 is the page start and the last
 * entry is one past the final character, so a page with n text lines has n + 1 entries. When the
 * text overflows contentHeight, leading lines are dropped so the page keeps the tail of the text,
 * and truncated is set. With keepStart set, or at the final character, the loop stops instead.
 */
final public PageContent paginate(char text[], int length, PageContent content, boolean keepStart) {
    content.chars = text;
    content.lines.clear();
    content.truncated = false;

    content.lines.add(new LineInfo(0, false));

    float curWidth = 0;
    int lineWidth = 0;

    float[] widths = new float[1];
    float curHeight = 0;

    //newline characters mark the end of a paragraph
    lines_loop:
    {
        for (int i = 0; i < length; i++) {

            if ('\n' == text[i]) {
                // The next line starts just after the newline. The flag is true only when the
                // ended line filled the width exactly.
                content.lines.add(new LineInfo(i + 1, lineWidth == contentWidth));

                curHeight += this.lineHeight + margin + paragraphSpacing;

                curWidth = 0;
                lineWidth = 0;
            } else {
                this.paint.getTextWidths(text, i, 1, widths);

                float nextWidth = curWidth + widths[0];
                lineWidth = (int) FloatMath.ceil(nextWidth);

                // A glyph wider than the whole line still takes the empty line, so the loop moves on.
                if (lineWidth <= contentWidth || 0 == curWidth) {
                    // The last character must close the list, or getTextLength and drawPage would
                    // miss the tail of the text.
                    if(i == length -1) { //always makes sure we put ALL text indices in the line wrap list
                        content.lines.add(new LineInfo(i + 1, lineWidth == contentWidth));

                        break lines_loop;
                    }

                    curWidth = nextWidth + this.letterSpacing;
                    continue;
                }

                //the character does not fit: break the line before it and handle it again on the next line
                content.lines.add(new LineInfo(i, true));

                curHeight += this.lineHeight + margin;
                curWidth = 0;
                // Steps back so the loop's i++ reprocesses this character as the first one of the
                // new line.
                i--;
            }

            //after each line break, drop leading lines while the page overflows
            while(curHeight + this.lineHeight > contentHeight)
            {
                content.truncated = true;

                // At least one entry must remain, since lines.get(0) is read just below.
                if(!keepStart && i < length-1 && content.lines.size() > 1)
                {
                    content.lines.remove(0);

                    curHeight -= (this.lineHeight + margin);

                    // When the new first line began a paragraph, the paragraph gap that was
                    // counted for it is removed too. This relies on start being at least 1 after a
                    // removal.
                    if('\n' == text[content.lines.get(0).start - 1])
                        curHeight -= this.paragraphSpacing;
                }
                else
                {
                    break lines_loop; //early exit
                }

            }
        }
    }

    // Records the chapter and offset of the page's first character, and its length.
    content.position = ReaderController.instance.addPage(content.lines.firstElement().start, content.getTextLength());

    return content;
}

public final void setTextColor(int c)
{
    this.paint.setColor(c);
}

final public void setSize(int w, int h, int leftIndent, int topIndent, int rightIndent, int bottomIndent)
{
    this.width  = w;
    this.height = h;
    this.paddingLeft = leftIndent;
    this.paddingTop  = topIndent;

    // The padding sizes can make these values zero or negative. Then every character takes a
    // line of its own, and the height loop truncates the page.
    this.contentWidth  = w - leftIndent - rightIndent;
    this.contentHeight = h - topIndent -bottomIndent;
}

/**
 * Line height, letter spacing and margins are all derived from the scaled font metrics. For
 * example, a 30 px lineHeight gives letterSpacing 1, maxSpacing 3 and defaultSpacing 1.5.
 */
public final void setTextSize(Context c, int textSize)
{
    this.paint.setTextSize(textSize * PageRenderer.scaleFactor);

    Paint.FontMetricsInt fm = this.paint.getFontMetricsInt();
    this.lineHeight = fm.descent - fm.ascent;

    this.ascent = -fm.ascent;

    this.letterSpacing = this.lineHeight / 30;
    this.maxSpacing = this.letterSpacing * 3;
    this.defaultSpacing = this.lineHeight / 20;

    // The margin is capped at 5 dp, so large fonts do not spread lines apart too much.
    this.margin = Math.min(this.lineHeight /5, BookCatalogHelper.dpToPx(c, 5));

    this.maxLineSpacing = this.margin * 2;
    this.lineSpacing = this.margin * 1.2f;

    this.paragraphSpacing = this.margin * 2;
}

/**
 * Draws nothing when fewer than two entries exist, because the first line needs a start entry and
 * an end entry. drawX and drawY are ignored; the offsets come from the padding. Only the first
 * 2048 glyphs fit in the shared buffers.
 */
final public void drawPage(Canvas canvas, PageContent content, float drawX, float drawY, DrawMode mode, int drawPos, Bitmap bitmap) {
    Vector<LineInfo> lines = content.lines;

    int numLines = lines.size();

    if (2 <= numLines) {
        float x = 0.0f + this.paddingLeft;
        float y = 0.0f + this.paddingTop + this.ascent;
        float  lineYSpacing = this.lineSpacing;

        if (numLines > 2) {
            //justify
            float freeVertical = this.contentHeight - (numLines - 1) * this.lineHeight;

            // skip the first and last lines, since we keep them as the margin
            for (int i = 1; i + 1 < numLines; ++i) {
                // Line 0's start is not checked, because a paragraph gap above the first row would
                // not be drawn.
                int nIndex = lines.get(i).start;

                if (nIndex > 0 && content.chars[nIndex - 1] == '\n') {
                    freeVertical -= this.paragraphSpacing;
                }
            }

            lineYSpacing = freeVertical / (numLines - 2);
            if (content.truncated) {
                lineYSpacing = Math.min(lineYSpacing, this.maxLineSpacing);
            } else {
                lineYSpacing= Math.min(lineYSpacing, this.lineSpacing);
            }
        }

        int nIndex = lines.get(0).start;
        int nRenderIndex = 0;
        float letterSpace = this.defaultSpacing;
        float[] widths = new float[1];

        for (int nLine = 1; nLine < numLines; ++nLine) {
            LineInfo lineInfo = lines.get(nLine);
            int nNewLine = lineInfo.start;
            float yOffset = lineYSpacing;

            // The newline itself is not drawn. Instead it adds the paragraph gap below this row.
            if (nNewLine > 0 && content.chars[nNewLine - 1] == '\n') {
                nNewLine = nNewLine - 1;
                yOffset += this.paragraphSpacing;
            }

            // step 1: compute character widths and free space
            float freeSpace = this.contentWidth;

            for (int nChar = nIndex; nChar < nNewLine; ++nChar) {
                this.paint.getTextWidths(content.chars, nChar, 1, widths);
                // charWidths is indexed by the absolute text position, so it can hold only 2048
                // characters.
                charWidths[nChar] = widths[0];
                freeSpace -= charWidths[nChar];
            }

            // step 2: justify; lines without the flag keep the previous line's spacing, capped by their own free space
            if (nNewLine > nIndex + 1) {

                // Free space is divided between the n − 1 gaps of n characters. Lines of zero or
                // one character keep the previous spacing.
                float lineSpace = freeSpace / (nNewLine - nIndex - 1);

                // A line that filled the width exactly is allowed up to maxSpacing. Other lines
                // carry over the previous spacing, capped by their own free space.
                if (lineInfo.fillsWidth) {
                    letterSpace = this.maxSpacing;
                }
                letterSpace = Math.min(lineSpace, letterSpace);
            }

            float currentX = x;

            //print line
            while (nIndex < nNewLine) {
                PageRenderer.glyphChars[nRenderIndex] = content.chars[nIndex];

                PageRenderer.glyphPositions[nRenderIndex << 1] = currentX;
                PageRenderer.glyphPositions[(nRenderIndex << 1) + 1] = y;

                ++nRenderIndex;
                currentX += charWidths[nIndex] + letterSpace;
                ++nIndex;
            }

            // Moves to the true start of the next line, which skips the newline left out at
            // nNewLine.
            nIndex = lineInfo.start;
            y += this.lineHeight + yOffset;
        }


        //screen split in two parts
        //check current mode
        if(DrawMode.kDrawTop == mode){
            // Clipping lets the top of the current page and the bottom of the next page share the
            // screen at drawPos.
            canvas.clipRect(0,0,this.width,drawPos);

        }else if(DrawMode.kDrawBottom == mode){
            canvas.clipRect(0, drawPos, this.width,this.height);

        }

        canvas.drawPosText(PageRenderer.glyphChars, 0, nRenderIndex, PageRenderer.glyphPositions, this.paint);

        //put the indicator bitmap at the split position
        if (bitmap != null)
        {
            Rect src = new Rect();
            Rect to = new Rect();

            //source rect
            src.left = 0;
            src.right = bitmap.getWidth();
            src.top = 0;
            src.bottom = bitmap.getHeight();

            //destination rect
            to.left = 0;
            to.right = this.width;
            to.top = drawPos;
            // The indicator is drawn at its natural height just below the split, stretched to the
            // full view width.
            to.bottom = bitmap.getHeight() + drawPos;

            canvas.drawBitmap(bitmap, src, to, this.paint);
        }
    }
}

public final int getHeight()
{
    return this.height;
}
}
