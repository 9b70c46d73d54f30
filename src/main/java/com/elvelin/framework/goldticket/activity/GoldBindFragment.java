/*
 * Shows a pull-to-refresh list of gold stamp entries for one goldStamp_type taken from the
 * fragment arguments, with a header text and a "more" footer. Each load goes through loadListData.
 * It cancels any running task, prepares the list and indicators for the mode, and starts
 * LoadGoldStampTask with the last entry's goldSpId as the paging cursor. The task posts a JSON
 * request through SoapClient in the background, then updateView merges the parsed response into
 * the adapter and broadcasts the per-type counts. A receiver registered in onViewCreated and
 * removed in onDestroyView reloads on this type's refresh action.
 */
package com.elvelin.framework.goldticket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.goldticket.activity.adapter.GoldTicketAdapter;
import com.elvelin.framework.goldticket.activity.entity.GoldStampEntity;
import com.elvelin.framework.goldticket.activity.response.GoldTicketResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldBindFragment extends SuperFragment implements AbsListView.OnScrollListener {

	private View headerView;
	private ListView listView;
	private GoldTicketAdapter adapter;
	private LoadGoldStampTask task;
	private PtrClassicFrameLayout mPtrFrame;

	/**
	 * Loaded once in onCreate; its seller id is sent with every request.
	 */
	private UserEntity userEntity;
	/**
	 * One past the last visible row position. It is updated in onScroll and checked when scrolling
	 * stops.
	 */
	private int lastVisibleItem;
	/**
	 * Stays 0 without arguments. It also goes to the adapter, into every request and onto the end
	 * of the refresh action name.
	 */
	private int goldStamp_type=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userEntity = UserEntityStore.loadUserEntity();
		if (getArguments() != null)
			goldStamp_type = getArguments().getInt("goldStamp_type", goldStamp_type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		
		IntentFilter filter = new IntentFilter();
		// Appending the type means a fragment for type 2 reacts only to goldTicketRefreshAction +
		// "2", not to refreshes meant for other types.
		filter.addAction(BroadcastActions.goldTicketRefreshAction+goldStamp_type);
		getActivity().registerReceiver(receiver, filter);
	}

	private void initView(View view) {
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadListData(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets the pull-down start only when the list content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_goldticket_top, null);
		listView.setHeaderDividersEnabled(false);
		// The header counts as a row position, which is one of the two extra rows in the load-more
		// check. It is passed as not selectable.
		listView.addHeaderView(headerView, null, false);
		
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadListData(2);
			}
		});
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(this);

		adapter = new GoldTicketAdapter(getActivity(), userEntity,goldStamp_type);
		listView.setAdapter(adapter);

		// Runs after the adapter is set, because loadListData reads and clears adapter.getList().
		loadListData(0);
	}

	private void resetView() {
		// Wrapped in a try so that a missing view only logs; this covers getView() returning null
		// after the view is destroyed.
		try {
			getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_more);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// loadMode：0 首次加载，1 下拉刷新，2 加载更多
	private void loadListData(int loadMode) {
		// Only the newest request may update the list. A cancelled AsyncTask skips onPostExecute,
		// so any pull refresh it was serving is ended here. Mode 1 is excluded because its own
		// pull refresh has just begun.
		if (task != null) {
			if (loadMode != 1)
				mPtrFrame.refreshComplete();
			task.cancel(true);
		}

		resetView();

		// Mode 0 empties the list and shows the central progress bar. Mode 1 also empties it, but
		// the pull header shows the progress, and mode 2 keeps the current rows.
		if (loadMode == 0) {
			adapter.getList().clear();
			adapter.notifyDataSetChanged();

			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		}

		if (loadMode == 1) {
			adapter.getList().clear();
			adapter.notifyDataSetChanged();
		}

		if (loadMode == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
		}

		// The paging cursor is the goldSpId of the last loaded entry. Modes 0 and 1 have just
		// cleared the list, so they always send 0. Example: in mode 2, if the last row has id 345,
		// the request carries 345.
		long goldStampId = 0;
		int count = adapter.getList().size();
		if (count > 0)
			goldStampId = ((GoldStampEntity) adapter.getList().get(count - 1)).goldSpId;

		task = new LoadGoldStampTask();
		// Passes an Integer mode and a boxed long cursor; requestGoldStamps reads them back by
		// position.
		task.execute(loadMode, goldStampId);
	}

	private class LoadGoldStampTask extends AsyncTask<Object, Integer, String> {

		/**
		 * Set from p[0] in the background step and read by handleResult once the request finishes.
		 */
		private int loadMode;

		@Override
		protected String doInBackground(Object... p) {
			return requestGoldStamps(p);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestGoldStamps(Object... p) {
			String result = null;

			loadMode = (Integer) p[0];

			try {
				JSONObject obj = new JSONObject();
				obj.put("GoldStampAction", "get_goldstamp");
				obj.put("seller_id", userEntity.getSeller_id());
				obj.put("goldStampId", p[1]);
				obj.put("goldStamp_type", goldStamp_type);

				// Returns null without posting if building the JSON throws.
				result = (new SoapClient()).postSoap(obj.toString(), "GoldStempMain", ApiConfig.couponsServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			
			// The broad catch keeps a failed parse or a detached fragment, where getView() or
			// getActivity() is null, from crashing; the error is only logged.
			try {
				updateView(loadMode, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void updateView(int loadMode, String result) {
			// The indicators are hidden whatever the outcome. Mode 1 ends its pull refresh and
			// mode 2 shows the "more" text again.
			resetView();

			if (loadMode == 1)
				mPtrFrame.refreshComplete();

			if (loadMode == 2)
				getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);

			GoldTicketResponse response = JsonUtil.fromJson3(result, GoldTicketResponse.class);

			// Only the trimmed code "0000" with non-null Data updates the list. On any other
			// response, modes 0 and 1 leave the list empty from before the request.
			if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.trim().equals("0000") && response.Data != null) {
				// Sends the per-type counts under the extra "entity" on every successful load.
				getActivity().sendBroadcast(new Intent(BroadcastActions.goldTicketNumRefreshAction).putExtra("entity", response.Data.goldStampTypeNum));
				// Mode 2 appends the new page and switches the footer to the no-more text when the
				// page is empty. Modes 0 and 1 replace the list.
				if (loadMode == 2) {
					if (response.Data.goldstamps == null || response.Data.goldstamps.size() == 0) {
						((TextView) getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
					}
				} else {
					adapter.getList().clear();
				}

				if (response.Data.goldstamps != null)
					adapter.getList().addAll(response.Data.goldstamps);

				adapter.notifyDataSetChanged();
				
				// The header text stays hidden until the first successful response, then shows
				// Data.illus.
				headerView.findViewById(R.id.text).setVisibility(View.VISIBLE);
				((TextView) headerView.findViewById(R.id.text)).setText(response.Data.illus);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Guarded because unregisterReceiver throws IllegalArgumentException if the receiver was
		// never registered.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	private BroadcastReceiver receiver= new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the same type-specific action registered in onViewCreated and reloads from
			// scratch with mode 0.
			if(intent!=null&&intent.getAction().equals(BroadcastActions.goldTicketRefreshAction+goldStamp_type))
			{
				loadListData(0);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The rows are the list items plus the header and the footer. With 10 items and 12 rows,
		// showing rows 2 to 11 gives 2 + 10 = 12, so the footer is visible and the next page loads
		// once scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == adapter.getList().size() + 2) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem + visibleItemCount is one past the last visible position, and it equals
		// totalItemCount when the footer is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

}
