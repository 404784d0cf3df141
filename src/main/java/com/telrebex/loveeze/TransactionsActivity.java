/*
 * Shows the signed-in user's payment requests in a RecyclerView. onCreate reads the current
 * Firebase user, then getTransactions posts that user's uid as auth_id to the TRANSACTIONS
 * endpoint through the shared Volley queue. The answer is parsed as a JSON array of objects into
 * TransactionModel items, and a new TransactionAdapter is set once parsing stops. A network error
 * is logged and no adapter is set, so the list stays empty.
 */
package com.telrebex.loveeze;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Adapters.TransactionAdapter;
import com.telrebex.loveeze.Models.TransactionModel;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's payment requests, newest first.
 */
public class TransactionsActivity extends AppCompatActivity {
    /**
     * Read once in onCreate and used later in getParams. It must be non-null there, since
     * getParams calls getUid on it.
     */
    FirebaseUser user;
    RecyclerView transactionRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        Toolbar toolbar = findViewById(R.id.transactions_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = FirebaseAuth.getInstance().getCurrentUser();
        transactionRecyclerView = findViewById(R.id.transactions_recyclerview);
        // The layout manager is set before any adapter exists, so rows can be laid out as soon as
        // the answer arrives.
        transactionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        getTransactions();
    }

    private void getTransactions() {
        // A POST whose form body comes from getParams below; the answer is delivered to onResponse
        // on the main thread.
        VolleyQueue.get(this).add(new StringRequest(Request.Method.POST, Constants.TRANSACTIONS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<TransactionModel> transactions = new ArrayList<>();
                // A JSONException stops the loop at the bad element, and the objects read before
                // it are kept. For example, three good objects followed by one without "status"
                // give three rows.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        transactions.add(new TransactionModel(jsonObject.getString("id"), jsonObject.getString("payment_option"),
                                jsonObject.getString("payment_address"), jsonObject.getString("amount"),
                                jsonObject.getString("date"), jsonObject.getString("status")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so a partly parsed answer still shows the rows
                // that were read.
                transactionRecyclerView.setAdapter(new TransactionAdapter(TransactionsActivity.this, transactions));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // auth_id selects whose transactions the server returns.
                params.put("auth_id", user.getUid());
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
