/*
 * Shows the shopping cart as an expandable list with a "guess you like" product grid loaded page
 * by page into its footer, and lets the user select, delete and submit cart items. Cart loading,
 * deletion and recommendation paging each run in an AsyncTask that posts a JSON request through
 * SoapClient and applies the parsed response on the UI thread. The fragment shares its bottom-bar
 * views (select-all box, total, count) with TrolleyFramentAdapter, which updates them as items are
 * checked. A broadcast receiver, registered in onCreateView and unregistered in onDestroy, reloads
 * the cart or deletes submitted items. The first cart load waits until the fragment first becomes
 * visible.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.GuessLikeResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.listener.HomeEntryClickListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.adapter.TrolleyFramentAdapter;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.pickshopping.ui.v2.response.TrolleyV2Response;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.adapter.ScoreAdapter;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the select-all box, delete and count buttons, and the login and empty panels
 * through the single onClick switch below.
 */
public class TrolleyFrgment extends SuperFragment implements OnClickListener {
     private ExpandableListView listView;
    private TrolleyFramentAdapter adapter;
    /**
     * The bottom-bar views are passed into TrolleyFramentAdapter, which writes the running total
     * and count into them, so they must be found before the adapter is built.
     */
    public TextView trolley_total;
    public CheckBox trolley_parent;
    public TextView trolley_delete;

    public TextView trolley_count;
    private UserEntity userEntity;

    private PtrClassicFrameLayout mPtrFrame;
    /**
     * First page number for the recommendation request; a page equal to this also clears the
     * footer before new items are added.
     */
    private int defaultPage = 1;
    /**
     * Holds the recommendation title, one two-column grid per loaded page and the end marker; its
     * tag stores the next page to request.
     */
    private LinearLayout footerView;

    private LinearLayout trolley_empty;
    private LinearLayout trolley_login;


    private boolean isAllLoaded;
    /**
     * Blocks a second recommendation request while one is in flight; set in loadGuessLikeList and
     * cleared at the start of GuessLikeTask.parseResponse.
     */
    private boolean isLoading;
    private View headerView;
    private LinearLayout.LayoutParams lineParams;
    private int screenWidth;

    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private ScoreAdapter shopadapter;

    private int page = 1;
    private String editStr;
    private TextView option_text;

