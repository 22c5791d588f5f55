/*
 * Shows the user's income history in one pull-to-refresh list with two tabs: a paged list of
 * transactions and a paged list of invite rewards. Each tab keeps its own accumulated list,
 * adapter and in-flight task field, and the tab header only swaps which adapter the list view
 * shows. Loading goes page by page, 10 items at a time. A load starts a task only when none is
 * running and more items remain, and the task appends its page and clears its field when done. A
 * pull down resets both lists and reloads from page 1, and notifications from UserManager refresh
 * the header's totals.
 */
package com.dratazo.cashreward;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.moneyreward.fun.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.adapter.IncomeAdapter;
import com.dratazo.cashreward.adapter.InviteIncomeAdapter;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.view.IncomeHeadView;
import com.dratazo.cashreward.view.TabSelectView;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.model.InviteList;
import com.dratazo.model.PagedList;
import com.dratazo.model.UserProfile;
import com.dratazo.model.Withdrawal;
import com.dratazo.reward.ActivityRef;
import com.dratazo.reward.BadgeCounter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class IncomeActivity extends BaseActivity implements Observer {
	/**
	 * Intent extra naming the tab to open; InviteActivity sets it to the invite tab.
	 */
	public static String tableIndexKey = "IncomeActivity.KEY_TABLE_INDEX";

	private PullToRefreshListView incomeListView;
	IncomeHeadView tabSelectView;

	/**
	 * Selected tab, compared with IncomeHeadView.TAB_TASK to choose between the task list and the
	 * invite list.
	 */
	int tableIndex;

	/**
	 * Non-null while a page request runs; loadIncomeList and loadIncomePage check these fields to
	 * keep at most one request per tab.
	 */
	IncomeListTask incomeListTask;
	IncomePageTask incomePageTask;

	private IncomeAdapter incomeListAdapter;
	private InviteIncomeAdapter incomePageAdapter;

	private PagedList<Withdrawal> incomeList;
	private InviteList incomePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		resetData();
		loadIncomeList();
		loadIncomePage();
		// Added here and removed in onDestroy, so the manager stops notifying this screen once it
		// is destroyed.
		UserManager.getInstance().addObserver(this);
		UserManager.getInstance().fetchBalance(this, null);
		BadgeCounter.getInstance().refresh();
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	private void initViews() {
		titleView.setText(R.string.menu_income);
		subTitleView.setText(null);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_income, null);
		setContentBody(contentView);

		incomeListView = (PullToRefreshListView) contentView.findViewById(R.id.income_list);
		incomeListView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
				// A page still loading belongs to the old list, so it is dropped before the reset.
				if (incomeListTask != null) {
					// cancel(false) keeps onPostExecute from running, so the field has to be
					// cleared here or later loads would see a task still pending.
					incomeListTask.cancel(false);
					incomeListTask = null;
				}
				if (incomePageTask != null) {
					incomePageTask.cancel(false);
					incomePageTask = null;
				}
				resetData();
				loadIncomeList();
				loadIncomePage();
				UserManager.getInstance().fetchBalance(IncomeActivity.this, null);
				BadgeCounter.getInstance().refresh();
			}

			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
				// Pull up loads the next page of whichever tab is shown.
				if (tableIndex == IncomeHeadView.TAB_TASK) {
					loadIncomeList();
				} else {
					loadIncomePage();
				}
			}
		});
		incomeListView.setOnLastItemVisibleListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only the task tab loads more when its last row comes into view; the invite tab
				// needs a pull up.
				if (tableIndex == IncomeHeadView.TAB_TASK) {
					loadIncomeList();
				}
			}
		});
		tabSelectView = new IncomeHeadView(this);
		// Defaults to the task tab when the extra is absent.
		tableIndex = getIntent().getIntExtra(tableIndexKey, IncomeHeadView.TAB_TASK);
		tabSelectView.setTabSelected(tableIndex);
		incomeListView.getRefreshableView().addHeaderView(tabSelectView);
		tabSelectView.setItemSelectListener(new TabSelectView.OnItemSelectListener() {

			@Override
			public void onItemSelected(int index) {
				// Switching tabs only swaps the adapter; both lists keep their loaded pages.
				if (tableIndex != index) {
					tableIndex = index;
					if (tableIndex == IncomeHeadView.TAB_TASK) {
						incomeListView.setAdapter(incomeListAdapter);
					} else {
						incomeListView.setAdapter(incomePageAdapter);
					}
				}
			}

			@Override
			public void onItemReselected(int position) {
				// nothing
			}
		});

		incomeListAdapter = new IncomeAdapter(this);
		incomePageAdapter = new InviteIncomeAdapter(this);
		if (tableIndex == IncomeHeadView.TAB_TASK) {
			incomeListView.setAdapter(incomeListAdapter);
		} else {
			incomeListView.setAdapter(incomePageAdapter);
		}
	}

	/**
	 * Clears both lists in place. totalCount -1 is read by the load methods as not loaded yet, and
	 * page 0 makes the next request ask for page 1.
	 */
	private void resetData() {
		if (incomeList == null) {
			incomeList = new PagedList<Withdrawal>();
		}
		if (incomeList.items == null) {
			incomeList.items = new ArrayList<Withdrawal>();
		}
		incomeList.items.clear();
		incomeList.totalCount = -1;
		incomeList.page = 0;

		if (incomePage == null) {
			incomePage = new InviteList();
		}
		if (incomePage.items == null) {
			incomePage.items = new ArrayList<>();
		}
		incomePage.items.clear();
		incomePage.totalCount = -1;
		incomePage.page = 0;
	}

	private void loadIncomeList() {
		if (incomeListTask != null) {
			// onRefreshComplete() is called in every exit path so the refresh indicator always stops, even when no
			// request is made.
			incomeListView.onRefreshComplete();
			return;
		}
		// Fetches when the total is still unknown or fewer items are held than the server reports:
		// 20 items of 25 requests page 3, while 25 of 25 only stops the indicator.
		if (incomeList.totalCount == -1 || incomeList.items.size() < incomeList.totalCount) {
			incomeListTask = new IncomeListTask(this);
			incomeListTask.execute();
		} else {
			incomeListView.onRefreshComplete();
		}
	}

	private void loadIncomePage() {
		if (incomePageTask != null) {
			incomeListView.onRefreshComplete();
			return;
		}
		if (incomePage.totalCount == -1 || incomePage.items.size() < incomePage.totalCount) {
			incomePageTask = new IncomePageTask(this);
			incomePageTask.execute();
		} else {
			incomeListView.onRefreshComplete();
		}
	}

	private void appendIncomeList(PagedList<Withdrawal> nextIncomeList) {
		// Items are appended, and page and totalCount take the server's values, which drive the
		// next request and the end check.
		incomeList.items.addAll(nextIncomeList.items);
		incomeList.page = nextIncomeList.page;
		incomeList.totalCount = nextIncomeList.totalCount;
		incomeListAdapter.setRecords(incomeList.items);
	}

	private void appendIncomePage(InviteList nextIncomePage) {
		incomePage.items.addAll(nextIncomePage.items);
		incomePage.page = nextIncomePage.page;
		incomePage.totalCount = nextIncomePage.totalCount;
		incomePage.totalInviteRewards = nextIncomePage.totalInviteRewards;
		UserProfile userProfile = UserManager.getInstance().getUserInfo(this);
		if (userProfile != null) {
			// Task income is total revenue cut to an int minus invite rewards: revenue 150.0 and
			// invite rewards 40 show 110 and 40.
			tabSelectView.setIncomes((int) userProfile.totalRevenue - incomePage.totalInviteRewards, incomePage.totalInviteRewards);
		}
		incomePageAdapter.setSummary(incomePage);
	}

	/**
	 * Fetches the transaction page after incomeList.page and appends it on success.
	 */
	static class IncomeListTask extends AsyncTask<Void, Void, HttpResult> {
		ActivityRef<IncomeActivity> activityRef;

		public IncomeListTask(IncomeActivity activity) {
			this.activityRef = new ActivityRef<IncomeActivity>(activity);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return fetchList(params);
		}

		protected HttpResult fetchList(Void... params) {
			HttpResult response = null;
			if (activityRef.isAlive()) {
				// Asks for the page after the last one appended, 10 items per page.
				response = ApiService.getTransactions(activityRef.get(), 3, activityRef.get().incomeList.page + 1, 10);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResult response) {
			handleListResult(response);
		}

		protected void handleListResult(HttpResult response) {
			if (activityRef.isAlive()) {
				IncomeActivity activity = activityRef.get();
				activity.incomeListView.onRefreshComplete();
				// Cleared on failure too, so that a later pull loads again.
				activity.incomeListTask = null;
				if (ResponseHelper.isSuccess(response)) {
					@SuppressWarnings("unchecked") PagedList<Withdrawal> list = (PagedList<Withdrawal>) ResponseHelper.getData(response);
					if (list != null && activity != null) {
						activity.appendIncomeList(list);
					}
				}
			}
			super.onPostExecute(response);
		}
	}

	/**
	 * Same pattern as IncomeListTask, for the invite rewards list; a success also updates the
	 * header totals through appendIncomePage.
	 */
	static class IncomePageTask extends AsyncTask<Void, Void, HttpResult> {
		ActivityRef<IncomeActivity> activityRef;

		public IncomePageTask(IncomeActivity activity) {
			this.activityRef = new ActivityRef<IncomeActivity>(activity);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return fetchPage(params);
		}

		protected HttpResult fetchPage(Void... params) {
			HttpResult response = null;
			if (activityRef.isAlive()) {
				// Asks for the page after the last one appended, 10 items per page.
				response = ApiService.getRewardDetails(activityRef.get(), activityRef.get().incomePage.page + 1, 10);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResult response) {
			handlePageResult(response);
		}

		protected void handlePageResult(HttpResult response) {
			if (activityRef.isAlive()) {
				IncomeActivity activity = activityRef.get();
				activity.incomeListView.onRefreshComplete();
				// Cleared on every result, so a failed page can be requested again.
				activity.incomePageTask = null;
				if (ResponseHelper.isSuccess(response)) {
					InviteList list = (InviteList) ResponseHelper.getData(response);
					if (list != null && activity != null) {
						activity.appendIncomePage(list);
					}
				}
			}
			super.onPostExecute(response);
		}
	}

	@Override
	public void update(Observable observable, final Object data) {
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				UserProfile userProfile = UserManager.getInstance().getUserInfo(IncomeActivity.this);
				if (userProfile != null) {
					tabSelectView.setUserData(userProfile);
					// Once the invite page is loaded, the task income follows the fresh revenue.
					if (incomePage.totalCount != -1) {
						tabSelectView.setIncomes((int) userProfile.totalRevenue - incomePage.totalInviteRewards, incomePage.totalInviteRewards);
					}
					// A non-null notification argument also reloads the invite list, which sends a
					// request only if that list is unloaded or incomplete.
					if (data != null) {
						loadIncomePage();
					}
				}
			}
		});
	}
}
