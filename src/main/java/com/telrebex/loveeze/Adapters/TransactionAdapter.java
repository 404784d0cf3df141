/*
 * Lists payment transactions, one transaction_list row per TransactionModel, showing a
 * payment-method icon, the id, the payment address, the amount, a relative date and a status
 * label; onBindViewHolder copies each model into the single ViewHolder type, whose views are
 * looked up once when it is created.
 */
package com.telrebex.loveeze.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.Models.TransactionModel;
import com.telrebex.loveeze.R;
import com.telrebex.loveeze.Utility.GetTimeAgo;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter{

    Context context;
    ArrayList<TransactionModel> transactionModels;
    /**
     * Scratch field overwritten on every bind; it only ever holds the last row bound.
     */
    TransactionModel transaction;

    public TransactionAdapter(Context context, ArrayList<TransactionModel> transactionModels){
        this.context = context;
        this.transactionModels = transactionModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        transaction = transactionModels.get(position);

        // Payment option "0" shows the Paytm icon and "1" the PayPal icon; any other code sets no
        // icon here.
        if (transaction.getPayment_option().equals("0")){
            ((ViewHolder)holder).option.setImageResource(R.drawable.paytm);
        }else if (transaction.getPayment_option().equals("1")){
            ((ViewHolder)holder).option.setImageResource(R.drawable.paypal);
        }

        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.trans_id.setText(transaction.getId());
        viewHolder.payment_addr.setText(transaction.getPayment_address());
        // The amount is appended after a dollar sign, so 12.50 shows as "Amount: $12.50".
        viewHolder.amount.setText("Amount: $"+transaction.getAmount());
        // The stored date goes through GetTimeAgo, so the row shows a relative time rather than
        // the raw value.
        viewHolder.date.setText(new GetTimeAgo().getpostTime(transaction.getDate()));

        // Only the status code "p" is mapped to a label; a recycled row loses the one it showed.
        if (transaction.getStatus().equals("p")){
            viewHolder.status.setText("Status: pending");
        }else {
            viewHolder.status.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return transactionModels.size();
    }

    /**
     * Looks up the six views once per inflated row so that binds do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView option;
        TextView trans_id, amount, date, status, payment_addr;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            option = itemView.findViewById(R.id.img_trans_payment_opt);
            trans_id = itemView.findViewById(R.id.trans_id);
            amount = itemView.findViewById(R.id.trans_amount);
            date = itemView.findViewById(R.id.trans_date);
            status = itemView.findViewById(R.id.trans_status);
            payment_addr = itemView.findViewById(R.id.payment_add);
        }
    }
}
