/*
 * Form that either creates a new account or edits the current profile, depending on whether
 * APIService returns a profile. In create mode the password field is shown and required, and
 * signUp receives the platform, the locale country and, for facebook, the third-party id and
 * token. In edit mode the password views are hidden, the fields are filled from the stored
 * profile, and updateProfile sends the changes. After either call succeeds, the username is saved
 * as the last login and any picked photo is uploaded. finishProcess then closes the spinner and
 * either opens AddMotoActivity for a new account or shows a confirmation toast.
 */
package com.dorvivo.ride.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.ProfileRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.components.ImageViewRoundedCorner;
import com.dorvivo.ride.android.utils.PhotoHelper;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.fortysevendeg.commons.android.utils.GeneralUtils;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.APIPostParams;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.io.File;
import java.util.Locale;

public class CreateAccountActivity extends BasePhotoActivity implements PhotoHelper.OnImageSelectedListener {

    /**
     * Extras keys. Name and email prefill the text fields, while the facebook id, facebook token
     * and platform are used only for sign-up.
     */
    public static final String KEY_EXTRAS_NAME = "account_name";
    public static final String KEY_EXTRAS_EMAIL = "account_email";

    public static final String KEY_EXTRAS_FACEBOOK_ID = "account_facebook_id";
    public static final String KEY_EXTRAS_FACEBOOK_TOKEN = "account_facebook_token";
    public static final String KEY_EXTRAS_PLATFORM = "account_platform";

    private ProgressDialog progressDialog;
    private TextView      txtName;
    private TextView      txtEmail;
    private TextView      txtPassWord;
    private TextView      txtPhone;
    private ImageViewRoundedCorner mProfileImageView;

    /**
     * platform stays null unless passed in, in which case no third-party fields are set.
     */
    private String  platform   = null;
    private String  facebookId = "";
    private String  facebookToken = "";
    /**
     * Set once in onCreate. It decides both which views are visible and which API call
     * createProfile makes.
     */
    private boolean newAccount = false;

