/*
 * A dialog in which the user picks tags, chooses between OR and AND matching, and sends the result
 * back to its target fragment. The tag states arrive as a SparseArray of TagInfoHolder in the
 * arguments, and the list adapter edits that same array in place as boxes are ticked. On "show",
 * onClick reads the array and the chosen radio button. It then builds an intent with the all-list
 * flag, the mode and a list of tag ids, and passes it straight to the target fragment's
 * onActivityResult with result code 101.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.gadgets.information.InformationMainFragment.TagInfoHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InformationDialogTagsFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for the incoming tag states. The public keys name the extras of the result
     * intent.
     */
    private static final String TAGS_LIST = "TAGS_LIST";
    public static final String ALL_LIST = "all_list";
    public static final String ARRAY_LIST_TAGS = "array_list_tags";
    public static final String OR_AND = "or_and";

    /**
     * Shared with the adapter, so checkbox changes made in the list are what the "show" button
     * reads.
     */
    private SparseArray<TagInfoHolder> mTagsStateList;
    /**
     * allList is true when no tag was ticked. orAnd is true for OR mode and false for AND mode.
     */
    private boolean allList, orAnd;
    private RadioGroup radioGroup;

    /**
     * Packs the tag states and the starting mode into the arguments that onCreate reads back.
     */
    public static InformationDialogTagsFragment newInstance(SparseArray<TagInfoHolder> tagsStateList, boolean orAnd) {
        InformationDialogTagsFragment fragment = new InformationDialogTagsFragment();
        Bundle args = new Bundle(2);
        args.putSparseParcelableArray(TAGS_LIST, tagsStateList);
        args.putBoolean(OR_AND, orAnd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTagsStateList = getArguments().getSparseParcelableArray(TAGS_LIST);
            // Falls back to OR mode when the flag is missing.
            orAnd = getArguments().getBoolean(OR_AND, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_information_dialog_tags, container, false);
        // Removes the dialog's title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        radioGroup = (RadioGroup) rootView.findViewById(R.id .radio_group);

        rootView.findViewById(R.id.button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.button_show).setOnClickListener(this);;

        TagsCheckAdapter adapter = new TagsCheckAdapter(getActivity(), mTagsStateList);
        listView.setAdapter(adapter);

        // Only AND mode is set here. In OR mode the radio group keeps whatever the layout marks as
        // checked.
        if (!orAnd) {
            ((RadioButton) rootView.findViewById(R.id.radio_button_and)).setChecked(true);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                if (getDialog() != null)
                    getDialog().dismiss();
                break;
            case R.id.button_show:
                // Ends with allList false as soon as a ticked tag is found, and true only when
                // every tag is unticked. With an empty array the loop never runs, so allList keeps
                // its earlier value.
                for (int i = 0; i < mTagsStateList.size(); i++) {
                    int keyAt = mTagsStateList.keyAt(i);
                    if (mTagsStateList.get(keyAt).isChecked()) {
                        allList = false;
                        break;
                    }
                    allList = true;
                }
                // Ticking nothing is treated as ticking everything, so every holder is marked
                // checked before the result is built.
                if (allList) {
                    for (int i = 0; i < mTagsStateList.size(); i++) {
                        int keyAt = mTagsStateList.keyAt(i);
                        mTagsStateList.get(keyAt).setChecked(true);
                    }
                }

                Intent intent = new Intent();
                intent.putExtra(ALL_LIST, allList);
                ArrayList<Integer> summaryTags = new ArrayList<>();
                // OR mode sends an empty id list. Only AND mode fills summaryTags. If neither
                // button is checked, the intent carries only the ALL_LIST flag.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_button_or:
                        intent.putExtra(OR_AND, true);
                        intent.putExtra(ARRAY_LIST_TAGS, summaryTags);
                        break;
                    case R.id.radio_button_and:
                        ArrayList<String> tags = new ArrayList<>();
                        HashMap<Integer, TagsAndName> hashMapItems = new HashMap<>();

                        // Builds a map from item id to the names and tag ids of the ticked tags
                        // that item carries. The getItemId and getTagId lists of a holder are read
                        // in parallel by index j. For example, if tag A covers items 1 and 2 and
                        // tag B covers item 2, item 1 maps to [A] and item 2 maps to [A, B].
                        for (int i = 0; i < mTagsStateList.size(); i++) {
                            int keyAt = mTagsStateList.keyAt(i);
                            TagInfoHolder tagInfoHolder = mTagsStateList.get(keyAt);
                            if (tagInfoHolder.isChecked()) {
                                String name = tagInfoHolder.getName();
                                tags.add(name);

                                //Group checked tag names and ids by item
                                ArrayList<Integer> itemId = tagInfoHolder.getItemId();
                                for (int j = 0; j < itemId.size(); j++) {
                                    Integer item = itemId.get(j);
                                    TagsAndName tagsAndName = hashMapItems.get(item);
                                    ArrayList<String> nameList;
                                    ArrayList<Integer> tagsList;
                                    if (tagsAndName == null) {
                                        nameList = new ArrayList<>();
                                        tagsList = new ArrayList<>();
                                    } else {
                                        nameList = tagsAndName.getNameList();
                                        tagsList = tagsAndName.getTagsList();
                                    }
                                    nameList.add(name);
                                    tagsList.add(tagInfoHolder.getTagId().get(j));
                                    hashMapItems.put(item, new TagsAndName(nameList, tagsList));
                                }
                            }
                        }
                        // Keeps an item only if every ticked tag name appears in its name list,
                        // and then adds that item's tag ids. In the example above only item 2
                        // passes, so its ids for A and B are added. An id appears once for each
                        // item that passes.
                        for (Map.Entry<Integer, TagsAndName> entry : hashMapItems.entrySet()) {
                            boolean name = true;
                            for (String nameTag : tags) {
                                name = true;
                                for (String nameTagInItem : entry.getValue().getNameList()) {
                                    if (nameTag.equals(nameTagInItem)) {
                                        name = true;
                                        break;
                                    } else name = false;
                                }
                                if (!name)
                                    break;
                            }
                            if (name) {
                                summaryTags.addAll(entry.getValue().getTagsList());
                            }
                        }
                        intent.putExtra(OR_AND, false);
                        intent.putExtra(ARRAY_LIST_TAGS, summaryTags);
                        break;
                }
                // The result goes directly to the target fragment's onActivityResult, so the
                // caller must have set a target fragment and request code before showing this
                // dialog.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 101, intent);
                if (getDialog() != null)
                    getDialog().dismiss();
                break;
        }
    }

    /**
     * List adapter that shows one checkbox row per tag and writes each tick back into the shared
     * holders.
     */
    private class TagsCheckAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private Context context;
        private SparseArray<TagInfoHolder> mTagsStateList;

        private TagsCheckAdapter(Context context, SparseArray<TagInfoHolder> tagsStateList) {
            this.context = context;
            this.mTagsStateList = tagsStateList;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mTagsStateList.size();
        }

        public Object getItem(int position) {
            // The holder is fetched with position used as the SparseArray key.
            return mTagsStateList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses a recycled row through its ViewHolder tag and rebinds the title, the check state
         * and a fresh click listener for this position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.fragment_information_dialog_tags_item, parent,false);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.text_view_title);
                holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final TagInfoHolder info = mTagsStateList.get(position);
            holder.title.setText(info.getName());
            holder.checkBox.setChecked(info.isChecked());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Copies the box state into the holder only when the two differ.
                    if (info.isChecked() != holder.checkBox.isChecked()) {
                        mTagsStateList.get(position).setChecked(holder.checkBox.isChecked());
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView title;
            CheckBox checkBox;
        }
    }

    /**
     * Pair of lists that gathers, for one item, the names and ids of the ticked tags it carries.
     */
    private class TagsAndName {

        private ArrayList<String> nameList;
        private ArrayList<Integer> tagsList;

        private TagsAndName(ArrayList<String> nameList, ArrayList<Integer> tagsList) {
            this.nameList = nameList;
            this.tagsList = tagsList;
        }

        public ArrayList<String> getNameList() {
            return nameList;
        }

        public ArrayList<Integer> getTagsList() {
            return tagsList;
        }
    }
}
