/*
 * Keeps the state of the meeting the logged-in user is checked in to, mostly in user preferences
 * so it survives restarts: the meeting JSON and flag, five barcodes, three forms, and photo URIs
 * and uploaded URLs grouped by tag. checkInToMeeting writes the flag and JSON, and checkOut clears
 * these keys and resets node state. isCheckedIn gates most reads and writes on both login and the
 * flag. Saving photos records their tag in a tag set; startUpload walks that set, uploads each
 * group, stores the returned URLs and tells a listener when every group has succeeded.
 */
package com.peldevio.sahahizmetleri.singleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.MultiPhotoUploader;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.TetApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class CheckInManager {
    /**
     * Preference keys for up to five entered barcodes; the getters return null for a barcode never
     * saved, and checkOut removes all five.
     */
    public static final String ENTERED_BARCODE = "entered_barcode";
    public static final String ENTERED_BARCODE_2 = "entered_barcode_2";
    public static final String ENTERED_BARCODE_3 = "entered_barcode_3";
    public static final String ENTERED_BARCODE_4 = "entered_barcode_4";
    public static final String ENTERED_BARCODE_5 = "entered_barcode_5";

    private static final String CHECKED_MEETING_JSON = "checked_meeting_json";
    private static final String IS_CHECKED = "is_checked";
    private static final String TAG = "CheckInManager";
    private static final String ALL_TAGS = "all_tags";

    /**
     * Cache of the parsed meeting; null after checkout and after a process restart, when
     * getCurrentMeeting rebuilds it from the stored JSON.
     */
    private static Meeting currentMeeting = null;
    /**
     * Set by initialize and used only for the toasts in startUpload, so initialize must run before
     * an upload can fail.
     */
    private static Context context;

    public static void initialize(Context _context) {
        context = _context;
    }

    public static Meeting getCurrentMeeting() {
        if (isCheckedIn()) {
            // Parsing happens lazily from the JSON saved at check-in, and the result is cached
            // until checkout.
            if (currentMeeting == null) {
                currentMeeting = Meeting.fromJSONString(getCheckedMeetingJson());
            }

            return currentMeeting;
        } else {
            return null;
        }
    }

    // Maps the record and service type of the current meeting to a flow code
    public static int getFlowType() {

        // Returns -1 when not checked in. For example, record type ADSL with service type İkinci
        // Donanım gives 5, and ADSL with Teknik destek gives 6. A record type matching none of the
        // six names gives 9. Kurumsal Ürün Vakaları and Millenicom both give 7. All comparisons
        // are exact, case-sensitive string matches.
        if (isCheckedIn()) {
            if (getCurrentMeeting().getRecordType().equals(SUPERONLINE_BIREYSEL_OPERASYON))
            {
                if (getCurrentMeeting().getServiceType().equals(KAPAMA) || getCurrentMeeting().getServiceType().equals(URUN_TESLIM))
                    return 1;

                if (getCurrentMeeting().getServiceType().equals(IADE))
                    return 2;

                return 0;
            }
            else if (getCurrentMeeting().getRecordType().equals(FIBER))
            {
                if (getCurrentMeeting().getServiceType().equals(KURULUM)
                        || getCurrentMeeting().getServiceType().equals(IKINCI_DONANIM))
                    return 3;

                return 4;
            }
            else if (getCurrentMeeting().getRecordType().equals(ADSL))
            {
                if (getCurrentMeeting().getServiceType().equals(KURULUM)
                        || getCurrentMeeting().getServiceType().equals(IKINCI_DONANIM))
                    return 5;

                return 6;
            }
            else if (getCurrentMeeting().getRecordType().equals(KURUMSAL_URUN_VAKALARI)) {
                return 7;
            }
            else if (getCurrentMeeting().getRecordType().equals(VFNET_KURULUM)) {
                // Within VFNet Kurulum, FTTH Kurulum is tested before plain Kurulum; any other
                // service type falls through to 8.
                if (getCurrentMeeting().getServiceType().equals(FTTH_KURULUM)){
                    return 10;
                }else if (getCurrentMeeting().getServiceType().equals(KURULUM)){
                    return 11;
                }else {
                    return 8;
                }
            }
            else if (getCurrentMeeting().getRecordType().equals(MILLENICOM)) {
                return 7;
            } else
                return 9;
        } else
            return -1;
    }

    public static boolean checkInToMeeting(Meeting meeting, String meetingJson) {
        // Checking in while already checked in is refused and leaves the stored meeting unchanged;
        // the caller must check out first.
        if (isCheckedIn()) {
            return false;
        }

        // This JSON is what getCurrentMeeting parses after a restart, so it must describe the same
        // meeting as the object passed in.
        Prefs.getUserPrefs().edit().putString(CHECKED_MEETING_JSON, meetingJson).putBoolean(IS_CHECKED, true).apply();

        currentMeeting = meeting;
        NodeManager.loadCurrentNode();
        return true;
    }

    public static boolean checkOut() {
        if (isCheckedIn()) {
            // Tags are read before the second edit below removes ALL_TAGS; reversing the order
            // would leave each tag's URL and URI keys behind.
            Set<String> photoTags = getAllPhotoTags();
            if (photoTags != null) {
                for (String s : photoTags) {
                    Prefs.getUserPrefs().edit().remove("Tet" + s + "urls").remove("Tet" + s + "uris").apply();
                }
            }

            Prefs.getUserPrefs().edit()
                    .remove(CHECKED_MEETING_JSON)
                    .remove(ALL_TAGS)
                    .remove("data_form")
                    .remove("survey")
                    .remove("service_form")
                    .remove(ENTERED_BARCODE)
                    .remove(ENTERED_BARCODE_2)
                    .remove(ENTERED_BARCODE_3)
                    .remove(ENTERED_BARCODE_4)
                    .remove(ENTERED_BARCODE_5)
                    .putBoolean(IS_CHECKED, false)
                    .apply();

            currentMeeting = null;
            NodeManager.resetAllNodeStatesAndClearNodeData();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCheckedIn() {
        // A logged-out user counts as not checked in even when the stored flag is still true, so
        // every method gated on this behaves as checked out.
        if (LoginManager.isLoggedIn()) {
            return Prefs.getUserPrefs().getBoolean(IS_CHECKED, false);
        } else {
            return false;
        }
    }

    public static String getCheckedMeetingJson() {
        return Prefs.getUserPrefs().getString(CHECKED_MEETING_JSON, null);
    }

    public static String getEnteredBarcode() { return Prefs.getUserPrefs().getString(ENTERED_BARCODE, null); }

    public static String getEnteredBarcode2() { return Prefs.getUserPrefs().getString(ENTERED_BARCODE_2, null); }

    public static String getEnteredBarcode3() { return Prefs.getUserPrefs().getString(ENTERED_BARCODE_3, null); }

    public static String getEnteredBarcode4() { return Prefs.getUserPrefs().getString(ENTERED_BARCODE_4, null); }

    public static String getEnteredBarcode5() { return Prefs.getUserPrefs().getString(ENTERED_BARCODE_5, null); }

    public static void saveEnteredBarcode(String barcode) {
        Prefs.getUserPrefs().edit().putString(ENTERED_BARCODE, barcode).apply();
    }

    public static void saveEnteredBarcode2(String barcode) {
        Prefs.getUserPrefs().edit().putString(ENTERED_BARCODE_2, barcode).apply();
    }

    public static void saveEnteredBarcode3(String barcode) {
        Prefs.getUserPrefs().edit().putString(ENTERED_BARCODE_3, barcode).apply();
    }

    public static void saveEnteredBarcode4(String barcode) {
        Prefs.getUserPrefs().edit().putString(ENTERED_BARCODE_4, barcode).apply();
    }

    public static void saveEnteredBarcode5(String barcode) {
        Prefs.getUserPrefs().edit().putString(ENTERED_BARCODE_5, barcode).apply();
    }

    /**
     * Called on upload success; stores a tag's server URLs as one JSON array string and records
     * the tag.
     */
    private static void saveCustomPhotoURLs(String url, String tag) {
        if (isCheckedIn()) {
            addPhotoTagIfNotExist(tag);
            Prefs.getUserPrefs().edit().putString("Tet" + tag + "urls", url).apply();
        }
    }

    public static String getCustomPhotoURLs(String tag) {
        if (isCheckedIn()) {
            return Prefs.getUserPrefs().getString("Tet" + tag + "urls", null);
        } else {
            return null;
        }
    }

    public static void saveCustomPhotoUris(Set<String> uris, String tag) throws IOException {
        if (isCheckedIn()) {
            addPhotoTagIfNotExist(tag);
            // Zero or one URI is stored as given. More are stacked into one JPEG and only that
            // file's URI is stored. If the merge throws, the previously stored set stays
            // unchanged and the caller gets an IOException.
            if(uris.size()<=1) {
                Prefs.getUserPrefs().edit().putStringSet("Tet" + tag + "uris", uris).apply();
            } else {
                // Several photos are merged vertically into a single image
                ArrayList<Bitmap> list=new ArrayList<Bitmap>();
                // Each URI is decoded to a full bitmap through the content resolver before
                // merging, so all photos of the tag are held in memory at once.
                for(String uri:uris) {
                    Bitmap bmp= MediaStore.Images.Media.getBitmap(TetApp.context.getContentResolver(),Uri.parse(uri));
                    Log.e("PHOTO : ", uri);
                    list.add(bmp);
                }
                // For example, bitmaps 1000 and 800 pixels tall give one 1800-pixel image, with
                // the second drawn from y = 1000.
                Bitmap merged=mergeBitmaps(list);

                FileOutputStream out=null;
                try {
                    File fileLocation=generateImagePath("Merged","jpg");
                    String filename=Uri.fromFile(fileLocation).toString();
                    out=new FileOutputStream(fileLocation, false);

                    Log.e("Filename : ",filename);

                    // JPEG quality 80 on the 0 to 100 scale.
                    merged.compress(Bitmap.CompressFormat.JPEG, 80, out);

                    Set<String> mergedUris=new HashSet<String>();
                    mergedUris.add(filename);
                    Prefs.getUserPrefs().edit().putStringSet("Tet" + tag + "uris", mergedUris).apply();
                } catch (Exception e) {
                    // Any failure while writing, including an unusable directory, reaches the
                    // caller as IOException; the stream is still closed in finally.
                    throw new IOException(e);
                } finally {
                    try{
                        if (out != null){
                            out.close();
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }


            }
        }
    }

    /**
     * mkdirs returns false when the folder already exists, so isDirectory separates that case from
     * a real failure. The path is returned either way, and a failed creation surfaces when the
     * file is opened.
     */
    private static File getImagesDirectory(){
        File file= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                +File.separator + IMAGE_DIR);
        if(!file.mkdirs()){
            if(!file.isDirectory()){
                Log.e("mkdir","Directory not created");
            }
        }
        return file;
    }


    public static File generateImagePath(String filename,String format)
    {
        // Names have millisecond resolution with a 24-hour hour field. A name that repeats
        // overwrites the earlier file, since the stream is opened with append false.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss-SSS");
        return new File(getImagesDirectory(), filename+"_"+sdf.format(new Date())+"."+format);
    }

    /**
     * Stacks the parts top to bottom in list order on an ARGB_8888 canvas as wide as the first
     * part; the list must hold at least one bitmap.
     */
    public static Bitmap mergeBitmaps(ArrayList<Bitmap> parts)
    {
        int len=parts.size();
        int totalHeight=0;
        for(int i=0;i<len;i++){
            totalHeight+=parts.get(i).getHeight();
        }

        Bitmap result=Bitmap.createBitmap(parts.get(0).getWidth(),totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(result);
        Paint paint=new Paint();
        int y=0;
        for(int i=0;i<len;i++){
            canvas.drawBitmap(parts.get(i),0,y,paint);
            y+=parts.get(i).getHeight();
        }
        return result;
    }
    /**
     * Returns null both when not checked in and when no set was stored for the tag.
     */
    public static Set<String> getCustomPhotoUris(String tag) {
        if (isCheckedIn()) {
            return Prefs.getUserPrefs().getStringSet("Tet" + tag + "uris", null);
        } else {
            return null;
        }
    }

    private static void addPhotoTagIfNotExist(String tag) {
        // A copy is made because the set returned by getStringSet must not be modified in place;
        // writing back a new set is what gets persisted.
        Set<String> allPhotoTags = new HashSet<String>(getAllPhotoTags());
        if (!allPhotoTags.contains(tag)) {
            allPhotoTags.add(tag);

            Prefs.getUserPrefs().edit().putStringSet(ALL_TAGS, allPhotoTags).apply();
        }
    }

    public static void saveForm(int formType, String formJSON) {
        // Unknown form types are only logged through Log.wtf, and nothing is stored.
        switch (formType) {
            case Const.API_SURVEY_DATA_FORM:
                saveDataForm(formJSON);
                break;
            case Const.API_SURVEY_SERVICE_FORM:
                saveServiceForm(formJSON);
                break;
            case Const.API_SURVEY_SURVEY:
                saveSurvey(formJSON);
                break;
            default:
                Log.wtf(TAG, "saveForm");
        }
    }

    private static void saveDataForm(String dataFormJSON) {
        Prefs.getUserPrefs().edit().putString("data_form", dataFormJSON).apply();
    }

    private static void saveServiceForm(String serviceFormJSON) {
        Prefs.getUserPrefs().edit().putString("service_form", serviceFormJSON).apply();
    }

    private static void saveSurvey(String surveyJSON) {
        Prefs.getUserPrefs().edit().putString("survey", surveyJSON).apply();
    }

    public static String getDataForm() {
        // Each form getter falls back to "[]", an empty JSON array, when nothing is saved, which
        // is also the state right after checkOut.
        return Prefs.getUserPrefs().getString("data_form", "[]");
    }

    public static String getServiceForm() {
        return Prefs.getUserPrefs().getString("service_form", "[]");
    }

    public static String getSurvey() {
        return Prefs.getUserPrefs().getString("survey", "[]");
    }

    public static final String ADSL_KURULUM = "Kurulum";

    public static final String SUPERONLINE_BIREYSEL_OPERASYON = "Superonline Bireysel Operasyon";
    public static final String FIBER = "Fiber";
    public static final String ADSL = "ADSL";
    public static final String KURUMSAL_URUN_VAKALARI = "Kurumsal Ürün Vakaları";
    public static final String MILLENICOM = "Millenicom";

    public static final String VFNET_KURULUM = "VFNet Kurulum";
    public static final String FTTH_KURULUM = "FTTH Kurulum";

    public static final String KURULUM = "Kurulum";
    public static final String TEKNIK_DESTEK = "Teknik destek";

    public static final String VFNET_ARIZA = "VFNet Arıza";

    public static final String IADE = "Modem İade Alımı";
    public static final String IKINCI_DONANIM = "İkinci Donanım";
    public static final String KAPAMA = "Kapama";
    public static final String URUN_TESLIM = "Ürün Teslimi";

    /**
     * Receives the outcome of startUpload: onCompleted once every photo tag has uploaded, and
     * onError for a failure.
     */
    public static abstract interface DataUploadListener {
        public abstract void onProgressChanged(String tag, int sent, int total);
        public abstract void onCompleted();
        public abstract void onError();
    }

    /**
     * Number of tags in the latest startUpload call that have not yet reported success; it is
     * static, so all callbacks of that call share it.
     */
    static int photoTagCounter;

    public static void startUpload(String caseNumber, final float latitude, final float longitude, final DataUploadListener dataUploadListener) {
        // When not checked in, nothing is uploaded and the listener gets no callback.
        if (isCheckedIn()) {
            String[] photoUriArray=null;
            Set<String> photoTags = getAllPhotoTags();
            // With no photo tags the upload finishes at once through onCompleted.
            if (photoTags.size() == 0) {
                Log.d("CheckInManager", "No photo group found. Call onCompleted.");
                dataUploadListener.onCompleted();
            } else {
                photoTagCounter = photoTags.size();
                for (final String photoTag : photoTags) {
                    Set<String> photoUris=getCustomPhotoUris(photoTag);
                    photoUriArray=null;
                    // A tag with no stored URIs still gets an uploader, with a null array.
                    if(photoUris!=null&&photoUris.size()>0) {
                        photoUriArray=new String[photoUris.size()];
                        photoUris.toArray(photoUriArray);
                    }

                    // One uploader is started per tag inside the loop, each with its own callback
                    // that uses the same listener.
                    new MultiPhotoUploader(photoTag,photoUriArray).startUpload(caseNumber, latitude, longitude, new MultiPhotoUploader.MultiPhotoUploadCallback() {

                        @Override
                        public void onSuccess(String tag, String[] urls) {
                            photoTagCounter -= 1;
                            // Example with three tags: the counter starts at 3, and onCompleted
                            // fires on the third success that carries URLs.
                            if (urls != null) {
                                JSONArray urlArray=new JSONArray();
                                for(String url:urls){
                                    urlArray.put(url);
                                }
                                saveCustomPhotoURLs(urlArray.toString(), tag);
                                if (photoTagCounter <= 0) {
                                    dataUploadListener.onCompleted();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            // Status 0 is shown as a connection problem and any other status as a
                            // server error. Each failing tag calls onError, so the listener can
                            // hear it more than once.
                            if (statusCode == 0) {
                                Toast.makeText(context, R.string.please_check_connection, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, R.string.error_occured_in_server, Toast.LENGTH_LONG).show();
                            }
                            dataUploadListener.onError();

                        }

                        @Override
                        public void onError() {
                            dataUploadListener.onError();
                        }

                    });
                }
            }
        }
    }

    public static Set<String> getAllPhotoTags() {
        // Defaults to an empty set, so startUpload and addPhotoTagIfNotExist use the result
        // without a null check.
        return Prefs.getUserPrefs().getStringSet(ALL_TAGS, new HashSet<String>());
    }

    public static final String IMAGE_DIR = "merged_images";
}
