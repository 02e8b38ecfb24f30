/*
 * Shows the shops that carry one offer as a list and as markers on a map, centred on the user's
 * location or a default point. onCreate reads the offer and location, builds the header, list and
 * map, then asks for shops with a distance of 0. The first good response fills the shared
 * mOtherShopItems list and starts the map. onMapReady marks the shops and the user, then fits the
 * camera around them. Each later camera stop asks for shops within the distance to the farthest
 * visible corner, and that response redraws the markers; only the newest request is kept in mCall.
 */
package com.tf1.conso.ui.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tf1.conso.R;
import com.tf1.conso.adapter.TCOtherShopsAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.model.TCOtherShops;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.ui.view.TCSimpleHeader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TCOtherShopsActivity extends TCBaseActivity implements TCSimpleHeader.SimpleHeaderListener,
        OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private TCOtherShopsAdapter mAdapter;

    private Location mUserLocation;
    /**
     * True only when a location came with the intent and GPS is on; it decides the adapter mode,
     * the blue marker position and whether panning moves the search origin.
     */
    private boolean mIsLocalisationActivated;
    /**
     * The one pending shop request, or null; a new request or onDestroy cancels it first.
     */
    private Call<ArrayList<TCOtherShops>> mCall;
    private TCMainShoppingOfferDetail mOffer;
    private ArrayList<TCOtherShops> mOtherShopItems = new ArrayList<>();
    /**
     * Starts true so the first request builds the map; zoomMap sets it again so the camera stop
     * after the automatic fit does not trigger a new request.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_shops);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        // Must run before setupViews, because the header reads mOffer and the adapter reads
        // mIsLocalisationActivated.
        getExtras();

        setupViews(savedInstanceState);

        getData(mIsFirst, 0);
    }

    /**
     * isFirst is captured when the request starts, so the response knows whether to build the map
     * or only redraw markers, even if mIsFirst has changed meanwhile.
     */
    private void getData(final boolean isFirst, int distance) {

        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }

        if (isNetworkAvailable()) {
            mCall = getAPIClient().getOtherShops(mOffer.getId(), String.valueOf(mUserLocation.getLatitude()),
                    String.valueOf(mUserLocation.getLongitude()), distance);
            mCall.enqueue(new Callback<ArrayList<TCOtherShops>>() {
                @Override
                public void onResponse(Call<ArrayList<TCOtherShops>> call, Response<ArrayList<TCOtherShops>> response) {
                    // Any code other than HTTP_OK shows the error band and leaves the list and map
                    // unchanged.
                    if (response.code() == TCConstants.HTTP_OK) {
                        // The list must be filled before initializeMap, since onMapReady draws
                        // markers from mOtherShopItems.
                        updateItems(response);
                        if (isFirst) {
                            initializeMap();
                        } else {
                            updateMapMarkers();
                        }
                    } else {
                        showNetworkErrorBand();
                    }
                    // Cleared so onDestroy does not cancel a request that has already finished.
                    mCall = null;
                }

                @Override
                public void onFailure(Call<ArrayList<TCOtherShops>> call, Throwable t) {
                    TCDebugLog.d(TAG, "onFailure :" + t.toString());
                    // A call cancelled by a newer getData or by onDestroy shows no error and
                    // leaves mCall to the newer request.
                    if (!call.isCanceled()) {
                        mCall = null;
                        showNetworkErrorBand();
                    }
                }
            });
        } else {
            showNetworkUnavailableBand();
        }
    }

    /**
     * The MapView is created in setupMap but only resumed here, once shop data exists, so
     * onMapReady always finds the first result in place.
     */
    private void initializeMap() {
        // Gets to GoogleMap from the MapView and does initialization stuff
        mMapView.getMapAsync(this);
        MapsInitializer.initialize(this);
        mMapView.onResume();
    }

    private void updateItems(Response<ArrayList<TCOtherShops>> response) {
        mOtherShopItems.clear();
        mOtherShopItems.addAll(response.body());
        mAdapter.update(mOtherShopItems);
    }

    private void getExtras() {
        mOffer = (TCMainShoppingOfferDetail) getIntent().getSerializableExtra(TCOfferDetailsShoppingActivity.OFFER_DETAIL_TO_OTHER_SHOPS_EXTRA);
        mUserLocation = getIntent().getParcelableExtra(TCOfferDetailsShoppingActivity.OFFER_DETAIL_USER_LOCATION_EXTRA);
        // With no location in the intent, the search starts from the default coordinates.
        if(mUserLocation == null) {
            mIsLocalisationActivated = false;
            mUserLocation = new Location("");
            mUserLocation.setLatitude(TCConstants.DEFAULT_LOCALIZATION_LATITUDE); //Par default Paris
            mUserLocation.setLongitude(TCConstants.DEFAULT_LOCALIZATION_LONGITUDE); //Par default Paris
        } else {
            mIsLocalisationActivated = true;
        }

        // A disabled GPS provider overrides even a location passed in the intent, resetting to the
        // default coordinates.
        if (!isGPSEnabled(this)) {
            mUserLocation = new Location("");
            mUserLocation.setLatitude(TCConstants.DEFAULT_LOCALIZATION_LATITUDE); //Par default Paris
            mUserLocation.setLongitude(TCConstants.DEFAULT_LOCALIZATION_LONGITUDE); //Par default Paris
            mIsLocalisationActivated = false;
        }

    }

    public boolean isGPSEnabled (Context context){
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void setupViews(Bundle savedInstanceState) {
        setupHeader();
        setupList();
        setupMap(savedInstanceState);
    }

    private void setupMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.activity_other_shops_map);
        mMapView.onCreate(savedInstanceState);
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_other_shops_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty; updateItems fills it when the first response arrives.
        mAdapter = new TCOtherShopsAdapter(this, new ArrayList<TCOtherShops>(), mIsLocalisationActivated, recyclerView);
        recyclerView.setAdapter(mAdapter);
    }

    private void setupHeader() {
        TCSimpleHeader header = (TCSimpleHeader) findViewById(R.id.activity_other_shops_header);
        header.setSimpleHeaderListener(this);
        header.setMode(TCSimpleHeader.MODE_CLOSE);
        header.setTitle(mOffer.getBrand());
    }

    private void updateMapMarkers() {
        // Removes every marker before redrawing, so shops from an earlier response do not stay on
        // the map.
        mGoogleMap.clear();
        // Without a real location, mUserLocation follows the camera centre, so the blue marker
        // stays on the default coordinates instead.
        if(mIsLocalisationActivated) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mUserLocation.getLatitude(), mUserLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        } else {
            mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(TCConstants.DEFAULT_LOCALIZATION_LATITUDE, TCConstants.DEFAULT_LOCALIZATION_LONGITUDE))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        }
        for (TCOtherShops otherShop :
                mOtherShopItems) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .flat(true)
                    .position(new LatLng(Double.valueOf(otherShop.getLat()), Double.valueOf(otherShop.getLng()))));
        }
    }

    @Override
    public void onHeaderBackPressed() {
        killIt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the push-up animation in onCreate so leaving the screen slides it down.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        ArrayList<Marker> markers = new ArrayList<>();

        for (TCOtherShops otherShop :
                mOtherShopItems) {
            markers.add(googleMap.addMarker(new MarkerOptions()
                    .flat(true)
                    .position(new LatLng(Double.valueOf(otherShop.getLat()), Double.valueOf(otherShop.getLng())))));
        }

        // The user marker is added last and joins the bounds, so the builder gets at least one
        // point and build() does not throw even when no shops came back.
        markers.add(googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(mUserLocation.getLatitude(), mUserLocation.getLongitude()))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))));

        zoomMap(markers, googleMap);

    }

    private void zoomMap(ArrayList<Marker> markers, GoogleMap googleMap) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker: markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();

        // Width is the screen width less 15 dp and height is 224 dp; if 224 dp gives 448 px, the
        // padding is 112 px on each side.
        int width = (int) (getResources().getDisplayMetrics().widthPixels - TCUtils.convertDpToPixel(15f, this));
        int height = (int) TCUtils.convertDpToPixel(224f, this);
        int padding = (int) (height * 0.25f); // offset from edges of the map
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

        googleMap.animateCamera(cu);
        mIsFirst = true;
        // Registered only after the first fit, so camera stops before the map is ready never reach
        // onCameraIdle.
        googleMap.setOnCameraIdleListener(this);
    }

    @Override
    public void onCameraIdle() {
        // Without a real location, the search origin moves to the camera centre, so panning
        // searches around what the user is looking at.
        if (!mIsLocalisationActivated) {
            mUserLocation.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
            mUserLocation.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
        }
        LatLngBounds curScreen = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        // Skips the stop that ends the automatic fit from zoomMap; every later stop from user
        // panning or zooming requests new data.
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            update(curScreen);
        }
    }

    private void update(LatLngBounds curScreen) {
        // mIsFirst is false here, so the response only redraws markers instead of building the map
        // again.
        getData(mIsFirst, getFarthestLocation(curScreen));
    }

    /**
     * Returns in whole metres the largest distance from mUserLocation to any of the four corners
     * of the visible area; for an origin in the middle of a 2 km by 2 km view, every corner is
     * about 1414 m away, so 1414 is sent as the search radius.
     */
    private int getFarthestLocation(LatLngBounds curScreen) {
        ArrayList<Location> locations = new ArrayList<>();
        // Starts below any distance, so the first corner always replaces it.
        int out = Integer.MIN_VALUE;

        Location screenloc1 = new Location("");
        // The corners are built in the order north-west, north-east, south-east, south-west from
        // the two bounds points.
        screenloc1.setLatitude(curScreen.northeast.latitude);
        screenloc1.setLongitude(curScreen.southwest.longitude);

        locations.add(screenloc1);

        Location screenloc2 = new Location("");
        screenloc2.setLatitude(curScreen.northeast.latitude);
        screenloc2.setLongitude(curScreen.northeast.longitude);

        locations.add(screenloc2);

        Location screenloc3 = new Location("");
        screenloc3.setLatitude(curScreen.southwest.latitude);
        screenloc3.setLongitude(curScreen.northeast.longitude);

        locations.add(screenloc3);

        Location screenloc4 = new Location("");
        screenloc4.setLatitude(curScreen.southwest.latitude);
        screenloc4.setLongitude(curScreen.southwest.longitude);

        locations.add(screenloc4);

        int[] distances = new int[4];
        for (int i = 0; i < distances.length; i++) {
            // Location.distanceTo gives a float in metres; the cast drops the fraction.
            distances[i] = (int) mUserLocation.distanceTo(locations.get(i));
            out = Math.max(distances[i], out);
        }

        return out;
    }

    /**
     * Cancels an in-flight request so its callback does not update a destroyed activity, and
     * releases the map.
     */
    @Override
    protected void onDestroy() {
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
            mCall = null;
        }
        // The MapView lifecycle is forwarded by hand, as the map is hosted in a plain activity
        // view.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low memory signal so the MapView can release its own caches.
        mMapView.onLowMemory();
    }
}
