package com.cylanor.client.utils;

import java.text.SimpleDateFormat;

/**
 * Main application constants
 */
public class ConstMain {
    //application build version
    public static int APP_VERSION = 542;
    // global logging tag
    public static String TAG = "TAXI_CLIENT";
    //preferences save name
    public static String APP_PREF_NAME = Const.CORPO + "_pref";
    //id for foreground service
    public static final int FOREGROUND_SERVICE_CODE = 1234;
    //for permissions request
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 2222;
    //for make call setup
    public static final int REQUEST_CODE_ASK_CALL_PERMISSIONS = 3333;
    //for autocomplete setup
    public static final int REQUEST_PLACE_AUTOCOMPLETE_POINT_CODE = 8734;
    //for payment pick dialog picker setup
    public static final int REQUEST_PAYMENT_SELECTED = 5555;
    //for date pick dialog picker setup
    public static final int REQUEST_DATE_TIME_SELECTED = 6666;
    //for attributes dialog return setup
    public static final int REQUEST_ATTRIBUTES_SELECTED = 7777;
    public static final boolean ATTR_HIDE_VEHICLE = false;
    //view additional budge for vehicle
    public static final boolean SHOW_ATTRIBUTES = true;
    //application package name
    public static String PACKAGE_NAME = "pl.wizar." + Const.CORPO;
    //max number of card
    public static final int PAYMENT_MAX_SIZE = 13;
    // user position zoom
    public static final float USER_ZOOM = 16f;
    // precise zoom
    public static final float PRECISE_ZOOM = 18f;
    //narrow zoom for each not found
    public static final float USER_ZOOM_NOT_FOUND = 12f;
    //location update interval
    public static final long LOCATION_UPDATE_INTERVAL = 5000;
    //fastest time for gps variation
    public static final long LOCATION_FASTEST_INTERVAL = 3 * 1000;
    //parameter rest communication
    public static final int REST_TIMEOUT_IN_SECONDS = 6;
    //gps interval
    public static int GPS_INTERVAL = 7;
    //sever ping cycle in ms
    public static final int CHECK_CONNECTION_BUFFER = 5000;
    //parameter ping
    public static final int PING_TIMEOUT = 500;
    //parameter service ping
    public static final int SERVICE_PING_TIMEOUT = 1000;
    //parameter socket communication
    public static final int SOCKET_TIMEOUT = 10000;
    //credit card addition counter in seconds
    public static final int ADD_CARD_COUNTER_IN_SECONDS = 10;
    //waiting cars refresh interval
    public static final int WAITING_CARS_REFRESH_INTERVAL = 2;
    //Max bitmap size for communication and view parameter
    public static final int MAX_BITMAP_SIZE = 400;
    public static final int REST_UPLOAD_TIMEOUT_IN_SECONDS = 15;
    public static final int SSL_TIMEOUT_IN_SECONDS = 3;
    public static final int DOWNLOAD_TIMEOUT_IN_MINUTES = 5;
    public static final String MAP_STATIC = "https://maps.googleapis.com/maps/api/staticmap?size=600x350&maptype=roadmap";
    public static final String placesURL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
    public static final String placesDetailURL = "https://maps.googleapis.com/maps/api/place/details/json?placeid=";
    public static String directionslURL = "https://maps.googleapis.com/maps/api/directions/json?";
    public static final String geocoderURL = "https://maps.google.com/maps/api/geocode/json?address=";

    //default date format
    public static SimpleDateFormat sdfTerm = new SimpleDateFormat("MMM dd HH:mm");
    //standard date format
    public static SimpleDateFormat sdfTermCheck = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    //standard long date format
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    //long date format
    public static SimpleDateFormat sdfWithT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static final long SPLASH_DISPLAY_LENGTH = 2000;
    public static final long SPLASH_DISPLAY_WAIT_FOR_POSITION_LENGTH = 2000;

