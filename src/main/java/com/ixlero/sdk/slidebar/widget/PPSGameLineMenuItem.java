/*
 * A RelativeLayout that shows or hides one child bar next to a slider icon, on either the left or
 * the right side of it. A caller adds the bar with setTargetChildBar and then calls
 * refreshMenuItem to store the side, top offset and menu width. onLayout reads those values to
 * place every child. switchState opens or closes the menu based on the current visibility and
 * swaps the icon drawable to match. The side is held in the static isLeft, so it is shared by
 * every instance.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.util.DensityUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;

public class PPSGameLineMenuItem extends RelativeLayout {
    private static final String TAG = PPSGameLineMenuItem.class.getSimpleName();

    /**
     * Top edge for children in pixels, set by refreshMenuItem to the given top plus 5 dp.
     */
    private int top;
    private int space = 15;
    /**
     * Static, so a refreshMenuItem call on any instance changes the side used by every instance's
     * onLayout.
     */
    public static boolean isLeft = false;
    /**
     * Pixel offset added before the first child when the bar is laid out on the left side.
     */
    public static int mLeftHolderWidth = 70;

    private LinearLayout targetChildBar;
    /**
     * Width passed to refreshMenuItem; onLayout moves expanded children inward from the edge by
     * this amount on either side.
     */
    private int menuwithd;

    public PPSGameLineMenuItem(Context context) {
        super(context);
    }

    public PPSGameLineMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPSGameLineMenuItem(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any visibility other than GONE counts as expanded, so INVISIBLE is treated as expanded too.
     */
    public boolean isExpanded() {
        return this.getVisibility() != View.GONE;
    }

    public void setTargetChildBar(LinearLayout value) {
        targetChildBar = value;
        // Each call adds the given view as another child of this layout.
        addView(targetChildBar);
    }

    /**
     * GONE means closed, so the menu opens, the expanded icon is shown and position 9 is posted;
     * otherwise the icon goes back to the gift-marked or plain drawable, depending on
     * PPSGameappManager.isShowGiftIcon, and the menu closes.
     */
    public void switchState(boolean isAnimation, ImageView sliderIcon) {
        if (this.getVisibility() == View.GONE) {
            sliderIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon_expanded"));
            openMenu(isAnimation);
            PostDataUtil.post(getContext(), "position", "9");
        } else {
            if (PPSGameappManager.isShowGiftIcon) {
                sliderIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon_new"));
            } else {
                sliderIcon.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_menu_icon"));
            }
            closeMenu(isAnimation);
        }
    }

    public void openMenu(boolean isAnimation) {
        // The view is made visible before animating so that the fade-in is drawn, and any
        // animation still on the view is cleared first.
        this.setVisibility(View.VISIBLE);
        this.clearAnimation();
        if (isAnimation) {
            AlphaAnimation myAnimation_alph = new AlphaAnimation(0.0f, 1);
            ScaleAnimation myAnimation_Scale = new ScaleAnimation(0.95f, 1, 0.95f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(myAnimation_Scale);
            set.addAnimation(myAnimation_alph);
            myAnimation_alph.setDuration(400);
            myAnimation_Scale.setDuration(400);
            // For 400 ms the view grows from 95% to full size about its centre while fading in;
            // the overshoot interpolator lets the scale pass full size briefly before settling.
            set.setInterpolator(new OvershootInterpolator(2.0F));
            this.setAnimation(set);
            set.startNow();
            set.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing on end detaches the finished set from the view.
                    PPSGameLineMenuItem.this.clearAnimation();
                }
            });
            this.setAnimation(set);
            set.startNow();
        }
    }

    public void closeMenu(boolean isAnimation) {
        this.clearAnimation();
        if (isAnimation) {
            AlphaAnimation myAnimation_alph = new AlphaAnimation(1, 0.0f);
            // The scale stays at 1 from start to end, so only the 100 ms fade is visible.
            ScaleAnimation myAnimation_Scale = new ScaleAnimation(1, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(myAnimation_Scale);
            set.addAnimation(myAnimation_alph);
            myAnimation_alph.setDuration(100);
            myAnimation_Scale.setDuration(100);
            set.setInterpolator(new AnticipateInterpolator(2.0F));
            set.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden only when the fade ends, so isExpanded stays true while
                    // the close animation runs.
                    PPSGameLineMenuItem.this.setVisibility(View.GONE);
                }
            });

            this.setAnimation(set);
            set.startNow();
        } else {
            // Without animation the view is hidden at once.
            this.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Positions are computed after the base layout and replace where RelativeLayout put each
        // child.
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (isExpanded()) {
                int left = view.getLeft();
                if(!isLeft) {
                    // The child's own left offset is mirrored from the right edge and then shifted
                    // inward by menuwithd; e.g. width 500, child left 0, child width 200 and
                    // menuwithd 40 give left 260.
                    left = getWidth() - left - view.getWidth() - menuwithd ;
                }else {
                    // Children form a row that starts after mLeftHolderWidth plus menuwithd, with
                    // space pixels between them; e.g. i = 1, child width 200, menuwithd 40 gives
                    // 70 + 200 + 15 + 40 = 325.
                    left = mLeftHolderWidth+view.getWidth() * i + space * i+menuwithd ;
                }
                // The bottom is trimmed by 5 dp, so the laid-out height is 5 dp less than the
                // measured height.
                view.layout(left, top , left + view.getWidth(), top
                        + view.getHeight() - DensityUtil.dip2px(getContext(), 5));
            } else {
                // When hidden, each child sits flush against the chosen edge and starts 5 dp above
                // top.
                int left = 0;
                if (!isLeft) {
                    left = getWidth() - view.getWidth();
                }
                view.layout(left, top -  DensityUtil.dip2px(getContext(), 5), left + view.getWidth(), top
                        + view.getHeight() - DensityUtil.dip2px(getContext(), 5));
            }

        }
    }

    public void refreshMenuItem(boolean isLeft, int top, int menuwithd) {
        PPSGameLineMenuItem.isLeft = isLeft;
        // The 5 dp added here is taken off again only for the top of collapsed children in
        // onLayout.
        this.top = DensityUtil.dip2px(getContext(), 5) + top;
        this.menuwithd = menuwithd;
        if (isLeft) {
            // setTargetChildBar must run before this, because the background is set on
            // targetChildBar directly.
            this.targetChildBar.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_l"));
        } else {
            this.targetChildBar.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "sliderbar_expandbar_r"));
        }
        // requestLayout makes onLayout run again with the new side, top and width.
        requestLayout();
    }
}
