/*
 * Numeric keys for a binary protocol, in two families named by prefix, CP_ and SP_. Each family
 * has small values starting at 1, plus blocks starting at 4097 and 16385, and CP_ also uses blocks
 * starting at 8193 and 12289; within a block the values run upward with no gaps. The two families
 * reuse the same numbers (CP_TOTAL_LIKES and SP_TYPE are both 4097), so a value has meaning only
 * once its family is known. The interface holds only constants, so implementers can use the names
 * without a class prefix.
 */
package com.tallatix.java.sdk.impl;

/**
 * <p>Binary protocol parameters.</p>
 */
public interface IBinaryProtocolParameters
{
    // Parameters for info
    //
    public static final int CP_TOTAL_LIKES      = 4097;
    /**
     * Declared out of numeric order; with CP_TIMESTAMP at 4098 these three fill 4097 to 4099.
     */
    public static final int CP_NUM_REVIEWS      = 4099;
    public static final int CP_TIMESTAMP        = 4098;

    // Parameters for actions
    //
    public static final int CP_CAN_PLAY         = 2;
    /**
     * CP_CAN_PLAY through CP_CAN_UNVOTE cover 2 to 10, and CP_LIKED, CP_DISLIKED and
     * CP_HIDE_PROGRESS_BAR take 1, 11 and 12, so a new small CP value must avoid all of 1 to 12.
     */
    public static final int CP_CAN_BACK         = 5;
    public static final int CP_CAN_LIKE         = 8;
    public static final int CP_CAN_UNVOTE       = 10;
    public static final int CP_CAN_PAUSE        = 3;
    public static final int CP_CAN_NEXT         = 4;
    public static final int CP_CAN_CHANGE       = 6;
    public static final int CP_CAN_DISLIKE      = 9;
    public static final int CP_CAN_TIMESHIFT    = 7;
    
    
    public static final int CP_LIKED            = 1;
    public static final int CP_DISLIKED         = 11;
    /**
     * CP_SPEED, CP_NORMAL_SPEED and CP_ADD_TO_PRESET_STATE fill 8193 to 8195.
     */
    public static final int CP_SPEED            = 8193;
    public static final int CP_ADD_TO_PRESET_STATE = 8195;
    public static final int CP_HIDE_PROGRESS_BAR= 12; // Hide progress bar for this station
    public static final int CP_NORMAL_SPEED     = 8194;

    // Geocode parameters
    //
    public static final int CP_LAT              = 12290;
    /**
     * CP_LON is 12289 and CP_LAT 12290, so longitude sorts first numerically; the rating pair
     * continues the block at 12291 and 12292.
     */
    public static final int CP_LON              = 12289;

    // Rating parameters
    //
    public static final int CP_RATING           = 12291;
    public static final int CP_MAX_RATING       = 12292;
    
    // Other parameters 
    //
    public static final int CP_AUDIO_URL        = 16385;
    public static final int CP_TITLE            = 16386;
    public static final int CP_IMAGE_URL        = 16387;
    public static final int CP_LOC_STRING       = 16388;
    public static final int CP_USERNAME         = 16389;
    /**
     * The address fields are not numbered in declaration order, but together with the fields
     * around them they use every number from 16385 to 16403.
     */
    public static final int CP_FULL_ADDRESS     = 16395;
    public static final int CP_ADDRESS1         = 16391;
    public static final int CP_ADDRESS2         = 16396;
    public static final int CP_PHONE            = 16394;
    public static final int CP_CITY             = 16393;
    public static final int CP_STATE            = 16392;
    public static final int CP_ZIP              = 16390;
    public static final int CP_COUNTRY_CODE     = 16397;
    public static final int CP_LANG_CODE        = 16398;
    public static final int CP_RATING_IMG_URL   = 16399;
    public static final int CP_CONTENT_PROVIDER = 16400;
    public static final int CP_CONTENT_PROVIDER_URL = 16401;  // Url for link back to content provider
    public static final int CP_RELEVANCE_INFO   = 16402;
    public static final int CP_STATION_ID       = 16403; // station id of the current station

    
    // Like request
    //
    public static final int CP_LIKE_U_URL       = 16404;
    /**
     * Like and dislike URLs interleave: the U variants are 16404 and 16405 and the S variants
     * 16406 and 16407, so the CP block from 16385 has no free number up to 16407.
     */
    public static final int CP_LIKE_S_URL       = 16406;

    // Dislike request
    //
    public static final int CP_DISLIKE_U_URL    = 16405;
    public static final int CP_DISLIKE_S_URL    = 16407;

    // Type of content 
    //
    public static final int  SP_TYPE                = 4097;

    /**
     * SP_TYPE to SP_RECORD_TIME fill 4097 to 4100, the same numbers as CP_TOTAL_LIKES,
     * CP_TIMESTAMP and CP_NUM_REVIEWS.
     */
    public static final int  SP_SUB_TYPE            = 4098;
    
    public static final int  SP_ROOM_ID             = 4099;

    public static final int  SP_RECORD_TIME         = 4100;
    
    // Service Provider related
    //
    public static final int  SP_CAN_FOLLOW          = 1;
    /**
     * Every number from 1 to 17 is taken, though declared out of order, for example SP_P_TWITTER
     * at 9 before SP_TWITTER at 6.
     */
    public static final int  SP_CAN_UNFOLLOW        = 2;
    public static final int  SP_LIKE_ALLOWED        = 3;
    public static final int  SP_READ_ONLY           = 4;
    public static final int  SP_IS_PODCAST          = 5;
    public static final int  SP_P_TWITTER           = 9;
    public static final int  SP_TWITTER             = 6;
    public static final int  SP_LBS                 = 7;
    public static final int  SP_TIME_SHIFT          = 8;
    public static final int  SP_DYNAMIC             = 10;
    public static final int  SP_CONFIG              = 12;
    public static final int  SP_FACEBOOK            = 13;
    public static final int  SP_POST_TEXT           = 14;
    public static final int  SP_ON_DEMAND_SEARCH    = 11;
    public static final int  SP_SIGNATURE           = 15;
    public static final int  SP_HIDE_LIST           = 16;
    public static final int  SP_FEATURED            = 17;
    
    // Other station parameters
    //
    public static final int  SP_ST_DESC             = 16385;
    public static final int  SP_ST_ICON             = 16386;
    public static final int  SP_FULL_NAME           = 16387;
    public static final int  SP_SHORT_NAME          = 16388;
    public static final int  SP_PARTNER_URL         = 16389;
    public static final int  SP_LIKE_U_URL          = 16390;
    public static final int  SP_DISLIKE_U_URL       = 16391;
    public static final int  SP_LIKE_S_URL          = 16392;
    public static final int  SP_DISLIKE_S_URL       = 16393;

    /**
     * Tenth value of the SP block from 16385; like its neighbours it shares a number with an
     * unrelated CP constant, here CP_PHONE.
     */
    public static final int SP_ST_ID_STRING = 16394;

}
