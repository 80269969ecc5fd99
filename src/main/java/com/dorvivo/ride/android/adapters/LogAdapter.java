/*
 * Lists rides in a SwipeListView; each row has a map preview, a title, photo and note counts, a
 * distance, a relative start date and action buttons. LogRowData turns a RideResponse into display
 * strings when it is constructed, so getView mostly copies them into the row's ViewHolder. The
 * delete button asks for confirmation and then calls the backend's deleteRide. On success it
 * removes the item on the UI thread and notifies the OnAdapterChangedListener, while the share
 * buttons pass the item straight to that listener. The hasHeader flag changes the corner rounding
 * and the user-ride marker for a list placed under a header.
 */
package com.dorvivo.ride.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.RideBackendAPI;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.SupportedNetwork;
import com.dorvivo.ride.android.components.RelativeLayoutRoundedCorner;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.dorvivo.ride.android.utils.ImageUtils;
import com.fortysevendeg.swipelistview.SwipeListView;

import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.Date;
import java.util.List;

import org.ocpsoft.pretty.time.PrettyTime;

public class LogAdapter extends BaseAdapter {
	
	// the host activity
	private Activity activity;

	// the data to show
	private List<LogRowData> data;

	/**
	 * When true, the first row is not the top of the visible block, so it never gets rounded top
	 * corners and uses the plain marker image.
	 */
	private boolean hasHeader;

    /**
     * The listener is optional, and every callback checks it for null. Without one, deletes still
     * update the list but the share buttons do nothing.
     */
    private OnAdapterChangedListener mListener;
	
	/**
	 * holds the views of a single row
	 */
	static class ViewHolder {

        public ImageView imgPreviewMap;
        public TextView txtMotoName;
        public TextView txtNumberData;
        public TextView txtNumberMiles;
        public TextView txtFormattedStartDate;


        public ImageView markUserRide;
        public Button btnDeleteRide;
        public Button btnShareViaEmail;
        public Button btnShareOnFacebook;
        public Button btnShareOnTwitter;

	}
	
	public LogAdapter(Activity activity, List<LogRowData> data) {
		super();
		// Leaves hasHeader false, so the first of several rows gets rounded top corners.
		init(activity, data);
	}
	
	/**
	 * constructor for a list shown below a header
	 */
	public LogAdapter(Activity activity, List<LogRowData> data, boolean hasHeader) {
		super();
		init(activity, data);

		this.hasHeader = hasHeader;
 	}		

	private void init(Activity activity, List<LogRowData> data) {
		this.activity = activity;		
		this.data = data;		
	}

    public Activity getActivity() {
        return activity;
    }

    public void  setListener(OnAdapterChangedListener listener) {
        mListener = listener;
    }
	
	/*
	 * ----------------------------------------------------------------------------
	 * standard interface implement
	 * ----------------------------------------------------------------------------
	 */
	@Override
	public final int getCount() {
		return  data.size();
	}
	
