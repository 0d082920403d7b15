package com.ralnevel.android.eventedge.gamification.team;

import android.os.Bundle;

import com.ralnevel.android.eventedge.gamification.GamificationActivity;

/**
 * The team challenge (feature 31): the challenges and leaderboard of GamificationActivity under the
 * team module's name. With this feature on, GamificationDetailActivity posts each completed task to
 * the backend at once; team invitations are answered from My Profile's notifications.
 */
public class GamificationTeamActivity extends GamificationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("arg_feature_id", 31);
        super.onCreate(savedInstanceState);
    }
}
