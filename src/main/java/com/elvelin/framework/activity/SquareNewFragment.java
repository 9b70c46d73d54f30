/*
 * Builds the square tab: a pull-to-refresh scroll view holding a list of shop rows from one
 * request and a paged grid of hot goods from another, both posted to the same square service URL.
 * init runs both requests when the view is created, on pull-to-refresh, and when a tourist-login
 * broadcast arrives after the stored user is reloaded. Hot-goods paging keeps the next page number
 * as the tag of hot_goods_parent. isLoading blocks overlapping page requests, and isAllLoaded
 * gates loads triggered by scrolling to the bottom. Each response inflates layouts and adds them
 * to one of the two parent layouts.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.HotGoodsResponse;
import com.elvelin.framework.http.response.SquareResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.http.response.entity.SquareEntity;
import com.elvelin.framework.http.response.entity.SquareMainEntity;
import com.elvelin.framework.http.response.entity.TitleEntity;
import com.elvelin.framework.listener.HomeEntryClickListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.ui.ShopHomeActivity;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 主页-》广场 （新）
 */
public class SquareNewFragment extends SuperFragment {
    private LinearLayout square_top_parent; //广场一级入口父布局
    /**
     * Its tag holds the number of the next hot-goods page to request; loadList writes it and a
     * non-empty response advances it.
     */
    private LinearLayout hot_goods_parent;
    private RelativeLayout bottom_layout; //底部加载父布局
    private ImageView bottom_txt;
    private ContentLoadingProgressBar progressbar;
    private NestedScrollView scrollView; //顶层滚动ScrollView
    private PtrClassicFrameLayout mPtrFrame; //最外层刷新ScrollView

    private UserEntity userEntity;
    /**
     * Screen width in pixels; the heights built below scale it against a 720-px design width.
     */
    private int screenWidth; //屏幕分辨率
    private int screenHeight;

    /**
     * init clears it and every hot-goods response sets it, so scroll-to-bottom paging waits until
     * the current first page has answered.
     */
    private boolean isAllLoaded; //是否已经全部加载完毕
    /**
     * Set before a hot-goods request and cleared when its response arrives, so loadList drops any
     * calls made in between.
     */
    private boolean isLoading;   //是否正在加载中

    /**
     * Divider height is 0.125 × screen density, truncated to int and at least 1 px; for example,
     * density 8 gives 1 px.
     */
    private LinearLayout.LayoutParams lineParams;

    /**
     * Inflated without attaching to the container; child views are looked up in onViewCreated.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square, container, false);

    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuses the shared action bar with the back button hidden, since this page is shown as a
        // tab.
        view.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
        view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
        TextView title = (TextView)view.findViewById(R.id.actionbar_title);
        title.setText(R.string.square_title);

        mPtrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.swipe_refresh_widget);
        // Ties the header's last-update time to this fragment.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            // A pull reruns init, which reloads both lists; the refresh header is closed by the
            // shop-list response.
            @Override public void onRefreshBegin(PtrFrameLayout frame) {
                init();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh only starts when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)


        scrollView = (NestedScrollView)view.findViewById(R.id.scrollView);
        square_top_parent = (LinearLayout)view.findViewById(R.id.square_top_parent);
        hot_goods_parent = (LinearLayout)view.findViewById(R.id.hot_goods_parent);
        bottom_layout = (RelativeLayout)view.findViewById(R.id.bottom_layout);
        bottom_txt = (ImageView)view.findViewById(R.id.bottom_txt);
        progressbar = (ContentLoadingProgressBar)view.findViewById(R.id.progressbar);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //判断NestedScrollView滚动到了底部
                if(v.getHeight()+scrollY>=v.getChildAt(0).getMeasuredHeight()) {
                    // Asks for the page stored in the tag, subject to loadList's isLoading check.
                    if (isAllLoaded) loadList(2);
                }
            }
        });

        // The user is read before init because both requests send its seller id.
        userEntity = UserEntityStore.loadUserEntity();
        screenWidth = NetworkUtil.getScreenSize()[0];
        screenHeight = NetworkUtil.getScreenSize()[1];

        lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Math.max(1, (int) (0.125 * NetworkUtil.getScreenDensity())));

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.touristLoginAction);
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view does.
        getActivity().registerReceiver(receiver,filter);

        init();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // A tourist-login broadcast means the stored user changed, so the user and both
                // lists are reloaded to match the new seller id.
                if(intent.getAction().equals(BroadcastActions.touristLoginAction)){
                    userEntity = UserEntityStore.loadUserEntity();
                    init();
                }
            }
        }
    };

    @Override public void onDestroyView() {
        try {
            // Wrapped in try so that a failed unregister never stops super.onDestroyView from
            // running.
            getActivity().unregisterReceiver(receiver);
        }catch (Exception e){}
        super.onDestroyView();
    }

    /**
     * Number of the first hot-goods page; a response for this page clears the grid and adds the
     * title again.
     */
    private int defaultPage = 1;

