/*
 * Shows the game news messages stored in the local database for the game id passed in the intent,
 * and lets the user tap a row to expand or collapse its details. onCreate binds the views and
 * buttons, then installs the row click listener, then loads the data. Loading starts a frame
 * animation and reads the list, then either fills the adapter or shows an error page, and tapping
 * that page runs the load again. Expanding a row animates its footer's bottom margin, marks
 * matching items read in memory and in the database, and blocks further clicks until the animation
 * ends.
 */
package com.ixlero.sdk.slidebar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.adapter.SliderbarNewsAdapter;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏侧边栏新闻列表
 */
public class PPSGameSliderNewsActivity extends BaseActivity {

    private ListView lv;

    private TextView title;

    /**
     * True while no expand or collapse animation is running; the animation listener sets it false
     * on start and true on end, and row clicks are ignored while it is false.
     */
    private Boolean bAnimationState;// 动画播放状态

    /**
     * Set on each handled click: true when the row was just expanded, which is the only case that
     * marks items as read.
     */
    private Boolean bItemShow;

    /**
     * One animation instance is shared by every row; each click points it at the tapped row's
     * footer and works out the direction again.
     */
    private ViewExpandAnimation AnimationView;

    private ImageView ListItemImageview;

    private ImageView readIcon;

    List<SlidebarGamePushSingleM> singleMList = new ArrayList<SlidebarGamePushSingleM>();

