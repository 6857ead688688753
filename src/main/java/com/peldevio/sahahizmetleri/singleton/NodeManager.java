/*
 * Builds and drives a fixed set of workflow steps. initialize creates every Node with the Intent
 * that opens its screen, a twelve-entry order array, twelve forced flags, twelve active flags and
 * a menu string, and keeps them in one static list. Navigation walks that list by order value:
 * getFirstNode picks order 1, getNextNode picks the order one above the given node's or falls back
 * to the node with order Integer.MAX_VALUE, and inflateMenu lists earlier unfinished steps.
 * visitNode keeps the step the user is on in the static currentNode and stores its id under
 * "current_node_id" in the user preferences; loadCurrentNode reads that id back and
 * resetAllNodeStatesAndClearNodeData removes it. initialize must run before any other method,
 * because each of them reads nodeList.
 */
package com.peldevio.sahahizmetleri.singleton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.Node;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.app.BarcodeActivity;
import com.peldevio.sahahizmetleri.app.BarcodeActivityAdslAriza;
import com.peldevio.sahahizmetleri.app.BarcodeActivityFiber;
import com.peldevio.sahahizmetleri.app.BarcodeActivityFiberAriza;
import com.peldevio.sahahizmetleri.app.BarcodeActivityMillenicom;
import com.peldevio.sahahizmetleri.app.BarcodeActivityVodafone;
import com.peldevio.sahahizmetleri.app.BarcodeActivityVodafoneAriza;
import com.peldevio.sahahizmetleri.app.FormActivity;
import com.peldevio.sahahizmetleri.app.SummaryActivity;
import com.peldevio.sahahizmetleri.app.SummaryActivityMillenicom;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneAriza;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneKurulum;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneKurulumAdsl;
import com.peldevio.sahahizmetleri.app.SummaryActivityVodafoneKurulumFiber;
import com.peldevio.sahahizmetleri.app.TakePhotoActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * All state and methods are static, so one process has one node list and one current node, shared
 * by every screen that calls in.
 */
public class NodeManager {

    private static final String TAG = NodeManager.class.getSimpleName();

    // ID numbers of the nodes
    public static final int SUMMARY_PAGE = 80000;
    /**
     * For any one position in the order arrays, exactly one of these six summary nodes holds
     * Integer.MAX_VALUE and the others hold -1. Positions 0 to 6 belong to SUMMARY_PAGE, 7 to
     * 80003, 8 to 80001, 9 to 80002, 10 to 80004 and 11 to 80005.
     */
    public static final int SUMMARY_PAGE_VODAFONE_KURULUM = 80001;
    public static final int SUMMARY_PAGE_VODAFONE_ARIZA = 80002;
    public static final int SUMMARY_PAGE_KURUMSAL_URUN_VAKALARI = 80003;
    public static final int SUMMARY_PAGE_VODAFONE_KURULUM_FIBER = 80004;
    public static final int SUMMARY_PAGE_VODAFONE_KURULUM_ADSL = 80005;
    public static final int SUMMARY_PAGE_MILLENICOM = 80006;

    /**
     * Used as the id of the document-photo node, whose order is 0 at every position, so it is a
     * side step that visitNode never makes current.
     */
    public static final int TAKE_DOCUMENT = 10006;

    /**
     * Filled once by initialize in a fixed order. Every lookup scans it from the start, so when
     * two nodes report the same id or order, the earlier one in the list wins.
     */
    private static ArrayList<Node> nodeList;
    /**
     * The step the user is on. Only visitNode and loadCurrentNode set it, so it is null until one
     * of them runs, or when a saved id matches no node.
     */
    private static Node currentNode;
    /**
     * Kept from initialize and used as the package context of every node Intent built there.
     */
    private static Context context;

    /**
     * Ids for the fixed menu entries. They sit in the 90000 range, so they cannot collide with the
     * node ids (10001–10015, 20001–20008, 30001–30003, 80000–80006), which inflateMenu also uses
     * as menu item ids.
     */
    public static final int MAIN_MENU = 90001;
    public static final int UPDATE_LOCATION = 90002;
    public static final int CANCEL_CHECK_IN = 90003;
    public static final int DOCUMENTATION = 90004;
    public static final int LOGOUT = 90005;

