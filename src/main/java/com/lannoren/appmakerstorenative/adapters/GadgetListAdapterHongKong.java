/*
 * Shows gadget rows from a cursor as one grouped block. Each row's container gets a two-layer
 * rounded background: an outer layer (white, gray when pressed) behind an inset fill (primary
 * color, secondary background when pressed). Corners are rounded and top or bottom insets applied
 * only on the block's first and last rows, so middle rows join edge to edge. Binding reuses the
 * superclass's column indices, inflater, light flag, event counter and icon loading, together with
 * London's ViewHolder. The divider is hidden under the last row.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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

public class GadgetListAdapterHongKong extends GadgetListAdapterNewYork{


    /**
     * Inner fill colors: the given text color normally and the app's secondary background color
     * when pressed; pressedColor also paints the divider.
     */
    private int normalColor;
    private int pressedColor;

    private Context context;
    public GadgetListAdapterHongKong(Context context, Cursor c, int textColorPrimary) {
        super(context, c, textColorPrimary);
        this.context = context;
        this.normalColor = textColorPrimary;
        pressedColor = AppContentSettings.getInstance().getSecondaryBackgroundColor();

    }

    @SuppressWarnings("deprecation")
    private StateListDrawable getStateListDrawable(int position){
        // Used as every rounded corner's radius, and the inset sets the visible width of the outer
        // layer around the fill.
        float rInner = context.getResources().getDimension(R.dimen.list_item_hong_kong_outer_radius);
        int inset = (int) context.getResources().getDimension(R.dimen.list_item_hong_kong_inset);


        // Stays null for middle rows, and RoundRectShape then draws square corners.
        float[] outerR = null;
        int insetTop = 0;
        int insetBottom;


        int itemsCount = getCount();
        // The array holds eight radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left. For example, with five items, row 0 rounds only its top corners and gets a
        // top inset, row 4 rounds only its bottom corners, and rows 1 to 3 are plain rectangles.
        if(itemsCount == 1){
            outerR = new float[] { rInner, rInner, rInner, rInner, rInner, rInner, rInner, rInner };
            insetBottom = insetTop = inset;
        }else if(position == 0){
            insetTop = inset;
            insetBottom = 0;
            outerR = new float[] { rInner, rInner, rInner, rInner, 0, 0, 0, 0 };
        }else if (position == itemsCount - 1){
            insetBottom = inset;
            outerR = new float[] { 0, 0, 0, 0, rInner,   rInner, rInner, rInner };
        }else{
            insetBottom = insetTop = 0;
        }

        // One shape backs all four drawables; each ShapeDrawable draws it within its own bounds.
        RoundRectShape roundRectShapeStroke = new RoundRectShape(outerR, null, null);

        ShapeDrawable shapeDrawableNormalStroke = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawableNormalStroke.getPaint().setColor(Color.WHITE);

        ShapeDrawable shapeDrawableNormal = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawableNormal.getPaint().setColor(normalColor);
        LayerDrawable layerDrawableNormal = new LayerDrawable(new Drawable[] { shapeDrawableNormalStroke, shapeDrawableNormal });
        // Only the fill layer is inset, so the outer layer shows as a border on the sides, and on
        // the top or bottom only at the block's ends.
        layerDrawableNormal.setLayerInset(1, inset, insetTop, inset, insetBottom);

        ShapeDrawable shapeDrawablePressedStroke = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawablePressedStroke.getPaint().setColor(Color.GRAY);

        ShapeDrawable shapeDrawablePressed = new ShapeDrawable(roundRectShapeStroke);
        shapeDrawablePressed.getPaint().setColor(pressedColor);

        LayerDrawable layerDrawablePressed = new LayerDrawable(new Drawable[] { shapeDrawablePressedStroke, shapeDrawablePressed });
        layerDrawablePressed.setLayerInset(1, inset, insetTop, inset, insetBottom);




        // The pressed entry must come first, because a StateListDrawable uses the first matching
        // entry and the empty state set matches every state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, layerDrawablePressed);
        stateListDrawable.addState(new int[]{}, layerDrawableNormal);

        return stateListDrawable;
    }



    /**
     * The hong kong layout must provide the ids London's ViewHolder looks up, plus llContainer,
     * vDivider and flDividerContainer.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_view_item_hong_kong, parent, false);
        GadgetListAdapterLondon.ViewHolder holder = new GadgetListAdapterLondon.ViewHolder(view);
        view.setTag(holder);

        return view;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final GadgetListAdapterLondon.ViewHolder holder = (GadgetListAdapterLondon.ViewHolder) view.getTag();
        final TextView textView = holder.getTitle();
        String key = cursor.getString(indexKey);
        holder.setGadgetKey(key);

        final String title = cursor.getString(indexTitle);
        textView.setText(title);

        TextView textViewTitle = holder.getTitle();
        textViewTitle.setText(CursorUtils.getString(cursor, "title"));
        // light is inherited from the superclass and picks the title's text and shadow colors.
        if (light) {
            textViewTitle.setTextColor(Color.BLACK);
            textViewTitle.setShadowLayer(1, 1, 1, Color.WHITE);
        }else{
            textViewTitle.setTextColor(Color.WHITE);
            textViewTitle.setShadowLayer(1, 1, 1, Color.BLACK);
        }
        setEventsCounter(cursor, holder);
        loadIcon(view, context, cursor);
        if (Build.VERSION.SDK_INT >= 16){
            // A new drawable is built for each bind because its shape depends on the row's
            // position and the current item count; setBackground exists only from API 16.
            view.findViewById(R.id.llContainer).setBackground(getStateListDrawable(cursor.getPosition()));
        }else{
            view.findViewById(R.id.llContainer).setBackgroundDrawable(getStateListDrawable(cursor.getPosition()));
        }
        View divider = view.findViewById(R.id.vDivider);
        divider.setBackgroundColor(pressedColor);
        View dividerContainer = view.findViewById(R.id.flDividerContainer);

        // INVISIBLE rather than GONE keeps the divider's space, so the last row keeps the same
        // height as the others.
        if(getCount() == 1 || cursor.getPosition() == getCount() - 1){
            dividerContainer.setVisibility(View.INVISIBLE);
        }else{
            dividerContainer.setVisibility(View.VISIBLE);
        }

    }
}
