/*
 * Keeps the signed-in client's session and server-provided settings in static fields that any code
 * can read through the getters, and mirrors part of them into preferences as strings encrypted
 * through Utils. init loads the stored values back after a restart, setAuth writes the whole set
 * after a login, updateTokens replaces only the two tokens, and clearConfig wipes the identity
 * fields. The single-value setters change memory only. Until init runs, the getters return the
 * field initialisers, for example 1 for vouchers and "TX" for the vehicle type.
 */
package com.cylanor.client.utils;

import android.content.Context;

/**
 * Config parameters cache
 */
public class Config {

    /**
     * Numeric settings are ints read back with Integer.parseInt; init leaves 0 when nothing is
     * stored or parsing fails.
     */
    private static int CLIENT_ID = 0;
    private static String TOKEN = "";
    private static String REFRESH_TOKEN = "";
    private static String EMAIL = "";
    /**
     * init replaces this only with a non-empty stored value, while setAuth always overwrites and
     * saves it.
     */
    private static String DEFAULT_SELECTED_VEHICLE_TYPE = "TX";

    private static String CLIENT_HASH = "";
    private static int PREBOOKINGS_ALLOWED = 0;
    private static int CREDIT_CARDS_ALLOWED = 0;
    private static String CURRENCY = "";
    private static int DESTINATION_REQUIRED = 0;
    /**
     * The referral code and gift description are held in memory only: no method here saves or
     * loads them, so they start empty in every process.
     */
    private static String REFFERAL_CODE = "";
    private static String GIFT_DESCRIPTION = "";
    /**
     * Starts at 1, but init resets it to 0 before loading, so after init a missing or unreadable
     * stored value gives 0, not 1.
     */
    private static int VOUCHERS_ENABLED = 1;

    public static int getCreditCardsAllowed(){ return CREDIT_CARDS_ALLOWED;}
    public static int getVouchersEnabled(){ return VOUCHERS_ENABLED;}

    public static String getEmail() {
        return EMAIL;
    }

    public static String getToken() {
        return TOKEN;
    }

    public static String getRefreshToken() {
        return REFRESH_TOKEN;
    }

    public static int getClientId() {
        return CLIENT_ID;
    }

    public static String getClientHash() {
        return CLIENT_HASH;
    }

    public static int getPrebookingsAllowed() {
        return PREBOOKINGS_ALLOWED;
    }

    public static int getDestinationRequired() {
        return DESTINATION_REQUIRED;
    }

    public static String getCurrency() {
        return CURRENCY;
    }

    public static String getDefaultSelectedVehicleType(){ return DEFAULT_SELECTED_VEHICLE_TYPE;}

    /**
     * Not saved; the next init or setAuth replaces it.
     */
    public static void setDefaultSelectedVehicleType(String DEFAULT_SELECTED_VEHICLE_TYPE){Config.DEFAULT_SELECTED_VEHICLE_TYPE = DEFAULT_SELECTED_VEHICLE_TYPE;}

    public static String getRefferalCode(){ return REFFERAL_CODE;}

    public static void setRefferalCode(String REFFERAL_CODE){Config.REFFERAL_CODE = REFFERAL_CODE;}

    public static String getGiftDescription(){ return GIFT_DESCRIPTION;}

    public static void setGiftDescription(String GIFT_DESCRIPTION){Config.GIFT_DESCRIPTION = GIFT_DESCRIPTION;}

    /**
     * Update token configuration
     *
     * @param context
     * @param token
     * @param refreshToken
     */
    public static void updateTokens(Context context, String token, String refreshToken) {
        // Memory is updated before the saves, so getToken returns the new token even if a save
        // step then throws.
        REFRESH_TOKEN = refreshToken;
        TOKEN = token;

        Utils.saveString(context, ConstMain.PREF.TOKEN, Utils.encrypt(token));
        Utils.saveString(context, ConstMain.PREF.REFRESH_TOKEN, Utils.encrypt(REFRESH_TOKEN));
    }

