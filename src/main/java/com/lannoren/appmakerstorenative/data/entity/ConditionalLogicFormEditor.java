/*
 * Conditional logic for form editor fields is parsed from JSON and stored as flat rows in
 * form_editor_conditional_logic. Each entry has an id, an action type, a logic type and a list of
 * Rules. toValues walks the gadgets of an AppContent and handles each form_editor gadget: it
 * deletes that gadget's rows, then inserts one row per rule, copying the entry's id, action type
 * and logic type onto every rule row.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
@Table(ConditionalLogicFormEditor.TABLE_NAME)
public class ConditionalLogicFormEditor {

    /**
     * Stored in the FIELD_ID column for each of this entry's rules.
     */
    private String id;

    @SerializedName("action_type")
    private String actionType;

    @SerializedName("logic_type")
    private String logicType;

    /**
     * Not set by the constructor, so it has to come from JSON or setRules; toValues iterates it
     * directly, so it must be non-null.
     */
    @SerializedName("rules")
    private ArrayList<Rules> rules;

    //Columns
    public final static String TABLE_NAME = "form_editor_conditional_logic";
    @URI
    public final static String CONTENT_URI = TABLE_NAME;


    @Column(type = Column.Type.TEXT)
    public final static String PARENT_ID = "parent_id"; // gadget id (form_editor)
    @Column(type = Column.Type.TEXT)
    public final static String FIELD_ID = "field_id"; // field id
    @Column(type = Column.Type.TEXT)
    public final static String ACTION_TYPE = "action_type"; // action type
    @Column(type = Column.Type.TEXT)
    public final static String LOGIC_TYPE = "logic_type"; // logic type

    /**
     * RULES_FIELD and RULES_INPUT hold the long values of Rules.field and Rules.input.
     */
    @Column(type = Column.Type.INTEGER)
    public final static String RULES_FIELD = "rules_field"; // element id

    @Column(type = Column.Type.TEXT)
    public final static String RULES_OPERATOR = "rules_operator"; // operator

    @Column(type = Column.Type.INTEGER)
    public final static String RULES_INPUT = "rules_input";

    public ConditionalLogicFormEditor(String id, String actionType, String logicType) {
        this.id = id;
        this.actionType = actionType;
        this.logicType = logicType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActionType() {
        return actionType;
    }

    public String getLogicType() {
        return logicType;
    }

    public ArrayList<Rules> getRules() {
        return rules;
    }

    public void setRules(ArrayList<Rules> rules) {
        this.rules = rules;
    }

    /**
     * Does nothing for a null appContent and skips gadgets whose key is not form_editor. For
     * example, one form_editor gadget with two entries holding three and one rules gives one
     * delete and four inserts, each row carrying that gadget's id.
     */
    public static void toValues(Context context, AppContent appContent) {
        if (appContent != null) {
            for (DataStore.Gadget gadget : appContent.getGadgets()) {
                if ("form_editor".equals(gadget.getKey())) {

                    // The list is iterated without a null check, so the gadget must supply a list,
                    // even an empty one.
                    ArrayList<ConditionalLogicFormEditor> conditionalLogicList = gadget.getConditionalLogicFormEditorArrayList();

                    //Delete this gadget's rows from table
                    context.getContentResolver().delete(AppProvider.contentUri(TABLE_NAME), PARENT_ID + " = ?", new String[]{String.valueOf(gadget.getId())});

                    // Each rule becomes its own row, so an entry with an empty rules list adds
                    // nothing.
                    for (ConditionalLogicFormEditor conditionalLogic : conditionalLogicList) {
                        for (Rules rules : conditionalLogic.getRules()) {
                            ContentValues values = new ContentValues();
                            values.put(PARENT_ID, gadget.getId());
                            values.put(FIELD_ID, conditionalLogic.getId());
                            values.put(ACTION_TYPE, conditionalLogic.getActionType());
                            values.put(LOGIC_TYPE, conditionalLogic.getLogicType());
                            values.put(RULES_FIELD, rules.getField()); // element id
                            values.put(RULES_OPERATOR, rules.getOperator()); // operator
                            values.put(RULES_INPUT, rules.getInput());
                            // Rows are inserted one at a time rather than in a bulk call.
                            context.getContentResolver().insert(AppProvider.contentUri(TABLE_NAME), values);
                        }
                    }
                }
            }
        }
    }

    /**
     * One condition, which compares the element named by field with input using operator.
     */
    public static class Rules {

        @SerializedName("field")
        private long field; //element id

        @SerializedName("operator")
        private String operator;

        @SerializedName("input")
        private long input;

        public Rules(long field, String operator, long input) {
            this.field = field;
            this.operator = operator;
            this.input = input;
        }

        public long getField() {
            return field;
        }

        public String getOperator() {
            return operator;
        }

        public long getInput() {
            return input;
        }
    }
}