    /**
     * Photo picked through the photo dialog. It is uploaded only after the profile is saved, and
     * it is cleared in finishProcess.
     */
    private File mProfileFile = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_account_activity);

        String name = "";
        String email = "";

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if (extras.containsKey(KEY_EXTRAS_NAME)) {
                name = extras.getString(KEY_EXTRAS_NAME);
            }

            if (extras.containsKey(KEY_EXTRAS_EMAIL)) {
                email = extras.getString(KEY_EXTRAS_EMAIL);
            }

            if (extras.containsKey(KEY_EXTRAS_FACEBOOK_ID)) {
                facebookId = extras.getString(KEY_EXTRAS_FACEBOOK_ID);
            }
            
            if (extras.containsKey(KEY_EXTRAS_FACEBOOK_TOKEN)) {
                facebookToken = extras.getString(KEY_EXTRAS_FACEBOOK_TOKEN);
            }

            if (extras.containsKey(KEY_EXTRAS_PLATFORM)) {
                platform = extras.getString(KEY_EXTRAS_PLATFORM);
            }
        }

        // A null profile marks this as a new account. Any existing profile switches the screen to
        // edit mode.
        if (APIService.get().getProfile(this, false) == null) {
            // if no profile -> new account
            newAccount = true;
        }

        mProfileImageView = (ImageViewRoundedCorner) findViewById(R.id.create_account_image);

        txtName = (TextView) findViewById(R.id.create_account_text_name);
        // Prefilled from the extras. In edit mode, populateFields overwrites these values.
        txtName.setText(name);

        txtEmail = (TextView) findViewById(R.id.create_account_text_email);
        txtEmail.setText(email);

        txtPassWord = (TextView) findViewById(R.id.create_account_text_pass);

        txtPhone = (TextView) findViewById(R.id.create_account_text_phone);

        findViewById(R.id.create_account_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        findViewById(R.id.create_account_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        // Edit mode: password entry and the intro message are hidden, and the title and button
        // switch to the update label.
        if (!newAccount) {
            findViewById(R.id.create_account_label_pass).setVisibility(View.GONE);
            findViewById(R.id.create_account_line_pass).setVisibility(View.GONE);
            findViewById(R.id.create_account_message).setVisibility(View.GONE);
            txtPassWord.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.create_account_title_bar)).setText(R.string.updateProfile);
            ((Button)findViewById(R.id.create_account_send)).setText(R.string.updateProfile);
            populateFields();
        }

    }

    @Override
    public boolean checkPasscode() {
        return false;
    }

    /**
     * Called only in edit mode, where the profile was non-null in onCreate, so the getters do not
     * run against null.
     */
    private void populateFields() {
        ProfileResponse profileResponse = APIService.get().getProfile(this, false);
        txtName.setText(profileResponse.getName());
        txtEmail.setText(profileResponse.getUsername());
        txtPhone.setText(profileResponse.getPhone());
    }

    /**
     * Without a network the toast is shown but the form stays open, so the user can retry.
     */
    private void send() {
        if (GeneralUtils.isNetworkAvailable(this)) {
            createProfile();
        } else {
            Toast.makeText(this, R.string.noConnection, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onImageSelected(File file, Bitmap image) {
        mProfileImageView.setImageBitmap(image);
        mProfileFile = file;
    }


    /**
     * Sends the photo as a multipart JPEG. Success and error both lead to finishProcess, so a
     * failed photo upload never blocks finishing the account. With no file, the flow finishes at
     * once.
     */
    private void uploadImageProfile(ProfileResponse profile) {
        if (mProfileFile != null) {
            PhotoRequest photoRequest = new PhotoRequest();
            photoRequest.setFileName("profile.jpg");
            photoRequest.setCaption("Profile's pic " + profile.getFirstName());
            photoRequest.setMimeType("image/jpeg");
            APIService.get().setProfilePhoto(mProfileFile, photoRequest, new ContextAwareAPIDelegate<ProfileResponse>(this, ProfileResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(ProfileResponse profileResponse) {
                	finishProcess();
                }

                @Override
                public void onError(Throwable e) {
                	finishProcess();
                }
            }, new APIPostParams() {
                @Override
                public boolean isMultipart() {
                    return true;
                }

                @Override
                public String getContentType() {
                    return "image/jpeg";
                }

                @Override
                public void onProgress(long total, int progress) {

                }

            });

        } else {
        	finishProcess();
        }

    }



    private void createProfile() {
        // Name and email must be non-empty, and a password is required only for new accounts. For
        // example, an edit with a blank password passes because !newAccount is true.
        // Whitespace-only text counts as filled.
        if(!"".equals(txtName.getText().toString()) && !"".equals(txtEmail.getText().toString()) && (!newAccount || !"".equals(txtPassWord.getText().toString()))) {
            // The spinner is dismissed either in onError or in finishProcess, whichever ends the
            // request.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.creatingAccount));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (newAccount) {
                ProfileRequest profileRequest = new ProfileRequest();

                profileRequest.setName(txtName.getText().toString());

                profileRequest.setEmailAddress(txtEmail.getText().toString());

                profileRequest.setPassword(txtPassWord.getText().toString());


                profileRequest.setPhoneNumber(txtPhone.getText().toString());

                profileRequest.setPlatform(platform);
                // The country is the default locale's code, which is empty when that locale has no
                // country.
                profileRequest.setCountry(Locale.getDefault().getCountry());
                // The literal comes first in the equals call, so a null platform simply skips the
                // third-party fields.
                if ("facebook".equals(platform)) {
                    profileRequest.setThirdPartyId(facebookId);
                    profileRequest.setThirdPartyToken(facebookToken);
                }

                APIService.get().signUp(profileRequest, new ContextAwareAPIDelegate<ProfileResponse>(this, ProfileResponse.class, RequestCache.LoadPolicy.NEVER) {
                    @Override
                    public void onResults(ProfileResponse profileResponse) {

                        // Remembers the username returned by the server for the next login.
                        PreferencesManager.getInstance(CreateAccountActivity.this).setLastUserLogin(profileResponse.getUsername());

                        if ("facebook".equals(platform)) {
                        }

                        // Save image profile
                        uploadImageProfile(profileResponse);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(CreateAccountActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Starting from the stored profile keeps the fields that this form does not show.
                ProfileRequest profileRequest = new ProfileRequest(APIService.get().getProfile(this, false));
                profileRequest.setName(txtName.getText().toString());
                profileRequest.setEmailAddress(txtEmail.getText().toString());
                profileRequest.setPhoneNumber(txtPhone.getText().toString());

                // The country is filled in only when the stored profile has none.
                if (profileRequest.getCountry() == null || profileRequest.getCountry().length()==0) {
                    profileRequest.setCountry(Locale.getDefault().getCountry());
                }

                APIService.get().updateProfile(profileRequest, new ContextAwareAPIDelegate<ProfileResponse>(this, ProfileResponse.class, RequestCache.LoadPolicy.NEVER) {
                    @Override
                    public void onResults(ProfileResponse profileResponse) {
                        PreferencesManager.getInstance(CreateAccountActivity.this).setLastUserLogin(profileResponse.getUsername());

                        uploadImageProfile(profileResponse);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(CreateAccountActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(this, R.string.invalidDataField, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared last step of both flows. A new account moves on to AddMotoActivity and finishes, so
     * Back does not return to the sign-up form. An update shows a toast and closes the screen.
     */
    private void finishProcess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mProfileFile = null;

        if (newAccount) {

        	Intent i = new Intent(CreateAccountActivity.this, AddMotoActivity.class);
        	startActivity(i);
            finish();
        } else {
            Toast.makeText(CreateAccountActivity.this, R.string.updatedAccount, Toast.LENGTH_LONG).show();
            finish();
        }

    }

}
