/*
 * Shows a three-choice dialog for picking an avatar source: the take and choose buttons call the
 * matching AvatarDialogListener method, if one is set, and then dismiss, while cancel only
 * dismisses. The listener is read at click time, so it may be set before or after show.
 */
package com.dratazo.cashreward.avatar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.moneyreward.fun.R;
import com.dratazo.common.util.ProgressUtils;

public class AvatarDialog extends Dialog {

    private View takeView;
    private View chooseView;
    private View cancelView;

    private AvatarDialogListener listener;

    public AvatarDialog(Context context) {
        super(context, R.style.CustomNormalDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_avatar);

        Window window = this.getWindow();
        // Applied after the content is set so the dialog spans the full screen width and wraps its
        // height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Runs after setContentView, since findViewById needs the inflated layout.
        bindViews();
    }

    public void setListener(AvatarDialogListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        takeView = findViewById(R.id.take);
        takeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onTake();
                }
                ProgressUtils.dismiss(AvatarDialog.this);
            }
        });

        chooseView = findViewById(R.id.choose);
        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onChoose();
                }
                ProgressUtils.dismiss(AvatarDialog.this);
            }
        });

        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressUtils.dismiss(AvatarDialog.this);
            }
        });
    }

    public interface AvatarDialogListener {
        public void onTake();

        public void onChoose();
    }
}
