/*
 * Shows business dialogs one at a time inside a single DialogActivity. Callers go through the
 * DialogHelper singleton's show methods. These build an intent that carries an action, a type and
 * optional JSON data, pre-check it against the registered DialogActivity, and start that activity
 * in a new task. DialogActivity passes each intent it receives, in onCreate or onNewIntent, to the
 * matching show method. It keeps one current dialog and its type, dismisses the previous dialog
 * when a new one replaces it, and finishes when the current dialog is dismissed or nothing could
 * be shown. Type values act as priorities: a new dialog needs a type at least equal to the current
 * one, while a data intent only updates a showing dialog of the same type through acceptIntent.
 */
package com.dratazo.cashreward.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.CommonDialog;
import com.dratazo.cashreward.MainActivity;
import com.dratazo.cashreward.MessageDetailActivity;
import com.dratazo.cashreward.ScheduleDialog;
import com.dratazo.cashreward.ScheduleStore;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.common.util.ProgressUtils;
import com.dratazo.reward.Analytics;
import com.dratazo.reward.BadgeCounter;
import com.dratazo.reward.ShareDialog;
import com.dratazo.reward.ShareDialogLauncher;
import com.dratazo.model.Notification2;
import com.dratazo.model.TaskProgress;
import com.dratazo.model.VersionInfo;

/**
 * 该类用于在各个Activity中统一弹出各种业务对话框<br>
 * 新对话框的类型值不小于当前显示的对话框类型时才能弹出<br>
 * 弹出新对话框时，会关掉之前显示的对话框<br>
 */

public class DialogHelper {
    /**
     * Base for dialogs that can take follow-up data. The default acceptIntent does nothing and
     * returns true, so a same-type data intent sent to a subclass that does not override it counts
     * as handled.
     */
    public static class BaseDialog extends Dialog {

        public BaseDialog(Context context, int style) {
            super(context, style);
        }

        public boolean acceptIntent(Intent intent) {
            return true;
        }

    }

    /**
     * 所有的对话框, 显示的时候都把intent交给DialogActivity, 只记录当前对话框的类型(同时只显示一个对话框) <br/>
     * 类型相同的数据intent交给当前的BaseDialog处理
     */
    public static class DialogActivity extends Activity implements DialogInterface.OnDismissListener {

        /**
         * Starts at 0, below every defined type, so the first request of any defined type passes
         * isPriorityAllowed. It is set only after a successful dispatch and can never go down
         * while this instance lives. Example: with the update dialog (6) up, a message (1) is
         * refused and a VPN warning (7) replaces it.
         */
        private int currentType = 0;
        private Dialog currentDialog;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers itself so DialogHelper.canShowDialog can check priority before it even
            // starts the activity.
            DialogHelper.getInstance().setActivity(this);
            // When the launching intent shows nothing, the activity finishes at once instead of
            // staying up empty.
            if (!dispatchIntent(getIntent())) {
                finish();
            }
        }

        @Override
        public void finish() {
            // Unregisters at finish, so the helper stops consulting this instance before it is
            // destroyed. onDestroy clears it as well, for destruction that does not go through
            // finish().
            DialogHelper.getInstance().setActivity(null);
            super.finish();
        }

        @Override
        protected void onDestroy() {
            DialogHelper.getInstance().setActivity(null);
            super.onDestroy();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // An unhandled intent delivered to the existing instance finishes it only if a current
            // dialog exists and is no longer showing. A showing dialog keeps the activity, and
            // with no current dialog nothing happens.
            if (!dispatchIntent(intent)) {
                if (currentDialog != null) {
                    if (!currentDialog.isShowing()) {
                        finish();
                    }
                }
            }
        }