    private LinearLayout lly_trolley_youke;
    /**
     * Reacts to three actions registered in onCreateView; a null intent is ignored, and any other
     * action falls through all branches.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                // After an order is submitted, gathers the Id of every item in every group of the
                // returned list, checked or not, and deletes them all from the server cart.
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH") && intent.hasExtra("list")) {
                    List<TrolleyV2Entity> mList = (List<TrolleyV2Entity>) intent
                            .getSerializableExtra("list");
                    List<Long> carDeltList = new ArrayList<Long>();
                    for (int i = 0; i < mList.size(); i++) {
                        for (int j = 0; j < mList.get(i).ProductCartInfo.size(); j++) {
                            carDeltList.add(Long.valueOf(mList.get(i).ProductCartInfo.get(j).Id));
                        }
                    }
                    // Passing true makes DeleteCartTask skip its reset-and-reload step on success,
                    // so the list is not refreshed here.
                    new DeleteCartTask().execute(carDeltList, true);
                } else if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
                    // Reloads the user and builds a new adapter with it, because the adapter keeps
                    // the user it was constructed with; the old adapter and its list are dropped.
                    userEntity = UserEntityStore.loadUserEntity();
                    adapter = new TrolleyFramentAdapter(getActivity(), userEntity, trolley_parent, trolley_total, trolley_count);
                    listView.setAdapter(adapter);
                    showProgressDialog(R.string.loading);
                    new LoadTrolleyTask().execute();
                    trolley_login.setVisibility(View.GONE);
                    trolley_empty.setVisibility(View.GONE);
                    lly_trolley_youke.setVisibility(View.VISIBLE);
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_TROLLEY_REFRESH")){
                    // Unlike the login branch, this keeps the current adapter and only re-fetches
                    // the cart into its list.
                    userEntity = UserEntityStore.loadUserEntity();
                    showProgressDialog(R.string.loading);
                    new LoadTrolleyTask().execute();
                    trolley_login.setVisibility(View.GONE);
                    trolley_empty.setVisibility(View.GONE);
                    lly_trolley_youke.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_trolley_frgment, container, false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH");
        filter.addAction(BroadcastActions.touristLoginAction);
        filter.addAction("com.u3c4u.b2bapp.ACTION_TROLLEY_REFRESH");
        // Registered against the host activity; onDestroy must unregister the same receiver or the
        // activity leaks it.
        getActivity().registerReceiver(receiver, filter);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the shared action bar for this screen: no back button, an edit/complete text
        // toggle and a chat icon.
        view.findViewById(R.id.trolley_actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
        view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
        view.findViewById(R.id.option_icon).setVisibility(View.VISIBLE);

        ((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.shopping_trolley);
        ((TextView) view.findViewById(R.id.option_text)).setText(R.string.edit);
        ((TextView) view.findViewById(R.id.option_text)).setOnClickListener(TrolleyFrgment.this);
        ((ImageView) view.findViewById(R.id.option_icon)).setOnClickListener(TrolleyFrgment.this);
        ((ImageView) view.findViewById(R.id.option_icon)).setImageResource(R.drawable.order_manager_title_customer);
        ((TextView) view.findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.option_text)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here view is the clicked option_text itself, and findViewById on a view whose id
                // matches returns that view, so this reads the button's own label; the label
                // alternates between edit and complete, swapping the delete button with the count
                // button.
                if (((TextView) (view.findViewById(R.id.option_text))).getText().equals(getString(R.string.edit))) {
                    ((TextView) view.findViewById(R.id.option_text)).setText(R.string.complete);
                    trolley_delete.setVisibility(View.VISIBLE);
                    trolley_count.setVisibility(View.INVISIBLE);
                } else if (((TextView) (view.findViewById(R.id.option_text))).getText().equals(getString(R.string.complete))) {
                    ((TextView) view.findViewById(R.id.option_text)).setText(R.string.edit);
                    trolley_count.setVisibility(View.VISIBLE);
                    trolley_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
        // This listener replaces the fragment-level onClick registered for option_icon a few lines
        // above, since a view keeps only one click listener.
        view.findViewById(R.id.option_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When SellerUtils.isSeller() returns true the icon opens WXEntryActivity with
                // isTourist set; otherwise it opens chat through LoginSampleHelper.
                if (SellerUtils.isSeller()) {
                    startActivity(new Intent(getActivity(), WXEntryActivity.class).putExtra("isTourist", true));
                } else {
                    LoginSampleHelper.getInstance().chat(getActivity());
                }
            }
        });
    }

    public void initView(View view) {
        // Pull-to-refresh reloads both the first recommendation page and the cart;
        // checkCanDoRefresh only allows the pull when the list is scrolled to its top.
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadGuessLikeList(0);
                new LoadTrolleyTask().execute();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
        listView = (ExpandableListView) view.findViewById(R.id.list);
        trolley_parent = (CheckBox) view.findViewById(R.id.trolley_parent);
        trolley_delete = (TextView) view.findViewById(R.id.trolley_delete);
        trolley_count = (TextView) view.findViewById(R.id.trolley_count);
        trolley_parent.setOnClickListener(this);
        trolley_delete.setOnClickListener(this);
        trolley_count.setOnClickListener(this);
        // Starts the count label at 0 so the bottom bar reads correctly before any cart data
        // arrives.
        trolley_count.setText(String.format(getString(R.string.trolley_v2_billing), 0));
        trolley_total = (TextView) view.findViewById(R.id.trolley_total);
        lly_trolley_youke = (LinearLayout) view.findViewById(R.id.lly_trolley_youke);
        listView.setGroupIndicator(null);
        // Returning true consumes every group click, so groups cannot be collapsed by tapping;
        // parseCartResponse expands each group after loading instead.
        listView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        userEntity = UserEntityStore.loadUserEntity();
        // Screen width in pixels, used to size the title banner and to give each recommendation
        // cell half the width.
        screenWidth = NetworkUtil.getScreenSize()[0];
        lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (NetworkUtil.getDensity() * 0.125d));
        // The header layout carries both the empty-cart and login panels; it is added as a list
        // header so the panels scroll with the list.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_trolley_empty, null);
        trolley_empty = (LinearLayout) headerView.findViewById(R.id.trolley_empty);
        trolley_login = (LinearLayout) headerView.findViewById(R.id.trolley_login);
        trolley_login.setOnClickListener(this);
        trolley_empty.setOnClickListener(this);

        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time scrolling comes to rest, the next recommendation page is requested;
                // the isLoading guard drops the call if one is already running.
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadGuessLikeList(2);
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Added as a non-selectable footer so taps on the recommendation grid go to its cells, not
        // to the list's item click handling.
        footerView = new LinearLayout(getActivity());
        AbsListView.LayoutParams vp = new AbsListView.LayoutParams(
                                              AbsListView.LayoutParams.FILL_PARENT,
                                              AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(vp);
        footerView.setOrientation(LinearLayout.VERTICAL);

        listView.addFooterView(footerView,null,false);
        // End-of-list marker shown when a page comes back empty; it is detached and re-added so it
        // appears at most once, at the bottom.
        getOver = getActivity().getLayoutInflater().inflate(R.layout.activity_trollery_over, null, false);
        // The adapter receives the bottom-bar views so it can update totals when items are
        // checked; resetView then zeroes the labels.
        adapter = new TrolleyFramentAdapter(getActivity(), userEntity, trolley_parent, trolley_total, trolley_count);
        listView.setAdapter(adapter);
        resetView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Makes the first load in setMenuVisibility run only once per fragment instance.
     */
    private boolean loaded;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible && !loaded){
            loaded = true;
            loadGuessLikeList(0);
            if (SellerUtils.isSeller()) {
                trolley_login.setVisibility(View.VISIBLE);
                trolley_empty.setVisibility(View.VISIBLE);
                lly_trolley_youke.setVisibility(View.GONE);
            } else {
                showProgressDialog(R.string.loading);
                new LoadTrolleyTask().execute();
                trolley_login.setVisibility(View.GONE);
                trolley_empty.setVisibility(View.GONE);
                lly_trolley_youke.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trolley_parent:
                // Forwards the select-all state to the adapter, which checks or unchecks every
                // item.
                adapter.onParentViewClick(((CheckBox) v).isChecked());
                break;
            case R.id.trolley_delete:
                // Collects the Id of every checked item across all groups; declared final so the
                // dialog's listener can use it later.
                final List<Long> carDeltList = new ArrayList<Long>();
                for (int i = 0; i < adapter.getList().size(); i++) {
                    for (int j = 0; j < adapter.getList().get(i).ProductCartInfo.size(); j++) {
                        ProductCartInfoEntity entity = adapter.getList().get(i).ProductCartInfo.get(j);
                        if (entity.checked) {
                            carDeltList.add(Long.valueOf(entity.Id));
                        }
                    }
                }
                // With nothing checked, a toast is shown and no confirmation dialog opens.
                if (carDeltList == null || carDeltList.size() == 0) {
                    showToast(R.string.trolley_v2_tip_delete);
                    break;
                }
                // The dialog cannot be dismissed by back or outside touch; only its two buttons
                // close it, and the negative button does nothing else.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.trolley_v2_dialog_msg)
                        .setPositiveButton(R.string.trolley_v2_dialog_btn_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showProgressDialog(R.string.loading);
                                // false tells DeleteCartTask to reset the bottom bar and reload
                                // the cart after a successful delete.
                                new DeleteCartTask().execute(carDeltList, false);
                            }
                        })
                        .setNegativeButton(R.string.trolley_v2_dialog_btn_negative, null)
                        .show();
                break;
            case R.id.trolley_count:
                // Builds new group entities holding each group's PostageInfo and only its checked
                // items, so the adapter's own list is left untouched.
                List<TrolleyV2Entity> mList = new ArrayList<TrolleyV2Entity>();

                for (int i = 0; i < adapter.getList().size(); i++) {
                    TrolleyV2Entity entity = new TrolleyV2Entity();
                    entity.PostageInfo = adapter.getList().get(i).PostageInfo;
                    List<ProductCartInfoEntity> shopCarProlist = new ArrayList<ProductCartInfoEntity>();
                    for (int j = 0; j < adapter.getList().get(i).ProductCartInfo.size(); j++) {
                        ProductCartInfoEntity entity1 = adapter.getList().get(i).ProductCartInfo.get(j);
                        if (entity1.checked) {
                            shopCarProlist.add(entity1);
                        }
                    }
                    entity.ProductCartInfo = shopCarProlist;
                    mList.add(entity);
                }

                // Walks backwards so removing a group does not shift the indices still to be
                // visited; groups with no checked items are dropped.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    TrolleyV2Entity entity = mList.get(i);
                    if (entity.ProductCartInfo == null || entity.ProductCartInfo.size() == 0) {
                        mList.remove(i);
                    }
                }
                // If no group has a checked item, a toast is shown and the submit screen is not
                // opened.
                if (mList == null || mList.size() == 0) {
                    showToast(R.string.submit_v2_tip_submit);
                    break;
                }
                // The list is passed as a Serializable extra with flags marking it as a cart
                // order, not a global one.
                startActivity(new Intent(getActivity(), SubmitActivity.class)
                                .putExtra("list", (Serializable) mList)
                                .putExtra("istrolley", true)
                                .putExtra("isglobal", false)
                );
                break;
            case R.id.trolley_login:
                startActivity(new Intent(getActivity(), WXEntryActivity.class).putExtra("isTourist", true));
                break;
            case R.id.trolley_empty:
                // Asks the host, by broadcast, to switch to tab 0 with a smooth scroll.
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0).putExtra("smoothScroll", true));
                break;
        }
    }

    /***
     * 重置为编辑状态.
     */
    private void resetOptionView() {
        // Shows the count button and hides delete, matching the edit label state.
        trolley_count.setVisibility(View.VISIBLE);
        trolley_delete.setVisibility(View.INVISIBLE);
    }

    /***
     * 重置布局，清空计数为0
     */
    private void resetView() {
        // Unchecks select-all and sets total and count back to 0.
        trolley_parent.setChecked(false);
        trolley_total.setText(String.format(getString(R.string.trolley_v2_total), 0));
        trolley_count.setText(String.format(getString(R.string.trolley_v2_billing), 0));
    }

    /**
     * Mode 0 requests defaultPage; mode 2 requests the page stored in the footer tag; any other
     * value falls back to defaultPage. For example, after page 1 returns items the tag becomes 2,
     * so the next idle scroll asks for page 2.
     */
    private void loadGuessLikeList(int i) {
        if(isLoading){
            return;
        }
        int curPage = defaultPage;
        switch (i) {
            case 0:
                curPage = defaultPage;
                break;
            case 2:
                try {
                    // If the tag is still null, unboxing throws and is caught, leaving curPage at
                    // defaultPage.
                    curPage = (Integer) footerView.getTag();
                } catch (Exception e) {
                }
                break;
        }
        isLoading = true;
        // Stores the requested page before the request runs; parseResponse reads it back and
        // advances it when data arrives.
        footerView.setTag(curPage);
        new GuessLikeTask().execute(curPage);
    }

    /**
     * Inserts only the first title entry as a banner whose height keeps a 720 by 94 ratio to the
     * screen width, so a 1080 pixel wide screen gives 141 pixels; a null or empty list adds
     * nothing.
     */
    private void initTitle(LinearLayout lv, List<MainPageEntity> titleList) {
        if (titleList == null || titleList.size() == 0) {
            return;
        }
        View titleView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_title, null);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 94 / 720));
        ImageLoaderUtil.loadUri((SimpleDraweeView) titleView.findViewById(R.id.a0), titleList.get(0).img_url);
        lv.addView(titleView);
    }

    private View getOver;

    /**
     * Fetches one page of recommendations and appends it to the footer; curPage keeps the
     * requested page so the response handler knows whether it is the first page.
     */
    private class GuessLikeTask extends AsyncTask<Integer, Void, String> {
        private int curPage;

        @Override
        protected String doInBackground(Integer... params) {
            return requestPage(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String requestPage(Integer... params) {
            String response = null;
            try {
                curPage = params[0];
                JSONObject p = new JSONObject();
                p.put("ActionName", "get_guess_like_list");
                p.put("seller_id", userEntity.getSeller_id());
                p.put("CurPage", curPage);
                // Each request asks for 10 items, so a page fills at most five rows of two.
                p.put("PageSize", 10);

                // On any exception the response stays null, and fromJson3 then yields nothing
                // usable, so no items are added.
                response = new SoapClient().postSoap(p.toString(), "MainPage", ApiConfig.mainpageServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResponse(String response) {
            try {
                parseResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseResponse(String response) throws Exception{
            // The flags and the pull-to-refresh state are reset before parsing, so even a failed
            // parse unblocks the next request and stops the refresh header.
            isAllLoaded = true;
            isLoading = false;
            mPtrFrame.refreshComplete();
            GuessLikeResponse r = JsonUtil.fromJson3(response, GuessLikeResponse.class);
            if (r != null && !TextUtils.isEmpty(r.Code) && r.Code.equals("0000")) {
                // Only the first page clears the footer, which removes old grids and the end
                // marker before the title is added again.
                if(curPage == defaultPage){
                    footerView.removeAllViews();
                    initTitle(footerView, r.TITLE);
                }
                addGuessLikeItems(r.DATA);
                // A non-empty page advances the stored page by one; an empty page instead shows
                // the end marker, and the tag stays where it was.
                if (r.DATA != null && r.DATA.size() != 0) {
                    int curPage = defaultPage;
                    try {
                        curPage = (Integer) footerView.getTag();
                    } catch (Exception e) {
                    }
                    curPage++;
                    footerView.setTag(curPage);
                } else {
                    footerView.removeView(getOver);
                    footerView.addView(getOver);
                }
            } else if (r != null && TextUtils.isEmpty(r.Message)) {

            }
        }

        /**
         * Appends one new two-column grid per page rather than growing an existing one; the row
         * count is half the item count plus one, so 10 items give 6 rows.
         */
        private void addGuessLikeItems(List<GuessLikeEntity> data) {
            if (data == null || data.size() == 0) {
                return;
            }
            GridLayout gl = new GridLayout(getActivity());
            gl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            gl.setColumnCount(2);
            gl.setRowCount(data.size() / 2 + 1);

            LinearLayout.LayoutParams w = new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            w.gravity = Gravity.CENTER_HORIZONTAL;
            for (int i = 0; i < data.size(); i++) {
                LinearLayout v = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_main_guess_item, null);
                v.setLayoutParams(w);
                GuessLikeEntity entity = data.get(i);
                // The host activity must be a TabActivity, since the click listener is built from
                // that cast.
                v.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(), entity));
                SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.img);
                // Inner image padding of 10 density-scaled units on every side.
                int padding = (int) (NetworkUtil.getDensity() * 10);
                img.setPadding(padding, padding, padding, padding);
                ImageLoaderUtil.loadUri((SimpleDraweeView) v.findViewById(R.id.img), entity.img);
                ((TextView) v.findViewById(R.id.name)).setText(entity.name);
                ((TextView) v.findViewById(R.id.cost_price)).setText("￥" + entity.cost_price);
                gl.addView(v);
            }
            footerView.addView(gl);
            // Taking the end marker off after adding items keeps it from sitting above newly
            // loaded products.
            footerView.removeView(getOver);
        }
    }

    /**
     * Fetches the whole cart and replaces the adapter's list with it; the execute arguments are
     * not used.
     */
    private class LoadTrolleyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestCartInfo(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String requestCartInfo(String... params1) {
            String response = null;
            try {
                JSONObject p = new JSONObject();
                p.put("orderAction", "getcart_prostage_info");
                // The cart is requested with the user's seller id as user_id.
                p.put("user_id", userEntity.getSeller_id());
                response = new SoapClient().postSoap(p.toString(), ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResponse(String response) {
            try {
                parseCartResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseCartResponse(String response) throws Exception{
            // Hidden first so the dialog closes even when parsing later throws.
            hideProgressDialog();
            TrolleyV2Response r = JsonUtil.fromJson3(response, TrolleyV2Response.class);
            if (r != null && !TextUtils.isEmpty(r.Code) && r.Code.equals("0000")) {
                // Clears and refills the adapter's own list in place, so the adapter sees the new
                // groups without being rebuilt.
                adapter.getList().clear();
                if (r.Data != null)
                    adapter.getList().addAll(r.Data);
                adapter.notifyDataSetChanged();
                // The empty panel shows only when the server returns no groups.
                trolley_empty.setVisibility(adapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
                // Every group is expanded, since group clicks are consumed and could not open them
                // otherwise.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    listView.expandGroup(i);
                }
                // An empty cart hides the edit toggle and the bottom bar; a non-empty one shows
                // them and resets the label to edit.
                if (adapter.getList().size() == 0) {
                    ((TextView) getView().findViewById(R.id.option_text)).setVisibility(View.GONE);
                    lly_trolley_youke.setVisibility(View.GONE);
                } else {
                    lly_trolley_youke.setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.option_text)).setText(R.string.edit);
                }
            } else if (r != null && !TextUtils.isEmpty(r.Message)) {
                // A failed code shows the server's message when present, otherwise a generic
                // request error.
                showToast(r.Message);
            } else {
                showToast(R.string.requesterror);
            }
        }
    }

    /**
     * Expects two parameters: a List of Long cart item ids, then a Boolean that, when true, skips
     * the reset-and-reload step after success.
     */
    private class DeleteCartTask extends AsyncTask<Object, Void, String> {
        private boolean refreshAfterDelete;

        @Override
        protected String doInBackground(Object... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String requestDelete(Object... params) {
            String response = null;
            try {
                JSONObject p = new JSONObject();
                p.put("orderAction", "delcart_info");
                p.put("user_id", userEntity.getSeller_id());
                JSONArray array = new JSONArray();
                List<Long> carDeltList = (List<Long>) params[0];
                // Read inside the background call and used later in parseDeleteResponse on the UI
                // thread.
                refreshAfterDelete = (Boolean) params[1];
                for (Long str : carDeltList) {
                    array.put(str);
                }
                // The ids are sent together as one JSON array under id.
                p.put("id", array);
                // Uses the same method and endpoint as the cart load; only orderAction tells the
                // server which operation to run.
                response = new SoapClient().postSoap(p.toString(), ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResponse(String response) {
            try {
                parseDeleteResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hidden first so the progress dialog from the confirm button closes whatever the result.
         */
        private void parseDeleteResponse(String response) throws Exception {
            hideProgressDialog();
            StringResponse r = JsonUtil.fromJson3(response, StringResponse.class);
            if (r != null && !TextUtils.isEmpty(r.Code) && r.Code.equals("0000")) {
                // 1.重置为编辑状态 2.清空计数为0 3.清空列表 4.重新从网络获取购物车列表
                if (!refreshAfterDelete) {
                    resetView();
                    resetOptionView();
                    adapter.getList().clear();
                    adapter.notifyDataSetChanged();
                    showProgressDialog(R.string.loading);
                    new LoadTrolleyTask().execute();
                }
            } else if (r != null && !TextUtils.isEmpty(r.Message)) {
                showToast(r.Message);
            } else {
                showToast(R.string.requesterror);
            }
        }
    }
}
