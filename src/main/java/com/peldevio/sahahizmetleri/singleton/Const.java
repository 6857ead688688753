/*
 * Collects the app's fixed values in one class: server endpoint URLs built from one base address,
 * keys for shared preferences, intent extras, push payloads and request fields, literal Turkish
 * texts and integer codes used as field values, activity request codes, and timing and location
 * settings. The URL fields are computed when the class is initialized, because their base comes
 * from a system property with a built-in default. Most members are final constants. The request
 * codes other than REQUEST_PHOTO_GALLERY, the KURULUM, KAPAMA and IADE codes and the SETTINGS keys
 * are plain static fields that any code can reassign.
 */
package com.peldevio.sahahizmetleri.singleton;

// APP-WIDE CONSTANTS
public class Const {

    public static final String DEFAULT_FONT = "fonts/open-sans-light.ttf";

    // MAIN URL
    public static final String URL_BASE = System.getProperty("sahahizmetleri.url_base", "https://field.service.example/service/");

    // SPECIFIC URLS
    public static final String URL_LOGIN = URL_BASE + "login";
    /**
     * URL_BASE already ends in a slash, so each path is appended without one. A leading slash here
     * would produce a double slash.
     */
    public static final String URL_LOG_OUT = URL_BASE + "logout";
    /**
     * Check-in uses the same send_location path as URL_SEND_LOCATION with an extra /1 segment, so
     * with the default base it resolves to .../service/send_location/1.
     */
    public static final String URL_CHECK_IN = URL_BASE + "send_location/1";
    public static final String URL_CHECK_OUT = URL_BASE + "checkout";
    public static final String URL_SEND_LOCATION = URL_BASE + "send_location";
    /**
     * URL_BASE is read from a system property rather than written as a literal, so none of these
     * URLs is a compile-time constant. Each one is built when Const is first initialized, which
     * means the property must be set before then to take effect, and an override must end in a
     * slash just like the default.
     */
    public static final String URL_GET_MEETINGS = URL_BASE + "get_tasks";
    public static final String URL_GET_COMPLETED_MEETINGS = URL_BASE + "get_completed_tasks";
    public static final String URL_VALIDATE_MODEM = URL_BASE + "validate_barcode";
    public static final String URL_VALIDATE_MEETING = URL_BASE + "validate_task";
    public static final String URL_SET_NOT_REACHED = URL_BASE + "unable_to_reach_to_customer";
    public static final String URL_SET_MEETING_DATE = URL_BASE + "set_meeting_date";
    public static final String URL_UPDATE_LOCATION = URL_BASE + "update_location";
    public static final String URL_PHOTO_UPLOAD = URL_BASE + "send_user_photo";
    public static final String URL_DAILY_PHOTO = URL_BASE + "send_user_daily_photo";
    public static final String URL_WARN = URL_BASE + "send_warning_to_hq";
    public static final String URL_GIVE_MODEM = URL_BASE + "send_barcode";
    public static final String URL_CHECK_APPROVAL = URL_BASE + "check_approval";
    public static final String URL_GET_DOCUMENTS = URL_BASE + "get_documents";
    public static final String URL_GET_SURVEY = URL_BASE + "get_survey";
    public static final String URL_GET_VODAFONE_ARIZALI_MODEM = URL_BASE + "get_vodafone_barcode";

    // SHARED PREF KEYS
    public static final String TET_PREFS = "tet_main_prefs";
    /**
     * Lives in the TET_PREFS file rather than in a per-user file. Prefs.getUserPrefs reads it to
     * choose which per-user file to open, and LoginManager sets it on login and blanks it on
     * logout.
     */
    public static final String PREF_CURRENT_USER_EMAIL = "current_user_email";
    public static final String PREF_LAST_LAT = "last_lat";
    public static final String PREF_LAST_LNG = "last_lng";
    public static final String PREF_CURRENT_NODE_ID = "current_node_id";
    /**
     * This key and the three after it are written by LoginManager to the per-user file named by
     * the current email, so each email keeps its own token, name and image URL.
     */
    public static final String PREF_ACCESS_TOKEN = "pref_access_token";
    public static final String PREF_EMAIL = "pref_email";
    public static final String PREF_FULLNAME = "pref_fullname";
    public static final String PREF_PROFILE_IMAGE_URL = "pref_profile_image_url";
    public static final String PREF_CONFIRMATION_STATUS = "confirmation_status";
    public static final String PREF_LAST_CONFIRM_DATE = "last_confirm_date";
    public static final String PREF_DAILY_PHOTO = "daily_photo";

