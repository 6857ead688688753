package com.peldevio.sahahizmetleri.singleton;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.peldevio.sahahizmetleri.PeldevioHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;

/**
 * WebServiceManager class manages HTTP requests.
 * For every request you have to supply a JsonHttpResponseHandler.
 */
public class WebServiceManager {

    /**
     * Set only by initialize(). uploadPhoto dereferences it, so calling uploadPhoto before
     * initialize() throws a NullPointerException.
     */
    private static Context context;
    private static final String TAG = "WebServiceManager";

    public static void initialize(Context _context) {

        context = _context;
    }
    

    /**
     * Uploads photo to web service.
     * @param case_number case number of the job.
     * @param lat it is need for each call.
     * @param lng it is need for each call.
     * @param photoTag photo tag or photo type, depending on the job.
     * @param localUri local uri for photo to be uploaded.
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void uploadPhoto(String case_number, float lat, float lng, String photoTag, String localUri,
            JsonHttpResponseHandler jsonHttpResponseHandler)
    {
        // Delegates with a rotation of 0.
        uploadPhoto(case_number, lat, lng, 0, photoTag, localUri, jsonHttpResponseHandler);
    }

    /**
     * Uploads photo to web service.
     * @param case_number case number of the job.
     * @param lat it is need for each call.
     * @param lng it is need for each call.
     * @param rotate how much degree the photo has been rotated.
     * @param photoTag photo tag or photo type, depending on the job.
     * @param localUri local uri for photo to be uploaded.
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void uploadPhoto(String case_number, float lat, float lng, int rotate, String photoTag, String localUri,
            JsonHttpResponseHandler jsonHttpResponseHandler)
    {
        Log.e(TAG, "Starting to upload photo with given uri: " + localUri);

        InputStream myInputStream;
        // If the URI cannot be opened, no request is made; the handler gets a failure with status
        // 0, as the library reports a request body it cannot build.
        try {
            ContentResolver cr = context.getContentResolver();
            myInputStream = cr.openInputStream(Uri.parse(localUri));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Log.e(TAG, "File cannot be opened in the given uri.");
            jsonHttpResponseHandler.sendFailureMessage(0, null, null, e1);
            return;
        }

        RequestParams params = new RequestParams();
        // The photo is always sent under the file name "photo.jpg", whatever the source URI is.
        params.put("photo", myInputStream, "photo.jpg");
        // The folder is derived from the tag, so uploads and the checkout photo fields use the
        // same name for a tag.
        params.put("folder", getFolderName(photoTag));
        params.put("case_number", case_number);
        params.put("latitude", lat);
        params.put("longitude", lng);
        // The library closes the photo stream once the request body has been written, so this
        // method never closes myInputStream itself.
        params.setAutoCloseInputStreams(true);

        PeldevioHttpClient uploadPhotoClient = new PeldevioHttpClient();
        uploadPhotoClient.post(Const.URL_PHOTO_UPLOAD, params, jsonHttpResponseHandler);
    }

    /**
     * Retrieves survey for the given meeting id.
     * @param surveyType id for the survey to be retrieved.
     * @param meetingId meeting id for the task.
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void getSurvey(int surveyType, long meetingId, JsonHttpResponseHandler jsonHttpResponseHandler) {

        RequestParams params = new RequestParams();
        params.put("survey_type", surveyType);
        params.put("meeting_id", meetingId);        
        // getCurrentMeeting() must return a meeting here; a null result throws a
        // NullPointerException while building the request.
        params.put("service_type", CheckInManager.getCurrentMeeting().getServiceName());

        PeldevioHttpClient getSurveyClient = new PeldevioHttpClient();
        getSurveyClient.post(Const.URL_GET_SURVEY, params, jsonHttpResponseHandler);
    }
    

    /**
     * Retrieves documents.
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void getDocument(JsonHttpResponseHandler jsonHttpResponseHandler) {

        // No fields are sent; the server decides which documents to return.
        RequestParams params = new RequestParams();

        PeldevioHttpClient getDocumentClient = new PeldevioHttpClient();
        getDocumentClient.post(Const.URL_GET_DOCUMENTS, params, jsonHttpResponseHandler);
    }

    /**
     * Sends only the given meeting id, not the current meeting from CheckInManager.
     */
    public static void getVodafoneArizaliModem(long meetingId, JsonHttpResponseHandler jsonHttpResponseHandler) {

        RequestParams params = new RequestParams();
        params.put("meeting_id", meetingId);
        PeldevioHttpClient getArizaliModemClient = new PeldevioHttpClient();
        getArizaliModemClient.post(Const.URL_GET_VODAFONE_ARIZALI_MODEM, params, jsonHttpResponseHandler);
    }

