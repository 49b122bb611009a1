/*
 * Drives the app's support screens end to end under Robolectric against the shared test backend.
 * Each test logs in through AppTestCase, opens a screen from one of MainActivity's top icons and
 * runs the main looper until Volley's replies arrive. It then checks both what the views show and
 * what the backend's database now holds. Expected counts and rows are read from the database
 * before acting, so seeded values are not written into the tests. The helpers at the end lay out
 * the window at a fixed size so RecyclerView rows exist, fetch attachments over HTTP, and replace
 * the media scanner and media store that image picking goes through.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;

import app.com.distributor_sml_etopup.adapter.MessageAdapter;
import app.com.distributor_sml_etopup.model.ChatMessage;
import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.network.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

/** Notifications, wallet requests, support tickets and ticket chat, from MainActivity's top icons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SupportTest.MediaScanner.class)
public class SupportTest extends AppTestCase {
    /**
     * The logged-in user's member id exactly as the database returns it, kept as Object so it can
     * be passed straight back as a query parameter.
     */
    private Object me;

    @Before
    public void findMe() throws Exception {
        // Runs after AppTestCase.startBackend, since JUnit runs a superclass's @Before methods
        // first, so backend is already set.
        me = backend.one("SELECT id FROM member WHERE username = ?", USER).get("id");
    }

    // --- notifications

    @Test
    public void notificationsListMarkReadOnScrollAndClear() throws Exception {
        // Adds twenty rows for this member on top of any seeded ones; the expected count is then
        // read back rather than assumed to be twenty.
        for (int i = 0; i < 20; i++) {
            backend.update("INSERT INTO notification (member_id, title, message) VALUES (?, ?, 'More news')", me, "News " + i);
        }
        NotificationsFragment f = open(R.id.img_notification, NotificationsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.recy_notificationCardList);
        long count = count("SELECT count(*) AS n FROM notification WHERE member_id = ?", me);
        // The adapter is null until the reply arrives, so both parts are checked; matching the
        // database count means every row of the member was delivered.
        waitFor("notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Rows get child views only after a layout pass, which nothing else triggers here.
        layout(f);
        // Row 0 is expected to hold the notification with the highest id, so the list must come
        // newest first.
        Map<String, Object> newest = backend.one("SELECT * FROM notification WHERE member_id = ? ORDER BY id DESC LIMIT 1", me);
        assertEquals(newest.get("title"), text(list.getChildAt(0), R.id.txt_noti_title));
        assertEquals(newest.get("message"), text(list.getChildAt(0), R.id.txt_noti_data));

        // Scrolling far past the end reaches the last row; the test then expects every
        // notification of the member to be marked read in the database, not only the ones laid
        // out.
        list.scrollBy(0, 100_000);
        waitFor("marked read", () -> count("SELECT count(*) AS n FROM notification WHERE member_id = ? AND is_read = 0", me) == 0);

        click(f.getView(), R.id.txt_clear_notifications);
        // Scrolls back to the top and lays out again, so an empty child list means the cleared
        // adapter has no rows, not that they are off screen.
        list.scrollBy(0, -100_000);
        layout(f);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.txt_clear_placeholder).getVisibility());
        assertEquals(0, list.getChildCount());
    }

    // --- wallet requests

    @Test
    public void walletRequestAcceptTransfersAndRejectDoesNot() throws Exception {
        RequestsFragment f = open(R.id.img_request, RequestsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.recy_requestCardList);
        // Pending requests addressed to this member have status 0; the asserts below expect 1
        // after an accept and 2 after a reject.
        long pending = count("SELECT count(*) AS n FROM wallet_request WHERE to_id = ? AND status = 0", me);
        Object balance = backend.one("SELECT balance FROM member WHERE id = ?", me).get("balance");
        // The shown balance must equal String.valueOf of the database value, so its formatting has
        // to match the type the database hands back.
        waitFor("requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == pending
                && text(f.getView(), R.id.txtBalance).equals(String.valueOf(balance)));
        layout(f);
        Map<String, Object> req = backend.one("SELECT a.*, b.full_name FROM wallet_request a JOIN member b ON b.id = a.member_id"
                + " WHERE a.to_id = ? AND a.status = 0 ORDER BY a.id DESC LIMIT 1", me);
        // The requester's balance before the accept, to check the amount moves from this member to
        // the requester.
        double requesterBefore = balanceOf(req.get("member_id"));
        assertEquals(req.get("full_name"), text(list.getChildAt(0), R.id.txtName));

        // Accept only opens a confirm dialog; the transfer happens when txtTransfer in that dialog
        // is clicked.
        click(list.getChildAt(0), R.id.btn_accept);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.getWindow().getDecorView(), R.id.txtTransfer);
        waitForToast("Request accepted");
        // For example, with a balance of 5000 and a request of 750, this member ends at 4250 and
        // the requester gains 750; the 0.001 tolerance absorbs double rounding.
        double amount = ((Number) req.get("request_amt")).doubleValue();
        assertEquals(1L, ((Number) backend.one("SELECT status FROM wallet_request WHERE id = ?", req.get("id")).get("status")).longValue());
        assertEquals(((Number) balance).doubleValue() - amount, balanceOf(me), 0.001);
        assertEquals(requesterBefore + amount, balanceOf(req.get("member_id")), 0.001);
        // After an accept the list reloads with one pending row fewer.
        waitFor("list reloaded", () -> list.getAdapter().getItemCount() == pending - 1);

        layout(f);
        // After the reload, row 0 should be the newest remaining pending request; reject has no
        // confirm dialog and must leave this member's balance as it was after the accept.
        Object next = backend.one("SELECT id FROM wallet_request WHERE to_id = ? AND status = 0 ORDER BY id DESC LIMIT 1", me).get("id");
        click(list.getChildAt(0), R.id.btn_reject);
        waitForToast("Request rejected");
        assertEquals(2L, ((Number) backend.one("SELECT status FROM wallet_request WHERE id = ?", next).get("status")).longValue());
        assertEquals(((Number) balance).doubleValue() - amount, balanceOf(me), 0.001);
    }

    /** Each row's details open to their own height, not to the last laid-out row's. */
    @Test
    public void walletRequestRowsExpandToTheirOwnDetails() throws Exception {
        // Gives the newest pending request a comment of three lines (char(10) is a newline), so
        // that request, shown first, has the taller details.
        backend.update("UPDATE wallet_request SET comment = 'Paid at the branch' || char(10) || 'slip to follow' || char(10) || 'ref on the back'"
                + " WHERE id = (SELECT max(id) FROM wallet_request WHERE to_id = ? AND status = 0)", me);
        RequestsFragment f = open(R.id.img_request, RequestsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.recy_requestCardList);
        // More than one row is needed so that rows 0 and 1 both exist.
        waitFor("requests", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        layout(f);
        // Tapping each row's main area expands its details; idleFor then advances the paused main
        // looper's clock two seconds so the expand animations run to their end.
        click(list.getChildAt(0), R.id.lay_request_main);
        click(list.getChildAt(1), R.id.lay_request_main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout(f);
        // the row with the three-line comment opens taller than the other
        assertTrue(list.getChildAt(0).findViewById(R.id.lay_expand_request).getHeight()
                > list.getChildAt(1).findViewById(R.id.lay_expand_request).getHeight());
    }

    @Test
    public void walletRequestFilterAndRefusal() throws Exception {
        // Takes the pending request with the largest amount together with the requester's email,
        // the two values the filter sheet takes.
        Map<String, Object> req = backend.one("SELECT a.request_amt, b.emailid FROM wallet_request a JOIN member b ON b.id = a.member_id"
                + " WHERE a.to_id = ? AND a.status = 0 ORDER BY a.request_amt DESC LIMIT 1", me);
        // The amount as a user would type it: 1500.00 becomes "1500" and 250.50 becomes "250.5".
        String amount = new BigDecimal(String.valueOf(req.get("request_amt"))).stripTrailingZeros().toPlainString();
        String matching = "SELECT count(*) AS n FROM wallet_request a JOIN member b ON b.id = a.member_id"
                + " WHERE a.to_id = ? AND a.status = 0 AND b.emailid = ? AND a.request_amt = ?";
        // Requests matching both email and amount; there may be more than one, and the filtered
        // list must show exactly these.
        long matches = count(matching, me, req.get("emailid"), req.get("request_amt"));
        RequestsFragment f = open(R.id.img_request, RequestsFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.recy_requestCardList);
        waitFor("requests", () -> list.getAdapter() != null);

        // the filter sheet narrows the list through strSearch (two clauses joined)
        click(f.getView(), R.id.fabFilter);
        type(f.getView(), R.id.edtEmail, (String) req.get("emailid"));
        type(f.getView(), R.id.edtAmount, amount);
        click(f.getView(), R.id.cardFilterSearch);
        waitFor("filtered", () -> list.getAdapter().getItemCount() == matches);

        // a request larger than the balance is refused by the server and stays pending
        backend.update("UPDATE member SET balance = ? WHERE id = ?", Double.parseDouble(amount) - 1, me);
        // Every row left by the filter has that same amount, so whichever one sits at index 0
        // exceeds the new balance, e.g. 1500 against 1499.
        layout(f);
        click(list.getChildAt(0), R.id.btn_accept);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtTransfer);
        waitForToast("Insufficient balance");
        // An unchanged count of status-0 matches shows the refused request stayed pending.
        assertEquals(matches, count(matching, me, req.get("emailid"), req.get("request_amt")));
    }

    // --- support tickets

    @Test
    public void raiseTicketWithImageAppearsInList() throws Exception {
        // Registers the test MediaStore under the "media" authority, so the content URI that the
        // scanner shadow reports resolves to type image/png.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        SupportFragment f = open(R.id.img_support, SupportFragment.class);
        Spinner categories = f.getView().findViewById(R.id.spnCat);
        RecyclerView tickets = f.getView().findViewById(R.id.recyTicketList);
        // Only categories of user_type 2 are expected in the spinner, which holds one entry more
        // than that; position 0 counts as no category in the validation test below, so
        // setSelection(1) picks the first real one.
        long categoryCount = count("SELECT count(*) AS n FROM support_category WHERE user_type = 2");
        long before = count("SELECT count(*) AS n FROM support_ticket WHERE userid = ?", me);
        waitFor("categories and tickets", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == categoryCount + 1
                && tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == before);

        categories.setSelection(1);
        type(f.getView(), R.id.edtSubject, "Receipt missing");
        type(f.getView(), R.id.edtMsg, "Please check the attached slip");
        pickImage(f);
        // The close icon turns visible only once an image is attached.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.close).getVisibility());
        click(f.getView(), R.id.cardSubmit);

        waitFor("ticket listed", () -> tickets.getAdapter().getItemCount() == before + 1);
        // Joins the newest ticket of this member to its message row to get the stored attachment
        // name.
        Map<String, Object> t = backend.one("SELECT a.*, s.attachment FROM support_ticket a JOIN support_message s ON s.ticket_id = a.id"
                + " WHERE a.userid = ? ORDER BY a.id DESC LIMIT 1", me);
        assertEquals("Receipt missing", t.get("subject"));
        // The ticket must carry the id of the selected DropdownItem, compared as a string because
        // the database value may not be one.
        assertEquals(((DropdownItem) categories.getSelectedItem()).getId(), String.valueOf(t.get("category_id")));
        assertTrue(ShadowToast.showedToast("Ticket " + t.get("id") + " raised successfully"));
        // The bytes served at supportUrl plus the attachment name must equal those stored; an
        // unknown name must give a 404, which fetch turns into null.
        assertArrayEquals(stored(t.get("attachment")), fetch(AppUtils.supportUrl + t.get("attachment")));
        assertNull(fetch(AppUtils.supportUrl + "no_such_file.png"));
        layout(f);
        assertEquals("Receipt missing", text(tickets.getChildAt(0), R.id.txtTicketSubject));
    }

    @Test
    public void raiseTicketChecksCategoryThenMessageThenSubject() throws Exception {
        SupportFragment f = open(R.id.img_support, SupportFragment.class);
        Spinner categories = f.getView().findViewById(R.id.spnCat);
        waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
        long before = count("SELECT count(*) AS n FROM support_ticket");
        EditText message = f.getView().findViewById(R.id.edtMsg);
        EditText subject = f.getView().findViewById(R.id.edtSubject);

        // With nothing filled in, only the category toast appears.
        click(f.getView(), R.id.cardSubmit);
        assertEquals(f.getString(R.string.valid_category_msg), ShadowToast.getTextOfLatestToast());
        categories.setSelection(1);
        click(f.getView(), R.id.cardSubmit);
        // With a category but no message, the message field gets its error while the subject's
        // stays null, so the message is checked before the subject.
        assertEquals(f.getString(R.string.invalid_msg), String.valueOf(message.getError()));
        assertNull(subject.getError());
        message.setText("Text");
        click(f.getView(), R.id.cardSubmit);
        assertEquals(f.getString(R.string.invalid_subject), String.valueOf(subject.getError()));
        // Lets any request that might have gone out finish before checking that no ticket was
        // added.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, count("SELECT count(*) AS n FROM support_ticket"));
    }

    @Test
    public void raiseTicketAfterServerErrors() throws Exception {
        // The category request fails, so the spinner has no real category and submitting stops at
        // the category toast even with subject and message filled in.
        backend.fail(ApiUrls.categoriesUrl);
        SupportFragment f = open(R.id.img_support, SupportFragment.class);
        type(f.getView(), R.id.edtSubject, "Receipt missing");
        type(f.getView(), R.id.edtMsg, "Please check");
        click(f.getView(), R.id.cardSubmit);
        assertEquals(f.getString(R.string.valid_category_msg), ShadowToast.getTextOfLatestToast());

        // the media store knows no type for the picked image: it goes as PNG
        Robolectric.setupContentProvider(UntypedStore.class, "media");
        pickImage(f);
        // The picked image is still encoded even though the store reports no type for it.
        assertTrue(f.base64Image.length() > 0);
        // Clears the earlier failure, then makes raising a ticket fail, so categories now load but
        // the submit errors.
        backend.reset();
        backend.fail(ApiUrls.raiseTicketUrl);
        // Requests the categories again, since the first request failed and the spinner holds
        // none.
        f.sendCategoriesRequest();
        Spinner categories = f.getView().findViewById(R.id.spnCat);
        waitFor("categories", () -> categories.getAdapter() != null);
        categories.setSelection(1);
        click(f.getView(), R.id.cardSubmit);
        // The progress dialog shown for the submit must close even though the request failed.
        dismissed();
    }

    // --- ticket chat

    @Test
    public void ticketChatLoadsSplitAndSends() throws Exception {
        ChatFragment chat = openSeededChat();
        RecyclerView list = chat.getView().findViewById(R.id.reyclerview_message_list);
        Object ticket = chat.getArguments().getString("ticketID");
        // Every message of the ticket is expected in the list, the user's and support's.
        long count = count("SELECT count(*) AS n FROM support_message WHERE ticket_id = ?", ticket);
        waitFor("messages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // the user's own message on the right (type 1), support's reply on the left (type 2)
        assertEquals(1, list.getAdapter().getItemViewType(0));
        // The first support reply sits at the index equal to the number of messages with a lower
        // id: if messages 1 and 2 are the user's and 3 is support's, the count is 2 and position 2
        // must be type 2.
        assertEquals(2, list.getAdapter().getItemViewType((int) count("SELECT count(*) AS n FROM support_message WHERE ticket_id = ?"
                + " AND id < (SELECT min(id) FROM support_message WHERE ticket_id = ? AND from_support = 1)", ticket, ticket)));

        type(chat.getView(), R.id.edtMsg, "Any news?");
        click(chat.getView(), R.id.btnSend);
        // The sent message is appended, so the count grows by one and the last row holds its text.
        waitFor("sent", () -> list.getAdapter().getItemCount() == count + 1);
        assertEquals("Any news?", backend.one("SELECT message FROM support_message WHERE ticket_id = ? ORDER BY id DESC LIMIT 1", ticket).get("message"));
        layout(chat);
        assertEquals("Any news?", text(list.getChildAt(list.getChildCount() - 1), R.id.text_message_body));
    }

    @Test
    public void chatRefusesEmptyOrZeroAndSendsImage() throws Exception {
        // Picasso's provider is set up so Picasso has a context when rows load images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Robolectric.setupContentProvider(MediaStore.class, "media");
        ChatFragment chat = openSeededChat();
        RecyclerView list = chat.getView().findViewById(R.id.reyclerview_message_list);
        waitFor("messages", () -> list.getAdapter() != null);
        long before = count("SELECT count(*) AS n FROM support_message");
        EditText input = chat.getView().findViewById(R.id.edtMsg);
        // Both "" and "0" are refused; a sent text of "0" is how ChatMessage marks a reply from
        // support.
        for (String refused : new String[]{"", "0"}) {
            input.setText(refused);
            click(chat.getView(), R.id.btnSend);
            assertEquals(chat.getString(R.string.type_something), String.valueOf(input.getError()));
        }
        // Lets any request that might have gone out finish before checking that no message was
        // added.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, count("SELECT count(*) AS n FROM support_message"));

        pickImage(chat);
        input.setText("Slip attached");
        click(chat.getView(), R.id.btnSend);
        // Waits for both the stored row and the cleared input, so the send has fully finished.
        waitFor("sent", () -> count("SELECT count(*) AS n FROM support_message") == before + 1 && input.length() == 0);
        Map<String, Object> m = backend.one("SELECT * FROM support_message ORDER BY id DESC LIMIT 1");
        assertEquals("Slip attached", m.get("message"));
        assertArrayEquals(stored(m.get("attachment")), fetch(AppUtils.supportUrl + m.get("attachment")));
        layout(chat);
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last row is the message just sent and shows the picked image's preview.
        assertEquals(View.VISIBLE, last.findViewById(R.id.imgPreview).getVisibility());
    }

    @Test
    public void chatLoadErrorClosesDialogThenSendShows() throws Exception {
        // Loading the chat fails; the progress dialog must still close.
        backend.fail(ApiUrls.CHAT_URL);
        ChatFragment chat = openSeededChat();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("dialog closed", () -> !progress.isShowing());

        // Clears the failure so the send below succeeds.
        backend.reset();
        type(chat.getView(), R.id.edtMsg, "Any news?");
        click(chat.getView(), R.id.btnSend);
        waitFor("sent", () -> !progress.isShowing());
        assertEquals(0, ((EditText) chat.getView().findViewById(R.id.edtMsg)).length());
        layout(chat);
        RecyclerView list = chat.getView().findViewById(R.id.reyclerview_message_list);
        // The failed load left the list empty, so the sent message is row 0.
        assertEquals("Any news?", text(list.getChildAt(0), R.id.text_message_body));
    }

    @Test
    public void chatRowReusedHidesStaleImageAndLinks() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        String link = AppUtils.supportUrl + "slip.png";
        // The adapter is built directly with null as its first argument; the first three messages
        // are the user's, and the last two are replies from support (sentMessage "0"). "NA" marks
        // a message with no link.
        MessageAdapter adapter = new MessageAdapter(null, new java.util.ArrayList<>(Arrays.asList(
                new ChatMessage("1", "", "Slip", "", "now", "slip.png", "slip.png", "file:///slip.png"),
                new ChatMessage("1", "", "Link", "", "now", link, "NA", ""),
                new ChatMessage("1", "", "Text", "", "now", "NA", "NA", ""),
                new ChatMessage("1", "Link", "0", "Support", "now", "NA", link, ""),
                new ChatMessage("1", "Text", "0", "Support", "now", "NA", "NA", ""))));
        android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // One holder per view type is reused for several binds, as RecyclerView recycles rows.
        RecyclerView.ViewHolder sent = adapter.createViewHolder(parent, 1), received = adapter.createViewHolder(parent, 2);
        // Binds the image-and-link row, then the link-only row, then plain text into the same
        // holder; after the last bind the preview and the link must both be hidden again.
        for (int i = 0; i < 3; i++) {
            adapter.bindViewHolder(sent, i);
        }
        assertEquals(View.GONE, sent.itemView.findViewById(R.id.imgPreview).getVisibility());
        assertEquals(View.GONE, sent.itemView.findViewById(R.id.txtReceiptUrl).getVisibility());
        // The received holder gets the link row and then the plain one, and must hide the link
        // after the second bind.
        adapter.bindViewHolder(received, 3);
        adapter.bindViewHolder(received, 4);
        assertEquals(View.GONE, received.itemView.findViewById(R.id.txtReceiptUrl).getVisibility());
    }

    // --- helpers

    private <T extends Fragment> T open(int icon, Class<T> type) {
        // Each call logs in afresh and opens the screen behind the given icon.
        MainActivity main = login();
        click(main.getWindow().getDecorView(), icon);
        return shown(main, type);
    }

    /** Support → the seeded ticket that has a reply from support → its chat. */
    private ChatFragment openSeededChat() throws Exception {
        SupportFragment f = open(R.id.img_support, SupportFragment.class);
        RecyclerView tickets = f.getView().findViewById(R.id.recyTicketList);
        // A ticket of this member that has a reply from support, so its chat holds both kinds of
        // message.
        String id = String.valueOf(backend.one("SELECT ticket_id FROM support_message WHERE from_support = 1"
                + " AND ticket_id IN (SELECT id FROM support_ticket WHERE userid = ?) LIMIT 1", me).get("ticket_id"));
        waitFor("tickets", () -> tickets.getAdapter() != null);
        layout(f);
        View row = null;
        for (int i = 0; i < tickets.getChildCount(); i++) {
            if (id.equals(text(tickets.getChildAt(i), R.id.txtTicketId))) {
                row = tickets.getChildAt(i);
            }
        }
        // Clicking the ticket row opens ChatFragment with that ticket's id in its arguments.
        row.performClick();
        ChatFragment chat = shown(f.getActivity(), ChatFragment.class);
        assertEquals(id, chat.getArguments().getString("ticketID"));
        return chat;
    }

    /** The image picker answers with a small PNG the test writes. */
    private static void pickImage(Fragment f) throws Exception {
        // Writes fixed PNG bytes to a temporary file that the pick result points at.
        File png = File.createTempFile("slip", ".png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // Hands the fragment the result the picker would return; the fragment's image handling
        // then goes through MediaScannerConnection, whose shadow answers on the main looper, hence
        // the idle.
        f.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bytes that the stand-in stored for an attachment. */
    private byte[] stored(Object name) throws Exception {
        // The attachment bytes as held in the support_file table.
        return (byte[]) backend.one("SELECT data FROM support_file WHERE name = ?", name).get("data");
    }

    /** What a GET of the link brings back, or null for a 404. */
    private static byte[] fetch(String link) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        // On a 404 getInputStream would throw, so the resource is null instead; try-with-resources
        // skips closing a null resource.
        try (InputStream in = c.getResponseCode() == 404 ? null : c.getInputStream()) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void layout(Fragment f) {
        View root = f.requireActivity().getWindow().getDecorView();
        // Measures and lays out the whole window at exactly 1080 by 1920 pixels so RecyclerViews
        // create their row views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private long count(String sql, Object... args) {
        try {
            // Wraps the checked SQLException so count can be called inside the waitFor conditions,
            // which cannot throw it.
            return ((Number) backend.one(sql, args).get("n")).longValue();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private double balanceOf(Object id) throws Exception {
        return ((Number) backend.one("SELECT balance FROM member WHERE id = ?", id).get("balance")).doubleValue();
    }

    /** The device's media scanner: reports the scanned file back as a media content URI. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Replaces the real scan: posts the callback to the main looper with a fixed content URI
         * under the "media" authority, which MediaStore or UntypedStore then answers; only the
         * first path is reported.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/1")));
        }
    }

    /** The device's media store: the type of a scanned PNG. */
    public static class MediaStore extends ContentProvider {
        /**
         * A minimal provider in which only getType matters; the other operations return empty
         * results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A media store that knows no type for the scanned file. */
    public static class UntypedStore extends MediaStore {
        /**
         * Reports no type, so the picked image goes as PNG.
         */
        @Override public String getType(Uri uri) { return null; }
    }
}
