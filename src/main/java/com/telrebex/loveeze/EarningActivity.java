/*
 * Shows the signed-in user's earnings screen: name, profile picture, total cash, views and invite
 * count from the server, above a fixed five-entry menu for inviting, the invite list,
 * transactions, rules and email help. On start it asks for a short invite link in the background
 * and posts the user id to the earnings endpoint. The response fills the header views and the cash
 * and payment fields that the withdrawal button hands to WithdrawActivity. The earnings request
 * runs again on every resume, and the invite dialog shares the link only once it has arrived.
 */
package com.telrebex.loveeze;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.telrebex.loveeze.Models.EarningListModel;
import com.telrebex.loveeze.Utility.CountConverter;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningActivity extends AppCompatActivity {
    /**
     * Static, yet built anew by each onCreate through initilizeLists.
     */
    private static CustomAdapter adapter;
    FirebaseAuth auth;
    /**
     * cash, payment_option and payment_address start as null and are set only by a successful
     * earnings response; until then the withdrawal button forwards nulls.
     */
    String cash;
    ListView listView;
    Uri mInvitationUrl;
    TextView name;
    String payment_address;
    String payment_option;
    CircleImageView profiledp;
    Toolbar toolbar;
    TextView totalEarning;
    TextView totalViews;
    TextView totalinvites;
    FirebaseUser user;
    Button withdrawalButton;
    ArrayList<EarningListModel> data = new ArrayList<>();
    String URL = Constants.EARNING;
    /**
     * heading, subheading and icons are read side by side by index, so they must keep the same
     * length and order; the click positions 0 to 4 handled in onCreate depend on this order.
     */
    String[] heading = {"Invite and Earn", "Invite List", "Transactions", "FAQ", "Help"};
    String[] subheading = {"Invites new people and earn $0.5 per Successful invites", "Lists of people who joined with your invite code", "Lists of Transactions", "FAQ and the Rules you must follow in order to earn money", "Do you need help"};
    int[] icons = {R.drawable.coin, R.drawable.team, R.drawable.money, R.drawable.sheet, R.drawable.help};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        toolbar = findViewById(R.id.earning_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar;
        // the up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        auth = FirebaseAuth.getInstance();
        // A signed-in user is assumed from here on: inviteLink and the request parameters both
        // call getUid on it.
        user = auth.getCurrentUser();
        // Starts the asynchronous link build early, giving it time to finish before the user opens
        // the invite dialog.
        inviteLink();
        totalEarning = findViewById(R.id.total_earnings);
        totalViews = findViewById(R.id.total_views);
        name = findViewById(R.id.earning_username);
        profiledp = findViewById(R.id.earning_profiledp);
        totalinvites = findViewById(R.id.earning_invites_textview);
        withdrawalButton = findViewById(R.id.withdrawal_button);
        withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EarningActivity.this, WithdrawActivity.class);
                intent.putExtra("cash", cash);
                intent.putExtra("p_option", payment_option);
                intent.putExtra("p_address", payment_address);
                startActivity(intent);
            }
        });
        listView = findViewById(R.id.withdrawal_listview);
        // The menu list is filled before the earnings request, which only touches the header views
        // and the payment fields.
        initilizeLists();
        initilizeEarning();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Positions follow the heading array: 0 opens the invite dialog, 1 to 3 open their
                // screens, and 4 opens an email chooser with a fixed subject.
                if (pos == 0) {
                    inviteDialog();
                } else if (pos == 1) {
                    Intent intent = new Intent(EarningActivity.this, InviteListActivity.class);
                    startActivity(intent);
                } else if (pos == 2) {
                    Intent intent = new Intent(EarningActivity.this, TransactionsActivity.class);
                    startActivity(intent);
                } else if (pos == 3) {
                    Intent intent = new Intent(EarningActivity.this, RuleActivity.class);
                    startActivity(intent);
                } else if (pos == 4) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@appserver.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "App Help");
                    startActivity(Intent.createChooser(intent, "Send email..."));
                }
            }
        });
    }

    private void inviteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.invite_dialog);
        dialog.findViewById(R.id.invite_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the check, so a missing link ends with only the toast
                // and the user has to open the dialog again.
                dialog.dismiss();
                // Set only once the short link has been made.
                if (mInvitationUrl == null) {
                    Toast.makeText(EarningActivity.this, "Invite link is not ready yet, try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                String referalmsg = "Watch and upload funny video and earn money download the app with this link " + mInvitationUrl.toString() + " and get $1 sign up bonus";
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, referalmsg);
                // A null title lets the system chooser use its default heading.
                Intent intent = Intent.createChooser(share, null);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    private void initilizeLists() {
        // Loops over heading.length while indexing subheading and icons the same way, so those
        // arrays must be at least as long.
        for (int j = 0; j < heading.length; j++) {
            data.add(new EarningListModel(heading[j], subheading[j], icons[j]));
        }
        adapter = new CustomAdapter(data, getApplicationContext());
        listView.setAdapter(adapter);
    }

    private void initilizeEarning() {
        // Posts auth_id to the earnings endpoint through the shared queue; the listener sets views
        // directly because responses are delivered on the main thread.
        VolleyQueue.get(this).add(new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException for any missing key, which stops the parsing
                    // there: fields after the failing key keep their previous values.
                    cash = jsonObject.getString("total_cash");
                    payment_option = jsonObject.getString("p_option");
                    payment_address = jsonObject.getString("address");
                    name.setText(jsonObject.getString("name"));
                    // The server can send the text "null" for counts; such values are shown as 0.
                    if (jsonObject.getString("refer_count").equals("null")) {
                        totalinvites.setText("0");
                    } else {
                        totalinvites.setText(jsonObject.getString("refer_count"));
                    }
                    // Parses cash as a float and prints four decimals, so "1.5" becomes "$
                    // 1.5000".
                    totalEarning.setText(String.format("$ %.4f", Float.parseFloat(cash)));
                    // The profile path is appended to the storage base URL; the placeholder shows
                    // until the image loads.
                    Picasso.get().load(Constants.STORAGE_URL + jsonObject.getString("profile_url")).placeholder(R.drawable.blankprofile).into(profiledp);
                    if (jsonObject.getString("Views").equals("null")) {
                        totalViews.setText("0");
                    } else {
                        totalViews.setText(new CountConverter().Convert(jsonObject.getString("Views")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only produce a toast and a log entry; the views keep
                // what they showed before.
                Toast.makeText(EarningActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("auth_id", user.getUid());
                return params;
            }
        });
    }

    /**
     * Serves the menu rows from the shared data list; an item id is simply its position.
     */
    private static class CustomAdapter extends BaseAdapter {
        Context context;
        ArrayList<EarningListModel> data;
        TextView heading;
        ImageView icon;
        TextView subheading;

        public CustomAdapter(ArrayList<EarningListModel> data, Context context) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and filled from the model at that position; the
            // heading, subheading and icon fields only hold the views of the last row built.
            View vi = LayoutInflater.from(context).inflate(R.layout.withdrawal_list, parent, false);
            heading = vi.findViewById(R.id.heading_text);
            heading.setText(data.get(position).getHeading());
            subheading = vi.findViewById(R.id.heading_subtext);
            subheading.setText(data.get(position).getSubheading());
            icon = vi.findViewById(R.id.withdrawal_list_icon);
            icon.setImageResource(data.get(position).getIcon());
            return vi;
        }
    }

    public void inviteLink() {
        String base_url = "https://appserver.example/";
        // The invite link carries the current user id in the invitedby query parameter.
        String invitationLink = base_url + "?invitedby=" + user.getUid();
        // Builds a short dynamic link aimed at this app's package with a minimum version of 125.
        // Only success is handled: on failure mInvitationUrl stays null and the invite dialog
        // keeps showing its not-ready toast.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(invitationLink)).setDomainUriPrefix("https://links.appserver.example").setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.telrebex.loveeze").setMinimumVersion(125).build()).buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                mInvitationUrl = shortDynamicLink.getShortLink();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button closes the activity; the call still goes on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate on first launch as well, and again each time the activity returns to
        // the front, such as after the withdrawal screen closes.
        initilizeEarning();
        super.onResume();
    }
}
