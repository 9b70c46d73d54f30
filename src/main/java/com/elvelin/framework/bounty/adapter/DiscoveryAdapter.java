/*
 * Binds a list of discovery items into rows that show an image, a description, a relative time, a
 * like count and share and like buttons, and sends each row tap somewhere based on the item's
 * typeid. Callers fill the list returned by getList and then notify the adapter. getView reads
 * that list by position, and LikeGiftTask writes isLike and like_times back into the same entries,
 * so rows redraw correctly when recycled. Likes are posted by LikeGiftTask off the UI thread.
 * Shares store the item id in preferences before opening the share panel.
 */
package com.elvelin.framework.bounty.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.bounty.entiy.GoodsEntity;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.web.SubWebViewActivity;
import com.elvelin.framework.web.WebViewActivity;
import com.tendcloud.tenddata.TCAgent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryAdapter extends BaseAdapter {

	private Context context;
	private UserEntity userEntity;
	private LayoutInflater inflater;
	private List<GoodsEntity> list;
	/**
	 * Passed unchanged to BountyShareDispatcher; nothing in this class changes it.
	 */
	private int shareType = 1;// 分享类型
	private int width;
	private int height;

	public DiscoveryAdapter(Context context, UserEntity userEntity) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.userEntity = userEntity;
		this.list = new ArrayList<GoodsEntity>();
		// Width is the screen width minus 10 dp scaled by density, so 1080 px at density 3 gives
		// 1050. Height is half that, which lays out every image at 2:1, here 1050 by 525.
		width = NetworkUtil.getScreenSize()[0] - (int) (10.0F * NetworkUtil.getDensity());
		height = width / 2;
	}

	public List<GoodsEntity> getList() {
		return list;
	}

	/**
	 * Later score-goods clicks and LikeGiftTask read the seller id from this field, so a swap here
	 * affects them from then on.
	 */
	public void setUserEntity(UserEntity t) {
		this.userEntity = t;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position, so it shifts whenever entries are inserted or removed.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		// A new row inflates the layout once and keeps its child views in a holder stored as the
		// view tag. A recycled row gets that holder back from the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.fragment_discovery_item, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.fragment_discovery_item_layout);
			holder.itemLinear = (LinearLayout) convertView.findViewById(R.id.fragment_discovery_item_linear);
			holder.image = (ImageView) convertView.findViewById(R.id.fragment_discovery_item_img);
			holder.desc = (TextView) convertView.findViewById(R.id.fragment_discovery_item_desc);
			holder.time = (TextView) convertView.findViewById(R.id.fragment_discovery_item_time);
			holder.likeButton = (TextView) convertView.findViewById(R.id.fragment_discovery_item_like);
			holder.likeTimes = (TextView) convertView.findViewById(R.id.like_times);
			holder.shareButton = (TextView) convertView.findViewById(R.id.fragment_discovery_item_share);
			holder.line = convertView.findViewById(R.id.fragment_discovery_item_line);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final GoodsEntity goods = list.get(position);

		// Set on every bind so each row uses the fixed 2:1 size computed in the constructor.
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		String img = null;
		// A goods item (typeid 1) with has_store 0 shows negative_imgurl. Every other case shows
		// imgurl.
		if (goods.typeid == 1 && goods.has_store == 0) {
			img = goods.negative_imgurl;
		} else {
			img = goods.imgurl;
		}
		ImageLoaderUtil.displayRoundedImage(context, img,
				holder.image, R.drawable.transparent, R.drawable.transparent,
				R.drawable.transparent, 0);

		// With an empty create_time the visibility, like state and time text are not touched, so a
		// recycled row keeps what it last showed.
		if (!TextUtils.isEmpty(goods.create_time)) {
			try {
				// Typeid 0 shows the like and share strip, the separator and the description.
				// Typeid 1 hides them. Any other typeid only updates the image.
				if (goods.typeid == 0) {
					holder.itemLinear.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
					holder.desc.setVisibility(View.VISIBLE);
					holder.desc.setText(goods.desc);
					holder.likeTimes.setText(goods.like_times + "");
					// A liked item shows the filled icon with the button disabled, so it cannot be
					// liked again. Values other than 0 and 1 leave the button as the recycled row
					// had it.
					if (goods.isLike == 1) {
						holder.likeButton.setBackgroundResource(R.drawable.product_manage_bicon_like);
						holder.likeButton.setEnabled(false);
					} else if (goods.isLike == 0) {
						holder.likeButton.setBackgroundResource(R.drawable.product_manage_bicon_like_gray);
						holder.likeButton.setEnabled(true);
					}

					// Parses the digits between the first "(" and the first ")" as a long, so
					// "x(123)y" gives 123. A missing bracket or a non-number throws, and the catch
					// below swallows it, leaving the time text unchanged.
					long time = Long.parseLong(goods.create_time.substring(goods.create_time.indexOf("(") + 1,
							goods.create_time.indexOf(")")));
					holder.time.setText(TimeUtil.formatRelativeTime(time));
				} else if (goods.typeid == 1) {
					holder.itemLinear.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
					holder.desc.setVisibility(View.GONE);
					holder.desc.setText(goods.desc);
					long time = Long.parseLong(goods.create_time.substring(goods.create_time.indexOf("(") + 1,
							goods.create_time.indexOf(")")));
					holder.time.setText(TimeUtil.formatRelativeTime(time));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Listeners are set again on every bind so they capture this position's goods, not the
		// item the recycled view first showed.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Read on each click; only typeid 4 uses it, and it must be non-empty for that
				// case to navigate.
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				switch (goods.typeid) {
				case 0: // h5网址
					if (!TextUtils.isEmpty(goods.link_url)) {
						DiscoveryAdapter.this.context.startActivity(new Intent(DiscoveryAdapter.this.context,
								SubWebViewActivity.class).putExtra("url", goods.link_url).putExtra("GoodsEntity",
								goods));
					}
					break;
				case 1: // 商品详情
					// good_show holds a JSON string that is parsed into the shopping GoodsEntity.
					// If parsing yields null, no analytics event is sent and nothing opens.
					com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity entity = JsonUtil.fromJson3(
							goods.good_show, com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity.class);
					if (null != entity) {
						// Logs the same good id to two analytics libraries before opening the
						// detail page.
						MobclickAgent.onEvent(context, "GoodsDetail-Discovery", String.valueOf(entity.good_id));

						Map<String, Object> param = new HashMap<String, Object>();
						param.put("good_id", String.valueOf(entity.good_id));
						TCAgent.onEvent(context, "GoodsDetail-Discovery", "Discovery", param);

						DiscoveryAdapter.this.context.startActivity(new Intent(DiscoveryAdapter.this.context,
								GoodsDetailActivity.class).putExtra("entity", entity));
					}
					break;
				case 2: // 任务
					DiscoveryAdapter.this.context.startActivity(new Intent(DiscoveryAdapter.this.context,
							TaskActivity.class));
					break;
				case 3: // 切换到首个标签页
					// Two broadcasts go out: one asks for tab 0 with smooth scrolling, the other
					// sends the picking action. Whatever receives them acts on them.
					DiscoveryAdapter.this.context
							.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM")
									.putExtra("item", 0).putExtra("smoothScroll", true));
					DiscoveryAdapter.this.context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKING_RIGHT"));
					break;
				case 4: // 积分详情
					ScoreShopGoodsEntry scoreEntity = JsonUtil.fromJson3(goods.good_show, ScoreShopGoodsEntry.class);
					// Needs both the stored product URL and a parsed score entry; otherwise the
					// tap does nothing. A typeid outside 0 to 5 never reaches any case.
					if (!TextUtils.isEmpty(producturl) && null != scoreEntity) {
						DiscoveryAdapter.this.context.startActivity(new Intent(DiscoveryAdapter.this.context,
								ScoreShoppingPutawayDetailActivity.class).putExtra("UserEntity", userEntity)
								.putExtra("producturl", producturl).putExtra("ScoreShopGoodsEntry", scoreEntity));
					}
					break;
				case 5: // 普通网址
					if (!TextUtils.isEmpty(goods.link_url)) {
						DiscoveryAdapter.this.context.startActivity(new Intent(DiscoveryAdapter.this.context,
								WebViewActivity.class).putExtra("url", goods.link_url));
					}
					break;
				}
			}
		});

		holder.shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saving sub_findid first lets GiftShareTask read this gift id after the share
				// finishes. Users for whom SellerUtils.isSeller() is true get no share action.
				if (!SellerUtils.isSeller()) {
					PreferenceHelper.getInstance().putString("sub_findid", goods.Id + "");
					// The share panel only opens for type 1 with typeid 0; for other items only
					// the preference is written.
					if (goods.type == 1 && goods.typeid == 0) {
						BountyShareDispatcher sharer = new BountyShareDispatcher(
								(Activity) DiscoveryAdapter.this.context,
								goods.share_imgurl,
								MaisidiApplication.getInstance().api,
								goods.link_url,
								goods.name,
								goods.desc,
								shareType, "2", "0");
						// Casts the context to Activity, so this adapter must be built with an
						// Activity context.
						sharer.show(((Activity) DiscoveryAdapter.this.context).findViewById(R.id.content));
					}
				}
			}

		});

		holder.likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When SellerUtils.isSeller() is true, the tap opens WXEntryActivity with
				// isTourist set instead of sending a like.
				if (SellerUtils.isSeller()) {
					Intent intent = new Intent(DiscoveryAdapter.this.context, WXEntryActivity.class);
					intent.putExtra("isTourist", true);
					DiscoveryAdapter.this.context.startActivity(intent);
				} else {
					if (goods.type == 1 && goods.typeid == 0) {
						// LikeGiftTask reads its arguments by index: holder at 0, gift id string
						// at 1, boxed position at 2, holder again at 3.
						new LikeGiftTask().execute(holder, goods.Id + "", position, holder);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so getView does not look them up on each bind.
	 */
	class ItemHolder {
		LinearLayout itemLayout;
		LinearLayout itemLinear;
		ImageView image;
		TextView desc;
		TextView time;
		TextView likeButton;
		TextView likeTimes;
		TextView shareButton;
		View line;
	}

	/**
	 * Posts a seller_gift_like request for one gift, then updates the row and its backing entry on
	 * the UI thread. The fields are set in doInBackground, and AsyncTask makes them visible to
	 * onPostExecute.
	 */
	public class LikeGiftTask extends AsyncTask<Object, Void, String> {

		int position;
		ItemHolder holder;
		ItemHolder callbackHolder;

		@Override
		protected String doInBackground(Object... params) {
			return sendLike(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String sendLike(Object... params) {
			this.holder = (ItemHolder) params[0];
			this.callbackHolder = (ItemHolder) params[3];
			this.position = (Integer) params[2];
			try {
				// With no network, this posts the networkerr message to the application handler
				// and returns null. updateLikeState then also shows the dataerr toast.
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject json = new JSONObject();
					json.put("ActivityAction", "seller_gift_like");
					json.put("seller_id", userEntity.getSeller_id());
					json.put("gift_id", params[1]);
					return new SoapClient().postSoap(json.toString(), ApiConfig.activityMainMethod,
							ApiConfig.activityServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also reached when building or sending the request throws, for example when
			// userEntity is null.
			return null;
		}

		protected void handleResult(String result) {
			try {
				updateLikeState(holder, result, position, callbackHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Expects JSON with Code, Message and Data, where Data is itself a JSON string. If either
		 * Code or Message is missing, the JSONException is logged and no toast appears.
		 */
		private void updateLikeState(ItemHolder holder, String result, int position, ItemHolder holder2) {
			if (null != result) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("Code");
					String msg = json.getString("Message");
					if (code.equals("0000")) {
						// On code "0000", a Data of {"like_times":"5"} sets the entry's count to 5
						// and shows 5 in the row.
						JSONObject data = new JSONObject(json.getString("Data"));
						holder.likeButton.setBackgroundResource(R.drawable.product_manage_bicon_like);
						holder.likeButton.setEnabled(false);
						// Writing to the list entry keeps the liked state when this row is rebound
						// later.
						list.get(position).isLike = 1;
						int times = Integer.valueOf(data.getString("like_times"));
						list.get(position).like_times = times;
						holder2.likeTimes.setText(data.getString("like_times"));
					} else {
						// A failure whose message equals this exact text still marks the item
						// liked, without changing the count. Every failure message is shown as a
						// toast.
						if (msg.equals("您已点赞")) {
							holder.likeButton.setBackgroundResource(R.drawable.product_manage_bicon_like);
							holder.likeButton.setEnabled(false);
							list.get(position).isLike = 1;
						}
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Null means no network, a request exception, or no response.
				Toast.makeText(context, R.string.dataerr, Toast.LENGTH_SHORT).show();
			}

		}
	}
}