    public static final String PREF_DATA_FORM = "data_form";
    public static final String PREF_SERVICE_FORM = "service_form";
    public static final String PREF_SURVEY = "survey";
    public static final String PREF_REVIEW = "review";
    public static final String PREF_INSTALLATION_ID = "installation_id";

    // SPECIFIC INTENT KEYS
    public static final String INTENT_LOCATION = "location";
    public static final String INTENT_ADJUST = "adjust";
    public static final String INTENT_MEETING = "meeting";
    public static final String INTENT_BEFORE = "before";
    public static final String INTENT_DOCUMENT = "document";
    public static final String INTENT_BARCODE = "barcode";
    /**
     * Some of these keys have the same text as keys in other groups, such as this one and
     * PUSH_TET_ACTION_DENY_PHOTO, or INTENT_SURVEY_TYPE and API_SURVEY_TYPE. The match is only in
     * the text, and changing one field does not change the other.
     */
    public static final String INTENT_DENY_PHOTO = "deny_photo";
    public static final String INTENT_PHOTO_TAG = "photo_tag";
    public static final String INTENT_PHOTO_LABEL = "photo_label";
    public static final String INTENT_NO_FLOW = "no_flow";
    public static final String INTENT_SURVEY_TYPE = "survey_type";
    public static final String INTENT_ACTIVITY_TITLE = "activity_title";
    public static final String INTENT_NO_VALIDATION = "no_validation";
    public static final String INTENT_VIEW_ONLY = "view_only";
    public static final String INTENT_FULL_LIST = "full_list";
    public static final String INTENT_PHOTO_URI = "photo_uri";
    public static final String INTENT_PHOTO_URIS = "photo_uris";
    public static final String INTENT_NODE_ID = "node_id";
    public static final String INTENT_REMINDER_MESSAGE = "reminder_message";

    // PUSH MESSAGE KEYS
    public static final String PUSH_TET_ACTION = "tet_action";
    public static final String PUSH_TET_MESSAGE = "tet_message";
    public static final String PUSH_TET_TODAY = "tet_today";
    public static final String PUSH_TET_ACTION_CONFIRM_PHOTO = "confirm_photo";
    public static final String PUSH_TET_ACTION_DENY_PHOTO = "deny_photo";
    public static final String PUSH_TET_ACTION_REMINDER = "reminder";
    /**
     * Unlike its neighbours, this is a literal Turkish text value rather than a key name.
     */
    public static final String CANCEL_DESCRIPTION = "Check in iptali";

    // API KEYS
    public static final String API_STATUS = "Status";
    public static final String API_ACCESS_TOKEN = "access_token";
    public static final String API_EMAIL = "email";
    public static final String API_TIME = "meeting_time";
    public static final String API_TIME_START = "start";
    public static final String API_TIME_END = "end";
    public static final String API_MEETING_ID = "meeting_id";
    public static final String API_SERIAL_NO = "serial_no";
    public static final String API_SERIAL_NO_TYPE = "modem_type";
    public static final String API_SERIAL_NO_KURULAN_TYPE = "kurulan_1";
    public static final String API_SERIAL_NO_OTHER_BARCODE_TYPE = "kurulan_2";
    public static final String API_SERIAL_NO_ONT_TYPE = "ont";
    public static final String API_SERIAL_NO_ARIZALI_MODEM_TYPE = "arizali";
    public static final String API_SERIAL_NO_ARIZALI_ONT_TYPE = "arizali_ont";
    public static final String API_SERIAL_NO_VODAFONE = "vf";
    public static final String API_LATITUDE = "latitude";
    public static final String API_LONGITUDE = "longitude";
    public static final String API_PHOTO = "photo";
    public static final String API_DESCRIPTION = "description";
    public static final String API_FOLDER = "folder";
    public static final String API_ACCURACY = "accuracy";
    public static final String API_BRAND = "brand";
    public static final String API_MODEL = "model";
    public static final String API_DATE = "date";
    public static final String API_FULLNAME = "full_name";
    public static final String API_DATA_FORM_RESULTS = "data_form_results";
    public static final String API_SERVICE_FORM_RESULTS = "service_form_results";
    public static final String API_DOCUMENTS = "documents";
    public static final String API_URL = "url";
    public static final String API_FIELDS = "fields";
    public static final String API_SURVEY_RESULTS = "survey_results";
    public static final String API_SURVEY_TYPE = "survey_type";
    public static final String API_INSTALLATION_ID = "installation_id";
    public static final String API_PASSWORD = "password";
    public static final String API_USER_STATUS = "user_status";
    public static final String API_MEETINGS = "meetings";
    public static final String API_CHECKOUT_ROOT_CAUSE = "root_cause";
    public static final String API_CHECKOUT_ROOT_SUB_CAUSE = "root_sub_cause";
    public static final String API_CHECKOUT_PROBLEM_TYPE = "problem_type";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE = "not_device_problem_type";
    public static final String API_CHECKOUT_CUSTOMER_RETURN = "customer_return";
    public static final String API_CHECKOUT_AMENDMENT_TYPE = "amendment_type";
    public static final String API_CHECKOUT_FAIL_REASON = "reason";
    public static final String API_CASE_NUMBER = "case_number";

