/*
 * Shows a dialog for creating, editing, viewing or removing one calendar reminder that belongs to
 * a gadget. newInstance stores an optional existing reminder and the gadget id as arguments.
 * onCreateView binds the views, fills the spinners and validator, then checkArguments prefills the
 * form and chooses the mode. onClick routes clicks: date fields open a date-then-time picker, send
 * validates and either returns the data to the target fragment or posts it to the server, and
 * remove deletes it. Successful sends and removals call the target fragment's onActivityResult
 * with request code 11, then dismiss.
 */
package com.lannoren.appmakerstorenative.gadgets.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.CalendarCreateOrEditDataRequest;
import com.lannoren.appmakerstorenative.data.network.request.CalendarRemoveDataRequest;
import com.lannoren.appmakerstorenative.utils.CalendarUtils;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A caller must set a target fragment before showing this dialog, because every success path calls
 * getTargetFragment().onActivityResult with no null check.
 */
public class CreateCalendarDataDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "CreateCalendarDialog";
    public static final String CALENDAR_DATA_ARG = "calendar_data_arg";
    public static final String GADGET_ID_ARG = "gadget_id_arg";

    /**
     * Filled from the arguments in checkArguments; it stays 0 when the fragment was created
     * without arguments.
     */
    private long gadgetId;
    /**
     * Null means a new reminder is being created. A non-null value switches the form to edit,
     * program or read-only mode, and its id is reused for edits and removal.
     */
    private CalendarDataModel.CalendarData bundleCalendarData;

    private MaterialEditTextMassValidator mValidator;
    private LinearLayout llRootContainer;
    private MaterialEditText etTitle,
            etAlertText,
            etStartAt,
            etEndAt,
            etRepeatEndAt;
    private Spinner spinnerRemindBefore,
            spinnerRepeatOffset;
    private CheckBox chbNotifyByEmail,
            chbNotifyByPush;
    private Button btnCancel,
            btnSend,
            btnRemove;

    /**
     * Stays null unless the reminder was opened from a program. Holds milliseconds: startAt
     * seconds times 1000.
     */
    private Long minDate;


    private CalendarSpinnerAdapter
            remindBeforeAdapter,
            repeatOffsetAdapter;

    /**
     * calendarData may be null to open a blank create form. The gadget id is always stored, so
     * checkArguments still sees a non-empty bundle.
     */
    public static CreateCalendarDataDialogFragment newInstance(CalendarDataModel.CalendarData calendarData, long gadgetId) {
        Bundle args = new Bundle();
        args.putParcelable(CALENDAR_DATA_ARG, calendarData);
        args.putLong(GADGET_ID_ARG, gadgetId);
        CreateCalendarDataDialogFragment fragment = new CreateCalendarDataDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_create_data_dialog, container, false);
        // Starts with the create title; checkArguments may replace it with the edit or view title.
        getDialog().setTitle(R.string.calendar_create_reminder_alert);

        llRootContainer = (LinearLayout)v.findViewById(R.id.llRootContainer);
        etTitle = (MaterialEditText)v.findViewById(R.id.etTitle);
        etAlertText = (MaterialEditText)v.findViewById(R.id.etAlertText);
        etStartAt = (MaterialEditText)v.findViewById(R.id.etStartAt);
        etEndAt = (MaterialEditText)v.findViewById(R.id.etEndAt);
        etRepeatEndAt = (MaterialEditText)v.findViewById(R.id.etRepeatEndAt);

        etStartAt.setOnClickListener(this);
        etEndAt.setOnClickListener(this);
        etRepeatEndAt.setOnClickListener(this);

        spinnerRemindBefore = (Spinner)v.findViewById(R.id.spinnerRemindBefore);
        spinnerRepeatOffset = (Spinner)v.findViewById(R.id.spinnerRepeatOffset);

        btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnSend = (Button)v.findViewById(R.id.btnSend);
        btnRemove = (Button)v.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        chbNotifyByEmail = (CheckBox)v.findViewById(R.id.chbNotifyByEmail);
        chbNotifyByPush = (CheckBox)v.findViewById(R.id.chbNotifyByPush);

        // Spinners and validator must exist before checkArguments, which selects spinner positions
        // through the adapters.
        prepareSpinners();
        prepareValidator();

        checkArguments();
        return v;
    }

    /**
     * Runs only with non-empty arguments. Prefills the form from bundleCalendarData and decides
     * which buttons and fields stay usable. The title may change twice: edit first, then view when
     * the reminder is linked.
     */
    private void checkArguments() {
        if(getArguments() != null && getArguments().size() > 0) {
            gadgetId = getArguments().getLong(GADGET_ID_ARG);
            bundleCalendarData = getArguments().getParcelable(CALENDAR_DATA_ARG);
            if(bundleCalendarData != null) {
                getDialog().setTitle(R.string.calendar_edit_reminder_alert);
                etTitle.setText(bundleCalendarData.title);
                etAlertText.setText(bundleCalendarData.alertText);

                String startAt = bundleCalendarData.startAt;
                String duration = bundleCalendarData.duration;
                etStartAt.setText(CalendarUtils.secondsToStringDate(startAt));
                if(!TextUtils.isEmpty(startAt)) {
                    // startAt and duration hold seconds as numeric strings, so the end time is
                    // their sum. For example, 1000 plus a duration of 3600 gives 4600, which is
                    // then formatted for etEndAt. A non-numeric string throws
                    // NumberFormatException here.
                    long startAtValue = Long.parseLong(startAt);
                    if(!TextUtils.isEmpty(duration)) {
                        long durationValue = Long.parseLong(duration);
                        long endAtValue = startAtValue + durationValue;
                        etEndAt.setText(CalendarUtils.secondsToStringDate(String.valueOf(endAtValue)));
                    }
                }
                etRepeatEndAt.setText(CalendarUtils.secondsToStringDate(bundleCalendarData.repeatEndAt));

                chbNotifyByEmail.setChecked(bundleCalendarData.notifyByEmail);
                chbNotifyByPush.setChecked(bundleCalendarData.notifyByPush);

                // The adapters map a stored seconds value back to its row, so the spinners show
                // the saved choices.
                spinnerRemindBefore.setSelection(remindBeforeAdapter.getPositionBySecondsValue(bundleCalendarData.remindBefore));
                spinnerRepeatOffset.setSelection(repeatOffsetAdapter.getPositionBySecondsValue(bundleCalendarData.repeatOffset));

                // In program mode, the remove button stays hidden and minDate limits the date
                // picker. Outside program mode, removal is offered only for reminders not linked
                // to something else.
                if(bundleCalendarData.isOpenedFromProgram) {
                    minDate = Long.parseLong(bundleCalendarData.startAt) * 1000;
                } else {
                    if(bundleCalendarData.calendarLinkedTo == null) {
                        btnRemove.setVisibility(View.VISIBLE);
                    }
                }

                // Linked reminders are view-only: every input is disabled and the send button is
                // removed, so no request can be made from this dialog.
                if(bundleCalendarData.calendarLinkedTo != null) {
                    getDialog().setTitle(R.string.calendar_view_reminder_alert);
                    etEndAt.setEnabled(false);
                    etRepeatEndAt.setEnabled(false);
                    etStartAt.setEnabled(false);
                    etTitle.setEnabled(false);
                    etAlertText.setEnabled(false);
                    etStartAt.setEnabled(false);
                    spinnerRemindBefore.setEnabled(false);
                    spinnerRepeatOffset.setEnabled(false);
                    chbNotifyByEmail.setEnabled(false);
                    chbNotifyByPush.setEnabled(false);
                    btnSend.setVisibility(View.GONE);
                }
            }
        }
    }

    private void prepareSpinners() {
        remindBeforeAdapter = new CalendarSpinnerAdapter(getActivity());
        remindBeforeAdapter.setData(R.array.spinner_remind_before_values);
        spinnerRemindBefore.setAdapter(remindBeforeAdapter);

        repeatOffsetAdapter = new CalendarSpinnerAdapter(getActivity());
        repeatOffsetAdapter.setData(R.array.spinner_repeat_values);
        spinnerRepeatOffset.setAdapter(repeatOffsetAdapter);
    }

    @Override
    public void onClick(View v) {
        // All three date fields share one picker flow. Each click creates a new
        // DateTimePickerDialog bound to the clicked field, so its result goes only into that
        // field.
        switch (v.getId()) {
            case R.id.etStartAt:
            case R.id.etEndAt:
            case R.id.etRepeatEndAt:
                new DateTimePickerDialog((MaterialEditText) v).show();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSend:
                validateAndSend();
                break;
            case R.id.btnRemove:
                removeReminder();
                break;
        }
    }

    /**
     * Reachable only when btnRemove was made visible, which requires a non-null
     * bundleCalendarData, so reading its id is safe on this path. Buttons stay disabled while the
     * request runs and are re-enabled only on failure.
     */
    private void removeReminder() {
        setButtonsEnabled(false);
        getSpiceManager().execute(new CalendarRemoveDataRequest(getActivity(), gadgetId,
                bundleCalendarData.id), new RequestListener<Void>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                setButtonsEnabled(true);
            }

            @Override
            public void onRequestSuccess(Void aVoid) {
                // Passes null data, unlike sendResultsToForm, which attaches the reminder as an
                // extra.
                getTargetFragment().onActivityResult(11, Activity.RESULT_OK, null);
                dismiss();
            }
        });
    }

    private void prepareValidator() {
        mValidator = new MaterialEditTextMassValidator();

        // One shared EmptyValidator marks the alert text and both start and end dates as required.
        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        mValidator.add(etAlertText, emptyValidator);
        mValidator.add(etStartAt, emptyValidator);
        mValidator.add(etEndAt, emptyValidator);
        // Registered with no EmptyValidator, unlike the three fields above.
        mValidator.add(etRepeatEndAt);
    }

    /**
     * Reads the seconds values of the selected spinner rows, computes the duration in seconds from
     * the two date fields, and validates. The result then goes either back to the target fragment
     * or to the server.
     */
    private void validateAndSend() {
        final String
                repeatOffset = repeatOffsetAdapter.getItem(spinnerRepeatOffset.getSelectedItemPosition()).seconds,
                remindBefore = remindBeforeAdapter.getItem(spinnerRemindBefore.getSelectedItemPosition()).seconds;

        int duration = 0;

        Date
                startAtDate = CalendarUtils.parseStringDate(etStartAt.getText().toString()),
                endAtDate = CalendarUtils.parseStringDate(etEndAt.getText().toString());

        if(startAtDate != null && endAtDate != null) {
            // The millisecond difference is divided by 1000. For example, a start of 10:00 and an
            // end of 11:30 give 5,400,000 ms, which is 5400 seconds. If either date fails to
            // parse, the duration stays 0.
            duration =(int)((endAtDate.getTime() - startAtDate.getTime()) / 1000);
        }

        // Clears errors left by an earlier negative duration, so only the current attempt can mark
        // these fields.
        etStartAt.setError(null);
        etEndAt.setError(null);

        Date repeatEndAtDate = CalendarUtils.parseStringDate(etRepeatEndAt.getText().toString());

        // A negative duration (end before start) fails even when every field is filled in.
        if(mValidator.validate() && duration >= 0) {

            // Program mode makes no network call. It hands back the reminder with dates as seconds
            // strings, while the server branch below sends UTC date strings instead.
            if(bundleCalendarData != null && bundleCalendarData.isOpenedFromProgram) {
                CalendarDataModel.CalendarData calendarDataToFragment = new CalendarDataModel.CalendarData(
                        etTitle.getText().toString(),
                        etAlertText.getText().toString(),
                        CalendarUtils.dateToStringSeconds(startAtDate),
                        repeatOffset,
                        CalendarUtils.dateToStringSeconds(repeatEndAtDate),
                        chbNotifyByEmail.isChecked(),
                        chbNotifyByPush.isChecked(),
                        remindBefore,
                        String.valueOf(duration)
                );
                sendResultsToForm(calendarDataToFragment);
            } else {
                // Disabled before the request to block a second submit; re-enabled on failure or
                // when there is no network.
                setButtonsEnabled(false);

                CalendarDataModel.CalendarData calendarData = new CalendarDataModel.CalendarData(
                                etTitle.getText().toString(),
                                etAlertText.getText().toString(),
                                CalendarUtils.dateToUTCStringDate(startAtDate),
                                repeatOffset,
                                CalendarUtils.dateToUTCStringDate(repeatEndAtDate),
                                chbNotifyByEmail.isChecked(),
                                chbNotifyByPush.isChecked(),
                        remindBefore,
                        String.valueOf(duration)
                );
                // Copying the id and passing bundleCalendarData != null as the edit flag turns the
                // same request into an update of the existing reminder.
                if(bundleCalendarData != null)
                    calendarData.id = bundleCalendarData.id;

                // Reads the same argument as the gadgetId field; this local shadows the field
                // inside this branch.
                long gadgetId = getArguments().getLong(CreateCalendarDataDialogFragment.GADGET_ID_ARG);
                getSpiceManager().execute(new CalendarCreateOrEditDataRequest(getActivity(), gadgetId, calendarData, bundleCalendarData != null), new AppSpiceManager.ErrorRequestListener<CalendarDataModel.CalendarData>() {
                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        setButtonsEnabled(true);
                        try {
                            // The empty-string prefix turns a null message into the text "null".
                            // If errorResponse or its error is null, the NullPointerException is
                            // swallowed and no toast appears.
                            Toaster.showLong(getView(), "" + errorResponse.error.message);
                        } catch (NullPointerException ignored) {
                        }
                    }

                    @Override
                    public void onRequestSuccess(CalendarDataModel.CalendarData response) {
                        getTargetFragment().onActivityResult(11, Activity.RESULT_OK, null);
                        dismiss();
                    }

                    @Override
                    public void onNoNetwork() {
                        setButtonsEnabled(true);
                    }
                });
            }
        } else {
            // Empty error strings mark both date fields without adding extra text; the toast
            // explains the problem.
            if(duration < 0) {
                etStartAt.setError("");
                etEndAt.setError("");
            }
            Toaster.showLong(getView(), R.string.please_fix_errors_and_try_again);
        }
    }

    /**
     * Returns the reminder to the target fragment as a parcelable extra under CALENDAR_DATA_ARG,
     * using request code 11.
     */
    private void sendResultsToForm(CalendarDataModel.CalendarData calendarData) {
        Intent data = new Intent();
        data.putExtra(CALENDAR_DATA_ARG, calendarData);
        getTargetFragment().onActivityResult(11, Activity.RESULT_OK, data);
        dismiss();
    }

    /**
     * Send and remove are always toggled together, so neither can start a request while another is
     * running.
     */
    private void setButtonsEnabled(boolean b) {
        if(b) {
            btnRemove.setEnabled(true);
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
            btnRemove.setEnabled(false);
        }
    }

    /**
     * Chains a date picker into a time picker for one field. The chosen date waits in fields until
     * the time arrives, and cancelling either dialog clears the field.
     */
    private class DateTimePickerDialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {
        private MaterialEditText materialEditText;

        public DateTimePickerDialog(MaterialEditText materialEditText) {
            this.materialEditText = materialEditText;
        }

        private void show() {
            // Both pickers open at the current date and time, not at the value already in the
            // field.
            Calendar c = Calendar.getInstance();
            Date currentDate = new Date();
            c.setTime(currentDate);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnCancelListener(this);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The limit applies only when minDate is earlier than now. For example, a program that
            // started five days ago blocks those earlier days, while a start in the future sets no
            // limit.
            if(minDate != null && minDate < currentDate.getTime())
//              Dates before the program's start can't be picked
                datePicker.setMinDate(minDate);
            datePickerDialog.show();
        }

        /**
         * Set by onDateSet and read by onTimeSet; they hold meaningful values only after a date
         * has been picked.
         */
        private int year, monthOfYear, dayOfMonth;
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The time picker opens only when the date picker view is still shown; otherwise the
            // callback does nothing.
            if(view.isShown()) {
                this.year = year;
                this.monthOfYear = monthOfYear;
                this.dayOfMonth = dayOfMonth;
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.setOnCancelListener(this);
                timePickerDialog.show();
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar c = Calendar.getInstance();
            // DatePicker reports a zero-based month, as Calendar.MONTH expects, so it passes
            // straight through. Seconds are fixed at 0, so picking 2 March at 14:05 writes
            // 14:05:00.
            c.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            materialEditText.setText(sdf.format(c.getTime()));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling either the date or the time step empties the field, so an unfinished pick
            // leaves no value, and the empty check catches required fields.
            materialEditText.setText("");
        }
    }
}
