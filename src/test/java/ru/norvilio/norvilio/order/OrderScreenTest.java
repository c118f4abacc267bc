/*
 * Exercises the single-order screen: the thread of messages with the seller, syncing the status,
 * sending, cancelling, deleting, voting, a token failure and RegExp.checkText. Every test except
 * checkTextMatchesSwearingOnly starts with placeOrder, which registers a user with the bot, opens
 * cafe 1, sends an order and keeps its id in code. The seller helper then posts events for that
 * order to Host, and open taps the order row so that the app fetches them. The act and code fields
 * are set only by placeOrder, so the other helpers need it to have run first.
 */
package ru.norvilio.norvilio.order;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {
    /**
     * The activity of the current test, assigned by placeOrder.
     */
    private MainActivity act;
    /**
     * The placed order's id, taken from the first entry of orderList; seller events and database
     * lookups use it as their key.
     */
    private String code;

    /** A registered user orders 2 × Капучино (150) at cafe 1; the Orders list shows it. */
    private void placeOrder() {
        act = Host.start();
        User user = act.userInfo;
        String reply = Host.post("/bot/register",
                "{\"body\":\"" + user.getBody() + "\",\"name\":\"Иван\",\"phone\":\"+79005550100\"}");
        // Storing the issued token lets the order request pass the bot's check;
        // badTokenClearsUserAndRestartsWithNewBody later overwrites it to reach the failure path.
        user.setToken(JsonParser.parseString(reply).getAsJsonObject().get("token").getAsString());
        user.setName("Иван");
        user.setPhone("+79005550100");
        user.saveToBase(act);
        // cafeId selects the cafe that getCafeInfo loads, and the wait ensures the card is showing
        // before the order is sent.
        act.cafeId = "1";
        act.getCafeInfo();
        Host.waitFor(() -> Host.shows(act, "cafe"));
        ItemSend item = new ItemSend();
        item.setProdid("101");
        item.setOptid("1011");
        item.setCount("2");
        OrderSend send = new OrderSend();
        send.setBody(user.getBody());
        send.setToken(user.getToken());
        send.setCafe("1");
        send.setLine("7");
        send.setItems(List.of(item));
        // The Basket line carries the display data the stored item shows, with price 150 and the
        // same count of 2 as the ItemSend, which carries only ids and the count.
        act.sendOrder(send, new ArrayList<>(List.of(
                new Basket("101", "Капучино", "1011", "Стандарт", 150, "250 мл", 2, 5))));
        Host.waitFor(() -> Host.shows(act, "orders"));
        // Once sendOrder has switched to the orders screen, the new order is first in orderList.
        code = act.orderList.get(0).getId();
    }

    private void seller(String what, String json) {
        // The json argument is spliced after the order field, so it must begin with a comma or be
        // empty, as it is for the delete event.
        Host.post("/seller/" + what, "{\"order\":\"" + code + "\"" + json + "}");
    }

    /** Taps the order's row in the Orders list. */
    private void open() {
        ((ViewGroup) act.findViewById(R.id.linLayoutOrder)).getChildAt(0).performClick();
        Host.idle();
    }

    /** The texts of the views with this id, one per row of the list with id list. */
    private List<String> texts(int list, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = act.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(id);
            // Rows without such a view are skipped, so the result can be shorter than the number
            // of children.
            if (view != null) out.add(view.getText().toString());
        }
        return out;
    }

    private List<String> thread() {
        // The order screen puts both item rows and message rows in linLayoutOrder, and only
        // message rows contain tvChutText, so this returns the thread alone.
        return texts(R.id.linLayoutOrder, R.id.tvChutText);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        // Reads the title of the most recent dialog, so a dialog must already have been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void openingShowsOrderAndSyncsFromLastMessageOrKeepsItWhenServerUnreachable() {
        placeOrder();
        String ordnum = act.orderList.get(0).getOrdnum();
        // The items become 3 of product 102 at 120 each, so the sum is 120 × 3 = 360. The app
        // reports this as an item-change message, and the status event then adds the second
        // message.
        seller("items", ",\"items\":[{\"prodid\":\"102\",\"optid\":\"1021\",\"count\":\"3\"}]");
        seller("status", ",\"status\":\"1\",\"text\":\"Принят\"");
        open();
        // The thread fills only after the sync reply, so the test waits for both messages to
        // arrive.
        Host.waitFor(() -> thread().size() == 2);
        assertEquals(List.of("состав заказа изменен, сумма 360р", "Принят"), thread());
        assertEquals("заказ № " + ordnum, text(R.id.tvOrderId));
        assertEquals("Кофейня «Лазурный дворик»", text(R.id.tvOrderCafe));
        assertEquals("принят", text(R.id.tvOrderStatus));
        assertEquals("360р", text(R.id.tvOrderSumma));
        assertEquals(List.of("Американо"), texts(R.id.linLayoutOrder, R.id.tvOrdName));
        assertEquals("120 x 3 = 360р", text(R.id.tvOrdPrice) + text(R.id.tvOrdCount) + " = " + text(R.id.tvOrdItog));
        ColorDrawable colour = (ColorDrawable) act.findViewById(R.id.layoutChut).getBackground();
        // The first message came from the seller, so it uses the chutSeller background.
        assertEquals(act.getColor(R.color.chutSeller), colour.getColor());

        act.onBackPressed();
        Host.idle();
        // A status 2 event without text still adds a thread entry, and its label is коррекция.
        seller("status", ",\"status\":\"2\"");
        open();
        Host.waitFor(() -> text(R.id.tvOrderStatus).equals("коррекция"));
        assertEquals(3, thread().size());

        act.onBackPressed();
        Host.idle();
        // With Host unreachable, the sync ends in an error dialog, and the thread and status from
        // the last sync stay on screen.
        Host.offline(() -> {
            open();
            Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogTitle().equals("Ошибка связи"));
        });
        assertEquals(3, thread().size());
        assertEquals("коррекция", text(R.id.tvOrderStatus));
    }

    @Test
    public void sendingShowsMessageButCensoredTextIsRefused() {
        placeOrder();
        open();
        EditText edit = act.findViewById(R.id.etChut);
        // Text that RegExp.checkText matches is refused with a Цензура! dialog and never enters
        // the thread, as the single message asserted below shows.
        edit.setText("сука");
        act.findViewById(R.id.btChut).performClick();
        assertEquals("Цензура!", dialogTitle());
        edit.setText("Без сахара, пожалуйста");
        act.findViewById(R.id.btChut).performClick();
        Host.waitFor(() -> thread().contains("Без сахара, пожалуйста"));
        assertEquals(List.of("Без сахара, пожалуйста"), thread());
        // The sender shown is the user's stored name.
        assertEquals("Иван", text(R.id.tvChutName));
    }

    @Test
    public void cancelArchivesOrderAndDeleteRemovesIt() {
        placeOrder();
        open();
        // On an open order, btOrderDo cancels after confirmation. Status 8 is stored, the chat
        // input hides and the button becomes Удалить, which then removes the order, its items and
        // its messages from the database.
        act.findViewById(R.id.btOrderDo).performClick();
        assertEquals("Отмена заказа", dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> text(R.id.tvOrderStatus).equals("отменен покупателем"));
        assertEquals("8", new Order().getFromBase(code, act).getStatus());
        assertEquals(View.GONE, act.findViewById(R.id.etChut).getVisibility());
        assertEquals("Удалить", text(R.id.btOrderDo));

        act.findViewById(R.id.btOrderDo).performClick();
        Host.idle();
        assertTrue(Host.shows(act, "orders"));
        assertTrue(Order.getFromBaseList(act).isEmpty());
        assertTrue(OrderItem.getByOrder(code, act).isEmpty());
        assertTrue(Chut.getFromBaseByOrder(code, act).isEmpty());
    }

    @Test
    public void voteMarksOrderVotedAndReviewShowsOnCafeCard() {
        placeOrder();
        // Status 6 makes the order screen show the vote form with the votes spinner of five
        // grades.
        seller("status", ",\"status\":\"6\"");
        open();
        Host.waitFor(() -> act.findViewById(R.id.votes) != null);
        Spinner grades = act.findViewById(R.id.votes);
        assertEquals(5, grades.getCount());
        // Position 0 is the top grade, Отлично, which the cafe card shows as оценка: 5; the
        // order's getVote afterwards returns 1, marking it voted.
        grades.setSelection(0);
        Host.idle();
        assertEquals("Отлично", grades.getSelectedItem());
        // Appending code makes the review unique, so indexOf finds this test's review among any
        // others on the card.
        String review = "Отличный капучино " + code;
        ((EditText) act.findViewById(R.id.etVote)).setText(review);
        act.findViewById(R.id.btChut).performClick();
        Host.waitFor(() -> Host.shows(act, "orders"));
        assertEquals("1", new Order().getFromBase(code, act).getVote());

        open();
        // A voted order offers only deletion.
        assertEquals("Удалить", text(R.id.btOrderDo));
        act.findViewById(R.id.tvOrderCafe).performClick();
        Host.waitFor(() -> Host.shows(act, "cafe"));
        int at = texts(R.id.linLayoutCafe, R.id.tvReText).indexOf(review);
        assertEquals("оценка: 5", texts(R.id.linLayoutCafe, R.id.tvReRat).get(at));
    }

    @Test
    public void orderDeletedBySellerGetsAdminMessageAndState9() {
        placeOrder();
        // A seller deletion leads to status 9, an admin message in the thread and the label
        // отменен продавцом.
        seller("delete", "");
        open();
        Host.waitFor(() -> thread().contains("заказ удален продавцом"));
        assertEquals("9", new Order().getFromBase(code, act).getStatus());
        assertEquals("отменен продавцом", text(R.id.tvOrderStatus));
    }

    @Test
    public void badTokenClearsUserAndRestartsWithNewBody() {
        placeOrder();
        String body = act.userInfo.getBody();
        // A token the bot never issued makes the next sync fail, after which the app clears the
        // stored user and starts MainActivity again.
        act.userInfo.setToken("not-from-bot");
        act.userInfo.saveToBase(act);
        open();
        Host.waitFor(() -> new User().getFromBase(act).getBody() == null);
        assertEquals(new ComponentName(act, MainActivity.class), shadowOf(act).getNextStartedActivity().getComponent());
        String next = Host.start().userInfo.getBody();
        assertNotEquals(body, next);
        // The next start generates a different body of the same 36-character length.
        assertEquals(36, next.length());
    }

    @Test
    public void checkTextMatchesSwearingOnly() {
        assertTrue(RegExp.checkText("сука"));
        // The same word spelt with Latin letters also matches.
        assertTrue(RegExp.checkText("cyka"));
        assertFalse(RegExp.checkText("Без сахара, пожалуйста"));
        assertTrue(RegExp.checkText("ну ты сука")); // among other words
        assertFalse(RegExp.checkText("Next year")); // a hyphen between separators is no range of letters
    }
}