    // API VALUES
    public static final int API_CLOSED = 1;
    /**
     * This is not the same value as API_CHECKOUT_STATUS_CANCEL_ON_LOCATION, which is 0, although
     * the two names differ only by the CHECKOUT_STATUS part.
     */
    public static final int API_CANCEL_ON_LOCATION = 21;
    /**
     * Each value is an exact Turkish text, including dotted and dotless i, other diacritics and
     * any closing full stop. Equality with another string depends on every character, so editing
     * spelling or punctuation changes the value.
     */
    public static final String API_ROOT_CAUSE_SUCCESS = "Sorun Çözüldü";
    public static final String API_ROOT_CAUSE_SUCCESS_1 = "İç lokal / ankastre kontrolü yapıldı.";
    public static final String API_ROOT_CAUSE_SUCCESS_2 = "Modem ayarları yapıldı.";
    public static final String API_ROOT_CAUSE_SUCCESS_3 = "Modem değişikliği yapıldı.";
    public static final String API_ROOT_CAUSE_SUCCESS_4 = "İç tesisat kablosu yenilendi.";
    public static final String API_ROOT_CAUSE_FAIL = "Sorun Devam Ediyor";
    public static final String API_ROOT_CAUSE_FAIL_1 = "İç tesisat ve modem kontrolü yapıldı.";
    public static final String API_ROOT_CAUSE_FAIL_2 = "Hat ankastre kutusunda yedek modem ile deneme yapıldı.";
    public static final String API_ROOT_CAUSE_FAIL_3 = "Devrede atlak bağlantı var.";
    public static final String API_ROOT_CAUSE_FAIL_4 = "Yedek modem ile kurulum yapıldı. Modem IP almıyor.";
    public static final String API_ROOT_CAUSE_FAIL_5 = "Nakil yapılması gerekiyor. (Adres bilgisi hatalı)";
    public static final String API_ROOT_CAUSE_FAIL_6 = "Müşteri teknik destek istemiyor.";
    public static final String API_ROOT_CAUSE_FAIL_7 = "Abonelik / devre iptal.";
    public static final String API_ROOT_CAUSE_FAIL_8 = "Müşteriye ulaşılamadı.";
    public static final String API_ROOT_CAUSE_FAIL_9 = "Müşteri sorunun düzeldiğini iletti. (saha desteği verilmedi)";
    public static final String API_ROOT_CAUSE_FAIL_10 = "Hatta sorun yok. Fatura kaynaklı cezadadır.";
    public static final String API_ROOT_CAUSE_FAIL_11 = "Müşteri modemsiz kampanyadan yararlanıyor. Modemi arızalıdır.";
    public static final String API_ROOT_CAUSE_FAIL_12 = "Telekom tarafından müşterimize hat teslim edilmemiş.";
    public static final String API_ROOT_CAUSE_FAIL_13 = "Müşterinin iç tesisatı arızalıdır. Fiziki şartlardan dolayı müdahale edilemiyor.";

