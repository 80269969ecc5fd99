/*
 * Creates a motorcycle or edits an existing one, chosen by whether an edit key arrives in the
 * intent extras. In edit mode the vehicle is fetched and shown in the fields; saving sends an
 * update. Otherwise saving adds a new vehicle. Either way saveBike validates the fields, converts
 * distances through FormatUtils, calls the API, merges the returned vehicle into the cached
 * profile, and then savePhotoBike uploads any picked photo. finishProcess closes the shared
 * progress dialog and either moves on to AddDeviceActivity (create) or returns RESULT_OK (edit).
 * Make and model can be filled from MotorcycleInfoActivity's result, and the photo comes in
 * through onImageSelected.
 */
package com.dorvivo.ride.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.VehicleRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.components.ImageViewRoundedCorner;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.dorvivo.ride.android.utils.PhotoHelper;
import com.dorvivo.ride.android.utils.Utils;
import com.fortysevendeg.commons.android.utils.GeneralUtils;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.APIPostParams;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.io.File;

public class AddMotoActivity extends BasePhotoActivity implements PhotoHelper.OnImageSelectedListener {

    /**
     * Intent extra carrying the id of the vehicle to edit; its presence puts the screen into edit
     * mode.
     */
    public static final String KEY_EXTRAS_KEY_EDIT_VEHICLE = "KEY_EXTRAS_KEY_EDIT_VEHICLE";
    /**
     * Request code that ties the MotorcycleInfoActivity result back to the make and model fields.
     */
    private static final int REQUEST_CODE_MOTORCYCLE_INFO = 1;

