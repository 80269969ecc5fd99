/*
 * Tests EditRecipientsActivity opened from a new alert's e-mail or SMS recipient row. setUp
 * registers four phone contacts with different mixes of phones and e-mails, then goes from the
 * main screen to CreateAlertActivity, where both tests begin. The search box lists the contacts
 * that have the kind of address the row asks for. The same list shows the chosen recipients when
 * no search is active, and done returns matching name and data lists to the create screen. The
 * helpers read the list through its adapter, so rows are rendered fresh each time.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An alert's recipients: the phone's contacts searched as the rider types, and typed entries.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRecipientsActivityTest {

    private RideApp app;
    private CreateAlertActivity create;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        String vehicle = app.signIn();
        app.server.addLocation(vehicle, 45.50, 9.20, 0, "N");
        // Alice has one phone and two e-mails, Bob only an e-mail, Alfredo only a phone and Alba
        // neither, so the phone search for "al" below leaves Alba out.
        PhoneContacts.register()
                .add("Alice Rossi", "+39 333 1111", "alice@example.com", "alice.rossi@work.example.com")
                .add("Bob Verdi", "bob@example.com")
                .add("Alfredo Neri", "+39 333 2222")
                .add("Alba Gialli");
        MainActivity main = (MainActivity) app.start();
        main.goToChildTab(1);
        // settle lets the alert tab finish loading before its title button is clicked.
        app.settle();
        main.findViewById(R.id.main_btnTitle).performClick();
        create = (CreateAlertActivity) app.follow();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void searchesTheContactsAddsAResultAndATypedAddressDeletesARowAndReturnsThem() {
        create.findViewById(R.id.create_alert_ll_recipients_email).performClick();
        EditRecipientsActivity recipients = (EditRecipientsActivity) app.follow();
        // The search ignores case, and a contact with two e-mails gives one row for each address.
        type(recipients, "ALI");
        assertEquals("2 contacts found", text(recipients, R.id.edit_recipients_message));
        assertEquals("Alice Rossi alice@example.com, Alice Rossi alice.rossi@work.example.com", rows(recipients));
        // Picking a result ends the search, and the list switches to the chosen recipients.
        shadowOf(list(recipients)).performItemClick(1);
        assertEquals("Alice Rossi alice.rossi@work.example.com", rows(recipients));
        assertEquals("1 recipient", text(recipients, R.id.edit_recipients_message));

        type(recipients, "carol");
        // A typed address is checked before it is accepted, so "carol" is refused with a toast.
        recipients.findViewById(R.id.edit_recipients_iv_accept_free_form).performClick();
        assertEquals("That does not look like an email address", ShadowToast.getTextOfLatestToast());
        type(recipients, "carol@example.com");
        // A full address that matches no contact can still be accepted as typed.
        assertEquals("No contacts found", text(recipients, R.id.edit_recipients_message));
        recipients.findViewById(R.id.edit_recipients_iv_accept_free_form).performClick();
        app.settle();
        // A typed entry uses its address both as the name and as the info.
        assertEquals("Alice Rossi alice.rossi@work.example.com, carol@example.com carol@example.com", rows(recipients));

        // The delete button sits in each rendered row; deleting row 0 removes Alice.
        list(recipients).getAdapter().getView(0, null, list(recipients)).findViewById(R.id.recipient_row_btn_delete).performClick();
        assertEquals("carol@example.com carol@example.com", rows(recipients));
        recipients.findViewById(R.id.edit_recipients_done).performClick();
        assertTrue(recipients.isFinishing());
        Intent result = shadowOf(recipients).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recipients).getResultCode());
        // Names and data come back as two lists in the same order; a typed address fills both.
        assertEquals("[carol@example.com] [carol@example.com]", result.getStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS)
                + " " + result.getStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS));
        app.back(create, recipients);
        // The create screen shows only how many recipients came back.
        assertEquals("1 selected", text(create, R.id.create_alert_text_recipients_email));
    }

    @Test
    public void searchesPhonesForSmsKeepsTheChosenOnesAndLeavesSearchOnCancel() {
        // A typed phone number is added first, and the screen is then opened again to show the
        // chosen recipients are loaded back.
        app.click(R.id.create_alert_ll_recipients_sms);
        app.follow();
        app.addRecipient("+39 333 0000");

        app.click(R.id.create_alert_ll_recipients_sms);
        EditRecipientsActivity recipients = (EditRecipientsActivity) app.follow();
        assertEquals("+39 333 0000 +39 333 0000", rows(recipients));
        type(recipients, "al");
        assertEquals("Alice Rossi +39 333 1111, Alfredo Neri +39 333 2222", rows(recipients));
        // Search results have no delete button; only chosen recipients can be removed.
        assertEquals(View.GONE, list(recipients).getAdapter().getView(0, null, list(recipients))
                .findViewById(R.id.recipient_row_btn_delete).getVisibility());
        // Cancel drops the search and shows the chosen list unchanged.
        recipients.findViewById(R.id.edit_recipients_msg_cancel).performClick();
        assertEquals("+39 333 0000 +39 333 0000", rows(recipients));
        assertEquals("1 recipient", text(recipients, R.id.edit_recipients_message));
        // Clicking a chosen recipient changes nothing.
        shadowOf(list(recipients)).performItemClick(0);
        assertEquals("+39 333 0000 +39 333 0000", rows(recipients));
    }

    /**
     * Sets the search text, then settles so the filtered list is ready before it is read.
     */
    private void type(EditRecipientsActivity recipients, String text) {
        ((EditText) recipients.findViewById(R.id.edit_recipients_search)).setText(text);
        app.settle();
    }

    private static ListView list(EditRecipientsActivity recipients) {
        return (ListView) recipients.findViewById(R.id.list_view_loading_lvl_list);
    }

    /**
     * Renders each row with no view to recycle and joins its title and info, rows separated by ",
     * ". An empty list gives "".
     */
    private static String rows(EditRecipientsActivity recipients) {
        StringBuilder rows = new StringBuilder();
        ListView list = list(recipients);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.recipient_row_title)).getText())
                    .append(" ").append(((TextView) row.findViewById(R.id.recipient_row_info)).getText());
        }
        return rows.toString();
    }
}
