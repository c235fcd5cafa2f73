/*
 * Lists a program's steps and lets the user send completed step forms by email. The program and
 * participation id arrive in the arguments; once the view exists it fetches the participation and
 * fills the adapter with the steps plus the participation's form results, or the steps alone if
 * the fetch fails. Tapping a step opens ProgramStepFragment on the back stack. The share menu item
 * toggles row checkboxes and the send panel, and the send button issues one request per checked
 * step and target, counting them in sentResults so the loading indicator clears when the last one
 * finishes.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.entity.program.Step;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.ProgramParticipationRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramSendFormResultsToUserRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ProgramAllStepsFragment extends BaseGadgetFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Program mProgramDetails;
    private ProgramStepsAdapter mStepsAdapter;

    private FrameLayout flSendResultsContainer;
    private ListView lvSteps;

    private CheckBox chbSendResults;
    private MaterialEditText etSendEmail;
    private Button btnSendOnEmail;

    /**
     * Stays null until the fetch succeeds; until then sending is skipped and step screens receive
     * null.
     */
    private Participation mParticipation;

    private long participationId;

    /**
     * The values are written into the caller's Bundle, which then becomes the arguments; onCreate
     * reads them back under the same keys.
     */
    public static ProgramAllStepsFragment newInstance(Bundle arguments, long participationId, Program program) {
        arguments.putParcelable("program_arg", program);
        arguments.putLong("program_participation_id_arg", participationId);
        ProgramAllStepsFragment programAllStepsFragment = new ProgramAllStepsFragment();
        programAllStepsFragment.setArguments(arguments);

        return programAllStepsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mProgramDetails = getArguments().getParcelable("program_arg");
        participationId = getArguments().getLong("program_participation_id_arg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_program_show_steps, container, false);

        flSendResultsContainer = (FrameLayout) view.findViewById(R.id.flContainer);
        lvSteps = (ListView) view.findViewById(R.id.lvSteps);
        mStepsAdapter = new ProgramStepsAdapter(getActivity());
        lvSteps.setAdapter(mStepsAdapter);
        lvSteps.setOnItemClickListener(this);

        chbSendResults = (CheckBox) view.findViewById(R.id.chbSendResults);
        etSendEmail = (MaterialEditText) view.findViewById(R.id.etSendEmail);

        btnSendOnEmail = (Button) view.findViewById(R.id.btnSendOnEmail);
        btnSendOnEmail.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchParticipation();
    }

    private void fetchParticipation() {
        setLoadingEnabled(true);
        getSpiceManager().execute(new ProgramParticipationRequest(getActivity(), getGadgetId(), participationId), new RequestListener<Participation>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                setLoadingEnabled(false);
                // On failure the steps are still shown, with null passed as the form results.
                mStepsAdapter.setData(mProgramDetails.steps, null);
            }

            @Override
            public void onRequestSuccess(Participation participation) {
                setLoadingEnabled(false);
                mParticipation = participation;
                mStepsAdapter.setData(mProgramDetails.steps, participation.formResults);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Step step = mStepsAdapter.getItem(position);
        // The same arguments bundle is passed on, so the step screen also receives the program and
        // participation id.
        ProgramStepFragment programStepFragment = ProgramStepFragment.newInstance(getArguments(), step, mParticipation);
        // Added to the back stack so Back returns to this list.
        getFragmentManager().beginTransaction().replace(R.id.container, programStepFragment).addToBackStack(null).commit();
    }

    //Send form onClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendOnEmail:
                processSendForm();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.program_all_steps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result;

        switch (itemId) {
            case R.id.menu_item_share:
                switchSendResultVisibility();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * invalidateViews redraws the rows already on screen so they pick up the new checkbox state;
     * the send panel is visible exactly when the checkboxes are shown.
     */
    private void switchSendResultVisibility() {
        mStepsAdapter.setHideCheckboxes(!mStepsAdapter.isHideCheckboxes());
        lvSteps.invalidateViews();
        if (mStepsAdapter.isHideCheckboxes()) {
            flSendResultsContainer.setVisibility(View.GONE);
        } else {
            flSendResultsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each checked step gets up to two requests: one with a null email when chbSendResults is
     * ticked, and one to the typed address when it is non-empty; for example two checked steps
     * with both options give four requests and sentResults ends at 4.
     */
    private void processSendForm() {
        sentResults = 0;
        int checkedCounter = mStepsAdapter.getCount();
        if (checkedCounter > 0) {
            for (int i = 0; i < mStepsAdapter.getCount(); i++) {
                Step step = mStepsAdapter.getItem(i);
                if (step.checked) {
                    if (chbSendResults.isChecked()) {
                        sendFormResultsToUser(null, step.id);
                    }

                    String sendEmail = etSendEmail.getText().toString();
                    if (!TextUtils.isEmpty(sendEmail)) {
                        sendFormResultsToUser(sendEmail, step.id);
                    }
                }
            }
        }
    }

    /**
     * This screen uses no cursor loader, so creation returns null and load results are ignored.
     */
    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    }

    /**
     * Number of send requests still in flight; the loading indicator stays on while it is above
     * zero.
     */
    private int sentResults = 0;

    /**
     * Called once per finished request; the indicator is hidden when the count reaches zero.
     */
    private void checkLoadingDialogState() {
        sentResults--;
        if (sentResults == 0) {
            setLoadingEnabled(false);
        }
    }

    private void sendFormResultsToUser(String email, long stepId) {
        // Without a participation nothing is sent and the counter is not touched.
        if (mParticipation == null) {
            return;
        }
        setLoadingEnabled(true);
        // Counted before the request starts, and each of the three outcomes below decrements it
        // once, so the count stays balanced.
        sentResults++;
        getSpiceManager().execute(new ProgramSendFormResultsToUserRequest(getActivity(), getGadgetId(), mParticipation.id, stepId, email),
                new AppSpiceManager.ErrorRequestListener<Void>() {

                    @Override
                    public void onRequestFailure(int id, ErrorResponse errorResponse) {
                        checkLoadingDialogState();
                        // A toast appears only when the error body carries an error object; other
                        // failures just end the loading state.
                        if(errorResponse != null && errorResponse.error != null){
                            Toaster.showError(getActivity(), errorResponse.error.message);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Void aVoid) {
                        checkLoadingDialogState();
                    }

                    @Override
                    public void onNoNetwork() {
                        checkLoadingDialogState();
                    }
                });
    }
}