    private EditText etMake;
    private EditText etModel;
    private EditText etYear;
    private EditText etVIN;
    private EditText etMileage;
    private EditText etMaintenance;
    private EditText etLastMaintenance;
    private ImageViewRoundedCorner mVehicleImageView;
    /**
     * Null means create mode; otherwise it holds the vehicle id used to load, update and attach
     * the photo, and it decides where finishProcess goes.
     */
    private String keyEditVehicle = null;
    private ProgressDialog progressDialog;
    /**
     * Set only by onImageSelected and cleared in finishProcess; null means no photo is uploaded
     * after saving.
     */
    private File mVehicleImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_moto_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(KEY_EXTRAS_KEY_EDIT_VEHICLE)) {
            keyEditVehicle = extras.getString(KEY_EXTRAS_KEY_EDIT_VEHICLE);
        }

        etMake = (EditText) findViewById(R.id.add_moto_text_make);
        etModel = (EditText) findViewById(R.id.add_moto_text_model);
        etYear = (EditText) findViewById(R.id.add_moto_text_year);
        etVIN = (EditText) findViewById(R.id.add_moto_text_vin);
        etMileage = (EditText) findViewById(R.id.add_moto_text_mileage);
        etMaintenance = (EditText) findViewById(R.id.add_moto_text_maintenance);
        etLastMaintenance = (EditText) findViewById(R.id.add_moto_text_last_maintenance);
        mVehicleImageView = (ImageViewRoundedCorner) findViewById(R.id.add_moto_image);

        findViewById(R.id.add_moto_btn_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The make picker is opened with an empty make, while the model picker gets the
                // make typed so far.
                goToMotorcycleActivity("");
            }
        });
        findViewById(R.id.add_moto_btn_model).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMotorcycleActivity(etMake.getText().toString());
            }
        });
        findViewById(R.id.add_moto_ride_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_more_page)));
                startActivity(browserIntent);
            }
        });
        findViewById(R.id.add_moto_btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBike();
            }
        });
        findViewById(R.id.add_moto_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.add_moto_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
        findViewById(R.id.add_moto_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBike();
            }
        });

        // In edit mode the title changes, the next-step section is hidden, and the fields are
        // loaded from the server.
        if (keyEditVehicle != null) {
            ((TextView) findViewById(R.id.add_moto_title_bar)).setText(R.string.updateMoto);
            findViewById(R.id.add_moto_ll_add_next_step).setVisibility(View.GONE);

            populateFields();
        }
    }

    private void populateFields() {
        // Without a network connection the edit form can't be filled, so the screen shows a
        // message and closes instead of showing empty fields.
        if (GeneralUtils.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.connecting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            APIService.get().getVehicle(keyEditVehicle, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(VehicleResponse vehicleResponse) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    etMake.setText(vehicleResponse.getMake());
                    etModel.setText(vehicleResponse.getModel());
                    etYear.setText(vehicleResponse.getReleaseYear());
                    etVIN.setText(vehicleResponse.getVin());
                    // The three distances come from the server and are turned into display text by
                    // FormatUtils, the same helper whose distanceForSaving reverses this in
                    // saveBike.
                    etMileage.setText(FormatUtils.distanceForDisplay(AddMotoActivity.this, vehicleResponse.getCurrentMileage()));
                    etMaintenance.setText(FormatUtils.distanceForDisplay(AddMotoActivity.this, vehicleResponse.getMaintenanceReminderMilesInterval()));
                    etLastMaintenance.setText(FormatUtils.distanceForDisplay(AddMotoActivity.this, vehicleResponse.getLastMaintenanceMiles()));
                    // The image view keeps its default content when the vehicle has no photo.
                    if (vehicleResponse.getPhoto() != null) {
                        Utils.loadImageProfile(vehicleResponse.getPhoto(), AddMotoActivity.this, mVehicleImageView, null);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(AddMotoActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
                    // A failed load closes the screen, so a half-empty form can never be saved
                    // over the existing vehicle.
                    finish();
                }
            });
        } else {
            Toast.makeText(this, R.string.noConnection, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class gets every result first, including ones this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_MOTORCYCLE_INFO:
                // Only a successful result with extras is used; make and model are each set only
                // when present, so a result can fill one field and leave the other alone.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    if(data.getExtras().containsKey(MotorcycleInfoActivity.KEY_MOTORCYCLE_MAKE)) {
                        etMake.setText(data.getExtras().getString(MotorcycleInfoActivity.KEY_MOTORCYCLE_MAKE));
                    }
                    if(data.getExtras().containsKey(MotorcycleInfoActivity.KEY_MOTORCYCLE_MODEL)) {
                        etModel.setText(data.getExtras().getString(MotorcycleInfoActivity.KEY_MOTORCYCLE_MODEL));
                    }
                }
                break;
        }
    }

    /**
     * A field counts as missing when the view or its text is null or the text is empty; whitespace
     * is not trimmed, so "  " counts as filled.
     */
    private boolean isFieldMissing(EditText field) {
        return (field == null || field.getText() == null || field.getText().toString().length() == 0);
    }

    public void saveBike() {
        // Make, model, year and the three distance fields are required; VIN is optional and is
        // sent even when empty.
        if (isFieldMissing(etMake) || isFieldMissing(etModel) || isFieldMissing(etYear) || isFieldMissing(etMileage) || isFieldMissing(etMaintenance) || isFieldMissing(etLastMaintenance)) {
            Toast.makeText(this, R.string.invalidDataField, Toast.LENGTH_SHORT).show();
            return;
        } else {
            final VehicleRequest request = new VehicleRequest();
            request.setMake(etMake.getText().toString());
            request.setModel(etModel.getText().toString());
            request.setReleaseYear(etYear.getText().toString());
            request.setVin(etVIN.getText().toString());
            request.setVehicleType("motorcycle");
            // FormatUtils.distanceForSaving may throw IllegalArgumentException; if any of the
            // three conversions fails, the half-built request is dropped and nothing is sent.
            try {
                request.setCurrentMileage(FormatUtils.distanceForSaving(this, etMileage.getText().toString()));
                request.setMaintenanceReminderMilesInterval(FormatUtils.distanceForSaving(this, etMaintenance.getText().toString()));
                request.setLastMaintenanceMiles(FormatUtils.distanceForSaving(this,etLastMaintenance.getText().toString()));
            } catch(IllegalArgumentException e) {
                Toast.makeText(this, R.string.invalidDataField, Toast.LENGTH_SHORT).show();
                return;
            }

            // The network check comes after validation, so bad input is reported even when
            // offline.
            if (GeneralUtils.isNetworkAvailable(this)) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(keyEditVehicle == null ? R.string.addingVehicle : R.string.updatingVehicle));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Edits send keyEditVehicle and later attach the photo to that id; new vehicles
                // use the id the server returns.
                if (keyEditVehicle != null) {
                    APIService.get().updateVehicle(keyEditVehicle, request, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
                        @Override
                        public void onResults(VehicleResponse vehicleResponse) {
                            // The progress dialog is left open here on purpose; it stays up
                            // through the photo upload and is dismissed in finishProcess.
                            ProfileResponse profileResponse = APIService.get().getProfile(getContextProvider().getContext());
                            profileResponse.addVehicle(vehicleResponse);
                            APIService.get().setProfile(getContextProvider().getContext(), profileResponse);

                            savePhotoBike(keyEditVehicle);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // On failure the form and the picked photo are kept, so the rider can
                            // press save again.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            Toast.makeText(AddMotoActivity.this, R.string.noConnection, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    APIService.get().addVehicle(request, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
                        @Override
                        public void onResults(VehicleResponse vehicleResponse) {
                            ProfileResponse profileResponse = APIService.get().getProfile(getContextProvider().getContext());
                            profileResponse.addVehicle(vehicleResponse);
                            APIService.get().setProfile(getContextProvider().getContext(), profileResponse);

                            savePhotoBike(vehicleResponse.getId());
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            Toast.makeText(AddMotoActivity.this, R.string.noConnection, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Toast.makeText(this, R.string.noConnection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onImageSelected(File image, Bitmap bitmap) {
        // The picked photo is only previewed and remembered here; it is uploaded after the vehicle
        // save succeeds, since a new vehicle has no id before then.
        mVehicleImageView.setImageBitmap(bitmap);
        mVehicleImageFile = image;
    }

    /**
     * Called only after a successful save. Without a picked photo it goes straight to
     * finishProcess.
     */
    private void savePhotoBike(String id) {
        if (mVehicleImageFile != null) {
            final PhotoRequest request = new PhotoRequest();
            // The file name, caption and MIME type are fixed for every vehicle photo.
            request.setFileName("bike.jpg");
            request.setCaption("Bike pic");
            request.setMimeType("image/jpeg");

            APIService.get().setVehiclePhoto(mVehicleImageFile, id, request, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(VehicleResponse vehicleResponse) {
                    finishProcess();
                }

                // The bike is saved; only its photo is lost, and the rider is told so.
                @Override
                public void onError(Throwable error) {
                    // The bike is saved; only its photo is lost, and the rider is told so.
                    Toast.makeText(AddMotoActivity.this, R.string.errorUploadingPhoto, Toast.LENGTH_SHORT).show();
                    finishProcess();
                }
            }, new APIPostParams() {
                // Upload progress is ignored; the indeterminate spinner stays up until
                // finishProcess runs.
                @Override
                public void onProgress(long total, int progress) {
                }

                @Override
                public boolean isMultipart() {
                    return true;
                }

                @Override
                public String getContentType() {
                    return "image/jpeg";
                }
            });
        } else {
            finishProcess();
        }
    }

    /**
     * The single end point for all three outcomes: saved with no photo, photo uploaded, and photo
     * failed.
     */
    private void finishProcess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Clearing the file stops a later save from uploading the same photo again.
        mVehicleImageFile = null;
        // Creating a bike continues to device registration; editing reports success to the calling
        // screen with RESULT_OK.
        if (keyEditVehicle == null) {
            Intent intent = new Intent(this, AddDeviceActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(AddMotoActivity.this, R.string.updatedMoto, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The given text is passed under the make key, so an empty string lets the picker start from
     * the make list.
     */
    private void goToMotorcycleActivity(String motorcycle) {
        Intent intent = new Intent(this, MotorcycleInfoActivity.class);
        intent.putExtra(MotorcycleInfoActivity.KEY_MOTORCYCLE_MAKE, motorcycle);
        startActivityForResult(intent, REQUEST_CODE_MOTORCYCLE_INFO);
    }
}
