/*
 * Panel for reading position with a fine progress value from 0 to 9999, a SeekBar, plus and minus
 * buttons and previous/next chapter buttons. setProgress clamps and syncs the bar and label.
 * Dragging updates the field live and reports only when the drag stops. Step buttons report at
 * once, and only when the value changed. Chapter buttons move through ReaderController and refresh
 * through the listener, which they cast to ViewBookContentMgr.
 */
package com.quarirel.book.view.readingpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarirel.book.R;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.ReaderController;
import com.quarirel.book.util.FormatUtils;
import com.quarirel.book.view.ImageViewWithCheck;

public class ViewProgressSet extends VisibleRectLinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private OnProgressListener listener;

	private ImageViewWithCheck addProgressButton;
	private ImageViewWithCheck subProgressButton;
	private TextView readProgressTextView;
	private TextView prevChapter;
	private TextView currentChapter;
	private TextView nextChapter;
	private LinearLayout addProgressLayout;
	private LinearLayout subProgressLayout;
	private SeekBar progressBar;
	private BookInfo bookChapter;

	/**
	 * Fine position in 0..9999, matching the SeekBar max set in initViews.
	 */
	private int progress = 0;

	public ViewProgressSet(Context context) {
		super(context);
		initViews(context);
	}

	public ViewProgressSet(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		initViews(context);
	}

	/**
	 * Add is checked at the top limit and sub at the bottom; the label shows progress as a
	 * fraction of 10000 with two decimals.
	 */
	private void checkProgressBn() {
		if (progress >= 9999) {
			addProgressButton.setChecked(true);
		}
		else {
			addProgressButton.setChecked(false);
		}

		if (progress <= 0) {
			subProgressButton.setChecked(true);
		}
		else {
			subProgressButton.setChecked(false);
		}

		readProgressTextView.setText(FormatUtils.formatPercent(progress, 10000, 2));
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_progress_set, this, true);

		prevChapter = (TextView) findViewById(R.id.frontChapterBn);
		currentChapter = (TextView) findViewById(R.id.currentChapter);
		nextChapter = (TextView) findViewById(R.id.nextChapterBn);
		prevChapter.setOnClickListener(this);
		nextChapter.setOnClickListener(this);
		addProgressButton = (ImageViewWithCheck) findViewById(R.id.bnAddProgress);
		subProgressButton = (ImageViewWithCheck) findViewById(R.id.bnSubProgress);
		addProgressLayout = (LinearLayout) findViewById(R.id.bnAddProgressLL);
		subProgressLayout = (LinearLayout) findViewById(R.id.bnSubProgressLL);
		addProgressButton.setOnClickListener(this);
		subProgressButton.setOnClickListener(this);
		addProgressLayout.setOnClickListener(this);
		subProgressLayout.setOnClickListener(this);
		readProgressTextView = (TextView) findViewById(R.id.textProgress);
		progressBar = (SeekBar) findViewById(R.id.seekBarProgress);
		progressBar.setMax(9999);
		progressBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Chapter numbers are 1-based; the next-chapter button reads chapterCount from this object, so
	 * it must be set before that button is used.
	 */
	public final void setChapterInfo(BookInfo bookChapter) {
		this.bookChapter = bookChapter;
		currentChapter.setText("第" + ReaderController.getChapterIndex() + "章");
	}

	public final void setListener(OnProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true only when the clamped value differs; e.g. at 9999, setProgress(10000) clamps to
	 * 9999 and returns false, so no listener call follows.
	 */
	public final boolean setProgress(int progress) {
		boolean changed = false;

		if (progress > 9999) {
			progress = 9999;
		}
		else if (progress < 0) {
			progress = 0;
		}

		if (this.progress != progress) {
			this.progress = progress;
			checkProgressBn();
			// The field is already updated, so the onProgressChanged this triggers with fromUser
			// false changes nothing.
			progressBar.setProgress(this.progress);
			changed = true;
		}

		return changed;
	}

	@Override
    public void onClick(View view) {
		switch (view.getId()) {
			case R.id.frontChapterBn: // 上一章
				int chapterIndex = ReaderController.getChapterIndex();

				// Index 1 is the first chapter, so nothing below it is allowed.
				if (chapterIndex <= 1) {
					Toast.makeText(getContext(), "已经是第一章了", Toast.LENGTH_SHORT).show();
					break;
				}

				--chapterIndex;
				currentChapter.setText("第" + chapterIndex + "章");
				ReaderController.jumpToChapter(chapterIndex);
				// The cast means chapter buttons need a ViewBookContentMgr listener; any other
				// OnProgressListener fails here.
				if (listener != null) {
					((ViewBookContentMgr) listener).refreshPage();
				}
				break;
			case R.id.nextChapterBn: // 下一章
				chapterIndex = ReaderController.getChapterIndex();
				// Upper bound is the chapter count given through setChapterInfo.
				if (chapterIndex >= bookChapter.chapterCount) {
					Toast.makeText(getContext(), "已经是最后一章了", Toast.LENGTH_SHORT).show();
					break;
				}
				++chapterIndex;
				currentChapter.setText("第" + chapterIndex + "章");

				ReaderController.jumpToChapter(chapterIndex);
				if (listener != null) {
					((ViewBookContentMgr) listener).refreshPage();
				}
				break;
			// The button and its wrapping layout share one case, so a tap on either steps by one.
			case R.id.bnSubProgressLL:
			case R.id.bnSubProgress:
				if (setProgress(progress - 1) && listener != null) {
					listener.onProgress(progress);
				}
				break;
			case R.id.bnAddProgressLL:
			case R.id.bnAddProgress:
				if (setProgress(progress + 1) && listener != null) {
					listener.onProgress(progress);
				}
				break;
		}
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int curProgress, boolean fromUser) {
		// Programmatic changes are skipped because setProgress already set the field and refreshed
		// the buttons.
		if (fromUser) {
			progress = curProgress;
			checkProgressBn();
		}
	}

	@Override
    public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {

		// Reports once when the drag ends rather than on every move.
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
}
