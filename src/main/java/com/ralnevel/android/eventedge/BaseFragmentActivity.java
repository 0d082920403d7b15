/*
 * Base activity that applies the AppBaseTheme style and colors the status bar with the shared
 * theme's top color each time an activity is created.
 */
package com.ralnevel.android.eventedge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.artifex.mupdflib.R;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before subclasses inflate content in their own onCreate, so their views pick up
        // this style.
        setTheme(R.style.AppBaseTheme);
        GraphicsUtil.setStatusBarColor(BaseFragmentActivity.this, ThemeUtil.getInstance().getTopColor());
    }

}
