/*
 * Builds one onboarding page from parallel resource arrays, choosing the entry by an index passed
 * in the fragment arguments. newInstance stores the index, and onCreateView reads it back. It then
 * takes the title, text, link and image at that index and switches views on or off. A page whose
 * title is empty is laid out as a closing page: a logo and three link buttons replace the title,
 * text and image whenever the text is also empty.
 */
package com.dorvivo.ride.android.fragments.onboarding;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivo.ride.android.R;

public class OnboardingFragment extends Fragment {
    public static final String ONBOARDING_INDEX = "ONBOARDING_INDEX";

    /**
     * Create pages through this factory rather than the constructor. The index travels in the
     * arguments bundle, so it is still there when the system recreates the fragment with its
     * no-argument constructor.
     */
    public static final OnboardingFragment newInstance(int onboardingIndex) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle b = new Bundle(1);
        b.putInt(ONBOARDING_INDEX, onboardingIndex);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.onboarding_fragment, container, false);
        // Falls back to index 0 when no argument was set. The index must be valid for every array
        // below, or the lookups throw ArrayIndexOutOfBoundsException.
        int onboardingIndex = this.getArguments().getInt(OnboardingFragment.ONBOARDING_INDEX, 0);

        String titleString = getResources().getStringArray(R.array.onboarding_title)[onboardingIndex];
        String textString = getResources().getStringArray(R.array.onboarding_text)[onboardingIndex];
        final String urlString = getResources().getStringArray(R.array.onboarding_urls)[onboardingIndex];
        TypedArray images = getResources().obtainTypedArray(R.array.onboarding_media);
        Drawable imageDrawable = images.getDrawable(onboardingIndex);
        images.recycle();

        // An empty title picks the closing layout. For example, title "" and text "" make both
        // flags true: the logo and buttons show, and the title, text and image are hidden. Title
        // "" with non-empty text shows the logo but keeps the text and image visible.
        boolean isLast = (titleString == null || titleString.length() == 0);
        boolean shouldHideText = (isLast && (textString == null || textString.length() == 0));

        ImageView logo = (ImageView) v.findViewById(R.id.onboarding_logo);
        logo.setVisibility(isLast ? View.VISIBLE : View.GONE);

        TextView title = (TextView) v.findViewById(R.id.onboarding_title);
        title.setText(titleString);
        title.setVisibility(isLast ? View.GONE : View.VISIBLE);

        TextView text = (TextView) v.findViewById(R.id.onboarding_text);
        text.setText(textString);
        text.setVisibility(shouldHideText ? View.GONE : View.VISIBLE);

        ImageView media = (ImageView) v.findViewById(R.id.onboarding_media);
        media.setImageDrawable(imageDrawable);
        media.setVisibility(shouldHideText ? View.GONE : View.VISIBLE);

        Button more = (Button) v.findViewById(R.id.onboarding_more_button);
        // The three buttons show only together with the hidden text. Each one opens its string
        // resource as a URI in whatever app handles ACTION_VIEW.
        more.setVisibility(shouldHideText ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_more_page)));
                startActivity(intent);
            }
        });

        Button store = (Button) v.findViewById(R.id.onboarding_store_button);
        store.setVisibility(shouldHideText ? View.VISIBLE : View.GONE);
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_store_page)));
                startActivity(intent);
            }
        });

        Button manual = (Button) v.findViewById(R.id.onboarding_user_manual_button);
        manual.setVisibility(shouldHideText ? View.VISIBLE : View.GONE);
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_user_manual)));
                startActivity(intent);
            }
        });

        // The image gets a click listener only when this index has a non-empty link; otherwise
        // tapping it does nothing.
        if (urlString != null && urlString.length() > 0) {
            media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

                    startActivity(intent);
                }
            });
        }

        return v;
    }
}