    /**
     * Finishes the given task.
     * 
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void checkOut(JsonHttpResponseHandler jsonHttpResponseHandler, int status, String description, String failReason, String root_cause, String root_sub_cause) throws JSONException {

        // Only the reason is defaulted to an empty string here; description, root_cause and
        // root_sub_cause are passed on as given.
        if(failReason == null)
            failReason = "";
        
        RequestParams params = new RequestParams();
        // Every checkout needs a current meeting. Its id is read here and again in the log line
        // below.
        params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
        params.put("data_form_results", CheckInManager.getDataForm());
        params.put("service_form_results", CheckInManager.getServiceForm());
        params.put("survey_results", CheckInManager.getSurvey());
        params.put("Status", status);
        params.put("description", description);
        params.put("reason", failReason);
        params.put("root_cause", root_cause);
        params.put("root_sub_cause", root_sub_cause);

        // Adds one field per photo tag, keyed by the folder name for that tag. For example,
        // "id_card" becomes "document_photos" and "meter" becomes "meter_photos". An empty tag set
        // adds no photo fields.
        Set<String> allPhotoTags = CheckInManager.getAllPhotoTags();
        if(allPhotoTags.size() > 0) {
            Iterator<String> itr = allPhotoTags.iterator();
            while (itr.hasNext()) {
                String photoType = itr.next();
                params.put(getFolderName(photoType), CheckInManager.getCustomPhotoURLs(photoType));
            }
        }

        PeldevioHttpClient checkOutClient = new PeldevioHttpClient();
        checkOutClient.post(Const.URL_CHECK_OUT, params, jsonHttpResponseHandler);

        // Diagnostic only. It runs after post() is called and reads the CheckInManager values
        // again.
        Log.w("Sonuclar","description:" + description + " \nmeeting id:" + CheckInManager.getCurrentMeeting().getId() + " \ndata form result:" + CheckInManager.getDataForm() + " \nsurvey result: " + CheckInManager.getSurvey() + " \nstatus: "+ status);
    }
    
    public static void checkOutVodafone(JsonHttpResponseHandler jsonHttpResponseHandler, int status, String description, String problemType, String cihazDisiProblemType, String amendmentType, String customerReturn) throws JSONException {

        // Unlike checkOut, here the description is defaulted and the reason is not taken from the
        // caller.
        if(description == null)
            description = "";
        
        RequestParams params = new RequestParams();
        params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
        params.put("data_form_results", CheckInManager.getDataForm());
        params.put("service_form_results", CheckInManager.getServiceForm());
        params.put("survey_results", CheckInManager.getSurvey());
        params.put("Status", status);
        params.put("description", description);
        // "".equals(x) is false for null, so a null problemType is still put; only an exact empty
        // string leaves the field out of the request. The same holds for the other optional fields
        // below.
        if(!"".equals(problemType))
        	params.put("problem_type", problemType);
        if(!"".equals(cihazDisiProblemType))
        	params.put("not_device_problem_type", cihazDisiProblemType);
        if(!"".equals(amendmentType))
        	params.put("amendment_type", amendmentType);
        if(!"".equals(customerReturn))
        	params.put("customer_return", customerReturn);
        // The reason is always this fixed string for this checkout, whatever the other arguments
        // are.
        params.put("reason", "Müşteri talebi");
       

        Log.w("Sonuclar","description:" + description + " \nmeeting id:" + CheckInManager.getCurrentMeeting().getId() + " \ndata form result:" + CheckInManager.getDataForm() + " \nsurvey result: " + CheckInManager.getSurvey() + " \nstatus: "+ status);


        Set<String> allPhotoTags = CheckInManager.getAllPhotoTags();
        if(allPhotoTags.size() > 0) {
            Iterator<String> itr = allPhotoTags.iterator();
            while (itr.hasNext()) {
                String photoType = itr.next();
                params.put(getFolderName(photoType), CheckInManager.getCustomPhotoURLs(photoType));
            }
        }

        PeldevioHttpClient checkOutClient = new PeldevioHttpClient();
        // Same endpoint as checkOut. The variants differ only in which fields they put into the
        // request.
        checkOutClient.post(Const.URL_CHECK_OUT, params, jsonHttpResponseHandler);

}
    
    
    /**
     * Checkout variant that also sends three cable-length fields under their own names, put
     * whatever their values.
     */
    public static void checkOutVodafoneKurulumAdsl(JsonHttpResponseHandler jsonHttpResponseHandler, int status, String description, String problemType, String cihazDisiProblemType, String amendmentType, String customerReturn,
    								String Bina_ici_Telefon_Kablo_Metraji__c,String Daire_ici_Telefon_Kablo_Metraji__c,String Kullan_lan_Kanalet_Metraj__c) throws JSONException {

        if(description == null)
            description = "";
        
        RequestParams params = new RequestParams();
        params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
        params.put("data_form_results", CheckInManager.getDataForm());
        params.put("service_form_results", CheckInManager.getServiceForm());
        params.put("survey_results", CheckInManager.getSurvey());
        params.put("Status", status);
        params.put("description", description);
        if(!"".equals(problemType))
        	params.put("problem_type", problemType);
        if(!"".equals(cihazDisiProblemType))
        	params.put("not_device_problem_type", cihazDisiProblemType);
        if(!"".equals(amendmentType))
        	params.put("amendment_type", amendmentType);
        if(!"".equals(customerReturn))
        	params.put("customer_return", customerReturn);
        params.put("reason", "Müşteri talebi");
      
        params.put("Bina_ici_Telefon_Kablo_Metraji__c", Bina_ici_Telefon_Kablo_Metraji__c);
        
        params.put("Daire_ici_Telefon_Kablo_Metraji__c", Daire_ici_Telefon_Kablo_Metraji__c);
        
        params.put("Kullan_lan_Kanalet_Metraj__c", Kullan_lan_Kanalet_Metraj__c);
        

        Log.w("Sonuclar","description:" + description + " \nmeeting id:" + CheckInManager.getCurrentMeeting().getId() + " \ndata form result:" + CheckInManager.getDataForm() + " \nsurvey result: " + CheckInManager.getSurvey() + " \nstatus: "+ status);


        Set<String> allPhotoTags = CheckInManager.getAllPhotoTags();
        if(allPhotoTags.size() > 0) {
            Iterator<String> itr = allPhotoTags.iterator();
            while (itr.hasNext()) {
                String photoType = itr.next();
                params.put(getFolderName(photoType), CheckInManager.getCustomPhotoURLs(photoType));
            }
        }
        PeldevioHttpClient checkOutClient = new PeldevioHttpClient();
        checkOutClient.post(Const.URL_CHECK_OUT, params, jsonHttpResponseHandler);

    }
    
