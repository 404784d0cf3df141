/*
 * Lets the user request a payout of a cash amount passed in by the screen that starts it. onCreate
 * shows the amount to four decimals, the icon and name for payment option "0" or "1", and a
 * prefilled, editable address. The submit button checks the trimmed address, and requestPayment
 * posts uid, amount, option and address to PAYMENTREQUEST through the shared Volley queue. An
 * answer of "200" closes the screen, and a network error is shown as a toast.
 */
package com.telrebex.loveeze;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests a payout of the user's cash (extras cash, p_option "0" paytm or "1" paypal, p_address)
 * to the given payment address.
 */
public class WithdrawActivity extends AppCompatActivity {
    FirebaseUser user;
    /**
     * Kept as the received string and sent unchanged as amount; only the label is formatted.
     */
    String cash;
    String payment_option;
    EditText address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        Toolbar toolbar = findViewById(R.id.withdraw_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = FirebaseAuth.getInstance().getCurrentUser();
        cash = getIntent().getStringExtra("cash");
        payment_option = getIntent().getStringExtra("p_option");

        ((TextView) findViewById(R.id.withdraw_cash)).setText(String.format("$ %.4f", Float.parseFloat(cash)));
        ImageView optionIcon = findViewById(R.id.withdraw_option_icon);
        TextView option = findViewById(R.id.withdraw_option);
        // Any other option value leaves the layout's own icon and text.
        if ("0".equals(payment_option)) {
            optionIcon.setImageResource(R.drawable.paytm);
            option.setText("Paytm");
        } else if ("1".equals(payment_option)) {
            optionIcon.setImageResource(R.drawable.paypal);
            option.setText("PayPal");
        }
        address = findViewById(R.id.withdraw_address);
        address.setText(getIntent().getStringExtra("p_address"));

        Button submit = findViewById(R.id.withdraw_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an address of spaces counts as empty, and the trimmed text is what
                // the server receives.
                String paymentAddress = address.getText().toString().trim();
                if (paymentAddress.isEmpty()) {
                    Toast.makeText(WithdrawActivity.this, "Enter your payment address", Toast.LENGTH_SHORT).show();
                } else {
                    requestPayment(paymentAddress);
                }
            }
        });
    }

    private void requestPayment(final String paymentAddress) {
        VolleyQueue.get(this).add(new StringRequest(Request.Method.POST, Constants.PAYMENTREQUEST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any other body gives no message and leaves the screen open for another try.
                if (response.equals("200")) {
                    Toast.makeText(WithdrawActivity.this, "Payment requested", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WithdrawActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("auth_id", user.getUid());
                // The raw extra is sent, not the four-decimal label.
                params.put("amount", cash);
                params.put("p_option", payment_option);
                // The trimmed address captured at the click, not the field's later contents.
                params.put("p_address", paymentAddress);
                return params;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
