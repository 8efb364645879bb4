/*
 * Loads the player's gift packs and shows them in one list with three filters: all packs, packs
 * already received, and packs not received that still have stock. onCreateView looks up the views,
 * wires the listeners and starts a POST for the pack list. The success callback parses the JSON
 * with Gson, publishes the three lists through static fields of SlidebarGlobleData and builds one
 * GiftAdapter per list. switchBtnStatus swaps the ListView's adapter and records the choice in the
 * static whichBtnClicked, which onItemClick uses to pick the tapped card from the matching list.
 * onResume finishes a claim that was waiting on phone binding, and redraws the lists after a claim
 * succeeds elsewhere.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.SlidebarGiftDetailActivity;
import com.ixlero.sdk.slidebar.adapter.GiftAdapter;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.GiftDetail;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import org.json.JSONObject;

public class SlidebarGiftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Root of the inflated layout; every view below is looked up inside it.
     */
    View giftView;
    private ListView giftListView;
    private LinearLayout progressLayout;

    private Button allGetBtn, hasGetBtn, hasNotGetBtn;
    private TextView giftEmptyText;
    private ImageView emptyImg;

    /**
     * Filter ids shared by switchBtnStatus, which shows the matching adapter, and onItemClick,
     * which reads the matching static list; the two must stay in step.
     */
    public static final int AllButtonIndex = 1;
    public static final int HasGetButtonIndex = 2;
    public static final int HasNotGetButtonIndex = 3;

    /**
     * Static, so every instance of this fragment shares one selected filter, and the value
     * outlives a rebuilt view.
     */
    public static int whichBtnClicked = AllButtonIndex;

    /**
     * Empty placeholder that gives the first adapter a list to bind; the parsed response replaces
     * it, and onItemClick takes the game name from it.
     */
    private GiftDetail giftDetail = new GiftDetail();
    /**
     * hasGetAdapter and hasNotGetAdapter stay null until a response arrives that contains at least
     * one card.
     */
    private GiftAdapter allAdapter, hasGetAdapter, hasNotGetAdapter;

    private LinearLayout giftHeaderLayout;
    private View giftProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        giftView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),"sliderbar_ppsgame_activity_gift"), null);
        // Views must be bound before the request goes out, because the response callbacks write to
        // them.
        initGiftViews();
        sendRequest();
        return giftView;
    }

    private void initGiftViews() {
        giftHeaderLayout = (LinearLayout)giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"slidebar_ppsgame_gift_header_layout"));
        allGetBtn = (Button) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"slidebar_gift_all_btn"));
        hasGetBtn = (Button) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"slidebar_gift_has_get_btn"));
        hasNotGetBtn = (Button) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"slidebar_gift_has_not_get_btn"));

        giftListView = (ListView) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_gift_listview"));
        progressLayout = (LinearLayout) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_gift_progress_layout"));
        giftProgressBar = giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"silder_load_more_anim"));
        // The loading view's background has to be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) giftProgressBar.getBackground();
        animationDrawable.start();

        giftEmptyText = (TextView) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"sliderbar_gift_empty_txt"));
        emptyImg = (ImageView) giftView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"sliderbar_gift_load_fail"));
        // The placeholder list is shown with an empty game name while the request runs.
        allAdapter = new GiftAdapter(getActivity(), giftDetail.getCARD_LIST(), "");
        giftListView.setAdapter(allAdapter);
        progressLayout.setVisibility(View.VISIBLE);

        allGetBtn.setOnClickListener(this);
        hasGetBtn.setOnClickListener(this);
        hasNotGetBtn.setOnClickListener(this);
        giftEmptyText.setOnClickListener(this);
        giftListView.setOnItemClickListener(this);
        emptyImg.setOnClickListener(this);
    }

    /**
     * Identity comes from the User singleton, so User must be set up before this runs; it is
     * called on creation and again on each retry tap.
     */
    private void sendRequest() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_id", User.getInstance().gameId);
        params.put("authcookie", User.getInstance().authCookie);
        params.put("uid", User.getInstance().uid);

        client.post("https://mobile.game.example/api_sidebar/gamepackslist", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (jsonObject != null) {
                    // Gson fills GiftDetail by matching JSON keys to its field names; a null
                    // jsonObject leaves the loading view on screen.
                    giftDetail = new Gson().fromJson(jsonObject.toString(), GiftDetail.class);
                    if (giftDetail != null) {
                        // A parsed response swaps the loading view for the header and both filter
                        // buttons.
                        progressLayout.setVisibility(View.GONE);
                        giftHeaderLayout.setVisibility(View.VISIBLE);
                        hasGetBtn.setVisibility(View.VISIBLE);
                        hasNotGetBtn.setVisibility(View.VISIBLE);

                        if (giftDetail.getCARD_LIST() != null && giftDetail.getCARD_LIST().size() > 0) {
                            // Holds the parsed list itself, not a copy, so the All adapter and
                            // onItemClick read the same objects.
                            SlidebarGlobleData.allGiftList = giftDetail.getCARD_LIST();
                            allAdapter = new GiftAdapter(getActivity(), SlidebarGlobleData.allGiftList, giftDetail.getGame_name());
                            // 以下按领取状态对礼包进行分类
                            if (SlidebarGlobleData.hasGetList.size() > 0) {
                                // These static lists outlive a single request and a single
                                // fragment instance, so they are emptied before refilling;
                                // otherwise a retry would add every card a second time.
                                SlidebarGlobleData.hasGetList.clear();
                            }
                            if (SlidebarGlobleData.hasNotGetList.size() > 0) {
                                SlidebarGlobleData.hasNotGetList.clear();
                            }
                            // Each card lands in at most one filter list. For example, a card
                            // whose FLAG is not the received flag and whose REMAIN_NUM is "0" or
                            // empty joins neither list and appears only under All.
                            for (Card card : giftDetail.getCARD_LIST()) {
                                // 已领取礼包FLAG为1
                                if (card.getFLAG().equals(SlidebarGlobleData.hasGetGiftFlag)) {
                                    SlidebarGlobleData.hasGetList.add(card);
                                } else {
                                    // 未领取且还有剩余的礼包
                                    if(!StringUtil.isEmpty(card.getREMAIN_NUM()) && (Integer.valueOf(card.getREMAIN_NUM()) > 0))
                                    {
                                        SlidebarGlobleData.hasNotGetList.add(card);
                                    }
                                }
                            }

                            /**
                             * 如果未领取礼包列表为空，消除图标上的提示
                             * 否则打开图标上的提示
                             * */
                            PPSGameappManager.noticeIfHasGift(getActivity(), SlidebarGlobleData.hasNotGetList.size() > 0);

                            // These adapters wrap the static lists directly, so
                            // notifyDataSetChanged in onResume picks up changes made to those
                            // lists.
                            hasGetAdapter = new GiftAdapter(getActivity(), SlidebarGlobleData.hasGetList, giftDetail.getGame_name());
                            hasNotGetAdapter = new GiftAdapter(getActivity(), SlidebarGlobleData.hasNotGetList, giftDetail.getGame_name());

                            // Every successful load resets the view to the All filter, whatever
                            // was selected before.
                            switchBtnStatus(AllButtonIndex);

                        } else {
                            // No cards: the progress layout becomes the empty-state container. The
                            // spinner is hidden, and the image and text are shown; tapping either
                            // one sends the request again.
                            progressLayout.setVisibility(View.VISIBLE);
                            giftProgressBar.setVisibility(View.GONE);
                            emptyImg.setVisibility(View.VISIBLE);
                            giftEmptyText.setVisibility(View.VISIBLE);
                            giftHeaderLayout.setVisibility(View.GONE);
                            emptyImg.setImageResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_gift_nogift"));
                            giftEmptyText.setText(PPSResourcesUtil.getStringId(getActivity(), "slidebar_gift_no_gift"));

                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the same retry image and text are shown, and Utils.saveFailInfoToDB
                // records the failed endpoint.
                progressLayout.setVisibility(View.VISIBLE);
                giftProgressBar.setVisibility(View.GONE);
                emptyImg.setVisibility(View.VISIBLE);
                giftEmptyText.setVisibility(View.VISIBLE);
                Utils.saveFailInfoToDB(getActivity(), "https://mobile.game.example/api_sidebar/gamepackslist");
            }
        });
    }

    /**
     * 设置Button的状态
     */
    private void switchBtnStatus(int index) {
        // The selected button gets the pressed background and yellow text, and the other two get
        // the normal background and gray text. The ListView then shows that filter's adapter. An
        // unknown index changes nothing.
        switch (index) {
        case AllButtonIndex:
            whichBtnClicked = AllButtonIndex;
            allGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_press_bg"));
            allGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_yellow")));

            hasGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_normal_bg"));
            hasGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_gray")));

            hasNotGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_normal_bg"));
            hasNotGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_gray")));
            giftListView.setAdapter(allAdapter);

            break;
        case HasGetButtonIndex:
            whichBtnClicked = HasGetButtonIndex;
            hasGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_press_bg"));
            hasGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_yellow")));

            allGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_normal_bg"));
            allGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_gray")));

            hasNotGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_normal_bg"));
            hasNotGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_gray")));
            giftListView.setAdapter(hasGetAdapter);

            break;
        case HasNotGetButtonIndex:
            whichBtnClicked = HasNotGetButtonIndex;
            hasNotGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_press_bg"));
            hasNotGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_yellow")));

            hasGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_normal_bg"));
            hasGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_gray")));

            allGetBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),"slidebar_gift_allget_normal_bg"));
            allGetBtn.setTextColor(getResources().getColor(PPSResourcesUtil.getColorId(getActivity(),"slidebar_ppsgame_gray")));
            giftListView.setAdapter(hasNotGetAdapter);

            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // 点击空列表或加载失败的提示时重新请求
        if (giftEmptyText.getId() == v.getId() || emptyImg == v) {
                giftEmptyText.setVisibility(View.GONE);
                emptyImg.setVisibility(View.GONE);
                giftProgressBar.setVisibility(View.VISIBLE);
                sendRequest();
        } else if (allGetBtn == v) {
            switchBtnStatus(AllButtonIndex);
        } else if (hasGetBtn == v) {
            switchBtnStatus(HasGetButtonIndex);
        } else if (hasNotGetBtn == v) {
            switchBtnStatus(HasNotGetButtonIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so a pending claim is resumed only once per successful
        // binding.
        if (DataUtils.BooleanBindSuccessful) {
            DataUtils.BooleanBindSuccessful = false;
            // 领取是在当前显示的列表里点的，poz是该列表中的位置；只有等待绑定的领取才继续
            GiftAdapter adapter = (GiftAdapter) giftListView.getAdapter();
            if (adapter.NeedBindPhone && adapter.NeedShowVerifyDialog) {
                adapter.showIdentifyPopDialog();
            } else if (adapter.NeedBindPhone) {
                adapter.sendGetGiftRequest(adapter.giftID, "", adapter.poz, adapter.viewHolder, "");
            }
        }
        // Cards are not reclassified here; the existing lists are only redrawn. Empty lists are
        // skipped.
        if (SlidebarGlobleData.hasGetGiftSuccessful) {
            SlidebarGlobleData.hasGetGiftSuccessful = false;
            if (SlidebarGlobleData.allGiftList.size() > 0) {
                allAdapter.notifyDataSetChanged();
            }
            if (SlidebarGlobleData.hasGetList.size() > 0) {
                hasGetAdapter.notifyDataSetChanged();
            }
            if (SlidebarGlobleData.hasNotGetList.size() > 0) {
                hasNotGetAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SlidebarGiftDetailActivity.class);
        Card card = null;
        // position is an index into the static list matching whichBtnClicked, which is the list
        // switchBtnStatus last bound to the ListView.
        switch (whichBtnClicked) {
        case AllButtonIndex:
            card = SlidebarGlobleData.allGiftList.get(position);
            break;
        case HasGetButtonIndex:
            card = SlidebarGlobleData.hasGetList.get(position);
            break;
        case HasNotGetButtonIndex:
            card = SlidebarGlobleData.hasNotGetList.get(position);
            break;
        default:
            break;
        }
        if (card != null) {
            // Every card gets the game name from the latest response as its title.
            String title = giftDetail.getGame_name(); // 游戏名作为标题
            String name = card.getCARD_NAME(); //礼包名称
            String method = card.getUSE_METHOD(); //使用方法
            String content = card.getTPL_CONTENTS(); // 礼包内容
            String key = card.getCARD_NUMBER(); // 礼包key
            String hasGet = ""; // 礼包领取状态（1：已领; 0：未领; -2：已领完）
            String bindMobileMsg = "";
            String verifyImgMsg = "";
            // Status is worked out with the same rule used to sort the lists. A card whose
            // REMAIN_NUM is "3" and that is not marked received gets hasNotGetGiftFlag. With "0"
            // or an empty value it gets hasGetDoneGiftFlag.
            if(card.getFLAG().equals(SlidebarGlobleData.hasGetGiftFlag)) {
                hasGet = SlidebarGlobleData.hasGetGiftFlag;
            } else {
                if(!StringUtil.isEmpty(card.getREMAIN_NUM()) && (Integer.valueOf(card.getREMAIN_NUM()) > 0))
                {
                    hasGet = SlidebarGlobleData.hasNotGetGiftFlag;
                    // Phone-binding and captcha requirements are passed on only for claimable
                    // cards; for all other cards they stay empty strings.
                    bindMobileMsg = card.getIS_MOBILE_MSG();
                    verifyImgMsg = card.getSHOW_CAPTCHA();
                } else {
                    hasGet = SlidebarGlobleData.hasGetDoneGiftFlag;
                }
            }
            intent.putExtra("title", title);
            intent.putExtra("name", name);
            intent.putExtra("method", method);
            intent.putExtra("content", content);
            intent.putExtra("key", key);
            intent.putExtra("hasGet", hasGet);
            intent.putExtra("mobileMsg", bindMobileMsg);
            intent.putExtra("verifyImgMsg", verifyImgMsg);
            // The card id goes along with the display fields, so the opened screen knows which
            // pack the user tapped.
            intent.putExtra("giftId",card.getCARD_ID());
            startActivity(intent);
        }
    }

}
