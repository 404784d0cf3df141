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
    private static CustomAdapter adapter;
    FirebaseAuth auth;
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
    String[] heading = {"Invite and Earn", "Invite List", "Transactions", "FAQ", "Help"};
    String[] subheading = {"Invites new people and earn $0.5 per Successful invites", "Lists of people who joined with your invite code", "Lists of Transactions", "FAQ and the Rules you must follow in order to earn money", "Do you need help"};
    int[] icons = {R.drawable.coin, R.drawable.team, R.drawable.money, R.drawable.sheet, R.drawable.help};

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        this.toolbar = (Toolbar) findViewById(R.id.earning_toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.auth = FirebaseAuth.getInstance();
        this.user = this.auth.getCurrentUser();
        inviteLink();
        this.totalEarning = (TextView) findViewById(R.id.total_earnings);
        this.totalViews = (TextView) findViewById(R.id.total_views);
        this.name = (TextView) findViewById(R.id.earning_username);
        this.profiledp = (CircleImageView) findViewById(R.id.earning_profiledp);
        this.totalinvites = (TextView) findViewById(R.id.earning_invites_textview);
        this.withdrawalButton = (Button) findViewById(R.id.withdrawal_button);
        this.withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(EarningActivity.this, WithdrawActivity.class);
                intent.putExtra("cash", EarningActivity.this.cash);
                intent.putExtra("p_option", EarningActivity.this.payment_option);
                intent.putExtra("p_address", EarningActivity.this.payment_address);
                EarningActivity.this.startActivity(intent);
            }
        });
        this.listView = (ListView) findViewById(R.id.withdrawal_listview);
        initilizeLists();
        initilizeEarning();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (pos == 0) {
                    EarningActivity.this.inviteDialog();
                } else if (pos == 1) {
                    Intent intent = new Intent(EarningActivity.this, InviteListActivity.class);
                    EarningActivity.this.startActivity(intent);
                } else if (pos == 2) {
                    Intent intent2 = new Intent(EarningActivity.this, TransactionsActivity.class);
                    EarningActivity.this.startActivity(intent2);
                } else if (pos == 3) {
                    Intent intent3 = new Intent(EarningActivity.this, RuleActivity.class);
                    EarningActivity.this.startActivity(intent3);
                } else if (pos == 4) {
                    Intent intent4 = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@appserver.example", null));
                    intent4.putExtra("android.intent.extra.SUBJECT", "App Help");
                    EarningActivity.this.startActivity(Intent.createChooser(intent4, "Send email..."));
                }
            }
        });
    }

    private void inviteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.invite_dialog);
        ((Button) dialog.findViewById(R.id.invite_dialog_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                dialog.dismiss();
                // Set only once the short link has been made.
                if (EarningActivity.this.mInvitationUrl == null) {
                    Toast.makeText(EarningActivity.this, "Invite link is not ready yet, try again", 0).show();
                    return;
                }
                String referalmsg = "Watch and upload funny video and earn money download the app with this link " + EarningActivity.this.mInvitationUrl.toString() + " and get $1 sign up bonus";
                Intent share = new Intent();
                share.setAction("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TEXT", referalmsg);
                Intent intent = Intent.createChooser(share, null);
                EarningActivity.this.startActivity(intent);
            }
        });
        dialog.show();
    }

    private void initilizeLists() {
        int j = 0;
        while (true) {
            String[] strArr = this.heading;
            if (j < strArr.length) {
                this.data.add(new EarningListModel(strArr[j], this.subheading[j], this.icons[j]));
                j++;
            } else {
                adapter = new CustomAdapter(this.data, getApplicationContext());
                this.listView.setAdapter(adapter);
                return;
            }
        }
    }

    private void initilizeEarning() {
        VolleyQueue.get(this).add(new StringRequest(1, this.URL, new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    EarningActivity.this.cash = jsonObject.getString("total_cash");
                    EarningActivity.this.payment_option = jsonObject.getString("p_option");
                    EarningActivity.this.payment_address = jsonObject.getString("address");
                    EarningActivity.this.name.setText(jsonObject.getString("name"));
                    if (jsonObject.getString("refer_count").equals("null")) {
                        EarningActivity.this.totalinvites.setText("0");
                    } else {
                        EarningActivity.this.totalinvites.setText(jsonObject.getString("refer_count"));
                    }
                    float cashpost = Float.parseFloat(EarningActivity.this.cash);
                    EarningActivity.this.totalEarning.setText(String.format("$ %.4f", Float.valueOf(cashpost)));
                    Picasso.get().load(Constants.STORAGE_URL + jsonObject.getString("profile_url")).placeholder(R.drawable.blankprofile).into(EarningActivity.this.profiledp);
                    if (jsonObject.getString("Views").equals("null")) {
                        EarningActivity.this.totalViews.setText("0");
                    } else {
                        EarningActivity.this.totalViews.setText(new CountConverter().Convert(jsonObject.getString("Views")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EarningActivity.this, error.toString(), 0).show();
                Log.d("NetworkError", error.toString());
            }
        }) {
            @Override // com.android.volley.Request
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("auth_id", EarningActivity.this.user.getUid());
                return params;
            }
        });
    }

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

        @Override // android.widget.Adapter
        public int getCount() {
            return this.data.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this.data.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View view, ViewGroup parent) {
            View vi = LayoutInflater.from(this.context).inflate(R.layout.withdrawal_list, parent, false);
            this.heading = (TextView) vi.findViewById(R.id.heading_text);
            this.heading.setText(this.data.get(position).getHeading());
            this.subheading = (TextView) vi.findViewById(R.id.heading_subtext);
            this.subheading.setText(this.data.get(position).getSubheading());
            this.icon = (ImageView) vi.findViewById(R.id.withdrawal_list_icon);
            this.icon.setImageResource(this.data.get(position).getIcon());
            return vi;
        }
    }

    public void inviteLink() {
        String base_url = "https://appserver.example/";
        String invitationLink = base_url + "?invitedby=" + this.user.getUid();
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(invitationLink)).setDomainUriPrefix("https://links.appserver.example").setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.telrebex.loveeze").setMinimumVersion(125).build()).buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                EarningActivity.this.mInvitationUrl = shortDynamicLink.getShortLink();
            }
        });
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onResume() {
        initilizeEarning();
        super.onResume();
    }
}
