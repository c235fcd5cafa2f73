/*
 * Supplies list rows for program steps, pairing each step by id with the first form result whose
 * stepId matches. setData replaces both lists and refreshes the list. getView picks the row
 * background and description from that result's state: no result, started only, or finished. When
 * checkboxes are not hidden and the result has values, getView also shows a checkbox whose state
 * is written back into step.checked. setHideCheckboxes toggles that checkbox for every row and
 * refreshes, and rows reuse inflated views through a ViewHolder kept in each view's tag.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.FormResult;
import com.lannoren.appmakerstorenative.data.entity.program.Step;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProgramStepsAdapter extends BaseAdapter {
    private static final int COLOR_FINISHED = 0xffe8ffe8;
    private static final int COLOR_IN_PROGRESS = 0xffcce8ff;
    private static final int COLOR_NOT_STARTED = 0xffffe6cc;
    private Context context;
    private List<Step> data;
    private List<FormResult> formResults;
    /**
     * Checkboxes start hidden; getView shows one only when this is false and the step's form
     * result has non-empty values.
     */
    private boolean hideCheckboxes = true;

    public ProgramStepsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are held by reference, so the caller's step objects also receive the checkbox
     * state written by the listener in getView.
     */
    public void setData(List<Step> steps, List<FormResult> formResults) {
        this.data = steps;
        this.formResults = formResults;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are zero rows until setData supplies a non-null steps list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Step getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The step's own id doubles as the row id.
        return data.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when none is offered for recycling; a recycled row already
        // carries its ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_item_program_step, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Step step = getItem(position);

        viewHolder.tvTitle.setText(step.title);

        // Only the first result in formResults with this step id counts.
        final FormResult formResult = getFormResult(step.id);
        if (formResult != null) {
            Long startedAt = formResult.startedAt;
            Long finishedAt = formResult.finishedAt;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            // Stored times are multiplied by 1000 before building the Date, so a stored 1000
            // becomes 1,000,000 ms since the epoch.
            Date startDate = new Date(startedAt * 1000);
            String dateStringStarted = sdf.format(startDate);

            // The presence of finishedAt is what separates a finished step from one still in
            // progress.
            if (finishedAt != null) {// finished
                viewHolder.llContainer.setBackgroundColor(COLOR_FINISHED);
                Date finishDate = new Date(finishedAt * 1000);
                String dateStringFinished = sdf.format(finishDate);
                viewHolder.tvDescription.setText(dateStringStarted + " - " + dateStringFinished);
            } else {//started
                viewHolder.llContainer.setBackgroundColor(COLOR_IN_PROGRESS);
                viewHolder.tvDescription.setText(String.format(context.getString(R.string.program_begin), dateStringStarted));
            }
        } else {
            viewHolder.llContainer.setBackgroundColor(COLOR_NOT_STARTED);
            viewHolder.tvDescription.setText(R.string.program_step_not_started);
        }

        if (!hideCheckboxes && formResult != null && formResult.values != null && !formResult.values.isEmpty()) {
            viewHolder.chbSendOption.setVisibility(View.VISIBLE);
            // The old listener is detached before setChecked, so restoring a recycled row's state
            // cannot write into the step that was previously bound to it.
            viewHolder.chbSendOption.setOnCheckedChangeListener(null);
            viewHolder.chbSendOption.setChecked(step.checked);
            viewHolder.chbSendOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    step.checked = isChecked;
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden checkbox takes no space in the row.
            viewHolder.chbSendOption.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * This is a linear search, and it returns null when formResults is unset or when no result
     * carries this stepId.
     */
    private FormResult getFormResult(long stepId) {
        if (formResults != null)
            for (FormResult formResult : formResults)
                if (formResult.stepId == stepId)
                    return formResult;
        return null;
    }

    public boolean isHideCheckboxes() {
        return hideCheckboxes;
    }

    public void setHideCheckboxes(boolean hideCheckboxes) {
        this.hideCheckboxes = hideCheckboxes;
        // The refresh makes every visible row re-evaluate whether its checkbox is shown.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    public static class ViewHolder {
        private CheckBox chbSendOption;
        private TextView tvTitle;
        private TextView tvDescription;
        private LinearLayout llContainer;

        public ViewHolder(View view) {
            chbSendOption = (CheckBox) view.findViewById(R.id.chbSendOption);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            llContainer = (LinearLayout) view.findViewById(R.id.llRootContainer);
        }
    }
}
