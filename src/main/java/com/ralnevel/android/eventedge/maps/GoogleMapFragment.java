/*
 * Shows a venue map inside a fragment and keeps its pins in step with a category filter and the
 * user's location. On activity creation it reads the map arguments, asks for the Google map
 * asynchronously, and starts a loader whose cursor fills a multi-choice category dialog. Once the
 * map is ready, and again whenever the confirmed category selection changes, the GetData task
 * reads overlay images and pinned locations in the background. It then clears the map, draws
 * ground overlays and markers, and fits the camera around them. Tapping a marker's info window
 * acts on the pin's feature id. A separate location block checks permission and device settings
 * before requesting fused location updates, and actionOnGetLocation records which single action
 * the next fix should serve.
 */
package com.ralnevel.android.eventedge.maps;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

public class GoogleMapFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Root view inflated in onCreateView; findAllViews reads the buttons and badge from it, so it
     * must exist before onActivityCreated runs.
     */
    private View view;
    /**
     * Stays null until onMapReady. setupMap returns early while it is null, and the drawing code
     * reaches it through GetData, which is first started from onMapReady.
     */
    private GoogleMap googleMap = null;
    private FloatingActionButton fabCategory, fabLocation;

    /**
     * Cached in onActivityCreated and cleared in onDestroy. GetData.onPostExecute tests it for
     * null so nothing is drawn after the fragment is destroyed.
     */
    private Activity activity;
    /**
     * Prefixes for the image file names that come from overlay rows and pin rows.
     */
    private String overlayUrl, pinUrl;
    /**
     * Pixel size from map_pin_size, passed as both the maximum width and height when a pin icon is
     * requested.
     */
    private int markerSize;

    /**
     * The most recently started load task; each reload replaces it, and onDestroy cancels
     * whichever task it holds.
     */
    private GetData getData;

    private int featureId;
    private int mapId;
    private String mapTitle;

    /**
     * Replaced with a fresh builder in showAllLocations, so points from an earlier load never
     * widen the camera bounds.
     */
    private LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    /**
     * centersBound gets overlay centres, and locationBound gets overlay corners plus pin
     * positions. Both are cleared at the start of each redraw, and showAllLocations falls back to
     * the centres only when locationBound is empty.
     */
    private ArrayList<LatLng> centersBound = new ArrayList<LatLng>(), locationBound = new ArrayList<LatLng>();
    private CustomInfoWindowAdapter adapter;

    // This is used for LocationLoader;
    private int LOADER_ID = 51;

    /**
     * Selection string from the category dialog, passed as "catIds" to the pin query; null until
     * the user first confirms a choice.
     */
    private String selectedCatIds = null;

    /**
     * Built in onLoadFinished, so it stays null until categories load, and the category button
     * does nothing before then.
     */
    private MultiChoiceDialog multiChoiceDialog;
    private TextView textCatCountBadge;
    /**
     * Total of assigned categories. The badge hides when the selection count equals this total.
     */
    private int categoryCount;
    /**
     * Pin id from the arguments whose info window should open after loading; 0 means none, and it
     * is reset to 0 once shown.
     */
    private int defaultMapPinId;
    /**
     * defaultMarker is set when the requested pin's marker is added. directionMarker holds the
     * tapped marker until a location fix arrives to build directions.
     */
    private Marker defaultMarker = null, directionMarker = null;


    /**
     * Returning false keeps the map's default behaviour of centring on the tapped marker and
     * opening its info window.
     */
    private GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            return false;
        }
    };

    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // The tag is the Integer pin id stored in addMarkerToMap; toString and parseInt
            // round-trip it, for example 42 to "42" to 42, to fetch the pin's detail row.
            MapPinDetailVO mapPinDetail = MapDAO.getMapPinDetail(Integer.parseInt(marker.getTag().toString()));
            switch (mapPinDetail.getFeatureId()) {
                case -1: // Direction to this place from current location
                    // The action and marker are stored before asking for a location because the
                    // answer arrives later in mLocationCallback, which reads both and then clears
                    // them.
                    actionOnGetLocation = ACTION_TO_GET_DIRECTION;
                    directionMarker = marker;
                    requestForLocation();
                    break;

                case 1:
                    // The schedule screen opens only when at least one agenda item refers to this
                    // pin's row id. It is filtered by that location id, uses sort mode 2 and shows
                    // a back button.
                    int count = ScheduleDAO.getAgendaCountByLocId(mapPinDetail.getRowId());
                    if (count > 0) {
                        Intent inte = new Intent(activity, ScheduleActivity.class);
                        inte.putExtra("agenda", true);
                        inte.putExtra("sortmode", 2);
                        inte.putExtra("ARG_LOCATION_ID", String.valueOf(mapPinDetail.getRowId()));
                        inte.putExtra("showBack", true);
                        startActivity(inte);
                    }
                    break;

                case 8:
                    // The detail screen opens only when an exhibitor row with the pin's row id
                    // exists for this fragment's featureId.
                    if (ModuleUtil.checkDetailExist("event_exhibitors", "exhibitor_id",
                            mapPinDetail.getRowId(), featureId))
                        ModuleUtil.openDetail(activity, mapPinDetail.getFeatureId(), mapPinDetail.getRowId(), true);
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.interactive_google_map_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read first so featureId and mapId are set before initCategory counts
        // categories for them.
        handleIntentExtras();

        activity = getActivity();
        overlayUrl = UrlUtil.EE_BASE_URL + getString(R.string.url_map_overlay);
        pinUrl = UrlUtil.EE_BASE_URL + getString(R.string.url_map_pin_icon);

        // init starts the asynchronous map request. findAllViews must come before initCategory,
        // which changes the visibility of the category button and badge.
        init();
        findAllViews();
        initCategory();
        // Location clients and the request are prepared here, but updates start only from the
        // location button or a directions request.
        initForLocation();
    }


    private void handleIntentExtras() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves the field at its default, 0 or null.
            if (bundle.containsKey("extra_feature_id"))
                featureId = bundle.getInt("extra_feature_id");
            if (bundle.containsKey("mapId")) {
                mapId = bundle.getInt("mapId");
            }
            if (bundle.containsKey("mapPinId")) {
                defaultMapPinId = bundle.getInt("mapPinId");
            }
            if (bundle.containsKey("mapTitle")) {
                mapTitle = bundle.getString("mapTitle");
            }
        }
    }

    private void init() {
        // The map is a child fragment of the layout; getMapAsync later calls onMapReady on this
        // fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        markerSize = getResources().getDimensionPixelSize(R.dimen.map_pin_size);

        // Created before the map is ready so setupMap can attach it as the info window adapter.
        adapter = new CustomInfoWindowAdapter(getContext(), getLayoutInflater());
    }

    private void findAllViews() {
        fabCategory = (FloatingActionButton) view.findViewById(R.id.fabCategory);
        textCatCountBadge = (TextView) view.findViewById(R.id.textCatCountBadge);
        fabCategory.setOnClickListener(this);

        fabLocation = (FloatingActionButton) view.findViewById(R.id.fabLocation);
        fabLocation.setOnClickListener(this);
    }

    private void initCategory() {
        // With zero categories, no loader starts and multiChoiceDialog stays null, so the hidden
        // category button has no effect.
        categoryCount = MapDAO.getAssignedCategoryCount(featureId, mapId);

        if (categoryCount > 0) {
            fabCategory.setVisibility(View.VISIBLE);
            // The loader id follows the map id, so each map keeps its own category loader.
            LOADER_ID = mapId;

            Bundle bundle = getArguments();
            // This fragment's own arguments become the loader args, and onCreateLoader hands them
            // to the category query.
            loadCategories(bundle);
        } else {
            fabCategory.setVisibility(View.GONE);
            textCatCountBadge.setVisibility(View.GONE);
        }
    }
    // For Extracting Categories =============== START

    public void loadCategories(Bundle bundle) {
        // The first call creates the loader and a later call restarts it with the new args;
        // forceLoad starts loading at once. A failure is only printed, leaving the dialog null.
        try {
            @SuppressWarnings("unchecked")
            Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
            if (loader == null)
                getLoaderManager().initLoader(LOADER_ID, bundle, this).forceLoad();
            else
                getLoaderManager().restartLoader(LOADER_ID, bundle, this).forceLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MapDAO.getAssignedCategories(activity, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A new dialog is built on every finished load, given the cursor's category_name and _id
        // columns plus the current selectedCatIds.
        multiChoiceDialog = new MultiChoiceDialog(activity, cursor, "category_name", "_id",
                selectedCatIds);
        multiChoiceDialog.setTitle(getString(R.string.choose_category));

        showHideCatCountBadge();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    // For Extracting Categories =============== END



    private void showHideCatCountBadge() {
        // With 5 categories, selecting 2 shows "2". Selecting all 5, or none, hides the badge.
        int count = multiChoiceDialog.getSelectedCount();
        if (count != categoryCount && count != 0) {
            textCatCountBadge.setText(String.valueOf(count));
            textCatCountBadge.setVisibility(View.VISIBLE);
        } else {
            textCatCountBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabCategory:
                if (multiChoiceDialog == null)
                    break;
                // Reapplies the last confirmed selection before showing, so the dialog opens with
                // the filter currently drawn on the map.
                multiChoiceDialog.setSelectedCategories(selectedCatIds);
                multiChoiceDialog.show(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a changed selection refreshes the badge, stores the new string and
                        // starts a fresh GetData. Pressing OK with the same selection does
                        // nothing.
                        if (!multiChoiceDialog.getSelectionString().equals(selectedCatIds)) {
                            showHideCatCountBadge();
                            selectedCatIds = multiChoiceDialog.getSelectionString();
                            // A new task each time, because an AsyncTask can execute only once.
                            getData = new GetData();
                            getData.execute();
                        }
                    }
                });
                break;

            case R.id.fabLocation:
                actionOnGetLocation = ACTION_TO_MY_LOCATION;
                requestForLocation();
                break;

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupMap();

        // The first load starts only here, since onPostExecute draws on googleMap and it must
        // exist.
        getData = new GetData();
        getData.execute();
    }

    private void setupMap() {
        if (googleMap == null)
            return;

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);

        // The location dot is enabled now only if permission is already held; otherwise the
        // location callback enables it after permission is granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The built-in location button is off; fabLocation triggers the same camera move through
        // requestForLocation.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.setInfoWindowAdapter(adapter);
        googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
        googleMap.setOnMarkerClickListener(onMarkerClickListener);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private Bundle getBundleForMapPins() {
        Bundle bundle = new Bundle();
        // Keys read by the pin query; catIds is null while no category selection has been
        // confirmed.
        bundle.putInt("extra_feature_id", featureId);
        bundle.putInt("mapId", mapId);
        bundle.putString("catIds", selectedCatIds);
        return bundle;
    }

    public void shareMap() {
        // If the sharing type is not custom, the fetched text is wrapped in the venue-maps format
        // with mapTitle.
        String sharingText = CommonsDAO.getSharingText(49, String.valueOf(mapId));
        if (!CommonsDAO.isSharingTypeCustom()) {
            sharingText = getString(R.string.social_share_venue_maps, mapTitle, sharingText);
        }
        // The snapshot arrives asynchronously and the share screen opens from its callback; when
        // the map is not ready, nothing is shared.
        if (googleMap != null) {
            final String finalText = sharingText;
            googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

                @Override
                public void onSnapshotReady(Bitmap screenShot) {
                    startActivity(SocialStreamNewPostActivity.getSocialShareIntent(activity, finalText, screenShot));

                }
            });
        }
    }

    private void setOverlays(ArrayList<OverlayMapVO> overlayMaps) {
        try {
            // Null or empty input returns without touching either bounds list.
            if (overlayMaps == null || overlayMaps.size() < 1)
                return;
            for (int i = 0; i < overlayMaps.size(); i++) {
                final OverlayMapVO overlayMapVO = overlayMaps.get(i);
                // A centre is recorded even when the overlay has no bounds, so centre-only
                // overlays still take part in camera fitting.
                if (overlayMapVO.getLatLngCenter() != null)
                    centersBound.add(overlayMapVO.getLatLngCenter());

                // An overlay's corners count toward the camera only when it has bounds. Its image
                // is drawn only when it also names an image, stretched to those bounds.
                if (overlayMapVO.getNewarkBounds() != null) {
                    if (overlayMapVO.getNewarkBounds() != null) {
                        locationBound.add(overlayMapVO.getNewarkBounds().northeast);
                        locationBound.add(overlayMapVO.getNewarkBounds().southwest);
                    }
                    if (!TextUtils.isEmpty(overlayMapVO.getImage())) {
                        ImageLoader imageLoader = EventEdgeApplication.mImageLoader;
                        // Max width and height of 0 ask Volley for the image without downscaling.
                        imageLoader.get(overlayUrl + overlayMapVO.getImage(), new ImageLoader.ImageListener() {

                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        // Volley may call back at once with a null bitmap when the
                                        // image is not cached; that call is skipped and a later
                                        // one brings the bitmap.
                                        Bitmap bitmap = response.getBitmap();
                                        if (bitmap != null) {
                                            BitmapDescriptor BDF = BitmapDescriptorFactory.fromBitmap(bitmap);
                                            GroundOverlayOptions overlayOptions = new GroundOverlayOptions().image(BDF)
                                                    .positionFromBounds(overlayMapVO.getNewarkBounds());
                                            // Overlays are added whenever their images arrive,
                                            // which can be after the camera has already moved.
                                            googleMap.addGroundOverlay(overlayOptions);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                },
                                0, 0);
                    }
                }
            }
        } catch (Exception e) {
            // An exception here stops the loop, so later overlays in the list are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Column 0 is the pin id, column 1 the coordinates, and column 3 the icon file name. For
     * "40.7, -74.1", splitting on the comma and trimming gives LatLng(40.7, -74.1). A value with
     * one part or an unparsable number adds no marker and no bounds point, and parts after the
     * second are ignored.
     */
    private void setLocations(Cursor locationVOs) {
        if (locationVOs != null) {
            while (locationVOs.moveToNext()) {
                String coordinates = locationVOs.getString(1);
                LatLng latLng = null;
                if (!TextUtils.isEmpty(coordinates)) {
                    try {
                        String[] split = coordinates.split(",");
                        if (split.length > 1)
                            latLng = new LatLng(Double.parseDouble(split[0].trim()), Double.parseDouble(split[1]
                                    .trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (latLng != null) {
                        // The marker may be added later from an image callback, but its position
                        // joins the bounds now, so camera fitting does not wait for icons.
                        createMarker(locationVOs.getInt(0), latLng, locationVOs.getString(3));
                        locationBound.add(latLng);
                    }
                }
            }
        }

    }

    private void showAllLocations() {
        try {
            bounds = new LatLngBounds.Builder();
            // defaultMarker is set only if the requested pin's marker was added before this point:
            // no icon, or an icon served at once. Otherwise the camera fits every location
            // instead.
            if (defaultMarker != null) {
                bounds.include(defaultMarker.getPosition());
                // Bounds built from one position, with 100 pixels of padding, so the camera
                // centres on the requested pin.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));

                showDefaultMapPin();
            } else {
                // Pins and overlay corners are preferred; overlay centres are used only when there
                // are none.
                if (locationBound.size() > 0) {
                    for (int i = 0; i < locationBound.size(); i++) {
                        bounds.include(locationBound.get(i));
                    }
                } else {
                    for (int i = 0; i < centersBound.size(); i++) {
                        bounds.include(centersBound.get(i));
                    }
                }
                // If both lists are empty, build() throws, the exception is printed below and the
                // camera stays where it was.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                // The requested pin opens only after the animation finishes; if it
                                // is cancelled, it does not open.
                                showDefaultMapPin();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createMarker(final int mapPinId, final LatLng latLng, final String pinIcon) {
        if (latLng == null)
            return;

        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);

        // With an icon name, the marker is added from the Volley callback, and the icon is scaled
        // to at most markerSize on each side.
        if (!TextUtils.isEmpty(pinIcon)) {
            ImageLoader imageLoader = EventEdgeApplication.mImageLoader;
            imageLoader.get(pinUrl + pinIcon,
                    new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                                options.icon(icon);
                                addMarkerToMap(options, mapPinId);
                            } else {
                                // A null bitmap with immediate true only means the image is still
                                // loading, so nothing is added until the next callback. A null
                                // bitmap delivered later falls back to the red default so the pin
                                // still appears.
                                if (!immediate) {
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                    addMarkerToMap(options, mapPinId);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed download still adds the pin, using the red default marker.
                            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            addMarkerToMap(options, mapPinId);
                        }
                    }, markerSize, markerSize);
        } else {
            // No icon name: the marker is added at once with the red default, so addMarkerToMap
            // can record it as defaultMarker in time for showAllLocations.
            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            addMarkerToMap(options, mapPinId);
        }
    }

    private void addMarkerToMap(MarkerOptions options, int mapPinId) {
        Marker marker = googleMap.addMarker(options);
        // The pin id stored here is read back by the info window listener.
        marker.setTag(mapPinId);
        // Requiring a non-zero defaultMapPinId stops a pin with id 0 from being treated as
        // requested when no pin was asked for.
        if (defaultMapPinId != 0 && mapPinId == defaultMapPinId)
            defaultMarker = marker;
    }

    private void showDefaultMapPin() {
        if (defaultMarker != null) {
            // Runs 250 ms later and then clears the requested pin, so later reloads such as a
            // category change do not jump back to it.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    defaultMarker.showInfoWindow();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(defaultMarker.getPosition()));
                    defaultMapPinId = 0;
                    defaultMarker = null;
                }
            }, 250);
        }
    }

    /*
     * Task defined for getting overlay and location at a time.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {
        /**
         * Owned by the task and closed in onPostExecute, or in onCancelled when the task is
         * cancelled.
         */
        private Cursor locationVOs;
        private ArrayList<OverlayMapVO> overlayMaps;

        @Override
        protected Void doInBackground(Void... params) {
            // Both queries run off the main thread; overlays are looked up by the application's
            // event id and this map id.
            overlayMaps = MapDAO.getOverlayMaps(EventEdgeApplication.EVENT_ID, mapId);
            // The bundle is built when the task runs, so it carries the selection confirmed just
            // before execute.
            locationVOs = MapDAO.getMapPinsWithCoordinates(getBundleForMapPins());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Drawing is skipped once onDestroy has cleared activity, but the cursor below is
            // closed in either case.
            if (activity != null) {
                // Removes the previous markers and overlays, and the lists are emptied so the
                // camera fits only this load.
                googleMap.clear();
                centersBound.clear();
                locationBound.clear();

                // Order matters: setOverlays and setLocations fill both bounds lists, which
                // showAllLocations then reads.
                setOverlays(overlayMaps);
                setLocations(locationVOs);
                showAllLocations();
            }
            // Closed only after setLocations has read every row.
            DatabaseUtil.closeResource(null, locationVOs);
        }

        @Override
        protected void onCancelled(Void result) {
            DatabaseUtil.closeResource(null, locationVOs);
        }
    }



    // *****************************************************************************************
    // ********************************* USER LOCATION PERMISSIONS *****************************
    // *****************************************************************************************

    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    private Location mCurrentLocation;

    /**
     * These request codes are matched in onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * True once the user has asked for location. onResume restarts updates only when it is set,
     * and it is cleared when settings cannot be changed or the settings dialog is cancelled.
     */
    private boolean mRequestingLocationUpdates;

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half of 10000, so fixes may arrive as often as every 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private final int ACTION_TO_MY_LOCATION = 1;
    private final int ACTION_TO_GET_DIRECTION = 2;
    /**
     * 0 means no pending action. The callback resets it after acting, so one fix serves one button
     * press or directions request, while updates keep running until onPause.
     */
    private int actionOnGetLocation = 0;

    /**
     * Both branches set the flag. Without permission only the request is made; once permission is
     * held, onResume sees the flag and starts updates.
     */
    private void requestForLocation() {
        if (!checkPermissions()) {
            mRequestingLocationUpdates = true;
            requestPermissions();
        } else {
            mRequestingLocationUpdates = true;
            startLocationUpdates();
        }

    }

    private void initForLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        mSettingsClient = LocationServices.getSettingsClient(activity);

        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    /**
     * High accuracy, asking for a fix every 10 s and accepting them as often as every 5 s.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The latest fix is stored even when no action is pending.
                mCurrentLocation = locationResult.getLastLocation();
                if (actionOnGetLocation == 0 || mCurrentLocation == null)
                    return;

                if (actionOnGetLocation == ACTION_TO_MY_LOCATION) {
                    // Checked again because setupMap may have run before permission was granted.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        googleMap.setMyLocationEnabled(true);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())));
                } else if (actionOnGetLocation == ACTION_TO_GET_DIRECTION) {
                    if (directionMarker != null) {
                        // Directions run from the current fix to the tapped marker and open in the
                        // in-app web view.
                        String url = "https://maps.google.com/maps?daddr=" + directionMarker.getPosition().latitude + ","
                                + directionMarker.getPosition().longitude + "&saddr=" + mCurrentLocation.getLatitude() + ","
                                + mCurrentLocation.getLongitude();

                        startActivity(WebViewActivityNew.getIntent(activity, url, null, true));
                        directionMarker = null;
                    }
                }
                // Cleared so later periodic fixes do not repeat the camera move or reopen
                // directions.
                actionOnGetLocation = 0;
            }
        };
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // Built once in initForLocation and reused by every settings check.
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Within {@code onPause()}, we remove location updates. Here, we resume receiving
        // location updates if the user has requested them.
        if (mRequestingLocationUpdates && checkPermissions()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns early unless location was requested; the flag stays set, so onResume restarts
        // updates.
        stopLocationUpdates();
    }

    private void startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                        // Updates are delivered to mLocationCallback on the calling thread's
                        // looper, here the main thread of the success listener.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());

                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is cast to ApiException to read the settings status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                }
                                break;
                            // The settings cannot be fixed from here, so the flag is cleared and
                            // onResume stops retrying.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = getString(R.string.error_location_setting);
                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                                mRequestingLocationUpdates = false;
                        }

                    }
                });
    }

    private void stopLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            return;
        }

        // Removal completes asynchronously; the empty listener only attaches it to the activity's
        // lifecycle.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Requests {@link Manifest.permission#ACCESS_FINE_LOCATION} permission.
     */
    private void requestPermissions() {
        // True when permission was denied before but not permanently, so a snackbar explains the
        // request first.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {

            // The request is sent only when the user presses the snackbar's button. The fragment
            // form of requestPermissions sends the result to this fragment.
            CommonUtil.showSnackbar(activity, getView(), getString(R.string.permission_rationale),
                    getString(R.string.alert_btn_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });

        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only a denial is handled here. An empty grantResults array is ignored, and a grant is
        // picked up by onResume through mRequestingLocationUpdates.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonUtil.showSnackbar(activity, getView(), getString(R.string.permission_denied_explanation),
                        getString(R.string.settings),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Set before leaving for the settings screen so updates start in
                                // onResume if permission is granted there.
                                mRequestingLocationUpdates = true;
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package URI makes the settings screen open on this app's
                                // details page.
                                Uri uri = Uri.fromParts("package",
                                        "com.ralnevel.android.eventedge.publicis_media2018", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Handles the result when the user choose not to change location settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Check for the integer request code originally supplied to startIntentSenderForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // The user accepted the settings change, so updates start now.
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user declined, so onResume stops restarting updates.
                        mRequestingLocationUpdates = false;
                        break;
                }
                break;
        }
    }

    // *****************************************************************************************
    // *********************************** USER LOCATION PERMISSIONS ***************************
    // *****************************************************************************************

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the running task makes it close its cursor in onCancelled instead of drawing.
        if (getData != null) {
            getData.cancel(true);
            getData = null;
        }
        // A load that finishes after this point sees null and skips drawing.
        activity = null;
    }
}
