package id.co.quasalix.so.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import id.co.quasalix.so.MobilePreferences;
import id.co.quasalix.so.R;
import id.co.quasalix.so.badge.BadgeReceiver;
import id.co.quasalix.so.base.AbstractActivity;
import id.co.quasalix.so.base.AbstractTask;
import id.co.quasalix.so.base.OnTaskListener;
import id.co.quasalix.so.intro.PreLoadTask;
import id.co.quasalix.so.photo.ImageEditActivity;
import id.co.quasalix.so.util.CUtil;
import id.co.quasalix.so.util.FilePickUtils;
import id.co.quasalix.so.util.LogHelper;
import id.co.quasalix.so.util.SimpleAlertDialog;
import id.co.quasalix.so.util.UserAgentManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.simple.JSONValue;

public class MainActivity extends AbstractActivity implements View.OnClickListener, JSAction {
    /**
     * Extra keys that startEditImageActivity sets on the intent for ImageEditActivity, next to the
     * "image-path" extra.
     */
    public static final String TARGET_ID = "target_id";
    public static final String IMAGE_UPLOAD_URL = "image-upload-url";

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them after it has
     * checked for a barcode result.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_ALBUM = 2;
    private static final int CROP_FROM_IMAGE = 3;
    private static final int PICK_FROM_FILE = 4;

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult maps each one back to
     * the action that was waiting for the permission.
     */
    private static final int REQUEST_CODE_GRANTED_ALBUM = 1000;
    private static final int REQUEST_CODE_GRANTED_CAMERA = 1001;
    private static final int REQUEST_CODE_GRANTED_FILE = 1002;
    /**
     * Dialog id used with showDialog, onCreateDialog and removeDialog for the upload spinner.
     */
    public static final int DEFAULT_PROGRESS_BAR = 1;

    /**
     * The one background task owned by this activity. Both onStartTask and requestPushKey call
     * stopTask on it before they replace it, so a new preload or push-key task cancels the
     * previous one.
     */
    protected AbstractTask mActionTask;
    private String barcodeCallbackMethodName;

    private ProgressBar pbProgress;
    private WebView wvWebView;
    private ImageButton btFooter01;
    private ImageButton btFooter02;
    private ImageButton btFooter03;
    private ImageButton btFooter04;
    private ImageButton btFooter05;
    private ImageButton btFooter06;

    private ProgressDialog dlgProgress;

    private Activity mActivity;
    private String userId;

    /**
     * Set by the home footer button and cleared in onPageFinished. The history is wiped only after
     * the home page has finished loading.
     */
    private boolean isClearHistory = false;
    private String imageUploadUrl = null;
    private String fileUploadUrl = null;
    private String fileCallbackMethodName;

    /**
     * Shared by both payload types: the image payload and the file payload each overwrite it, and
     * it is forwarded to ImageEditActivity.
     */
    private String targetId = null;
    /**
     * Only read in this class, never reassigned, so the working image copy is deleted after every
     * successful edit.
     */
    private boolean isRemoveCroppingImage = true;

    /**
     * Filled only when a file payload contains a "mimeType" key. The first three become query
     * parameters of fileUploadUrl, and mimeType is only logged.
     */
    private String dlvNo;
    private String ordNo;
    private String mimeType;

    private String fileName = null;

