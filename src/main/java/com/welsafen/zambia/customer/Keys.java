package com.welsafen.zambia.customer;

/**
 * The JSON keys and intent extras of the Restaurant Week data, shared by BaseActivity and
 * BaseActionBarActivity so both kinds of screen read the same names.
 */
public interface Keys {
    /**
     * Each value must match the data's field name exactly; changing one here changes it for both
     * kinds of screen at once.
     */
    String KEY_RESTAURANTS = "restaurants";
    String KEY_ID = "id";
    String KEY_TITLE = "title";
    String KEY_PHOTO = "photo";
    String KEY_DESCRIPTION = "description";
    String KEY_LATITUDE = "latitude";
    String KEY_LONGITUDE = "longitude";
    String KEY_ADDRESS = "address";
    String KEY_TELEPHONE = "telephone";
    String KEY_EMAIL = "email";
    // misspelled as in the server's JSON
    String KEY_LAST_UPDATED = "lastUpated";
    String KEY_MENU = "menu";
    String KEY_OPENING_HOURS = "openingHours";
    String KEY_AVERAGE_RATING = "averageRating";
    String KEY_REVIEW_COUNT = "reviewCount";
    String KEY_LIVE = "live";
    String KEY_INTRODUCTION = "introduction";
    /**
     * The only key written in snake case; it is kept exactly as the data names it.
     */
    String KEY_CAMPAIGN_ID = "campaign_id";
}