    /**
     * Clear configuration
     *
     * @param context
     */
    public static void clearConfig(Context context) {
        // Only the email, both tokens and the client id are cleared; the hash, currency, numeric
        // flags and vehicle type stay both in memory and in preferences.
        EMAIL = "";
        TOKEN = "";
        REFRESH_TOKEN = "";
        CLIENT_ID = 0;

        Utils.saveString(context, ConstMain.PREF.EMAIL, Utils.encrypt(EMAIL));
        Utils.saveString(context, ConstMain.PREF.TOKEN, Utils.encrypt(TOKEN));
        Utils.saveString(context, ConstMain.PREF.REFRESH_TOKEN, Utils.encrypt(REFRESH_TOKEN));
        // The client id is saved as the encrypted text "0", not an empty string, so a later init
        // finds a non-empty value and parses it back to 0.
        Utils.saveString(context, ConstMain.PREF.CLIENT_ID, Utils.encrypt(Integer.toString(CLIENT_ID)));
    }

    /**
     * Init for config parameter
     *
     * @param context
     */
    public static void init(Context context) {
        // String fields take the decrypted stored value directly, with no fallback to their
        // initialisers.
        EMAIL = Utils.decrypt(Utils.loadString(context, ConstMain.PREF.EMAIL));
        REFRESH_TOKEN = Utils.decrypt(Utils.loadString(context, ConstMain.PREF.REFRESH_TOKEN));
        TOKEN = Utils.decrypt(Utils.loadString(context, ConstMain.PREF.TOKEN));
        CLIENT_HASH = Utils.decrypt(Utils.loadString(context, ConstMain.PREF.CLIENT_HASH));
        CURRENCY = Utils.decrypt(Utils.loadString(context, ConstMain.PREF.CURRENCY));
        // Nothing stored yet (a fresh install): the built-in default type stays.
        String defaultSelectedVehicleType = Utils.decrypt(Utils.loadString(context, ConstMain.PREF.DEFAULT_SELECTED_VEHICLE_TYPE));
        if (!defaultSelectedVehicleType.isEmpty()) {
            DEFAULT_SELECTED_VEHICLE_TYPE = defaultSelectedVehicleType;
        }

        // Each numeric field is reset to 0 first and replaced only if the stored string exists, is
        // non-empty and decrypts to an integer. For example, a value decrypting to "1" gives 1,
        // while one decrypting to "yes" throws NumberFormatException, is printed and leaves 0.
        PREBOOKINGS_ALLOWED = 0;
        String prebookingAllowed = Utils.loadString(context, ConstMain.PREF.PREBOOKINGS_ALLOWED);
        if (prebookingAllowed != null && !prebookingAllowed.isEmpty()) {
            try {
                PREBOOKINGS_ALLOWED = Integer.parseInt(Utils.decrypt(prebookingAllowed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CREDIT_CARDS_ALLOWED = 0;
        String creditCardsAllowed = Utils.loadString(context, ConstMain.PREF.CREDIT_CARDS_ALLOWED);
        if (creditCardsAllowed != null && !creditCardsAllowed.isEmpty()) {
            try {
                CREDIT_CARDS_ALLOWED = Integer.parseInt(Utils.decrypt(creditCardsAllowed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VOUCHERS_ENABLED = 0;
        String vouchersEnabled = Utils.loadString(context, ConstMain.PREF.VOUCHERS_ENABLED);
        if (vouchersEnabled != null && !vouchersEnabled.isEmpty()) {
            try {
                VOUCHERS_ENABLED = Integer.parseInt(Utils.decrypt(vouchersEnabled));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DESTINATION_REQUIRED = 0;
        String destentionRequired = Utils.loadString(context, ConstMain.PREF.DESTINATION_REQUIRED);
        if (destentionRequired != null && !destentionRequired.isEmpty()) {
            try {
                DESTINATION_REQUIRED = Integer.parseInt(Utils.decrypt(destentionRequired));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same pattern; after clearConfig the stored "0" parses to 0, the same result as a missing
        // key.
        CLIENT_ID = 0;
        String clientId = Utils.loadString(context, ConstMain.PREF.CLIENT_ID);
        if (clientId != null && !clientId.isEmpty()) {
            try {
                CLIENT_ID = Integer.parseInt(Utils.decrypt(clientId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set authentication config data for user
     *
     * @param context
     * @param email
     * @param token
     * @param refreshToken
     * @param clientId
     * @param clientHash
     * @param prebookingsAllowed
     * @param creditCardsAllowed
     * @param currency
     * @param destinationRequired
     */
    public static void setAuth(Context context, String email, int prebookingsAllowed, String token, String refreshToken, int clientId, String clientHash, int creditCardsAllowed, String currency, int destinationRequired, String defaultSelectedVehicleType, int vouchersEnabled) {
        // The parameter order differs from the field order, with prebookingsAllowed right after
        // email and before token, so callers must match positions. All fields are assigned before
        // any save, and every value is written without an emptiness check.
        EMAIL = email;
        TOKEN = token;
        REFRESH_TOKEN = refreshToken;
        CLIENT_ID = clientId;
        CLIENT_HASH = clientHash;
        CREDIT_CARDS_ALLOWED = creditCardsAllowed;
        PREBOOKINGS_ALLOWED = prebookingsAllowed;
        CURRENCY = currency;
        DESTINATION_REQUIRED = destinationRequired;
        DEFAULT_SELECTED_VEHICLE_TYPE = defaultSelectedVehicleType;
        VOUCHERS_ENABLED = vouchersEnabled;

        Utils.saveString(context, ConstMain.PREF.EMAIL, Utils.encrypt(email));
        Utils.saveString(context, ConstMain.PREF.TOKEN, Utils.encrypt(TOKEN));
        Utils.saveString(context, ConstMain.PREF.REFRESH_TOKEN, Utils.encrypt(REFRESH_TOKEN));
        // Ints are saved as decimal text before encryption, for example 42 becomes "42", which is
        // the form init parses back.
        Utils.saveString(context, ConstMain.PREF.CLIENT_ID, Utils.encrypt(Integer.toString(CLIENT_ID)));
        Utils.saveString(context, ConstMain.PREF.CLIENT_HASH, Utils.encrypt(CLIENT_HASH));
        Utils.saveString(context, ConstMain.PREF.PREBOOKINGS_ALLOWED, Utils.encrypt(Integer.toString(PREBOOKINGS_ALLOWED)));
        Utils.saveString(context, ConstMain.PREF.CREDIT_CARDS_ALLOWED, Utils.encrypt(Integer.toString(CREDIT_CARDS_ALLOWED)));
        Utils.saveString(context, ConstMain.PREF.CURRENCY, Utils.encrypt(CURRENCY));
        Utils.saveString(context, ConstMain.PREF.DESTINATION_REQUIRED, Utils.encrypt(Integer.toString(DESTINATION_REQUIRED)));
        Utils.saveString(context, ConstMain.PREF.DEFAULT_SELECTED_VEHICLE_TYPE,Utils.encrypt( DEFAULT_SELECTED_VEHICLE_TYPE));
        Utils.saveString(context, ConstMain.PREF.VOUCHERS_ENABLED, Utils.encrypt(Integer.toString(VOUCHERS_ENABLED)));
    }


    /**
     * Update client hash
     *
     * @param clientHash
     */
    public static void setClientHash(String clientHash) {
        // Memory only: the saved hash is unchanged, so the next init restores the value last saved
        // by setAuth.
        CLIENT_HASH = clientHash;
    }

    /**
     * Update prebooking allowance
     *
     * @param prebookingsAllowed
     */
    public static void setPrebookingsAllowed(int prebookingsAllowed) {
        // Like the other single-value setters below, this is not saved, and init brings back the
        // last value saved by setAuth.
        PREBOOKINGS_ALLOWED = prebookingsAllowed;
    }

    /**
     * Update credit cards allowance status
     *
     * @param allowed
     */
    public static void setCreditCardsAllowed(int allowed) {
        CREDIT_CARDS_ALLOWED = allowed;
    }

    /**
     * Update vouchers allowance status
     *
     * @param allowed
     */
    public static void setVouchersEnabled(int allowed) {
        VOUCHERS_ENABLED = allowed;
    }

    /**
     * Update currency data
     *
     * @param currency
     */
    public static void setCurrency(String currency) {
        CURRENCY = currency;
    }

    /**
     * Update destination requirement state
     *
     * @param destinationRequired
     */
    public static void setDestinationRequired(int destinationRequired) {
        DESTINATION_REQUIRED = destinationRequired;
    }
}
