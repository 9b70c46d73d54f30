/*
 * Shows the user's coupons in three swipeable tabs whose labels carry usable, expired and used
 * counts taken from the UserEntity in the launching intent. onCreate sets up the toolbar and tabs,
 * registers a receiver for seller-info broadcasts, and only then starts SellerBasicInfoService, so
 * a broadcast sent by the service finds the receiver already listening. The header option opens
 * MyDuanHuanActivity with the current entity. When that screen returns result code 1, the entity
 * is reloaded from UserEntityStore and the three labels are redrawn. The receiver and the result
 * path both overwrite the shared userEntity field.
 */
package com.elvelin.framework.mycoupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.framework.adapter.TabsAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

public class MyCouPonActivity extends SuperActivity implements View.OnClickListener {

    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private View tab1;
    private View tab2;
    private View tab3;

    /**
     * Replaced in setUpView by the intent's entity; its three coupon counts feed the tab labels.
     */
    UserEntity userEntity = new UserEntity();

    private String Unuse = "0";
    private String Use = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        // MATCH_PARENT in both directions with CENTER gravity lets the custom bar view fill the
        // toolbar, and DISPLAY_SHOW_CUSTOM as the only option leaves just that custom view
        // showing.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mActionBarView, layoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((TextView) findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.option_text)).setText(R.string.dd_coupon);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.myself_coupon);
        // The back arrow and the option text share onClick, which tells them apart by view id.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_text).setOnClickListener(this);

        setUpView();

        // The receiver is registered on the application context, so onDestroy must unregister it
        // on that same context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO");
        getApplicationContext().registerReceiver(receiver, filter);

        initData();
    }

    private void setUpView() {
        // The tab labels read their counts from this entity, so it must be set before CouPonUsable
        // and the other label methods run.
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Tabs are added in this order, and each tab spec is tagged with the simple class name of
        // the fragment class paired with it.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        tab1 = getIndicatorView("可使用");
        tab2 = getIndicatorView("已过期");
        tab3 = getIndicatorView("已使用");
        mTabsAdapter.addTab(mTabHost.newTabSpec(MyCouPonUsableActivity.class.getSimpleName()).setIndicator(tab1),
                MyCouPonUsableActivity.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(MyCouPonUnusedActivity.class.getSimpleName()).setIndicator(tab2),
                MyCouPonUnusedActivity.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(MyCouPonUsedActivity.class.getSimpleName()).setIndicator(tab3),
                MyCouPonUsedActivity.class, null);

        // These calls replace the plain indicator titles set above with titles that include the
        // counts.
        CouPonUsable();
        CouPonUnuse();
        CouPonUsed();
    }

    private View getIndicatorView(String title) {
        // The view is inflated with no parent because it is handed to a tab spec as its indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget_text, null);
        ((TextView) view.findViewById(R.id.tab_text)).setText(title);
        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_text:
                // Request code 1 is sent, but onActivityResult switches on the result code
                // instead.
                startActivityForResult(new Intent(getApplicationContext(), MyDuanHuanActivity.class).putExtra("UserEntity", userEntity), 1);
                break;
            default:
                break;
        }
    }


    private void CouPonUsable() {
        // Only the count part is red, because the span runs from the label's length to the end.
        // With a count of 3, the text is six characters long and the span covers characters 3 to
        // 6, which is "(3)".
        String text = "可使用" + "(" + userEntity.getCoupons_count() + ")";
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), "可使用".length(), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) tab1.findViewById(R.id.tab_text)).setText(spanText);
    }

    private void CouPonUnuse() {
        String text = "已过期" + "(" + userEntity.getCoupons_failure_count() + ")";
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), "已过期".length(), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) tab2.findViewById(R.id.tab_text)).setText(spanText);
    }

    private void CouPonUsed() {
        String text = "已使用" + "(" + userEntity.getCoupons_used_count() + ")";
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), "已使用".length(), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) tab3.findViewById(R.id.tab_text)).setText(spanText);
    }

    private void initData() {
        // The service is started on the application context, and its reply comes back later as the
        // broadcast handled by receiver.
        getApplicationContext().startService(new Intent(getApplicationContext(), SellerBasicInfoService.class));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO")) {
                try {
                    // The progress dialog is dismissed whether or not the reply carries an entity.
                    hideProgressDialog();
                    UserEntity entity = null;
                    if (intent.hasExtra("entity")) {
                        entity = (UserEntity) intent
                                .getSerializableExtra("entity");
                    }
                    // Without an entity, the Message extra is shown as a toast. With one, only the
                    // field is replaced, and the tab labels keep their old counts.
                    if (entity == null) {
                        String msg = intent.getStringExtra("Message");
                        showToast(msg);
                    } else {
                        userEntity = entity;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        try {
            // The try/catch lets onDestroy finish if unregisterReceiver throws, as it does for a
            // receiver that is not registered.
            getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers a refresh. The entity then comes from UserEntityStore rather
        // than from the returned intent.
        switch (resultCode) {
            case 1:
                userEntity = UserEntityStore.loadUserEntity();
                CouPonUsable();
                CouPonUnuse();
                CouPonUsed();
                break;
        }

    }
}
