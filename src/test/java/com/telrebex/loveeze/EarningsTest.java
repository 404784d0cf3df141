/*
 * Tests the earnings screens as reached from the balance on the home feed. openEarnings() taps the
 * loaded balance and builds EarningActivity from the intent MainActivity starts. tapRow() taps a
 * row of its ListView and returns whatever activity that starts, and build() checks the target
 * class before creating it. The tests cover the totals and the five list rows, a withdrawal that
 * refuses a blank address and then zeroes the balance, and TransactionAdapter's binding rules
 * tested directly.
 */
package com.telrebex.loveeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.Adapters.TransactionAdapter;
import com.telrebex.loveeze.Models.TransactionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class EarningsTest extends AppTestBase {

    /**
     * This throws if the id is missing or is not a TextView; callers wait for views before reading
     * them.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens EarningActivity the way the app does: a tap on the home feed's balance. */
    static ActivityController<EarningActivity> openEarnings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap is made only once the balance text starts with "$", so the click handler acts on
        // loaded data.
        waitFor("balance", () -> main.findViewById(R.id.earning_textview) != null
                && text(main, R.id.earning_textview).startsWith("$"));
        main.findViewById(R.id.earning_textview).performClick();
        // The controller is returned rather than the activity so a test can later drive pause and
        // resume.
        ActivityController<EarningActivity> c = Robolectric.buildActivity(EarningActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // A non-empty username shows that the earnings response has been applied.
        waitFor("earnings", () -> text(c.get(), R.id.earning_username).length() > 0);
        return c;
    }

    /** Taps a row of EarningActivity's list and returns the activity it starts. */
    static Intent tapRow(EarningActivity e, int pos) {
        ((ListView) e.findViewById(R.id.withdrawal_listview)).performItemClick(null, pos, pos);
        // settle lets work scheduled by the tap run first. The result is null if the row started
        // no activity.
        settle();
        return shadowOf(e).getNextStartedActivity();
    }

    static RecyclerView loaded(Activity a, int id, int rows) {
        RecyclerView list = a.findViewById(id);
        // The wait needs the exact row count, so a wrong expected count ends in a waitFor timeout
        // rather than a failed assertion.
        waitFor("list", () -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Checking the component first makes a row that opens the wrong screen fail here, instead
        // of inside that screen's setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void earningsShowTotalsAndTheFiveRowsWork() {
        EarningActivity e = openEarnings().get();
        // The total is shown with four decimal places.
        assertEquals("$ 1.5700", text(e, R.id.total_earnings));
        assertEquals("Alice Moreau", text(e, R.id.earning_username));
        assertEquals("2", text(e, R.id.earning_invites_textview));
        assertEquals("120", text(e, R.id.total_views));

        ((ListView) e.findViewById(R.id.withdrawal_listview)).performItemClick(null, 0, 0);
        // Row 0 opens an invite dialog. Its button starts a chooser, whose EXTRA_INTENT holds the
        // share message.
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_dialog_button).performClick();
        Intent share = shadowOf(e).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The regex keeps the first http or https token that has spaces on both sides. That link's
        // "link" parameter must name u1 as the inviter.
        String link = message.replaceAll(".* (https?://\\S+) .*", "$1");
        assertEquals("https://appserver.example/?invitedby=u1", Uri.parse(link).getQueryParameter("link"));

        // Rows 1 to 4 open, in order, the invited users list, the transactions, the FAQ and a mail
        // chooser.
        InviteListActivity invites = build(InviteListActivity.class, tapRow(e, 1));
        RecyclerView invited = loaded(invites, R.id.invite_recyclerview, 2);
        assertEquals("Dev Patel", ((TextView) invited.getChildAt(0).findViewById(R.id.srch_usr_name)).getText().toString());
        invited.getChildAt(1).performClick();
        // Tapping the second invited user passes that user's id, u5, as auth_id.
        assertEquals("u5", shadowOf(invites).getNextStartedActivity().getStringExtra("auth_id"));

        TransactionsActivity txns = build(TransactionsActivity.class, tapRow(e, 2));
        RecyclerView rows = loaded(txns, R.id.transactions_recyclerview, 2);
        assertEquals("Amount: $0.50", ((TextView) rows.getChildAt(0).findViewById(R.id.trans_amount)).getText().toString());

        RuleActivity faq = build(RuleActivity.class, tapRow(e, 3));
        ListView rules = faq.findViewById(R.id.rule_listview);
        // The FAQ rows come from the string arrays in resources: one row per answer, with the
        // question text in each row.
        assertEquals(e.getResources().getStringArray(R.array.faq_answers).length, rules.getAdapter().getCount());
        View first = rules.getAdapter().getView(0, null, rules);
        assertEquals(e.getResources().getStringArray(R.array.faq_questions)[0],
                ((TextView) first.findViewById(R.id.rule_question)).getText().toString());

        // Row 4 wraps an ACTION_SENDTO intent with a mailto URI in a chooser.
        Intent mail = tapRow(e, 4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void withdrawRequestsPaymentRefusesEmptyAddressAndLowersCash() {
        ActivityController<EarningActivity> earnings = openEarnings();
        EarningActivity e = earnings.get();
        e.findViewById(R.id.withdrawal_button).performClick();
        Intent open = shadowOf(e).getNextStartedActivity();
        ActivityController<WithdrawActivity> wc = Robolectric.buildActivity(WithdrawActivity.class, open).setup();
        WithdrawActivity w = wc.get();
        // WithdrawActivity starts with the same balance, the saved payment option label and the
        // saved address filled in.
        assertEquals("$ 1.5700", text(w, R.id.withdraw_cash));
        assertEquals("Paytm", text(w, R.id.withdraw_option));
        EditText address = w.findViewById(R.id.withdraw_address);
        assertEquals("alice@pay.example", address.getText().toString());

        // An address of a single space counts as empty: a toast appears and the activity stays
        // open.
        address.setText(" ");
        w.findViewById(R.id.withdraw_submit).performClick();
        assertEquals("Enter your payment address", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(w.isFinishing());

        address.setText("alice@paytm.example");
        w.findViewById(R.id.withdraw_submit).performClick();
        // A valid address sends the request, and the activity finishes with a confirmation toast.
        waitFor("request", w::isFinishing);
        assertEquals("Payment requested", ShadowToast.getTextOfLatestToast());

        TransactionsActivity txns = build(TransactionsActivity.class, tapRow(e, 2));
        // The new request is listed first, making three rows. It carries the entered address, the
        // full balance and the status pending.
        View newest = loaded(txns, R.id.transactions_recyclerview, 3).getChildAt(0);
        assertEquals("alice@paytm.example", ((TextView) newest.findViewById(R.id.payment_add)).getText().toString());
        assertEquals("Amount: $1.5700", ((TextView) newest.findViewById(R.id.trans_amount)).getText().toString());
        assertEquals("Status: pending", ((TextView) newest.findViewById(R.id.trans_status)).getText().toString());

        // The test expects the balance to show zero only after EarningActivity is paused and
        // resumed.
        earnings.pause().resume();
        waitFor("cash", () -> text(e, R.id.total_earnings).equals("$ 0.0000"));
    }

    @Test
    public void paymentOptionCodesPickIconAndLabelAndOnlyPIsPending() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The second model argument is the payment option code ("0" or "1"), and the last is the
        // status code ("p" or "s").
        TransactionAdapter adapter = new TransactionAdapter(a, new ArrayList<>(List.of(
                new TransactionModel("1", "0", "a", "1", "2026-12-01 00:00:00", "p"),
                new TransactionModel("2", "1", "b", "2", "2026-12-01 00:00:00", "s"))));
        RecyclerView.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        adapter.onBindViewHolder(h, 0);
        ImageView icon = h.itemView.findViewById(R.id.img_trans_payment_opt);
        // Code 0 gives one payment icon, and code 1 gives the other.
        assertEquals(R.drawable.paytm, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Status: pending", ((TextView) h.itemView.findViewById(R.id.trans_status)).getText().toString());
        adapter.onBindViewHolder(h, 1);
        assertEquals(R.drawable.paypal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Rebinding a holder from a "p" row to an "s" row must clear the status text, and a fresh
        // holder bound to "s" must also show nothing. Only "p" produces text.
        assertEquals("", ((TextView) h.itemView.findViewById(R.id.trans_status)).getText().toString());
        RecyclerView.ViewHolder g = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        adapter.onBindViewHolder(g, 1);
        assertEquals("", ((TextView) g.itemView.findViewById(R.id.trans_status)).getText().toString());

        // WithdrawActivity takes its balance and option from the cash and p_option extras, and
        // option "1" selects the second label.
        Intent paypal = new Intent(a, WithdrawActivity.class).putExtra("cash", "2").putExtra("p_option", "1");
        assertEquals("PayPal", text(Robolectric.buildActivity(WithdrawActivity.class, paypal).setup().get(), R.id.withdraw_option));
    }
}
