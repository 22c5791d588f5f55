/*
 * Shows the user's invite link and invite counts, fetched once in onCreate by InviteInfoTask and
 * written into the views by showInviteInfo. The link stays hidden, with a loading view shown,
 * until that request succeeds. Tapping the code area copies the link to the clipboard, and tapping
 * the detail area opens IncomeActivity on its invite tab.
 */
package com.dratazo.cashreward;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.InviteStats;
import com.dratazo.reward.ActivityRef;
import com.dratazo.cashreward.view.IncomeHeadView;

public class InviteActivity extends BaseActivity implements OnClickListener {
	private View loadingView;
	private TextView revenueView, additionView, cumulativeInviteView;
	private TextView invitationCodeView;
	private View codeLayout;
	private View detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadInviteInfo();
	}

	private void initViews() {
		titleView.setText(R.string.invite);
		subTitleView.setText(null);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_invite, null);
		setContentBody(contentView);

		invitationCodeView = (TextView) contentView.findViewById(R.id.invitation_code);
		// Hidden until showInviteInfo fills it; a failed request leaves it hidden and the loading
		// view visible.
		invitationCodeView.setVisibility(View.GONE);
		codeLayout = contentView.findViewById(R.id.code_layout);
		codeLayout.setOnClickListener(this);
		loadingView = contentView.findViewById(R.id.loading_view);
		revenueView = (TextView) contentView.findViewById(R.id.revenue_view);
		additionView = (TextView) contentView.findViewById(R.id.addition_view);
		cumulativeInviteView = (TextView) contentView.findViewById(R.id.cumulative_invite_view);
		detailView = contentView.findViewById(R.id.detail_view);
		detailView.setOnClickListener(this);
	}

	private void showInviteInfo(InviteStats inviteInfo) {
		invitationCodeView.setText(inviteInfo.inviteUrl);
		invitationCodeView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		// Shown as plain numbers: all-time invites, today's invites and total invite rewards.
		cumulativeInviteView.setText(String.valueOf(inviteInfo.inviteCount));
		additionView.setText(String.valueOf(inviteInfo.todayInviteCount));
		revenueView.setText(String.valueOf(inviteInfo.totalInviteRewards));
	}

	private void loadInviteInfo() {
		// A new task per call; the activity keeps no reference to it.
		InviteInfoTask inviteInfoTask = new InviteInfoTask(this);
		inviteInfoTask.execute();
	}

	/**
	 * Holds the activity through ActivityRef and checks isAlive both before the request and before
	 * touching the views.
	 */
	static class InviteInfoTask extends AsyncTask<Void, Void, HttpResult> {
		private ActivityRef<InviteActivity> activityRef;

		public InviteInfoTask(InviteActivity activity) {
			this.activityRef = new ActivityRef<InviteActivity>(activity);
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return fetchInfo(params);
		}

		protected HttpResult fetchInfo(Void... voids) {
			HttpResult response = null;
			if (activityRef.isAlive()) {
				response = ApiService.getInviterInfo(activityRef.get());
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResult response) {
			handleInfoResult(response);
		}

		protected void handleInfoResult(HttpResult response) {
			// A failed or null response leaves the screen as it is.
			if (activityRef.isAlive() && ResponseHelper.isSuccess(response)) {
				InviteStats inviteInfo = (InviteStats) ResponseHelper.getData(response);
				activityRef.get().showInviteInfo(inviteInfo);
			}
			super.onPostExecute(response);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == codeLayout) {
			copyInviteCode();
		} else if (view == detailView) {
			Intent intent = new Intent(this, IncomeActivity.class);
			// The tableIndexKey extra makes IncomeActivity open with the invite tab selected.
			intent.putExtra(IncomeActivity.tableIndexKey, IncomeHeadView.TAB_INVITE);
			startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	private void copyInviteCode() {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String inviteUrl = invitationCodeView.getText().toString();
		// Nothing is copied while the link text is empty; otherwise a toast confirms the copy.
		if (!TextUtils.isEmpty(inviteUrl)) {
			new TipToast(this, getString(R.string.invite_url_copy_toast), 1000).setGravity(Gravity.CENTER).show();
			// Puts the link on the clipboard as plain text under the label qr_code.
			clipboardManager.setPrimaryClip(ClipData.newPlainText("qr_code", inviteUrl));
		}
	}
}
