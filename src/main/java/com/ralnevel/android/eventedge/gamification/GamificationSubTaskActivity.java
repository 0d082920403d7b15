/*
 * Lists the sub-tasks of one task group. getIntent packs the group id into the launching intent;
 * onCreate reads it back and hosts an EarnPointListFragment marked as a sub-task list. A "me" text
 * action in the toolbar opens GamificationProfileActivity.
 */
package com.ralnevel.android.eventedge.gamification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;

public class GamificationSubTaskActivity extends BaseActivity implements RemoteBitmapCallback {

    public static Intent getIntent(Context context, long groupId) {
        Intent intent = new Intent(context, GamificationSubTaskActivity.class);
        intent.putExtra("arg_parent_id", groupId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setModuleName(R.string.gamification_sub_tasks_title);
        setBackButton();
        setHomeButton();

        txtRightText.setText(getString(R.string.me));
        setRightActionTextVisible(true);
        // The person icon, chosen by theme and grayed when pressed, sits left of the text, with
        // transparent padding on the right.
        txtRightText.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectStateListDrawable(getDrawableByTheme(R.drawable.ic_social_person,R.drawable.ic_social_person_black),Color.GRAY), null, ContextCompat.getDrawable(this, R.drawable.transparent_padding), null);
        
        txtRightText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GamificationSubTaskActivity.this, GamificationProfileActivity.class);
                startActivity(intent);
            }
        });

        // A missing extra gives parent id 0.
        long parentId = getIntent().getLongExtra("arg_parent_id", 0);
        EarnPointListFragment fragment = EarnPointListFragment.newInstance(0, "", parentId);
        // Requires newInstance to have set an arguments bundle; the flag is added to it before the
        // fragment is attached.
        fragment.getArguments().putBoolean("arg_sub_task", true);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on first creation; after recreation the manager restores its
        // own copy and the one built above is dropped.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.middlelayout, fragment, EarnPointListFragment.TAG);
            ft.commit();
        }
    }

    /**
     * The left and right action buttons do nothing on this screen.
     */
    @Override
    public void onLeftActionButton1Click() {

    }

    @Override
    public void onLeftActionButton2Click() {

    }

    @Override
    public void onRightActionButton1Click() {

    }

    @Override
    public void onRightActionButton2Click() {

    }

}