        private boolean dispatchIntent(Intent intent) {
            boolean success = false;
            if (intent != null) {
                // A missing action extra reads as 0, a new-dialog request. A missing type reads as
                // -1, which is below any currentType, so such an intent is always refused.
                int action = intent.getIntExtra(KEY_DIALOG_ACTION, 0);
                int type = intent.getIntExtra(KEY_DIALOG_TYPE, -1);

                // Data intents never open a dialog here; they only reach a showing dialog of the
                // same type.
                if (action == ACTION_DATA) {
                    if (type == currentType && currentDialog instanceof BaseDialog &&
                            currentDialog.isShowing()) {
                        success =
                                ((DialogHelper.BaseDialog) currentDialog).acceptIntent(intent);
                    }
                } else if (isPriorityAllowed(type)) {
                    // Only the listed types have a branch, so any other type leaves success false.
                    if (type == TYPE_MESSAGE) {
                        success = showMessageFromIntent(intent);
                    } else if (type == TYPE_SCHEDULE) {
                        success = showNoticeDialog(this, intent);
                    } else if (type == TYPE_USAGE_ACCESS) {
                        success = showUsageAccessDialog(this);
                    } else if (type == TYPE_RATE) {
                        success = showRateDialog();
                    } else if (type == TYPE_UPDATE) {
                        success = showUpdateDialog();
                    } else if (type == TYPE_ERROR) {
                        success = showErrorFromIntent(intent);
                    } else if (type == TYPE_FACEBOOK) {
                        success = showFacebookDialog();
                    } else if (type == TYPE_VPN) {
                        success = showVpnWarningDialog();
                    }
                }

                if (success) {
                    // Updated only on success, so a refused or failed request keeps the priority
                    // of the dialog on screen.
                    currentType = type;
                }
            }
            return success;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissals of dialogs that were replaced are ignored, because setCurrentDialog
            // points currentDialog at the new dialog before it dismisses the old one.
            if (dialog == currentDialog) {
                if (dialog instanceof TaskRewardDialog) {
                    // After a reward dialog closes, the activity stays alive whenever
                    // ShareDialogLauncher.tryShow returns true, and finishes otherwise.
                    if (!new ShareDialogLauncher(this).tryShow()) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }

        private void setCurrentDialog(Dialog dialog) {
            // The new dialog is stored before the old one is dismissed, so the old dialog's
            // onDismiss sees it is no longer current and does not finish the activity.
            final Dialog oldDialog = currentDialog;
            this.currentDialog = dialog;
            if(oldDialog != null) {
                ProgressUtils.dismiss(oldDialog);
            }
        }

        private boolean showUsageAccessDialog(Context context) {
            boolean showed = true;

            ScheduleStore scheduleStore =
                    new ScheduleStore(context);
            if(scheduleStore.isUsageAccessGranted()) {
                // With access already granted nothing is shown and false is returned, so a fresh
                // DialogActivity finishes.
                showed = false;
            } else {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle(R.string.usage_access_title);
                dialog.setMessageRes(R.string.usage_access_content);
                dialog.setCancelable(true);
                dialog.setOnDismissListener(this);
                dialog.setNegativeText(R.string.button_cancel);
                dialog.setPositiveText(R.string.button_ok);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Any exception from opening the usage-access settings screen is
                            // caught and ignored.
                            startActivity(intent);
                        } catch(Exception e) {}
                    }
                });
                dialog.show();
                setCurrentDialog(dialog);

