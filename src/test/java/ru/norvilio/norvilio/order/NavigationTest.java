/*
 * Drives MainActivity under Robolectric through the navigation drawer, the bot registration flow,
 * the client QR screen, the choice of start-up screen and the back button. The open and back
 * helpers act on an activity and then let Host settle pending work. The register helper posts to
 * Host's bot endpoint so that the app's next check finds the user. Tests that call Host.start more
 * than once rely on each start seeing what an earlier start stored, and deleting order.db is what
 * gives a later start a new body.
 */
package ru.norvilio.norvilio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.norvilio.norvilio.order.views.KatalogFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * MainActivity shows this toast on the first back press at the root screen, and a second press
     * then finishes the activity, as the last steps of drawerOpensEachScreenAndBackFollowsThem
     * check.
     */
    private static final String EXIT = "Нажмите еще раз для выхода!";

    /** A tap on a drawer item, handed on by the NavigationView's menu. */
    private static void open(MainActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling lets the fragment change started by the menu action complete before the caller
        // checks which screen shows.
        Host.idle();
    }

    private static void back(MainActivity a) {
        // Calls onBackPressed directly instead of sending a key event, then idles so that fragment
        // pops and drawer handling finish.
        a.onBackPressed();
        Host.idle();
    }

    private static String text(MainActivity a, int id) {
        // Throws a NullPointerException when the current screen has no view with this id, which is
        // why callers wait for the view to exist first.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The bot registers the body as Иван, +79005550100; pending: without a token yet. */
    static String register(String body, boolean pending) {
        // The JSON is built by concatenation, so body must contain no quotes. The raw reply is
        // returned unparsed, and registrationThroughTheBot expects it to be exactly a token
        // object.
        return Host.post("/bot/register", "{\"body\":\"" + body + "\",\"name\":\"Иван\",\"phone\":\"+79005550100\",\"pending\":" + pending + "}");
    }

    private static void favourCafe1(MainActivity a) {
        // Stores a minimal cafe with id 1 as a favourite, which makes later starts open on
        // favourites and gives that screen one row to tap.
        new Gson().fromJson("{\"id\":\"1\",\"cafe\":\"Дворик\",\"tip\":\"ic_cafe\"}", Cafe.class).setInFav(a);
    }

    @Test
    public void registrationThroughTheBot() {
        MainActivity a = Host.start();
        // The body is read before navigation because the deep link and the bot registration must
        // both use this value.
        String body = a.userInfo.getBody();
        open(a, R.id.nav_tools);
        assertEquals("Регистрация", text(a, R.id.tvMenuName));
        a.findViewById(R.id.regForw).performClick();
        // The registration button opens a link whose start parameter is the body, and Robolectric
        // records the intent instead of launching it.
        assertEquals("https://t.me/CafeServiceBot?start=" + body,
                shadowOf(a).getNextStartedActivity().getDataString());

        // Holding the current regNext view lets the wait detect when the screen has been rebuilt
        // with a new one.
        View form = a.findViewById(R.id.regNext);
        form.performClick();
        Host.waitFor(() -> a.findViewById(R.id.regNext) != form);

        // The bot now knows the body, so the next regNext press makes the app ask again and
        // receive the name, phone and token.
        String token = register(body, false);
        a.findViewById(R.id.regNext).performClick();
        Host.waitFor(() -> a.findViewById(R.id.infoText3) != null);
        assertEquals("Зарегистрирован", text(a, R.id.infoText3));
        assertEquals("Имя: Иван", text(a, R.id.infoText1));
        assertEquals("Номер: +79005550100", text(a, R.id.infoText2));
        // Reading the user back from the database shows the reply was saved as well as displayed,
        // and the stored token must equal the one the bot issued.
        User stored = new User().getFromBase(a);
        assertEquals("Иван", stored.getName());
        assertEquals("+79005550100", stored.getPhone());
        assertEquals("{\"token\":\"" + stored.getToken() + "\"}", token);
    }

    @Test
    public void pendingAndBlockedUsersSeeTheirState() {
        MainActivity a = Host.start();
        // Registered as pending, so the app's check reports a waiting state.
        register(a.userInfo.getBody(), true);
        open(a, R.id.nav_tools);
        a.findViewById(R.id.regNext).performClick();
        Host.waitFor(() -> a.findViewById(R.id.infoText3) != null);
        assertEquals("Ожидается регистрация.", text(a, R.id.infoText3));
        // A fresh start shows the pending state and phone without pressing regNext, so both must
        // have been stored locally.
        MainActivity later = Host.start();
        open(later, R.id.nav_tools);
        assertEquals("Ожидается регистрация.|Номер: +79005550100", text(later, R.id.infoText3) + "|" + text(later, R.id.infoText2));

        a.deleteDatabase("order.db"); // the app's data cleared: a new body
        MainActivity b = Host.start();
        register(b.userInfo.getBody(), false);
        // Banning after registration makes the next check report the account as blocked, and only
        // the message's opening is compared.
        Host.post("/bot/ban", "{\"body\":\"" + b.userInfo.getBody() + "\"}");
        open(b, R.id.nav_tools);
        b.findViewById(R.id.regNext).performClick();
        Host.waitFor(() -> b.findViewById(R.id.infoText3) != null);
        assertTrue(text(b, R.id.infoText3).startsWith("Аккаунт заблокирован."));
    }

    @Test
    public void clientQrNeedsAPhoneAndEncodesNameAndPhone() throws Exception {
        MainActivity a = Host.start();
        open(a, R.id.nav_qr);
        // Without a phone, the QR item does not show the QR screen, and the map is shown instead.
        assertTrue(Host.shows(a, "map"));

        a.userInfo.setName("Иван");
        a.userInfo.setPhone("+79005550100");
        open(a, R.id.nav_qr);
        assertTrue(Host.shows(a, "qr"));
        // The bitmap is decoded with ZXing, so the test checks the encoded content,
        // fio:name:phone, rather than pixels. The 240 by 240 size asserted below is what the pixel
        // buffer relies on.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(240, qr.getWidth());
        assertEquals(240, qr.getHeight());
        int[] pixels = new int[240 * 240];
        qr.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals("fio:Иван:+79005550100", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void laterStartsKeepTheBodyAndOpenOnFavouritesThenOrders() {
        MainActivity first = Host.start();
        String body = first.userInfo.getBody();
        // A stored favourite makes the second start open on favourites. Inserting an order
        // afterwards makes the third start open on orders, so orders win over favourites.
        favourCafe1(first);
        MainActivity second = Host.start();
        assertEquals(body, second.userInfo.getBody());
        assertTrue(Host.shows(second, "favorit"));

        ContentValues order = new ContentValues();
        order.put("cid", "1");
        order.put("code", "7");
        order.put("state", "0");
        // The row carries only cid, code and state, which is enough for the start-up check to see
        // an order.
        SQLiteDatabase db = new DatabaseHelper(second).getWritableDatabase();
        db.insert("orders", null, order);
        db.close();
        assertTrue(Host.shows(Host.start(), "orders"));
    }

    @Test
    public void drawerOpensEachScreenAndBackFollowsThem() {
        MainActivity a = Host.start();
        // Each drawer item opens a screen and back returns through them in reverse: tools back to
        // map, then map back to favourites.
        open(a, R.id.nav_orders);
        assertTrue(Host.shows(a, "orders"));
        open(a, R.id.nav_fav);
        assertTrue(Host.shows(a, "favorit"));
        open(a, R.id.nav_map);
        assertTrue(Host.shows(a, "map"));
        open(a, R.id.nav_tools);
        assertTrue(Host.shows(a, "tools"));
        back(a);
        assertTrue(Host.shows(a, "map"));
        back(a);
        assertTrue(Host.shows(a, "favorit"));

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, and back must close it rather than pop a screen
        // or show the exit toast.
        drawer.openDrawer(GravityCompat.START, false);
        back(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // a frame: the closing slide, which took a second, settles
        Host.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(Host.shows(a, "favorit"));
        // The drawer close consumed that back press, so no exit toast was shown.
        assertNotEquals(EXIT, ShadowToast.getTextOfLatestToast());

        // With the drawer closed at the root screen, the first back only warns, and the second
        // finishes the activity.
        back(a);
        assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromACategoryGoesToCategoriesThenTheCardThenFavourites() {
        // A throwaway start stores cafe 1 as a favourite, so the next start opens on favourites
        // with that cafe as the first row.
        favourCafe1(Host.start());
        MainActivity a = Host.start();
        ((ViewGroup) a.findViewById(R.id.linLayout)).getChildAt(0).performClick();
        Host.waitFor(() -> Host.shows(a, "cafe"));
        a.findViewById(R.id.btMenu).performClick();
        Host.waitFor(() -> Host.shows(a, "katalog"));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tableMenu)).getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first category sets categoryIndex to 1. Back then resets it to 0 and shows
        // the category grid (myScrollTab) before leaving the catalogue, then the card.
        KatalogFragment katalog = (KatalogFragment) a.getSupportFragmentManager().findFragmentByTag("katalog");
        assertEquals(1, katalog.categoryIndex);

        back(a);
        assertEquals(0, katalog.categoryIndex);
        assertTrue(Host.shows(a, "katalog") && a.findViewById(R.id.myScrollTab).isShown());
        back(a);
        assertTrue(Host.shows(a, "cafe"));
        back(a);
        assertTrue(Host.shows(a, "favorit"));
    }
}