    /**
     * initLayout already starts loading the home URL. processIntent runs after it, so a valid
     * "url" extra replaces that load. The badge alarm is scheduled on every create.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so inner listeners and CallWebViewClient can pass the activity as a Context.
        mActivity = this;
        initLayout();
        processIntent(getIntent());
        BadgeReceiver.setAlarm(this);
    }

    /**
     * Called when the activity is already running and receives a new intent. The "url" extra is
     * handled the same way as in onCreate, but the home page is not reloaded first.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        if(intent.hasExtra("url")) {
            final String url = CUtil.convertToString(intent.getStringExtra("url"));
            if(url != null && url.length() > 0 && isWebUrl(url)) {
                setWebViewLoadUrl(url);
            }

        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Binds the views, configures the WebView and its clients, and then starts the first load. It
     * runs once, from onCreate.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initLayout() {
        setContentView(R.layout.main_activity);

        pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
        wvWebView = (WebView)findViewById(R.id.wvWebView);
        btFooter01 = (ImageButton) findViewById(R.id.btFooter01);
        btFooter02 = (ImageButton) findViewById(R.id.btFooter02);
        btFooter03 = (ImageButton) findViewById(R.id.btFooter03);
        btFooter04 = (ImageButton) findViewById(R.id.btFooter04);
        btFooter05 = (ImageButton) findViewById(R.id.btFooter05);
        btFooter06 = (ImageButton) findViewById(R.id.btFooter06);

        btFooter01.setOnClickListener(this);
        btFooter02.setOnClickListener(this);
        btFooter03.setOnClickListener(this);
        btFooter04.setOnClickListener(this);
        btFooter05.setOnClickListener(this);
        btFooter06.setOnClickListener(this);

        // The user agent is set before the page settings and before the first loadUrl, so the very
        // first request already carries it.
        UserAgentManager.getInstance().setUserAgentForApp(wvWebView);

        WebSettings settings = wvWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // Exposes JSInterface to page scripts under the name "jsi". This only works because
        // JavaScript was enabled just above.
        wvWebView.addJavascriptInterface(new JSInterface(this), "jsi");
        // Clears the WebView cache on every create, so each launch fetches pages afresh instead of
        // reusing cached copies.
        wvWebView.clearCache(true);

        wvWebView.setVerticalScrollbarOverlay(true);
        wvWebView.setWebViewClient(new CallWebViewClient());
        // On touch down and up, the WebView asks for focus if it does not have it, so form fields
        // on the page can receive keyboard input. Returning false lets the WebView still handle
        // the touch itself.
        wvWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!wvWebView.hasFocus()) {
                            wvWebView.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        wvWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                pbProgress.setProgress(newProgress);
            }

            // Returning true means the app takes over the alert, so the JsResult must be confirmed
            // or cancelled or the page script stays blocked. While the activity is finishing, no
            // dialog can be shown, so the result is cancelled at once.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if(isFinishing()) {
                    result.cancel();
                } else {
                    SimpleAlertDialog.show(MainActivity.this, R.string.alert, message, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            result.confirm();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            result.confirm();
                        }
                    });
                }
                return true;
            }

            // OK confirms, so JavaScript confirm() returns true. The cancel button and a back or
            // outside dismiss both cancel, so it returns false. The finishing case cancels
            // straight away, as the alert handler does.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if(isFinishing()) {
                    result.cancel();
                } else {
                    SimpleAlertDialog.show(MainActivity.this, R.string.alert, message, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            result.confirm();
                        }
                    }, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            result.cancel();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            result.cancel();
                        }
                    });
                }
                return true;
            }
        });

        LogHelper.e(getClassName(), "home url = " + getConstApp().getHomeUrl());

        // On first start the home URL may still be empty. onResume then runs the preload task, and
        // its onFinish loads the home URL again.
        setWebViewLoadUrl(getConstApp().getHomeUrl());
    }

    /**
     * The preload only runs when the home URL is null or empty. Once getConstApp() has a home URL,
     * resuming the activity does nothing extra.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.e("", "main onResume");
        if(getConstApp().getHomeUrl() == null || getConstApp().getHomeUrl().equals("")) {
            onStartTask(-1, "");
        }
    }

    /**
     * Footer button handling: 01 goes to the home page and clears history, 02 goes back, 03 goes
     * forward, 04 and 05 load fixed URLs from getConstApp(), and 06 reloads the current page.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btFooter01) {
            // Set before the load, so onPageFinished of the home page clears the history and
            // leaves home as the only entry.
            isClearHistory = true;
            setWebViewLoadUrl(getConstApp().getHomeUrl());

        } else if (id == R.id.btFooter02) {
            // Stopping first keeps a page that is still loading from finishing after the history
            // step and replacing the page you went to.
            if (wvWebView.canGoBack()) {
                wvWebView.stopLoading();
                wvWebView.goBack();
            }

        } else if (id == R.id.btFooter03) {
            if (wvWebView.canGoForward()) {
                wvWebView.stopLoading();
                wvWebView.goForward();
            }

        } else if (id == R.id.btFooter04) {
            LogHelper.e("", "productUrl = " + getConstApp().getAddProductUrl());
            setWebViewLoadUrl(getConstApp().getAddProductUrl());

        } else if (id == R.id.btFooter05) {
            setWebViewLoadUrl(getConstApp().getAlimiUrl());

        } else if (id == R.id.btFooter06) {
            wvWebView.reload();
        }
    }

    /**
     * super.onBackPressed() is never called, so the back key never moves back in the page history.
     * It only offers to close the activity, and history navigation is left to footer button 02.
     */
    @Override
    public void onBackPressed() {
        SimpleAlertDialog.show(this, R.string.alert, R.string.dialog_application_finish, R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        }, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The WebView is stopped and destroyed before its field is set to null. The helpers
     * setWebViewLoadUrl and setNextBtnStatus check for null, so calls that arrive after this do
     * nothing.
     */
    protected void onDestroy() {
        if(wvWebView != null) {
            wvWebView.stopLoading();
            wvWebView.removeAllViews();
            wvWebView.destroy();
            wvWebView = null;
        }

        if(pbProgress != null) {
            pbProgress = null;
        }

        if(btFooter01 != null) {
            btFooter01.setOnClickListener(null);
            btFooter01 = null;
        }
        if(btFooter02 != null) {
            btFooter02.setOnClickListener(null);
            btFooter02 = null;
        }
        if(btFooter03 != null) {
            btFooter03.setOnClickListener(null);
            btFooter03 = null;
        }
        if(btFooter04 != null) {
            btFooter04.setOnClickListener(null);
            btFooter04 = null;
        }
        if(btFooter05 != null) {
            btFooter05.setOnClickListener(null);
            btFooter05 = null;
        }
        if(btFooter06 != null) {
            btFooter06.setOnClickListener(null);
            btFooter06 = null;
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Part of JSAction. It is empty here, so calls to it have no effect in this activity.
     */
    @Override
    public void go(String action, String parameters) {
    }

    /**
     * Runs from onPageFinished. The forward button is enabled only while the WebView has forward
     * history, for example after a back step.
     */
    private void setNextBtnStatus() {
        if(wvWebView != null) {
            if (wvWebView.canGoForward()) {
                btFooter03.setClickable(true);
                btFooter03.setEnabled(true);
            } else {
                btFooter03.setClickable(false);
                btFooter03.setEnabled(false);
            }
        }
    }

    /**
     * When shown, the bar is reset to 0 so it does not briefly show the last page's 100.
     * onProgressChanged then moves it forward.
     */
    private void setWebViewProgressBar(boolean isVisable) {
        if(isVisable) {
            pbProgress.setProgress(0);
            pbProgress.setVisibility(View.VISIBLE);

        } else {
            pbProgress.setVisibility(View.GONE);
        }
    }

    /**
     * All page loads go through here so nothing is loaded after onDestroy has set the field to
     * null.
     */
    private void setWebViewLoadUrl(String url) {
        if(wvWebView != null) {
            wvWebView.loadUrl(url);
        }
    }

    /**
     * The album request asks for two permissions and the camera request for three, and either one
     * proceeds if any of its permissions was granted. The file request needs both of its
     * permissions granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        if(requestCode == REQUEST_CODE_GRANTED_ALBUM){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                doTakeAlbumAction();
            }
        }

        else if(requestCode == REQUEST_CODE_GRANTED_CAMERA){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED || grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                doTakePhotoAction();
            }
        }

        else if(requestCode == REQUEST_CODE_GRANTED_FILE){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                doTakeFileAction();
            }
        }
    }

    private void setFileTypeSelect(String url) {
        String popupUrl;

        if (!TextUtils.isEmpty(url)) {
            try {
                popupUrl = URLDecoder.decode(url, "UTF-8").replace("app://file/show/", "");
                LogHelper.e(getClassName(), "popup url = " + popupUrl);

                Object obj = JSONValue.parse(popupUrl);
                Map<String, Object> jsonObject = (Map<String, Object>)obj;

                fileUploadUrl = CUtil.convertToString(jsonObject, "uploadUrl");
                if(jsonObject.containsKey("mimeType")) {
                    dlvNo = CUtil.convertToString(jsonObject, "dlvNo");
                    ordNo = CUtil.convertToString(jsonObject, "ordNo");
                    targetId = CUtil.convertToString(jsonObject, "targetId");
                    mimeType = CUtil.convertToString(jsonObject, "mimeType");
                    fileCallbackMethodName = CUtil.convertToString(jsonObject, "callback");
                    // fileUpload later adds "&size=…&fileName=…" to this value, so the query
                    // started here is the one those parameters join.
                    fileUploadUrl = fileUploadUrl + "?dlvNo=" + dlvNo + "&ordNo=" + ordNo + "&targetId=" + targetId;
                }

                LogHelper.e(getClassName(), "fileUploadUrl = " + fileUploadUrl);
                // Before Android M, permissions are granted at install time, so the picker opens
                // at once. From M on, a missing permission takes the detour through
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        doTakeFileAction();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_GRANTED_FILE);
                    }
                } else { // 마시멜로 이하버전에서는 동적권한 체크를 하지 않는다.
                    doTakeFileAction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setImageTypeSelect(String url) {
        String imageOptionUrl;

        if (!TextUtils.isEmpty(url)) {
            try {
                imageOptionUrl = URLDecoder.decode(url, "UTF-8").replace("app://camera/show/", "");
                LogHelper.e(getClassName(), "popup url = " + imageOptionUrl);

                Object obj = JSONValue.parse(imageOptionUrl);
                Map<String, Object> jsonObject = (Map<String, Object>) obj;

                imageUploadUrl = CUtil.convertToString(jsonObject, "uploadUrl");
                if(jsonObject.containsKey("targetId")) {
                    imageUploadUrl = imageUploadUrl + "&targetId=" + CUtil.convertToString(jsonObject, "targetId");
                    targetId = CUtil.convertToString(jsonObject, "targetId");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogHelper.e(getClassName(), "imageUploadUrl = " + imageUploadUrl);

        // List index 0 is the album and index 1 is the camera. The click handler checks only for
        // 0, so any other index takes the camera branch.
        String[] items = new String[2];
        items[0] = getString(R.string.popup_item_01);
        items[1] = getString(R.string.popup_item_02);

        SimpleAlertDialog.showList(this, R.string.popup_title, items, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                if (whichButton == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //마시맬로 이상에서는 동적권한 체크및, 요청을 한다.
                        if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            doTakeAlbumAction();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_GRANTED_ALBUM);
                        }
                    } else { // 마시멜로 이하버전에서는 동적권한 체크를 하지 않는다.
                        doTakeAlbumAction();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //마시맬로 이상에서는 동적권한 체크및, 요청을 한다.
                        if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            doTakePhotoAction();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_GRANTED_CAMERA);
                        }
                    } else { // 마시멜로 이하버전에서는 동적권한 체크를 하지 않는다.
                        doTakePhotoAction();
                    }
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void doTakeFileAction() {

        LogHelper.e(getClassName(), "mimeType = " + mimeType);

        final String mime_JPEG = "image/jpeg";
        final String mime_PDF = "application/pdf";


        // The result comes back to onActivityResult under PICK_FROM_FILE as a content URI.
        // FilePickUtils turns it into a path there.
        String [] mimetypes = {mime_JPEG , mime_PDF};


        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Intent.createChooser(intent, "Select File");


        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("*/*");
        pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        startActivityForResult(pickIntent, PICK_FROM_FILE);

    }

    /**
     * ACTION_PICK on the image content type returns a MediaStore URI. getImageFile later resolves
     * that URI to a file path.
     */
    private void doTakeAlbumAction() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    /**
     * The camera app writes the photo to a new timestamped file in the external storage root. That
     * file is shared through a FileProvider URI, and its authority must match the provider
     * declared as "<package>.GenericFileProvider".
     */
    private void doTakePhotoAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File f = new File(Environment.getExternalStorageDirectory(), "tmp_capture_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg");

        Uri newUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".GenericFileProvider", f);

        // The path is stored before the camera starts because the result intent does not carry it
        // and the activity may be recreated meanwhile. PICK_FROM_CAMERA reads it back from
        // preferences.
        setImageCapturePath(f.getAbsolutePath());

        // create intent with EXTRA_OUTPUT
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);

