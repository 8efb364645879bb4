/*
 * A draggable floating menu: a controller icon the user can drag anywhere, which snaps to the
 * nearer side edge on release and toggles an attached PPSGameLineMenuItem bar of item views on
 * tap. A 3-second Handler timer is restarted after each touch and toggle. When it fires, it
 * collapses the bar and swaps the big icon for a narrow hide strip pinned to the edge; touching
 * the strip brings the big icon back. updateMenuControllerCoordinate does the edge snapping and
 * vertical clamping and tells the item bar where to draw. Attach and detach register and
 * unregister the gift receiver through PPSGameappManager.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.List;

public class PPSGameLineMenu extends RelativeLayout {
    private static final String TAG = PPSGameLineMenu.class.getSimpleName();

    private RelativeLayout menuController;

    public PPSGameLineMenuItem menuItemView;

    private ImageView sliderIcon;
    private ImageView hideIcon;
    private List<View> subViews;

    /**
     * Touch-down position in menuController's own coordinates; the move branch measures drag
     * offsets from it.
     */
    private int mPreviousx = 0;
    private int mPreviousy = 0;
    
    /**
     * Set once a drag passes the 20-pixel threshold. The click listener ignores taps while it is
     * true, and it is cleared 100 ms after the finger lifts.
     */
    private boolean isMove = false;
    /**
     * Set when a drag starts while the bar is expanded, so that ACTION_UP calls hideOrShow after
     * the bar has been closed.
     */
    private boolean isShowMove = false ;
    private int bigIconWidth = 0;// PPSGame的大小
    private int bigIconHeight = 0 ;
    private int smallIconWidth = 0 ;// PPSGame隐藏栏大小

    public PPSGameLineMenu(Context context) {
        super(context);
        initView();
    }

    public PPSGameLineMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PPSGameLineMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        PPSGameappManager.registerGiftReciver(); // 注册广播
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PPSGameappManager.unRegisterGiftReciver(); // 反注册广播
    }

    /**
     * Judges expansion by the bar's visibility, while the touch code asks
     * menuItemView.isExpanded().
     */
    public boolean getIsExpended() {
        return menuItemView.getVisibility() == View.VISIBLE;
    }
    
	Handler mHandler;
	Runnable run ;
    /**
     * Called from every constructor, so the Handler, the auto-hide runnable and all view
     * references exist before any touch or timer callback.
     */
    private void initView() {
    	//启动一个定时器，若一段时间内无操作，则自动隐藏
    	mHandler=new Handler();
    	run = new Runnable(){
			public void run(){
				hideMenu() ;
			}
		};
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT ,
        		LayoutParams.WRAP_CONTENT));
        setClipChildren(false);
        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(PPSResourcesUtil.getLayoutId(getContext(), "sliderbar_ppsgame_line_menu"), this);

        menuItemView = (PPSGameLineMenuItem) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_handle"));
        menuController = (RelativeLayout) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_controller"));
        sliderIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_controller_icon"));
        hideIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_menu_controller_hide_bg"));
        // The icon sizes are decoded from the drawables themselves, in pixels, because the layout
        // is not measured yet. They drive the right-edge snap offsets and the vertical clamp.
        bigIconWidth = BitmapFactory.decodeResource(getResources(), PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon")).getWidth();
        bigIconHeight = BitmapFactory.decodeResource(getResources(), PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon")).getHeight();
        smallIconWidth = BitmapFactory.decodeResource(getResources(), PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_hide")).getWidth();
        
        menuController.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A release after a drag also produces a click; isMove is still true at that
                // point, so a drag never toggles the bar.
                if (!isMove) {
                    hideOrShow();
                    PPSGameappManager.getInstance().refreshMark() ;
                }
            }
        });
        menuController.setOnTouchListener(new LineMenuOnTouchListener());
        // The bar starts collapsed, and the 3-second auto-hide countdown starts at once.
        menuItemView.setVisibility(View.GONE);
        startHideTimer();
    }

    class LineMenuOnTouchListener implements OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            // getX and getY are relative to menuController, which the move branch itself
            // repositions.
            int iAction = event.getAction();
            int iCurrentx = (int) event.getX();
            int iCurrenty = (int) event.getY();
            int iDeltx = 0;
            int iDelty = 0;
            switch (iAction) {
            case MotionEvent.ACTION_DOWN: {
        		// Stops auto-hide while the finger is down; ACTION_UP or ACTION_CANCEL restarts it.
        		stopHideTimer();
                mPreviousx = iCurrentx;
                mPreviousy = iCurrenty;
                // 隐藏栏状态下按下时，恢复显示大图标
                if (sliderIcon.getVisibility() == View.GONE) {
                    sliderIcon.setVisibility(View.VISIBLE);
                    hideIcon.setVisibility(View.GONE);
                    updateMenuControllerCoordinate(bigIconWidth, true);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                iDeltx = iCurrentx - mPreviousx;
                iDelty = iCurrenty - mPreviousy;

                if (!menuItemView.isExpanded()
                        && sliderIcon.getVisibility() == View.VISIBLE) {
                    // A movement of 20 pixels or less on both axes is treated as a tap; beyond
                    // that, the controller shifts by the delta. Example: down at (30,30) and a
                    // move to (55,32) give a delta of (25,2), so leftMargin becomes left+25 and
                    // topMargin becomes top+2.
                    if (Math.abs(iDeltx) > 20 || Math.abs(iDelty) > 20) {
                        int iLeft = menuController.getLeft();
                        int iTop = menuController.getTop();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuController
                                .getLayoutParams();
                        layoutParams.leftMargin = iLeft + iDeltx;
                        layoutParams.topMargin = iTop + iDelty;
                        menuController.setLayoutParams(layoutParams);
                        // These expressions equal the old values, so the anchor stays at the
                        // touch-down point. The view moved under the finger by the same delta, so
                        // later getX values are again measured against that point.
                        mPreviousx = iCurrentx - iDeltx;
                        mPreviousy = iCurrenty - iDelty;
                        isMove = true;
                    }
                } else {
                    if (!(Math.abs(iDeltx) > 20 || Math.abs(iDelty) > 20)) {
                        break;
                    }
                    
                    if (menuItemView.isExpanded()) {
                    	// 展开状态下拖动时先收起菜单
                        isShowMove = true ;
                    	menuItemView.closeMenu(false) ;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                //重新启动定时器，如果一定时间内没有点击事件，则自动收缩SDK渠道栏
            	startHideTimer();
                // Only a collapsed bar with the big icon visible is snapped after a drag: it moves
                // to the nearer side edge and is clamped vertically.
                if (!menuItemView.isExpanded()) {
                	// 如果sliderIcon是显示的，则开始判断是否要更新位置
                    if (sliderIcon.getVisibility() == View.VISIBLE) {
                    	// 如果有移动事件发生，则进行位置更新操作
                        if (isMove) {
                            updateMenuControllerCoordinate(bigIconWidth, true);
                        }

                    }
                }
                if (isMove) {
	                // The 100 ms delay outlasts the click dispatched for this same ACTION_UP, so
	                // that click is still ignored.
	                getHandler().postDelayed(new Runnable(){
	
						@Override
						public void run() {
							// 移动结束后稍后再允许点击
	                		isMove = false ;
						}
	                	
	                }, 100) ;
                }
				if(isShowMove)
				{
					isShowMove = false ;
					// Ends the drag-while-expanded case with one hideOrShow call, which restarts
					// the timer, snaps the controller and switches the bar's state.
					hideOrShow() ;
				}
                break;
            }
            default:
                break;
            }
            // Returning false leaves the event to menuController's own handling, which is what
            // lets the click listener fire.
            return false;
        }

    }

    /**
     * listener for menu item clicks
     */
    public interface PPSGameLineMenuListener {
        public void OnItemClick(View view, int messageType);
    }

    /**
     * add each item of application bar(drop menu)
     */
    public void addItemView(List<View> subViews) {
        // Rebuilds the bar from scratch. It inflates a fresh container, gives each view weight 1,
        // replaces menuItemView's children, and picks the left or right background from the
        // controller's current side.
        this.subViews = subViews;
        LayoutParams layoutParams;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(PPSResourcesUtil.getLayoutId(getContext(), "sliderbar_ppsgame_bg_layout"),
                null);
        linearLayout
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, subViews == null ? 0 : subViews.size()));
        if (subViews != null) {
            for (View view : subViews) {
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1.0f));
                linearLayout.addView(view);
            }
        }

        menuItemView.removeAllViews();
        menuItemView.setTargetChildBar(linearLayout);

        // Before the first layout, getLeft() is 0, so isLeft() is true and the left background is
        // used.
        if (isLeft()) {
            linearLayout.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_l"));
        } else {
            linearLayout.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_r"));
        }

        // 没有子栏目，则不显示
        if (subViews == null || subViews.size() == 0) {
            // A null or empty list hides the whole menu, controller included.
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 第一个位置刷新
     */
    public void firstUpdateLocation() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuController
                .getLayoutParams();
        // Moves the controller 30 pixels below its current margin and tells the bar to draw on the
        // left side at that height.
        layoutParams.topMargin += 30;
        menuController.setLayoutParams(layoutParams);
        menuItemView.refreshMenuItem(true, layoutParams.topMargin ,bigIconWidth);
    }

    public ImageView GetMenuIcon() {
        return sliderIcon;
    }

    private void hideOrShow() {
    	// Every tap restarts the 3-second timer and shows the big icon. With isUpdate false, a
    	// controller on the left half gets no vertical clamp or bar refresh, while one on the
    	// right half is snapped and clamped.
    	startHideTimer();
        sliderIcon.setVisibility(View.VISIBLE);
        hideIcon.setVisibility(View.GONE);
        updateMenuControllerCoordinate(bigIconWidth, false);
        if (menuItemView != null) {

            menuItemView.switchState(true ,sliderIcon);
        }
    }

    private static Animation createHintSwitchAnimation(boolean expanded) {
        Animation animation = new RotateAnimation(expanded ? 360 : 0,
                expanded ? 0 : 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    private boolean isLeft() {
        int left = menuController.getLeft();
        // The left half counts as left, including the exact midpoint: with width 480, left 240 is
        // left and 241 is right.
        return left <= getWidth() / 2;
    }

    /**
     * with is the width of the icon now showing and is used to put its right edge on the
     * container's right edge; 0 or less falls back to sliderIcon's width. Example: a container 480
     * wide with the controller at left 300 and with 80 gives 300 > 240, so leftMargin is 400.
     */
    private void updateMenuControllerCoordinate(int with, boolean isUpdate) {
        int left = menuController.getLeft();
        int top = menuController.getTop();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuController
                .getLayoutParams();
        boolean isLeft = true;
        if (left > getWidth() / 2) {
            if (with <= 0) {
                layoutParams.leftMargin = getWidth() - sliderIcon.getWidth();
            } else {
                layoutParams.leftMargin = getWidth() - with;
            }
            isLeft = false;
        } else {
            layoutParams.leftMargin = 0;
            if (!isUpdate) {
                // On the left half with isUpdate false, the method stops here and skips the
                // vertical clamp, setLayoutParams and refreshMenuItem.
                return;
            }
        }

        // Clamps the top into [0, height - bigIconHeight]. With height 800 and an icon height of
        // 100, a top of 750 becomes 700 and -20 becomes 0. The big icon's height is used even when
        // the narrow strip is showing.
        if (top >= 0 && top < getHeight() - bigIconHeight) {
            layoutParams.topMargin = top;
        } else if (top < 0) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = getHeight() - bigIconHeight;
        }
        menuController.setLayoutParams(layoutParams);
        menuItemView.refreshMenuItem(isLeft, layoutParams.topMargin ,bigIconWidth);
    }
     
    public void startHideTimer()
    {
		// Removing before posting keeps at most one hide pending, so every call restarts the full
		// 3 seconds.
		if(mHandler!=null&&run!=null)
		{
			mHandler.removeCallbacks(run);
			mHandler.postDelayed(run, 3000);
		}
    }
    
    public void stopHideTimer()
    {
		if(mHandler!=null&&run!=null)
			mHandler.removeCallbacks(run);
    }
    
    
    /**
     * Run by the auto-hide timer. An expanded bar is collapsed with its animation first, and the
     * swap to the hide strip waits for that animation to end; a collapsed bar swaps at once. The
     * strip's drawable follows the static PPSGameLineMenuItem.isLeft, and any exception is printed
     * rather than thrown.
     */
    public void hideMenu() {
    	try
    	{
	        if (menuItemView.isExpanded()) 
	        {
	            menuItemView.switchState(true, sliderIcon);
	            menuItemView.getAnimation().setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							menuItemView.setVisibility(View.GONE);
							sliderIcon.setVisibility(View.GONE);
							
							hideIcon.setVisibility(View.VISIBLE);
							hideIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), 
									PPSGameLineMenuItem.isLeft?"sliderbar_hide":"sliderbar_hide_1"));
							// Snaps using the strip's width, so on the right half it sits flush
							// against the right edge; on the left half, isUpdate false returns
							// right after leftMargin is set to 0.
							updateMenuControllerCoordinate(smallIconWidth, false) ;
						}
					}) ;
	        }else
	        {
				sliderIcon.setVisibility(View.GONE);
				
				hideIcon.setVisibility(View.VISIBLE);
				hideIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), 
						PPSGameLineMenuItem.isLeft?"sliderbar_hide":"sliderbar_hide_1"));
				updateMenuControllerCoordinate(smallIconWidth, false) ;
	        }
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
}
