/*
 * Builds a scrolling home screen from four independent POST requests to one main-page service,
 * each tagged by an ActionName and the current user's seller id: banner and entrances, worth-buy,
 * theme-street, and a paged guess-like list. onViewCreated binds views and listeners, sizes blocks
 * from the screen width in 1/720 units, calls init() and registers a broadcast receiver;
 * pull-to-refresh and the tourist-login broadcast rerun init(). Each callback accepts only Code
 * "0000" and rebuilds just its own section. The guess-like page number lives in
 * guess_like_parent's tag, guarded by isLoading and isAllLoaded, and a CountDownTimer rotates the
 * banner until onDestroyView cancels it.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.adapter.MainPagerAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.GuessLikeResponse;
import com.elvelin.framework.http.response.MainPageResponse;
import com.elvelin.framework.http.response.ThemeStreetResponse;
import com.elvelin.framework.http.response.WorthBuyResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.http.response.entity.WorthBuyEntity;
import com.elvelin.framework.listener.HomeEntryClickListener;
import com.elvelin.framework.message.MessageNewActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.UnScrollViewPager;
import com.elvelin.framework.zxing.activity.CaptureActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 主页
 */
public class MainFragment extends SuperFragment implements ViewPager.OnPageChangeListener, UnScrollViewPager.OnViewPagerTouchListener {
    /**
     * Pull-to-refresh container. Its handler reruns init(), and only the banner response calls
     * refreshComplete, so the indicator can stop while the other three sections are still loading.
     */
    private PtrClassicFrameLayout mPtrFrame;
    private NestedScrollView scrollView;
    private ImageView top;

    private RelativeLayout pager_parent;
    private UnScrollViewPager mViewPager;
    private MainPagerAdapter adapter;
    private LinearLayout llyt_dots;
    /**
     * Banner auto-rotation timer. It is created on the first non-empty banner response, reused and
     * restarted on later ones, and cancelled in onDestroyView.
     */
    private CountDownTimer timer;

    private SimpleDraweeView entrance_parent_bg;
    private GridLayout entrance_parent;
    private LinearLayout worth_buy_parent, theme_street_parent, guess_like_parent;
    private RelativeLayout bottom_layout;
    private ImageView bottom_txt;
    private ContentLoadingProgressBar progressbar;
    private ImageView banner_temp;

    /**
     * First guess-like page. A response for this page clears the section and re-adds its title;
     * responses for later pages append below the existing items.
     */
    private int defaultPage = 1;
    /**
     * isLoading stays true from a guess-like request until its response is handled, so only one
     * page request is in flight at a time. isAllLoaded is reset by init() and set by the first
     * guess-like response, so scrolling to the bottom cannot ask for more pages before the first
     * page has arrived.
     */
    private boolean isAllLoaded, isLoading;

    private UserEntity userEntity;
    private int screenWidth, screenHeight;
    /**
     * Shared layout for the divider views from getLine(). Its height is
     * NetworkUtil.getScreenDensity() times 0.125, truncated to an int.
     */
    private LinearLayout.LayoutParams lineParams;

