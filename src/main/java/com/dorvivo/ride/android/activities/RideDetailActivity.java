/*
 * Shows the detail screen for one ride whose id comes from an intent extra. It fetches the ride,
 * then that ride's events, and builds the screen only after both requests succeed. Either failure
 * shows a toast and closes the activity. The screen has header stats, a date-sorted list of notes
 * and photos, and a map with speed-coloured route lines and pins. The map switches between a
 * collapsed preview under the list and a full-screen state tracked by isMapExtended. In the
 * full-screen state, tapping the map marks the nearest recorded event, and tapping a note or photo
 * pin's info window collapses the map back onto that pin.
 */
package com.dorvivo.ride.android.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.adapters.CommentsAndPhotosAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.NoteResponse;
import com.dorvivo.ride.android.api.response.PhotoResponse;
import com.dorvivo.ride.android.api.response.RideEventListResponse;
import com.dorvivo.ride.android.api.response.RideEventResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.RideSegmentResponse;
import com.dorvivo.ride.android.dialogs.LayersMapViewDialog;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ocpsoft.pretty.time.PrettyTime;

/**
 * Registers itself as the map's click, marker-click and info-window listener in initMap, so the
 * three map callbacks below drive the collapse/expand state machine.
 */
public class RideDetailActivity extends BaseActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener{

	public static int MAX_SPEED = 120;

	/**
	 * Intent extra key whose String value is the ride id; if it is absent, onCreate closes the
	 * activity straight away.
	 */
	public static final String ID_EXTRA_RIDE_ID = "id_extra_ride_id";
	/**
	 * Set only in the getRide callback; init, the drawing methods and the click handlers
	 * dereference it, so they rely on the ride having loaded first.
	 */
	private RideResponse currentRide;
	private ListView list;
	/**
	 * Rows backing the list adapter; because a header view sits at list position 0, list position
	 * n refers to data index n - 1.
	 */
	private ArrayList<ItemRideDetail> data;
	private boolean isMapExtended = false;
	private ImageView ivLayersMapView;
	/**
	 * Temporary marker dropped by the last map tap; it is removed before every expand, collapse or
	 * new tap, so at most one exists at a time.
	 */
	private Marker currentMarker;
	private List<RideSegmentResponse> segmentsList = new ArrayList<RideSegmentResponse>();
	/**
	 * Stays null until the events request succeeds, which is why the map methods check it before
	 * use.
	 */
	private List<RideEventResponse> eventsList;
	private ProgressBar progressBar;
	private RelativeLayout rlContent;
	/**
	 * Pixel height of the map strip shown while collapsed, read from resources in init and used by
	 * animateMap to frame the ride inside it.
	 */
	private int heightMapPreview;
	private SupportMapFragment mapFragment;
	/**
	 * Guards initMap so the map listeners and UI settings are applied only once.
	 */
	private boolean initialized = false;