        // If no app can handle the capture intent, the exception is only printed. No result
        // arrives, and the stored path points at a file that was never written.
        try {
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the working image path in MobilePreferences rather than in a field, so it survives the
     * activity being recreated while the camera or editor is in front.
     */
    protected void setImageCapturePath(String imageCapturePath) {
        MobilePreferences.putString(MainActivity.this, MobilePreferences.PROPERTY_IMAGE_CAPTURE_PATH, imageCapturePath);
    }

    protected String getImageCapturePath() {
        return MobilePreferences.getString(MainActivity.this, MobilePreferences.PROPERTY_IMAGE_CAPTURE_PATH, null);
    }

    /**
     * Barcode results are checked first because IntentIntegrator returns non-null only for its own
     * request code. Any other result that is not RESULT_OK returns early, and only a cancelled
     * edit deletes the working file on the way out. Successful results are then handled by request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        IntentResult barcodeResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if(barcodeResult != null) {
            if(barcodeResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Scanned: " + barcodeResult.getContents(), Toast.LENGTH_LONG).show();
                // 스캔 결과를 자바스크립트 문자열 리터럴로 안전하게 넘긴다.
                String contents = barcodeResult.getContents().replace("\\", "\\\\").replace("'", "\\'");
                // The escaping keeps the text inside the quoted JavaScript argument. For example,
                // the scan a'b\c is sent as cb('a\'b\\c').
                wvWebView.loadUrl("javascript:" + barcodeCallbackMethodName + "(" + "'" + contents + "'" + ")");
            }

        } else if (resultCode != RESULT_OK) {
            // After a cancelled edit, the working copy is deleted. That is either the camera file
            // or the album copy made under PICK_FROM_ALBUM, never the original gallery image.
            if (requestCode == CROP_FROM_IMAGE && resultCode==Activity.RESULT_CANCELED) {
                //취소 누를시, 사건 파일 삭제, 해야죠.
                LogHelper.e("", "!!!!!!!! edit cancel");
                String imageCapturePath = getImageCapturePath();
                LogHelper.e("aaa", "imageCapturePath = " + imageCapturePath);

                if (imageCapturePath != null) {
                    File f = new File(imageCapturePath);

                    if (f.exists()) {
                        f.delete();
                    }
                }
            }

            return;
        }

        String imageCapturePath;
        File imageFile;

        switch (requestCode) {
            // The working image is removed first, and then the editor's extras are read. The page
            // is updated only when "success", "message" and "result" are all present, and "result"
            // is loaded as a URL, for example a javascript: callback.
            case CROP_FROM_IMAGE: {
                if(isRemoveCroppingImage) {
                    imageCapturePath = getImageCapturePath();
                    LogHelper.e("aaa", "imageCapturePath = " + imageCapturePath);

                    if (imageCapturePath != null) {
                        File f = new File(imageCapturePath);

                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }

                Bundle bundle = data.getExtras();

                if(bundle.containsKey("success") && bundle.containsKey("message") && bundle.containsKey("result")) {
                    String message = CUtil.convertToString(bundle.getCharSequence("message"));
                    String result = CUtil.convertToString(bundle.getCharSequence("result"));

                    LogHelper.e(getClassName(), "###### photo edit end ######  message = " + message);
                    LogHelper.e(getClassName(), "###### photo edit end ######  result = " + result);

                    if(wvWebView != null) {
                        wvWebView.loadUrl(result);
                    }
                }
                break;
            }
            // The picked image is copied into a new tmp file and the editor works on that copy.
            // Since CROP_FROM_IMAGE deletes the path stored in preferences, the user's original
            // gallery file is never deleted.
            case PICK_FROM_ALBUM: {
                // After selecting image from album, start cropping the image.

                Uri originUri = data.getData();

                imageFile = getImageFile(originUri);

                if(imageFile == null) {
                    showToast(getString(R.string.photo_img_path_err));

                } else {
                    Uri newUri = createSaveCropFile();
                    String newPath = newUri.getPath();

                    File originFile = new File(newPath);

                    // If the copy fails, the partial destination is deleted and the switch exits
                    // before the path is stored, so no later cleanup points at it.
                    if(!copyFile(imageFile , originFile)) {
                        originFile.delete();
                        showToast(getString(R.string.msg_fail_save));
                        break;
                    }

                    setImageCapturePath(newPath);

                    startEditImageActivity(newPath);
                }

                break;
            }
            // Reads the path saved by doTakePhotoAction. If it is missing, startEditImageActivity
            // shows a toast instead of opening the editor.
            case PICK_FROM_CAMERA: {
                // After selecting image from camera, start cropping the image.
                imageCapturePath = getImageCapturePath();

                startEditImageActivity(imageCapturePath);
                break;
            }
            // The content URI is resolved to a file path. A null path, for example from a provider
            // FilePickUtils cannot map, gives a toast and no upload.
            case PICK_FROM_FILE:{
                LogHelper.v(getClassName(), "PICK_FROM_FILE data : "+ data.getData());
                String filePath = FilePickUtils.getSmartFilePath(this, data.getData());

                LogHelper.v(getClassName(), "PICK_FROM_FILE path : "+ filePath);

                if(filePath == null) {
                    showToast(getString(R.string.photo_img_path_err));
                }else{
                    fileUpload(filePath);
                }
                break;
            }
        }
    }
    private void fileUpload(final String path){
        File f = new File(path);
        String fileName = f.getName();
        // If encoding fails, the raw file name set just above is used.
        try {
            fileName = URLEncoder.encode(f.getName(), "utf-8");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        fileUploadUrl = fileUploadUrl + "&size=" + f.length() + "&fileName=" + fileName;
        path.substring(path.lastIndexOf("/")+1);

        FileUploader mFileUploader = new FileUploader();
        mFileUploader.setUrl(fileUploadUrl);
        // onStart shows the spinner through showDialog. onFinish dismisses it and calls
        // removeDialog, so the next upload builds a new ProgressDialog in onCreateDialog.
        mFileUploader.setListener(new FileUploader.FileUploaderListener() {
            @Override
            public void onStart() {
                showDialog( DEFAULT_PROGRESS_BAR );
            }
            @Override
            public void onFinish(boolean isSuccess,String errmessage,String result) {
                if(dlgProgress != null)
                {
                    dlgProgress.dismiss();
                    removeDialog(DEFAULT_PROGRESS_BAR);
                }
                if(isSuccess) {
                    //웹 호출
                    LogHelper.v(getClassName(), "file Upload result : " + result );
                    // 응답을 자바스크립트 문자열 리터럴로 안전하게 넘긴다.
                    result = JSONValue.toJSONString(result.trim()).replace("%", "\\u0025");
                    String callJS = "javascript:" + fileCallbackMethodName  + "(" + result + ")";
                    LogHelper.v(getClassName(), "callJS : " + callJS );
                    wvWebView.loadUrl(callJS);

                } else {

                    // A failed upload that still has a response body is passed to the same page
                    // callback. Only a null body ends in a toast.
                    if(result != null){

                        result = JSONValue.toJSONString(result.trim()).replace("%", "\\u0025");
                        String callJS = "javascript:" + fileCallbackMethodName  + "(" + result + ")";
                        wvWebView.loadUrl(callJS);

                    }else{
                        Toast.makeText(getApplicationContext(), R.string.msg_upload_fail, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mFileUploader.uploadFile(fileUploadUrl, path);
    }

    /**
     * Only DEFAULT_PROGRESS_BAR is built here: a spinner that cannot be cancelled, kept in
     * dlgProgress so the upload listener can dismiss it. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DEFAULT_PROGRESS_BAR:
                // 업로드 진행에 필요한 다이얼로그를 설정해준다.
                dlgProgress = new ProgressDialog(this);
                dlgProgress.setMessage(getString(R.string.msg_upload_ing));
                dlgProgress.setIndeterminate(true);
                dlgProgress.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                dlgProgress.setCancelable(false);
                dialog = dlgProgress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Passes the image path, the current imageUploadUrl and targetId to the editor. Its result
     * comes back under CROP_FROM_IMAGE, where the extras are turned into a page load.
     */
    private void startEditImageActivity(String imagePath) {
        if(imagePath == null) {
            showToast(getString(R.string.msg_not_found_image_capture_path));

        } else {
            Intent intent = new Intent(MainActivity.this, ImageEditActivity.class);
            intent.putExtra("image-path", imagePath);
            intent.putExtra(IMAGE_UPLOAD_URL, imageUploadUrl);
            intent.putExtra(TARGET_ID, targetId);
            startActivityForResult(intent, CROP_FROM_IMAGE);
        }
    }

    /**
     * Only builds a file URI in the external storage root. The file itself is created when
     * copyToFile opens it for writing.
     */
    private Uri createSaveCropFile() {
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
        return uri;
    }

    /**
     * Queries the DATA column sorted by DATE_MODIFIED descending and takes the first row. With a
     * null URI, the query runs over all external images, so the most recently modified image is
     * used. An empty result or a null path gives null.
     */
    private File getImageFile(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };

        LogHelper.e("", "사진 uri = " + uri);

        if(uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor mCursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        if(mCursor == null || mCursor.getCount() < 1) {
            if (mCursor != null) {
                mCursor.close();
            }
            return null; // no cursor or no record
        }

        int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        mCursor.moveToFirst();

        String path = mCursor.getString(column_index);
        LogHelper.e("", "path = " + path);

        if (mCursor !=null ) {
            mCursor.close();
            mCursor = null;
        }

        if(path == null) {
            return null;
        } else {
            return new File(path);
        }
    }

    /**
     * Returns false if the source cannot be opened or the copy fails. The input stream is closed
     * in the finally block even when copyToFile fails.
     */
    public static boolean copyFile(File src, File dst) {
        boolean result;
        try {
            InputStream in = new FileInputStream(src);

            try {
                result = copyToFile(in, dst);
            } finally {
                if(in != null) {
                    in.close();
                }
            }
        } catch(IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 at the end of the stream. Any IOException
     * is swallowed and reported as false, which can leave a partial destination file for the
     * caller to delete.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean result = false;
        try {
            OutputStream out = new FileOutputStream(destFile);

            try {
                byte[] buffer = new byte[4096];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                if(out != null) {
                    out.close();
                }
            }

            result = true;

        } catch(IOException e) {

        }

        return result;
    }


    private class CallWebViewClient extends WebViewClient {
        /**
         * Set in onPageStarted to the URL now loading. The tel: branch compares against it.
         */
        private String visitURL = "";

        /**
         * Returning true tells the WebView that the app has handled the URL. Returning false, in
         * some catch blocks, lets the WebView try to load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogHelper.e(getClassName(), "shouldOverrideUrlLoading = " + url);

            if (url.startsWith("mailto:")) {

                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    view.getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;

            } else if (url.startsWith("tel:")) {
                String number = url.substring(4);

                // 같은 전화번호로 다시 전화걸기 막아야함
                if (visitURL.contains(number)) {
                    return true;

                } else {

                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        view.getContext().startActivity(intent);

                        return true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                }

            } else if (url.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            } else if (url.contains("kakaolink://") || url.contains("storylink://")) {
                // Deep links found anywhere in the URL are passed to an app through ACTION_VIEW.
                // If no app can take them, false is returned so the WebView gets the URL back.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
			else if (url.contains("http://market.android.com") || url.contains("vguard") || url.contains("smshinhanansimclick://")
					|| url.contains("smshinhancardusim://") || url.contains("smhyundaiansimclick://") || url.contains("market://")
					|| url.contains("v3mobile") || url.endsWith(".apk")
					|| url.endsWith("ansimclick")
                    || url.contains("shinhan-sr-ansimclick://")
                    || url.contains("http://m.ahnlab.com/kr/site/download") || url.contains("visasktsecurity://")
                    || url.contains("droidxantivirus") || url.contains("hanaansim") || url.contains("lottesmartpay://")) {
				// A fixed set of substrings and suffixes, including store links, ".apk" downloads
				// and several custom schemes, is opened by whatever app resolves ACTION_VIEW. If
				// none does, false is returned.
				try {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

            else if(url.contains("/playlist.m3u8")){
                	try {
                		Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/*");
                		view.getContext().startActivity(intent);
                	} catch(Exception e) {
                		e.printStackTrace();
                		return false;
                	}
                	return true;
            }

            else if (url.contains("ispmobile:")) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);

                } catch (Exception e) {
                    // If no app handles the link, the fixed market URI is opened instead. This
                    // fallback call has no try block of its own.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")));
                }

                return true;

            } else if (url.toLowerCase().contains("rtsp://")) {
                    // rtsp links are matched without regard to case and handed to an external
                    // player.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;

            } else if (url.startsWith("app://")) {
                if (url.startsWith("app://camera")) {
                    setImageTypeSelect(url);

                } else if (url.startsWith("app://device")) {
                    String param = "";
                    LogHelper.v(getClassName(), "app:// device : "+ url);
                    int startPos = url.indexOf("?");
                    if(startPos != 0) {
                        String[] args = url.substring(startPos + 1).split("&");
                        for (String a : args) {
                            param = a;
                            String[] temp = param.split("=");
                            if(temp[0].equals("userId")){
                                userId = temp[1];
                            }
                        }
                    }

                    requestPushKey(false);

                } else if(url.startsWith("app://barcode/show/")) {
                    // The callback name is stored before the scan starts, because onActivityResult
                    // needs it once the scanner returns. The integrator locks the orientation and
                    // turns off the beep.
                    try {
                        String popupUrl = URLDecoder.decode(url, "UTF-8").replace("app://barcode/show/", "");

                        Object obj = JSONValue.parse(popupUrl);
                        Map<String, Object> jsonObject = (Map<String, Object>)obj;

                        barcodeCallbackMethodName = (String)jsonObject.get("callback");

                        IntentIntegrator integrator = new IntentIntegrator(mActivity);
                        integrator.setOrientationLocked(true);
                        integrator.setBeepEnabled(false);
                        integrator.initiateScan();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if(url.startsWith("app://file/show")) {
                    setFileTypeSelect(url);

                } else if(url.startsWith("app://window.open/")) {

                    String urlPath = url.replace("app://window.open/", "");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
                    startActivity(browserIntent);
                }

                return true;
            }
            else if (url.equals("about:blank")) {
                // about:blank is swallowed here, so the later check for about:blank in the http
                // branch never sees it.
                return true;
            }
            else if (url.toLowerCase().startsWith("http://")
                    || url.toLowerCase().startsWith("https://")
                    || url.toLowerCase().equals("about:blank")
                    || url.startsWith("javascript:")) {

                // Web and javascript: URLs are reloaded through loadUrl, not left to the WebView's
                // own navigation. That route also checks the WebView for null.
                setWebViewLoadUrl(url);

                return true;
            }

            // Any other scheme goes to an external app. If that fails, the exception is ignored
            // and the URL is still reported as handled.
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {

            }

            return true;
        }

        /**
         * Shows a reset progress bar and records the page URL for the tel: check before the
         * superclass runs.
         */
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {

            setWebViewProgressBar(true);

            visitURL = url;

            super.onPageStarted(view, url, facIcon);
        }

        /**
         * Hides the bar and updates the forward button on every page. After the home button was
         * used, it also clears the cache, history and form data and then resets the flag, so only
         * one load is affected.
         */
        public void onPageFinished(WebView view, String url) {

            setWebViewProgressBar(false);
            setNextBtnStatus();
            LogHelper.e("", "webview pageFinish");

            super.onPageFinished(view, url);

            if(isClearHistory) {
                if(view != null) {
                    view.clearCache(true);
                    view.clearHistory();
                    view.clearFormData();
                }
                isClearHistory = false;
            }

        }

        /**
         * A POST page reloaded through history is always sent again, without asking the user.
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            resend.sendToTarget();
        }

        /**
         * Shows a dialog whose two buttons both call handler.cancel(), so the page load with the
         * certificate error is stopped whichever button is pressed.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            // ssl 구분 에러를 팝업으로 띄어준다.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String _alertmsg = "error ssl cert invalid";

            builder.setMessage(_alertmsg);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // 인증서 오류가 있는 페이지는 열지 않는다.
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sends the push token only when it has never been sent, or when the stored login user differs
     * from userId. Example: stored "" and userId "u1" do not match, so the token is sent. Nothing
     * is sent until a token has been saved under GCM_TOKEN.
     */
    private void requestPushKey(boolean isSelect){
        boolean sentTokenToServer = MobilePreferences.getBoolean(mActivity, MobilePreferences.SENT_TOKEN_TO_SERVER,false);
        String savedUserId = MobilePreferences.getString(mActivity, MobilePreferences.LOGIN_USER_ID,"");

        LogHelper.v(getClassName(), "savedUserId : " + savedUserId + " sentTokenToServer :" + sentTokenToServer );

        if(!sentTokenToServer || !savedUserId.equals(userId)) {

            final String gcmToken = MobilePreferences.getString(mActivity, MobilePreferences.GCM_TOKEN, null);
            if (gcmToken != null) {
                // The order of the parameters, isSelect then userId then token, is the order
                // PushKeyTask receives them.
                Object[] params = new Object[3];
                params[0] = isSelect;
                params[1] = userId;
                params[2] = gcmToken;

                stopTask(mActionTask);
                mActionTask = new PushKeyTask(mActivity, mTaskListener, params);
                mActionTask.execute();
            }
        }

    }

    /**
     * <pre>
     * 프리로드 설정을 가져옴
     * </pre>
     */
    public void onStartTask(int taskId, Object... params) {
        if(isDeviceCheck()) {
            stopTask(mActionTask);
            mActionTask = new PreLoadTask(this, mTaskListener, params);
            mActionTask.execute();
        }
    }

    //task 결과를 받는 리스너 콜백
    private OnTaskListener mTaskListener = new OnTaskListener() {

        /** Task 시작 시 */
        @Override
        public void onReady(AbstractTask task) {

        };

        /** 네트워크 오류 */
        @Override
        public void onNetworkError(Context context, AbstractTask task) {

        };

        /**
         * <pre>
         * Task 완료 시 처리.
         * </pre>
         */
        @Override
        public void onFinish(AbstractTask task, Object result, boolean isRefresh, Object... params) {
            // A non-null preload result leads to loading the now available home URL. A null result
            // opens the retry dialog. For PushKeyTask, a non-null result stores the sent flag and
            // the user id, so later calls for the same user skip the request.
            if (task instanceof PreLoadTask) {

                if(result != null) {
                    Map<String, String> resultData = (Map<String, String>)result;

                    if(resultData != null) {
                        setWebViewLoadUrl(getConstApp().getHomeUrl());
                    }
                } else {
                    failPreLoadDialog();
                }

            } else if(task instanceof PushKeyTask) {
                LogHelper.v(getClassName(), "onFinish PushKeyTask : " + result);
                if(result != null){
                    MobilePreferences.putBoolean(mActivity, MobilePreferences.SENT_TOKEN_TO_SERVER, true);
                    MobilePreferences.putString(mActivity, MobilePreferences.LOGIN_USER_ID, userId);
                }
            }

        }

        /** 작업 취소 시 */
        @Override
        public void onCanceled(AbstractTask task) {

        };
    };

    /**
     * <pre>
     * 실패다이얼로그 표시
     * </pre>
     */
    private void failPreLoadDialog() {
        // Retry runs the preload again through onStartTask. Exit, or dismissing the dialog,
        // finishes the activity, since there is no home page to show without the preload.
        SimpleAlertDialog.show(this, R.string.alert, R.string.txt_fail_preload_data, R.string.txt_data_reload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                onStartTask(-1, "");
            }
        }, R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

}