    /**
     * These are also exact texts with Turkish letters, and they are matched character for
     * character like the root cause texts above.
     */
    public static final String API_CHECKOUT_AMENDMENT_TYPE_PAKET_DEGISTIRMEK_ISTIYOR = "Paket Değiştir";
    public static final String API_CHECKOUT_AMENDMENT_TYPE_KURULUM_TALEBI = "Kurulum Talebi";
    public static final String API_CHECKOUT_AMENDMENT_TYPE_KURULUM_ISTEMIYOR = "Kurulum İstemiyor";
    public static final String API_CHECKOUT_AMENDMENT_TYPE_MODEM_TALEBI = "Modem Talebi";
    public static final String API_CHECKOUT_AMENDMENT_TYPE_MODEM_ISTEMIYOR = "Modem İstemiyor";

    /**
     * This is a String, while the two problem type codes after it are ints, so the no-problem
     * value cannot be compared with them directly.
     */
    public static final String API_CHECKOUT_PROBLEM_TYPE_NO_PROBLEM = "Yok";

    public static final int API_CHECKOUT_PROBLEM_TYPE_NOT_DEVICE_PROBLEM = 2;
    public static final int API_CHECKOUT_PROBLEM_TYPE_DEVICE_PROBLEM = 1;

    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_YANLIS_IP = "10'lu IP Alıyor";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_IP_ALMIYOR = "IP Almıyor";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_ADSL_ISIGI_YANMIYOR = "ADSL-Fiber Işığı Yanmıyor";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_TT_HATTI = "TT Hattı Direkte/Kutuda Bırakmış";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_VOIP_SORUNU = "Voip Registiration Sorunu";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_ANKASTRE = "Ankastrede Etiket Yok";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_ATLAK_BAGLANTI = "Atlak Bağlantı";
    public static final String API_CHECKOUT_CIHAZ_DISI_PROBLEM_TYPE_MUSTERI_SANTRAL_PROBLEMI = "Müşteri Santral Problemi";

    // MEETING STATUSES
    public static final int API_CHECKOUT_STATUS_CANCEL_ON_LOCATION = 0;
    /**
     * FAIL and CANCEL_ON_LOCATION share the value 0, so a status of 0 alone does not say which one
     * was meant. The two waiting statuses are declared 23 then 22, out of numeric order.
     */
    public static final int API_CHECKOUT_STATUS_FAIL = 0;
    public static final int API_CHECKOUT_STATUS_SUCCESS = 1;
    public static final int API_CHECKOUT_STATUS_WAITING_OPERATOR = 23;
    public static final int API_CHECKOUT_STATUS_WAITING_CUSTOMER = 22;

    /**
     * These are consecutive codes 1 to 3. PREF_DATA_FORM, PREF_SERVICE_FORM and PREF_SURVEY have
     * matching names but are string keys, not these numbers.
     */
    public static final int API_SURVEY_DATA_FORM = 1;
    public static final int API_SURVEY_SERVICE_FORM = 2;
    public static final int API_SURVEY_SURVEY = 3;

    /**
     * These are human-readable Turkish labels. The lowercase tags below are separate strings, and
     * no label is derived from a tag, so renaming one leaves the other unchanged.
     */
    public static final String PHOTO_LABEL_CHURN = "Churn Talep Formu";
    public static final String PHOTO_LABEL_KAMPANYA = "Kampanya taahütnamesi";
    public static final String PHOTO_LABEL_NUMARATAHSIS = "Numara Tahsis Talep Formu";
    public static final String PHOTO_LABEL_NUMARATASIMA = "Numara Taşıma Talep Formu";
    public static final String PHOTO_LABEL_SIRKULER = "İmza Sirküleri";
    public static final String PHOTO_LABEL_NUFUS = "Nufus Cüzdanı";
    public static final String PHOTO_LABEL_SOZLESME = "Sözleşme Dökümanı";
    public static final String PHOTO_LABEL_VERGI = "Vergi Levhası";
    public static final String PHOTO_LABEL_VEKALETNAME = "Vekaletname";

