/*
 * Runs the whole game screen: a menu, three choices (the second and third locked until a rewarded
 * video is watched), two photo slots each with a male or female pick, and a random 0 to 100
 * percent result that can be shared or saved as an image. Taps arrive in onClick, which shows and
 * hides layout groups and sends photo picking and saving through a permission check that ends in
 * resultRequest. The field choose is shared: it marks which photo slot an incoming picture fills
 * and which lock onOpenLock opens. Starting, choosing and backButton each count toward the
 * interstitial that showAd shows on every second call.
 */
package com.privinia.lovescanner;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements UnityAd.UnityAdCallback {
    private static final String TAG = MainActivity.class.getSimpleName();
    private GAdv adv;
    private SFun sFun;
    private Share shareAll;
    private UnityAd unityAd;
    private int countGames = 0;
    public static MainActivity instance = null;
    /**
     * Returns the activity stored near the end of onCreate; null before that.
     */
    final public static MainActivity GetInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Init super
        super.onCreate(savedInstanceState);

        // Init main screen
        setContentView(R.layout.activity_main);
        // Init Ads
        adv = new GAdv(this);
        // Init functions
        sFun = new SFun(this);
        // Init Share plugin
        shareAll = new Share(this);
        // Init rewarded video, which unlocks choices 2 and 3
        unityAd = new UnityAd(this);
        // Registers this activity so onOpenLock fires after a full rewarded video; checkLock then
        // shows or hides each lock from the stored values.
        unityAd.setCallback(this);
        checkLock();
        instance = this;

        // Set sizes
        setSizes();

        // Scales about the view's centre from 1x to 1.2x over 300 ms; fillAfter keeps a picked
        // gender icon enlarged until sa_out or clearAnimation undoes it.
        sa_in = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa_in.setDuration(300);
        sa_in.setFillAfter(true);
        sa_out = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa_out.setDuration(300);
        sa_out.setFillAfter(true);
    };
    /**
     * For choices 2 and 3, finds the view named choose2_lock or choose3_lock and shows it while
     * sFun.getVar returns an empty string for the key choose2 or choose3; onOpenLock writes "1"
     * under that key, which hides it.
     */
    private void checkLock() {
        for (int i=2;i<=3;i++) {
            int lockId = getResources().getIdentifier("choose" + String.valueOf(i) + "_lock", "id", getPackageName());
            if (sFun.getVar("choose" + String.valueOf(i)).equals("")) {
                findViewById(lockId).setVisibility(View.VISIBLE);
            } else {
                findViewById(lockId).setVisibility(View.INVISIBLE);
            }
        }
    }

    private int choose = 0;
    private boolean sex1 = false;
    private boolean sex2 = false;
    private int displayH;
    private int displayW;
    private void setSizes() {
        // set display sizes
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;
        // The share area is made square, both sides 90% of the screen width; for example a 1080
        // pixel wide screen gives 972 by 972.
        findViewById(R.id.share_layout).getLayoutParams().width = (int) (displayW * .90);
        findViewById(R.id.share_layout).getLayoutParams().height = (int) (displayW * .90);
    }
    private void setChoose(int ch) {
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        // Resources are found by name built from ch; for example ch 2 loads drawable light_02 into
        // the view lovescanner_light2, so ch must match resources with these names.
        int shokId = getResources().getIdentifier("shok_0" + String.valueOf(ch), "drawable", getPackageName());
        int lightDrawableId = getResources().getIdentifier("light_0" + String.valueOf(ch), "drawable", getPackageName());
        int lightViewId = getResources().getIdentifier("lovescanner_light" + String.valueOf(ch), "id", getPackageName());
        ((ImageView)findViewById(lightViewId)).setImageDrawable(ContextCompat.getDrawable(this, lightDrawableId));
        showAd();
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeatb:
                backButton();
                break;
            case R.id.shareb:
                // The drawing cache is copied with createBitmap before being turned off, since
                // disabling the cache discards the cached bitmap.
                findViewById(R.id.share_layout).setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(findViewById(R.id.share_layout).getDrawingCache());
                findViewById(R.id.share_layout).setDrawingCacheEnabled(false);

                // The result is passed with a percent sign into the iplay format; for example 73
                // becomes "73%".
                String sharerText = String.format(getString(R.string.iplay), String.valueOf(percentage) + "%") + " " + getString(R.string.inapp) + " " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + getString(R.string.share_link);
                shareAll.shareButtons(bm, sharerText);
                break;
            case R.id.saveb:
                // requestPermission returns true only if the permission is already held; otherwise
                // the system dialog answers in onRequestPermissionsResult, which also calls
                // resultRequest, so both paths reach the same save.
                if (requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE)) {
                    resultRequest(REQUEST_WRITE);
                }
                break;
            case R.id.choose1:
                setChoose(1);
                break;
            case R.id.choose2:
                setChoose(2);
                break;
            case R.id.choose3:
                setChoose(3);
                break;
            case R.id.choose2_lock:
                // onOpenLock unlocks the choice that choose holds once the video is watched.
                choose = 2;
                unityAd.show();
                break;
            case R.id.choose3_lock:
                choose = 3;
                unityAd.show();
                break;
            case R.id.back:
                findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.photo1_l:
                choose = 1;
                // choose records the slot that onActivityResult will fill with the picked picture.
                if (requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ)) {
                    resultRequest(REQUEST_READ);
                }
                break;
            case R.id.photo2_l:
                choose = 2;
                if (requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ)) {
                    resultRequest(REQUEST_READ);
                }
                break;


            case R.id.photo1_male:
                // Picking either gender after one was already picked in this slot shrinks the
                // other icon back with sa_out; the flag only records that a pick exists, not which
                // one.
                if (sex1) {
                    findViewById(R.id.photo1_female).startAnimation(sa_out);
                }
                sex1 = true;
                v.startAnimation(sa_in);
                checkNext();
                break;
            case R.id.photo1_female:
                if (sex1) {
                    findViewById(R.id.photo1_male).startAnimation(sa_out);
                }
                sex1 = true;
                v.startAnimation(sa_in);
                checkNext();
                break;
            case R.id.photo2_male:
                if (sex2) {
                    findViewById(R.id.photo2_female).startAnimation(sa_out);
                }
                sex2 = true;
                v.startAnimation(sa_in);
                checkNext();
                break;
            case R.id.photo2_female:
                if (sex2) {
                    findViewById(R.id.photo2_male).startAnimation(sa_out);
                }
                sex2 = true;
                v.startAnimation(sa_in);
                checkNext();
                break;
            case R.id.next:
                findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);

                // generate
                percentage = new Random().nextInt(101);
                ((TextView)findViewById(R.id.share_text)).setText(String.valueOf(percentage) + "%");

                break;
            case R.id.popup_close:
                findViewById(R.id.popup).setVisibility(View.INVISIBLE);
                break;
            case R.id.popup_ok:
                findViewById(R.id.popup).setVisibility(View.INVISIBLE);
                break;
            case R.id.button1_start:
                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                showAd();
                break;
            case R.id.button2_more:
                // Tries the store app link first and falls back to the web address when no app can
                // handle it.
                try {
                    startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Studio")));
                }
                break;
            default:
                break;
        }
    }

    private void checkNext() {
        // The next button appears only when both slots have a gender pick and a visible photo; it
        // is hidden again only in backButton.
        if (sex1 && sex2 && findViewById(R.id.photo1).getVisibility() == View.VISIBLE && findViewById(R.id.photo2).getVisibility() == View.VISIBLE) {
            findViewById(R.id.next).setVisibility(View.VISIBLE);
        }
    }

    public void showAd() {
        // countGames starts at 0 and the interstitial shows when it is odd before incrementing, so
        // the first call shows nothing, the second shows, the third not, and so on.
        if (countGames % 2 != 0) {
            adv.showAD(0);
        }
        countGames++;
    }
    private int percentage = 0;
    private ScaleAnimation sa_in;
    private ScaleAnimation sa_out;
    /**
     * Returns every game view and field to the starting state, including choose and both images,
     * then counts as one more showAd call.
     */
    private void backButton() {
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.popup).setVisibility(View.INVISIBLE);
        findViewById(R.id.photo1_male).clearAnimation();
        findViewById(R.id.photo1_female).clearAnimation();
        findViewById(R.id.photo2_male).clearAnimation();
        findViewById(R.id.photo2_female).clearAnimation();
        findViewById(R.id.next).setVisibility(View.INVISIBLE);
        sex1 = false;
        sex2 = false;
        findViewById(R.id.photo1).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.photo1)).setImageResource(0);
        findViewById(R.id.photo2).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.photo2)).setImageResource(0);
        choose = 0;
        selectedImage = null;
        uploadedImage = null;
        selectedImage2 = null;
        uploadedImage2 = null;
        showAd();
    }

    /**
     * Open image Intent
     * */
    private Uri selectedImage = null;
    private Uri selectedImage2 = null;
    /**
     * Offers the gallery picker with the camera as an extra option in one chooser; the result
     * comes back to onActivityResult under REQUEST_CAM.
     */
    private void openImageIntent() {
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Chooser of filesystem options.
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.selectimg));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
        startActivityForResult(chooserIntent, REQUEST_CAM);
    }
    /**
     * To handle when an image is selected from the image picker
     * */
    private Bitmap uploadedImage = null;
    private Bitmap uploadedImage2 = null;
    private final int REQUEST_CAM = 8;
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_WRITE = 2;
    private final int REQUEST_READ = 3;
    private final int REQUEST_RECORD = 4;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the current pictures stay.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAM:

                    // A picked image comes as a Uri, a camera shot as a thumbnail Bitmap
                    if (data.getData() != null) {
                        // A choose other than 1 or 2 stores nothing, so only the photo1_l and
                        // photo2_l paths fill a slot.
                        if (choose == 1) {
                            selectedImage = data.getData();
                        } else if (choose == 2) {
                            selectedImage2 = data.getData();
                        }
                        setImage();
                    } else {
                        if (choose == 1) {
                            uploadedImage = (Bitmap) data.getExtras().get("data");
                        } else if (choose == 2) {
                            uploadedImage2 = (Bitmap) data.getExtras().get("data");
                        }
                        checkPhoto();
                    }

                    break;
            }
            // Runs after every OK result so next can appear once the second photo is in.
            checkNext();
        }
    }

    /**
     * For each slot holding a Uri, resolves a file path through sFun, decodes a bitmap sampled
     * toward the screen size and rotates it by the photo's orientation; a slot with only a camera
     * bitmap is just displayed. onResume also calls this, so Uris restored after recreation are
     * decoded again.
     */
    private void setImage() {
        if (selectedImage != null) {
            findViewById(R.id.menu).setVisibility(View.INVISIBLE);
            String picturePath = sFun.getPath(this, selectedImage);
            int orientation = sFun.getCameraPhotoOrientation(this, selectedImage, picturePath);
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            uploadedImage = sFun.decodeSampledBitmapFromUri(picturePath, displayW, displayH);
            if (uploadedImage != null) {
                // The filter flag smooths the rotated copy; a null decode skips rotation and
                // checkPhoto then leaves that slot hidden.
                uploadedImage = Bitmap.createBitmap(uploadedImage, 0, 0, uploadedImage.getWidth(), uploadedImage.getHeight(), matrix, true);
            }
            checkPhoto();
        } else if (uploadedImage != null) {
            checkPhoto();
        }
        if (selectedImage2 != null) {
            findViewById(R.id.menu).setVisibility(View.INVISIBLE);
            String picturePath = sFun.getPath(this, selectedImage2);
            int orientation = sFun.getCameraPhotoOrientation(this, selectedImage2, picturePath);
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            uploadedImage2 = sFun.decodeSampledBitmapFromUri(picturePath, displayW, displayH);
            if (uploadedImage2 != null) {
                uploadedImage2 = Bitmap.createBitmap(uploadedImage2, 0, 0, uploadedImage2.getWidth(), uploadedImage2.getHeight(), matrix, true);
            }
            checkPhoto();
        } else if (uploadedImage2 != null) {
            checkPhoto();
        }
    }

    /**
     * Puts each non-null image into both the game view and its copy in the share layout, so a
     * shared or saved snapshot holds the same pictures.
     */
    private void checkPhoto() {
        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        if (uploadedImage != null) {
            findViewById(R.id.photo1).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.photo1)).setImageBitmap(uploadedImage);
            ((ImageView) findViewById(R.id.photo1_share)).setImageBitmap(uploadedImage);
        }
        if (uploadedImage2 != null) {
            findViewById(R.id.photo2).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.photo2)).setImageBitmap(uploadedImage2);
            ((ImageView) findViewById(R.id.photo2_share)).setImageBitmap(uploadedImage2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("choose", choose);
        // String.valueOf writes "null" for a missing Uri, which onRestoreInstanceState maps back;
        // only the Uris are saved, not the bitmaps.
        outState.putString("image", String.valueOf(selectedImage));
        outState.putString("image2", String.valueOf(selectedImage2));
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        choose = savedInstanceState.getInt("choose");
        // "null" is what a missing image was saved as
        String image = savedInstanceState.getString("image");
        String image2 = savedInstanceState.getString("image2");
        selectedImage = "null".equals(image) ? null : Uri.parse(image);
        selectedImage2 = "null".equals(image2) ? null : Uri.parse(image2);
    }
    @Override
    public void onResume() {
        super.onResume();
        unityAd.onResume();
        // After a restore this redraws the photos from the saved Uris.
        setImage();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();

    };

    @Override
    public void onBackPressed() {
        // An invisible menu means a game is under way, so back resets to the menu instead of
        // closing the activity.
        if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            backButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onOpenLock() {
        // Stores "1" under choose2 or choose3, taken from the choose set by the lock button, which
        // checkLock then reads as unlocked.
        sFun.setVar("choose" + String.valueOf(choose), "1");
        checkLock();
    }

    private boolean requestPermission(String[] permission, int requestCode) {
        // Request Permission
        boolean isPermissionGranted = false;
        // Only the first permission in the array is checked; when it is missing a request starts,
        // false is returned and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED) {
            // Here we have permission to proceed
            isPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
        return isPermissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_WRITE:
            case REQUEST_READ:
            case REQUEST_RECORD:
                // An empty grantResults, which the system gives when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resultRequest(requestCode);
                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void resultRequest(int requestCode) {
        // Does the work a permission guarded: REQUEST_WRITE snapshots the share layout and passes
        // it to shareAll.shareSave, REQUEST_READ opens the picker, and the other codes do nothing.
        switch(requestCode) {
            case REQUEST_WRITE:
                findViewById(R.id.share_layout).setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(findViewById(R.id.share_layout).getDrawingCache());
                findViewById(R.id.share_layout).setDrawingCacheEnabled(false);

                shareAll.shareSave(bm);
                break;
            case REQUEST_READ:
                openImageIntent();
                break;
            default:
                break;
        }
    }


}
