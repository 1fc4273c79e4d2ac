/*
 * Runs the app's one screen: a single container whose content is swapped by integer screen ids,
 * plus the code lookup that feeds those screens. A code comes from a typed hashtag, a QR scan, a
 * VQR page or nearby Wi-Fi names containing "#EZ". It is cleaned, appended to the domain resource
 * and fetched on a background task, and the page's image links and tags become the FilterSet that
 * the editing screens read. Fragments share state through this activity's getters and setters:
 * photoUri, isReadBitmap, mode, the src and dst bitmaps, filterSet and the one progress dialog.
 * The Wi-Fi receiver is registered in onResume and unregistered in onPause, and it only forwards
 * scan results while a listener is installed.
 */
package com.dalbevia.lite.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalbevia.lite.R;
import com.dalbevia.lite.fragments.FragmentBase;
import com.dalbevia.lite.fragments.FragmentChooseImageVideo;
import com.dalbevia.lite.fragments.FragmentCropImage;
import com.dalbevia.lite.fragments.FragmentHashtagInput;
import com.dalbevia.lite.fragments.FragmentHelp;
import com.dalbevia.lite.fragments.FragmentMain;
import com.dalbevia.lite.fragments.FragmentOpen;
import com.dalbevia.lite.fragments.FragmentRotate;
import com.dalbevia.lite.fragments.FragmentShare;
import com.dalbevia.lite.tools.ImageTools;
import com.dalbevia.lite.tools.MarshMallowPermission;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * All background tasks below reuse the single progressDialog field; each one shows it in
 * onPreExecute and must dismiss it itself, because the dialog cannot be cancelled by the user.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Each id is the switch key in displayFragment, and its decimal string is the transaction tag,
     * so FRAGMENT_MAIN (2) is later found again with the tag "2" in onBackPressed.
     */
    public final static int FRAGMENT_HASHTAG_INPUT = 0;
    public final static int FRAGMENT_OPEN = 1;
    public final static int FRAGMENT_MAIN = 2;
    public final static int FRAGMENT_SHARE = 3;
    public final static int FRAGMENT_ROTATE = 4;
    public final static int FRAGMENT_CROP_IMAGE = 5;
    public final static int FRAGMENT_HELP = 6;
    public final static int FRAGMENT_CROP_VIDEO = 7;
    public final static int FRAGMENT_CHOOSE_IMAGE_VIDEO = 8;


    /**
     * Passed with the share chooser; when this request returns, onActivityResult moves to the
     * choose screen whatever the result code was.
     */
    public final static int REQUEST_CODE_SHARE = 195;

    public final static int MODE_IMAGE = 0;
    public final static int MODE_VIDEO = 1;

    /**
     * Asset file names that pair by index with the display names in LIST_AUDIO, so entry i of one
     * names entry i of the other; both are filled in onCreate.
     */
    public static List<String> ASSET_LIST_AUDIO = new ArrayList<String>();

    public static CharSequence[] LIST_AUDIO;

    /**
     * Set from the incoming share type or by whichever capture or gallery method was started last;
     * HtmlReaderTask uses it to pick the next screen.
     */
    public int mode = MODE_IMAGE;

    /**
     * Stays -1 until the first displayFragment call; onBackPressed switches on it to decide what
     * Back does.
     */
    private int activeFragment = -1;

    private WifiManager mainWifi;
    private WifiReceiver receiverWifi;
    private OnReceiveWifiScanResults onReceiveWifiScanResults;
    private int width;
    private int height;

    private FrameLayout frameLayout;

    /**
     * Uri of the media being edited, set from a share intent, a camera capture or a gallery pick.
     */
    private Uri photoUri = null;

    /**
     * True means the next FragmentRotate must load from photoUri instead of reusing src;
     * displayFragment clears it when it hands the uri over.
     */
    private boolean isReadBitmap = false;

    /**
     * src is the picture handed to the main and rotate screens; dst is the edited result that is
     * shared or saved.
     */
    private Bitmap src;
    private Bitmap dst;

    private String filePath;

    /**
     * Null until HtmlReaderTask succeeds or setBuiltInFilterSet runs.
     */
    private FilterSet filterSet;

    private ProgressDialog progressDialog;

    private AlertDialog dialogWifiSSID;
    /**
     * Created once in onCreate and kept across scans, so matching network names build up over
     * several scans instead of being replaced.
     */
    private ArrayAdapter<String> dialogWifiSSIDArrayAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById looks up the container below.
        setContentView(R.layout.activity_main);

        // Display names for the audio picker; index i matches ASSET_LIST_AUDIO.get(i).
        LIST_AUDIO =  new CharSequence[] { "Benny Hill Theme","Fairy Tail","Star Wars",
                "Hawaii Five-0","Misirlou","Game of Thrones","Peter Gunn Theme","Happy Tree Friends" };

        ASSET_LIST_AUDIO.clear();
        ASSET_LIST_AUDIO.add("benny_hill_theme.mp3");
        ASSET_LIST_AUDIO.add("fairy_tail.mp3");
        ASSET_LIST_AUDIO.add("star_wars.mp3");
        ASSET_LIST_AUDIO.add("hawaii_five_0.mp3");
        ASSET_LIST_AUDIO.add("misirlou.mp3");
        ASSET_LIST_AUDIO.add("game_of_thrones.mp3");
        ASSET_LIST_AUDIO.add("peter_gunn_theme.mp3");
        ASSET_LIST_AUDIO.add("happy_tree_friends.mp3");

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only an ACTION_SEND with a MIME type is handled. Image and video shares both go through
        // handleSendImage, so both mark photoUri to be read by the rotate screen.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {

                setMode(MODE_IMAGE);

                handleSendImage(intent); // Handle single image being sent
            } else if (type.startsWith("video/")) {

                setMode(MODE_VIDEO);

                handleSendImage(intent); // Handle single video being sent
            }
        }

        mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Created here but registered only in onResume, so no scan broadcast arrives before the
        // activity is resumed.
        receiverWifi = new WifiReceiver();

        progressDialog = new ProgressDialog(this,R.style.ProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        frameLayout = findViewById(R.id.flContainer);


        // The adapter starts with one placeholder row so the dialog never opens empty. The scan
        // listener removes it when the first real name arrives, and the click handler ignores it.
        dialogWifiSSIDArrayAdapter = new ArrayAdapter<String>(this,R.layout.select_dialog_wifi);

        dialogWifiSSIDArrayAdapter.add(getResources().getString(R.string.fragment_hashtag_empty_view));

        displayFragment( FRAGMENT_HASHTAG_INPUT ,null);

    }



    /**
     * Merges the names of matching networks into the shared adapter and opens the dialog if it is
     * not already open. Example: results "Cafe", "#EZab", "#EZab" give one new row "#EZab"; "Cafe"
     * fails the match, and the second "#EZab" is found by getPosition and skipped.
     */
    private OnReceiveWifiScanResults onReceiveWifiScanResultsDialogWifiSSID = new OnReceiveWifiScanResults() {

        @Override
        public void onReceive(List<ScanResult> scanResults) {

            int count  = scanResults.size();

            for (int i = 0; i< count; i++){

                String ssid = scanResults.get(i).SSID;

                // The match is case-sensitive, so a name containing only "#ez" is not listed.
                if(ssid.contains("#EZ")){

                    final int index = dialogWifiSSIDArrayAdapter.getPosition(ssid);

                    if(index<0){

                        // The placeholder is removed only while it is the sole row at position 0,
                        // so it goes away exactly once, when the first real name is added.
                        if( dialogWifiSSIDArrayAdapter.getCount() == 1 &&
                                dialogWifiSSIDArrayAdapter.getPosition( getResources().getString(R.string.fragment_hashtag_empty_view) ) == 0){

                            dialogWifiSSIDArrayAdapter.remove( getResources().getString(R.string.fragment_hashtag_empty_view) );

                        }

                        dialogWifiSSIDArrayAdapter.add(ssid);

                        // Posts the refresh through runOnUiThread so that an open dialog's list
                        // redraws with the new row.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogWifiSSIDArrayAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            }

            // At most one dialog is open at a time; a scan that arrives while it is showing only
            // updates its rows.
            if( !(dialogWifiSSID!=null && dialogWifiSSID.isShowing()) ){

                showDialogWifiSSID();
            }
        }
    };



    /**
     * Logs an estimate of the keyboard height on every layout pass: the root view height minus the
     * bottom of the visible frame. For example, a root of 1920 and a visible bottom of 1200 logs
     * 720.
     */
    private void checkKeyboardHeight(final View parentLayout) {

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = parentLayout.getRootView().getHeight();
                        int keyboardHeight = screenHeight - r.bottom;
                        Log.d("MainAct", "keyboardHeight: " + keyboardHeight);
                    }
                });
    }

    /**
     * Stores the shared stream uri and flags it for loading by the rotate screen; a missing
     * EXTRA_STREAM leaves both fields unchanged.
     */
    private void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            photoUri = imageUri;

            isReadBitmap = true;
        }
    }

    /**
     * Same as handleSendImage, but it leaves isReadBitmap untouched.
     */
    private void handleSendVideo(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            photoUri = imageUri;
        }
    }

    /**
     * Reads the container's current size, which is 0 until the layout has been measured.
     */
    public int getWidth(){
        return frameLayout.getWidth();
    }

    public int getHeight(){
        return frameLayout.getHeight();
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setMode ( int mode ) {
        this.mode = mode;
    }

    public int getMode () {
        return this.mode;
    }


    /**
     * Limited to QR formats, with an empty prompt, free orientation and the custom capture screen;
     * the result comes back through the default branch of onActivityResult.
     */
    public void startScanQR() {

        new IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).setPrompt("")
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }

    /**
     * URL-encodes the code and appends it to the domain string resource, so "#EZab" is sent as
     * "%23EZab". If encoding throws, the raw code is used. When offline, a toast is shown, the
     * progress dialog is closed and no task starts.
     */
    public void startHtmlReaderTask( String ezCode ){

        try {
            ezCode = URLEncoder.encode(ezCode , "utf-8");
        }catch (Exception e){
        }

        if(isNetworkAvailable(this)) {

            HtmlReaderTask htmlReaderTask = new HtmlReaderTask();
            htmlReaderTask.execute(getResources().getString(R.string.domain) + ezCode);

        }else{
            Toast.makeText(this, R.string.toast_internet_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * The link is fetched exactly as given, with no encoding; offline, only a toast is shown.
     */
    public void startVQRReaderTask( String link ){

        if(isNetworkAvailable(this)) {

            VQRReaderTask vqrReaderTask = new VQRReaderTask();
            vqrReaderTask.execute(link);

        }else{
            Toast.makeText(this, R.string.toast_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the screen for the id, hands it the bitmap it works on, and replaces whatever is in
     * the container. A non-null args bundle is applied last, so it overrides the photoUri bundle
     * that the rotate case may have set.
     */
    public void displayFragment( int idFragment , Bundle args  ){

        FragmentBase newFragment = null;

        switch (idFragment){

            case FRAGMENT_HASHTAG_INPUT :

                newFragment = new FragmentHashtagInput();

                break;

            case FRAGMENT_OPEN :

                newFragment = new FragmentOpen();

                break;

            case FRAGMENT_MAIN :

                newFragment = new FragmentMain();

                newFragment.setBitmapSrc(src);

                break;

            case FRAGMENT_SHARE :

                newFragment = new FragmentShare();

                newFragment.setBitmapSrc(dst);

                break;

            case FRAGMENT_ROTATE :

                newFragment = new FragmentRotate();

                // The uri goes to the rotate screen under the key "photoUri", and the flag is
                // cleared so that a later rotate screen reuses src instead of reloading.
                if(isReadBitmap) {

                    isReadBitmap = false;

                    Bundle bundle = new Bundle();

                    bundle.putParcelable("photoUri",photoUri);

                    newFragment.setArguments(bundle);

                }else{
                    newFragment.setBitmapSrc(src);
                }

                break;

            case FRAGMENT_CROP_IMAGE :

                newFragment = new FragmentCropImage();

                break;

            case FRAGMENT_HELP :

                newFragment = new FragmentHelp();

                break;

            case FRAGMENT_CROP_VIDEO :

                // There is no video screen: a picked or recorded video opens on the main screen.
                displayFragment(FRAGMENT_MAIN, args);

                return;

            case FRAGMENT_CHOOSE_IMAGE_VIDEO :

                newFragment = new FragmentChooseImageVideo();

                break;

            default:
                break;
        }

        if(args!=null) {
            newFragment.setArguments(args);
        }

        // The id is recorded before the commit; its string form is the tag used to look the
        // fragment up again.
        activeFragment = idFragment;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        activeFragment = idFragment;
        fragmentTransaction.replace(R.id.flContainer, newFragment,""+activeFragment).commit();

        // Runs after every screen change.
        ImageTools.freeMemory();
    }

    public void displayFragment( int idFragment ){
        displayFragment(idFragment, null);
    }


    public FilterSet getFilterSet() {
        return filterSet;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Puts the text on the clipboard as plain text and confirms it with a toast.
     */
    public void copyTextToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Share text", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, R.string.toast_clipboard, Toast.LENGTH_SHORT ).show();
    }

    public void setOnReceiveWifiScanResults(OnReceiveWifiScanResults onReceiveWifiScanResults) {
        this.onReceiveWifiScanResults = onReceiveWifiScanResults;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * The image links and tag texts for one code. The no-argument constructor gives empty growable
     * lists. The array constructor copies into new ArrayLists because Arrays.asList alone is
     * fixed-size and would reject add.
     */
    public class FilterSet{

        public List<String> imgLinks = new ArrayList<String>();
        public List<String> tags = new ArrayList<String>();

        public FilterSet() {
            this.imgLinks = new ArrayList<String>();
            this.tags = new ArrayList<String>();
        }

        public FilterSet(String[] imgs, String[] tags) {
            this.imgLinks = new ArrayList<String>( Arrays.asList(imgs));
            this.tags = new ArrayList<String>( Arrays.asList(tags));
        }
    }

    public Bitmap getSrcBitmap (){
        return src;
    }

    public void setSrcBitmap( Bitmap bitmap ){
        this.src = bitmap;
    }

    public void setDstBitmap( Bitmap bitmap ){
        this.dst = bitmap;
    }

    /**
     * photoUri is taken when the capture starts because the camera result (request 103) checks
     * only photoUri and never reads the returned data.
     */
    public void startVideoCaptureIntent(){
        mode = MODE_VIDEO;
        photoUri = ImageTools.startCaptureVideoIntent(this);
    }

    public void startVideoGalleryIntent(){
        mode = MODE_VIDEO;
        ImageTools.startVideoGalleryIntent(this);
    }

    /**
     * The returned path is turned into photoUri when request 100 comes back.
     */
    public void startImageCaptureIntent(){
        mode = MODE_IMAGE;
        filePath = ImageTools.startCaptureImageIntent(this);

    }

    public void startImageGalleryIntent(){
        mode = MODE_IMAGE;
        ImageTools.startImageGalleryIntent(this);
    }

    /**
     * Writes dst to storage on a background thread behind the progress dialog. When it finishes,
     * it shows a toast; when isReload is true, it flags photoUri for reading and reopens the
     * rotate screen. The task's Bitmap result is always null and unused.
     */
    public void saveImage(boolean isReload) {

        class ImageSaveTask extends AsyncTask<String,String,Bitmap> {

            public boolean isReload = false;

            public ImageSaveTask(){

            }

            public ImageSaveTask( boolean isReload ){
                this.isReload = isReload;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.setMessage(getResources().getString(R.string.progress_saving));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                progressDialog.dismiss();

                Toast.makeText(MainActivity.this, R.string.toast_save, Toast.LENGTH_SHORT).show();

                if(isReload){

                    // The rotate screen reloads from photoUri, which this save does not change.
                    isReadBitmap = true;

                    displayFragment(FRAGMENT_ROTATE,null);
                }
            }

            @Override
            protected Bitmap doInBackground(String... params) {

                ImageTools.saveImage(MainActivity.this,dst);

                return null;
            }
        }

        ImageSaveTask imageSaveTask = new ImageSaveTask(isReload);

        imageSaveTask.execute();

    }


    /**
     * Works like saveImage, but writes dst as a temporary JPEG; the reload path reopens the rotate
     * screen the same way.
     */
    public void saveTempImage(boolean isReload) {

        class ImageSaveTask extends AsyncTask<String,String,Bitmap> {

            public boolean isReload = false;

            public ImageSaveTask(){

            }

            public ImageSaveTask( boolean isReload ){
                this.isReload = isReload;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.setMessage(getResources().getString(R.string.progress_saving));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                progressDialog.dismiss();

                Toast.makeText(MainActivity.this, R.string.toast_save, Toast.LENGTH_SHORT).show();

                if(isReload){

                    isReadBitmap = true;

                    displayFragment(FRAGMENT_ROTATE,null);
                }
            }

            @Override
            protected Bitmap doInBackground(String... params) {

                ImageTools.saveTempImageJPEG(MainActivity.this,dst);

                return null;
            }
        }

        ImageSaveTask imageSaveTask = new ImageSaveTask(isReload);

        imageSaveTask.execute();

    }

    /**
     * Saves dst in the background, then opens a share chooser for the returned uri, adding
     * shareText when it is non-null. If the save returns null, the dialog is closed and no share
     * is started.
     */
    public void shareImage( final String shareText ) {

        class ImageSaveTask extends AsyncTask<String,String,Uri> {

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.setMessage(getResources().getString(R.string.toast_share));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Uri imagePath) {
                super.onPostExecute(imagePath);

                progressDialog.dismiss();

                if(imagePath != null) {

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath );
                    if(shareText !=null)
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // Started for a result so that returning from the chooser lands in
                    // onActivityResult with REQUEST_CODE_SHARE.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share to..."), REQUEST_CODE_SHARE);
                }


            }

            @Override
            protected Uri doInBackground(String... params) {

                return ImageTools.saveImage(MainActivity.this,dst);
            }
        }

        ImageSaveTask imageSaveTask = new ImageSaveTask();

        imageSaveTask.execute();

    }

    /**
     * Opens the chooser right away on the calling thread, because the video already exists at
     * videoUri.
     */
    public void shareVideo(final String shareText, Uri videoUri){

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri );
        if(shareText !=null)
         shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivityForResult(Intent.createChooser(shareIntent, "Share to..."), REQUEST_CODE_SHARE);
    }

    /**
     * Returns true when either the GPS or the network provider is enabled; an exception from
     * either check counts as disabled. When both are off, it shows a dialog that links to the
     * location settings and returns false, so the caller does not scan.
     */
    public boolean checkLocation(){

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;

        boolean network_enabled = false;

        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if(!gps_enabled && !network_enabled){
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));

            dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivity(myIntent);
                }
            });

            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });

            dialog.show();

            return false;

        }else{
            return true;
        }

    }

    /**
     * On Android 6 and later, it asks for location permission if it is missing and requires
     * location to be on before scanning. Older versions scan at once.
     */
    public void scanWifi(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!MarshMallowPermission.checkPermissionForLocation(this)){

                MarshMallowPermission.requestPermissionForLocation(this);
            }

            if(checkLocation()) {

                progressDialog.setMessage(getResources().getString(R.string.wifi_scan));
                progressDialog.show();
                startScanWifi();
            }

        }else{

            progressDialog.setMessage(getResources().getString(R.string.wifi_scan));
            progressDialog.show();
            startScanWifi();
        }

    }

    /**
     * Turns Wi-Fi on if it is off, installs the dialog listener, then starts the scan. The results
     * arrive later as a broadcast to WifiReceiver, which closes the progress dialog; a scan that
     * the system refuses closes it at once.
     */
    private void startScanWifi() {

        if( mainWifi.isWifiEnabled() == false){

            Toast.makeText(getApplicationContext(), R.string.wifi_disabled, Toast.LENGTH_LONG).show();

            mainWifi.setWifiEnabled(true);

        }

        setOnReceiveWifiScanResults( onReceiveWifiScanResultsDialogWifiSSID );

        if (!mainWifi.startScan()) {
            progressDialog.dismiss();
        }
    }

    public static String getClearCode ( String ezCode ){

        return ezCode.replace("http://codes.example/","")
                .replace("https://codes.example/","")
                .replace("codes.example/","")
                .replace("#EZ","")
                .replace("#ez","");
    }


    /**
     * Receives one batch of scan results; only one listener is held at a time, in
     * onReceiveWifiScanResults.
     */
    public interface OnReceiveWifiScanResults {

        void onReceive(List<ScanResult> scanResults);
    }

    /**
     * Builds a new dialog each time around the shared adapter. Tapping a real network name strips
     * it to a code and starts HtmlReaderTask, while the placeholder row does nothing. Dismissal
     * removes the scan listener, so later broadcasts are ignored until startScanWifi installs it
     * again.
     */
    private void showDialogWifiSSID(){
        // custom dialog

        AlertDialog.Builder dialogWifiSSIDBuilder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);

        dialogWifiSSIDBuilder.setTitle(R.string.fragment_hashtag_dialog_select);

        dialogWifiSSIDBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        dialogWifiSSIDBuilder.setAdapter(dialogWifiSSIDArrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String strName = dialogWifiSSIDArrayAdapter.getItem(which);

                if(!strName.equals( getResources().getString(R.string.fragment_hashtag_empty_view) ) ){

                    startHtmlReaderTask( getClearCode(strName) );
                }

                dialog.dismiss();
            }
        });

        dialogWifiSSIDBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                setOnReceiveWifiScanResults( null );

            }
        });

        // Inflated with no parent; the dialog's list shows it whenever the adapter has no rows.
        final View empty_view = getLayoutInflater().inflate(R.layout.empty_view, null);

        dialogWifiSSID = dialogWifiSSIDBuilder.create();

        dialogWifiSSID.getListView().setEmptyView(empty_view);

        dialogWifiSSID.show();

    }

    /**
     * Registered for SCAN_RESULTS_AVAILABLE_ACTION while the activity is resumed. Only when a
     * listener is installed does it close the scan progress dialog and read and forward results.
     */
    class WifiReceiver extends BroadcastReceiver {

        public void onReceive(Context c, Intent intent) {

            if( onReceiveWifiScanResults !=null ) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                List<ScanResult> scanResults = mainWifi.getScanResults();
                if (scanResults != null) {
                    onReceiveWifiScanResults.onReceive(scanResults);
                }
            }
        }

    }

    /**
     * Fetches the code's page with Jsoup and turns it into a FilterSet, then picks the next screen
     * from the shared state.
     */
    private class HtmlReaderTask extends AsyncTask<String, Void, FilterSet> {

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getResources().getString(R.string.progress_obtaining));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(FilterSet filterSet) {
            super.onPostExecute(filterSet);

            progressDialog.dismiss();

            // A result counts only if it has at least one image link; otherwise an error toast is
            // shown and the previous filterSet is kept.
            if(filterSet!=null && filterSet.imgLinks!=null && filterSet.imgLinks.size()>0) {

                MainActivity.this.filterSet = filterSet;

                // With no src yet, a pending shared or picked image goes to the rotate screen,
                // video mode goes to the main screen, and anything else goes to the open screen.
                // An existing src goes straight to the main screen.
                if(src==null) {

                    if (photoUri != null && isReadBitmap && mode == MODE_IMAGE) {

                        displayFragment(FRAGMENT_ROTATE, null);

                    } else if (mode == MODE_VIDEO) {

                        displayFragment(FRAGMENT_MAIN, null);

                    } else {

                        displayFragment(FRAGMENT_OPEN, null);

                    }

                }else {

                    displayFragment(FRAGMENT_MAIN, null);

                }
            }else {
                Toast.makeText(MainActivity.this, R.string.toast_code_error, Toast.LENGTH_SHORT ).show();
            }

        }

        @Override
        protected FilterSet doInBackground(String... params) {

            String htmlLink = params[0];

            Document doc = null;

            try {
                // An IOException leaves doc null, which makes the task return null.
                doc = Jsoup.connect(htmlLink).get();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(doc!=null) {

                FilterSet set = new FilterSet();

                Log.d("Task", "1");

                // Images are the img elements inside elements of class "grid-wrap"; "abs:src"
                // resolves relative sources against the page address.
                Elements images = doc.getElementsByClass("grid-wrap").select("img");

                for (Element image : images) {

                    String imageUrl = image.attr("abs:src");
                    Log.d("Img", image.className() + "  " + imageUrl);

                    set.imgLinks.add(imageUrl);
                }

                // Tags are the texts of span elements with class "label" inside elements of class
                // "content"; no tags still gives a valid set.
                Elements tags = doc.getElementsByClass("content").select("span.label");

                for (Element tag : tags) {
                    set.tags.add( tag.text() );
                    Log.d("Img", tag.className() + "  " + tag.text());
                }

                // A page with no images gives null, so onPostExecute shows the error toast.
                if(set.imgLinks.size()>0) {
                    return set;
                }else{
                    return null;
                }

            }else{
                return null;
            }

        }
    }

    /**
     * Fetches a VQR page and takes the text of its first span as the code, then hands that code to
     * HtmlReaderTask.
     */
    private class VQRReaderTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getResources().getString(R.string.progress_obtaining_vqr));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String ezCode) {
            super.onPostExecute(ezCode);

            // On success, the dialog is left open here; HtmlReaderTask's onPreExecute changes its
            // message and its onPostExecute closes it.
            if(ezCode!=null) {

                startHtmlReaderTask(getClearCode(ezCode));
            }else {
                Toast.makeText(getApplicationContext(), R.string.toast_code_error_vqr, Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            String htmlLink = params[0];

            Document doc = null;

            try {
                doc = Jsoup.connect(htmlLink).get();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            String result = null;

            if(doc!=null) {

                Elements content = doc.select("span");

                // a page without any span carries no code
                if (!content.isEmpty()) {

                    Element ez = content.get(0);

                    result = ez.text();
                }
            }

            return result;
        }
    }


    /**
     * Connected means there is an active network that reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Registration and unregistration are paired in onResume and onPause. Unregistering a receiver
     * that is not registered throws IllegalArgumentException, so this pairing must be kept.
     */
    @Override
    protected void onPause() {

        unregisterReceiver(receiverWifi);
        super.onPause();
    }

    @Override
    protected void onResume() {

        registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        super.onResume();
    }


    /**
     * Back on the main screen is offered to FragmentMain first. The open screen returns to the
     * choose screen and the share screen returns to the main screen; every other screen gets the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {

        switch (activeFragment){

            case FRAGMENT_MAIN :

                // Found by the tag that displayFragment gave it, the string form of its id.
                FragmentMain fragmentMain = (FragmentMain)getFragmentManager().findFragmentByTag(""+activeFragment);
                if(!fragmentMain.onBackPressed()) {
                    super.onBackPressed();
                }

                break;

            case FRAGMENT_OPEN:

                displayFragment( FRAGMENT_CHOOSE_IMAGE_VIDEO );

                break;

            case FRAGMENT_SHARE:

                displayFragment( FRAGMENT_MAIN );

                break;
            default:
                super.onBackPressed();
                break;
        }

    }

    /**
     * Only RESULT_OK results are acted on, except the share request, which is checked after the
     * switch and runs whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("onActivityResult",requestCode+" "+resultCode);

        if(resultCode == RESULT_OK){

            switch (requestCode){

                // image taken with the camera
                case ImageTools.REQUEST_IMAGE_CAPTURE:

                    if(filePath !=null) {
                        try {
                            // The path saved when the camera was started becomes the uri that the
                            // rotate screen reads.
                            photoUri = Uri.parse(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(src==null) {
                        Log.d("onActivityResult","src null");
                    }

                    isReadBitmap = true;

                    displayFragment(FRAGMENT_ROTATE);

                    break;

                // image picked from the gallery
                case ImageTools.REQUEST_IMAGE_GALLERY:

                    // A failure, such as null data, is swallowed and leaves photoUri unchanged,
                    // though the rotate screen is still flagged to read it.
                    try {
                        photoUri = data.getData();
                        Log.d("onActivityResult",photoUri.getPath());
                    } catch (Exception e) {

                    }

                    isReadBitmap = true;

                    displayFragment(FRAGMENT_ROTATE);

                    break;

                // video picked from the gallery
                case ImageTools.REQUEST_VIDEO_GALLERY:

                    try {
                        photoUri = data.getData();
                    }catch (Exception e){

                    }

                    isReadBitmap = true;

                    displayFragment(FRAGMENT_CROP_VIDEO);

                    break;

                // video recorded with the camera
                case ImageTools.REQUEST_VIDEO_CAPTURE:

                    // photoUri was set when the recording started; without it, nothing is shown.
                    if(photoUri != null) {

                        isReadBitmap = true;

                        displayFragment(FRAGMENT_CROP_VIDEO);
                    }

                    break;

                default:

                    // A null result means the request was not a scan. Null contents mean the scan
                    // gave no text.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {

                        if(result.getContents() == null){
                            Toast.makeText(this, R.string.toast_qr_error, Toast.LENGTH_LONG).show();
                        }else{

                            // Upper-cased before matching, so "#ezab" becomes "#EZAB" and is
                            // cleaned to "AB". Content with "VQR.MX" is treated as a page link and
                            // fetched first.
                            String res = result.getContents().toUpperCase();

                            if( res.contains("VQR.MX") ){
                                startVQRReaderTask(res);
                            }else {
                                startHtmlReaderTask(getClearCode(res));
                            }
                        }
                    }
                    break;
            }

        }

        if( requestCode == REQUEST_CODE_SHARE ){
            displayFragment(FRAGMENT_CHOOSE_IMAGE_VIDEO,null);
        }
    }


    /**
     * Loads the built-in filter set from the "builtin" asset. A line holding "[image]:" gives the
     * image list and a line holding "[tags]:" gives the tags, each split on commas; a later line
     * of the same kind overwrites an earlier one. Example: "[image]:a.png,b.png" gives {"a.png",
     * "b.png"}. Anything missing falls back to the array resources.
     */
    public void setBuiltInFilterSet( ){

        String imgs[] = null;
        String tags[] = null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(this.getAssets().open("builtin"), "UTF-8"));

            String image_ = "[image]:";
            String tags_ = "[tags]:";

            String line;
            while (true){

                // Lines with neither marker are skipped; a marker is removed wherever it appears
                // in its line.
                if((line = reader.readLine()) == null ) break;
                if( line.contains(image_) ){
                    line = line.replace(image_,"");
                    imgs = line.split(",");
                    Log.d("BUIT IN: read "+image_, line );
                }else if( line.contains(tags_) ){
                    line = line.replace(tags_,"");
                    Log.d("BUIT IN: read "+tags_, line );
                    tags = line.split(",");
                    Log.d("BUIT IN: read "+tags_, "count "+tags.length );
                }
            }

        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        if(imgs == null ){
            imgs = getResources().getStringArray(R.array.built_in_images);
        }

        if( tags == null ){
            tags = getResources().getStringArray(R.array.built_in_tags);
        }

        // The array constructor copies into growable lists, so later code can add links or tags.
        this.filterSet = new FilterSet( imgs, tags );

    }

}