    /**
     * Checkout variant that also sends four fiber-installation fields, put before the optional
     * problem fields.
     */
    public static void checkOutVodafoneKurulumFiber(JsonHttpResponseHandler jsonHttpResponseHandler, int status, String description, String problemType, String cihazDisiProblemType, String amendmentType, String customerReturn,
    								String K_FIBER_KONNECT__c, String Kullan_lan_Fiber_Kablo_Metraj__c,String Kullan_lan_Kanalet_Metraj__c, String Kullan_lan_Spiral_Boru_Metraj__c) throws JSONException {

        if(description == null)
            description = "";
        
        RequestParams params = new RequestParams();
        params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
        params.put("data_form_results", CheckInManager.getDataForm());
        params.put("service_form_results", CheckInManager.getServiceForm());
        params.put("survey_results", CheckInManager.getSurvey());
        params.put("Status", status);
        params.put("description", description);
        params.put("K_FIBER_KONNECT__c", K_FIBER_KONNECT__c);         
        params.put("Kullan_lan_Fiber_Kablo_Metraj__c", Kullan_lan_Fiber_Kablo_Metraj__c);
        params.put("Kullan_lan_Kanalet_Metraj__c", Kullan_lan_Kanalet_Metraj__c);
        params.put("Kullan_lan_Spiral_Boru_Metraj__c", Kullan_lan_Spiral_Boru_Metraj__c);

        
        if(!"".equals(problemType))
        	params.put("problem_type", problemType);
        if(!"".equals(cihazDisiProblemType))
        	params.put("not_device_problem_type", cihazDisiProblemType);
        
        if(!"".equals(amendmentType))
        	params.put("amendment_type", amendmentType);
        
        if(!"".equals(customerReturn))
        	params.put("customer_return", customerReturn);
 
        params.put("reason", "Müşteri talebi");
      
        
        
        Log.w("Sonuclar","description:" + description + " \nmeeting id:" + CheckInManager.getCurrentMeeting().getId() + " \ndata form result:" + CheckInManager.getDataForm() + " \nsurvey result: " + CheckInManager.getSurvey() + " \nstatus: "+ status);


        Set<String> allPhotoTags = CheckInManager.getAllPhotoTags();
        if(allPhotoTags.size() > 0) {
            Iterator<String> itr = allPhotoTags.iterator();
            while (itr.hasNext()) {
                String photoType = itr.next();
                
                
                
                params.put(getFolderName(photoType), CheckInManager.getCustomPhotoURLs(photoType));
            }
        }
        PeldevioHttpClient checkOutClient = new PeldevioHttpClient();
        checkOutClient.post(Const.URL_CHECK_OUT, params, jsonHttpResponseHandler);


}
    

