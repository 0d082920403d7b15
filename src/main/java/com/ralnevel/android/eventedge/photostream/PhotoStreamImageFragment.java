/*
 * Shows one photo in a zoomable image view, loaded through the app's shared Volley ImageLoader,
 * with an optional caption overlay that a tap on the image fades in or out. newInstance stores the
 * image address and caption in the arguments. onCreateView restores the caption flag, and
 * onActivityCreated runs init, which finds the views, applies the flag and calls showImage.
 * showImage builds the full URL and starts the request, and backgroundImageListener switches
 * between the image and the retry view. onDestroyView cancels the request and clears the bitmap.
 */
package com.ralnevel.android.eventedge.photostream;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.flickrinsta.FlickersInstagramDetailsActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.ScalingUtilities;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.TouchImageView;

public class PhotoStreamImageFragment extends BaseFragment {

    /**
     * Bundle keys for the arguments. The caption key is only present when a non-empty caption was
     * given, and both showImage and the tap handler use that to decide whether a caption exists.
     */
    private static final String ARG_IMAGE_NAME = "arg_image_name";
    private static final String ARG_IMAGE_TEXT = "arg_image_text";
    private final int ANIMATION_DURATION = 300;
    public TouchImageView imageView;
    private ImageLoader.ImageContainer imageContainer;
    private ProgressBar progressBar;
    private Button btnTryAgain;

    private RelativeLayout captionLayout;
    private TextView txt_caption;
    private Animation anim_fade_in;
    private Animation anim_fade_out;
    /**
     * Whether the caption overlay is shown. It starts true, is flipped on each image tap, is saved
     * under CAPTIONVISIBLE and is read back in onCreateView.
     */
    private Boolean isCaptionVisible = true;
    private static final String CAPTIONVISIBLE = "captionvisible";

    public PhotoStreamImageFragment() {

    }

