/*
 * Drives MainActivity under Robolectric with clicks, key events and hand-fed activity results,
 * then checks visible views, started intents, toasts and log lines. Each helper click idles the
 * main looper after the tap, so work the tap posted has run before any assertion. pick and
 * pickThumbnail stand in for the user choosing a photo, and playRound chains them up to the result
 * screen that several tests start from. photo writes real JPEGs with a chosen EXIF orientation and
 * is reused by SFunTest. The shown InterstitialAd and UnityAds classes finish their ads at once
 * and log under fixed tags, which the tests count.
 */
package com.privinia.lovescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** One test a feature of the app, driven through MainActivity as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume and attaches its window, so
        // views are laid out and their sizes can be checked.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(MainActivity activity, int id) {
        // performClick returns false when the view has no click listener, so this assert also
        // proves the view is wired.
        assertTrue(activity.findViewById(id).performClick());
        // Without idling, work the click posted to the paused main looper would still be queued
        // when the caller looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a photo slot and hands the chooser's result back, with READ_EXTERNAL_STORAGE held. */
    private static void pick(MainActivity activity, int photoId, int resultCode, Intent data) {
        // With the permission already held, the tap goes straight to the chooser;
        // permissionAnswersOpenChooserOrToast covers the case where it is not held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, photoId);
        // receiveResult finds the request code the activity used for that intent and passes it to
        // onActivityResult, so the test need not know the code.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private static Bitmap pickThumbnail(MainActivity activity, int photoId) {
        // A small bitmap in the "data" extra is the form in which a camera app returns a
        // thumbnail; callers later check that this same object is shown.
        Bitmap thumbnail = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        pick(activity, photoId, MainActivity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        return thumbnail;
    }

    /** Start, two photos, both genders and Next: the result shows. */
    private static MainActivity playRound() {
        MainActivity activity = launch();
        click(activity, R.id.button1_start);
        pickThumbnail(activity, R.id.photo1_l);
        pickThumbnail(activity, R.id.photo2_l);
        click(activity, R.id.photo1_male);
        click(activity, R.id.photo2_female);
        click(activity, R.id.next);
        return activity;
    }

    private static void pressBack(MainActivity activity) {
        // Sends a full down and up pair, as a real key press does, so the activity sees the back
        // key on whichever event it handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsMenuAndPopupFullScreen() {
        MainActivity activity = launch();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("Start", text(activity, R.id.button1_start));
        assertEquals("More apps", text(activity, R.id.button2_more));
        assertTrue(shows(activity, R.id.menu) && shows(activity, R.id.popup));
        assertTrue(shows(activity, R.id.choose2_lock) && shows(activity, R.id.choose3_lock));
        View share = activity.findViewById(R.id.share_layout);
        // The share card must be a square of 90% of the screen width; on a 320-pixel-wide display
        // that is 288 by 288.
        int side = (int) (activity.getResources().getDisplayMetrics().widthPixels * .90);
        assertEquals(side, share.getWidth());
        assertEquals(side, share.getHeight());
    }

    @Test
    public void popupCloseAndOkHideIt() {
        MainActivity activity = launch();
        click(activity, R.id.popup_close);
        assertFalse(shows(activity, R.id.popup));
        // Close has already hidden the popup, so it is shown again by hand to give OK something to
        // hide.
        activity.findViewById(R.id.popup).setVisibility(View.VISIBLE);
        click(activity, R.id.popup_ok);
        assertFalse(shows(activity, R.id.popup));
    }

    @Test
    public void startHidesMenu() {
        MainActivity activity = launch();
        click(activity, R.id.button1_start);
        assertFalse(shows(activity, R.id.menu));
        assertTrue(shows(activity, R.id.choose_layout));
    }

    @Test
    public void moreAppsOpensStoreOrWebPage() {
        MainActivity activity = launch();
        click(activity, R.id.button2_more);
        // By default the shadow starts any intent unchecked, so the first tap records the store
        // link.
        assertEquals("market://search?q=pub:Example+Studio", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Studio"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // From here, starting an intent that nothing resolves throws. Only the web intent is
        // registered, so the second tap passes only if the app falls back from the store link to
        // the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.id.button2_more);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void genderPicksGrowOneIconAndShowNext() {
        MainActivity activity = launch();
        click(activity, R.id.button1_start);
        pickThumbnail(activity, R.id.photo1_l);
        pickThumbnail(activity, R.id.photo2_l);
        click(activity, R.id.photo1_male);
        Animation grow = activity.findViewById(R.id.photo1_male).getAnimation();
        click(activity, R.id.photo1_female);
        // The grow animation moves from the male icon to the female one, so only the last choice
        // is enlarged.
        assertSame(grow, activity.findViewById(R.id.photo1_female).getAnimation());
        assertNotSame(grow, activity.findViewById(R.id.photo1_male).getAnimation());
        // Next stays hidden while only photo 1 has a gender and appears once photo 2 has one.
        assertFalse(shows(activity, R.id.next));
        click(activity, R.id.photo2_male);
        assertTrue(shows(activity, R.id.next));
    }

    @Test
    public void nextShowsPercentage() {
        MainActivity activity = playRound();
        assertFalse(shows(activity, R.id.choose_layout));
        String result = text(activity, R.id.share_text);
        assertTrue(result, result.matches("\\d+%"));
        // Beyond its shape, the result must be a whole percentage no greater than 100.
        assertTrue(Integer.parseInt(result.replace("%", "")) <= 100);
    }

    @Test
    public void backShowsChooseLayoutAgain() {
        MainActivity activity = playRound();
        click(activity, R.id.back);
        assertTrue(shows(activity, R.id.choose_layout));
    }

    @Test
    public void repeatAndBackKeyReturnToClearedMenu() {
        MainActivity activity = playRound();
        click(activity, R.id.repeatb);
        assertTrue(shows(activity, R.id.menu));
        assertFalse(shows(activity, R.id.photo1) || shows(activity, R.id.photo2) || shows(activity, R.id.next));
        // Repeat must also clear the gender animation, or the next round would start with an icon
        // already enlarged.
        assertNull(activity.findViewById(R.id.photo1_male).getAnimation());

        click(activity, R.id.button1_start);
        pickThumbnail(activity, R.id.photo1_l);
        // The first back press from the choose screen returns to the menu without finishing; only
        // a second press, from the menu, finishes the activity.
        pressBack(activity);
        assertTrue(shows(activity, R.id.menu));
        assertFalse(shows(activity, R.id.photo1) || activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static long interstitialsShown() {
        // InterstitialAd.show logs one "shown" line for each ad that was loaded when it was asked,
        // so the count equals the interstitials seen.
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(item -> item.msg.startsWith("shown")).count();
    }

    @Test
    public void everySecondShowAdShowsInterstitialAndBannerLoads() {
        MainActivity activity = launch();
        // AdView.loadAd sets the text "Ad", so this text proves the banner was loaded during
        // launch.
        assertEquals("Ad", text(activity, R.id.adv_bottom));
        click(activity, R.id.button1_start);
        // Start alone shows nothing, and each later back press adds one, so one interstitial shows
        // for each start and back pair.
        assertEquals(0, interstitialsShown());
        pressBack(activity);
        assertEquals(1, interstitialsShown());
        click(activity, R.id.button1_start);
        pressBack(activity);
        assertEquals(2, interstitialsShown());
    }

    /** A width x height JPEG with the given EXIF orientation, or none for 0. */
    static File photo(int width, int height, int orientation) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        // Removed when the JVM exits, so repeated runs leave no photos behind.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels do not matter, only the size and the EXIF tag.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // 0 is not an EXIF orientation value, so here it means "write no tag"; readers then get
        // their default, and SFun turns that into 0 degrees.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file in place with the new tag.
            exif.saveAttributes();
        }
        return file;
    }

    private static Bitmap shown(MainActivity activity, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Intent picked(File file) {
        // A file Uri makes SFun.getPath return the path directly, with no content resolver lookup.
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void pickedPhotoShowsTurnedThumbnailAsIsAndCancelChangesNothing() throws IOException {
        MainActivity activity = launch();
        click(activity, R.id.button1_start);
        // The EXIF tag asks for a 90-degree turn, so the 40x20 picture must be shown 20 wide and
        // 40 high.
        pick(activity, R.id.photo1_l, MainActivity.RESULT_OK, picked(photo(40, 20, ExifInterface.ORIENTATION_ROTATE_90)));
        assertTrue(shows(activity, R.id.photo1));
        assertEquals(20, shown(activity, R.id.photo1).getWidth());
        assertEquals(40, shown(activity, R.id.photo1).getHeight());
        // The share card must show the same bitmap object, not a second decode.
        assertSame(shown(activity, R.id.photo1), shown(activity, R.id.photo1_share));

        Bitmap thumbnail = pickThumbnail(activity, R.id.photo2_l);
        // A returned thumbnail is shown as the very object received, neither copied nor turned.
        assertSame(thumbnail, shown(activity, R.id.photo2));
        assertSame(thumbnail, shown(activity, R.id.photo2_share));

        // A cancelled pick with no data must leave the previous photo in place.
        pick(activity, R.id.photo2_l, MainActivity.RESULT_CANCELED, null);
        assertSame(thumbnail, shown(activity, R.id.photo2));
    }

    @Test
    public void permissionAnswersOpenChooserOrToast() {
        MainActivity activity = launch();
        click(activity, R.id.photo1_l);
        // The permission dialog, not the chooser, is started
        assertFalse(Intent.ACTION_CHOOSER.equals(shadowOf(activity).getNextStartedActivityForResult().intent.getAction()));
        String[] read = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, read[0]);
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;

        activity.onRequestPermissionsResult(request, read, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result array, as Android delivers for an interrupted request, must be treated
        // like a denial; two toasts show that each answer was handled.
        activity.onRequestPermissionsResult(request, read, new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        // After either refusal, no chooser has been started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Only a grant toasts success and opens the chooser that the blocked tap would have
        // opened.
        activity.onRequestPermissionsResult(request, read, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.selectimg), chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void pickedPhotoShowsAgainAfterRecreation() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.button1_start);
        // Orientation 0 writes no tag, so the photo is not turned and stays 40 wide after
        // recreation.
        pick(controller.get(), R.id.photo1_l, MainActivity.RESULT_OK, picked(photo(40, 20, 0)));
        // recreate tears the activity down and builds a new one from saved state; photo 1 must
        // come back, while the unpicked photo 2 stays hidden.
        MainActivity recreated = controller.recreate().get();
        assertTrue(shows(recreated, R.id.photo1));
        assertEquals(40, shown(recreated, R.id.photo1).getWidth());
        assertFalse(shows(recreated, R.id.photo2));
    }

    private static void assertSnapshot(MainActivity activity, String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        assertNotNull(path, image);
        // A width equal to the share layout's shows that the image was drawn from that view at its
        // laid-out size.
        assertEquals(activity.findViewById(R.id.share_layout).getWidth(), image.getWidth());
    }

    @Test
    public void shareOffersSnapshotAndText() {
        MainActivity activity = playRound();
        click(activity, R.id.shareb);
        // Share.shareButtons wraps the send intent in a chooser, so the send intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Our love is " + text(activity, R.id.share_text) + " in the app Love Scanner #lovescanner "
                + activity.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a file Uri in the external cache, so its path can be decoded directly.
        assertSnapshot(activity, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void saveStoresNewPicturesOnceAllowed() {
        MainActivity activity = playRound();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        click(activity, R.id.saveb);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The first tap only asks for write permission and saves nothing yet.
        assertEquals(0, pictures.list().length);

        // The grant answer must itself save the picture the blocked tap wanted.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer above does not change what the shadow reports as held, so the permission is
        // granted here for the second tap's check to pass.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.saveb);
        File[] saved = pictures.listFiles();
        // Share.shareSave makes a new file name each time, so one save from the grant plus one
        // from the second tap gives two files.
        assertEquals(2, saved.length);
        for (File file : saved) {
            assertSnapshot(activity, file.getPath());
        }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.saved)));
    }

    @Test
    public void chooseShowsItsLight() {
        MainActivity activity = launch();
        click(activity, R.id.button1_start);
        click(activity, R.id.choose1);
        assertFalse(shows(activity, R.id.choose_layout));
        // The pixel checked at (24, 24) ties the shown light to choose1 by its colour.
        assertEquals(0xFFE53935, shown(activity, R.id.lovescanner_light1).getPixel(24, 24));
    }

    @Test
    public void watchedVideoUnlocksForGood() {
        MainActivity activity = launch();
        assertTrue(shows(activity, R.id.choose2_lock));
        // UnityAds.show plays a ready video through to its end without a skip, which must hide the
        // lock.
        click(activity, R.id.choose2_lock);
        assertFalse(shows(activity, R.id.choose2_lock));
        assertTrue(shows(activity, R.id.choose3_lock));

        // A fresh activity must still see choose2 unlocked, so the unlock is stored rather than
        // held in the activity; choose3 stays locked.
        MainActivity restarted = launch();
        assertFalse(shows(restarted, R.id.choose2_lock));
        assertTrue(shows(restarted, R.id.choose3_lock));
    }

    @Test
    public void resumeRebindsVideoToThisActivity() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // UnityAds keeps a single static listener, and launching a second activity can take it
        // over.
        launch();
        first.pause().resume();
        // The unlock reaches the first activity only if its resume pointed the ad listener back at
        // it.
        click(first.get(), R.id.choose2_lock);
        assertFalse(shows(first.get(), R.id.choose2_lock));
    }

    @Test
    public void skippedOrMissingVideoUnlocksNothing() throws ReflectiveOperationException {
        MainActivity activity = launch();
        // The listener field is private, so reflection is used to feed it callbacks directly.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("unityAd");
        field.setAccessible(true);
        UnityAd unityAd = (UnityAd) field.get(activity);
        // As the ad service reports a video the viewer skipped
        unityAd.onShow();
        unityAd.onVideoCompleted("rewardedVideo", true);
        unityAd.onHide();
        assertTrue(shows(activity, R.id.choose2_lock) && shows(activity, R.id.choose3_lock));

        // UnityAds.show clears its ready flag and only init sets it again, so once the choose2 tap
        // has used the video, the choose3 tap finds none and must toast instead.
        click(activity, R.id.choose2_lock);
        click(activity, R.id.choose3_lock);
        assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(activity, R.id.choose3_lock));
    }
}
