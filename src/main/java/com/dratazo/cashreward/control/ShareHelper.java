/*
 * Static helpers that share a per-user referral link to social apps. The link comes from
 * ApiService.getShareRedirectUrl, built from the cached profile's user id and a network label.
 * Without a cached profile the Twitter, WhatsApp and "more" helpers do nothing, and the Facebook
 * helper finishes ShareActivity. startShare opens ShareActivity, and shareToFacebook expects that
 * activity and finishes it whenever sharing ends. The Instagram helper needs no profile and shares
 * a fixed image instead.
 */
package com.dratazo.cashreward.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.cashreward.ShareActivity;
import com.dratazo.cashreward.thirdoffer.OfferManager;
import com.dratazo.model.UserProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ShareHelper {

	public static void startShare(Activity activity) {
		if(activity != null) {
			Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtra("ShareActivity.KEY_SHARE_TYPE", 255);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * The callback is registered before the dialog is shown, and the callback manager is stored on
	 * the activity. A successful share shows a dialog and starts the daily sign, finishing the
	 * activity when that reports done. Cancel and error finish the activity at once.
	 */
	public static void shareToFacebook(final ShareActivity activity) {
		ShareDialog shareDialog = new ShareDialog(activity);
		CallbackManager callbackManager = CallbackManager.Factory.create();
		activity.setCallbackManager(callbackManager);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				DialogHelper.getInstance().showFacebookDialog(activity, false);
				OfferManager.getInstance().startDailySignWithCallback(activity, new OfferManager.DailySignCallback() {
					@Override
					public void onFinished() {
						activity.finish();
					}
				});
			}

			@Override
			public void onCancel() {
				activity.finish();
			}

			@Override
			public void onError(FacebookException error) {
				activity.finish();
			}
		});
		// If the share dialog cannot show link content, the activity finishes without sharing.
		if(ShareDialog.canShow(ShareLinkContent.class)) {
			UserProfile userProfile = UserManager.getInstance().getUserInfo(activity);
			if(userProfile == null) {
				activity.finish();
			} else {
				long userId = userProfile.userId;
				String network = "facebook";
				String shareUrl = ApiService.getShareRedirectUrl(userId, network);
				ShareLinkContent content = new ShareLinkContent.Builder()
		        .setContentDescription(activity.getString(R.string.share_description))
		        .setContentTitle(activity.getString(R.string.app_name))
		        .setContentUrl(Uri.parse(shareUrl))
		        .build();
				shareDialog.show(content);
			}
		} else {
			activity.finish();
		}
	}
	
	/**
	 * Builds a send intent whose text is the description, a space, and the link. It looks for an
	 * installed activity whose package starts with the Twitter package name and pins the intent to
	 * the first one found. If none is found, it opens the tweet web intent in a browser instead.
	 */
	public static void shareToTwitter(Activity activity) {
		boolean success = false;
		UserProfile userProfile = UserManager.getInstance().getUserInfo(activity);
		if(userProfile != null) {
			long userId = userProfile.userId;
			String network = "twitter";
			String shareUrl = ApiService.getShareRedirectUrl(userId, network);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String description = activity.getString(R.string.share_description);
			StringBuilder text = new StringBuilder();
			text.append(description).append(" ").append(shareUrl);
			intent.putExtra(Intent.EXTRA_TEXT, text.toString());
			final PackageManager packageManager = activity.getPackageManager();
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				// A prefix match lets package variants qualify; the loop stops at the first match.
				if(packageName.startsWith("com.twitter.android")) {
					intent.setClassName(packageName, resolveInfo.activityInfo.name);
					success = true;
					break;
				}
			}
			if(success) {
				activity.startActivity(intent);
			} else {
				Intent browser = new Intent();
				description = activity.getString(R.string.share_description);
				text = new StringBuilder();
				text.append(description).append(" ").append(shareUrl);
				browser.putExtra(Intent.EXTRA_TEXT, text.toString());
				browser.setAction(Intent.ACTION_VIEW);
				description = activity.getString(R.string.share_description);
				text = new StringBuilder();
				// The page receives the description followed directly by the encoded link, with no
				// space between them.
				text.append("https://twitter.com/intent/tweet?text=").append(description)
				.append(encodeUrl(shareUrl));
				browser.setData(Uri.parse(text.toString()));
				activity.startActivity(browser);
			}
		}
	}
	
	/**
	 * Form-encodes the link as UTF-8, so characters such as '/', '?' and '=' become %-escapes and
	 * spaces become '+'. It returns an empty string if the encoding throws, which UTF-8, as a
	 * charset every Java platform must support, does not do.
	 */
	private static String encodeUrl(String url) {
		String encodedUrl = "";
		try {
			encodedUrl = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return encodedUrl;
	}

	/**
	 * Sends a fixed remote image URI and fixed text to the Instagram package only; no profile or
	 * referral link is used.
	 */
	public static void shareToInstagram(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri imageUri = Uri.parse("http://cdn.example/images/share.png");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		intent.putExtra(Intent.EXTRA_TEXT, "YOUR TEXT TO SHARE IN INSTAGRAM");
		intent.setPackage("com.instagram.android");
		activity.startActivity(intent);
	}
	
	/**
	 * The intent is restricted to the WhatsApp package. If no matching activity exists, the
	 * ActivityNotFoundException is turned into a short toast.
	 */
	public static void shareToWhatsApp(Activity activity) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.setPackage("com.whatsapp");
		UserProfile userProfile = UserManager.getInstance().getUserInfo(activity);
		if(userProfile != null) {
			long userId = userProfile.userId;
			String network = "WhatsApp";
			String shareUrl = ApiService.getShareRedirectUrl(userId, network);
			String description = activity.getString(R.string.share_description);
			StringBuilder text = new StringBuilder();
			text.append(description).append(" ").append(shareUrl);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
			try {
				activity.startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, R.string.no_whatsapp, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * No package is set, so the system resolves any text-sharing app. A missing handler is ignored
	 * silently.
	 */
	public static void shareToMore(Activity activity) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		UserProfile userProfile = UserManager.getInstance().getUserInfo(activity);
		if(userProfile != null) {
			long userId = userProfile.userId;
			String network = "more";
			String shareUrl = ApiService.getShareRedirectUrl(userId, network);
			String description = activity.getString(R.string.share_description);
			StringBuilder text = new StringBuilder();
			text.append(description).append(" ").append(shareUrl);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
			try {
				activity.startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {}
		}
	}
}