                // Recorded only on the branch that actually showed the prompt.
                scheduleStore.setUsageAccessPrompted(true);
            }
            return showed;
        }

        private boolean showNoticeDialog(Context context, Intent intent) {
            // The data extra is the TaskProgress JSON written by showPaymentDialog. A parse
            // failure or a null list returns false.
            Object parsed =
                    JsonUtils.fromJson(TaskProgress.class,
                            intent.getStringExtra(KEY_DIALOG_DATA));
            if (parsed instanceof TaskProgress) {
                TaskProgress scheduleInfo = (TaskProgress) parsed;
                if(scheduleInfo.list != null) {
                    ScheduleDialog scheduleDialog = new ScheduleDialog(context);
                    scheduleDialog.setOnDismissListener(this);
                    scheduleDialog.show();
                    scheduleDialog.setScheduleList(scheduleInfo.list);
                    setCurrentDialog(scheduleDialog);
                    return true;
                }
            }
            return false;
        }

        private boolean isPriorityAllowed(int type) {
            // Equality passes, so a request of the same type replaces the current dialog instead
            // of being refused.
            return type >= currentType;
        }

        private boolean showMessageFromIntent(Intent intent) {
            Notification2 message = null;
            Object parsed = JsonUtils.fromJson(Notification2.class, intent.getStringExtra(KEY_DIALOG_DATA));
            if(parsed instanceof Notification2) {
                message = (Notification2) parsed;
            }

            boolean success = false;
            if(message != null) {
                // notifyType 2 selects the reward dialog; any other value gets the plain message
                // dialog.
                if(message.notifyType == 2) {
                    success = showTaskRewardDialog(message);
                } else {
                    success = showMessageDialog(message);
                }
            }
            return success;
        }

        /**
         * 显示奖励对话框
         */
        private boolean showTaskRewardDialog(Notification2 message) {
            // Requires extend, because setReward reads extend.amount; without it the request
            // fails.
            if (message.extend != null) {
                TaskRewardDialog taskRewardDialog = new TaskRewardDialog(this);
                taskRewardDialog.setReward(message);
                ProgressUtils.show(taskRewardDialog, this);
                setCurrentDialog(taskRewardDialog);
                return true;
            }
            return false;
        }

        /**
         * 显示普通消息对话框
         */
        private boolean showMessageDialog(Notification2 message) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessage(message);
            messageDialog.show();
            setCurrentDialog(messageDialog);
            return true;
        }

        private boolean showRateDialog() {
            RateDialog rateDialog = new RateDialog(this);
            rateDialog.show();
            setCurrentDialog(rateDialog);
            return true;
        }

        private void exitMainActivity() {
            // EXIT is sent only when the tracker reports a live MainActivity, so no new
            // MainActivity is launched just to close it.
            ActivityTracker tracker = ActivityTracker.getInstance();
            if(tracker.hasActivity(MainActivity.class)) {
                final Intent intent = new Intent(this, MainActivity.class);
                intent.setAction("com.dratazo.cashreward.EXIT");
                startActivity(intent);
            }
        }

        private boolean showErrorFromIntent(Intent intent) {
            String message = intent.getStringExtra(KEY_DIALOG_DATA);
            if(TextUtils.isEmpty(message)) {
                // A missing or empty data extra falls back to the default account error text.
                message = getString(R.string.account_error_msg);
            }

            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(R.string.account_error_title);
            dialog.setMessage(message);
            dialog.setCancelable(true);
            dialog.setNegativeVisibility(View.GONE);
            dialog.setPositiveText(R.string.ok);
            // This listener replaces the activity's own one. Dismissing tries to exit
            // MainActivity and then finishes this activity, unless a newer dialog took over.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != currentDialog) {
                        return;
                    }
                    ActivityTracker tracker = ActivityTracker.getInstance();
                    if(tracker.hasActivity(MainActivity.class)) {
                        final Intent intent = new Intent(DialogActivity.this, MainActivity.class);
                        intent.setAction("com.dratazo.cashreward.EXIT");
                        startActivity(intent);
                    }
                    finish();
                }
            });
            dialog.show();
            setCurrentDialog(dialog);

            return true;
        }

        /**
         * Marks the prompt as shown, so later showFacebookDialog(context, false) calls stop
         * requesting it. The positive listener is attached after show().
         */
        public boolean showFacebookDialog() {
            CommonDialog messageDialog = new CommonDialog(this);
            messageDialog.setTitle(R.string.follow_facebook_title);
            messageDialog.setMessageRes(R.string.follow_facebook_message);
            messageDialog.setNegativeText(R.string.no_thanks);
            messageDialog.setPositiveText(R.string.yes);
            messageDialog.show();
            messageDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.facebook.com/sample.page/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
            // Uses the activity's listener, so dismissing this dialog finishes the activity.
            messageDialog.setOnDismissListener(this);
            setCurrentDialog(messageDialog);

            ScheduleStore store = new ScheduleStore(this);
            store.setFacebookPrompted(true);

            return true;
        }

        private boolean showVpnWarningDialog() {
            CommonDialog messageDialog = new CommonDialog(this);
            messageDialog.setTitle(R.string.warning);
            messageDialog.setMessageRes(R.string.vpn_error_app_start);
            // Not cancelable and with no negative button, so the OK button is the way out.
            messageDialog.setCancelable(false);
            messageDialog.setOnDismissListener(this);
            messageDialog.setNegativeVisibility(View.GONE);
            messageDialog.setPositiveText(R.string.button_ok);
            messageDialog.show();
            setCurrentDialog(messageDialog);
            return true;
        }

        private boolean showUpdateDialog() {
            CommonDialog messageDialog = new CommonDialog(this);
            // With no version info nothing is shown; the caller finishes the activity unless
            // another dialog is showing.
            final VersionInfo versionInfo = ShareDialog.getVersionInfo();
            if (versionInfo == null) {
                return false;
            } else {
                if(TextUtils.isEmpty(versionInfo.title)) {
                    messageDialog.setTitle(R.string.update_title);
                } else {
                    messageDialog.setTitle(versionInfo.title);
                }
                if(TextUtils.isEmpty(versionInfo.content)) {
                    messageDialog.setMessageRes(R.string.update_message);
                } else {
                    messageDialog.setMessage(versionInfo.content);
                }
                messageDialog.setCancelable(false);
                // For a forced update, auto-dismiss is off and the negative button, labelled exit,
                // sends EXIT to MainActivity. Otherwise auto-dismiss is on and the negative button
                // only logs a cancel.
                if (versionInfo.forceUpdate) {
                    messageDialog.setNegativeText(R.string.exit);
                    messageDialog.setAutoDismiss(false);
                    messageDialog.setPositiveText(R.string.update);
                } else {
                    messageDialog.setAutoDismiss(true);
                    messageDialog.setPositiveText(R.string.update_now);
                    messageDialog.setNegativeText(R.string.rate_next_time);
                }
                messageDialog.setOnDismissListener(this);
                messageDialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logUpdateClick();
                        // The download URL from the version info is handed to
                        // ShareDialogLauncher.openUpdate.
                        new ShareDialogLauncher(DialogActivity.this).openUpdate(versionInfo.downloadUrl);
                    }
                });
                messageDialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (versionInfo.forceUpdate) {
                            exitMainActivity();
                        } else {
                            Analytics.logUpdateCancel();
                        }
                    }
                });
                messageDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logUpdateCancel();
                    }
                });
                messageDialog.show();
                setCurrentDialog(messageDialog);
            }
            return true;
        }

        /**
         * A non-static inner class of DialogActivity, so onDismiss can pick it out by instanceof
         * and offer the share step afterwards.
         */
        public class TaskRewardDialog extends BaseDialog {
            private TextView coolView;
            private TextView valueView;
            private Notification2 reward;

            public TaskRewardDialog(Context context) {
                super(context, R.style.CustomNormalDialog);
                setContentView(R.layout.dialog_task_reward);
                setCancelable(false);
                initViews();
                setOnDismissListener(DialogActivity.this);
            }

            private void initViews() {
                coolView = (TextView) findViewById(R.id.cool_view);
                coolView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the notification read, then dismisses; the dismissal reaches
                        // DialogActivity.onDismiss.
                        BadgeCounter.getInstance().markRead(reward.id);
                        ProgressUtils.dismiss(TaskRewardDialog.this);
                    }
                });
                findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button dismisses without marking the notification read.
                        ProgressUtils.dismiss(TaskRewardDialog.this);
                    }
                });
                valueView = (TextView) findViewById(R.id.value);
            }

            @Override
            public boolean acceptIntent(Intent intent) {
                // Only a notifyType 2 payload replaces the shown reward. Anything else is refused,
                // so the data intent fails.
                Object parsed = JsonUtils.fromJson(Notification2.class, intent.getStringExtra(KEY_DIALOG_DATA));
                if(parsed instanceof Notification2) {
                    Notification2 notification = (Notification2) parsed;
                    if(notification != null && notification.notifyType == 2) {
                        setReward(notification);
                        return true;
                    }
                }
                return false;
            }

            public void setReward(Notification2 reward) {
                this.reward = reward;
                // Formats extend.amount into points_reward; for example, an amount of 50 is passed
                // as the Integer 50 to String.format.
                valueView.setText(String.format(getString(R.string.points_reward), Integer.valueOf(reward.extend.amount)));
            }

            @Override
            public void onBackPressed() {
                // With setCancelable(false) the default back handling does not cancel the dialog,
                // so this explicit dismiss is what closes it.
                ProgressUtils.dismiss(this);
                super.onBackPressed();
            }

        }

        private class MessageDialog extends BaseDialog {
            private Notification2 message;

            private TextView titleView;
            private TextView messageView;
            private TextView buttonView;

            public MessageDialog(Context context) {
                super(context, R.style.CustomNormalDialog);
                setContentView(R.layout.dialog_normal_message);
                setCancelable(false);
                initViews();
                setOnDismissListener(DialogActivity.this);
            }

            private void initViews() {
                titleView = (TextView) findViewById(R.id.title);
                messageView = (TextView) findViewById(R.id.message);

                buttonView = (TextView) findViewById(R.id.button);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyType 1 also opens MessageDetailActivity, with the message as JSON
                        // in "extra_message"; other types only close the dialog.
                        if(message != null && message.notifyType == 1) {
                            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                            intent.putExtra("extra_message", JsonUtils.toJson(message));
                            startActivity(intent);
                        }
                        // The message is marked read on every button tap, with or without the
                        // detail screen.
                        BadgeCounter.getInstance().markRead(message.id);
                        ProgressUtils.dismiss(MessageDialog.this);
                    }
                });
            }

            @Override
            public boolean acceptIntent(Intent intent) {
                // Unlike the reward dialog, this accepts any parsed Notification2, whatever its
                // notifyType.
                Object parsed = JsonUtils.fromJson(Notification2.class, intent.getStringExtra(KEY_DIALOG_DATA));
                if(parsed instanceof Notification2) {
                    Notification2 notification = (Notification2) parsed;
                    if(notification != null) {
                        setMessage(notification);
                        return true;
                    }
                }
                return false;
            }

            public void setMessage(Notification2 message) {
                this.message = message;
                titleView.setText(message.title);
                messageView.setText(message.content);
            }

            @Override
            public void onBackPressed() {
                ProgressUtils.dismiss(this);
                super.onBackPressed();
            }
        }

        private class RateDialog extends BaseDialog {
            private TextView rateButton;
            private TextView nextTimeButton;
            private TextView messageView;
            private TextView remindCheck;

            public RateDialog(Context context) {
                super(context, R.style.CustomNormalDialog);
                setContentView(R.layout.dialog_rate);
                setCancelable(false);
                initViews();
                setOnDismissListener(DialogActivity.this);
            }

            private void initViews() {
                rateButton = (TextView)findViewById(R.id.rate_button);
                // One launcher instance is shared by the rate, later and cancel listeners.
                final ShareDialogLauncher sharedLauncher = new ShareDialogLauncher(getContext());
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logRateClick();
                        sharedLauncher.setRated(true);
                        sharedLauncher.openRatePage();
                        // A selected check means "don't remind", so it is stored inverted. The
                        // rate, later, cancel and back paths all store the same inverted value.
                        sharedLauncher.setRemindEnabled(!remindCheck.isSelected());
                        ProgressUtils.dismiss(RateDialog.this);
                    }
                });

                messageView = (TextView) findViewById(R.id.message_view);
                messageView.setText(Html.fromHtml(getString(R.string.rate_message_1)));
                nextTimeButton = (TextView) findViewById(R.id.next_time_button);
                nextTimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logRateLater();
                        sharedLauncher.setRemindEnabled(!remindCheck.isSelected());
                        ProgressUtils.dismiss(RateDialog.this);
                    }
                });
                remindCheck = (TextView) findViewById(R.id.rate_remind_check);
                // Starts as the inverse of the stored flag; for example, remind enabled true shows
                // an unselected check.
                remindCheck.setSelected(!sharedLauncher.isRemindEnabled());
                remindCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles only the view state; the value is saved when the dialog closes.
                        boolean selected = !v.isSelected();
                        remindCheck.setSelected(selected);
                    }
                });
                findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logRateLater();
                        sharedLauncher.setRemindEnabled(!remindCheck.isSelected());
                        ProgressUtils.dismiss(RateDialog.this);
                    }
                });
            }

            @Override
            public void onBackPressed() {
                // Back saves the remind choice through a new launcher instance, then dismisses
                // explicitly because the dialog is not cancelable.
                new ShareDialogLauncher(getContext()).setRemindEnabled(!remindCheck.isSelected());
                ProgressUtils.dismiss(RateDialog.this);
                super.onBackPressed();
            }
        }
    }

    /**
     * Type values double as priorities: message 1 < schedule 2 < usage access 3 < facebook 4 <
     * rate 5 < update 6 < VPN 7 < error 1024. An error request can therefore replace any other
     * dialog, and nothing else can replace it.
     */
    private static final int TYPE_USAGE_ACCESS = 3;

    // 下面定义所有的事件类型
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_SCHEDULE = 2;
    private static final int TYPE_FACEBOOK = 4;
    private static final int TYPE_RATE = 5;
    private static final int TYPE_UPDATE = 6;
    private static final int TYPE_VPN = 7;
    private static final int TYPE_ERROR = 1024;

    // 决定了Activity中根据KEY_DIALOG_ACTION 和 KEY_DIALOG_TYPE的处理方法以及显示方式
    private static final String KEY_DIALOG_ACTION = "DialogActivity.KEY_DIALOG_ACTION";
    private static final String KEY_DIALOG_TYPE = "DialogActivity.KEY_DIALOG_TYPE";
    private static final String KEY_DIALOG_DATA = "DialogActivity.KEY_DIALOG_DATA";
    /**
     * Any other action value, and 0 is what new requests use, means "open a new dialog".
     */
    private static final int ACTION_DATA = 1;

    private static final DialogHelper instance = new DialogHelper();

    /**
     * The live DialogActivity, set in its onCreate and cleared at finish or destroy. canShowDialog
     * reads its private fields directly, which Java allows between nested classes.
     */
    private DialogActivity activity;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        return instance;
    }

    public void setActivity(DialogActivity activity) {
        this.activity = activity;
    }

    /**
     * 返回是否可以启动新对话框 <br/>
     * 已有DialogActivity时, 类型优先级不够则不能启动; 数据intent先交给当前同类型的对话框处理
     */
    private boolean canShowDialog(int type, boolean isDataIntent, Intent intent) {
        // A data request passes only when a showing dialog of the same type takes it.
        boolean success = !isDataIntent;
        // This early check runs in the caller's process state. With no activity registered, every
        // new dialog request passes and DialogActivity checks again.
        if (activity != null) {
            // Example: with the rate dialog (5) current, an update request (6) passes and a
            // message request (1) stops here without starting the activity.
            if (!activity.isPriorityAllowed(type)) {
                success = false;
            } else if (isDataIntent) {
                // A true result here makes startDialog send the intent too, and DialogActivity
                // repeats the same check when the intent arrives.
                if (type == activity.currentType && activity.currentDialog instanceof BaseDialog &&
                        activity.currentDialog.isShowing()) {
                    success = ((BaseDialog) activity.currentDialog).acceptIntent(intent);
                }
            }
        }
        return success;
    }

    private Intent createDialogIntent(Context context, int type, String data, boolean isDataIntent) {
        final Intent intent = new Intent(context, DialogActivity.class);
        // 0 marks a new-dialog request.
        intent.putExtra(KEY_DIALOG_ACTION, isDataIntent ? ACTION_DATA : 0);
        intent.putExtra(KEY_DIALOG_TYPE, type);
        // Empty data leaves the extra absent, so readers get null from getStringExtra.
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra(KEY_DIALOG_DATA, data);
        }
        // Needed because callers may pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private boolean startDialog(Context context, int type, String data, boolean isDataIntent) {
        boolean success = false;
        final Intent intent = createDialogIntent(context, type, data, isDataIntent);
        // The intent is built before the check because acceptIntent reads its data extra.
        if(canShowDialog(type, isDataIntent, intent)) {
            success = true;
            context.startActivity(intent);
        }
        return success;
    }

    public void showMessage(Context context, Notification2 message) {
        if(message != null && context != null) {
            // Reward messages without extend are dropped here, matching what showTaskRewardDialog
            // requires.
            if(message.notifyType == 2 && message.extend == null) {
                return;
            }
            startDialog(context, TYPE_MESSAGE, JsonUtils.toJson(message), false);
        }
    }

    public boolean showPaymentDialog(Context context, TaskProgress progress, boolean isDataIntent) {
        if(context != null && progress != null) {
            if(progress.list != null) {
                // The only request type that callers can send as a data intent. The shown flag is
                // stored when the request passes the pre-check, not after the dialog actually
                // appears.
                boolean success = startDialog(context, TYPE_SCHEDULE, JsonUtils.toJson(progress), isDataIntent);
                if(success) {
                    new ScheduleStore(context).setScheduleDialogShown(true);
                }
                return success;
            }
        }
        return false;
    }

    public void showUsageAccessDialog(Context context) {
        if(context != null) {
            ScheduleStore scheduleStore = new ScheduleStore(context);
            // Also checked in DialogActivity; this check avoids starting the activity when access
            // is already granted.
            if(!scheduleStore.isUsageAccessGranted()) {
                startDialog(context, TYPE_USAGE_ACCESS, null, false);
            }
        }

    }

    public void showRateDialog(Context context) {
        if(context != null) {
            startDialog(context, TYPE_RATE, null, false);
        }
    }

    public void showUpdateDialog(Context context) {
        if(context != null) {
            startDialog(context, TYPE_UPDATE, null, false);
        }
    }

    public void showErrorDialog(Context context, String message) {
        if(context != null) {
            // An empty message sends no request at all, so the activity's fallback text is not
            // reached from here.
            if(!TextUtils.isEmpty(message)) {
                startDialog(context, TYPE_ERROR, message, false);
            }
        }
    }

    public void showFacebookDialog(Context context, boolean isInForceUpdate) {
        if(context != null) {
            ScheduleStore store = new ScheduleStore(context);
            // A forced update requests the dialog even if the prompt was already shown.
            if (isInForceUpdate || !store.isFacebookPrompted()) {
                startDialog(context, TYPE_FACEBOOK, null, false);
            }
        }
    }

    public void showVpnWarningDialog(Context context) {
        if(context != null) {
            startDialog(context, TYPE_VPN, null, false);
        }
    }

}
