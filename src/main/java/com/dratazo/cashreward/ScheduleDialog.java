/*
 * Renders a task list into a plain ViewGroup inside a dialog, rebuilding every row on each
 * setScheduleList call instead of using an adapter. A row click hands that task's command to
 * UrlOpener and closes the dialog. The close mark only dismisses it.
 */
package com.dratazo.cashreward;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.common.util.UrlOpener;
import com.dratazo.model.TaskItem;

import java.util.List;

/**
 * Newbie task list: one row per TaskItem (title, reward, "Done" once its status is not 0).
 * Tapping a row runs its command and closes the dialog.
 */
public class ScheduleDialog extends Dialog {

    private ViewGroup listLayout;

    public ScheduleDialog(Context context) {
        super(context, R.style.CustomNormalDialog);
        setContentView(R.layout.dialog_schedule);
        listLayout = (ViewGroup) findViewById(R.id.schedule_list);
        findViewById(R.id.schedule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setScheduleList(List<TaskItem> items) {
        // Clearing first lets the list be set again without duplicating rows; an empty list leaves
        // no rows.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final TaskItem item : items) {
            // Inflating against the list with attachToRoot false gives the row layout params from
            // its parent; addView attaches it below.
            View row = inflater.inflate(R.layout.item_schedule_task, listLayout, false);
            ((TextView) row.findViewById(R.id.schedule_task_title)).setText(item.title);
            ((TextView) row.findViewById(R.id.schedule_task_reward)).setText("+" + item.reward);
            // Status 0 keeps the layout's own status text; any other value, e.g. 1 or 2, shows the
            // done string.
            if (item.status != 0) {
                ((TextView) row.findViewById(R.id.schedule_task_status)).setText(R.string.schedule_task_done);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener holds its own final item, so every row runs its own command.
                    UrlOpener.handleCommand(getContext(), item.command);
                    dismiss();
                }
            });
            listLayout.addView(row);
        }
    }
}