    private View actionbar_view;
    private TextView option_icon_dot;
    /**
     * Registered at the end of onViewCreated and unregistered in onDestroyView. The tourist-login
     * action reloads the stored user and reruns init(), so every request is resent with the new
     * seller id. The message-dot actions persist the flag before toggling the dot, so
     * onViewCreated can restore the dot on recreation. The action-bar actions only change the
     * bar's visibility.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (null != intent) {
                if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
                    userEntity = UserEntityStore.loadUserEntity();
                    init();
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_SHOW")) {
                    PreferenceHelper.getInstance().putBoolean("messageDot", true);
                    option_icon_dot.setVisibility(View.VISIBLE);
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_HIDE")) {
                    PreferenceHelper.getInstance().putBoolean("messageDot", false);
                    option_icon_dot.setVisibility(View.GONE);
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ACTIONBAR_SHOW")) {
                    actionbar_view.setVisibility(View.VISIBLE);
                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ACTIONBAR_HIDE")) {
                    actionbar_view.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionbar_view = view.findViewById(R.id.actionbar_view);
        option_icon_dot = (TextView) view.findViewById(R.id.option_icon_dot);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
        // Ties the pull header's last-updated time to this fragment instance.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                init();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull to start a refresh only when the content cannot scroll further up,
                // so pulling down mid-page scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        top = (ImageView) view.findViewById(R.id.top);
        pager_parent = (RelativeLayout) view.findViewById(R.id.pager_parent);
        mViewPager = (UnScrollViewPager) view.findViewById(R.id.pager);
        llyt_dots = (LinearLayout) view.findViewById(R.id.llyt_dots);
        banner_temp = (ImageView) view.findViewById(R.id.banner_temp);
        entrance_parent_bg = (SimpleDraweeView) view.findViewById(R.id.entrance_parent_bg);
        entrance_parent = (GridLayout) view.findViewById(R.id.entrance_parent);
        worth_buy_parent = (LinearLayout) view.findViewById(R.id.worth_buy_parent);
        theme_street_parent = (LinearLayout) view.findViewById(R.id.theme_street_parent);
        guess_like_parent = (LinearLayout) view.findViewById(R.id.guess_like_parent);
        bottom_layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        bottom_txt = (ImageView) view.findViewById(R.id.bottom_txt);
        progressbar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        // Starts fully transparent, which matches the scrollY <= 0 branch of the scroll listener
        // below, so the bar begins over the banner with the light icons.
        actionbar_view.getBackground().setAlpha(0);
        ((ImageView) actionbar_view.findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ico_scan);
        ((ImageView) actionbar_view.findViewById(R.id.option_icon)).setImageResource(R.drawable.index_message);
        // Defaults to true when nothing is stored yet, so a first launch shows the message dot
        // until a hide broadcast persists false.
        boolean messageDot = PreferenceHelper.getInstance().getPreferences().getBoolean("messageDot", true);
        if (messageDot) {
            option_icon_dot.setVisibility(View.VISIBLE);
        } else {
            option_icon_dot.setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_layout_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the URL stored under "produbasecturl" and passes it on as the "producturl"
                // extra. A null or empty value makes the search box do nothing.
                String urlString = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
                if (!TextUtils.isEmpty(urlString)) {
                    getActivity().startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("UserEntity", userEntity).putExtra("producturl", urlString));
                }
            }
        });
        view.findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CaptureActivity.class));
            }
        });
        view.findViewById(R.id.option_icon_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sellers are sent to WXEntryActivity marked as a tourist. Everyone else first
                // broadcasts the dot-hide action, which this fragment's own receiver turns into a
                // persisted false plus a hidden dot, and then opens the message screen.
                if (SellerUtils.isSeller()) {
                    startActivity(new Intent(getActivity(), WXEntryActivity.class).putExtra("isTourist", true));
                } else {
                    getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_HIDE"));
                    getActivity().startActivity(new Intent(getActivity(), MessageNewActivity.class));
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the viewport height plus the scroll offset covers the
                // child's measured height. The next page is requested only after the first
                // guess-like response has set isAllLoaded; loadGuessLikeList ignores the call
                // while a request is pending.
                if (v.getHeight() + scrollY >= v.getChildAt(0).getMeasuredHeight()) {
                    if (isAllLoaded) {
                        loadGuessLikeList(2);
                    }
                }
                // The back-to-top button shows only while scrolling down beyond one screen height
                // and hides only while scrolling up above it. Offsets exactly at screenHeight, or
                // scrolls in the other direction, leave its state unchanged.
                if (scrollY > screenHeight && scrollY > oldScrollY) {
                    top.setVisibility(View.VISIBLE);
                }
                if (scrollY < screenHeight && scrollY < oldScrollY) {
                    top.setVisibility(View.GONE);
                }
                // Uses the same height as the banner pager, so the action bar reaches full opacity
                // once the banner has scrolled away. For a 1080-pixel-wide screen: 1080 * 403 /
                // 720 = 604.
                int scrollHeight = screenWidth * (403) / 720;
                if (scrollY <= 0) {
                    actionbar_view.getBackground().setAlpha(0);
                    ((ImageView) actionbar_view.findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ico_scan);
                    ((ImageView) actionbar_view.findViewById(R.id.option_icon)).setImageResource(R.drawable.index_message);
                } else if (scrollY > scrollHeight) {
                    actionbar_view.getBackground().setAlpha(255);
                    ((ImageView) actionbar_view.findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ico_scan_gray);
                    ((ImageView) actionbar_view.findViewById(R.id.option_icon)).setImageResource(R.drawable.index_message_gray);
                } else {
                    // Fades the bar in linearly across the banner height. With scrollHeight 604
                    // and scrollY 302, the alpha is 255 * 302 / 604 = 127.
                    actionbar_view.getBackground().setAlpha(255 * scrollY / scrollHeight);
                    ((ImageView) actionbar_view.findViewById(R.id.actionbar_back)).setImageResource(R.drawable.ico_scan);
                    ((ImageView) actionbar_view.findViewById(R.id.option_icon)).setImageResource(R.drawable.index_message);
                }
            }
        });
        top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the top without smooth scrolling. The next scroll callback
                // then resets the bar to transparent.
                scrollView.scrollTo(0, 0);
            }
        });
        userEntity = UserEntityStore.loadUserEntity();
        // Screen sizes are captured once here and used by every later height calculation and by
        // the scroll thresholds.
        screenWidth = NetworkUtil.getScreenSize()[0];
        screenHeight = NetworkUtil.getScreenSize()[1];
        lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (NetworkUtil.getScreenDensity() * 0.125));
        // The banner pager keeps a 720:403 aspect ratio at full width. The scroll listener fades
        // the bar across this same height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * (403) / 720);
        pager_parent.setLayoutParams(params);

        mViewPager.addOnPageChangeListener(this);// 设置监听
        mViewPager.setOnViewPagerTouchListener(this);
        // Runs after the user entity and screen sizes are set, because every request reads the
        // seller id and every builder reads screenWidth.
        init();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.touristLoginAction);
        filter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_SHOW");
        filter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_HIDE");
        filter.addAction("com.u3c4u.b2bapp.ACTION_ACTIONBAR_SHOW");
        filter.addAction("com.u3c4u.b2bapp.ACTION_ACTIONBAR_HIDE");
        // Registered on the host activity, not the fragment, which is why onDestroyView
        // unregisters it through getActivity().
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Reruns all four section loads. Resetting isAllLoaded first turns off bottom paging until the
     * new first guess-like page arrives.
     */
    private void init() {
        isAllLoaded = false;
        getMainPageBannerTask();
        getWorthBuyListTask();
        getThemeStreetListTask();
        // Type 0 restarts paging at defaultPage. If a guess-like request is still pending, the
        // isLoading guard skips this call.
        loadGuessLikeList(0);
    }

