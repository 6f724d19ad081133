/*
 * Runs the reading surface: two stacked PageView instances, a retry view and the curl turner's
 * view inside a FrameLayout. The view held in nextPage is the page on screen. currentPage is
 * filled with the neighbouring page before a turn, and swapPages exchanges the two once the turn
 * is committed to ReaderController. ReaderController hands back a start index or a negative code:
 * -2 means content is still loading, so a dialog is shown and pendingAction records what
 * onLoadResult should replay; -3 means the first page; -4 means past the last page. Touches become
 * taps, by screen zone, or drags. Animation goes to a slide or curl PageSwipeListener, and
 * auto-read mode to a TouchTurnController.
 */
package com.quarirel.book.view.readingpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quarirel.book.R;
import com.quarirel.book.activity.ActivityRead;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.listener.ScrollListener;
import com.quarirel.book.model.ReaderController;
import com.quarirel.book.model.ReaderSettings;
import com.quarirel.book.view.BookCatalogHelper;

public class ViewBookContentMgr extends FrameLayout implements ScrollListener,
        BackgroundChangeListener, PageTurnCallback, OnPageIndexListener,
        OnProgressListener {
    /**
     * Must be set through setActivity before any theme change, load or touch handling, because
     * those paths dereference it without a null check.
     */
    ActivityRead activity;
    private View loadFailView;
    /**
     * The page currently on screen; after a committed turn swapPages makes it the freshly loaded
     * page.
     */
    PageView nextPage;
    /**
     * Turner bound for the turn in progress. It is released before a new turner is bound in
     * prepareForward and prepareBackward.
     */
    private PageSwipeListener currentTurner;
    /**
     * lastTouchState keeps the direction a drag started in. swipeDirection is the direction of the
     * latest move that went more than swipeThreshold from moveStartX. On ACTION_UP the turn is
     * committed only if the two match.
     */
    private SwipeState lastTouchState = SwipeState.kNone,
            swipeDirection = SwipeState.kNone;

    /**
     * One dialog reused across loads. BookCatalogHelper.showLoading gets the old instance and
     * returns the one to keep.
     */
    ProgressDialog loadingDialog;
    private SwipeController slideTurner;
    private CurlTurner curlTurner;

    /**
     * Non-null exactly while auto-reading. isAutoReading, the background overrides and the
     * volume-key paths all use it as the mode flag.
     */
    private TouchTurnController autoReader;
    private ReaderSettings settings;
    private long readStartTime;
    /**
     * downX and downY are where the finger went down, moveStartX is where the current drag
     * direction began, and lastX is the previous move's x.
     */
    private int downX, moveStartX, lastX, downY;
    /**
     * In pixels: moveThreshold is 5dp and must be passed before a tap becomes a drag;
     * swipeThreshold is 10dp and counts the drag as a swipe.
     */
    private int moveThreshold, swipeThreshold;
    private SwipeState touchState = SwipeState.kNone;
    private PageRenderer pageRenderer;

    PageView currentPage;
    /**
     * Set by prepareNext when a forward turn goes past the last page in portrait without
     * auto-reading. While set, forward turns are refused, backward turns only drag the end page
     * back, the middle-tap menu is suppressed, and only the left fifth of the screen turns back.
     */
    private boolean turnLocked;
    /**
     * Action replayed by onLoadResult once a -2 load finishes: turnForward, turnBackward, autoRead
     * or updateCurrent.
     */
    private TurnAction pendingAction = TurnAction.turnForward;
    /**
     * Both sizes stay 0 until onSizeChanged runs, so turns started before the first layout use
     * zero coordinates.
     */
    private int viewWidth;
    int viewHeight;

    public ViewBookContentMgr(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ViewBookContentMgr(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Child order matters: currentPage is added before nextPage, so the visible page draws above
     * it. The retry view is added hidden and the curl view is added last.
     */
    private void initViews(Context context) {
        settings = QuariRelApp.getInstance().getReaderSettings();
        pageRenderer = new PageRenderer();
        // Converts the touch thresholds once. For example, at density 3 they are 15px and 30px.
        moveThreshold = BookCatalogHelper.dpToPx(context, 5.0F);
        swipeThreshold = BookCatalogHelper.dpToPx(context, 10.0F);
        nextPage = new PageView(context);
        currentPage = new PageView(context);
        nextPage.attachLayout(pageRenderer, new PageContent());
        currentPage.attachLayout(pageRenderer, new PageContent());

        addView(currentPage);
        addView(nextPage);

        loadFailView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_loading_fail, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Retry button on the failure screen, shown only when a load for the current page fails in
        // onLoadResult.
        loadFailView.findViewById(R.id.bnReTry).setOnClickListener(
                new ContentClickListener(this));
        loadFailView.setLayoutParams(params);
        addView(loadFailView);
        loadFailView.setVisibility(View.GONE);
        slideTurner = new SwipeController();
        slideTurner.setEndListener(this);
        curlTurner = new CurlTurner(this);
        curlTurner.setEndListener(this);
        addView(curlTurner.getView());
        if (2 != settings.getTapPageMode()) {
            settings.getTapPageMode();
        }
    }

    /**
     * With no event, as from the volume keys or a replayed load, the turn starts 50dp inside the
     * bottom-right corner. For example, a 1080x1920 view at density 3 starts at (930, 1770). The
     * turn is committed at once through finishForward, and the stats event is logged only when the
     * turn was prepared.
     */
    private void turnForwardAt(MotionEvent e) {
        if (prepareForward()) {
            int clickSize = BookCatalogHelper.dpToPx(getContext(), 50.0F);
            if (e == null)
                currentTurner.startTurn(viewWidth - clickSize, viewHeight
                        - clickSize, true);
            else
                currentTurner.startTurn((int) e.getX(), (int) e.getY(), true);
            finishForward();
            StatService.onEvent(activity, "event_read_turn_next_page", "");
        }
    }

    /**
     * offsetLeftAndRight moves by a delta, so the difference puts the left edge exactly at x. For
     * example, left 0 and x -1080 shift the view 1080px left, fully off screen.
     */
    private void moveViewTo(View view, int x) {
        view.offsetLeftAndRight(x - view.getLeft());
        invalidate();
    }

    /**
     * Reloads the page at the controller's current position into view's own char buffer. A
     * positive start index is paginated and stored. 0 or any negative code returns false. Only -2
     * also shows the loading dialog and sets updateCurrent, so onLoadResult either refreshes or
     * shows the retry view.
     */
    private boolean loadPageInto(PageView view) {
        boolean result;
        PageContent pageContent = view.getPageContent();
        int startIndex = ReaderController.instance
                .readCurrentPage(pageContent.chars);
        if (startIndex > 0) {
            PageContent newPageContent = pageRenderer.paginate(
                    pageContent.chars, startIndex, pageContent, true);
            view.setPageContent(newPageContent);
            result = true;
        } else {
            if (startIndex == -2) {
                loadingDialog = BookCatalogHelper.showLoading(
                        loadingDialog, activity);
                pendingAction = TurnAction.updateCurrent;
            }
            result = false;
        }
        return result;
    }

    private int dpToPx(int dp) {
        return BookCatalogHelper.dpToPx(getContext(), dp);
    }

    /**
     * Day mode reapplies the stored theme index. Night mode keeps the text color but forces black
     * through the overridden setBackgroundColor, which also repaints the child views.
     */
    private void applyDayMode(boolean dayMode) {
        if (dayMode) {
            applyBackgroundTheme(activity.getSettings().getBgColorIndex());
        } else {
            pageRenderer.setTextColor(activity.getSettings().getTextColor());
            setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Sets the text color first and then picks the background. Indexes 1 and 7 are plain colors
     * and return before any resource is applied. Indexes outside 0..7 reach setBackgroundResource
     * with 0.
     */
    private void applyBackgroundTheme(int index) {
        pageRenderer.setTextColor(activity.getSettings().getTextColor());
        nextPage.invalidate();
        int resource = 0;
        switch (index) {
            case 0:
                resource = R.drawable.read_bg_0;
                break;
            case 1:
                setBackgroundColor(0xffdeefd6);
                return;
            case 2:
                setBackgroundColor(0xff181818);
                resource = R.drawable.read_bg_7;
                break;
            case 3:
                resource = R.drawable.read_bg_3;
                break;
            case 4:
                resource = R.drawable.read_bg_4;
                break;
            case 5:
                resource = R.drawable.read_bg_5;
                break;
            case 6:
                resource = R.drawable.read_bg_6;
                break;
            case 7:
                setBackgroundColor(activity.getSettings().getBgColor());
                return;
        }
        setBackgroundResource(resource);
    }

    /**
     * Tap page mode 2 selects the curl animation; every other mode uses the slide turner.
     */
    private PageSwipeListener chooseTurner() {
        return 2 == settings.getTapPageMode() ? curlTurner
                : slideTurner;
    }

    /**
     * When locked, no content is read: the slide turner drags the end page in nextPage back into
     * place. Otherwise the previous page is read into currentPage's buffer and paginated with the
     * flag false. currentPage is then parked off screen to the left and raised above the visible
     * page, so the turner can slide it in, with the moving page bound first.
     */
    private boolean prepareBackward() {
        boolean prepared;
        if (turnLocked)
            prepared = true;
        else {
            PageContent pageContent = currentPage.getPageContent();
            int startIndex = ReaderController.instance
                    .readPreviousPage(pageContent.chars);
            if (startIndex > 0) {
                PageContent newPageContent = pageRenderer.paginate(
                        pageContent.chars, startIndex, pageContent, false);
                currentPage.setPageContent(newPageContent);
                prepared = true;
            } else {
                if (startIndex == -2) {
                    pendingAction = TurnAction.turnBackward;
                    loadingDialog = BookCatalogHelper.showLoading(
                            loadingDialog, activity);
                } else if (startIndex == -3) {
                    // A -3 code means the book is already at its first page, so the user only gets
                    // a toast and no turn starts.
                    Toast.makeText(getContext(), "已经是第一页了", Toast.LENGTH_SHORT)
                            .show();
                }
                prepared = false;
            }
        }
        if (prepared) {
            if (currentTurner != null) {
                currentTurner.release();
            }
            if (turnLocked) {
                currentTurner = slideTurner;
                slideTurner.startDrag(nextPage);
            } else {
                bringChildToFront(currentPage);
                moveViewTo(currentPage, -viewWidth);
                currentTurner = chooseTurner();
                currentTurner.bindPages(currentPage, nextPage);
            }
            return true;
        } else
            return false;
    }

    /**
     * Refused while locked. prepareNext can itself set turnLocked and still return true. In that
     * case currentPage is parked to the left and the slide turner drags the visible end page.
     * Otherwise the visible page is raised at left 0 over the freshly loaded currentPage and bound
     * as the page that moves away.
     */
    private boolean prepareForward() {
        if (!turnLocked)
            if (prepareNext()) {
                if (currentTurner != null) {
                    currentTurner.release();
                }
                if (turnLocked) {
                    moveViewTo(currentPage, -viewWidth);
                    currentTurner = slideTurner;
                    slideTurner.startDrag(nextPage);
                } else {
                    bringChildToFront(nextPage);
                    moveViewTo(currentPage, 0);
                    currentTurner = chooseTurner();
                    currentTurner.bindPages(nextPage, currentPage);
                }
                return true;
            } else
                return false;
        else
            return false;
    }

    /**
     * Also used by runAutoRead. It first moves the controller to the visible page's position, so
     * readNextPage reads the page after the one on screen. A start index of 0 or more is paginated
     * into currentPage. -2 defers to onLoadResult, replaying autoRead or turnForward. -4 in
     * portrait outside auto-read locks on the end page and reports success without loading
     * anything. In landscape, or while auto-reading, -4 shows a toast. Every negative code except
     * -2 stops auto-reading.
     */
    final boolean prepareNext() {
        boolean prepared;
        PageContent pageContent = currentPage.getPageContent();
        ReaderController.instance
                .setPosition(nextPage.getPageContent().getPosition());
        int startIndex = ReaderController.instance
                .readNextPage(pageContent.chars);
        if (startIndex >= 0) {
            PageContent newPageContent = pageRenderer.paginate(
                    pageContent.chars, startIndex, pageContent, true);
            currentPage.setPageContent(newPageContent);
            prepared = true;
        } else {
            if (startIndex == -2) {
                loadingDialog = BookCatalogHelper.showLoading(
                        loadingDialog, activity);
                pendingAction = isAutoReading() ? TurnAction.autoRead
                        : TurnAction.turnForward;
            } else {
                if (startIndex == -4) {
                    if (!isAutoReading()) {
                        if (viewWidth < viewHeight) {
                            // past the last page in portrait: lock on the end page
                            turnLocked = true;
                            return true;
                        }
                    }
                    Toast.makeText(getContext(), "已经是最后一页了",
                            Toast.LENGTH_SHORT).show();
                }
                stopAutoRead();
            }
            prepared = false;
        }
        return prepared;
    }

    /**
     * Backward turns from taps, volume keys and replays all start from the bottom-left corner and
     * are committed straight away.
     */
    private void turnBackward() {
        if (prepareBackward()) {
            currentTurner.startTurn(0, viewHeight, false);
            finishBackward();
            StatService.onEvent(activity, "event_read_turn_pre_page", "");
        }
    }

    /**
     * Completes a backward turn. From the visible page, turnPage steps back by the length of the
     * page in currentPage, which ends where the visible page starts and becomes nextPage after
     * swapPages. While locked, the end page is only dragged back, so nothing is committed.
     */
    private void finishBackward() {
        if (!turnLocked) {
            ReaderController.instance
                    .setPosition(nextPage.getPageContent().getPosition());
            ReaderController.instance.setPageSize(currentPage.getPageContent().getTextLength());
            ReaderController.instance.turnPage(false);
            swapPages();
        }
        turnLocked = false;
        currentTurner.settle(false);
    }

    /**
     * Commits a forward turn: the controller is set to the visible page's position, advanced by
     * turnPage, and then the page references are swapped. While locked, nothing is committed and,
     * unlike finishBackward, the lock stays set.
     */
    private void finishForward() {
        if (!turnLocked) {
            ReaderController.instance
                    .setPosition(nextPage.getPageContent().getPosition());
            ReaderController.instance.turnPage(true);
            swapPages();
        }
        currentTurner.settle(true);
    }

    private void swapPages() {
        PageView temp = currentPage;
        currentPage = nextPage;
        nextPage = temp;
    }

    /**
     * Called by a turner. Unless locked, it raises the visible page and puts it back at left 0.
     * While locked, the end page's position is left to the slide turner.
     */
    @Override
    public final void showNextPage() {
        if (!turnLocked) {
            bringChildToFront(nextPage);
            moveViewTo(nextPage, 0);
        }
    }

    /**
     * Re-renders the visible page with the new size before saving it to the settings.
     */
    @Override
    public final void onFontSizeChanged(int value) {
        pageRenderer.setTextSize(getContext(), value);
        refreshPage();
        activity.getSettings().setFontSize(value);
    }

    /**
     * Besides storing the activity, it sets the initial text size, which depends on the activity's
     * window manager.
     */
    public final void setActivity(ActivityRead activity) {
        this.activity = activity;
        pageRenderer.setTextSize(getContext(), activity.getSettings()
                .computeFontSize(activity.getWindowManager()));
    }

    /**
     * Jumps to the content at the controller's current position. It loads that content into
     * currentPage, animates it in from the right edge when going forward or from the left when
     * going back, and then swaps, so the loaded page becomes the visible one.
     */
    @Override
    public final void onScroll(boolean isNext) {
        currentTurner = chooseTurner();
        loadPageInto(currentPage);
        if (isNext) {
            moveViewTo(currentPage, 0);
            currentTurner.startTurn(viewWidth, viewHeight, true);
            currentTurner.bindPages(nextPage, currentPage);
        } else {
            moveViewTo(currentPage, -viewWidth);
            bringChildToFront(currentPage);
            currentTurner.startTurn(0, viewHeight, false);
            currentTurner.bindPages(currentPage, nextPage);
        }
        swapPages();
        currentTurner.settle(isNext);
    }

    public final void release() {
        if (autoReader != null) {
            autoReader.release();
            autoReader = null;
        }
        nextPage.recycleBitmap();
        currentPage.recycleBitmap();
    }

    /**
     * Only moves the controller. The page on screen is not reloaded here.
     */
    @Override
    public final void onProgress(int newProgress) {
        ReaderController.instance.seekProgress(newProgress);
    }

    /**
     * Called when an asynchronous content load ends, and replays the pendingAction saved on -2. On
     * failure auto-reading stops, and the retry view is raised only when the failed load was for
     * the current page. onTouchEvent stops consuming touches until refreshPage hides that view.
     */
    public final void onLoadResult(boolean success) {
        BookCatalogHelper.dismissDelayed(loadingDialog, activity);
        if (success) {
            if (pendingAction == TurnAction.autoRead) {
                runAutoRead();
            } else if (pendingAction == TurnAction.turnBackward) {
                turnBackward();
            } else if (pendingAction == TurnAction.turnForward) {
                turnForwardAt(null);
            } else {
                refreshPage();
            }
        } else {
            stopAutoRead();
            Toast.makeText(activity, "加载失败，请检查后重试！", Toast.LENGTH_SHORT)
                    .show();
            if (pendingAction == TurnAction.updateCurrent) {
                loadFailView.setVisibility(View.VISIBLE);
                bringChildToFront(loadFailView);
            }
        }
    }

    public final void setDayMode(boolean dayMode) {
        applyDayMode(dayMode);
    }

    /**
     * Hides the retry view and reloads the page on screen at the controller's position, returning
     * whether it loaded.
     */
    public final boolean refreshPage() {
        loadFailView.setVisibility(View.GONE);
        return loadPageInto(nextPage);
    }

    /**
     * Volume-key turns work only outside auto-read and only when the volume-key page setting is
     * on.
     */
    public final void tryTurnBackward() {
        if (autoReader == null && settings.isVolumeControlPage())
            turnBackward();
    }

    @Override
    public final void onBackgroundChanged(int index) {
        applyBackgroundTheme(index);
    }

    /**
     * Same gate as tryTurnBackward; turns forward from the default bottom-right point.
     */
    public final void tryTurnForward() {
        if (autoReader == null && settings.isVolumeControlPage())
            turnForwardAt(null);
    }

    public final boolean isAutoReading() {
        return autoReader != null;
    }

    /**
     * A content load is running while its loading dialog shows; onLoadResult dismisses it.
     */
    public final boolean isBusy() {
        // A content load is running while its loading dialog shows; onLoadResult dismisses it.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Assigns autoReader directly. Passing null leaves auto-read mode without the theme and
     * draw-mode reset that stopAutoRead does.
     */
    static void clearTouchController(ViewBookContentMgr manager,
            TouchTurnController controller) {
        manager.autoReader = controller;
    }

    /**
     * On first start it replaces nextPage with a fresh view added on top, reloads the visible page
     * into it, and parks currentPage at 0 underneath. autoReader must be set before applyDayMode
     * so the overridden background setters make the new top page transparent. Later calls only
     * resume through runAutoRead.
     */
    public final void startAutoRead() {
        if (autoReader == null) {
            if (nextPage != null) {
                removeView(nextPage);
                nextPage.recycleBitmap();
            }
            nextPage = new PageView(getContext());
            nextPage.attachLayout(pageRenderer, new PageContent());
            addView(nextPage);
            refreshPage();
            moveViewTo(currentPage, 0);
            autoReader = new TouchTurnController(this);
            applyDayMode(activity.getSettings().isDayMode());
            readStartTime = System.currentTimeMillis();
        }
        runAutoRead();
    }

    /**
     * The theme is reapplied after autoReader is cleared, so nextPage gets an opaque background
     * again, and both pages return to full drawing.
     */
    public final void stopAutoRead() {
        if (autoReader != null) {
            autoReader.release();
            autoReader = null;
            applyDayMode(activity.getSettings().isDayMode());
            nextPage.setDrawMode(DrawMode.kDrawFull);
            currentPage.setDrawMode(DrawMode.kDrawFull);
            readStartTime = 0L;
        }
    }

    /**
     * Auto-read only starts when the next page is ready. A -2 load resumes through onLoadResult
     * with the autoRead action.
     */
    public final void runAutoRead() {
        if (autoReader != null && prepareNext()) {
            autoReader.applyScrollOffset();
            autoReader.startAutoRead();
        }
    }

    public final void pauseAutoRead() {
        if (autoReader != null) {
            autoReader.cancelAutoRead();
        }
    }

    /**
     * Page insets are 15dp, then 16dp in landscape or 20dp in portrait, then 15dp and 28dp. The
     * page on screen is reloaded so it is paginated for the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        slideTurner.setWidth(w);
        curlTurner.setSize(w, h);
        viewWidth = w;
        viewHeight = h;
        if (w > h) {
            pageRenderer.setSize(w, h, dpToPx(15), dpToPx(16), dpToPx(15),
                    dpToPx(28));
        } else {
            pageRenderer.setSize(w, h, dpToPx(15), dpToPx(20), dpToPx(15),
                    dpToPx(28));
        }
        refreshPage();
    }

    /**
     * Touches are passed on while the retry view or the menu is showing, and the auto reader gets
     * first pick of each event. Returning false after a failed prepare drops the rest of the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        if (loadFailView.getVisibility() == View.VISIBLE) {
            consumed = false;
        } else if (activity.isMenuShowing()) {
            consumed = false;
        } else if (autoReader == null || !autoReader.onTouchEvent(event)) {
            final int x = (int) event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = (int) event.getY();
                    // Every gesture starts as a possible tap and clears both direction records
                    // from the previous gesture.
                    touchState = SwipeState.kWaiting;
                    lastTouchState = SwipeState.kNone;
                    swipeDirection = SwipeState.kNone;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int currentX = (int) event.getX();
                    // kNone here means the gesture was already given up, because a prepare failed
                    // or no DOWN was seen.
                    if (SwipeState.kNone == touchState) {
                        consumed = false;
                    } else if (event.getPointerCount() > 1) {
                        consumed = true;
                    } else {
                        if (SwipeState.kWaiting == touchState) {
                            int distance = Math.abs(currentX - downX);
                            // Within moveThreshold the gesture still counts as a tap. For example,
                            // at density 3 a move of 10px stays kWaiting.
                            if (distance < moveThreshold) {
                                consumed = true;
                                break;
                            }
                            // The first real move decides which neighbour to load: moving right
                            // prepares the previous page, moving left the next one.
                            if (currentX > downX) {
                                if (prepareBackward()) {
                                    touchState = SwipeState.kMoveToRight;
                                } else {
                                    touchState = SwipeState.kNone;
                                    consumed = false;
                                    break;
                                }
                            } else {
                                if (prepareForward()) {
                                    touchState = SwipeState.kMoveToLeft;
                                } else {
                                    touchState = SwipeState.kNone;
                                    consumed = false;
                                    break;
                                }
                            }
                            // The starting direction is fixed here; later reversals change only
                            // touchState and moveStartX.
                            lastTouchState = touchState;
                            moveStartX = downX;
                            lastX = downX;
                            // The turn starts from the down point, not the current one, and is
                            // forward exactly when the finger moved left.
                            currentTurner.startTurn(downX, downY,
                                    SwipeState.kMoveToLeft == touchState);
                        }
                        // On a reversal moveStartX is reset to the turning point, so
                        // swipeDirection measures only from the latest turnaround.
                        if (SwipeState.kMoveToRight == touchState) {
                            if (currentX < lastX) {
                                touchState = SwipeState.kMoveToLeft;
                                moveStartX = lastX;
                            }
                            lastX = currentX;
                        } else if (SwipeState.kMoveToLeft == touchState) {
                            if (currentX > lastX) {
                                touchState = SwipeState.kMoveToRight;
                                moveStartX = lastX;
                            }
                            lastX = currentX;
                        } else {
                            currentTurner.onTouchEvent(event);
                            break;
                        }
                        // For example, with a 30px threshold, a drag left from x 500 to 460 is
                        // 40px, so swipeDirection becomes kMoveToLeft.
                        final int distance = Math.abs(currentX - moveStartX);
                        if (distance > swipeThreshold) {
                            if (currentX > moveStartX) {
                                swipeDirection = SwipeState.kMoveToRight;
                            } else {
                                swipeDirection = SwipeState.kMoveToLeft;
                            }
                        }
                        currentTurner.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchState == SwipeState.kNone) {
                        consumed = false;
                    } else {
                        // A tap uses zones. For example, on 1080x1920 the left 360px turn back
                        // (only the left 216px while locked). The middle third above y 1440 opens
                        // the menu. The right third and the middle bottom quarter turn forward.
                        if (touchState == SwipeState.kWaiting) {
                            int clickX = (int) event.getX();
                            int clickY = (int) event.getY();
                            int clickHeight = viewHeight / 4;
                            int clickWidth = viewWidth / 3;
                            if (clickX <= clickWidth) {
                                if (!turnLocked
                                        || clickX <= viewWidth / 5) {
                                    turnBackward();
                                }
                            } else if (clickX < viewWidth - clickWidth
                                    && (clickY < viewHeight - clickHeight || clickX < clickWidth)) {
                                if (!turnLocked) {
                                    activity.showMenu();
                                }
                            } else {
                                turnForwardAt(event);
                            }
                        } else if (lastTouchState == swipeDirection) {
                            if (SwipeState.kMoveToRight == swipeDirection) {
                                finishBackward();
                            } else {
                                finishForward();
                            }
                        } else {
                            currentTurner
                                    .settle(SwipeState.kMoveToRight == lastTouchState);
                        }
                        touchState = SwipeState.kNone;
                    }
                    break;
                // A cancelled gesture only drops the touch state.
                case MotionEvent.ACTION_CANCEL:
                    touchState = SwipeState.kNone;
                    break;
                default:
                    consumed = super.onTouchEvent(event);
                    break;
            }
        }
        return consumed;
    }

    /**
     * Applies the color to every layer, including the parent, so no strip shows a different
     * background. While auto-reading, the top page stays transparent so the page beneath shows
     * through. Rendered bitmaps are cleared so both pages redraw on the new background.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (autoReader == null) {
            nextPage.setBackgroundColor(color);
        } else {
            nextPage.setBackgroundColor(Color.TRANSPARENT);
        }
        currentPage.setBackgroundColor(color);
        curlTurner.getView().setBackgroundColor(color);
        loadFailView.setBackgroundColor(color);
        ((View) getParent()).setBackgroundColor(color);
        nextPage.clearRendered();
        currentPage.clearRendered();
    }

    /**
     * Resource version of setBackgroundColor, with the same transparent top page during auto-read
     * and the same bitmap clearing.
     */
    @Override
    public void setBackgroundResource(int resid) {
        if (autoReader == null) {
            nextPage.setBackgroundResource(resid);
        } else {
            nextPage.setBackgroundColor(Color.TRANSPARENT);
        }
        currentPage.setBackgroundResource(resid);
        curlTurner.getView().setBackgroundResource(resid);
        loadFailView.setBackgroundResource(resid);
        ((View) getParent()).setBackgroundResource(resid);
        nextPage.clearRendered();
        currentPage.clearRendered();
    }
}
