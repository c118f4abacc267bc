/*
 * Walks the ordering path from the map through a cafe card's menu, the basket and sending, to the
 * Orders list. The helpers chain together: menu opens a cafe by touching its placemark at one of
 * the CAFE coordinates, basket taps items of the first category and opens the basket, and order
 * sends it and waits for a new stored order. The registered and register helpers prepare a user
 * the bot knows. Assertions read views as strings through texts, each and lines, which join texts
 * with | between ids and a space between rows.
 */
package ru.norvilio.norvilio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {
    /**
     * Latitude and longitude of three cafe placemarks, passed to MapCafeTest.touch; CAFE3 is a
     * cafe that refuses orders, as the refusal test shows.
     */
    private static final double[] CAFE1 = {45.036210, 38.977140}, CAFE2 = {45.042130, 38.981260},
            CAFE3 = {45.029840, 38.969020};

    @Test
    public void menuShowsCategoryGridThenItemsWithTheSelectedOption() {
        View k = menu(Host.start(), CAFE2);
        ViewGroup grid = k.findViewById(R.id.tableMenu), row = (ViewGroup) grid.getChildAt(0);
        assertEquals(1, grid.getChildCount());
        // One grid row of three categories, each showing its name and item count.
        assertEquals("Горячее|2 Супы|1 Напитки|1", each(row, R.id.tvName, R.id.tvCol));
        category(k, 2);
        // Items of category 2 hide their cook time.
        assertEquals(View.GONE, line(k, 0).findViewById(R.id.tvTime).getVisibility());
        // Tapping the menu title brings back the category grid, so category 0 can be tapped next.
        click(k, R.id.tvMenuName);
        View plov = line(category(k, 0), 0);
        assertEquals("20 мин.|Рис, баранина, морковь, специи|300 г|390р|2011", texts(plov, R.id.tvTime,
                R.id.tvOpisan, R.id.tvPortion, R.id.tvPrice, R.id.tvOptId));
        ((Spinner) plov.findViewById(R.id.spSpec)).setSelection(1);
        Host.idle();
        // Choosing the second option updates the portion, price and option id in the same row.
        assertEquals("150 г|220р|2012", texts(plov, R.id.tvPortion, R.id.tvPrice, R.id.tvOptId));
    }

    @Test
    public void basketKeysLinesByItemAndOptionAndEditsThem() {
        View k = menu(Host.start(), CAFE1);
        View capuccino = line(category(k, 0), 0);
        // ivProduct and imCart each add one of the selected option. This gives 2 of the first
        // option at 150, 1 of the second option at 190 and 1 of the next item at 120, so 300 + 190
        // + 120 = 610.
        click(capuccino, R.id.ivProduct);
        click(capuccino, R.id.imCart);
        ((Spinner) capuccino.findViewById(R.id.spSpec)).setSelection(1);
        Host.idle();
        click(capuccino, R.id.ivProduct);
        click(line(k, 1), R.id.imCart);
        assertEquals("610р", texts(k, R.id.tvSumma));
        click(k, R.id.btBasket);
        // Lines are keyed by item and option, so the two options of one item form separate lines.
        assertEquals("150р. х |2|300р 190р. х |1|190р 120р. х |1|120р", lines(k));
        click(line(k, 1), R.id.bsPlus);
        click(line(k, 0), R.id.bsMinus);
        assertEquals("150р. х |1|150р 190р. х |2|380р 120р. х |1|120р", lines(k));
        assertEquals("650р", texts(k, R.id.tvSumma));
        // Minus at a count of 1 removes the line, which leaves 190 and 120; deleting the 120 line
        // then leaves one.
        click(line(k, 0), R.id.bsMinus);
        click(line(k, 1), R.id.bsDel);
        assertEquals("190р. х |2|380р", lines(k));
        click(line(k, 0), R.id.bsDel);
        // Deleting the last line hides the basket and shows the menu tabs again.
        assertEquals(View.VISIBLE, k.findViewById(R.id.myScrollTab).getVisibility());
        assertEquals(View.GONE, k.findViewById(R.id.linBasket).getVisibility());
    }

    @Test
    public void placingAnOrderIsRefusedAsksToRegisterIsStoredOrFailsOffline() {
        MainActivity a = Host.start();
        // CAFE3 is refused before any registration check, and no wait dialog is left.
        click(basket(a, CAFE3, 0), R.id.btOrder);
        assertTrue(message().startsWith("Извините, мы не принимаем заказы"));
        assertNull(a.alertWait);
        // At CAFE1 an unregistered user is sent to the tools screen with a prompt to register.
        click(basket(a, CAFE1, 0), R.id.btOrder);
        Host.idle();
        assertTrue(Host.shows(a, "tools") && message().startsWith("Вы не зарегистрированы."));
        // Once the bot knows the body, regNext fetches the name and phone, and the wait ends when
        // the phone has been stored.
        register(a);
        a.findViewById(R.id.regNext).performClick();
        Host.waitFor(() -> !a.userInfo.getPhone().isEmpty());
        // Item 0 tapped twice gives 2 Капучино at 150, a sum of 300.
        View k = basket(a, CAFE1, 0, 0);
        click(k, R.id.btOrder);
        Host.waitFor(() -> Host.shows(a, "orders"));
        Order o = Order.getFromBaseList(a).get(0);
        OrderItem p = OrderItem.getByOrder(o.getId(), a).get(0);
        assertEquals("1 300 Капучино 150 2", o.getCafeId() + " " + o.getSumma() + " " + p.getName() + " " + p.getPrice()
                + " " + p.getCount());
        SQLiteDatabase db = new DatabaseHelper(a).getReadableDatabase();
        // Ordering sets both the fav and pay flags of the cafe's points row, read back as the
        // concatenation 11.
        assertEquals("11", DatabaseUtils.stringForQuery(db, "select fav || pay from points where cid = '1'", null));
        db.close();
        assertEquals(View.GONE, k.findViewById(R.id.linBasket).getVisibility());
        View again = basket(a, CAFE1, 0);
        // Offline, sending fails with a connection error message and the wait dialog is cleared.
        Host.offline(() -> {
            click(again, R.id.btOrder);
            Host.waitFor(() -> a.alertWait == null && "Заказ не отправлен! Ошибка связи.".equals(message()));
        });
    }

    @Test
    public void ordersListShowsStoredOrdersOpensOneAndDeletesOnLongPress() {
        MainActivity a = registered();
        order(a, 0);
        Order o = Order.getFromBaseList(a).get(0);
        // The row is checked before the order is opened, so it still shows новый in the status0
        // colour even though the seller has already accepted it.
        Host.post("/seller/status", "{\"order\":\"" + o.getId() + "\",\"status\":\"1\",\"text\":\"Принят\"}");
        View row = ((ViewGroup) a.findViewById(R.id.linLayoutOrder)).getChildAt(0);
        assertTrue(texts(row, R.id.tvOrderId, R.id.tvOrderData, R.id.tvOrderCafe, R.id.tvOrderSumma, R.id.tvOrderLine,
                R.id.tvOrderStatus).matches("заказ № " + o.getOrdnum() + "\\|\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d\\|Кофейня «Лазурный дворик»\\|150р\\|6\\|новый"));
        assertEquals(a.getResources().getColor(R.color.status0), ((ColorDrawable)
                row.findViewById(R.id.tvStatus).getBackground()).getColor());
        row.performClick();
        // Opening the order syncs it, which stores at least one message.
        Host.waitFor(() -> Host.shows(a, "order") && Chut.getFromBaseByOrder(o.getId(), a).size() > 0);
        a.onBackPressed();
        Host.idle();
        ViewGroup orders = a.findViewById(R.id.linLayoutOrder);
        // A long press asks for confirmation: the negative button keeps the row, and the positive
        // one removes it along with the order's items and messages.
        orders.getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, orders.getChildCount());
        orders.getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, orders.getChildCount());
        assertEquals(0, Order.getFromBaseList(a).size() + OrderItem.getByOrder(o.getId(), a).size()
                + Chut.getFromBaseByOrder(o.getId(), a).size());
    }

    @Test
    public void lineSentIsTheLargerOfCookTimePlusLinesAndTravelAt40Kmh() {
        MainActivity a = registered();
        // calculateDistance gives 111 for one degree of longitude at the equator, the km scale the
        // 3.3 km below relies on.
        assertEquals(111f, a.calculateDistance(0, 0, 0, 1), 0);
        order(a, 0, 1);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location away = new Location("gps");
        // The offset is in latitude only, so the distance is purely north–south.
        away.setLatitude(CAFE1[0] + 0.03); // 3.3 km: 5 minutes
        away.setLongitude(CAFE1[1]);
        View k = basket(a, CAFE1, 0, 1);
        // The expected deadlines are 7 and 5. For the second order, 3.3 km at 40 km/h takes about
        // 4.95 minutes, so travel (5) beats a cook time of 3 plus 1 for the queued order.
        click(line(k, 0), R.id.bsDel); // the slow line (5) leaves: 3 + 1 line, less than the travel
        // The permission and last known location are set before btOrder is pressed.
        shadowOf(a.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, away);
        click(k, R.id.btOrder);
        Host.waitFor(() -> Order.getFromBaseList(a).size() == 2);
        List<Order> o = Order.getFromBaseList(a);
        assertEquals("7 5", o.get(0).getDeadline() + " " + o.get(1).getDeadline());
    }

    /** Registered with the bot, name, phone and token stored through User.saveToBase. */
    private static MainActivity registered() {
        MainActivity a = Host.start();
        User u = a.userInfo;
        u.setToken(register(a));
        u.setName("Иван");
        u.setPhone("+79005550100");
        u.saveToBase(a);
        return a;
    }

    /** The bot registers the app's body; returns the token. */
    private static String register(MainActivity a) {
        return NavigationTest.register(a.userInfo.getBody(), false)
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }

    /** From the drawer's map: taps the cafe's placemark, then "Прейскурант" on its card. */
    private static View menu(MainActivity a, double[] cafe) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_map, 0);
        // Waiting for alertWait to clear means the map's loading has finished before the placemark
        // is touched.
        Host.waitFor(() -> Host.shows(a, "map") && a.alertWait == null);
        MapCafeTest.touch(a.findViewById(R.id.mapview), cafe, 100);
        Host.waitFor(() -> Host.shows(a, "cafe") && a.alertWait == null);
        a.findViewById(R.id.btMenu).performClick();
        Host.waitFor(() -> Host.shows(a, "katalog"));
        // The catalogue fragment's root view; later helpers search it by id as its contents
        // change.
        return a.getSupportFragmentManager().findFragmentByTag("katalog").getView();
    }

    /** The first category's items tapped by position, then the basket opened. */
    private static View basket(MainActivity a, double[] cafe, int... items) {
        View k = menu(a, cafe);
        category(k, 0);
        // Positions index the items of the first category, and repeating a position adds that item
        // again.
        for (int i : items) click(line(k, i), R.id.ivProduct);
        click(k, R.id.btBasket);
        return k;
    }

    private static void order(MainActivity a, int... items) {
        // Counting the stored orders first lets the wait detect this order even when earlier ones
        // exist.
        int before = Order.getFromBaseList(a).size();
        click(basket(a, CAFE1, items), R.id.btOrder);
        Host.waitFor(() -> Host.shows(a, "orders") && Order.getFromBaseList(a).size() > before);
    }

    /** Taps a category of the grid; a frame then lays its items out and each spinner selects its first option. */
    private static View category(View k, int i) {
        ((ViewGroup) ((ViewGroup) k.findViewById(R.id.tableMenu)).getChildAt(0)).getChildAt(i).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return k;
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    private static View line(View k, int i) {
        return ((ViewGroup) k.findViewById(R.id.linLayoutKatalog)).getChildAt(i);
    }

    /** The texts of the views with these ids, joined by "|" (each: of every child, joined by " "). */
    private static String texts(View v, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
        return s.toString();
    }

    private static String each(ViewGroup g, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) s.append(i > 0 ? " " : "").append(texts(g.getChildAt(i), ids));
        return s.toString();
    }

    private static String lines(View k) {
        return each(k.findViewById(R.id.linLayoutKatalog), R.id.bsPrice, R.id.bsAmount, R.id.bsSumma);
    }

    private static String message() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns an empty string when the latest dialog has no message view, so wait conditions
        // that use it stay false instead of throwing.
        return m == null ? "" : m.getText().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
    }
}