    /**
     * Set the image url address.
     *
     * @param imageUrl image to load.
     * @param caption  caption shown over the image, if not empty.
     */
    public static PhotoStreamImageFragment newInstance(String imageUrl,
                                                       String caption) {
        PhotoStreamImageFragment fragment = new PhotoStreamImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_NAME, imageUrl);
        // A null or empty caption is left out of the bundle, so newInstance(url) and a caption of
        // "" both give a fragment with no caption.
        if (!TextUtils.isEmpty(caption)) {
            args.putString(ARG_IMAGE_TEXT, caption);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static PhotoStreamImageFragment newInstance(String imageUrl) {
        return newInstance(imageUrl, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On first creation the caption starts shown. After recreation the saved flag is used, and
        // Bundle.getBoolean gives false if the key is absent.
        if (savedInstanceState == null) {
            isCaptionVisible = true;
        } else {
            isCaptionVisible = savedInstanceState.getBoolean(CAPTIONVISIBLE);
        }
        return inflater.inflate(R.layout.photostream_image_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init finds its views through getView(), which only returns the layout once onCreateView
        // has returned, so it runs here.
        init();
    }

    /**
     * Applies the current flag to the overlay with a fade, so a caption the user hid stays hidden
     * after recreation.
     */
    private void setValues() {
        if (isCaptionVisible) {
            captionLayout.setVisibility(View.VISIBLE);
            captionLayout.startAnimation(anim_fade_in);
        } else {
            captionLayout.setVisibility(View.GONE);
            captionLayout.startAnimation(anim_fade_out);
        }
    }

    private void init() {
        // Both platform fades are stretched to 900 ms.
        anim_fade_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        anim_fade_in.setDuration(900);
        anim_fade_out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        anim_fade_out.setDuration(900);
        imageView = (TouchImageView) getView().findViewById(R.id.iv_photo);
        progressBar = (ProgressBar) getView().findViewById(R.id.ProgressBar1);
        btnTryAgain = (Button) getView().findViewById(R.id.btnTryAgain);
        txt_caption = (TextView) getView().findViewById(R.id.txt_caption);
        txt_caption.setMovementMethod(new ScrollingMovementMethod());
        captionLayout = (RelativeLayout) getView().findViewById(R.id.captionLayout);
        captionLayout.setBackgroundColor(getResources().getColor(R.color.photstream_gray));

        // This needs captionLayout to be looked up first. showImage runs later and may still hide
        // the overlay when there is no caption text.
        setValues();
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only sends a new request when the device reports it is online. Offline
                // taps do nothing.
                if (NetworkUtil.isOnline(getActivity())) {
                    showImage();
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tap is forwarded to the host activity only when it is one of the two detail
                // screens checked here. Other hosts get only the caption toggle.
                if (getActivity() instanceof PhotoStreamDetailActivity) {
                    ((PhotoStreamDetailActivity) getActivity()).OnclickofImageview();
                } else if (getActivity() instanceof FlickersInstagramDetailsActivity) {
                    ((FlickersInstagramDetailsActivity) getActivity()).OnclickofImageview();
                }

                // The overlay is only animated when a caption argument exists, but the flag below
                // is flipped on every tap.
                if (captionLayout != null && getArguments() != null
                        && !TextUtils.isEmpty(getArguments().getString(ARG_IMAGE_TEXT))) {
                    if (isCaptionVisible) {
                        captionLayout.setVisibility(View.GONE);
                        captionLayout.startAnimation(anim_fade_out);
                    } else {
                        captionLayout.setVisibility(View.VISIBLE);
                        captionLayout.startAnimation(anim_fade_in);
                    }
                }
                isCaptionVisible = !isCaptionVisible;

            }
        });
        showImage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the caption flag so that onCreateView can restore it.
        outState.putBoolean(CAPTIONVISIBLE, isCaptionVisible);
        super.onSaveInstanceState(outState);
    }

    /*
     * Displays the Image in the imageView.
     */
    private void showImage() {
        // A stored name that does not start with "http" is treated as relative. For example,
        // "a.jpg" becomes EE_BASE_URL + url_photostream + "a.jpg". A full address is used
        // unchanged.
        if (!TextUtils.isEmpty(getArguments().getString(ARG_IMAGE_NAME))) {
            String url;
            if (!getArguments().getString(ARG_IMAGE_NAME).startsWith("http")) {
                url = UrlUtil.EE_BASE_URL
                        + getString(R.string.url_photostream)
                        + getArguments().getString(ARG_IMAGE_NAME);
            } else {
                url = getArguments().getString(ARG_IMAGE_NAME);
            }
            // The returned container is kept so that onDestroyView can cancel the request. A null
            // bitmap in it means the image is not yet available, so either the offline error or
            // the progress bar is shown.
            imageContainer = EventEdgeApplication.mImageLoader.get(url,
                    backgroundImageListener);
            if (imageContainer.getBitmap() == null) {
                if (!NetworkUtil.isOnline(getActivity())) {
                    showMessage(getActivity(), R.string.err_msg_no_internet);
                    showErrorView(true);
                    // When offline the caption setup below still runs.
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    btnTryAgain.setVisibility(View.GONE);
                }
            }

            // With a caption, the text is set and made visible. Without one, the whole overlay is
            // hidden, whatever the caption flag says.
            if (!TextUtils.isEmpty(getArguments().getString(ARG_IMAGE_TEXT))) {
                txt_caption.setVisibility(View.VISIBLE);
                if (txt_caption != null) {
                    txt_caption.setVisibility(View.VISIBLE);
                    txt_caption.setText(getArguments().getString(ARG_IMAGE_TEXT));
                }
            } else {
                captionLayout.setVisibility(View.GONE);
            }
        } else {
            showErrorView(true);
        }

    }

    /**
     * A response without a bitmap is handled like an error. A real bitmap is scaled to fit within
     * 800 x 800 before it is shown.
     */
    private ImageLoader.ImageListener backgroundImageListener = new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorView(true);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response.getBitmap() == null) {
                showErrorView(true);
            } else {
            	showErrorView(false);
                imageView.setImageBitmap(ScalingUtilities.createScaledBitmap(response.getBitmap(), 800, 800, ScalingUtilities.ScalingLogic.FIT));
            }
        }
    };

    /*
     * Hides or shows the error view according to the boolean.
     */
    private void showErrorView(boolean error) {
        // The progress bar is hidden in both cases. An error hides the image and offers the retry
        // button, and success does the reverse.
        progressBar.setVisibility(View.GONE);
        if (error) {
            imageView.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            btnTryAgain.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending request stops the listener from acting on this fragment after its
        // view is gone. Clearing the bitmap drops the image view's reference to it.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Returns the field set in init, so it is null until onActivityCreated has run.
     */
    public ImageView getImageView() {
        return imageView;
    }
}