	@Override
	public final LogRowData getItem(int i) {
		return data.get(i);		
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(final int i, View view, ViewGroup viewGroup) {

		final LogRowData item = data.get(i);

		// define holder pattern controller
		ViewHolder holder;
		int newTypeCorner = 0;

		if (view == null) {

			view = View.inflate(activity, R.layout.log_row, null);

			// A new ViewHolder caches the row's child views, so findViewById runs only when a row
			// is first inflated.
			holder = new ViewHolder();

			holder.imgPreviewMap = (ImageView) (view.findViewById(R.id.log_row_imgRide));
            holder.txtMotoName = (TextView) view.findViewById(R.id.log_row_lblMotoName);
            holder.txtNumberData = (TextView) view.findViewById(R.id.log_row_lblNumberDatas);
            holder.txtNumberMiles = (TextView) view.findViewById(R.id.log_row_lblNumberMiles);
            holder.txtFormattedStartDate = (TextView) view.findViewById(R.id.log_row_lblDate);
            holder.markUserRide = (ImageView) view.findViewById(R.id.log_row_markUserRide);

            //Buttons
            holder.btnDeleteRide = (Button) view.findViewById(R.id.log_row_btnDelete);
            holder.btnShareViaEmail = (Button) view.findViewById(R.id.log_row_btnShareMail);
            holder.btnShareOnTwitter = (Button) view.findViewById(R.id.log_row_btnShareTwitter);

            view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

        ((SwipeListView)viewGroup).recycle(view, i);

		// Just before this line, the parent is told through recycle that this view now shows
		// position i, which requires the list to be a SwipeListView. The background is then reset
		// on every bind.
		view.setBackgroundColor(activity.getResources().getColor(R.color.background_app));

		// rounded-corner type depends on the row's position and on the header
		if (getCount() == 1) {
            // With a header, a lone row rounds only its bottom; without one, it rounds all
            // corners.
            newTypeCorner = (hasHeader ? RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_BOTTOM : RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_ALL);
		} else if (i == 0 && !hasHeader) {
			// Three rows without a header give TOP, NONE and BOTTOM. With a header, the same rows
			// give NONE, NONE and BOTTOM.
			newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_TOP;
        } else if (i == data.size()-1) {
			newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_BOTTOM;
		} else {
			newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_NONE;
		}

		// The frame is reset only when the corner type differs from the one the recycled view last
		// had.
		if (((RelativeLayoutRoundedCorner)view).getTypeRoundedSelected() != newTypeCorner ) {
			((RelativeLayoutRoundedCorner) view).resetFrame();
		}
		((RelativeLayoutRoundedCorner)view).setTypeRoundedSelected(newTypeCorner);

		ImageUtils.getInstance().setImageDefaultPreset(holder.imgPreviewMap,item.getUrlImageMap());

        // A null or empty title falls back to the vehicle make stored in LogRowData.
        if (item.getTitle() != null && !item.getTitle().equals("")) {
            holder.txtMotoName.setText(item.getTitle());
        } else {
            holder.txtMotoName.setText(item.getMotoMake());
        }
        if(item.getUserRide() == true){
            holder.markUserRide.setVisibility(View.VISIBLE);
            // The plain marker is used below a header or on any later row. Only the top row of a
            // headerless list gets the rounded marker, matching its rounded corner.
            if (hasHeader || i > 0) {
                holder.markUserRide.setImageResource(R.drawable.mark_user_ride);
            } else {
                holder.markUserRide.setImageResource(R.drawable.mark_user_ride_rounded);
            }
        }else{
            holder.markUserRide.setVisibility(View.GONE);
        }

        //region LISTENER DE BOTONES
        holder.btnDeleteRide.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Deletion waits for the confirm button. The dialog is not cancelable, so the user
                // must pick either delete or cancel.
                new AlertDialog.Builder(activity)
                        .setTitle(getActivity().getString(R.string.delete_ride_title))
                        .setMessage(getActivity().getString(R.string.delete_ride_message))
                        .setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Sends the ride id to the backend; the list changes only once
                                // onResults is called.
                                APIService.get().deleteRide(item.id,
                                        new ContextAwareAPIDelegate<RideResponse>(getActivity(), RideResponse.class){
                                            @Override
                                            public void onResults(RideResponse result) {
                                                // The list change and notifyDataSetChanged are
                                                // posted to the UI thread, where adapter data has to
                                                // be modified.
                                                getActivity().runOnUiThread(new Runnable(){
                                                    @Override
                                                    public void run() {

                                                        // The position is read before removal so the
                                                        // listener learns where the ride was; a ride at
                                                        // index 2 is reported as 2 after it is gone. indexOf
                                                        // and remove match by id through LogRowData.equals.
                                                        int position = data.indexOf(item);
                                                        data.remove(item);
                                                        notifyDataSetChanged();

                                                        if (mListener != null) {
                                                            mListener.onItemDelete(position,item);
                                                        }

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Any failure shows the no-connection toast and
                                                // leaves the ride in the list.
                                                Toast.makeText(getActivity(), R.string.noConnection, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }).setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();

            }
        });
        // Like the delete listener, the share listeners are set on every bind, so a recycled row
        // acts on the item it now shows. The email button reports SupportedNetwork.UNKNOWN to the
        // listener.
        holder.btnShareViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemShared(SupportedNetwork.UNKNOWN,item);
                }
            }
        });
        holder.btnShareOnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemShared(SupportedNetwork.TWITTER,item);
                }
            }
        });

        //endregion

        holder.txtNumberData.setText(item.getNumberData());
        holder.txtNumberMiles.setText(item.getNumberMiles());
        holder.txtFormattedStartDate.setText(item.getFormattedStartDate());


		return view;
	}





	/**
	 * Display model for one ride. Most strings are computed once in the constructor from the
	 * RideResponse and the context, while the start date is formatted on each request.
	 */
	public static class LogRowData {

        public final Boolean getUserRide() {
            return userRide;
        }

        public final void setUserRide(Boolean userRide) {
            this.userRide = userRide;
        }

        /**
         * Defaults to false, but the constructor always sets it to the inverse of the response's
         * system-generated flag.
         */
        private Boolean userRide = false;

        public LogRowData(Context context, RideResponse rideResponse){
            this.context = context;
            prettyTime = new PrettyTime();
            // The row-height dimension, truncated to whole pixels, sizes the requested map image;
            // 120 pixels yields "&size=120x120".
            int dimen = Math.round((int) context.getResources().getDimension(R.dimen.height_row_ride_log));

            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("&size=");
            sBuilder.append(String.valueOf(dimen)).append("x").append(String.valueOf(dimen));

            String newSize = sBuilder.toString();

            setStartDate(rideResponse.getStartDate());
            setId(rideResponse.getId());
            if (rideResponse.getMapImageUrl() != null) {
                // Only the exact text "&size=180x180" is replaced with the row size. A null map
                // URL leaves urlImageMap null.
                setUrlImageMap(rideResponse.getMapImageUrl().replace("&size=180x180", newSize));
            }
            setLink(rideResponse.getLink());
            setTitle(rideResponse.getTitle());

            RideBackendAPI service = APIService.get();
            // The make comes from the stored profile's active vehicle rather than from the ride,
            // so every row built from the same profile gets the same make.
            setMotoMake(service.getProfile(context).getActiveVehicle().getMake());
            setNumberData(rideResponse.getPhotoCount(), rideResponse.getNoteCount());
            setNumberMiles(rideResponse.getTotalDistance());

            setUserRide(!rideResponse.isSystemGenerated());

        }

        /**
         * The context is kept so the setters can resolve plural and distance strings after
         * construction.
         */
        private final Context context;
        private final PrettyTime prettyTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        private String id;
        private String title;
        private String motoMake;
        private String urlImageMap;
        private String numberData;
        private String numberMiles;
        private String link;
        private Date startDate;



        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMotoMake() {
            return motoMake;
        }

        public void setMotoMake(String motoMake) {
            this.motoMake = motoMake;
        }

        public String getUrlImageMap() {
            return urlImageMap;
        }

        public void setUrlImageMap(String urlImageMap) {
            this.urlImageMap = urlImageMap;
        }

        public String getNumberData() {
            return numberData;
        }

        public void setNumberData(long photoCount, long noteCount) {

            StringBuilder sBuilder = new StringBuilder();

            // Counts are narrowed to int for plural selection. In English, 3 photos and 1 note
            // give the plural photo text, then " | ", then the singular note text.
            String photoPlurals = context.getResources().getQuantityString(R.plurals.counterPhotos,(int)photoCount,(int)photoCount);
            sBuilder.append(photoPlurals).append(" | ");

            String notePlurals = context.getResources().getQuantityString(R.plurals.counterNotes,(int)noteCount,(int)noteCount);
            sBuilder.append(notePlurals);

            this.numberData = sBuilder.toString();
        }

        public Date getStartDate() { return startDate; }

        public void setStartDate(Date startDate) { this.startDate = startDate; }

        public String getNumberMiles() {

            return numberMiles;
        }

        public void setNumberMiles(Double totalDistance) {
            // FormatUtils is given both the number_mi and number_km strings and formats the ride
            // distance with one of them.
            this.numberMiles = FormatUtils.formatDistance(context, totalDistance, R.string.number_mi, R.string.number_km );
        }

        /**
         * Formatted on every call against a PrettyTime with no reference set, so the text is
         * relative to the current time and ages as time passes.
         */
        public String getFormattedStartDate() { return this.prettyTime.format(this.startDate); }
        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LogRowData that = (LogRowData) o;

            // Equality and the hash use only the id, so two objects for the same ride match. The
            // delete handler's indexOf and remove rely on this.
            if (id != null ? !id.equals(that.id) : that.id != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }
	
	public static interface OnAdapterChangedListener {

		/**
		 * Called with the network of the pressed share button and the ride to share.
		 */
		public void onItemShared(SupportedNetwork network, LogRowData item);

        /**
         * Called after a successful backend delete, with the index the ride had before it was
         * removed.
         */
        public void onItemDelete(int position, LogRowData item);

	}
}
