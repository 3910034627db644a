/*
 * ViewPager subclass adding only the two-argument constructor that inflation calls with the
 * layout's attributes.
 */
package com.Dratenex.SaveTheDate;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo pager of layout photo_main.
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