    private void init(){
        // Blocks scroll paging until the new first page answers.
        isAllLoaded = false;

        getSquareTopListTask();
        // Mode 0 resets to page 1; this is a no-op if a page request is still pending.
        loadList(0);
    }

    /**
     * Mode 0 requests the first page, and mode 2 requests the page stored in hot_goods_parent's
     * tag and shows the footer progress bar; other codes fall back to defaultPage. For example,
     * after page 1 returns items the tag is 2, so mode 2 requests page 2.
     */
    private void loadList(int requestCode){
        if(isLoading)return;

        int cur_page = defaultPage;
        switch (requestCode){
            case 0:
                cur_page = defaultPage;
                break;
            case 2:
                try {
                    // If the tag is unset or not an Integer, cur_page stays at defaultPage.
                    cur_page = (Integer)hot_goods_parent.getTag();
                }catch (Exception e){

                }
                bottom_txt.setVisibility(View.INVISIBLE);
                progressbar.setVisibility(View.VISIBLE);
                break;
        }

        isLoading = true;

        //设置当前页数
        hot_goods_parent.setTag(cur_page);
        getHotGoodsListTask(cur_page);
    }

    /**
     * Posts get_square_top_list with the seller id. On success it replaces all rows in
     * square_top_parent with one row per shop, showing its logo and name followed by one inflated
     * block of images per entry type.
     */
    private void getSquareTopListTask() {
        try {
            JSONObject mySerialno = new JSONObject();
            mySerialno.put("ActionName", "get_square_top_list");
            mySerialno.put("seller_id",userEntity.getSeller_id());

            new AsyncHttpUtils().post(mySerialno.toString(), "MainPage", ApiConfig.squareMainServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override public void onResponse(int status, String content, Throwable ex) {
                    try {
                        handleSquareTopResponse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleSquareTopResponse(String responseContent) throws Exception {
                    // Ends the pull-to-refresh animation as soon as any reply arrives, before
                    // parsing, so a parse error still closes it.
                    mPtrFrame.refreshComplete();
                    SquareResponse result = JsonUtil.fromJson3(responseContent,SquareResponse.class);
                    // Only a Code of "0000" rebuilds the rows; any other reply leaves the existing
                    // rows in place.
                    if(result!=null&&!TextUtils.isEmpty(result.Code)&&result.Code.equals("0000")){
                        square_top_parent.removeAllViews();

                        for(int i=0;i<result.DATA.size();i++) {
                            final SquareEntity square = result.DATA.get(i);

                            View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_square_top, null);

                            LinearLayout top = (LinearLayout)layout.findViewById(R.id.top);

                            // Row height scales with screen width: at 1080 px, 1080*94/720 = 141
                            // px.
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenWidth * 94 / 720);
                            top.setLayoutParams(param);
                            // Pads each side by 4 dp, for example 12 px at density 3.
                            top.setPadding(
                                    (int)(4 * NetworkUtil.getScreenDensity()),(int)(4 * NetworkUtil.getScreenDensity()),
                                    (int)(4 * NetworkUtil.getScreenDensity()),(int)(4 * NetworkUtil.getScreenDensity()));

                            top.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    // Opens the shop's home page, passing its vid and name.
                                    startActivity(new Intent(getActivity(),ShopHomeActivity.class).putExtra("vid",square.vid).putExtra("name", square.name));
                                }
                            });

                            SimpleDraweeView logo = (SimpleDraweeView)layout.findViewById(R.id.logo);
                            AvatarLoader.loadRoundAvatar(getActivity(),square.logo,logo, "4");
                            TextView name = (TextView)layout.findViewById(R.id.name);
                            name.setText(square.name);

                            LinearLayout content = (LinearLayout)layout.findViewById(R.id.content);
                            for(int j=0;j< square.Data.size();j++){
                                SquareMainEntity second = square.Data.get(j);
                                final String topName = second.type.toLowerCase();

                                // The layout is chosen by name from the entry type in lower case,
                                // so type "Abc" resolves to fragment_square_top_abc.
                                View topView = getActivity().getLayoutInflater().inflate(getResources().getIdentifier("fragment_square_top_"+topName, "layout",getActivity().getPackageName()),null);
                                // Block height is 268/720 of the screen width, which is 402 px at
                                // 1080.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenWidth * 268 / 720);
                                topView.setLayoutParams(params);

                                for(int k=0;k<second.Data.size();k++){
                                    MainPageEntity third = second.Data.get(k);

                                    // Image views are found by type name plus index, so items of
                                    // type "abc" fill view ids abc0, abc1 and so on; the block
                                    // layout must hold one such view per item.
                                    final SimpleDraweeView itemImg = (SimpleDraweeView)topView.findViewById(getResources().getIdentifier(topName+k, "id",getActivity().getPackageName()));
                                    // Clicks go through HomeEntryClickListener with both the item
                                    // and its shop; the cast requires the host activity to be a
                                    // TabActivity.
                                    itemImg.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(),third,square));
                                    //load img
                                    ImageLoaderUtil.loadUri(itemImg,third.img_url);
                                }

                                content.addView(topView);
                            }

                            square_top_parent.addView(layout);
                        }
                    }else{
                        if(result!=null&&TextUtils.isEmpty(result.Message)){
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts get_hot_goods_list for one page of 10 items. The response appends a two-column grid,
     * and for the first page it first clears the list and adds the title.
     */
    private void getHotGoodsListTask(final int page) {
        try {
            JSONObject mySerialno = new JSONObject();
            mySerialno.put("ActionName", "get_hot_goods_list");
            mySerialno.put("seller_id",userEntity.getSeller_id());
            mySerialno.put("CurPage",page);
            mySerialno.put("PageSize",10);

            new AsyncHttpUtils().post(mySerialno.toString(), "MainPage", ApiConfig.squareMainServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override public void onResponse(int status, String content, Throwable ex) {
                    try {
                        handleHotGoodsResponse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleHotGoodsResponse(String responseContent) throws Exception {
                    // Cleared before parsing, so the next scroll load is allowed even if this
                    // reply fails to parse.
                    isAllLoaded = true;
                    isLoading = false;

                    HotGoodsResponse result = JsonUtil.fromJson3(responseContent,HotGoodsResponse.class);
                    if(result!=null&&!TextUtils.isEmpty(result.Code)&&result.Code.equals("0000")){
                        // The first page replaces what was shown, so a refresh does not append a
                        // second copy of the items.
                        if(page == defaultPage){
                            hot_goods_parent.removeAllViews();

                            addTitle(hot_goods_parent,result.TITLE);
                        }
                        // Grids are appended for later pages too; empty data adds nothing.
                        addGuessLikeGrid(result.DATA);

                        // Returns the footer to its idle state, with the arrow shown and the
                        // progress bar hidden.
                        bottom_layout.setBackgroundColor(getResources().getColor(R.color.bottom_gray));
                        bottom_txt.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.INVISIBLE);

                        // Only a non-empty page advances the tag; an empty reply leaves it
                        // unchanged, so the next scroll to the bottom asks for the same page
                        // again.
                        if(result.DATA != null && result.DATA.size() != 0 ){
                            int cur_page = defaultPage;
                            try {
                                cur_page = (Integer)hot_goods_parent.getTag();
                            }catch (Exception e){

                            }
                            // For example, a tag of 1 after the first page becomes 2.
                            cur_page ++;
                            hot_goods_parent.setTag(cur_page);
                        }
                    }else{
                        if(result!=null&&TextUtils.isEmpty(result.Message)){
                        }
                    }
                }


                // Always adds a divider; the title banner is added only for a non-empty list and
                // uses only the first entry's image.
                private void addTitle(LinearLayout layout,List<TitleEntity> list){
                    layout.addView(createLineView(),lineParams);
                    if(list!=null&& list.size()!=0) {
                        View titleView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_title, null);
                        // Uses the same 94/720 height as the shop rows.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 94 / 720);
                        titleView.setLayoutParams(params);

                        SimpleDraweeView img = (SimpleDraweeView) titleView.findViewById(R.id.a0);
                        //load img
                        ImageLoaderUtil.loadUri(img,list.get(0).img_url);
                        layout.addView(titleView);
                    }
                }

                private View createLineView() {
                    return getActivity().getLayoutInflater().inflate(R.layout.line,null);

                }

                // Builds one GridLayout per page of items, with each cell half the screen width,
                // followed by a divider.
                private void addGuessLikeGrid(List<GuessLikeEntity> list){
                    if(list!=null&&list.size()!=0){
                        GridLayout grid = new GridLayout(getActivity());
                        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        grid.setLayoutParams(gridParams);

                        int count = 2;
                        grid.setColumnCount(count);
                        // Rows are size/2 + 1, so 5 items give 3 rows and 4 items also give 3.
                        grid.setRowCount(list.size()/count + 1);

                        // One params object is shared by all cells of this grid.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        for(int i=0;i<list.size();i++) {

                            LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_main_guess_item, null);
                            layout.setLayoutParams(params);

                            final GuessLikeEntity entity = list.get(i);

                            layout.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(),entity));

                            SimpleDraweeView img = (SimpleDraweeView) layout.findViewById(R.id.img);
                            ImageLoaderUtil.loadUri(img, entity.img);

                            TextView name = (TextView) layout.findViewById(R.id.name);
                            name.setText(entity.name);

                            TextView cost_price = (TextView) layout.findViewById(R.id.cost_price);
                            // The price text is a yuan sign placed before the raw cost_price
                            // value.
                            cost_price.setText("￥" + entity.cost_price);

                            grid.addView(layout);
                        }
                        // Added after the grids of earlier pages, so each page stacks below the
                        // last one.
                        hot_goods_parent.addView(grid);

                        hot_goods_parent.addView(createLineView(),lineParams);
                    }
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
