/*
 * Shows a shop's home screen for the shop id passed in the "vid" intent extra, built from two
 * requests to the same service. getShopsPageList fetches the header image, an auto-scrolling
 * banner with page dots, entry tiles and theme sections. loadList and getShopsHotGoodsListTask
 * fetch a goods grid, 10 items per page, that grows each time the scroll view reaches its bottom.
 * That paging shares state through isLoading, isAllLoaded and the page number stored as the tag of
 * hot_goods_parent. Both responses are rendered straight into the activity's containers by
 * anonymous listeners, and onDestroy cancels the banner timer.
 */
package com.elvelin.framework.myshop.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.adapter.MainPagerAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.HotGoodsResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.http.response.entity.SquareMainEntity;
import com.elvelin.framework.http.response.entity.TitleEntity;
import com.elvelin.framework.listener.HomeEntryClickListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.response.ShopHomeResponse;
import com.elvelin.framework.pickshopping.ui.CopyOfPickshoppingSearchActivity;
import com.elvelin.framework.pickshopping.ui.v2.ShopGoodsListActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UnScrollViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click, page change and pager touch listener; onTouch, onPageScrolled and
 * onPageScrollStateChanged are empty, so only page selection and clicks have an effect.
 */
public class ShopHomeActivity extends SuperActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, UnScrollViewPager.OnViewPagerTouchListener {
    /** loadList modes **/
    private static final int REFRESH = 0;
    /**
     * REFRESH always requests defaultPage; LOAD_MORE requests the page number kept in
     * hot_goods_parent's tag and swaps the footer text for the progress bar.
     */
    private static final int LOAD_MORE = 2;

    private UserEntity userEntity;
    /**
     * Shop id from the intent, 0 when the extra is absent; it is sent with both requests and
     * passed on to every screen opened from here.
     */
    private long vid;
    private NestedScrollView scrollView;
    private SimpleDraweeView bg,logo;
    private TextView name;
    private RelativeLayout pager_parent;
    private UnScrollViewPager mViewPager;
    private LinearLayout llyt_dots;
    private LinearLayout square_top_parent;
    private LinearLayout theme_street_parent,hot_goods_parent;

    private RelativeLayout bottom_layout;
    private TextView bottom_txt;
    private ContentLoadingProgressBar progressbar;

    /**
     * First page number of the hot goods list. Comparing a response's page to it decides whether
     * the container is cleared and whether an empty result closes the screen.
     */
    private int defaultPage = 1;
    /**
     * Set just before a hot goods request is posted and cleared when its response is handled, so
     * loadList has at most one page request in flight.
     */
    private boolean isLoading;
    /**
     * Must be true for the scroll listener to load more. init and an empty later page clear it,
     * and every hot goods response sets it again, including failed ones.
     */
    private boolean isAllLoaded;

    /**
     * Shared layout params for separator lines: full width, and one eighth of
     * NetworkUtil.getDefaultDimension() tall, truncated to int.
     */
    private LinearLayout.LayoutParams lineParams;

    private MainPagerAdapter adapter;
    /**
     * Banner auto-advance timer. It is created on the first banner response and restarted on every
     * later one.
     */
    private CountDownTimer timer;