    public static String recoveryURL = Const.HOST_ADDRESS + "/recovery/auth";
    public static String recoveryUpdateURL = Const.HOST_ADDRESS + "/recovery/change";
    public static String loginURL = Const.HOST_ADDRESS + "/loginClient";
    public static String tokenURL = Const.HOST_ADDRESS + "/token";
    public static String logoutURL = Const.HOST_ADDRESS + "/logout";
    public static String pushTokenURL = Const.HOST_ADDRESS + "/push/token/update";
    public static String checkEmailURL = Const.HOST_ADDRESS + "/checkEmail";
    public static String generateSMSURL = Const.HOST_ADDRESS + "/generateSMS";
    public static String checkPhoneAndCodeURL = Const.HOST_ADDRESS + "/checkPhoneAndCode";
    public static String checkHashAndCodeURL = Const.HOST_ADDRESS + "/checkHashAndCode";
    public static String uploadProfilePictureURL = Const.HOST_ADDRESS + "/uploadProfilePicture";
    public static String showDriverPictureURL = Const.HOST_ADDRESS + "/showDriverPicture";
    public static String registerURL = Const.HOST_ADDRESS + "/register";
    public static String regulationsURL = Const.HOST_ADDRESS + "/regulations";

    //flag for default development or not develop application mode
    public static final boolean DEVELOPER_MODE = false;
    //crash report url
    public static final String reportURL = "http://reports.example/acra/client/report.php";

    //application credential url
    public static String APP_CREDENTIAL_URL = "http://credentials.example/ipmanager.php?imei=";
    //init notification id
    public static int NOTIFICATION_ID = 2;

    //prefix for broadcast and action names
    private static String PRE_BROADCAST = "pl.wizar.services." + Const.CORPO;


    public interface ACTION {
        //startforeground action name within context
        public static String STARTFOREGROUND_ACTION = ConstMain.PRE_BROADCAST + ".startforeground";
        //restartforeground action name within context
        public static String RESTARTFOREGROUND_ACTION = ConstMain.PRE_BROADCAST + ".action.restartforeground";
    }


    public interface PREF {
        //user email to login
        public static String EMAIL = "pref_user_email";
        //used for autologin within service communication
        public static String TOKEN = "pref_user_token";
        //used for autologin within service communication
        public static String REFRESH_TOKEN = "pref_user_refresh_token";
        //mobile native id client
        public static String CLIENT_ID = "pref_user_client_id";
        //mobile native hash client
        public static String CLIENT_HASH = "pref_user_client_hash";
        //time of return from activity
        public static String BACK_FROM_ACTIVITY_TIME = "pref_back_from_activity_time";
        //parameter setup for prebooking set up from server
        public static String PREBOOKINGS_ALLOWED = "pref_prebookings_allowed";
        //credit cards allowance
        public static String CREDIT_CARDS_ALLOWED = "pref_credit_cards_allowed";
        //vouchers enabled flag
        public static String VOUCHERS_ENABLED = "pref_vouchers_enabled";
        //set up currency from server
        public static String CURRENCY = "pref_cost_currency";
        //set up setup for destination from server
        public static String DESTINATION_REQUIRED = "pref_cost_destination_required";
        //cost position
        public static String COST_POSITION = "pref_cost_position";
        //parameter selected vehicle type
        public static String DEFAULT_SELECTED_VEHICLE_TYPE = "pref_default_selected_vehicle_type";

        //app language translation
        public static String APP_LANG = "pref_app_lang";
    }