    public static final String PHOTO_TAG_NUFUS = "nufus";
    public static final String PHOTO_TAG_SIRKULER = "sirkuler";
    public static final String PHOTO_TAG_SOZLESME = "sozlesme";
    public static final String PHOTO_TAG_VERGI = "vergi";
    public static final String PHOTO_TAG_VEKALETNAME = "vekaletname";
    public static final String PHOTO_TAG_NUMARATASIMA = "numaratasima";
    public static final String PHOTO_TAG_NUMARATAHSIS = "numaratahsis";
    public static final String PHOTO_TAG_KAMPANYA = "kampanya";
    public static final String PHOTO_TAG_CHURN = "churn";
    public static final String PHOTO_TAG_TEKNIKSERVIS = "teknikservis";
    public static final String PHOTO_TAG_ANKASTRE = "ankastre";
    public static final String PHOTO_TAG_ID_CARD = "id_card";
    public static final String PHOTO_TAG_DOCUMENT = "document";
    /**
     * PHOTO_TAG_BEFORE and PHOTO_TAG_DOCUMENT have the same text as INTENT_BEFORE and
     * INTENT_DOCUMENT, but they remain independent fields.
     */
    public static final String PHOTO_TAG_BEFORE = "before";
    public static final String PHOTO_TAG_AFTER = "after";
    public static final String PHOTO_TAG_DAILY = "daily";

    // REQUEST CODES
    public static int REQUEST_BARCODE = 1001;
    /**
     * The codes run from 1001 to 1007, one per request, so a result can be told apart by its code.
     * Only this one is final. The others can be reassigned at run time, and a new value that
     * matches another code would lose that distinction.
     */
    public static final int REQUEST_PHOTO_GALLERY = 1002;
    public static int REQUEST_BARCODE_ONT = 1003;
    public static int REQUEST_BARCODE_TESLIM_EDILEN = 1004;
    public static int REQUEST_BARCODE_ARIZALI_MODEM = 1005;
    public static int REQUEST_BARCODE_ARIZALI_ONT = 1006;
    public static int REQUEST_BARCODE_DIGER_CIHAZ = 1007;

    /**
     * The values 1, 2 and 4 are distinct, and these fields are not final.
     */
    public static int KURULUM = 1;
    public static int KAPAMA = 2;
    public static int IADE = 4;

    //PROPERTIES
    public static String SETTINGS_MONOCHROME = "monochrome_setting";
    /**
     * These keys are not final, unlike most members here. Reassigning one makes later reads and
     * writes use a different name than earlier ones.
     */
    public static String SETTINGS_BRIGHTNESS = "brightness_setting";
    public static String SETTINGS_CONTRAST = "contrast_setting";

    // MISC
    public static final int BEFORE = 1001;
    /**
     * BEFORE, AFTER and DOCUMENT equal REQUEST_BARCODE, REQUEST_PHOTO_GALLERY and
     * REQUEST_BARCODE_ONT (1001 to 1003). A single switch on an int therefore cannot tell a value
     * from one set apart from its counterpart in the other.
     */
    public static final int AFTER = 1002;
    public static final int DOCUMENT = 1003;
    public static final float START_BRIGHTNESS = -194;
    public static final float START_CONTRAST = 2f;
    public static final int MAXIMUM_ACCURACY_TO_SEND = 80;
    public static final int MAXIMUM_CHECKIN_DISTANCE = 10000;
    public static final int INT_NULL = -2147483515;

    // LOCATION UPDATES
    public static final int MAP_ROUTE_PADDING = 100;
    /**
     * Multiplied out, this is 3 * 60 * 1000 = 180000, and the fastest interval is 30 * 1000 =
     * 30000, both millisecond counts given that SECONDS is 1000. SECONDS is declared further down,
     * but as a constant with a literal initializer it already holds 1000 here. Writing it without
     * the Const. prefix would be an illegal forward reference and would not compile.
     */
    public static final long LOCATION_UPDATE_INTERVAL = 3 * 60 * Const.SECONDS;
    public static final long LOCATION_FASTEST_INTERVAL = 30 * Const.SECONDS;
    public static final float LOCATION_SMALLEST_DISPLACEMENT = 100f;

    // TIME VALUES
    public static final long SECONDS = 1000;
    /**
     * This gives 60 * 1000 = 60000.
     */
    public static final long MINUTES = 60 * SECONDS;
}
