/*
 * A vertical, centred empty-state view that inflates R.layout.empty_layout into itself and then
 * fills in its image and one or two text lines. Every constructor runs initView first, so the
 * three child views are looked up before the convenience constructors or setRes touch them. The
 * null checks cover a layout that lacks one of the ids.
 */
package com.valvatro.tonetin.activity.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.tonetin.R;

public class BaseEmptyView extends LinearLayout {
     private ImageView iv;
     private TextView tv1,tv2;
     public BaseEmptyView(Context context) {
          super(context);
          initView(context);
     }

     public BaseEmptyView(Context context, AttributeSet attrs) {
          super(context, attrs);
          initView(context);
     }

     public BaseEmptyView(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
          initView(context);
     }

     /**
      * The image is set as a background resource, not an image source, so it is stretched to the
      * ImageView's bounds.
      */
     public BaseEmptyView(Context context, int imgId, String txtString, String txtString_extra) {
          this(context);
          if (iv != null)
               iv.setBackgroundResource(imgId);
          if (tv1 != null)
               tv1.setText(txtString);
          if (tv2!=null)
               tv2.setText(txtString_extra);
     }

    /**
     * Two-text variant: tv2 is set to GONE so it takes no space. setRes only changes its text
     * later, so it stays hidden.
     */
    public BaseEmptyView(Context context, int imgId, String txtString) {
        this(context);
        if (iv != null)
            iv.setBackgroundResource(imgId);
        if (tv1 != null)
            tv1.setText(txtString);
        if (tv2!=null)
            tv2.setVisibility(GONE);
    }

     public void setRes(int imgId, String txtString, String txtString_extra) {
          if (iv != null)
               iv.setBackgroundResource(imgId);
          if (tv1 != null)
               tv1.setText(txtString);
          if (tv2!=null)
               tv2.setText(txtString_extra);
     }

     private void initView(Context context) {
          this.setOrientation(LinearLayout.VERTICAL);
          this.setGravity(Gravity.CENTER);
          LayoutInflater.from(context).inflate(R.layout.empty_layout, this);
          // This padding is 10 raw pixels top and bottom, not density-scaled, and it replaces any
          // padding set from XML attributes.
          setPadding(0, 10, 0, 10);
          iv = findViewById(R.id.iv_empty);
          tv1 = findViewById(R.id.tv1);
          tv2 = findViewById(R.id.tv2);
     }
}
