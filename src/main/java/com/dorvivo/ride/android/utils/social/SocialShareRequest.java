package com.dorvivo.ride.android.utils.social;

import java.io.Serializable;

/**
 * What to share about a ride: a title, the text to post, the ride's title as caption, the ride's
 * link and its map image URL. Serializable, so it can travel in a Bundle until a share finishes.
 */
public class SocialShareRequest implements Serializable
    {
        private final String mTitle;
        private final String mDescription;
        private final String mCaption;
        private final String mUrl;
        private final String mImage;

        public SocialShareRequest(String title, String description, String caption, String url, String image)
        {
            mTitle = title;
            mDescription = description;
            mCaption = caption;
            mUrl = url;
            mImage = image;
        }

        public String getTitle()
        {
            return mTitle;
        }

        public String getDescription()
        {
            return mDescription;
        }

        public String getCaption()
        {
            return mCaption;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public String getImage()
        {
            return mImage;
        }
    }
