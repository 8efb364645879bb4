/*
 * Builds a slide-out menu over a game Activity's window and keeps a gift mark on it up to date.
 * Setup first draws the menu from the last cached server JSON, or from a bundled default string
 * resource, then asks the server for the current menu and redraws only when the reply differs,
 * caching it in preferences. Each button click goes through ppsGameapp, which opens
 * PPSGameSliderActivity at the button's index or hides the menu. A gift request and a broadcast
 * receiver, both keyed by game id, set the static isShowGiftIcon flag and show or hide the mark.
 * All state is static, so one menu and one Activity are shared per process.
 */
package com.ixlero.sdk.slidebar.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.GiftDetail;
import com.ixlero.sdk.slidebar.module.SlideBarItem;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.HttpUtils;
import com.ixlero.sdk.slidebar.util.LogUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.PrefUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenu;
import com.ixlero.sdk.slidebar.widget.PPSGameLineMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameappManager {
    static PPSGameappManager mPPSGameappManager = null;
    /**
     * Id given to the menu view, so later builds can look it up in the window and tell whether the
     * current lineMenu is the one attached there.
     */
    private static final int MENU_VIEW_ID = 100010;
    /**
     * Whether the gift mark should show: set by sendGiftRequest and GiftReciver, cleared on a
     * repeat setup, and reapplied by refreshMark.
     */
    public static boolean isShowGiftIcon = false;
    /**
     * Set once a gift item's view has been built; showIcon reveals the mark only while this is
     * true.
     */
    private static boolean isHasGift = false;
    /**
     * The single menu view used by every method; it is replaced whenever the current window does
     * not hold it.
     */
    private static PPSGameLineMenu lineMenu;
    /**
     * Activity from the latest setup, used for receiver registration, click handling and resource
     * lookups, so all of these need initSlideBar to have run first.
     */
    private static Activity mcontext;
    static GiftReciver mGiftReciver;
    static final String URL_CONFIG = "http://mobile.gamesite.example/sidebar.php?";
    /**
     * Menu JSON that setup drew from; the server reply is compared with it to skip an identical
     * redraw.
     */
    private static String initMenuJson = "";

    public static PPSGameappManager getInstance() {
        if (mPPSGameappManager == null) {
            mPPSGameappManager = new PPSGameappManager();
        }
        return mPPSGameappManager;
    }

    private PPSGameappManager() {

    }

    /**
     * Must run before the receiver and click methods, because it stores the Activity and creates
     * the receiver they use. Every User field is overwritten on each call, null arguments
     * included.
     */
    protected void initSlideBar(Activity ctx, String gameId, String authcookie, String uid, String userName,
            String phone, boolean isGuestLogin, String email, String userIconUrl) {
        // A new receiver on each call; registerGiftReciver registers whichever receiver is current
        // at that moment.
        mGiftReciver = new GiftReciver();

        User user = User.getInstance();
        user.gameId = gameId;
        user.authCookie = authcookie;
        user.uid = uid;
        user.name = userName;
        user.phone = phone;
        user.isGuestLogin = isGuestLogin;
        user.email = email;
        user.face = userIconUrl;

        mcontext = ctx;
        // 检查是否有崩溃文件，如有，上传
        HttpUtils.checkWhetherNeedUploadCrashFile(ctx);
        // 上报之前失败的信息
        Utils.sendFailInfoRequest(ctx);

        // 上次保存的slidebar数据
        PrefUtil prefUtil = new PrefUtil(ctx);
        // The cached JSON is used only when the saved flag says a non-empty menu list was stored
        // and the string itself is not empty; otherwise the bundled default resource is parsed.
        String json = prefUtil.getString("SliderBarUrl", "");
        // 如果TitleExistInLocal为true表示菜单配置信息已经持久化到本地
        if (prefUtil.getBoolean("IsSlidebarTitleExistInLocal", false) && (!StringUtil.isEmpty(json))) {
            JSONObject jsono;
            try {
                jsono = new JSONObject(json);
                // Passing true makes the view step fetch the server menu once this menu is first
                // attached to the window.
                initSlideBarData(ctx, ctx.getWindow(), jsono, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored here so that the server reply, handled later in the request callback, can be
            // compared with the menu that setup drew.
            initMenuJson = json;
        } else {// 本地没有数据时使用默认配置
            String slidebar_default_json = mcontext.getResources().getString(
                    PPSResourcesUtil.getStringId(mcontext, "slidebar_default_json"));
            if (!StringUtil.isEmpty(slidebar_default_json)) {
                JSONObject jsono;
                try {
                    jsono = new JSONObject(slidebar_default_json);
                    initSlideBarData(ctx, ctx.getWindow(), jsono, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            initMenuJson = slidebar_default_json;
        }

    }

    /***
     * 对每个按钮的监听
     * @param ctx
     * @param slideBarItem 被点击的菜单项
     * @param index 菜单项的位置
     */
    public void ppsGameapp(Context ctx, SlideBarItem slideBarItem, int index) {
        // Buttons are dispatched by their displayed name, and a name outside the five handled here
        // does nothing. Each visible button opens the slider screen at its index and posts its own
        // position code.
        String name = slideBarItem.getBtnName();
        if (name.equals("论坛")) {
            launchActivity(ctx, index);
            PostDataUtil.post(ctx, "position", "3");// 论坛
        } else if (name.equals("礼包")) {
            launchActivity(ctx, index);
            PostDataUtil.post(ctx, "position", "2");// 礼包
        } else if (name.equals("账户")) {
            launchActivity(ctx, index);
            PostDataUtil.post(ctx, "position", "1");// 账户
        } else if (name.equals("客服")) {
            launchActivity(ctx, index);
            PostDataUtil.post(ctx, "position", "4");// 客服
        } else if (name.equals("隐藏")) {// 隐藏
            // Hiding opens no screen and posts nothing; the build step never creates a clickable
            // view for this name anyway.
            lineMenu.hideMenu();
        }

    }

    /**
     * Passes the click index and the user bundle from DataUtils to PPSGameSliderActivity, then
     * hides lineMenu's item view if it has one. lineMenu must already exist.
     */
    private static void launchActivity(Context ctx, int index) {
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.setClass(ctx, PPSGameSliderActivity.class);
        intent.putExtra("bundle", DataUtils.getUserBundle());
        ctx.startActivity(intent);
        if (lineMenu.menuItemView != null) {
            lineMenu.menuItemView.setVisibility(View.GONE);
        }
        return;
    }

    /**
     * Fetches the server menu for User's gameId and redraws only when initMenuJson does not end
     * with the reply's text, so an unchanged menu leaves both the view and the cache alone.
     * Failures are ignored and the cached or default menu stays.
     */
    private static void initSlideBar(final Activity context, final Window window, boolean isFirstComeIn) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_id", User.getInstance().gameId);
        client.get("https://mobile.gamesite.example/api_sidebar/menu", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject rsp) {
                if (!initMenuJson.trim().endsWith(rsp.toString().trim())) {
                    // Passing false keeps the redraw from starting another fetch, which would
                    // otherwise repeat on every reply.
                    initSlideBarData(context, window, rsp, false);
                    PrefUtil prefUtil = new PrefUtil(context);
                    // The reply is cached for the next launch; the local-exists flag that makes it
                    // usable is written by initSlideBarData from the parsed list size.
                    prefUtil.saveString("SliderBarUrl", rsp.toString());
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Every entry in "list" needs all seven keys, with USAGE as an int. A missing or mistyped key
     * stops the loop, and the catch builds the view from the entries read so far while the
     * local-exists flag stays as it was. For example, with three entries where the second lacks
     * ACT_NAME, only the first is drawn.
     */
    private static void initSlideBarData(final Activity context, final Window window, JSONObject jsonData,
            boolean isRequstNewDate) {
        final List<SlideBarItem> listSBI = new ArrayList<SlideBarItem>();
        JSONArray jsonObjs;
        try {
            jsonObjs = jsonData.getJSONArray("list");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                SlideBarItem sbiData = new SlideBarItem(// ID ICON_NAME ICON_URL JUMP_URL APK_NAME USAGE ACT_NAME
                        jsonObj.getString("ID"), jsonObj.getString("ICON_NAME"), jsonObj.getString("ICON_URL"),
                        jsonObj.getString("JUMP_URL"), jsonObj.getString("APK_NAME"), jsonObj.getInt("USAGE"),
                        jsonObj.getString("ACT_NAME"));
                listSBI.add(sbiData);
            }
            PrefUtil prefUtil = new PrefUtil(context);
            // 列表不为空时在UI线程初始化菜单
            if ((listSBI != null) && (listSBI.size() > 0)) {
                // Marks the cached menu as usable for the next setup. The view is built through
                // runOnUiThread, which runs at once when the caller is already on that thread.
                prefUtil.saveBoolean("IsSlidebarTitleExistInLocal", true);
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 初始化菜单视图
                        initSlideBarView(context, window, listSBI, isRequstNewDate);
                    }
                });
            } else {
                // An empty list clears the flag, so the next setup falls back to the bundled
                // default. The view step still runs, here on the calling thread.
                prefUtil.saveBoolean("IsSlidebarTitleExistInLocal", false);
                initSlideBarView(context, window, listSBI, isRequstNewDate);
            }
        } catch (Exception e1) {
            initSlideBarView(context, window, listSBI, isRequstNewDate);
        }
    }

    /**
     * 初始化侧边栏
     * @param context 当前上下文
     * @param window 菜单所在的窗口
     * @param listSBI 菜单项列表
     * @param isRequstNewDate 是否请求新的菜单数据
     */
    private static void initSlideBarView(final Context context, final Window window, final List<SlideBarItem> listSBI,
            boolean isRequstNewDate) {
        LogUtil.e("初始化菜单");
        PPSGameLineMenuItem.mLeftHolderWidth = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> subViews = new ArrayList<View>();
        // Counts only visible items, so the tags match positions in subViews. For [账户, 隐藏, 礼包] the
        // tags are 0 and 1, and 礼包 gets 1.
        int index = 0;
        /* 初始化子菜单项列表 */
        for (final SlideBarItem item : listSBI) {
            // The hide entry never gets a view, so it cannot be clicked, yet it still counts
            // toward sliderBarTitleStr below.
            if (!"隐藏".equals(item.getBtnName())) {
                View itemView = inflater.inflate(
                        PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_menu_item"), null);
                itemView.setTag(item.getBtnID());// 将itemId的id放进view中
                ImageView iconImage = (ImageView) itemView.findViewById(PPSResourcesUtil.getViewID(context,
                        "ppsgame_item_icon"));
                ImageView ppsgame_item_img = (ImageView) itemView.findViewById(PPSResourcesUtil.getViewID(context,
                        "ppsgame_item_img"));// 图标
                // The icon is tagged with the button name, which is how showIcon finds the gift
                // mark through findViewWithTag.
                iconImage.setTag(item.getBtnName());
                // 论坛
                if ("论坛".equals(item.getBtnName())) {
                    ppsgame_item_img.setImageResource(PPSResourcesUtil.getDrawableId(context,
                            "slidebar_ppsgame_menu_form"));
                }
                // 礼包
                if ("礼包".equals(item.getBtnName())) {
                    ppsgame_item_img.setImageResource(PPSResourcesUtil.getDrawableId(context,
                            "slidebar_ppsgame_menu_gift"));
                    isHasGift = true;
                }
                // 账户
                if ("账户".equals(item.getBtnName())) {
                    ppsgame_item_img.setImageResource(PPSResourcesUtil.getDrawableId(context,
                            "slidebar_ppsgame_menu_account"));
                }
                // 客服
                if ("客服".equals(item.getBtnName())) {
                    ppsgame_item_img.setImageResource(PPSResourcesUtil.getDrawableId(context,
                            "slidebar_ppsgame_menu_cs"));
                }
                TextView iconName = (TextView) itemView.findViewById(PPSResourcesUtil
                        .getViewID(context, "ppsgame_item_name"));
                // 设置按钮名字
                iconName.setText(item.getBtnName());
                // The click handler reads back this visible index as the position it passes on.
                itemView.setTag(index);
                // 当name值不为“隐藏”时，设置点击事件，不响应隐藏的点击事件
                if (!"隐藏".equals(item.getBtnName())) {
                    subViews.add(itemView);
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int mIndex = (Integer) v.getTag();
                            // Clicks go through the singleton with the stored Activity, not the
                            // view's own context.
                            PPSGameappManager.getInstance().ppsGameapp(mcontext, item, mIndex);
                        }
                    });
                }
                index++;
            }
        }
        // A new menu is made when none exists, when this window holds no view with the id, or when
        // the view it holds is a different object, as happens after setup with another Activity.
        if ((lineMenu == null) || window.findViewById(MENU_VIEW_ID) == null
                || lineMenu != window.findViewById(MENU_VIEW_ID)) {
            // 生成一个左划菜单栏
            lineMenu = new PPSGameLineMenu(context);
            lineMenu.setId(MENU_VIEW_ID);
        }
        User user = User.getInstance();
        // 当列表数量大于0时，需要提前将sliderBarTitleStr字符串清空，以免出现重复数据
        if (listSBI.size() > 0)
            user.sliderBarTitleStr = "";
        // Every parsed item, the hide entry included, is appended with a trailing comma, so 账户
        // then 隐藏 gives "账户,隐藏,". An empty list leaves the previous string in place.
        for (int i = 0; i < listSBI.size(); i++) {
            user.sliderBarTitleStr += listSBI.get(i).getBtnName() + ",";
        }
        // 增加菜单列表数据
        lineMenu.addItemView(subViews);

        // True only while this lineMenu is not yet in the window. Attaching it full size (-1 is
        // MATCH_PARENT), placing it, fetching gifts and hooking touches therefore happen once per
        // menu object.
        if ((window.findViewById(MENU_VIEW_ID) == null) || (lineMenu != window.findViewById(MENU_VIEW_ID))) {
            ViewGroup.LayoutParams layoutp = new ViewGroup.LayoutParams(-1, -1);
            // 将菜单添加到窗口
            window.addContentView(lineMenu, layoutp);
            lineMenu.firstUpdateLocation();
            sendGiftRequest(context);
            // touch event
            window.getDecorView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int iAction = event.getAction();
                    if (iAction == MotionEvent.ACTION_DOWN) {
                        try {
                            lineMenu.hideMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Only the setup path asks the server for a newer menu, because redraws from a reply
            // pass false.
            if (isRequstNewDate) {
                initSlideBar((Activity) context, window, true);
            }
            PostDataUtil.post(context, "position", "14");
        } else if (isRequstNewDate) {
            // 再次登录：礼包标记属于新登录的玩家
            isShowGiftIcon = false;
            sendGiftRequest(context);
        }
        return;
    }

    /**
     * With isShowGift true, it reveals the view tagged with name only when name is the gift item
     * and a gift view was built, and it switches the menu button to its "new" background while the
     * menu is collapsed. With false, it hides that view. Exceptions, such as a missing view, are
     * printed and dropped.
     */
    private static void showIcon(String name, boolean isShowGift) {
        try {
            if (isShowGift) {
                if ("礼包".endsWith(name) && isHasGift) {
                    // 显示礼包标记
                    lineMenu.findViewWithTag(name).setVisibility(View.VISIBLE);
                    // 将菜单栏图标显示为new
                    if (!lineMenu.getIsExpended()) {
                        lineMenu.GetMenuIcon().setBackgroundResource(
                                PPSResourcesUtil.getDrawableId(mcontext, "sliderbar_menu_icon_new"));
                    }
                }
            } else {
                // 隐藏礼包标记
                if ((lineMenu.findViewWithTag(name) != null)) {
                    lineMenu.findViewWithTag(name).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取礼包列表请求
     * @param context
     */
    private static void sendGiftRequest(final Context context) {
        // Asks for the user's gift cards. The mark is shown as soon as one card has FLAG 0 and a
        // remaining count above zero, and it is never hidden here. A FLAG that is missing or not a
        // number counts as 1 and a bad REMAIN_NUM as 0, so FLAG "0" with REMAIN_NUM "3" shows the
        // mark while FLAG "0" with REMAIN_NUM "x" does not.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_id", User.getInstance().gameId);
        params.put("uid", User.getInstance().uid);
        params.put("authcookie", User.getInstance().authCookie);

        client.post("https://mobile.gamesite.example/api_sidebar/gamepackslist", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // Gson maps the reply onto GiftDetail; a null or empty CARD_LIST leaves
                        // the mark as it was.
                        GiftDetail giftDetail = new Gson().fromJson(jsonObject.toString(), GiftDetail.class);
                        if ((giftDetail != null) && (giftDetail.getCARD_LIST() != null)
                                && (giftDetail.getCARD_LIST().size() > 0)) {
                            int n = giftDetail.getCARD_LIST().size();
                            for (int j = 0; j < n; j++) {
                                Card mCard = giftDetail.getCARD_LIST().get(j);
                                if (mCard != null) {
                                    int flag = 1;// 已经领取礼包
                                    if (!StringUtil.isEmpty((mCard.getFLAG()))) {
                                        try {
                                            flag = Integer.parseInt(mCard.getFLAG());
                                        } catch (Exception e) {
                                        }
                                    }
                                    int readNum = 0;// 没有剩余数量
                                    if (!StringUtil.isEmpty((mCard.getREMAIN_NUM()))) {
                                        try {
                                            readNum = Integer.parseInt(mCard.getREMAIN_NUM());
                                        } catch (Exception e) {
                                        }
                                    }
                                    if ((flag == 0) && (readNum > 0)) {
                                        isShowGiftIcon = true;
                                        // Runs once for each qualifying card; repeated calls set
                                        // the same state.
                                        showIcon("礼包", isShowGiftIcon);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }

        });
    }

    /**
     * Reapplies the stored flag to the current views, for example after the menu was rebuilt or
     * the flag was cleared.
     */
    public void refreshMark() {
        try {
            showIcon("礼包", isShowGiftIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both actions end with the game id, so only receivers registered for the same game id match.
     * Needs initSlideBar first: before it, mcontext is null and the failure is only printed.
     */
    public static void registerGiftReciver() {
        try {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("om.pps.sdk.slidebar.data.GiftReciver" + User.getInstance().gameId);
            mIntentFilter.addAction("om.pps.sdk.slidebar.data.updateUser" + User.getInstance().gameId);
            mcontext.registerReceiver(mGiftReciver, mIntentFilter);
        } catch (Exception e) {
            System.out.println("已捕获异常，不影响程序正常运行：" + e.getMessage());
        }
    }

    /**
     * Unregisters the current receiver from the stored Activity. Calling it without an earlier
     * registration throws inside the try, and the error is only printed.
     */
    public static void unRegisterGiftReciver() {
        try {
            if (mGiftReciver != null) {
                mcontext.unregisterReceiver(mGiftReciver);
            }
        } catch (Exception e) {
            System.out.println("已捕获异常，不影响程序正常运行：" + e.getMessage());
        }
    }

    /**
     * The receiver reads isHas with a default of true, so a broadcast that lacks the extra shows
     * the mark.
     */
    public static void noticeIfHasGift(Context context, boolean isHasGift) {
        try {
            Intent intent = new Intent();
            intent.putExtra("isHas", isHasGift);
            intent.setAction("om.pps.sdk.slidebar.data.GiftReciver" + User.getInstance().gameId);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            System.out.println("已捕获异常，不影响程序正常运行：" + e.getMessage());
        }
    }

    /**
     * Delivers new login details to the receiver, which passes them to updateUser. Empty values
     * leave the stored ones unchanged.
     */
    public static void noticeUpdateUser(Context context, String phone, String authcookie) {
        try {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            intent.putExtra("authcookie", authcookie);
            intent.setAction("om.pps.sdk.slidebar.data.updateUser" + User.getInstance().gameId);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            System.out.println("已捕获异常，不影响程序正常运行：" + e.getMessage());
        }

    }

    /**
     * Gift broadcasts set isShowGiftIcon and update the mark; user broadcasts replace phone and
     * authcookie. Actions are compared against the gameId held at receive time.
     */
    private class GiftReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("om.pps.sdk.slidebar.data.GiftReciver" + User.getInstance().gameId)) {
                    isShowGiftIcon = intent.getBooleanExtra("isHas", true);
                    showIcon("礼包", isShowGiftIcon);
                } else if (action.equals("om.pps.sdk.slidebar.data.updateUser" + User.getInstance().gameId)) {
                    String phone = intent.getStringExtra("phone");
                    String authcookie = intent.getStringExtra("authcookie");
                    updateUser(phone, authcookie);
                }
            } catch (Exception e) {
                System.out.println("已捕获异常，不影响程序正常运行：" + e.getMessage());

            }
        }

    }

    /**
     * Both values empty is a no-op. Otherwise each non-empty value replaces its User field, so a
     * new authcookie with no phone keeps the old phone.
     */
    public void updateUser(String phone, String authcookie) {
        if (StringUtil.isEmpty(phone) && StringUtil.isEmpty(authcookie)) {
            return;
        }
        // 更新游戏进程中的用户，下次打开侧边栏时带上新的手机号和authcookie
        if (!StringUtil.isEmpty(phone)) {
            User.getInstance().phone = phone;
        }
        if (!StringUtil.isEmpty(authcookie)) {
            User.getInstance().authCookie = authcookie;
        }
    }

}
