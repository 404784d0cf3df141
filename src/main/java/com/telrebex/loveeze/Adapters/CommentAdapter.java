/*
 * Shows a post's comments in a RecyclerView and lets the viewer delete or report one through a
 * popup menu on each row. Binding fills in the name, text, relative time and a Picasso-loaded
 * picture. Each holder wires its menu button and avatar once, when it is created, and reads its
 * row from the list at tap time. The popup offers delete when the comment is flagged as the
 * viewer's own or the viewer wrote the post, and report otherwise. Delete and report are form
 * POSTs sent through the Volley queue, and a delete removes the row only after the server answers
 * "200". The shared comment and dialog fields are overwritten by later binds, taps and reports, so
 * handlers keep their own copies.
 */
package com.telrebex.loveeze.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.telrebex.loveeze.Models.CommentModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.UsersProfileActivity;
import com.telrebex.loveeze.Utility.GetTimeAgo;
import com.telrebex.loveeze.Utility.Constants;
import com.telrebex.loveeze.Utility.VolleyQueue;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter  extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * Last row bound or tapped. All holders share it, so code that runs later must not rely on it
     * still naming the same row.
     */
    CommentModel comment;

    FirebaseAuth auth ;
    /**
     * Signed-in user, read once when the adapter is built. Its uid decides which menu appears and
     * is sent as the reporter's id.
     */
    FirebaseUser user;

    ArrayList<CommentModel> commentModels;

    Context context;
    /**
     * Endpoints for reporting and deleting, both taken from Constants.
     */
    String REPORT = Constants.COMMENTREPORT;
    /**
     * Most recently opened report dialog. The report response dismisses whatever this holds when
     * the answer arrives.
     */
    Dialog dialog;
    String COMMENT_DELETE = Constants.COMMENTDELETE;
    String post_auth_id;  // this is the auth_id of the poster whose post is being viewed

    public CommentAdapter(Context context, ArrayList<CommentModel> commentModels,String id) {
        this.commentModels = commentModels;
        this.context = context;
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        post_auth_id = id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list,parent,false);
         return new CommentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Overwrites the shared field, which is why the menu and avatar handlers look the row up
        // in the list again instead of trusting it.
        comment = commentModels.get(position);
        holder.name.setText(comment.getName());
        holder.comments.setText(comment.getComments());
        // The picture URL is the storage base plus the comment's relative path, and the blank
        // profile image shows until it loads.
        Picasso.get().load(Constants.STORAGE_URL + comment.getProfile_url())
                .placeholder(R.drawable.blankprofile)
                .into(holder.commentdp);
        holder.comment_time.setText(new GetTimeAgo().getpostTime(comment.getTime()));

    }

    @Override
    public int getItemCount() {
        return commentModels.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView name,comments,comment_time;
        CircleImageView commentdp;
        ImageView comment_menu;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.comment_usersname);
            comments = itemView.findViewById(R.id.post_comments);
            commentdp = itemView.findViewById(R.id.comment_userdp);
            comment_time = itemView.findViewById(R.id.comment_time);
            comment_menu = itemView.findViewById(R.id.comment_menu_button);
            // Listeners are set once per holder, not on each bind, so they must find their row
            // through getAdapterPosition when tapped.
            comment_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // no row until the list's next layout
                    PopupMenu popupMenu = new PopupMenu(context,comment_menu);
                    // Re-read the tapped row, since the shared field holds whichever row was bound
                    // or tapped last; binds while the menu is open change it again, so the menu
                    // keeps its own.
                    comment  = commentModels.get(getAdapterPosition());
                    final CommentModel tapped = comment;
                    // curr_user is a text flag, and only the exact string "true" marks the
                    // viewer's own comment and gives the delete menu. Otherwise delete is still
                    // offered when the viewer's uid matches the post author's id from the
                    // constructor, as when a post owner removes someone else's comment. Everyone
                    // else gets the report menu.
                    if(comment.getCurr_user().equals("true"))
                        popupMenu.getMenuInflater().inflate(R.menu.comment_delete,popupMenu.getMenu());
                    else if(user.getUid().equals(post_auth_id)) // the current user is the author of the post
                        popupMenu.getMenuInflater().inflate(R.menu.comment_delete,popupMenu.getMenu());
                    else
                        popupMenu.getMenuInflater().inflate(R.menu.comment_report,popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Items are told apart by their shown title, so the titles in the menu
                            // resources must read exactly "Report Comment" and "Delete", or a tap
                            // does nothing.
                            if(item.getTitle().toString().equals("Report Comment")){
                                // A new dialog is made for each report and stored in the field so
                                // that the server response can close it.
                                dialog = new Dialog(context);
                                dialog.setContentView(R.layout.content_report_dialog);
                                dialog.setTitle("Report");
                                final RadioGroup radioGroup = dialog.findViewById(R.id.reportradioGroup);
                                Button button = dialog.findViewById(R.id.report_submit_button);
                                EditText editText = dialog.findViewById(R.id.reported_feedback);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // -1 means no radio button is checked, and nothing is sent
                                        // until one is.
                                        if(radioGroup.getCheckedRadioButtonId() == -1)
                                            Toast.makeText(context,"Select at least one option",Toast.LENGTH_SHORT).show();
                                        else{
                                            int radioID = radioGroup.getCheckedRadioButtonId();
                                            // The checked button's label text is what the server
                                            // receives as the report type.
                                            RadioButton selected_reportType =dialog.findViewById(radioID);
                                            // Uses the comment captured at tap time, so the report
                                            // names the row whose menu was opened even if the list
                                            // changed meanwhile.
                                            reportComment(selected_reportType.getText().toString(),editText.getText().toString(),tapped.getComment_id());
                                        }
                                    }
                                });
                                dialog.show();
                            }
                            else if(item.getTitle().toString().equals("Delete")){
                                Toast.makeText(context,"delete",Toast.LENGTH_SHORT).show();
                                // The row is taken at tap time. It leaves the list only after the
                                // server confirms.
                                deleteComment(tapped.getComment_id(),commentModels.indexOf(tapped));
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });


            commentdp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // no row until the list's next layout
                       // Opens the commenter's profile, passing the comment author's id under
                       // "auth_id".
                       comment = commentModels.get(getAdapterPosition());
                       Intent intent = new Intent(context,UsersProfileActivity.class);
                       intent.putExtra("auth_id",comment.getComment_auth_id());
                       context.startActivity(intent);

                }
            });



        }
    }

    /**
     * Sends the delete request and, on success, removes the row wherever it now sits. Example: the
     * list holds A, B, C and B is deleted from index 1. If A is removed before the answer comes,
     * indexOf finds B at 0, so index 0 is removed and reported to the RecyclerView. If B is
     * already gone, indexOf gives -1 and nothing changes.
     */
    private void deleteComment(String comment_id, int position) {
        // The row itself, looked up again when the answer comes: an earlier delete may have moved it.
        final CommentModel deleted = commentModels.get(position);
        RequestQueue requestQueue = VolleyQueue.get(context);

        StringRequest request = new StringRequest(Request.Method.POST, COMMENT_DELETE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int index = commentModels.indexOf(deleted);
                // Success means only the exact body "200". Any other body leaves the row in place
                // and shows no message.
                if(response.equals("200") && index != -1){
                             Toast.makeText(context,"successfully deleted comment ",Toast.LENGTH_SHORT).show();
                             // The row leaves the backing list before the notification, so the
                             // RecyclerView's count matches getItemCount when it updates.
                             commentModels.remove(index);
                             notifyItemRemoved(index);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are shown raw in a toast and logged under the NetworkError tag, and the
                // list is left untouched.
                Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show();
                Log.d("NetworkError",error.toString());
            }
        }){
            // Sent as form fields, with the comment id alone identifying what to delete.
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("comment_id",comment_id);
                return map;
            }
        };

        requestQueue.add(request);

    }

    /**
     * Posts a report on one comment carrying the reporter's uid, the chosen type and the free-text
     * feedback, which may be empty.
     */
    private void reportComment(String reportType, String reportFeedback,String reportcomment_id) {

        RequestQueue requestQueue = VolleyQueue.get(context);

        StringRequest request = new StringRequest(Request.Method.POST, REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only an exact "200" closes the dialog and thanks the user. Any other body leaves
                // the dialog open so it can be submitted again.
                if(response.equals("200")){
                     dialog.dismiss();
                     Toast.makeText(context,"Thank you for Reporting, We will review this post and possibly remove if found any violations ",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show();
                Log.d("NetworkError",error.toString());
            }
        })
        {
           protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("auth_id",user.getUid());
                map.put("report_type",reportType);
                map.put("report_feedback",reportFeedback);
                map.put("comment_id",reportcomment_id);
                return map;
            }
        };
        requestQueue.add(request);
    }
}