    /**
     * Image heights are screenWidth scaled against a 720-wide design, e.g. a 1080-wide screen
     * gives a banner 1080*240/720 = 360 tall.
     */
    private int screenWidth,screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_home);

        /** actionbar **/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // The custom action bar view fills the whole bar. Clicks on the back icon, the more icon
        // and the search box are routed to onClick.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view4, null);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((ImageView)findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ic_menu_back);
        ((ImageView)findViewById(R.id.option_icon)).setImageResource(R.drawable.ic_menu_more);
        findViewById(R.id.ll_layout_edit).setOnClickListener(this);
        findViewById(R.id.option_icon).setOnClickListener(this);

        /** view **/
        scrollView = (NestedScrollView)findViewById(R.id.scrollView);
        bg = (SimpleDraweeView)findViewById(R.id.bg);
        logo = (SimpleDraweeView)findViewById(R.id.logo);
        name = (TextView)findViewById(R.id.name);
        pager_parent = (RelativeLayout)findViewById(R.id.pager_parent);
        mViewPager = (UnScrollViewPager) findViewById(R.id.pager);
        llyt_dots = (LinearLayout) findViewById(R.id.llyt_dots);
        square_top_parent = (LinearLayout)findViewById(R.id.square_top_parent);
        theme_street_parent = (LinearLayout)findViewById(R.id.theme_street_parent);
        hot_goods_parent = (LinearLayout)findViewById(R.id.hot_goods_parent);
        bottom_layout = (RelativeLayout)findViewById(R.id.bottom_layout);
        bottom_txt = (TextView)findViewById(R.id.bottom_txt);
        progressbar = (ContentLoadingProgressBar)findViewById(R.id.progressbar);

        /** setListener **/
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the viewport height plus the scroll offset covers the
                // measured content height, e.g. 800 + 1200 >= 2000.
                if (v.getHeight() + scrollY >= ((NestedScrollView) v).getChildAt(0).getMeasuredHeight()) {
                    // 当前已经滑动到底部
                    if (isAllLoaded) {
                        // loadList drops the call while a request is pending, so the many scroll
                        // events near the bottom post at most one request.
                        loadList(LOAD_MORE);
                    }
                }
            }
        });
        bottom_txt.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOnViewPagerTouchListener(this);


        /** init **/
        userEntity = UserEntityStore.loadUserEntity();
        screenWidth = NetworkUtil.getScreenSize()[0];
        screenHeight = NetworkUtil.getScreenSize()[1];

        // userEntity, loaded just above, supplies seller_id to both requests, so it must be set
        // before init posts them.
        lineParams = new LinearLayout.LayoutParams(-1, (int)(NetworkUtil.getDefaultDimension()*0.125d));

        vid = getIntent().getLongExtra("vid",0);

        // Only the shop page response hides this dialog; the hot goods response never touches it.
        showProgressDialog(R.string.loading);
        init();

    }

    private void init() {
        // Cleared so that scrolling to the bottom cannot start a load-more before the first hot
        // goods page has answered.
        isAllLoaded = false;

        getShopsPageList();
        loadList(REFRESH);
    }

    /**
     * The chosen page is written back to the tag before posting so the response handler can
     * advance it. E.g. after page 1 returns items the tag is 2, and the next LOAD_MORE requests
     * page 2.
     */
    private void loadList(int model) {
        if(!isLoading) {
            int pageIndex = defaultPage;
            switch(model) {
                case REFRESH:
                    pageIndex = defaultPage;
                    break;
                case LOAD_MORE:
                    try {
                        // A missing or non-integer tag makes this cast throw; the exception is
                        // swallowed and pageIndex stays at defaultPage.
                        pageIndex = (int)hot_goods_parent.getTag();
                    }catch(Exception e) { }
                    // The response handler restores the footer text and hides the spinner again.
                    bottom_txt.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    break;
            }
            isLoading = true;
            hot_goods_parent.setTag(pageIndex);
            getShopsHotGoodsListTask(pageIndex);
        }
    }
    /** 店铺首页 **/
    private void getShopsPageList() {
        try {
            JSONObject json = new JSONObject();
            json.put("ActionName", "get_shops_page_list");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("vid", vid);

            // statusCode and error are never examined; only the body decides the outcome. An
            // exception while parsing or rendering is printed in onResponse and stops rendering at
            // that point, so later sections stay unbuilt.
            new AsyncHttpUtils().post(json.toString(), "MainPage", ApiConfig.squareMainServiceUrl, new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        parseResponse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void parseResponse(String content) throws Exception {
                    // Hidden before parsing, so the dialog goes away on success, on server errors
                    // and on unparsable bodies alike.
                    hideProgressDialog();

                    ShopHomeResponse response = JsonUtil.fromJson3(content, ShopHomeResponse.class);
                    // Only code "0000" counts as success. Otherwise the server's Message is
                    // toasted if present, else a generic request error.
                    if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        /** bg **/
                        ImageLoaderUtil.loadUri(bg, response.F1.bk_img);

                        /** banner **/
                        if(response.F2!=null && response.F2.size()>0) {
                            pager_parent.setVisibility(View.VISIBLE);
                            // The banner keeps a 720:240 ratio to screen width.
                            pager_parent.setLayoutParams(new LinearLayout.LayoutParams(-1, screenWidth*240/720));
                            adapter = new MainPagerAdapter(ShopHomeActivity.this, response.F2);
                            mViewPager.setAdapter(adapter);
                            addDots(response.F2);
                            // A total of Long.MAX_VALUE with a 5 second interval makes the timer
                            // tick without end, and each tick moves the pager one page forward
                            // with animation. The same timer object is reused, and cancel followed
                            // by start restarts its countdown, so a repeated response does not run
                            // two schedules.
                            timer = timer == null?new CountDownTimer(Long.MAX_VALUE,5000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1,true);
                                }
                                @Override
                                public void onFinish() {
                                }
                            }:timer;
                            timer.cancel();
                            timer.start();
                        }else {
                            pager_parent.setVisibility(View.GONE);
                        }

                        /** HomeEntry **/
                        square_top_parent.removeAllViews();
                        // addSquareTitle always adds a separator first, then a title image only if
                        // F3TITLE has an entry.
                        addSquareTitle(square_top_parent,response.F3TITLE);
                        for(int i=0;i<response.F3.size();i++) {
                            SquareMainEntity entity = response.F3.get(i);
                            // The lower-cased type picks both the layout and the view ids. E.g.
                            // type "A" with three items inflates fragment_square_top_a and fills
                            // views a0, a1 and a2. The layout must define an id for every item
                            // index, and an unknown type has no layout to inflate; either case
                            // throws and ends rendering.
                            String suffix = entity.type.toLowerCase();
                            View view = getLayoutInflater().inflate(getResources().getIdentifier("fragment_square_top_"+suffix,"layout",getPackageName()),null);
                            view.setLayoutParams(new LinearLayout.LayoutParams(-1, screenWidth*268/720));
                            for(int n=0;n<entity.Data.size();n++) {
                                MainPageEntity entity1 = entity.Data.get(n);
                                SimpleDraweeView draweeView = (SimpleDraweeView)view.findViewById(getResources().getIdentifier(suffix+n,"id",getPackageName()));
                                draweeView.setOnClickListener(new HomeEntryClickListener(ShopHomeActivity.this,entity1));
                                ImageLoaderUtil.loadUri(draweeView,entity1.img_url);
                            }
                            square_top_parent.addView(view);
                        }

                        /** theme street **/
                        theme_street_parent.removeAllViews();
                        addThemeStreet(response.F4);

                    } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                        showToast(response.Message);
                    } else {
                        showToast(R.string.requesterror);
                    }
                }

                // Adds one enabled dot per banner item, then disables the first one. A disabled
                // dot marks the current page, as in onPageSelected.
                private void addDots(List<MainPageEntity> array) {
                    try {
                        llyt_dots.removeAllViews();
                        for (int i = 0; i < array.size(); i++) {
                            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.adsense_dot_item, null);
                            imageView.setEnabled(true);
                            llyt_dots.addView(imageView);
                        }
                        ImageView childView = (ImageView) llyt_dots.getChildAt(0);
                        childView.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void addSquareTitle(LinearLayout parent,List<MainPageEntity> array) {
                    parent.addView(getLine(), lineParams);
                    if(array==null || array.size()==0) {
                        return;
                    }
                    View titleView = getLayoutInflater().inflate(R.layout.fragment_main_title, null);
                    titleView.setLayoutParams(new LinearLayout.LayoutParams(-1,screenWidth*94/720));
                    // Only the first entry of the title list is shown.
                    SimpleDraweeView title = (SimpleDraweeView)titleView.findViewById(R.id.a0);
                    ImageLoaderUtil.loadUri(title,array.get(0).img_url);
                    parent.addView(titleView);
                }

                // Each entry gets a title strip, a clickable theme image and a bottom strip, and
                // each is filled only when its URL is non-empty. One separator follows all the
                // entries, and an empty list adds nothing at all.
                private void addThemeStreet(List<MainPageEntity> array) {
                    if(array==null || array.size()==0) {
                        return;
                    }
                    for(int i=0;i<array.size();i++) {
                        View themeView = getLayoutInflater().inflate(R.layout.fragment_main_theme_f2, null);
                        MainPageEntity entity = array.get(i);
                        if(!TextUtils.isEmpty(entity.title_img)) {
                            SimpleDraweeView title = (SimpleDraweeView)themeView.findViewById(R.id.title);
                            // Title and bottom strips are 94/720 of screen width and the theme
                            // image is 360/720, e.g. 141 and 540 on a 1080-wide screen.
                            title.setLayoutParams(new LinearLayout.LayoutParams(-1,screenWidth*94/720));
                            ImageLoaderUtil.loadUri(title,entity.title_img);
                        }
                        if(!TextUtils.isEmpty(entity.img_url)) {
                            SimpleDraweeView theme = (SimpleDraweeView)themeView.findViewById(R.id.theme);
                            theme.setLayoutParams(new LinearLayout.LayoutParams(-1,screenWidth*360/720));
                            theme.setOnClickListener(new HomeEntryClickListener(ShopHomeActivity.this,entity));
                            ImageLoaderUtil.loadUri(theme,entity.img_url);
                        }
                        if(!TextUtils.isEmpty(entity.bottom_img)) {
                            SimpleDraweeView bottom = (SimpleDraweeView)themeView.findViewById(R.id.bottom);
                            bottom.setLayoutParams(new LinearLayout.LayoutParams(-1,screenWidth*94/720));
                            ImageLoaderUtil.loadUri(bottom,entity.bottom_img);
                        }
                        theme_street_parent.addView(themeView);
                    }
                    theme_street_parent.addView(getLine(),lineParams);
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A fresh line is inflated on each call, because a view can have only one parent and
     * separators are added in several places.
     */
    private View getLine() {
        return getLayoutInflater().inflate(R.layout.line, null);
    }

    /** 热门推荐 **/
    private void getShopsHotGoodsListTask(int pageIndex) {
        // Requests one page of this shop's hot goods, 10 per page, at the page number that
        // loadList stored in the tag.
        try {
            JSONObject json = new JSONObject();
            json.put("ActionName", "get_shops_hot_goods_list");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("CurPage", pageIndex);
            json.put("PageSize", 10);
            json.put("vid", vid);

            new AsyncHttpUtils().post(json.toString(), "MainPage", ApiConfig.squareMainServiceUrl, new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        parseResponse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void parseResponse(String content) throws Exception {
                    // Both flags are reset before anything else, so any response, including an
                    // error or an unparsable body, releases the loading guard and allows another
                    // load-more.
                    isAllLoaded = true;
                    isLoading = false;

                    HotGoodsResponse response = JsonUtil.fromJson3(content, HotGoodsResponse.class);
                    if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        // Only the first page clears earlier grids and rebuilds the header; later
                        // pages are appended below them.
                        if(pageIndex == defaultPage) {
                            hot_goods_parent.removeAllViews();
                            addHotGoodsTitle(hot_goods_parent,response.TITLE);
                        }
                        // An empty first page closes the screen after the toast. An empty later
                        // page only stops the load-more.
                        if(response.DATA != null && response.DATA.size() == 0) {
                            if(pageIndex == defaultPage) {
                                showToast(R.string.shophomeshow);
                                finish();
                            } else {
                                isAllLoaded = false;
                            }
                        }
                        // initHotGoods returns early for a null or empty list, so an empty page
                        // adds no grid.
                        initHotGoods(response.DATA);

                        // Every successful page shows the footer text again and hides the spinner.
                        bottom_layout.setBackgroundColor(getResources().getColor(R.color.bottom_gray));
                        bottom_txt.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.INVISIBLE);

                        /** 如果返回数据不为空可以继续上拉加载 **/
                        if (response.DATA!=null && response.DATA.size()!=0) {
                            // The tag holds the requested page and moves forward by one only when
                            // items arrived. E.g. page 3 with items leaves the tag at 4; a null or
                            // empty list leaves it unchanged.
                            int tagIndex = defaultPage;
                            try {
                                tagIndex = (int)hot_goods_parent.getTag();
                            }catch(Exception e) {}
                            tagIndex = tagIndex+1;
                            hot_goods_parent.setTag(tagIndex);
                        } 
                    } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                        // Failures restore the footer but keep the tag, so the next scroll to the
                        // bottom requests the same page again.
                        bottom_txt.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.INVISIBLE);
                        showToast(response.Message);
                    } else {
                        bottom_txt.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.INVISIBLE);
                        showToast(R.string.requesterror);
                        
                    } 
                }

                // Same as addSquareTitle, except that the title image opens this shop's full goods
                // list.
                private void addHotGoodsTitle(LinearLayout parent,List<TitleEntity> array) {
                    parent.addView(getLine(), lineParams);
                    if(array==null || array.size()==0) {
                        return;
                    }
                    View titleView = getLayoutInflater().inflate(R.layout.fragment_main_title, null);
                    titleView.setLayoutParams(new LinearLayout.LayoutParams(-1,screenWidth*94/720));
                    SimpleDraweeView title = (SimpleDraweeView)titleView.findViewById(R.id.a0);
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ShopHomeActivity.this,ShopGoodsListActivity.class).putExtra("vid",vid));
                        }
                    });
                    ImageLoaderUtil.loadUri(title,array.get(0).img_url);
                    parent.addView(titleView);
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds one two-column grid per page with size/2+1 rows, e.g. 5 goods and 4 goods both give 3
     * rows, which is enough for every cell. Each cell is half the screen wide and opens its entity
     * through HomeEntryClickListener. The grid and a separator are appended, so pages stack one
     * under another.
     */
    private void initHotGoods(List<GuessLikeEntity> array) {
        if(array==null || array.size()==0) {
            return;
        }
        GridLayout wrapView = new GridLayout(this);
        wrapView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        wrapView.setColumnCount(2);
        wrapView.setRowCount(array.size()/2+1);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(screenWidth/2, -2);
        childParams.gravity = Gravity.CENTER_HORIZONTAL;
        for(int i=0;i<array.size();i++) {
            LinearLayout child = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_main_guess_item,null);
            child.setLayoutParams(childParams);
            GuessLikeEntity entity = array.get(i);
            child.setOnClickListener(new HomeEntryClickListener(this,entity));
            SimpleDraweeView img = (SimpleDraweeView) child.findViewById(R.id.img);
            ImageLoaderUtil.loadUri(img,entity.img);
            TextView name = (TextView)child.findViewById(R.id.name);
            name.setText(entity.name);
            TextView price = (TextView)child.findViewById(R.id.cost_price);
            // The price shows the yuan sign followed by cost_price exactly as received.
            price.setText("￥"+entity.cost_price);
            wrapView.addView(child);
        }
        hot_goods_parent.addView(wrapView);
        hot_goods_parent.addView(getLine(),lineParams);
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the screen and the more icon opens the popup. The search box and
        // the footer text each open a screen for this shop id.
        switch(v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_icon:
                showPopup();
                break;
            case R.id.ll_layout_edit:
                startActivity(new Intent(ShopHomeActivity.this, CopyOfPickshoppingSearchActivity.class).putExtra("vid",vid));
                break;
            case R.id.bottom_txt:
                startActivity(new Intent(this,ShopGoodsListActivity.class).putExtra("vid",vid));
                break;
        }
    }

    /**
     * A focusable popup anchored under the more icon; each of its actions dismisses it before
     * acting.
     */
    private void showPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_shop_home,null);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        contentView.findViewById(R.id.back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Sends the tab-selection broadcast with item 0 and smooth scrolling, then
                // finishes this activity.
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0).putExtra("smoothScroll",true));
                finish();
            }
        }); 
        contentView.findViewById(R.id.kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Sellers are sent to WXEntryActivity flagged as tourist; other users open a chat
                // through LoginSampleHelper.
                if(SellerUtils.isSeller()) {
                    startActivity(new Intent(ShopHomeActivity.this, WXEntryActivity.class).putExtra("isTourist",true));
                }else {
                    LoginSampleHelper.getInstance().chat(ShopHomeActivity.this);
                }
            }
        });
        contentView.findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                startActivity(new Intent(ShopHomeActivity.this, ShopDetailActivity.class).putExtra("vid",vid));
            }
        });

        popup.showAsDropDown(findViewById(R.id.option_icon));
    }

    /** mViewPager **/
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    @Override
    public void onPageSelected(int arg0) {
        try {
            // The position is taken modulo the banner size, so positions past the list map back
            // onto the dots, e.g. position 7 with 3 items selects dot 1. All dots are enabled
            // again and only the current one is disabled.
            if(adapter.getList().size()!=0) {
                int currentIndex = arg0 % adapter.getList().size();
                for(int i=0;i<llyt_dots.getChildCount();i++) {
                    ImageView v = (ImageView)llyt_dots.getChildAt(i);
                    v.setEnabled(true);
                }
                ((ImageView)llyt_dots.getChildAt(currentIndex)).setEnabled(false);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onTouch(boolean enable) {
    }

    @Override
    public void onDestroy() {
        // Stops the banner timer. Its countdown is practically endless, so it would otherwise keep
        // moving the pager after the activity is destroyed.
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    
}