    /**
     * Calling this again replaces the list with new Node objects, so all earlier visit states are
     * dropped along with the old list.
     */
    public static void initialize(Context _context) {
        // Stored before any Intent is built, because every Intent below is created against this
        // context.
        context = _context;
        // Create node list
        nodeList = new ArrayList<Node>();

        // Create new nodes.
        Node lastNode;

        // Take Before Photo
        int id = 10001;
        // Each node's arrays have twelve entries, one per position, and the entries at one
        // position across all nodes form one sequence. For example, position 1 gives the ID photo
        // order 1, the retailer form 2, the number change form 3, barcode node 20001 order 4, the
        // service form 5 and the survey 6.
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "before");
        intent.putExtra("activity_title", R.string.before_photos);
        // In the order arrays, -1 keeps a node out of the sequence and out of the menu, and 0
        // makes it a side step that never becomes current. Positive values form the walk that
        // getNextNode follows one at a time, and Integer.MAX_VALUE marks the summary node reached
        // at the end.
        int[] order      = { 2,    -1,       -1,       2, 2, 2, 2, 2, 2, 2, 2, 2 };
        // NodeManager itself never reads the forced or active flags; they are only handed to the
        // Node constructor.
        boolean[] forced =   { true, false, false, true, true, true, true, true, true, true, true, true };
        boolean[] active =   { false,false, false, false,false,false,false,false,false,false,false,false };
        int menuString = R.string.take_before_photo;
        // Every later node gets freshly allocated arrays with new instead of reusing these, so no
        // two nodes share an array object.
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Take After Photo
        id = 10002;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "after");
        intent.putExtra("activity_title", R.string.after_photos);
        order      = new int[]{  3,    -1,       -1,       3, 3, 3, 3, 3, 3, 3, 3, 3 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        // The after photo is active exactly where it has an order and inactive at positions 1 and
        // 2, where its order is -1. The sozlesme through sirkuler nodes below use the same
        // pairing.
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_after_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Take ID Photo
        id = 10003;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "document");
        intent.putExtra("activity_title", R.string.id_photo);
        // The ID photo and the next two form nodes share the photo_tag "document" and the adjust
        // extra with TAKE_DOCUMENT, and differ only in activity_title. The before and after photos
        // carry no adjust extra.
        intent.putExtra("adjust", true);
        // Only position 1 includes this node, as its first and forced step; every other position
        // has -1.
        order      = new int[]{ -1,    1,       -1,       -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{false, true, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_id_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // The retailer form is step 2 of position 1 and is not forced anywhere.
        id = 10004;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "document");
        intent.putExtra("activity_title", R.string.retailer_change_form);
        intent.putExtra("adjust", true);
        order      = new int[]{ -1,    2,     -1,       -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_retailer_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // The number change form is step 3 of position 1 and, like the retailer form, is never
        // forced.
        id = 10005;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "document");
        intent.putExtra("activity_title", R.string.change_number_form);
        intent.putExtra("adjust", true);
        order      = new int[]{ -1,    3,     -1,       -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true } ;
        menuString = R.string.take_number_change_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = TAKE_DOCUMENT;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "document");
        intent.putExtra("activity_title", R.string.document_photos);
        intent.putExtra("adjust", true);
        // With order 0 at every position, getNextNode from here returns the current node instead
        // of searching, and visitNode does not move currentNode onto it. Its active flag is false
        // only at position 7.
        order      = new int[]{ 0,       0,      0,     0,  0,   0,   0,   0,    0,  0,   0,   0 };
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{true, true, true, true, true, true, true, false, true, true, true, true };
        menuString = R.string.take_document_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10007;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "sozlesme");
        intent.putExtra("activity_title", R.string.sozlesme_photos);
        // From here on, each photo node adds a fixed photo_label text next to its tag. All nine
        // follow one pattern: -1 at positions 1 and 2, and orders 4 through 12 in list order at
        // every other position.
        intent.putExtra("photo_label", "Sözleşme Dökümanı");
        order      = new int[]{  4,    -1,       -1,       4, 4, 4, 4, 4, 4, 4, 4, 4 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_sozlesme_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10008;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "churn");
        intent.putExtra("activity_title", R.string.churn_photos);
        intent.putExtra("photo_label", "Churn Talep Formu");
        order      = new int[]{  5,    -1,       -1,       5, 5, 5, 5, 5, 5, 5, 5, 5 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_churn_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10009;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "kampanya");
        intent.putExtra("activity_title", R.string.kampanya_photos);
        intent.putExtra("photo_label", "Kampanya taahütnamesi");
        order      = new int[]{  6,    -1,       -1,       6, 6, 6, 6, 6, 6, 6, 6, 6 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_kampanya_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10010;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "nufus");
        intent.putExtra("activity_title", R.string.nufus_photos);
        intent.putExtra("photo_label", "Nufus Cüzdanı");
        order      = new int[]{  7,    -1,       -1,       7, 7, 7, 7, 7, 7, 7, 7, 7 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_nufus_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10011;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "numaratahsis");
        intent.putExtra("activity_title", R.string.numaratahsis_photos);
        intent.putExtra("photo_label", "Numara Tahsis Talep Formu");
        order      = new int[]{  8,    -1,       -1,       8, 8, 8, 8, 8, 8, 8, 8, 8 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_numaratahsis_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10012;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "numaratasima");
        intent.putExtra("activity_title", R.string.numaratasima_photos);
        intent.putExtra("photo_label", "Numara Taşıma Talep Formu");
        order      = new int[]{  9,    -1,       -1,       9, 9, 9, 9, 9, 9, 9, 9, 9 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_numaratasima_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10013;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "vekaletname");
        intent.putExtra("activity_title", R.string.vekaletname_photos);
        intent.putExtra("photo_label", "Vekaletname");
        order      = new int[]{ 10,    -1,       -1,       10, 10, 10, 10, 10, 10, 10, 10, 10 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_vekaletname_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10014;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "vergi");
        intent.putExtra("activity_title", R.string.vergi_photos);
        intent.putExtra("photo_label", "Vergi Levhası");
        order      = new int[]{ 11,    -1,       -1,       11, 11, 11, 11, 11, 11, 11, 11, 11 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_vergi_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 10015;
        intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("photo_tag", "sirkuler");
        intent.putExtra("activity_title", R.string.sirkuler_photos);
        intent.putExtra("photo_label", "İmza Sirküleri");
        order      = new int[]{ 12,    -1,       -1,       12, 12, 12, 12, 12, 12, 12, 12, 12 };
        forced =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, false, false, true, true, true, true, true, true, true, true, true };
        menuString = R.string.take_sirkuler_photo;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Get Barcode
        id = 20001;
        intent = new Intent(context, BarcodeActivity.class);
        // Nodes 20001 and 20002 open the same barcode screen and differ in no_validation and in
        // where they sit. 20001 is order 1 at positions 0 and 5 and order 4 at position 1, while
        // 20002 is order 1 only at position 2.
        intent.putExtra("no_validation", false);
        order      = new int[]{   1, 4,       -1, -1, -1, 1, -1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{true, true, false, false, false, true, false, false, false, false, false, false };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // This no-validation variant appears only at position 2, where it is followed directly by
        // the service form at order 2.
        id = 20002;
        intent = new Intent(context, BarcodeActivity.class);
        intent.putExtra("no_validation", true);
        order      = new int[]{  -1,      -1,       1,      -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{true, true, false, false, false, true, true, true, true, true, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 20003;
        // The remaining barcode nodes each start other positions: 20003 at 3, 20006 at 4, 20007 at
        // 6, 20004 at 7, 20005 at 8, 10 and 11, and 20008 at 9. Together with 20001, 20002 and the
        // ID photo node, every one of the twelve positions has exactly one order 1 node for
        // getFirstNode to find.
        intent = new Intent(context, BarcodeActivityFiber.class);
        order      = new int[]{  -1,      -1,       -1,      1, -1, -1, -1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{true, true, false, true, false, true, true, true, true, true, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 20006;
        intent = new Intent(context, BarcodeActivityFiberAriza.class);
        order      = new int[]{  -1,      -1,       -1,      -1, 1, -1, -1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{true, true, false, true, false, true, true, true, true, true, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = 20007;
        intent = new Intent(context, BarcodeActivityAdslAriza.class);
        order      = new int[]{  -1,      -1,       -1,      -1, -1, -1, 1, -1, -1, -1, -1, -1 };
        forced =     new boolean[]{true, true, false, true, false, true, false, true, true, true, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Get Barcode Millenicom
        id = 20004;
        // Position 7 starts here and is also the only position where the document-photo node is
        // inactive.
        intent = new Intent(context, BarcodeActivityMillenicom.class);
        order      = new int[]{   -1, -1,      -1, -1, -1, -1, -1, 1, -1, -1, -1, -1 };
        forced =     new boolean[]{true, true, false, true, false, true, true, false, true, true, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Get Barcode Vodafone
        id = 20005;
        // 20005 is the only barcode node that starts more than one position. Those three
        // positions, 8, 10 and 11, each end at a different summary node.
        intent = new Intent(context, BarcodeActivityVodafone.class);
        intent.putExtra("no_validation", false);
        order      = new int[]{   -1, -1,      -1, -1, -1, -1, -1, -1, 1, -1, 1, 1 };
        forced =     new boolean[]{true, true, false, true, false, true, true, false, true, true, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Ariza
        id = 20008;
        // Like 20005 and 20001, this node passes no_validation as false; the other Vodafone-style
        // barcode screens set no such extra.
        intent = new Intent(context, BarcodeActivityVodafoneAriza.class);
        intent.putExtra("no_validation", false);
        order      = new int[]{   -1, -1,      -1, -1, -1, -1, -1, -1, -1, 1, -1, -1 };
        forced =     new boolean[]{true, true, false, true, false, true, true, false, true, false, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.read_barcode;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Get data
        id = 30001;
        intent = new Intent(context, FormActivity.class);
        // Form nodes reuse FormActivity and differ in the survey_type constant and title. The data
        // form has order 0 at every position, so like TAKE_DOCUMENT it is a side step.
        intent.putExtra("survey_type", Const.API_SURVEY_DATA_FORM);
        intent.putExtra("activity_title", R.string.data_form);
        order      = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        forced =     new boolean[]{true, true, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.data_form;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Service form
        id = 30002;
        intent = new Intent(context, FormActivity.class);
        intent.putExtra("survey_type", Const.API_SURVEY_SERVICE_FORM);
        intent.putExtra("activity_title", R.string.service_form);
        // The service form is forced at every position. It is order 13 in most positions, 5 at
        // position 1 and 2 at position 2. Nothing has order 3 at position 2, so there getNextNode
        // falls back to the summary node.
        order      = new int[]{ 13,   5,       2,       13, 13, 13, 13, 13, 13, 13, 13, 13 };
        forced =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        active =     new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true };
        menuString = R.string.service_form;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Survey
        id = 30003;
        intent = new Intent(context, FormActivity.class);
        intent.putExtra("survey_type", Const.API_SURVEY_SURVEY);
        intent.putExtra("activity_title", R.string.survey);
        // The survey has order 14 in most positions and 6 at position 1, but all its forced and
        // active flags are false.
        order      = new int[]{ 14,   6,       -1,       14, 14, 14, 14, 14, 14, 14, 14, 14 };
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        menuString = R.string.survey;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        // Summary page
        id = SUMMARY_PAGE;
        intent = new Intent(context, SummaryActivity.class);
        // The summary's menuString of -1 never reaches a menu. An order of Integer.MAX_VALUE is
        // never less than the current order, so inflateMenu never adds a summary node.
        order      = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,Integer.MAX_VALUE,
                Integer.MAX_VALUE,Integer.MAX_VALUE, -1, -1, -1, -1, -1};
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        menuString = -1;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = SUMMARY_PAGE_VODAFONE_KURULUM;
        intent = new Intent(context, SummaryActivityVodafoneKurulum.class);
        order =      new int[]{ -1, -1, -1, -1, -1, -1, -1, -1, Integer.MAX_VALUE, -1, -1, -1};
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        menuString = -1;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = SUMMARY_PAGE_KURUMSAL_URUN_VAKALARI;
        intent = new Intent(context, SummaryActivityMillenicom.class);
        order =      new int[]{ -1, -1, -1, -1, -1, -1, -1, Integer.MAX_VALUE, -1, -1, -1, -1};
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        menuString = -1;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = SUMMARY_PAGE_VODAFONE_KURULUM_FIBER;
        intent = new Intent(context, SummaryActivityVodafoneKurulumFiber.class);
        order =      new int[]{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, Integer.MAX_VALUE, -1};
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        menuString = -1;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = SUMMARY_PAGE_VODAFONE_KURULUM_ADSL;
        intent = new Intent(context, SummaryActivityVodafoneKurulumAdsl.class);
        order =      new int[]{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, Integer.MAX_VALUE};
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        menuString = -1;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);

        id = SUMMARY_PAGE_VODAFONE_ARIZA;
        intent = new Intent(context, SummaryActivityVodafoneAriza.class);
        order =      new int[]{ -1, -1, -1, -1, -1, -1, -1, -1, -1, Integer.MAX_VALUE, -1, -1};
        forced =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        active =     new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false };
        menuString = -1;
        lastNode = new Node(id, intent, order, forced, active, menuString);
        nodeList.add(lastNode);


    } // end initialize

    /**
     * Finds the Node object, given its id.
     *
     * @param _id ID number of the Node.
     * @return Node object with given ID.
     */
    public static Node findNodeById(int _id) {
        // Linear scan in list order. It returns null when no node has the id, which is how
        // loadCurrentNode can end up with a null current node.
        for (Node node : nodeList)
            if (node.getId() == _id)
                return node;
        return null;
    }

    /**
     * Adds the menu items which are related to current progress state.
     *
     * @param menu the menu object.
     */
    public static void inflateMenu(Menu menu, int currentNodeId) {
        // The menu is built around the node whose id is passed in, not the static currentNode,
        // which this local variable shadows. An unknown id leaves the menu untouched.
        Node currentNode = NodeManager.findNodeById(currentNodeId);
        if (currentNode != null) {
            // Clearing first means repeated calls rebuild the menu instead of appending duplicate
            // entries.
            menu.clear();
            // Main menu
            menu.add(0, MAIN_MENU, 0, R.string.main_menu);

            menu.add(0, UPDATE_LOCATION, 0, R.string.update_location);

            // Document Activity
            menu.add(0, DOCUMENTATION, 0, R.string.documents);

            // Menu items depend on Node manager.
            for (Node n : nodeList) {
                // Do not add order = -1 items.
                // Do not add the items which are done before.
                if (n.getOrder() != -1 && n.getOrder() < currentNode.getOrder() && n.getVisitStatus() != Node.DONE) {
                    // Node ids double as menu item ids, so a selected item can be mapped back with
                    // findNodeById. Example: with the current node at order 5, every node at
                    // orders 0 to 4 that is not DONE is listed, including order 0 side steps such
                    // as the data form and document photo. Nodes at order 5 or higher are left
                    // out.
                    menu.add(0, n.getId(), 0, n.getMenuString());
                }
            }
            // Cancel check-in always comes after the step items.
            menu.add(0, CANCEL_CHECK_IN, 0, R.string.cancel_checkin);
        }
    }

    /**
     * Gets the first initial Node, which is the node with order 1.
     *
     * @return the first node.
     */
    public static Node getFirstNode() {
        // Returns the first node reporting order 1, or null if none does.
        for (Node n : nodeList)
            if (n.getOrder() == 1)
                return n;
        return null;
    }

    /**
     * Returns the current Node object.
     *
     * @return the current Node object.
     */
    public static Node getCurrentNode() {
        return currentNode;
    }

    /**
     * Finds the next Node, given the current Node.
     *
     * @return the next Node object.
     */
    public static Node getNextNode(Node _currentNode) {
        // Order 0 nodes are side steps, so moving on from one returns to the stored current node
        // rather than to a numbered step.
        if (_currentNode.getOrder() == 0) {
            return getCurrentNode();
        } else {
            int order = _currentNode.getOrder();
            // Example: from a node reporting 4, the scan looks for one reporting 5. From the
            // summary node, order + 1 overflows Integer.MAX_VALUE to Integer.MIN_VALUE, no node
            // has that order, and the summary node is returned again.
            for (Node n : nodeList)
                if (n.getOrder() == order + 1) return n;

            // When no node holds the next order, the summary comes next. The result is null if no
            // node reports Integer.MAX_VALUE.
            return getSummaryNode(); // This is the end of the nodes.
        }
    }

    /**
     * Gets the summary node. This Node shows the summary of required and field not completed items.
     *
     * @return the summary node.
     */
    private static Node getSummaryNode() {
        // Returns the first node in list order whose reported order is Integer.MAX_VALUE.
        for (Node n : nodeList)
            if (n.getOrder() == Integer.MAX_VALUE)
                return n;
        return null;
    }

    /**
     * Saves the current Node ID to SharedPreferences.
     */
    private static void saveCurrentNodeId() {
        // Needs currentNode to be non-null. It is called only from visitNode, right after
        // currentNode is assigned.
        int nodeId = currentNode.getId();
        SharedPreferences preferences = Prefs.getUserPrefs();
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putInt("current_node_id", nodeId).apply();
    }


    /**
     * Loads the current Node ID from SharedPreferences.
     */
    public static void loadCurrentNode() {
        // -1 is both the default for a missing key and the state
        // resetAllNodeStatesAndClearNodeData leaves behind, so a fresh or reset session starts at
        // the order 1 node. A saved id that matches no node yields null.
        int savedCurrentNodeId = Prefs.getUserPrefs().getInt("current_node_id", -1);
        if (savedCurrentNodeId == -1)
            currentNode = getFirstNode(); // default first value.
        else
            currentNode = findNodeById(savedCurrentNodeId);
    }

    /**
     * Sets the status of the Node to "VISITED". This is required to configure menu items on the top of the application.
     * Nodes with order 0 do not become the current node.
     *
     * @param _node the visited node.
     */
    public static void visitNode(Node _node) {
        // The visit is recorded on every node passed in, including order 0 side steps that do not
        // become current.
        _node.visit();
        if (_node.getOrder() != 0) {
            // Storing the id right after the assignment lets loadCurrentNode restore this step in
            // a later session.
            currentNode = _node;
            saveCurrentNodeId();
        }
    }

    /**
     * Resets all nodes to default status.
     */
    public static void resetAllNodeStatesAndClearNodeData() {
        // Only the visit statuses and the saved id are cleared. The static currentNode keeps its
        // value until the next visitNode or loadCurrentNode.
        for (Node n : nodeList)
            n.removeVisitStatus();
        // remove node references
        SharedPreferences preferences = Prefs.getUserPrefs();
        preferences.edit().remove("current_node_id").apply();
    }

    /**
     * Updates location of the user.
     *
     * @param context Context of the activity.
     */
    public static void actionUpdateLocation(final Context context) {
        // The handler runs when the request completes. Both outcomes only show a short toast on
        // the captured context.
        WebServiceManager.updateLocation(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A status of 0 means no HTTP response arrived, so it is reported as a connection
                // problem rather than as a server failure.
                if (statusCode == 0)
                    Toast.makeText(context, R.string.please_check_connection, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancel button pressed event.
     * @param context  Context of the activity.
     */
    public static void actionCancelCheckin(final Context context) {
        // The context must be an Activity, because the confirm branch casts it to finish the
        // screen. The negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(context).setTitle(R.string.caution).setMessage(R.string.all_data_will_be_lost).setPositiveButton(R.string.i_am_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Check-out runs first, and the success toast and finish follow, so the screen
                // closes only after CheckInManager.checkOut has returned.
                CheckInManager.checkOut();
                Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                ((Activity)context).finish();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }
}
