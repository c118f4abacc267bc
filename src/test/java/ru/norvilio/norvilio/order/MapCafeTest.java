/*
 * Drives the app under Robolectric against Host's local order server. The tests check the map, the
 * cafe card, favorites, the update prompt and the bounding box the map requests. Each test gets a
 * fresh MainActivity through start(), which returns only once alertWait is null again. Taps are
 * synthesized as raw touch events at the pixel where the map draws a cafe. Card views are located
 * by their shown text rather than by id. setInFavTogglesGetInFavBackAndForth alone works on Cafe
 * and GroupCafe directly, without the activity.
 */
package ru.norvilio.norvilio.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.VisibleRegion;
import com.yandex.mapkit.mapview.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import ru.norvilio.norvilio.order.views.MapFragment;

@RunWith(RobolectricTestRunner.class)
public class MapCafeTest {
    /** Cafes 1..5 of stubs/server/data.json: lat, lon. */
    static final double[][] C = {null, {45.036210, 38.977140}, {45.042130, 38.981260},
            {45.029840, 38.969020}, {45.026480, 38.988050}, {45.055520, 38.998040}};

    @Test
    public void mapShowsRegionCafesReloadsOnLongPressAndOpensCardOnTap() throws Exception {
        MainActivity a = start();
        MapView map = a.findViewById(R.id.mapview);
        // With the server stopped, the long press must end in the load-failure toast. A later long
        // press on cafe 5's region must then reload normally.
        Host.offline(() -> longPress(a, map));
        assertEquals("Ошибка получения данных", ShadowToast.getTextOfLatestToast());
        // Centres the camera on cafe 5 so its placemark lies in the reloaded region and on screen
        // for the tap.
        map.getMap().move(new CameraPosition(new Point(C[5][0], C[5][1]), 14, 0, 0));
        longPress(a, map);
        Host.controller.pause().stop().restart().start().resume(); // to the background and back
        touch(map, C[5], 0);
        // The card fragment, tagged cafe, appears only after its data arrives, hence waitFor
        // rather than one idle.
        Host.waitFor(() -> Host.shows(a, "cafe"));
        assertEquals("Гриль-бар «Три каштана»", a.toolbar.getTitle());
    }

