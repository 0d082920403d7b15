/*
 * Builds one tappable row per document returned for the "id" and "module" arguments, inside the
 * block inflated in onCreateView. Each row carries its document id as its tag, and a tap opens
 * TransparentActivity with that id. The inflater saved in onCreateView is reused for the rows,
 * which relies on onCreateView running before onActivityCreated.
 */
package com.ralnevel.android.eventedge.materials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.ui.CustomTextView;

import java.util.List;

/**
 * The documents of one record ("id" of feature "module") as rows under the Documents title; a row
 * downloads and opens its file. The block is hidden when the record has none.
 */
public class MaterialConnectedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept from onCreateView so onActivityCreated can inflate the rows with the same inflater.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.connected_media_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must hold "id" as a long and "module" as an int.
        List<MaterialsVO> list = MaterialsDAO.getMaterialListForModule(args.getLong("id"), args.getInt("module"));
        LinearLayout infoLayout = (LinearLayout) getView().findViewById(R.id.infolayout);
        // A null list and an empty list both hide the whole block, title included.
        if (list == null || list.isEmpty()) {
            infoLayout.setVisibility(View.GONE);
            return;
        }
        CustomTextView txtTitle = (CustomTextView) getView().findViewById(R.id.txt_title);
        txtTitle.setVisibility(View.VISIBLE);
        // The heading is the name of feature 11, the documents module, whatever module hosts the
        // fragment.
        txtTitle.setText(CommonsDAO.getModuleNameByFeature(11));
        for (MaterialsVO vo : list) {
            View view = inflater.inflate(R.layout.info_iconable_item, infoLayout, false);
            ((CustomTextView) view.findViewById(R.id.txt_title)).setText(vo.getTitle());
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_module_materials);
            // The tag is a boxed Long from the long material_id, which onClick casts back.
            view.setTag(vo.getMaterial_id());
            view.setOnClickListener(this);
            infoLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        startActivity(TransparentActivity.getIntent(getActivity(), (Long) v.getTag()));
    }
}
