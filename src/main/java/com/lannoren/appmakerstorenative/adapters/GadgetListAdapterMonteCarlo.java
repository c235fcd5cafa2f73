/*
 * Shows gadget rows whose containers are each fully rounded, filled with the primary color, or the
 * secondary background color when pressed, with no border or divider. The rounded shape is built
 * once in the constructor and shared by all rows. Binding sets the title, its light or dark
 * coloring and the event counter through the superclass, using London's ViewHolder.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.CursorUtils;

public class GadgetListAdapterMonteCarlo extends GadgetListAdapterNewYork{

    private int normalColor;
    private int pressedColor;
    private Context context;
    /**
     * Shared by every row's drawables, so all rows get identical corners.
     */
    private RoundRectShape roundRectShape;

    public GadgetListAdapterMonteCarlo(Context context, Cursor c, int textColorPrimary) {
        super(context, c, textColorPrimary);
        this.context = context;
        this.normalColor = textColorPrimary;
        pressedColor = AppContentSettings.getInstance().getSecondaryBackgroundColor();
        // Must run after context is assigned, because it reads the corner radius from resources.
        initShapeDrawables();
    }

    private void initShapeDrawables(){

        // Reuses the hong kong radius dimension on all eight corner values.
        float rInner = context.getResources().getDimension(R.dimen.list_item_hong_kong_outer_radius);

        float[] outerR = new float[] { rInner, rInner, rInner, rInner, rInner, rInner, rInner, rInner };
        roundRectShape = new RoundRectShape(outerR, null, null);
    }

    @SuppressWarnings("deprecation")
    private StateListDrawable getStateListDrawable(int position){
        ShapeDrawable shapeDrawableNormal = new ShapeDrawable(roundRectShape);
        shapeDrawableNormal.getPaint().setColor(normalColor);

        ShapeDrawable shapeDrawablePressed = new ShapeDrawable(roundRectShape);
        shapeDrawablePressed.getPaint().setColor(pressedColor);


        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry precedes the catch-all empty state set, which would otherwise match
        // first.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
        stateListDrawable.addState(new int[]{}, shapeDrawableNormal);

        return stateListDrawable;
    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_view_item_monte_carlo, parent, false);
        GadgetListAdapterLondon.ViewHolder holder = new GadgetListAdapterLondon.ViewHolder(view);
        view.setTag(holder);

        return view;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final GadgetListAdapterLondon.ViewHolder holder = (GadgetListAdapterLondon.ViewHolder) view.getTag();
        // Skips views without a holder tag, such as views not created by newView.
        if (holder == null) return;

        final TextView textView = holder.getTitle();
        String key = cursor.getString(indexKey);
        holder.setGadgetKey(key);

        final String title = cursor.getString(indexTitle);
        textView.setText(title);
        TextView textViewTitle = holder.getTitle();
        textViewTitle.setText(CursorUtils.getString(cursor, "title"));
        if (light) {
            textViewTitle.setTextColor(Color.BLACK);
            textViewTitle.setShadowLayer(1, 1, 1, Color.WHITE);
        }else{
            textViewTitle.setTextColor(Color.WHITE);
            textViewTitle.setShadowLayer(1, 1, 1, Color.BLACK);
        }
        setEventsCounter(cursor, holder);

        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16){
            view.findViewById(R.id.llContainer).setBackground(getStateListDrawable(cursor.getPosition()));
        }else{
            view.findViewById(R.id.llContainer).setBackgroundDrawable(getStateListDrawable(cursor.getPosition()));
        }
    }
}