    /**
     * Maps a photo tag to the upload folder and checkout field name. A null tag throws a
     * NullPointerException.
     */
    private static String getFolderName(String photoTag)
    {
        // id card photos go to the document photos folder
        if(photoTag.equals("id_card"))
            return "document_photos";
        
        // For example, "meter" gives "meter_photos".
        return photoTag + "_photos";
    }

    /**
     * Logout the user
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void logOut(JsonHttpResponseHandler jsonHttpResponseHandler)
    {
        PeldevioHttpClient logOutClient = new PeldevioHttpClient();

        // Sent with null params, so the request carries no form fields.
        logOutClient.post(Const.URL_LOG_OUT, null, jsonHttpResponseHandler);
    }

    /**
     * Updating location to web service.
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     * @return whether a stored location was found and sent.
     */
    public static boolean updateLocation(JsonHttpResponseHandler jsonHttpResponseHandler) {

        boolean result;

        // Const.INT_NULL marks a location that has not been stored yet
        float lat = Prefs.getUserPrefs().getFloat("last_lat", Const.INT_NULL);
        float lng = Prefs.getUserPrefs().getFloat("last_lng", Const.INT_NULL);

        // Both coordinates must differ from the default for a post to be made. A stored latitude
        // with an unstored longitude returns false and sends nothing.
        if (lat != Const.INT_NULL && lng != Const.INT_NULL)
        {
            RequestParams params = new RequestParams();
            params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
            params.put("latitude", lat);
            params.put("longitude", lng);

            PeldevioHttpClient updateLocationClient = new PeldevioHttpClient();
            updateLocationClient.post(Const.URL_UPDATE_LOCATION, params, jsonHttpResponseHandler);

            // True only means the request was handed to the client, not that the server accepted
            // the location.
            result = true;
        } else {

            result = false;
        }

        return result;    
    }

