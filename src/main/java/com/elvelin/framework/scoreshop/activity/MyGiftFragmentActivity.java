/*
 * Hosts two pages in a ViewPager and keeps them in step with a two-button RadioGroup: checking a
 * button moves the pager, and swiping the pager checks the matching button. The user is resolved
 * once, from the intent extra or else from UserEntityStore, and held in a field that getUserData
 * returns. The adapter builds each page as a new instance, with index 0 for the unclaimed page and
 * 1 for the claimed one.
 */
package com.elvelin.framework.scoreshop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

/**
 * 我的礼品：“未领取”（MyGiftunfinishFragment）和“已领取”（MyGiftfinishFragmentBackUp）两页。
 * extra "UserEntity"；两页经 IUserData 取用户。
 */
public class MyGiftFragmentActivity extends SuperActivity implements IUserData {
    private UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 先取用户：恢复状态时两页在 super.onCreate 里就会来取
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
        // Falls back to the stored user when the intent carries no "UserEntity" extra.
        if (userEntity == null) {
            userEntity = UserEntityStore.loadUserEntity();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gift_fragment);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_my_gift_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        final ViewPager pager = (ViewPager) findViewById(R.id.s3_pager);
        final RadioGroup tabs = (RadioGroup) findViewById(R.id.radiogroup);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the claimed page; the pager only asks for 0 and
                // 1 because getCount returns 2.
                return position == 0 ? new MyGiftunfinishFragment() : new MyGiftfinishFragmentBackUp();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Any checked id other than R.id.left maps to page 1.
        tabs.setOnCheckedChangeListener((group, checkedId) -> pager.setCurrentItem(checkedId == R.id.left ? 0 : 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // After a tab tap the button is already checked, so this call changes nothing and
                // the two listeners do not keep triggering each other.
                tabs.check(position == 0 ? R.id.left : R.id.right);
            }
        });
    }

    @Override
    public UserEntity getUserData() {
        // Returns the user fixed in onCreate; it is null only when both the extra and the store
        // gave null.
        return userEntity;
    }
}
