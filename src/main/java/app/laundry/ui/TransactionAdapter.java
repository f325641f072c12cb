/*
 * Lists payment transactions whose date, account id and payment id come from a stored preference
 * string. It expands one row at a time to show a detail record and a void button. The record and
 * the voidable flag are fetched from a payment service on the first click of a row, and a
 * successful void fetches the record again so both refresh. Expansion state lives in
 * selectedPositions and expandedPosition, and each bind animates a row's detail area open or shut
 * to match it. setContext must be called before binding, because the holder uses the context for
 * resources, screen density and toasts.
 */
package app.laundry.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import app.paymaya.BasePaymentMethod;
import app.paymaya.PaymentMethodFactory;

import com.lge.lglaundrymanager.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionAdapter extends RecyclerView.Adapter {

    private static String tag = "PaymentTransactionAdapter";
    private Context context;

    /**
     * Positions whose detail area is open; onItemClicked keeps at most one key in it.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * Last clicked position, -1 before any click; it keeps pointing at a row even after that row
     * is collapsed.
     */
    private int expandedPosition = -1;

    /**
     * Holds TransactionItem elements and is replaced wholesale by loadHiddenTransactions.
     */
    List transactions = new ArrayList<TransactionItem>();
    private BasePaymentMethod paymentService;

    public TransactionAdapter() {
        // One payment service from PaymentMethodFactory per adapter serves every record and void
        // request.
        this.paymentService = PaymentMethodFactory.create();
    }

    private class TransactionItem {
        String date;
        String paymentId;
        String accountId;
        String record;
        boolean voidable;

        /**
         * Argument order is date, accountId, paymentId, unlike the field order;
         * loadHiddenTransactions passes its tokens in this order.
         */
        public TransactionItem(String date, String accountId, String paymentId, String record, boolean voidable) {
            this.date = date;
            this.paymentId = paymentId;
            this.accountId = accountId;
            this.record = record;
            this.voidable = voidable;
        }

        public boolean isVoidable() {
            return voidable;
        }

        public String getDate() {
            return date;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getRecord() {
            return record;
        }

        public void setVoidable(boolean voidable) {
            this.voidable = voidable;
        }

        public void setRecord(String record) {
            this.record = record;
        }
    }

    /**
     * Parses comma-separated entries, each of exactly three space-separated tokens: date, account
     * id, payment id. For example, "d1 a1 p1,d2 a2" keeps only the first entry, since the second
     * has two tokens. An empty preference yields no items. Records start as "" and voidable as
     * false until fetched.
     */
    public void loadHiddenTransactions() {
        // The list is replaced rather than cleared, and no observer is notified here.
        transactions = new ArrayList<TransactionItem>();

        String hiddenTransactionRawData = PreferenceUtils.getString("hidden_payment_transaction_data", "");
        String[] hiddenTransactionData = hiddenTransactionRawData.split(",");
        for (int i = 0; i < hiddenTransactionData.length; i++) {
            String[] singleTransactionData = hiddenTransactionData[i].split(" ");
            if (singleTransactionData.length == 3) {
                TransactionItem item = new TransactionItem(singleTransactionData[0], singleTransactionData[1], singleTransactionData[2], "", false);
                transactions.add(item);
            }
        }
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {


        private TextView transactionInfoView;
        private LinearLayout transactionLayout;
        private ImageView arrowIcon;

        private LinearLayout detailLayout;
        private TextView detailTextView;
        private Button voidButton;

        TransactionViewHolder(View v) {
            super(v);
            transactionInfoView = v.findViewById(R.id.transaction_info);
            transactionLayout = (LinearLayout) v.findViewById(R.id.transaction_layout);
            detailLayout = (LinearLayout) v.findViewById(R.id.transaction_detail_layout);
            detailTextView = (TextView) v.findViewById(R.id.transaction_detail);
            arrowIcon = (ImageView) v.findViewById(R.id.img_arrow);
            voidButton = (Button) v.findViewById(R.id.b_void);
        }

        private void animateDetail(boolean isExpand) {
            // Detail height is 170 dp converted to pixels, e.g. 340 at density 2.0.
            int longpx = (int) (170 * context.getResources().getDisplayMetrics().density);
            Drawable iconArrow = context.getResources().getDrawable(isExpand ? R.drawable.arrow_down_black_18dp : R.drawable.arrow_right_black_18dp);
            arrowIcon.setImageDrawable(iconArrow);

            // bind calls this for every row, so collapsed rows also run the 600 ms shrink each
            // time they are bound.
            ValueAnimator valueAnimator = isExpand ? ValueAnimator.ofInt(0, longpx) : ValueAnimator.ofInt(longpx, 0);
            valueAnimator.setDuration(600);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    // update Height
                    detailLayout.getLayoutParams().height = value;
                    detailLayout.requestLayout();
                    // Visibility is set on every frame, so a collapsing row is GONE from its first
                    // frame on.
                    detailLayout.setVisibility(isExpand ? View.VISIBLE : View.GONE);
                }
            });
            valueAnimator.start();
        }

        private void fetchRecord(int position, String accountId, String paymentId) {
            // The captured position picks both the item to update and the row to refresh when the
            // result arrives.
            paymentService.requestRecord(accountId, paymentId,
                    (resultString) -> { onRecordLoaded(position, (String) resultString); },
                    (reason) -> { onRecordFailed((String) reason); });
        }

        /**
         * Expects JSON with "record" and "canVoid". voidable is true only for the exact string
         * "true". A missing key is printed and a null result sets nothing; the row is refreshed
         * either way.
         */
        private void onRecordLoaded(int idx, String resultString) {
            JSONObject resultObject = null;
            try {
                if (resultString != null) {
                    resultObject = new JSONObject(resultString);
                    ((TransactionItem) transactions.get(idx)).setRecord(resultObject.getString("record"));
                    ((TransactionItem) transactions.get(idx)).setVoidable("true".equals(resultObject.getString("canVoid")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyItemChanged(idx);
        }

        private void onRecordFailed(String reason) {
            // The failure reason is not shown; the toast text is fixed.
            ToastUtils.showToast(context, "Failed to get Transaction", Toast.LENGTH_SHORT);
        }

        private void onItemClicked(int position, View v) {
            // An empty record marks a row whose details were never fetched. The fetch runs on the
            // first click and repeats on later clicks only while the record stays empty.
            if ("".equals(((TransactionItem) transactions.get(position)).getRecord())) {
                fetchRecord(
                        position,
                        ((TransactionItem) transactions.get(position)).getAccountId(),
                        ((TransactionItem) transactions.get(position)).getPaymentId());
            }

            // Clicking the open row closes it. Clicking another row removes the previously clicked
            // position and opens this one. While expandedPosition is -1, the delete removes
            // nothing.
            if (selectedPositions.get(position)) {
                selectedPositions.delete(position);
            } else {
                selectedPositions.delete(expandedPosition);
                selectedPositions.put(position, true);
            }

            // Example: with row 2 open, a click on row 5 removes key 2, adds key 5, and rebinds
            // both rows.
            if (expandedPosition != -1) { // Check for initial default value
                notifyItemChanged(expandedPosition);
            }

            // Update newly expanded view
            notifyItemChanged(position);
            // Set even when the click collapsed the row, so the next click elsewhere deletes a key
            // that is already absent.
            expandedPosition = position;
        }

        private void onVoidClicked(int position, View v) {
            voidTransaction(
                    position,
                    ((TransactionItem) transactions.get(position)).getAccountId(),
                    ((TransactionItem) transactions.get(position)).getPaymentId());
        }

        private void onVoidSuccess(int idx, String accountId, String paymentId, String resultString) {
            ToastUtils.showToast(context, "Void Payment Success", Toast.LENGTH_SHORT);
            // Fetching again after a void refreshes both the record text and the voidable flag,
            // which disables the button unless the service still reports canVoid "true".
            fetchRecord(idx, accountId, paymentId);
        }

        private void onVoidFailed(String reason) {
            ToastUtils.showToast(context, "Failed to Void Payment", Toast.LENGTH_SHORT);
        }

        private void voidTransaction(int idx, String accountId, String paymentId) {
            LgeLog.d(tag, "voidTransantions paymentId :  " + paymentId);
            paymentService.requestVoid(
                    accountId,
                    paymentId,
                    (resultString) -> { onVoidSuccess(idx, accountId, paymentId, (String) resultString); },
                    (reason) -> { onVoidFailed((String) reason); });
        }

        /**
         * Listeners are re-attached on each bind with this position, and the animation runs to the
         * row's current expand state.
         */
        void bind(int position) {
            transactionInfoView.setText(((TransactionItem) transactions.get(position)).getDate() + " " + ((TransactionItem) transactions.get(position)).getPaymentId());
            detailTextView.setText(((TransactionItem) transactions.get(position)).getRecord());
            // The button stays disabled until a fetched record reports canVoid "true".
            voidButton.setEnabled(((TransactionItem) transactions.get(position)).isVoidable());

            transactionLayout.setOnClickListener((view) -> { onItemClicked(position, view); });
            voidButton.setOnClickListener((view) -> { onVoidClicked(position, view); });

            animateDetail(selectedPositions.get(position));
        }
    }

    public void bindTransaction(TransactionViewHolder holder, int index) {
        holder.bind(index);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_list_item, parent, false);
        return new TransactionViewHolder(v);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTransaction((TransactionViewHolder) holder, position);
    }
}