    private TextView networkNotGoodTxt;// 网络异常
    private SliderbarNewsAdapter newsAdapter;
    private ImageView forumProgressBar;
    private View viewNetError;
    private SlidebarDB db;
    private ImageView loadFail;
    String gameId="";
    String messgeId="";
    /**
     * Index of the item whose id matches messgeId; it stays -1 when nothing matches.
     */
    int position=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the listener setup and getData both use lv, forumProgressBar and the
        // error views, which only exist after InitNewsActivity runs.
        InitNewsActivity();
        SetListListenerAndAnimationView();
        getData();
    }

    /**
     * 新闻item,是否需要进入后展开（按intent传入的message_id查找对应item）
     */
    private void getNewsItemIsNeedOpen() {
        if (!StringUtil.isEmpty(messgeId)){
            // Linear search where the first match wins; for example, with the id at index 1 of
            // three items, position becomes 1 and that item is flagged to open.
            for (int i=0;i<singleMList.size();i++){
                if (singleMList.get(i).getMESSAGE_ID().equals(messgeId)) {
                    position=i;
                    break;
                }
            }
            // The range check skips flagging when no match left position at -1.
            if (position >= 0 && position < singleMList.size()) {
                singleMList.get(position).setNeedOpen(true);
            }
        }
    }

    private void getMyIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            messgeId = intent.getStringExtra("message_id");
            gameId = intent.getStringExtra("game_id");
        }
    }

    /**
     * 获取新闻列表的数据
     */
    private void getData(){
        // Hides the list and starts the loading animation before the query, then showErrorPage
        // hides the progress image once the outcome is known.
        SetRequestActivity();
        // The intent extras are read again on every load, including retries from the error page.
        getMyIntent();
        db = SlidebarDB.getInstance(this);
        SlidebarDB.openDb();
        singleMList = SlidebarDB.getInstance(this).getMessageList(gameId);
        // There are three outcomes: null gives the plain error page, an empty list gives the error
        // page with the no-news image and text, and a non-empty list is shown through a newly
        // built adapter.
        if (singleMList!=null){
            if (singleMList.size()>0){
                showErrorPage(false);
                getNewsItemIsNeedOpen();
                newsAdapter = new SliderbarNewsAdapter(this, singleMList,db);
                lv.setAdapter(newsAdapter);
            }else if (singleMList.size()==0){
                showErrorPage(true);
                loadFail.setImageResource(PPSResourcesUtil.getDrawableId(this,"slidebar_gift_nogift"));
                networkNotGoodTxt.setText(PPSResourcesUtil.getStringId(this,"slidebar_common_news_no_more_news"));
            }else{
                showErrorPage(true);
            }
        }else{
            showErrorPage(true);
        }
    }

    /**
     * 显示或隐藏列表数据失败时的页面
     * @param show 是否显示失败页面
     */
    private void showErrorPage(boolean show) {
        // The progress image is hidden in both cases, since this runs only after loading has
        // finished.
        forumProgressBar.setVisibility(View.GONE);
        if (show){
            lv.setVisibility(View.GONE);
            viewNetError.setVisibility(View.VISIBLE);
        }else {
            lv.setVisibility(View.VISIBLE);
            viewNetError.setVisibility(View.GONE);
        }
    }


    private void SetRequestActivity() {
        // 请求数据
        lv.setVisibility(View.GONE);
        // This assumes the progress image's background is an AnimationDrawable; any other drawable
        // type makes the cast throw.
        AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar.getBackground();
        animationDrawable.start();
    }

    private void SetListListenerAndAnimationView() {
        AnimationView = new ViewExpandAnimation();
        bAnimationState = true;// 设置动画播放状态
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (bAnimationState) {// 动画未播放时进行操作否则返回
                    // The row tag is the adapter's view holder, whose footer is the view that
                    // slides open or shut.
                    SliderbarNewsAdapter.NewsViewHolder vh = (SliderbarNewsAdapter.NewsViewHolder) view.getTag();
                    TextView extend = (TextView) view.findViewById(ResgetViewId("slidebar_common_news_extend"));// 扩展textview
                    ListItemImageview = (ImageView) view.findViewById(ResgetViewId("news_item_image"));// 图片控件
                    readIcon = (ImageView) view.findViewById(ResgetViewId("slidebar_item_news_read_icon"));
                    if (AnimationView != null) {
                        // setAnimationView reads the footer's current bottom margin, so the same
                        // call expands a closed footer and collapses an open one.
                        AnimationView.setAnimationView(vh.footer);
                        AnimationView.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // 动画播放时设置播放状态为false
                                bAnimationState = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bAnimationState = true;
                            }

                        });
                        vh.footer.startAnimation(AnimationView);
                    }
                    // 更改图片和显示状态
                    if (ListItemImageview.getDrawable().getConstantState().equals(getResources().getDrawable(PPSResourcesUtil.getDrawableId(PPSGameSliderNewsActivity.this,"slidebar_common_problems_arrows_down")).getConstantState())) {
                        SetItemImage("slidebar_common_problems_arrows_right");
                        extend.setVisibility(View.GONE);
                        bItemShow = false;
                    } else {
                        vh.readIcon.setImageResource(PPSResourcesUtil.getDrawableId(PPSGameSliderNewsActivity.this,"sliderbar_read"));
                        SetItemImage("slidebar_common_problems_arrows_down");
                        extend.setVisibility(View.VISIBLE);
                        bItemShow = true;
                    }
                    if (newsAdapter != null) {// 更改点击的item位置的值
                        TextView TextTitle = (TextView) view
                                .findViewById(ResgetViewId("news_item_title"));
                        // Items are matched by title text rather than list position, so every item
                        // sharing the tapped title is marked read; collapsing never clears the
                        // read state.
                        for (int i = 0; i < singleMList.size(); i++) {
                            SlidebarGamePushSingleM item = singleMList.get(i);
                            if (item.getTITLE().equals(TextTitle.getText().toString())) {
                                if (bItemShow) {
                                    item.setIsRead(1);  // 设置已读
                                    db.setMessageIsRead(item.getMESSAGE_ID(),item.getGAME_ID()); // 修改读取状态
                                }
                            }
                        }
                        // The adapter is refreshed with the list so that read flags set above show
                        // in the rows.
                        newsAdapter.updateData(singleMList);
                    }
                }
            }
        });
    }


    /**
     * 获取相对应viewId
     *
     * @param strName（XML里View的名字）
     */
    private int ResgetViewId(String strName) {
        // The id is resolved at runtime from its resource name through PPSResourcesUtil instead of
        // a compiled R constant.
        return PPSResourcesUtil.getViewID(this, strName);
    }

    /**
     * 设置item的图片
     *
     * @param ImageName 图片资源名
     */
    private void SetItemImage(String ImageName) {
        ListItemImageview.setImageResource(PPSResourcesUtil.getDrawableId(this, ImageName));
    }

    /**
     * 设置初始化需要控件
     */
    private void InitNewsActivity() {
        // The news screen reuses the common-problems layout and only changes the title text.
        setContentView(PPSResourcesUtil.getLayoutId(this, "sliderbar_ppsgame_activity_common_problems"));
        lv = (ListView) findViewById(PPSResourcesUtil.getViewID(this, "ListCommonProblems"));
        title = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "slidebar_common_problems_title"));
        networkNotGoodTxt = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "slidebar_network_not_good_txt"));
        loadFail = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "sliderbar_problems_load_fail"));
        // 设置标题
        title.setText(PPSResourcesUtil.getStringId(this,"slidebar_common_news_title"));
        // 返回按钮
        findViewById(ResgetViewId("slidebar_common_problems_back")).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 返回游戏按钮
        findViewById(ResgetViewId("slidebar_common_problems_back_to_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back button, which finishes only this activity, this calls finishAll
                // from BaseActivity.
                finishAll();
            }
        });
        // 网络状态不好时的布局
        viewNetError = findViewById(ResgetViewId("sliderbar_net_fail"));
        viewNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs the whole load again, including restarting the loading animation
                // and re-reading the intent.
                getData();
            }
        });
        viewNetError.setVisibility(View.GONE);
        // getData depends on this field, so it must be bound before onCreate calls getData.
        forumProgressBar = (ImageView) findViewById(ResgetViewId("silder_load_more_anim"));
    }

    /**
     * 扩展动画
     */
    public class ViewExpandAnimation extends Animation {
        // Anroid layout动画
        private View mAnimationView = null;
        /**
         * Holds the footer's layout params so that each frame can change bottomMargin directly;
         * the footer must sit in a LinearLayout, or the cast in animationSettings throws.
         */
        private LinearLayout.LayoutParams mViewLayoutParams = null;
        /**
         * mStart and mEnd are the bottom margins at the start and end of the run.
         */
        private int mStart = 0;
        private int mEnd = 0;

        public ViewExpandAnimation() {
        }

        public ViewExpandAnimation(View view) {
            // When no duration is given, 300 ms is used.
            animationSettings(view, 300);
        }

        public ViewExpandAnimation(View view, int duration) {
            animationSettings(view, duration);
        }

        /**
         * 设置扩展view
         *
         * @param view
         */
        public void setAnimationView(View view) {
            animationSettings(view, 300);
        }

        /**
         * 初始化动画参数
         *
         * @param view
         * @param duration
         */
        private void animationSettings(View view, int duration) {
            setDuration(duration);
            mAnimationView = view;
            mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

            // 判断view是否已经显示
            mStart = mViewLayoutParams.bottomMargin;

            // A zero margin means the footer is open, so it collapses to minus its height;
            // otherwise it opens to zero. For a 120 px footer, margin 0 gives an end of -120, and
            // margin -120 gives an end of 0.
            mEnd = (mStart == 0) ? 0 - view.getHeight() : 0;

            // 播放扩展动画需要先设置view可见
            view.setVisibility(View.VISIBLE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // 动态更改view距底部距离
            if (interpolatedTime < 1.0f) {
                // Linear interpolation: going from -120 to 0, at time 0.5 the margin is -120 + 60
                // = -60.
                mViewLayoutParams.bottomMargin = mStart + (int) ((mEnd - mStart) * interpolatedTime);
                mAnimationView.requestLayout();
            } else {// 动画播放完成后
                // The exact end value is set on the final frame, so any rounding in the
                // intermediate steps is dropped.
                mViewLayoutParams.bottomMargin = mEnd;

                // 重新布局view
                mAnimationView.requestLayout();
                // A non-zero end margin only happens for a collapse, so only then is the footer
                // set to GONE.
                if (mEnd != 0) {
                    //收缩动画需隐藏view
                    mAnimationView.setVisibility(View.GONE);
                }
            }
        }
    }
}