    /**
     * Validates the modem.
     * @param serialNo serial num of the modem.
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void validateModem(String serialNo, JsonHttpResponseHandler jsonHttpResponseHandler, String type) {
        // Sends the same three fields as giveModem, but to the validation endpoint.
        RequestParams params = new RequestParams();
        params.put("serial_no", serialNo);
        params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
        params.put("modem_type", type);
        PeldevioHttpClient validateModemClient = new PeldevioHttpClient();
        validateModemClient.post(Const.URL_VALIDATE_MODEM, params, jsonHttpResponseHandler);
    }

    /**
     * Gives Modem to the web service.
     * @param serialNo serial num of the modem.
     * @param jsonHttpResponseHandler Json parser for the web service. It is determined in the upper layers.
     */
    public static void giveModem(String serialNo, JsonHttpResponseHandler jsonHttpResponseHandler, String type) {
        // Sends the same fields as validateModem, but to a different endpoint.
        RequestParams params = new RequestParams();
        params.put("serial_no", serialNo);
        params.put("modem_type", type);
        params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
        PeldevioHttpClient giveModemClient = new PeldevioHttpClient();
        giveModemClient.post(Const.URL_GIVE_MODEM, params, jsonHttpResponseHandler);        
    }

    /**
     * Takes the meeting id as an argument instead of reading the current meeting.
     */
    public static void setMeetingDate(long meeting_id, String date, float mtime, JsonHttpResponseHandler jsonHttpResponseHandler) {

        RequestParams params = new RequestParams();
        params.put("date", date);
        // The meeting time is sent as a float.
        params.put("meeting_time", mtime);
        params.put("meeting_id", meeting_id);

        Log.e("setMeetingDate", "Params " + date + " " + mtime + " " + meeting_id);
        PeldevioHttpClient setMeetingDate = new PeldevioHttpClient();
        setMeetingDate.post(Const.URL_SET_MEETING_DATE, params, jsonHttpResponseHandler);
    }

    /**
     * Sends only the meeting id passed in.
     */
    public static void setNotReached(long meeting_id, JsonHttpResponseHandler jsonHttpResponseHandler) {

        RequestParams params = new RequestParams();
        params.put("meeting_id", meeting_id);

        // Logs under the setMeetingDate tag, so filtering on that tag shows both this call and
        // setMeetingDate.
        Log.e("setMeetingDate", "Params " + meeting_id);
        PeldevioHttpClient setNotReachedClient = new PeldevioHttpClient();
        setNotReachedClient.post(Const.URL_SET_NOT_REACHED, params, jsonHttpResponseHandler);        
    }

    /**
     * Uses the current meeting from CheckInManager, which must be set.
     */
    public static void validateMeeting(JsonHttpResponseHandler jsonHttpResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("meeting_id", CheckInManager.getCurrentMeeting().getId());
        PeldevioHttpClient validateMeetingClient = new PeldevioHttpClient();
        validateMeetingClient.post(Const.URL_VALIDATE_MEETING, params, jsonHttpResponseHandler);
    }

    /**
     * Sends no fields; the answer depends only on what the server links to this request.
     */
    public static void isPhotoConfirmed(JsonHttpResponseHandler jsonHttpResponseHandler) {
        RequestParams params = new RequestParams();
        PeldevioHttpClient checkApprovalClient = new PeldevioHttpClient();
        checkApprovalClient.post(Const.URL_CHECK_APPROVAL, params, jsonHttpResponseHandler);
    }
    
    
}
