package com.quarirel.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.StyleableAttrs;

/**
 * 自定义导航栏
 *
 */
public class NavigationBar extends FrameLayout {
	/** 导航栏左边的LinearLayout布局 */
    private LinearLayout leftContainer;
    
    /** 导航栏中央显示标题的TextView */
    private TextView titleView;
    
    /** 导航栏右边的LinearLayout布局 */
    private LinearLayout rightContainer;

    /**
	 * Create a new {@link NavigationBar} view with the given context.
     * 构造方法
	 * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
	 */
    public NavigationBar(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * 创建一个新的带有view的context属性的{@link NavigationBar}<br/>
     * Create a new {@link NavigationBar} view with the given context and attribute set.
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * 创建一个新的带有view的context属性和style的{@link NavigationBar}
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param style 
     * 			  An attribute in the current theme that contains a
     *            reference to a style resource that supplies default values for
     *            the view. Can be 0 to not look for defaults.
     */
    public NavigationBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView(context, attrs);
    }

    /**
     * 初始化导航栏左边位置按钮上的图标和文字<br/>
     * Initialize the Left ImageView in the activity navigation bar.
     * @param iconResource
     * @param label
     */
    private void setLeftButton(int iconResource, String label) {
        NavBarItem navItem;
        // The first child of the left container is reused, so calling this again replaces the icon
        // and label instead of adding a second item.
        if (leftContainer.getChildCount() != 0) {
            navItem = (NavBarItem) leftContainer.getChildAt(0);
        } else {
            navItem = new NavBarItem(this, getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            leftContainer.addView(navItem, params);
        }
        navItem.setIconResource(iconResource);
        navItem.setLabel(label);
    }

    /**
     * 初始化导航栏布局
     * 
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_navigationbar, this, true);
        // Attributes are read by index from StyleableAttrs.NAVIGATION_BAR: 0 title, 1 left icon, 2
        // right icon, 3 left label, 4 right label, 5 show-back flag.
        TypedArray attrArr = context.obtainStyledAttributes(attrs,
                StyleableAttrs.NAVIGATION_BAR);
        String title = attrArr.getString(0);
        // -1 marks a missing icon, and the checks below test for it.
        int leftIcon = attrArr.getResourceId(1, -1);
        int rightIcon = attrArr.getResourceId(2, -1);
        String leftLabel = attrArr.getString(3);
        String rightLabel = attrArr.getString(4);

        leftContainer = (LinearLayout) findViewById(R.id.bnNavbarLeft);
        titleView = (TextView) findViewById(R.id.navigationTitle);
        rightContainer = (LinearLayout) findViewById(R.id.bnNavbarRight);
        // The show-back flag is used only when neither a left icon nor a left label was given. In
        // that case leftLabel is null, so the back button has no label.
        if (leftIcon == -1 && leftLabel == null) {
            boolean showBack = attrArr.getBoolean(5, false);
            if (showBack) {
                this.setLeftButton(R.drawable.bar_icon_back_selector, leftLabel);
            }
        } else {
            this.setLeftButton(leftIcon, leftLabel);
        }
        // A right item is created only when a right icon or a right label exists. It may carry -1
        // as the icon if only a label was given.
        if (rightIcon != -1 || rightLabel != null) {
            NavBarItem navItem;
            if (rightContainer.getChildCount() != 0) {
                navItem = (NavBarItem) rightContainer.getChildAt(0);
            } else {
                navItem = new NavBarItem(this, getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                rightContainer.addView(navItem, params);
            }
            navItem.setIconResource(rightIcon);
            navItem.setLabel(rightLabel);
        }
        if (title != null) {
            titleView.setText(title);
        }
        // The TypedArray must be recycled after the last read. All attribute values have been
        // taken above.
        attrArr.recycle();
        this.setBackgroundColor(this.getResources().getColor(R.color.activity_header));
    }
    /** 给navigationbar左边的布局容器取得left View的方法 */
    public final View getLeftView() {
        return this.leftContainer;
    }
     /** 给navigationbar中间的标题栏设置文字 */
    public final void setTitle(String text) {
        this.titleView.setText(text);
    }
    /** 给navigationbar右边的布局容器取得right View的方法 */
    public final View getRightView() {
        return this.rightContainer;
    }

    /** 导航栏上的按钮: an icon and a label, each shown only when given */
    static final class NavBarItem extends LinearLayout {
        private ImageView iconView;
        private TextView labelView;

        NavBarItem(NavigationBar bar, Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            iconView = new ImageView(context);
            labelView = new TextView(context);
            labelView.setTextColor(Color.WHITE);
            addView(iconView);
            addView(labelView);
        }

        /** -1 means no icon */
        void setIconResource(int iconResource) {
            iconView.setVisibility(iconResource == -1 ? View.GONE : View.VISIBLE);
            if (iconResource != -1) {
                iconView.setImageResource(iconResource);
            }
        }

        /** null means no label */
        void setLabel(String label) {
            labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
            labelView.setText(label);
        }
    }
}