    @Test
    public void cafeCardShowsTheCafeAndStartsItsIntents() {
        MainActivity a = start();
        touch(a.findViewById(R.id.mapview), C[1], 0);
        Host.waitFor(() -> Host.shows(a, "cafe"));
        View card = a.findViewById(R.id.frame1);
        assertEquals("Кофейня «Лазурный дворик»", a.toolbar.getTitle());
        // The top-left pixel is compared as ARGB, so the wait ends only once cafe 1's photo is
        // drawn; photo() gives 0 before that.
        Host.waitFor(() -> photo(a) == 0xFFC62828); // media/cafe/1.png
        for (String t : new String[]{a.cafe.getOpis(), "оценка: 5", "оценка: 4", "г. Краснодар, ул. Вишнёвая, 12", "4/2"}) {
            find(card, t);
        }
        View tel = find(card, "+7 900 555-01-11");
        assertEquals(tel.getParent(), find(card, "+7 900 555-01-12").getParent());
        ViewGroup social = card.findViewById(R.id.socialLayout);
        // The taps are a phone, the route button, and the first and third social icons. Each must
        // start an activity whose data equals the entry at the same index of uris, so the two
        // arrays stay aligned.
        View[] taps = {tel, find(card, "Маршрут"), social.getChildAt(0), social.getChildAt(2)};
        String[] uris = {"tel:+7 900 555-01-11", "google.navigation:q=45.036210,38.977140",
                "mailto:dvorik@cafe.example", "https://tg.example/lazurny_dvorik"};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own tap started.
            assertEquals(uris[i], shadowOf(a).getNextStartedActivity().getDataString());
        }
        ((View) find(card, "Кафе «Солнечный пирожок»").getParent()).performClick();
        Host.waitFor(() -> "Кафе «Солнечный пирожок»".equals(a.toolbar.getTitle()) && photo(a) == 0xFFEF6C00);
    }

    /** The colour of the card's photo, 0 while it has none (Picasso hands results on 200 ms apart). */
    private static int photo(MainActivity a) {
        // Advancing the looper clock lets a pending image delivery run before the drawable is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Drawable d = ((ImageView) a.findViewById(R.id.photoCafe)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void starMakesFavouriteListedOnFavouritesAndStartedOn() {
        MainActivity a = start();
        touch(a.findViewById(R.id.mapview), C[1], 0);
        Host.waitFor(() -> Host.shows(a, "cafe"));
        ImageView star = a.findViewById(R.id.favCafe);
        // getCreatedFromResId tells which drawable resource the star was loaded from, before the
        // tap and right after it.
        assertEquals(R.drawable.fav_white, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.fav_red, shadowOf(star.getDrawable()).getCreatedFromResId());
        a.onBackPressed();
        Host.idle();
        ((View) find(a.findViewById(R.id.frame1), "Кофейня «Лазурный дворик»").getParent()).performClick();
        Host.waitFor(() -> Host.shows(a, "cafe"));
        // A second start() keeps the same database, so with a favorite stored the app opens on the
        // fragment tagged favorit.
        assertTrue(Host.shows(start(), "favorit"));
    }

    @Test
    public void updatePromptDownloadsAndInstallsOrStopsForTheRun() throws Exception {
        // The file is later compared byte for byte with the server's copy, so the download must
        // land exactly here.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/update_zakaz.apk");
        apk.getParentFile().mkdirs(); // the folder a device has
        MainActivity a = start();
        touch(a.findViewById(R.id.mapview), C[2], 0);
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent queued. The wait ends once an intent with a MIME type appears,
        // and the next line takes it.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity().getType() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] sent = Files.readAllBytes(Paths.get("stubs/server/media/app/zakaz.apk"));
        assertArrayEquals(sent, Files.readAllBytes(apk.toPath()));
        // the installer reads it through the app's content provider, as Android 7 and later ask
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = a.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(sent.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Opening cafe 2 again brings the prompt back. After it is declined, opening once more
        // must finish loading with no prompt showing.
        a.onFragmentInteraction("cafe", "2");
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        a.onFragmentInteraction("cafe", "2");
        Host.waitFor(() -> a.alertWait == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rotatedRegionAsksForMinAndMaxOfItsFourCorners() throws Exception {
        MainActivity a = start();
        MapView map = a.findViewById(R.id.mapview);
        // Azimuth 30 rotates the view, so the expected box takes the minimum and maximum over all
        // four corners, not two opposite ones.
        map.getMap().move(new CameraPosition(new Point(C[1][0], C[1][1]), 14, 30, 0));
        longPress(a, map);
        // bbox is private in the map fragment and is read by reflection. The expected string is
        // lat min, lon min, lat max, lon max.
        Field bbox = MapFragment.class.getDeclaredField("bbox");
        bbox.setAccessible(true);
        VisibleRegion r = map.getFocusRegion();
        Point[] p = {r.getTopLeft(), r.getTopRight(), r.getBottomLeft(), r.getBottomRight()};
        double[] lat = Arrays.stream(p).mapToDouble(Point::getLatitude).sorted().toArray();
        double[] lon = Arrays.stream(p).mapToDouble(Point::getLongitude).sorted().toArray();
        assertEquals(lat[0] + "," + lon[0] + "," + lat[3] + "," + lon[3],
                bbox.get(a.getSupportFragmentManager().findFragmentByTag("map")));
    }

    @Test
    public void routeButtonEndsAnOddPhoneRowElseStandsAlone() {
        MainActivity a = start();
        // cafes with 0, 2 and 3 phones; with 3 the route button ends the row of the third phone
        for (String[] c : new String[][]{{"4", null}, {"1", null}, {"2", "+7 900 555-02-23"}}) {
            a.onFragmentInteraction("cafe", c[0]);
            // The id check keeps the wait from ending on the card left over from the previous
            // iteration.
            Host.waitFor(() -> a.cafe != null && c[0].equals(a.cafe.getId()) && Host.shows(a, "cafe"));
            View card = a.findViewById(R.id.frame1), route = find(card, "Маршрут");
            // With three phones, the route button takes the id btTel2 and shares the third phone's
            // row, checked through its parent. Otherwise it keeps btRout.
            assertEquals(c[1] == null ? R.id.btRout : R.id.btTel2, route.getId());
            if (c[1] != null) find((View) route.getParent(), c[1]);
            assertEquals(c[1] == null, card.findViewById(R.id.btRout) != null);
        }
    }

    @Test
    public void setInFavTogglesGetInFavBackAndForth() {
        Context app = RuntimeEnvironment.getApplication();
        Cafe cafe = new Gson().fromJson("{\"id\":\"7\",\"cafe\":\"Кафе\",\"tip\":\"ic_bar\"}", Cafe.class);
        // The first toggle inserts the row as a favorite, the second sets fav to "0" and the third
        // back to "1". getCafes counts only fav "1" rows, so it sees 1, 0, 1.
        for (boolean fav : new boolean[]{true, false, true}) {
            cafe.setInFav(app);
            assertEquals(fav, cafe.getInFav(app));
            assertEquals(fav ? 1 : 0, GroupCafe.getCafes(app).size());
        }
    }

    /** Starts the app; waits for the map's cafes. */
    private static MainActivity start() {
        MainActivity a = Host.start();
        Host.waitFor(() -> a.alertWait == null);
        return a;
    }

    private static void longPress(MainActivity a, MapView map) {
        // Held 600 ms on cafe 1's point; the wait then covers the region reload it starts.
        touch(map, C[1], 600);
        Host.waitFor(() -> a.alertWait == null);
    }

    /** A touch held for the given ms where the map draws the point (500 ms or more: a long press). */
    static void touch(MapView map, double[] at, long held) {
        // Converts the geographic point to the pixel where the map draws it, whatever the camera.
        PointF p = map.getMap().toScreen(new Point(at[0], at[1]));
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Both events share down time t. The up's time t + held sets the press length, so 0 gives
        // a plain tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The update prompt, once it shows. */
    private static AlertDialog prompt() {
        Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && search(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Обновление программы") != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The view showing this text (buttons pad theirs with spaces); fails when there is none. */
    private static View find(View v, String text) {
        View found = search(v, text);
        if (found == null) throw new AssertionError("no view shows " + text);
        return found;
    }

    private static View search(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = search(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
