/*
 * Hosts the sold-out goods fragment in one container and hands it the current user through
 * IUserData. The fragment is marked visible after creation so that it starts loading.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

/**
 * 已下架商品：承载 ShoppingSampleFragment2（重新上架、删除），从 ShoppingManageActivity 的“已下架”打开。
 * extra "UserEntity"；该页经 IUserData 取用户，显示后加载。
 */
public class SoldoutGoodsActivity extends SuperActivity implements IUserData {
	private UserEntity userEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		// If the caller passed no user, the stored user is used instead.
		if (userEntity == null) {
			userEntity = UserEntityStore.loadUserEntity();
		}
		// The user is set before super.onCreate. Fragments restored during super.onCreate can
		// therefore already get it from getUserData.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldout_goods);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.shopping_manager_soldout);
		findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores it and a second add would stack a copy. commitNow makes it findable by
		// id in onPostCreate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.soldout_goods_content, new ShoppingSampleFragment2()).commitNow();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 该页在显示时加载（原为分页的一页），这时它的视图已建好
		getSupportFragmentManager().findFragmentById(R.id.soldout_goods_content).setUserVisibleHint(true);
	}

	@Override
	public UserEntity getUserData() {
		return userEntity;
	}
}