	/**
	 * Map to link markers with position of the list of notes/photos
	 * */
	private Map<String, Integer> markersPositions = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ride_detail_activity);

		progressBar = (ProgressBar) findViewById(R.id.ride_detal_progress);
		rlContent = (RelativeLayout) findViewById(R.id.ride_detal_content);
		list = (ListView) findViewById(R.id.ride_detail_list);
		// The spinner hides the content until init finishes and calls showData.
		showLoading();

		Bundle bundle = getIntent().getExtras();
		// A missing bundle or key goes through closeActivity, the same path as a failed request.
		if(bundle != null && bundle.containsKey(ID_EXTRA_RIDE_ID)){
			final String rideId = bundle.getString(ID_EXTRA_RIDE_ID);

			APIService.get().getRide(rideId, new ContextAwareAPIDelegate<RideResponse>(this, RideResponse.class, RequestCache.LoadPolicy.LOAD_ON_ERROR) {
				@Override
				public void onResults(RideResponse pRideResponse) {
					currentRide = pRideResponse;
					// Segments are kept before the events request starts, because drawEventsOnMap
					// needs them during init.
					segmentsList = pRideResponse.getSegments();
					// Chaining the events request here ensures init runs only once both the ride
					// and its events are available.
					loadRideEvents(rideId);
				}

				@Override
				public void onError(Throwable error) {
					closeActivity();
				}
			});

		}else{
			closeActivity();
		}
	}

	private void showLoading()
	{
		progressBar.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.GONE);
	}

	private void showData()
	{
		progressBar.setVisibility(View.GONE);
		rlContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Download the events data
	 * @param rideId the id of the current ride
	 * */
	private void loadRideEvents(String rideId)
	{
		APIService.get().getEventsForRide(rideId, new ContextAwareAPIDelegate<RideEventListResponse>(this, RideEventListResponse.class, RequestCache.LoadPolicy.LOAD_ON_ERROR) {
			@Override
			public void onResults(RideEventListResponse pResponse) {
				eventsList = pResponse.getSegmentEvents();
				// Only reached after both requests have succeeded, so currentRide is non-null
				// inside init.
				init();
			}

			@Override
			public void onError(Throwable error) {
				closeActivity();
			}
		});
	}

	private void closeActivity()
	{
		// The no-connection message is shown for every failure path, including a missing ride id.
		Toast.makeText(RideDetailActivity.this, R.string.noConnection, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Builds every view from currentRide and eventsList and then reveals the content; it is called
	 * once, from the events callback.
	 */
	private void init() {

		// getDimension returns pixels as a float, and the cast drops any fraction.
		heightMapPreview = (int) getResources().getDimension(R.dimen.height_map_preview);
		String title;
		// A null or empty title falls back to the make of the profile's active vehicle.
		if(currentRide.getTitle() != null && !currentRide.getTitle().equals("")){
			title= currentRide.getTitle();
		}else{
			title = APIService.get().getProfile(this).getActiveVehicle().getMake();
		}

		TextView lblTitle = (TextView) findViewById(R.id.ride_detail_Title);
		lblTitle.setText(title);

		PrettyTime prettyTime = new PrettyTime();

		TextView lblSubTitle = (TextView) findViewById(R.id.ride_detail_SubTitle);
		// PrettyTime renders the start date relative to the current moment rather than as an
		// absolute date.
		lblSubTitle.setText(prettyTime.format(currentRide.getStartDate()));

		View viewHeader = View.inflate(this, R.layout.ride_detail_fragment_header, null);

		TextView lblElapsedTime = (TextView) viewHeader.findViewById(R.id.ride_detail_lblElapsedTime);
		// Integer division by 1000 drops the remainder, so 90500 becomes 90.
		String elapsedTime = FormatUtils.formatElapsedTime(currentRide.calculatedElapsedTime() / 1000L);
		lblElapsedTime.setText(elapsedTime);

		TextView lblTotalDistance = (TextView) viewHeader.findViewById(R.id.ride_detail_lblDistance);
		lblTotalDistance.setText(FormatUtils.formatDistance(this, currentRide.getTotalDistance().doubleValue()));

		TextView lblTopSpeed = (TextView) viewHeader.findViewById(R.id.ride_detail_lblTopSpeed);
		lblTopSpeed.setText(FormatUtils.formatVelocity(this, currentRide.getTopSpeed().doubleValue()));

		TextView lblUnitDistance = (TextView) viewHeader.findViewById(R.id.ride_detail_unit_distance);
		TextView lblUnitVelocity = (TextView) viewHeader.findViewById(R.id.ride_detail_unit_velocity);
		lblUnitDistance.setText(FormatUtils.getDistanceUnit(this));
		lblUnitVelocity.setText(FormatUtils.getVelocityUnit(this));

		Button btnOptions = (Button) findViewById(R.id.ride_detail_btnOption);
		btnOptions.setOnClickListener(click_btnOptions);

		ivLayersMapView = (ImageView) findViewById(R.id.ride_detail_iv_layers);
		ivLayersMapView.setOnClickListener(clickLayersMapView);
		// The layers button is shown only while the map is expanded; expandMap and collapsedMap
		// toggle it.
		ivLayersMapView.setVisibility(View.GONE);

		ImageButton btnBack = (ImageButton) findViewById(R.id.ride_detail_back);
		btnBack.setOnClickListener(click_btnBack);

		data = new ArrayList<RideDetailActivity.ItemRideDetail>();

		final CommentsAndPhotosAdapter adapter = new CommentsAndPhotosAdapter(this, data, currentRide.getStartDate());

		// Data is filled and sorted here, before the list receives the adapter.
		loadCommentsAndPhotos();

		// The header is added before setAdapter, which older ListView versions require, and it
		// occupies position 0.
		list.addHeaderView(viewHeader);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and is ignored; position 3, for example, maps to data
				// index 2. Only image rows react, opening the viewer with the row's URL.
				if (position > 0) {
					position = position - 1;
					ItemRideDetail item =  data.get(position);
					if(item.getItemType() == ItemRideDetail.TYPE_IMAGE ){
						Intent intent = new Intent(RideDetailActivity.this,  ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.KEY_EXTRAS_URL_IMAGE, data.get(position).getData());
						startActivity(intent);

					}
				}
			}
		});
		list.setDividerHeight(0);
		list.setDivider(null);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		// Listeners are set up first, then route lines, segment pins, note pins and photo pins are
		// drawn in that order on the same map.
		initMap();
		drawRideOnMap();
		drawEventsOnMap();
		drawNotesOnMap();
		drawPhotosOnMap();

		RelativeLayout rlActionBar = (RelativeLayout) findViewById(R.id.ride_detal_rlActionBar);
		rlActionBar.setOnClickListener(click_rlActionBar);

		showData();
	}

	/**
	 * Initializes the map
	 * */
	private void initMap() {

		// Gestures start disabled so that, while collapsed, a touch reaches onMapClick and expands
		// the map instead of panning it.
		if (!initialized && getGoogleMap() != null) {
			getGoogleMap().setOnMarkerClickListener(this);
			getGoogleMap().setOnInfoWindowClickListener(this);
			getGoogleMap().setOnMapClickListener(this);
			getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
			getGoogleMap().getUiSettings().setAllGesturesEnabled(false);

			initialized = true;
		}
	}

	/**
	 * Access the googleMap object
	 * @return the GoogleMap object
	 */
	private GoogleMap getGoogleMap() {
		return mapFragment != null ? mapFragment.getMap() : null;
	}

	/**
	 * Draw in the map the ride with the correct speed color
	 */
	private void drawRideOnMap()
	{
		// Only consecutive events with the same segment id are joined. For ids A, A, B, B, lines
		// are drawn for pairs 0–1 and 2–3, while the pair 1–2 only switches segmentId to B.
		if(eventsList != null && eventsList.size() > 0){

			String segmentId = eventsList.get(0).getSegmentId();

			for(int i = 0; i < eventsList.size() - 1;i++){
				if(segmentId.equals(eventsList.get(i + 1).getSegmentId())){
					int speedBegin = eventsList.get(i).getKph().intValue();
					int color = getResources().getColor(R.color.map_color_level_1);
					// Colour comes from the starting event's speed: up to 5 gives level 0, 6–40
					// level 1, 41–96 level 2, 97–128 level 3, and above 128 level 4. intValue
					// drops the fraction, so 40.9 counts as 40 and gets level 1.
					if(speedBegin <= 5){
						color = getResources().getColor(R.color.map_color_level_0);
					}else if(speedBegin > 5 && speedBegin <= 40){
						color = getResources().getColor(R.color.map_color_level_1);
					}else if(speedBegin > 40 && speedBegin <= 96){
						color = getResources().getColor(R.color.map_color_level_2);
					}else if(speedBegin > 96 && speedBegin <= 128){
						color = getResources().getColor(R.color.map_color_level_3);
					}else if(speedBegin > 128){
						color = getResources().getColor(R.color.map_color_level_4);
					}

					LatLng pointFrom = new LatLng(eventsList.get(i).getLatitude(), eventsList.get(i).getLongitude());
					LatLng pointTo = new LatLng(eventsList.get(i + 1).getLatitude(), eventsList.get(i + 1).getLongitude());
					getGoogleMap().addPolyline(new PolylineOptions().add(pointFrom,pointTo).width(10).color(color).geodesic(true));
				}else{
					segmentId = eventsList.get(i + 1).getSegmentId();
				}
			}
		}

		// Runs even when there are no events; setBetterZoomFromRide then changes nothing.
		setBetterZoomFromRide();

	}

	/**
	 * Finds the correct zoom of the map to show the whole ride
	 * */
	private void setBetterZoomFromRide()
	{

		if(eventsList != null){

			// A single event gets a fixed zoom of 15 around its point instead of bounds built from
			// one location.
			if (eventsList.size() == 1) {
				LatLng point =  new LatLng(eventsList.get(0).getLatitude(), eventsList.get(0).getLongitude());
				getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
			}else if (eventsList.size() > 0) {
				final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				for(int i = 0; i < eventsList.size(); i++){
					LatLng point = new LatLng(eventsList.get(i).getLatitude(), eventsList.get(i).getLongitude());
					bounds.include(point);
				}

				try {
					animateMap(bounds.build());
				} catch (IllegalStateException e) {
					// The map has no size yet; retry once its layout is done
					final View mapView = mapFragment.getView();
					if (mapView.getViewTreeObserver().isAlive()) {
						mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@SuppressLint("NewApi")
									@Override
									public void onGlobalLayout() {

										// The listener unregisters itself first so the retry runs
										// exactly once; the deprecated removal method is used,
										// hence the suppressions.
										mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

										// animate to the correct position
										animateMap(bounds.build());
									}
						});
					}
				}
			}
		}
	}

	/**
	 * Animate the map to a specific position with the desired padding
	 * @param bounds of the area to focus
	 */
	private void animateMap(LatLngBounds bounds)
	{
		// When expanded, the bounds fill the whole map view with 50 px padding.
		if(isMapExtended){
			getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		}else {
			// When collapsed, the ride is fitted into a box of the view's width by
			// heightMapPreview. The camera is then scrolled by half the height difference, moving
			// the route's centre from mid-view to the middle of the top heightMapPreview pixels;
			// with a height of 1000 and a preview of 300, it scrolls 350.
			getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapFragment.getView().getWidth(), heightMapPreview, 50));
			getGoogleMap().animateCamera(CameraUpdateFactory.scrollBy(0, mapFragment.getView().getHeight()/2 - heightMapPreview/2));
		}
	}

	/**
	 * Animate the map to a specific position
	 * @param point a LatLng object
	 */
	private void animateMap(LatLng point)
	{
		// Wraps the point in one-point bounds so it goes through the same expanded/collapsed
		// framing as the whole ride.
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		bounds.include(point);
		animateMap(bounds.build());
	}

	/**
	 * Draw segments on the map (pin)
	 */
	private void drawEventsOnMap()
	{
		// Each segment gets a start pin and a stop pin. These markers are not put in
		// markersPositions, so tapping their info windows does nothing.
		if(eventsList != null && segmentsList != null){

			for(RideSegmentResponse segment : segmentsList){

				LatLng pointFrom =  new LatLng(segment.getFromLatitude(), segment.getFromLongitude());
				LatLng pointTo =  new LatLng(segment.getToLatitude(), segment.getToLongitude());              

				getGoogleMap().addMarker(new MarkerOptions()
				.position(pointFrom)                    
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin_start))
				);
				getGoogleMap().addMarker(new MarkerOptions()
				.position(pointTo)                    
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin_stop))
				);
			}
		}
	}

	/**
	 * Draw Notes on the map (pin)
	 */
	private void drawNotesOnMap()
	{
		for(int i = 0; i < currentRide.getNotes().size(); i++){
			NoteResponse note = currentRide.getNotes().get(i);
			// A coordinate of exactly 0.0 on either axis is treated as having no location, so no
			// pin is drawn.
			if(note.getLatitude() != 0.0 && note.getLongitude() != 0.0){

				LatLng point =  new LatLng(note.getLatitude(), note.getLongitude());

				Marker m = getGoogleMap().addMarker(new MarkerOptions()
				.title(note.getNote())
				.position(point)                    
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin))
				);

				// Links the pin to the note's index in getNotes().
				markersPositions.put(m.getId(), i);
			}
		}

	}

	/**
	 * Draw Photos in the map ( pin)
	 */
	private void drawPhotosOnMap()
	{
		for(int i = 0; i < currentRide.getPhotos().size(); i++){
			PhotoResponse photo = currentRide.getPhotos().get(i);
			if(photo.getLatitude() != 0.0 && photo.getLongitude() != 0.0){

				LatLng point =  new LatLng(photo.getLatitude(), photo.getLongitude());

				Marker m = getGoogleMap().addMarker(new MarkerOptions()
				.title(photo.getCaption())
				.position(point)                    
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin))
				);

				// Offset by the note count so that photo indices follow note indices in
				// markersPositions.
				markersPositions.put(m.getId(), currentRide.getNotes().size()+i);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded map and leaves the activity only when the map is
		// already collapsed.
		if(isMapExtended){
			collapsedMap();
		}else{
			super.onBackPressed();
		}

	}

	/**
	 * click listeners 
	 * */

	private final View.OnClickListener clickLayersMapView = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LayersMapViewDialog d = new LayersMapViewDialog();
			// The dialog receives the live map object, so layer changes made there apply to this
			// map.
			d.setGoogleMap(getGoogleMap());
			d.show(getSupportFragmentManager(), "dialog");
		}
	};

	private View.OnClickListener click_rlActionBar = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the action bar only acts while the map is expanded.
			if(isMapExtended){
				collapsedMap();
			}
		}
	};

	private void expandMap()
	{
		if(currentMarker != null){
			currentMarker.remove();
			currentMarker = null;
		}
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The flag flips before the slide animation starts, so map taps during the animation
		// already take the expanded branch of onMapClick.
		isMapExtended = true;
		getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
		// Slides the list down by the screen height minus its own height, then hides it. The
		// re-zoom happens at the end of the animation, when animateMap uses full-view bounds
		// because the flag is now true.
		ViewPropertyAnimator.animate(list).translationY(displayMetrics.heightPixels-list.getHeight()).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				list.setVisibility(View.GONE);
				ivLayersMapView.setVisibility(View.VISIBLE);

				setBetterZoomFromRide();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		}).start();
	}

	private void collapsedMap()
	{
		collapsedMap(-1,null);
	}

	/**
	 * Makes the list visible at once and slides it back to its resting offset. Once the slide
	 * ends, the camera frames the given point, or the whole ride when point is null, as it is from
	 * the no-argument overload.
	 */
	private void collapsedMap(final int position, final LatLng point) {
		if(currentMarker != null){
			currentMarker.remove();
			currentMarker = null;
		}
		isMapExtended = false;
		list.setVisibility(View.VISIBLE);
		ivLayersMapView.setVisibility(View.GONE);
		getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
		ViewPropertyAnimator.animate(list).translationY(0).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {

				if(point != null){
					animateMap(point);
				}else{
					setBetterZoomFromRide();
				}

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		}).start();

	}

	@Override
	public void onMapClick(LatLng latlng) {
		if(!isMapExtended){
			expandMap();
		}else {
			if(currentMarker != null){
				currentMarker.remove();
				currentMarker = null;
			}
			if(eventsList != null){

				// Linear nearest-event search: distanceBetween writes the metres between the tap
				// and each event into distance[0], and the smallest value wins, with the earlier
				// event kept on ties.
				float currentDistance = Float.MAX_VALUE;
				RideEventResponse currentEvent = null;
				float[] distance = new float[1]; 

				for(RideEventResponse event : eventsList){
					Location.distanceBetween(latlng.latitude, latlng.longitude, event.getLatitude(), event.getLongitude(), distance);

					if(distance[0] < currentDistance){
						currentEvent = event;
						currentDistance = distance[0];
					}

				}

				if(currentEvent != null){

					// The balloon title combines the event's formatted speed with the name of its
					// heading enum, and the snippet carries the event's time.
					final String text = getString(R.string.messageInfoBalloon, FormatUtils.formatVelocity(this, currentEvent.getKph().doubleValue(), R.string.number_mph, R.string.number_kph), currentEvent.getHeading().name());

					currentMarker = getGoogleMap().addMarker(new MarkerOptions()
					.title(text)
					.snippet(FormatUtils.formatDate(currentEvent.getEventTime()))
					.position(new LatLng(currentEvent.getLatitude(), currentEvent.getLongitude()))                    
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin))
					);
					currentMarker.showInfoWindow();

				}
			}

		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// Only note and photo pins are in the map, so taps on segment pins and the temporary
		// marker are ignored.
		if(markersPositions.containsKey(marker.getId())){
			marker.hideInfoWindow();
			goToPosition(markersPositions.get(marker.getId()), marker.getPosition());
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true while collapsed consumes the click, so the map's default centring and
		// info window are skipped and the map expands instead. Returning false once expanded lets
		// the default behaviour run.
		if(!isMapExtended){
			expandMap();
			return true;
		}
		return false;
	}

	private void goToPosition(int position,LatLng point) {

		// Negative positions are ignored.
		if(position >= 0 ){
			if(isMapExtended){
				collapsedMap(position, point);
			}else {
				getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
				// Adds 1 to skip the header row.
				list.setSelection(position + 1);
			}
		}
	}


	//    -------------------------------------------
	//    OnClick listeners
	//    -------------------------------------------	

	private View.OnClickListener click_btnOptions = new View.OnClickListener() {

		@Override
		public void onClick(View pView) {
			Intent i = new Intent(RideDetailActivity.this,RideOptionsActivity.class);
			// With these flags, an existing RideOptionsActivity in the task is reused and any
			// activities above it are cleared.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra(RideOptionsActivity.RIDE_ID_BUNDLE_KEY, currentRide);
			startActivity(i);
		}
	};

	private View.OnClickListener click_btnBack = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	/**
	 * Retrieve the set of comments and photos for the current ride
	 * */
	private void loadCommentsAndPhotos(){

		Date dateEnd;
		// An end date that is null or at or before the epoch is replaced by the current time.
		if (currentRide.getEndDate() == null || currentRide.getEndDate().getTime() <= 0) {
			dateEnd = new Date(System.currentTimeMillis());
		}else {
			dateEnd = currentRide.getEndDate();
		}

		for(NoteResponse note : currentRide.getNotes()){
			ItemRideDetail item = new ItemRideDetail();
			// Notes are dated by their creation time, which the ascending sort uses.
			item.setDate(note.getCreated());
			item.setItemType(ItemRideDetail.TYPE_TEXT);
			item.setData(note.getNote());
			data.add(item);
		}

		for(PhotoResponse photoResponse : currentRide.getPhotos()){
			ItemRideDetail item = new ItemRideDetail();

			// Photos are dated with the current time
			item.setDate(new Date(System.currentTimeMillis()));
			item.setItemType(ItemRideDetail.TYPE_IMAGE);
			// Image rows store the photo URL as text, which onItemClick later passes to the image
			// viewer.
			item.setData(photoResponse.getURL(RideDetailActivity.this).toString());
			data.add(item);
		}

		// With no notes or photos, a single info row without a date is added. Sorting one element
		// never calls the comparator, so the null date is never compared.
		if(data.size() == 0){
			ItemRideDetail item = new ItemRideDetail();
			item.setItemType(ItemRideDetail.TYPE_INFO);
			item.setData(getString(R.string.noCommentsAndPhotos));
			data.add(item);
		}

		// Collections.sort is stable, so items with equal dates keep the notes-before-photos order
		// in which they were added.
		Collections.sort(data, new CustomDateComparatorAscending());
	}

	public class CustomDateComparatorAscending implements Comparator<ItemRideDetail> {
		@Override
		public int compare(ItemRideDetail o1, ItemRideDetail o2) {

			// Both items need non-null dates; a null date here would throw when the list has more
			// than one row.
			return o1.getDate().compareTo(o2.getDate());
		}
	}

	/**
	 * One list row. itemType decides what data holds: note text for TYPE_TEXT, an image URL for
	 * TYPE_IMAGE, or a message for TYPE_INFO.
	 */
	public class ItemRideDetail{

		public static final int TYPE_TEXT = 0;
		public static final int TYPE_IMAGE = 1;
		public static final int TYPE_INFO = 2;

		private Date date;
		private int itemType;
		private String data;
		private int miles;
		public Date getDate() {
			return date;
		}
		public void setDate(Date date) {
			this.date = date;
		}
		public int getItemType() {
			return itemType;
		}
		public void setItemType(int itemType) {
			this.itemType = itemType;
		}
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		public int getMiles() {
			return miles;
		}
		public void setMiles(int miles) {
			this.miles = miles;
		}	
	}

}