    /**
     * Type 0 requests defaultPage and type 2 requests the page stored in the tag, showing the
     * bottom spinner. Any other type falls through with defaultPage and no spinner. Example: the
     * first load sends page 1 and sets tag 1; a non-empty reply moves the tag to 2; the bottom
     * scroll then sends page 2.
     */
    private void loadGuessLikeList(int type) {
        if (!isLoading) {
            int page = defaultPage;
            switch (type) {
                case 0:
                    page = defaultPage;
                    break;
                case 2:
                    try {
                        // The tag holds the next page to fetch once a non-empty response has
                        // incremented it. If the cast fails, page keeps the defaultPage value set
                        // above.
                        page = (Integer) guess_like_parent.getTag();
                    } catch (Exception e) {
                    }
                    bottom_txt.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            isLoading = true;
            // Records the requested page so the response handler can increment from it. An empty
            // reply leaves it unchanged, so the next bottom scroll asks for the same page again.
            guess_like_parent.setTag(page);
            getGuessLikeListTask(page);
        }
    }

    /**
     * 功能：获取BANNER,ENTRY
     */
    private void getMainPageBannerTask() {
        try {
            JSONObject params = new JSONObject();
            params.put("ActionName", "get_main_page_banner");
            params.put("seller_id", userEntity.getSeller_id());
            AsyncHttpUtils hutils = new AsyncHttpUtils();
            hutils.post(params.toString(), "MainPage", ApiConfig.mainpageServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String body, Throwable ex) {
                    try {
                        handleResponse(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String body) throws Exception {
                    // Called before parsing, so the pull indicator stops for any response that
                    // reaches this point, including unparsable ones.
                    mPtrFrame.refreshComplete();
                    MainPageResponse response = JsonUtil.fromJson3(body, MainPageResponse.class);
                    if (null != response && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        showBanner(response.banner1);
                        showBannerImage(response.banner2);
                        showEntrances(response.bkimg, response.entrance);
                    } else if (null != response && TextUtils.isEmpty(response.Message)) {
                    }
                }

                private void showBanner(List<MainPageEntity> bannerlist) {
                    if (null != bannerlist && bannerlist.size() != 0) {
                        // A new adapter is built on every successful banner response, replacing
                        // the pages shown before.
                        adapter = new MainPagerAdapter(getActivity(), bannerlist);
                        mViewPager.setAdapter(adapter);
                        showDots(bannerlist);
                        // Long.MAX_VALUE as the duration keeps the 5-second ticks going for as
                        // long as the timer runs. Each tick moves one page forward with animation,
                        // so item positions keep growing, and onPageSelected reduces them modulo
                        // the list size.
                        timer = timer == null ? new CountDownTimer(Long.MAX_VALUE, 5000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                mViewPager.setCurrentItem(
                                        mViewPager.getCurrentItem() + 1, true);
                            }

                            @Override
                            public void onFinish() {

                            }
                        } : timer;
                        // Cancelling before start restarts the 5-second cadence on a refresh
                        // instead of stacking a second countdown on the reused timer.
                        timer.cancel();
                        timer.start();
                    }
                }

                private void showDots(List<MainPageEntity> bannerlist) {
                    try {
                        llyt_dots.removeAllViews();
                        for (int i = 0; i < bannerlist.size(); i++) {
                            // One dot per banner, all enabled; afterwards the first dot is
                            // disabled, and the disabled state marks the current page. For 3
                            // banners this gives dots 0 to 2 with dot 0 marked.
                            ImageView view = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.adsense_dot_item, null);
                            view.setEnabled(true);
                            llyt_dots.addView(view);
                        }
                        ((ImageView) llyt_dots.getChildAt(0)).setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void showBannerImage(final List<MainPageEntity> bannerlist) {
                    if (null != bannerlist && bannerlist.size() != 0) {
                        // Only the first entry of banner2 is used, both as the click target and as
                        // the image.
                        banner_temp.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(), bannerlist.get(0)));
                        banner_temp.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(bannerlist.get(0).img_url, banner_temp, ImageLoaderUtil.buildDisplayOptions(R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                ImageView imageView = (ImageView) view;
                                if (bitmap != null) {
                                    float vw = bitmap.getWidth();
                                    float vh = bitmap.getHeight();
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    // Keeps the bitmap's aspect ratio at full screen width. For a
                                    // 750x200 bitmap on a 1080-pixel-wide screen: 200 * 1080 / 750
                                    // = 288 pixels tall.
                                    params.height = (int) (vh * NetworkUtil.getScreenSize()[0] / vw);
                                    imageView.setLayoutParams(params);
                                }
                            }
                        });
                    } else {
                        banner_temp.setVisibility(View.GONE);
                    }
                }

                private void showEntrances(List<MainPageEntity> bgs, List<MainPageEntity> entrances) {
                    if (null != bgs && bgs.size() != 0) {
                        entrance_parent_bg.setVisibility(View.VISIBLE);
                        // The background and the entrance grid share the same 720:319 height, so
                        // they overlap exactly in their RelativeLayout parent.
                        entrance_parent_bg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth * (319) / 720));
                        ImageLoaderUtil.loadUri(entrance_parent_bg, bgs.get(0).img_url);
                    } else {
                        entrance_parent_bg.setVisibility(View.GONE);
                    }
                    if (null != entrances && entrances.size() != 0) {
                        entrance_parent.setVisibility(View.VISIBLE);
                        entrance_parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth * (319) / 720));
                        for (int i = 0; i < entrances.size(); i++) {
                            // Entrance views are looked up by the ids "entrance0", "entrance1" and
                            // so on, so the layout must define at least as many such views as the
                            // server sends entrances.
                            SimpleDraweeView imageview = (SimpleDraweeView) entrance_parent.findViewById(getResources().getIdentifier("entrance" + i, "id", getActivity().getPackageName()));
                            imageview.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(), entrances.get(i)));
                            ImageLoaderUtil.loadUri(imageview, entrances.get(i).img_url);
                        }
                    } else {
                        entrance_parent.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：获取值得买列表
     */
    private void getWorthBuyListTask() {
        try {
            JSONObject params = new JSONObject();
            params.put("ActionName", "get_worth_buy_list");
            params.put("seller_id", userEntity.getSeller_id());
            AsyncHttpUtils hutils = new AsyncHttpUtils();
            hutils.post(params.toString(), "MainPage", ApiConfig.mainpageServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String body, Throwable ex) {
                    try {
                        handleResponse(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String body) throws Exception {
                    WorthBuyResponse response = JsonUtil.fromJson3(body, WorthBuyResponse.class);
                    if (null != response && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        worth_buy_parent.removeAllViews();
                        // Rebuilds the section from scratch on every success: a divider, an
                        // optional title, then the F1, F2 and F3 blocks in that order.
                        initTitle(worth_buy_parent, response.TITLE);
                        addWorthBuySection(0, response.F1);
                        addWorthBuySection(1, response.F2);
                        addWorthBuySection(2, response.F3);
                    } else if (null != response && TextUtils.isEmpty(response.Message)) {
                    }
                }

                // The type picks the block height in 720ths of the screen width: 405 for F1, 240
                // for F2, 180 for F3. For example, F2 on a 1080-pixel-wide screen gets 1080 * 240
                // / 720 = 360 pixels. Entities with no DATA are skipped, and one divider follows
                // each non-empty list.
                private void addWorthBuySection(int type, List<WorthBuyEntity> list) {
                    if (null != list && list.size() != 0) {
                        int dp = 0;
                        switch (type) {
                            case 0:
                                dp = 405;
                                break;
                            case 1:
                                dp = 240;
                                break;
                            case 2:
                                dp = 180;
                                break;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            WorthBuyEntity entity = list.get(i);
                            if (entity.DATA != null && entity.DATA.size() != 0) {
                                // The entity's type, lower-cased, picks both the layout
                                // "fragment_main_<type>" and the child ids "<type>0", "<type>1"
                                // and so on inside it.
                                worth_buy_parent.addView(buildWorthBuyGrid(entity.type.toLowerCase(), dp, entity.DATA));
                            }
                        }
                        worth_buy_parent.addView(getLine(), lineParams);
                    }
                }

                private GridLayout buildWorthBuyGrid(String name, int dp, List<MainPageEntity> data) {
                    GridLayout grid = (GridLayout) getActivity().getLayoutInflater().inflate(getResources().getIdentifier("fragment_main_" + name, "layout", getActivity().getPackageName()), null);
                    grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * dp / 720));
                    for (int j = 0; j < data.size(); j++) {
                        // Child j of the inflated grid receives data item j, so the layout must
                        // contain a view for every index in data.
                        SimpleDraweeView imageview = (SimpleDraweeView) grid.findViewById(getResources().getIdentifier(name + j, "id", getActivity().getPackageName()));
                        imageview.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(), data.get(j)));
                        ImageLoaderUtil.loadUri(imageview, data.get(j).img_url);
                    }
                    return grid;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitle(LinearLayout parent, List<MainPageEntity> title) {
        // The divider is added even when there is no title, so each rebuilt section begins with a
        // line. The title itself uses only the first item, at 94/720 of the screen width.
        parent.addView(getLine(), lineParams);
        if (null != title && title.size() != 0) {
            View titleView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_title, null);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 94 / 720));
            SimpleDraweeView imageview = (SimpleDraweeView) titleView.findViewById(R.id.a0);
            ImageLoaderUtil.loadUri(imageview, title.get(0).img_url);
            parent.addView(titleView);
        }
    }

    private View getLine() {
        // Inflates a new view on every call, because one view cannot be added to two parents.
        return getActivity().getLayoutInflater().inflate(R.layout.line, null);
    }

    /**
     * 功能：获取逛主题街
     */
    private void getThemeStreetListTask() {
        try {
            JSONObject params = new JSONObject();
            params.put("ActionName", "get_theme_street_list");
            params.put("seller_id", userEntity.getSeller_id());
            AsyncHttpUtils hutils = new AsyncHttpUtils();
            hutils.post(params.toString(), "MainPage", ApiConfig.mainpageServiceUrl, new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int code, String body, Throwable ex) {
                    try {
                        handleResponse(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String body) throws Exception {
                    ThemeStreetResponse response = JsonUtil.fromJson3(body, ThemeStreetResponse.class);
                    if (null != response && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        theme_street_parent.removeAllViews();
                        // Uses F1TITLE for the heading. F1 blocks are added without a trailing
                        // divider, while the F2 frames end with one.
                        initTitle(theme_street_parent, response.F1TITLE);
                        addThemeSections(response.F1);
                        addThemeFrames(response.F2);
                    } else if (null != response && TextUtils.isEmpty(response.Message)) {
                    }
                }

                private void addThemeSections(List<WorthBuyEntity> f1) {
                    if (null != f1 && f1.size() != 0) {
                        for (int i = 0; i < f1.size(); i++) {
                            WorthBuyEntity entity = f1.get(i);
                            if (entity.DATA != null && entity.DATA.size() != 0) {
                                // The lower-cased type picks the layout
                                // "fragment_main_theme_<type>" and the child ids "<type>0",
                                // "<type>1" and so on. Every F1 block is 268/720 of the screen
                                // width tall.
                                theme_street_parent.addView(buildThemeView(entity.type.toLowerCase(), entity.DATA));
                            }
                        }
                    }
                }

                private View buildThemeView(String name, List<MainPageEntity> data) {
                    View theme = getActivity().getLayoutInflater().inflate(getResources().getIdentifier("fragment_main_theme_" + name, "layout", getActivity().getPackageName()), null);
                    theme.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * (268) / 720));
                    for (int j = 0; j < data.size(); j++) {
                        SimpleDraweeView imageview = (SimpleDraweeView) theme.findViewById(getResources().getIdentifier(name + j, "id", getActivity().getPackageName()));
                        imageview.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(), data.get(j)));
                        ImageLoaderUtil.loadUri(imageview, data.get(j).img_url);
                    }
                    return theme;
                }

                // Each F2 entity gets its own frame with optional title, main and bottom images,
                // and each image is sized only when its URL is non-empty. Only the main image
                // receives a click listener.
                private void addThemeFrames(List<MainPageEntity> f2) {
                    if (null != f2 && f2.size() != 0) {
                        for (int i = 0; i < f2.size(); i++) {
                            View theme = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_theme_f2, null);
                            MainPageEntity entity = f2.get(i);
                            if (!TextUtils.isEmpty(entity.title_img)) {
                                SimpleDraweeView imageview = (SimpleDraweeView) theme.findViewById(R.id.title);
                                imageview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 94 / 720));
                                ImageLoaderUtil.loadUri(imageview, entity.title_img);
                            }
                            if (!TextUtils.isEmpty(entity.img_url)) {
                                SimpleDraweeView imageview = (SimpleDraweeView) theme.findViewById(R.id.theme);
                                imageview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 360 / 720));
                                imageview.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(), entity));
                                ImageLoaderUtil.loadUri(imageview, entity.img_url);
                            }
                            if (!TextUtils.isEmpty(entity.bottom_img)) {
                                SimpleDraweeView imageview = (SimpleDraweeView) theme.findViewById(R.id.bottom);
                                imageview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 94 / 720));
                                ImageLoaderUtil.loadUri(imageview, entity.bottom_img);
                            }
                            theme_street_parent.addView(theme);
                        }
                        theme_street_parent.addView(getLine(), lineParams);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：获取猜您喜欢列表
     */
    private void getGuessLikeListTask(final int curPage) {
        try {
            JSONObject params = new JSONObject();
            params.put("ActionName", "get_guess_like_list");
            // Sends the requested page number with a fixed page size of 10.
            params.put("seller_id", userEntity.getSeller_id());
            params.put("CurPage", curPage);
            params.put("PageSize", 10);
            AsyncHttpUtils hutils = new AsyncHttpUtils();
            hutils.post(params.toString(), "MainPage", ApiConfig.mainpageServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String body, Throwable ex) {
                    try {
                        handleResponse(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String body) throws Exception {
                    // Both flags are updated before parsing, so even a failed or unparsable
                    // response re-enables bottom paging and lets the next request through.
                    isAllLoaded = true;
                    isLoading = false;
                    GuessLikeResponse response = JsonUtil.fromJson3(body, GuessLikeResponse.class);
                    if (null != response && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        // Only the first page clears the section and re-adds the title. Later
                        // pages append their grid and divider under the earlier ones.
                        if (curPage == defaultPage) {
                            guess_like_parent.removeAllViews();
                            initTitle(guess_like_parent, response.TITLE);
                        }
                        addGuessLikeItems(response.DATA);
                        bottom_layout.setBackgroundColor(getResources().getColor(R.color.bottom_gray));
                        bottom_txt.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.INVISIBLE);
                        // The page counter advances only when items came back. An empty page
                        // leaves it in place, and the next bottom scroll asks for that page again.
                        if (response.DATA != null && response.DATA.size() != 0) {
                            int nextpage = defaultPage;
                            try {
                                nextpage = (Integer) guess_like_parent.getTag();
                            } catch (Exception e) {
                            }
                            nextpage++;
                            guess_like_parent.setTag(nextpage);
                        }
                    } else if (null != response && TextUtils.isEmpty(response.Message)) {
                    }
                }

                private void addGuessLikeItems(List<GuessLikeEntity> data) {
                    if (null != data && data.size() != 0) {
                        // Each page gets its own two-column grid. With 10 items the row count is
                        // 10 / 2 + 1 = 6, and with 7 items it is 4, which covers the 4 rows
                        // needed.
                        GridLayout grid = new GridLayout(getActivity());
                        grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        grid.setColumnCount(2);
                        grid.setRowCount(data.size() / 2 + 1);
                        // One params object, with half the screen width per cell, is shared by
                        // every item in this grid.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        for (int j = 0; j < data.size(); j++) {
                            LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_main_guess_item, null);
                            item.setLayoutParams(params);
                            GuessLikeEntity entity = data.get(j);
                            item.setOnClickListener(new HomeEntryClickListener((TabActivity) getActivity(), entity));
                            SimpleDraweeView imageview = (SimpleDraweeView) item.findViewById(R.id.img);
                            ImageLoaderUtil.loadUri(imageview, entity.img);
                            ((TextView) item.findViewById(R.id.name)).setText(entity.name);
                            ((TextView) item.findViewById(R.id.cost_price)).setText("￥" + entity.cost_price);
                            grid.addView(item);
                        }
                        guess_like_parent.addView(grid);
                        guess_like_parent.addView(getLine(), lineParams);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Wrapped in try/catch because unregisterReceiver throws an IllegalArgumentException
            // for a receiver that is not registered.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the 5-second ticks so they no longer move the pager after its view is gone. The
        // timer exists only if a banner response arrived.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Reduces the ever-growing pager position to a banner index: with 3 banners, position
            // 7 selects dot 1. All dots are re-enabled, then that one is disabled to mark it as
            // current.
            if (adapter.getList().size() != 0) {
                position = position % adapter.getList().size();
                for (int i = 0; i < llyt_dots.getChildCount(); i++) {
                    ((ImageView) llyt_dots.getChildAt(i)).setEnabled(true);
                }
                ((ImageView) llyt_dots.getChildAt(position)).setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouch(boolean touching) {

    }
}
