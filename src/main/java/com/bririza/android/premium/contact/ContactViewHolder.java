/*
 * Holds the name, email and checkbox views of one contact row, looked up once by resource id when
 * the holder is built.
 */
package com.bririza.android.premium.contact;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bririza.android.premium.R;

public class ContactViewHolder {

    public TextView nameView;
    public TextView emailView;
    public CheckBox selectBox;

    public ContactViewHolder(View view) {
        bindViews(view);
    }

    /**
     * A field stays null if the given view has no matching id.
     */
    private void bindViews(View view) {
        nameView = view.findViewById(R.id.TextView_contact_name);
        emailView = view.findViewById(R.id.TextView_contact_email_id);
        selectBox = view.findViewById(R.id.CheckBox_select_contact);
    }
}
