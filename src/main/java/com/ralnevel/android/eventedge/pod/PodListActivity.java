/*
 * Entry screen of the pods module. It looks up the logged-in profile's pod through PodDAO, then
 * either shows the module's no-pod text in txt_err or hosts a PodDetailsListFragment for that pod
 * id.
 */
package com.ralnevel.android.eventedge.pod;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;

/**
 * The pods module (feature 44): the members of my pod, or a note when I belong to none.
 */
public class PodListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.pod_detail, getMiddleContent());
        setHomeButton();
        setModuleNameByFeature(44);

        // PodDAO also returns null when its query throws, so a database read error shows the same
        // no-pod text.
        PodDetailsListFragment.PodAttendeeVO me = PodDAO.getMyAttendeeVO();
        if (me == null) {
            TextView message = (TextView) view.findViewById(R.id.txt_err);
            message.setText(CommonsDAO.getModuleEmptyText(44, getString(R.string.pod_none)));
            message.setVisibility(View.VISIBLE);
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, PodDetailsListFragment.newInstance(me.getPodId())).commit();
        }
    }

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
