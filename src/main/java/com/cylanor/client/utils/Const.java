package com.cylanor.client.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Partner-specific application constants
 */
public class Const {

    //name of corporation
    public static String CORPO = "taxinowfrankfurt";
    //phone no pre number eg. 48 for Poland
    public static final String PHONE_PRE_NO = "49";
    //country code for autocomplete
    public static final String AUTOCOMPLETE_COUNTRY = "DE";
    //default map center point
    public static LatLng MAP_DEFAULT_CENTER_POINT = new LatLng(50.1128, 8.6766);
    //autocomplete bounds
    public static LatLng AUTOCOMPLETE_LEFT_BOTTOM = new LatLng(49.400881, 7.5993923);
    public static LatLng AUTOCOMPLETE_RIGHT_TOP = new LatLng(51.00834, 10.0579233);
    //device identifier
    public static String IMEI = "000000000000000";
    //main host address for service
    public static String MAIN_HOST = "https://api-host.example:3030";
    //client host
    public static String HOST_ADDRESS = MAIN_HOST + "/client";
    //customer care email
    public static final String CUSTCARE_EMAIL = "info@customer-care.example";
}
