/*
 * Every network call goes through the spice manager, with listeners that turn the loading
 * indicator off on success, failure and no network alike. In list mode, mPrograms stays aligned
 * index-for-index with the adapter's titles, so a row position picks its Program. A lookup by code
 * carries the typed code into the details instance, which sends it on when the programme is
 * started. In details mode the Program sits in a field that is updated in place once a
 * participation exists.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ProgramDetailsByCodeRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramDetailsRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramListRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramNextStepRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the program gadget: the list of all or "my" programmes and an access-code box.
 * A chosen programme is shown by another instance of this fragment (details mode, program in the arguments),
 * whose Start/Continue button opens the steps.
 */
public class ProgramMainFragment extends BaseGadgetFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Whether PROGRAM_ARG holds a Program decides the mode. CODE_ARG stays null unless the details
     * were opened by code.
     */
    private static final String PROGRAM_ARG = "program_main_program_arg";
    private static final String CODE_ARG = "program_main_code_arg";

    private Program mProgram;
    private String mCode;
    /**
     * Parallel to mProgramsAdapter: row i of the list is mPrograms.get(i).
     */
    private List<Program> mPrograms = new ArrayList<>();
    private ArrayAdapter<String> mProgramsAdapter;
    /**
     * Only created in details mode, so the null checks in onResume and onPause skip it in list
     * mode.
     */
    private Clock mClock;

    /**
     * chbMyPrograms and etCode exist only in list mode and btnStart only in details mode. Each
     * stays null in the other mode.
     */
    private CheckBox chbMyPrograms;
    private EditText etCode;
    private Button btnStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required. A fragment created without a bundle throws here.
        mProgram = getArguments().getParcelable(PROGRAM_ARG);
        mCode = getArguments().getString(CODE_ARG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_program_main, container, false);
        View llList = view.findViewById(R.id.llList);
        View svDetails = view.findViewById(R.id.svDetails);
        if (mProgram == null) {
            svDetails.setVisibility(View.GONE);
            chbMyPrograms = (CheckBox) view.findViewById(R.id.chbMyPrograms);
            chbMyPrograms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle reloads the list from the server with the new filter.
                    loadPrograms();
                }
            });
            etCode = (EditText) view.findViewById(R.id.etCode);
            view.findViewById(R.id.btnCode).setOnClickListener(this);
            ListView lvPrograms = (ListView) view.findViewById(R.id.lvPrograms);
            mProgramsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            lvPrograms.setAdapter(mProgramsAdapter);
            lvPrograms.setOnItemClickListener(this);
        } else {
            llList.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(mProgram.title);
            mClock = new Clock((TextView) view.findViewById(R.id.tvClock));
            CustomWebView cstvDescription = (CustomWebView) view.findViewById(R.id.cstvDescription);
            if (TextUtils.isEmpty(mProgram.description)) {
                cstvDescription.setVisibility(View.GONE);
            } else {
                cstvDescription.loadData(mProgram.description);
            }
            // The photo is optional. Without an original URL the icon keeps its layout default.
            if (mProgram.photo != null && !TextUtils.isEmpty(mProgram.photo.getOriginal())) {
                Glide.with(this).load(mProgram.photo.getOriginal()).into((ImageView) view.findViewById(R.id.ivIcon));
            }
            btnStart = (Button) view.findViewById(R.id.btnStart);
            btnStart.setOnClickListener(this);
            // The label follows participationId each time the view is created.
            updateStartButton();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mProgram == null) {
            loadPrograms();
        } else if (savedInstanceState == null && mProgram.subgadgetIds != null) {
            // Unboxes the list of Long values into the primitive array that the bundle needs.
            long[] ids = new long[mProgram.subgadgetIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = mProgram.subgadgetIds.get(i);
            }
            // Copies this fragment's arguments, so the child also receives the gadget data and the
            // program.
            Bundle args = new Bundle(getArguments());
            args.putLongArray(ProgramSubGadgetFragment.SUBGADGET_ARG, ids);
            ProgramSubGadgetFragment subGadgetFragment = new ProgramSubGadgetFragment();
            subGadgetFragment.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.flSubgadgets, subGadgetFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mClock != null) {
            mClock.startClock();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mClock != null) {
            mClock.stopClock();
        }
    }

    private void loadPrograms() {
        setLoadingEnabled(true);
        // The checkbox is read at call time, so the first load uses its initial state and later
        // loads use the toggled one.
        getSpiceManager().execute(new ProgramListRequest(getActivity(), getGadgetId(), chbMyPrograms.isChecked()),
                new LoadingRequestListener<Program.ProgramsList>() {
                    @Override
                    public void onRequestSuccess(Program.ProgramsList programs) {
                        setLoadingEnabled(false);
                        // Replaced before the adapter is refilled so positions in both stay
                        // matched.
                        mPrograms = programs;
                        mProgramsAdapter.clear();
                        for (Program program : programs) {
                            mProgramsAdapter.add(program.title);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mPrograms, which is in the same order as the adapter rows.
        loadDetails(new ProgramDetailsRequest(getActivity(), getGadgetId(), mPrograms.get(position).id, null), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCode:
                // Input made only of whitespace trims to empty and shows the validation error
                // instead of sending a request.
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    etCode.setError(getString(R.string.formvalidations_empty));
                } else {
                    loadDetails(new ProgramDetailsByCodeRequest(getActivity(), getGadgetId(), code), code);
                }
                break;
            case R.id.btnStart:
                // With an existing participation the steps open directly. Otherwise the server
                // creates a participation first.
                if (mProgram.participationId != null) {
                    openSteps(mProgram.participationId);
                } else {
                    startProgram();
                }
                break;
        }
    }

    private void loadDetails(SpiceRequest<Program> request, final String code) {
        setLoadingEnabled(true);
        getSpiceManager().execute(request, new LoadingRequestListener<Program>() {
            @Override
            public void onRequestSuccess(Program program) {
                setLoadingEnabled(false);
                // The details instance is built from a copy of this fragment's arguments plus the
                // program and code. The back stack entry lets Back return to the list.
                Bundle args = new Bundle(getArguments());
                args.putParcelable(PROGRAM_ARG, program);
                args.putString(CODE_ARG, code);
                ProgramMainFragment details = new ProgramMainFragment();
                details.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.container, details).addToBackStack(null).commit();
            }
        });
    }

    private void startProgram() {
        setLoadingEnabled(true);
        // mCode is the access code that opened these details, or null when the programme was
        // picked from the list.
        getSpiceManager().execute(new ProgramNextStepRequest(getActivity(), getGadgetId(), mProgram.id, mCode),
                new LoadingRequestListener<Participation>() {
                    @Override
                    public void onRequestSuccess(Participation participation) {
                        setLoadingEnabled(false);
                        // Stored in the shared Program, so the button switches to Continue and a
                        // later tap reuses this participation instead of creating another.
                        mProgram.participationId = participation.id;
                        updateStartButton();
                        openSteps(participation.id);
                    }
                });
    }

    private void openSteps(long participationId) {
        // Passes a copy of the arguments, so the steps fragment gets the gadget data without
        // altering this fragment's bundle.
        ProgramAllStepsFragment fragment = ProgramAllStepsFragment.newInstance(new Bundle(getArguments()), participationId, mProgram);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    private void updateStartButton() {
        btnStart.setText(mProgram.participationId != null ? R.string.program_continue : R.string.program_start);
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    }

    /**
     * Shared listener base so every failure path turns the loading indicator off before the
     * inherited error handling runs. Subclasses implement only success, where they turn it off
     * themselves.
     */
    private abstract class LoadingRequestListener<T> extends BaseErrorRequestListener<T> {

        LoadingRequestListener() {
            // Bound to the activity that is attached when the request is issued.
            super(ProgramMainFragment.this.getActivity());
        }

        @Override
        public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
            setLoadingEnabled(false);
            super.onRequestFailure(statusCode, errorResponse);
        }

        @Override
        public void onNoNetwork() {
            setLoadingEnabled(false);
            super.onNoNetwork();
        }
    }
}
