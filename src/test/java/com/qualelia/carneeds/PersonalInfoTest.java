/*
 * Robolectric tests for personal info: the my-tab entry, editing gender and birthday in popups,
 * saving online and offline, and the prompt on leaving with unsaved changes. They also cover the
 * city picker with its letter sidebar and city drawer, and setting the avatar from camera or album
 * through crop and upload. Outcomes are checked in two places: the server's account record, read
 * through stored, and the user info JSON cached by CacheTools. Native graphics mode gives bitmaps
 * real pixels, so the avatar colour can be checked and frames can draw the screen. MediaScanner is
 * registered as the MediaStore provider to answer the scan that the camera path requests. The
 * helpers popup, back, answer, rowText, find and click drive the UI the way a user would.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualelia.carneeds.activity.CityListActivity;
import com.qualelia.carneeds.activity.PersonalActivity;
import com.qualelia.carneeds.activity.TabMyActivity;
import com.qualelia.carneeds.util.CacheTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Personal info: the my-tab header, editing and saving, the city picker, the avatar (J11-J13, N10). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoTest extends AppTest {
    /**
     * The application context, used only to read the cached user info through CacheTools.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void editGenderAndBirthdayThenSave() {
        // Login with no arguments uses the account 13800000000, which is also the record that
        // stored reads.
        login();
        TabMyActivity my = start(TabMyActivity.class);
        my.findViewById(R.id.layout_tab_my_personal).performClick();
        PersonalActivity personal = start(PersonalActivity.class, started(my));
        assertEquals("个人设置", text(personal, R.id.tv_actionbar_title));
        assertEquals("13800000000", text(personal, R.id.tv_persional_phonenum));
        assertEquals("男", text(personal, R.id.tv_persional_gender));
        assertEquals("1990-1-1", text(personal, R.id.tv_persional_date));
        assertEquals("昆明市", text(personal, R.id.tv_persional_city));

        // changeGender switches the value to female ("女"); after a save the server stores female
        // as "0", while the untouched male value reads "1".
        changeGender(personal);
        personal.findViewById(R.id.tv_persional_date).performClick();
        // The half-colour layer is the dimmed backdrop shown while a popup is open.
        assertTrue(shown(personal, R.id.layout_persional_halfcolor));
        ((DatePicker) popup().findViewById(R.id.dp_persional_popup_date)).updateDate(1985, 4, 20);
        assertEquals("1985-5-20", text(personal, R.id.tv_persional_date));
        // The first back press only closes the popup and its backdrop; the screen must not finish.
        back(personal);
        assertFalse(shown(personal, R.id.layout_persional_halfcolor));
        assertFalse(personal.isFinishing());

        // no server: the spinner goes, a toast tells it, and the screen stays with the changes
        offline(() -> {
            personal.findViewById(R.id.btn_persional_save).performClick();
            waitFor("save failed", () -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The failed save leaves the spinner hidden and the screen open with the edited values.
        assertFalse(shown(personal, R.id.pb_personal_wait));
        assertFalse(personal.isFinishing());

        // Online, the save finishes the screen; the server record and the cached user info must
        // then agree on sex "0" and the new birthday.
        personal.findViewById(R.id.btn_persional_save).performClick();
        waitFor("save", personal::isFinishing);
        assertEquals("0", stored("sex"));
        assertEquals("1985-5-20", stored("birth"));
        JsonObject cached = json(CacheTools.getUserInfo(app));
        assertEquals("0", cached.get("sex").getAsString());
        assertEquals("1985-5-20", cached.get("birth").getAsString());
    }

    @Test
    public void leavingWithChangesAsksToSave() {
        login();
        PersonalActivity personal = start(PersonalActivity.class);
        // With nothing changed, return closes the screen at once with no dialog.
        personal.findViewById(R.id.btn_actionbar_return).performClick();
        assertTrue("unchanged: closes", personal.isFinishing());

        personal = start(PersonalActivity.class);
        changeGender(personal);
        personal.findViewById(R.id.btn_actionbar_return).performClick();
        // The negative button discards the change: the screen finishes and the server still holds
        // "1".
        answer("个人信息修改是否保存?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(personal.isFinishing());
        assertEquals("1", stored("sex"));

        PersonalActivity again = start(PersonalActivity.class);
        changeGender(again);
        // The back key with a pending change brings up the same question; the positive button
        // saves first, and the screen finishes only after the save.
        back(again);
        answer("个人信息修改是否保存?", DialogInterface.BUTTON_POSITIVE);
        waitFor("save", again::isFinishing);
        assertEquals("0", stored("sex"));
        assertEquals("0", json(CacheTools.getUserInfo(app)).get("sex").getAsString());
    }

    @Test
    public void pickProvinceAndCityOrTheLocatedCity() {
        login();
        PersonalActivity personal = start(PersonalActivity.class);
        personal.findViewById(R.id.tv_persional_city).performClick();
        IntentForResult request = shadowOf(personal).getNextStartedActivityForResult();
        // Request code 119 is also the result code the city list must return.
        assertEquals(119, request.requestCode);
        CityListActivity cities = start(CityListActivity.class, request.intent);
        StickyListHeadersListView provinces = (StickyListHeadersListView) cities.findViewById(R.id.lv_citylist_main);
        // Row 0 is the located city; rowText builds a fresh row from the adapter, so it works
        // before the row is laid out.
        waitFor("located row", () -> "昆明市".equals(rowText(provinces.getWrappedList(), 0, R.id.tv_main_list_item)));

        View bar = cities.findViewById(R.id.widget_citylist_sidebar);
        // The sidebar is split into 27 equal bands ("#" plus 26 letters), and 7.5 bands down is
        // the middle of band 7, "G". For example, a 540 pixel bar gives y = 540 × 7.5 / 27 = 150.
        float y = bar.getHeight() * (7 + 0.5f) / 27;   // "#ABCDEFG": G
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Gives the touch 100 ms on the main looper before the shown letter and the list position
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("G", text(cities, R.id.tv_citylist_show_side));
        // Touching a letter scrolls the province list so that the first province under it, 甘肃省 for
        // "G", is the first visible position, with a visible "G" sticky header.
        int gansu = provinces.getFirstVisiblePosition();
        assertEquals("甘肃省", rowText(provinces.getWrappedList(), gansu, R.id.tv_main_list_item));
        assertTrue("sticky header", shownText(provinces, "G"));

        // find scans every adapter position by rebuilt row text and fails the test if no row
        // matches.
        int yunnan = find(provinces.getWrappedList(), R.id.tv_main_list_item, "云南省");
        click(provinces.getWrappedList(), yunnan);
        // Runs half a second of frames so that the drawer's opening has time to complete before it
        // is checked.
        frames(cities);
        ListView drawer = (ListView) cities.findViewById(R.id.lv_citylist_child);
        assertTrue(((DrawerLayout) cities.findViewById(R.id.dl_citylist)).isDrawerOpen(drawer));
        // Picking a city finishes the picker with result code 119 and cityName in the form
        // "province,city".
        click(drawer, find(drawer, R.id.tv_child_list_item, "大理市"));
        assertTrue(cities.isFinishing());
        assertEquals(119, shadowOf(cities).getResultCode());
        assertEquals("云南省,大理市", shadowOf(cities).getResultIntent().getStringExtra("cityName"));
        // The result is delivered to the personal screen by hand; it shows only the city part.
        shadowOf(personal).receiveResult(request.intent, 119, shadowOf(cities).getResultIntent());
        assertEquals("大理市", text(personal, R.id.tv_persional_city));
        personal.findViewById(R.id.btn_persional_save).performClick();
        waitFor("save", personal::isFinishing);
        // Saving stores province and city as separate fields in the server record.
        assertEquals("云南省", stored("province"));
        assertEquals("大理市", stored("city"));

        // Opening the picker again and tapping the located row returns that city together with its
        // province.
        CityListActivity located = start(CityListActivity.class, request.intent);
        ListView row0 = ((StickyListHeadersListView) located.findViewById(R.id.lv_citylist_main)).getWrappedList();
        waitFor("located row", () -> "昆明市".equals(rowText(row0, 0, R.id.tv_main_list_item)));
        click(row0, 0);
        assertEquals("云南省,昆明市", shadowOf(located).getResultIntent().getStringExtra("cityName"));
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedUploadedAndShown() throws Exception {
        login();
        // Registers MediaScanner under the MediaStore authority so that the camera path's scan
        // call reaches it.
        MediaScanner scanner = Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PersonalActivity personal = start(PersonalActivity.class);
        IntentForResult camera = pickAvatar(personal, R.id.btn_persional_popup_takephoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        // The scan was called with the path of temp.jpg in external storage, the file the camera
        // is asked to write.
        assertEquals(photo.getPath(), scanner.scanned);
        // A 320 × 240 red JPEG is written where the camera would put it; RESULT_OK then arrives
        // with no data intent.
        Bitmap red = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(personal).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The camera result makes the screen ask for a crop of that file under request code 2.
        IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode);
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // The crop answers with a 160 × 160 bitmap in the "data" extra, which is what gets
        // uploaded.
        Bitmap cropped = Bitmap.createScaledBitmap(red, 160, 160, true);
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // the photo url is cached first, then the screen shows the photo and hides its spinner
        waitFor("upload", () -> !json(CacheTools.getUserInfo(app)).get("photo").getAsString().isEmpty()
                && !shown(personal, R.id.pb_personal_wait));
        // The server record and the cache must hold the same photo url.
        String url = json(CacheTools.getUserInfo(app)).get("photo").getAsString();
        assertEquals(stored("photo"), url);

        // The album path opens a chooser with request code 0; the picked uri becomes the crop
        // request's data unchanged.
        IntentForResult album = pickAvatar(personal, R.id.btn_persional_popup_album);
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        assertEquals(0, album.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(personal).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(personal).getNextStartedActivityForResult().intent.getData());

        // A new my-tab screen loads the avatar from the server url; a width of 160 tells the
        // uploaded crop apart from any other drawable.
        TabMyActivity my = start(TabMyActivity.class);
        ImageView head = (ImageView) my.findViewById(R.id.im_tab_my_icon);
        waitFor("photo from the server", () -> frames(my) && head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 160);
        // The centre pixel (80, 80) is checked against loose bounds rather than exact red.
        int pixel = ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(80, 80);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

        // the server has forgotten the session: its answer is an error, so the photo shown stays
        server.reset();
        ImageView icon = (ImageView) personal.findViewById(R.id.civ_persional_icon);
        // The drawable object shown before the refused upload must be the very one still shown
        // afterwards.
        Object before = icon.getDrawable();
        Bitmap blue = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The same crop request is reused to deliver a blue bitmap, which the server now refuses.
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", blue));
        waitFor("upload refused", () -> "照片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, icon.getDrawable());
        assertFalse(shown(personal, R.id.pb_personal_wait));
    }

    /**
     * Host emulation: for an app of targetSdk below 30 the platform turns the camera's file output
     * into a MediaStore uri by a scan; Robolectric has no MediaStore provider to answer it.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * The path given to the last call; it stays null until the camera path triggers a scan.
         */
        String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the scanned path and always answers with the same fixed content uri under
            // EXTRA_STREAM.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // The remaining operations return true, null or 0; the tests use only call.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Draws the screen frame by frame for half a second, as the display would (animations, delayed posts). */
    private static boolean frames(Activity screen) {
        // Frames are drawn on the window's decor view, so it must already have a size.
        View root = screen.getWindow().getDecorView();
        // The canvas is backed by a bitmap the size of the decor view, so drawing runs the real
        // draw pass.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 frames of 17 ms each is 510 ms, about 60 frames per second; returning true lets the
        // call sit inside a waitFor condition.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            root.draw(canvas);
        }
        return true;
    }

    private static IntentForResult pickAvatar(PersonalActivity personal, int button) {
        // Tapping the avatar opens the photo popup with its backdrop; either popup button must
        // close both before the started request is returned.
        personal.findViewById(R.id.civ_persional_icon).performClick();
        assertTrue(shown(personal, R.id.layout_persional_halfcolor));
        popup().findViewById(button).performClick();
        assertFalse(shown(personal, R.id.layout_persional_halfcolor));
        return shadowOf(personal).getNextStartedActivityForResult();
    }

    private static void changeGender(PersonalActivity personal) {
        personal.findViewById(R.id.tv_persional_gender).performClick();
        popup().findViewById(R.id.btn_persional_popup_female).performClick();
        assertEquals("女", text(personal, R.id.tv_persional_gender));
    }

    private static View popup() {
        // The latest popup must still be showing, or the lookup would reach stale content.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    private static void back(Activity screen) {
        // Calls onKeyDown directly with a back key-down event instead of dispatching it through
        // the window.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void answer(String message, int button) {
        // Checks the latest dialog's message before pressing, so the wrong dialog fails the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Idles the main looper so that work posted by the button's listener runs before the
        // caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(ListView list, int position, int id) {
        // Passing null as the reused view makes the adapter build a new row on each call.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int find(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(rowText(list, i, id))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a row as the user does. */
    private static void click(ListView list, int position) {
        // The row view is built fresh; position is passed both as position and as id, then the
        // looper is idled.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shownText(View view, String text) {
        // Walks the view tree depth-first; only a shown TextView with exactly that text counts.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shownText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject json(String s) {
        // Parses a JSON object string from the cache or the server record; non-object JSON throws.
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static String stored(String key) {
        // Reads a field of the 13800000000 account from the server as a string.
        return json(server.account("13800000000")).get(key).getAsString();
    }
}
