/*
 * Lets the user pick a motorcycle make and then one of its models from lists fetched from the
 * server, and returns both to the caller as result extras. A single string list backs the adapter,
 * and typeList records whether it currently holds makes or models. reloadMakes and reloadModels
 * each hide the list, request data, refill the list in place and show it again. Taps are read
 * according to typeList: a tapped make loads its models, and a tapped model finishes the screen. A
 * caller can pass a make to start at the model list.
 */
package com.dorvivo.ride.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.adapters.MotorcycleInfoAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.VehicleMakeListResponse;
import com.dorvivo.ride.android.api.response.VehicleMakeResponse;
import com.dorvivo.ride.android.api.response.VehicleModelListResponse;
import com.dorvivo.ride.android.api.response.VehicleModelsResponse;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;

public class MotorcycleInfoActivity extends BaseActivity {

    /**
     * These keys are read from the launching intent to preselect a make, and are written into the
     * result intent to return the chosen make and model.
     */
    public static String KEY_MOTORCYCLE_MAKE = "KEY_MOTORCYCLE_MAKE";
    public static String KEY_MOTORCYCLE_MODEL = "KEY_MOTORCYCLE_MODEL";

    /**
     * These are the two values typeList takes: the list holds makes, or it holds the models of
     * currentMake.
     */
    private static int LIST_MAKE = 0;
    private static int LIST_MODEL = 1;

    private TextView txtMake;
    private TextView txtModel;
    private RelativeLayout llMake;
    private RelativeLayout llModel;
    private LinearLayout containerLoading;
    private ListView list;
    private MotorcycleInfoAdapter adapter;
    /**
     * This one list is shared by the adapter and both loaders, so it is cleared and refilled in
     * place and never replaced, which keeps the adapter built in onCreate pointing at it.
     */
    private ArrayList<String> data;

    private int typeList = LIST_MAKE;
    /**
     * An empty string means no make has been chosen yet, and onCreate tests for it to decide which
     * list to load first.
     */
    private String currentMake = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motorcycle_info_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(KEY_MOTORCYCLE_MAKE))
        {
            currentMake = extras.getString(KEY_MOTORCYCLE_MAKE);
        }

        llMake = (RelativeLayout)findViewById(R.id.motorcycle_info_layout_make);
        llMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The make row only does something while models are shown, where it returns to the
                // make list; while makes are shown, tapping it has no effect.
                if (typeList == LIST_MODEL)
                {
                    reloadMakes();
                }
            }
        });
        llModel = (RelativeLayout)findViewById(R.id.motorcycle_info_layout_model);

        txtMake = (TextView)findViewById(R.id.motorcycle_info_make);
        txtModel = (TextView)findViewById(R.id.motorcycle_info_model);

        containerLoading = (LinearLayout)findViewById(R.id.motorcycle_info_container_loading);

        list = (ListView)findViewById(R.id.motorcycle_info_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The same tap means different things by typeList: in the make list it starts a
                // model load for the tapped name, and in the model list it returns currentMake and
                // the tapped model with RESULT_OK.
                if (typeList == LIST_MAKE)
                {
                    reloadModels(data.get(position));
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_MOTORCYCLE_MAKE, currentMake);
                    intent.putExtra(KEY_MOTORCYCLE_MODEL, data.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        findViewById(R.id.ride_options_btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list must exist before either load starts, because their callbacks write into it.
        data = new ArrayList<String>();
        adapter = new MotorcycleInfoAdapter(this, data);
        list.setAdapter(adapter);

        // A make passed in by the caller skips the make list; if that make has no models,
        // reloadModels falls back to the make list.
        if (currentMake.equals(""))
        {
            reloadMakes();
        }
        else
        {
            reloadModels(currentMake);
        }
    }

    private void reloadMakes()
    {
        // typeList switches at once, even though the list is only refilled when the request
        // returns; the list stays hidden until then.
        typeList = LIST_MAKE;

        txtMake.setText(R.string.selectMake);

        llMake.setVisibility(View.VISIBLE);
        llModel.setVisibility(View.GONE);

        list.setVisibility(View.GONE);
        containerLoading.setVisibility(View.VISIBLE);

        APIService.get().getMakes(new ContextAwareAPIDelegate<VehicleMakeListResponse>(this, VehicleMakeListResponse.class, RequestCache.LoadPolicy.NETWORK_ENABLED) {
            @Override
            public void onResults(VehicleMakeListResponse vehicleMakeListResponse) {
                // On success the list is rebuilt from each make's name, replacing whatever it held
                // before.
                data.clear();
                for (VehicleMakeResponse vehicleMakeResponse: vehicleMakeListResponse.getList()){
                    data.add(vehicleMakeResponse.getMake());
                }
                adapter.notifyDataSetChanged();
                list.setVisibility(View.VISIBLE);
                containerLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable error) {
                // On failure the loading indicator is hidden, the previous list contents stay
                // visible, and a no-connection toast is shown.
                list.setVisibility(View.VISIBLE);
                containerLoading.setVisibility(View.GONE);

                Toast.makeText(MotorcycleInfoActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void reloadModels(final String make)
    {
        list.setVisibility(View.GONE);
        containerLoading.setVisibility(View.VISIBLE);

        APIService.get().getModels(new ContextAwareAPIDelegate<VehicleModelListResponse>(this, VehicleModelListResponse.class, RequestCache.LoadPolicy.NETWORK_ENABLED) {
            @Override
            public void onResults(VehicleModelListResponse vehicleModelListResponse) {
                data.clear();
                if (vehicleModelListResponse.getList()!=null)
                {
                    for (VehicleModelsResponse vehicleModelsResponse: vehicleModelListResponse.getList()){
                        data.add(vehicleModelsResponse.getModel());
                    }
                }
                // An empty or missing model list clears the list and falls back to the make list
                // without changing currentMake; for example, tapping a make with three models
                // fills the list with those three and shows both header rows.
                if (data.size()<=0)
                {
                    adapter.notifyDataSetChanged();
                    reloadMakes();
                }
                else
                {
                    // currentMake and typeList change only once at least one model has arrived, so
                    // the make returned later is one whose models were actually listed.
                    currentMake = make;
                    typeList = LIST_MODEL;

                    txtMake.setText(make);
                    txtModel.setText(R.string.selectModel);
                    llMake.setVisibility(View.VISIBLE);
                    llModel.setVisibility(View.VISIBLE);

                    adapter.notifyDataSetChanged();
                    list.setVisibility(View.VISIBLE);
                    containerLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable error) {
                list.setVisibility(View.VISIBLE);
                containerLoading.setVisibility(View.GONE);

                Toast.makeText(MotorcycleInfoActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
            }
        }, make);


    }
}
