/*
 * Adapts a list of ShareContactsBean to RecyclerView rows that show name and phone. The adapter
 * keeps the caller's list rather than a copy, so changes to it show once the caller notifies the
 * adapter. Taps go to a listener that may be set at any time, because it is read only when the tap
 * happens.
 */
package cn.rongcloud.guoliao.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.contactslist.ShareContactsBean;

/**
 * Rows of address-book contacts (name and number); a tap hands the contact to the listener.
 */
public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.Holder> {

    public interface OnContactsBeanClickListener {
        void onContactsBeanClicked(ShareContactsBean bean);
    }

    private final LayoutInflater inflater;
    /**
     * The caller's list, indexed directly by adapter position in onBindViewHolder and counted by
     * getItemCount.
     */
    private final ArrayList<ShareContactsBean> contacts;
    private OnContactsBeanClickListener listener;

    public ContactsListAdapter(LayoutInflater inflater, ArrayList<ShareContactsBean> contacts) {
        this.inflater = inflater;
        this.contacts = contacts;
    }

    public void setOnContactsBeanClickListener(OnContactsBeanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_contacts_phone, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ShareContactsBean bean = contacts.get(position);
        holder.name.setText(bean.getName());
        holder.phone.setText(bean.getPhone());
        // The click listener is replaced on every bind, so a recycled row reports the contact it
        // now shows, not the one it showed first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactsBeanClicked(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;

        /**
         * Looks up the two text views once per inflated row, so binding does not repeat the
         * findViewById calls.
         */
        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            phone = itemView.findViewById(R.id.contact_phone);
        }
    }
}