    public interface BROADCAST {
        public static String UPDATE_LOGIN_PARAMETERS = PRE_BROADCAST + ".broadcast.update_login_parameters";
        public static String UPDATE_ATTRIBUTES = PRE_BROADCAST + ".broadcast.update_attributes";
        public static String UPDATE_ESPAGO_MESSAGE = PRE_BROADCAST + ".broadcast.update_espago_message";
        public static String UPDATE_PROPOSED_CARS = PRE_BROADCAST + ".broadcast.update_proposed_cars";
        public static String GPS_RECEIVER_CHANGED = PRE_BROADCAST + ".broadcast.gps_receiver_changed";
        public static String UPDATE_ORDER_LOCATION = PRE_BROADCAST + ".broadcast.check_location";
        public static String UPDATE_USER_DESTINATIONS = PRE_BROADCAST + ".broadcast.update_user_destinations";
        public static String UPDATE_CHECK_TEMPORARY_DATE = PRE_BROADCAST + ".broadcast.update_check_temporary_date";
        public static String CHANGE_SELECTED_ORDER = PRE_BROADCAST + ".broadcast.change_selected_order";
        public static String UPDATE_PAYMENTS = PRE_BROADCAST + ".broadcast.update_payments";
        public static String INFO_ABOUT_VERSION = PRE_BROADCAST + ".broadcast.info_about_version";
        public static String MAP_USER_POSITION = PRE_BROADCAST + ".broadcast.map_user_position";
        public static String UPDATE_PICK_UP_TIME = PRE_BROADCAST + ".broadcast.update_pick_up_time";
        public static String ORDER_SYNC = PRE_BROADCAST + ".broadcast.order_sync";
        public static String UPDATE_CARS_WAITING = PRE_BROADCAST + ".broadcast.update_cars_waiting";
        public static String UPDATE_HISTORY = PRE_BROADCAST + ".broadcast.update_history";
        public static String UPDATE_PROFILE = PRE_BROADCAST + ".broadcast.update_profile";
        public static String UPDATE_RATE_DRIVER = PRE_BROADCAST + ".broadcast.update_rate_driver";
        public static String UPDATE_CHANGE_PROFILE_PHONE = PRE_BROADCAST + ".broadcast.update_change_profile_phone";
        public static String UPDATE_CHECK_PROFILE_PHONE = PRE_BROADCAST + ".broadcast.update_check_profile_phone";
        public static String INTERNET_CONNECTION_STATE = PRE_BROADCAST + ".broadcast.internet_connection_state";
        public static String CHANGE_SOCKET_CONNECTION = PRE_BROADCAST + ".broadcast.change_socket_connection";
    }

    //link to rating application
    public static final String APP_IN_GOOGLE_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=pl.wizar." + Const.CORPO;

    //for notification communication setup
    public static final String NOTIFICATION_CHANNEL_ID = Const.CORPO + "ChannelId";
    //for notification communication setup
    public static final String NOTIFICATION_CHANNEL_NAME = Const.CORPO + "Channel";

    public static void hostAddresUpdated(String hostAddress) {
        Const.MAIN_HOST = hostAddress;
        Const.HOST_ADDRESS = Const.MAIN_HOST + "/client";
        ConstMain.recoveryURL = Const.HOST_ADDRESS + "/recovery/auth";
        ConstMain.recoveryUpdateURL = Const.HOST_ADDRESS + "/recovery/change";
        ConstMain.loginURL = Const.HOST_ADDRESS + "/loginClient";
        ConstMain.tokenURL = Const.HOST_ADDRESS + "/token";
        ConstMain.logoutURL = Const.HOST_ADDRESS + "/logout";
        ConstMain.pushTokenURL = Const.HOST_ADDRESS + "/push/token/update";
        ConstMain.checkEmailURL = Const.HOST_ADDRESS + "/checkEmail";
        ConstMain.generateSMSURL = Const.HOST_ADDRESS + "/generateSMS";
        ConstMain.checkPhoneAndCodeURL = Const.HOST_ADDRESS + "/checkPhoneAndCode";
        ConstMain.checkHashAndCodeURL = Const.HOST_ADDRESS + "/checkHashAndCode";
        ConstMain.uploadProfilePictureURL = Const.HOST_ADDRESS + "/uploadProfilePicture";
        ConstMain.showDriverPictureURL = Const.HOST_ADDRESS + "/showDriverPicture";
        ConstMain.registerURL = Const.HOST_ADDRESS + "/register";
        ConstMain.regulationsURL = Const.HOST_ADDRESS + "/regulations";
    }
}
