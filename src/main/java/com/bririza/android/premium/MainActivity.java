/*
 * Starts CheckTopActivityService on creation, then reads every display-name and address row of the
 * contacts email table into a list shown in a ListView with a checkbox per row. Checkbox clicks
 * add or remove that row's contact from an ordered set, and the send button hands the set's
 * addresses to EmailIntents.sendEmail with subject and text from string resources. The adapter and
 * the click handler share the list and the set, so a row drawn again after scrolling takes its
 * checked state from the set.
 */
package com.bririza.android.premium;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bririza.android.premium.contact.ContactViewHolder;
import com.bririza.android.premium.contact.EmailIntents;
import com.bririza.android.premium.contact.StringPair;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the contacts that have an email address and emails the checked ones.
 */
public class MainActivity extends Activity implements OnClickListener {

	/**
	 * One entry per email row, so a contact with two addresses appears twice.
	 */
	private final List<StringPair> contacts = new ArrayList<StringPair>();
	/**
	 * Insertion order is kept, so recipients appear in the order their boxes were checked;
	 * contains and remove look up the same StringPair objects held in contacts.
	 */
	private final Set<StringPair> checkedContacts = new LinkedHashSet<StringPair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startService(new Intent(this, CheckTopActivityService.class));

		Cursor cursor = getContentResolver().query(Email.CONTENT_URI,
				new String[] { Email.DISPLAY_NAME, Email.ADDRESS }, null, null, null);
		while (cursor.moveToNext()) {
			StringPair contact = new StringPair();
			// Index 0 is the name and 1 the address, following the projection order above.
			contact.first = cursor.getString(0);
			contact.second = cursor.getString(1);
			contacts.add(contact);
		}
		cursor.close();

		ListView listView = findViewById(R.id.ListView_contacts);
		listView.setAdapter(new ArrayAdapter<StringPair>(this, 0, contacts) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A row is inflated only when there is nothing to recycle, and its holder is
				// stored as the tag so recycled rows skip the view lookups.
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.contact_row, parent, false);
					row.setTag(new ContactViewHolder(row));
				}
				ContactViewHolder holder = (ContactViewHolder) row.getTag();
				StringPair contact = getItem(position);
				holder.nameView.setText(contact.first);
				holder.emailView.setText(contact.second);
				// The tag tells onClick which contact was toggled; the checked state is set from
				// the set every time because a recycled row still shows its previous contact's
				// state.
				holder.selectBox.setTag(contact);
				holder.selectBox.setChecked(checkedContacts.contains(contact));
				holder.selectBox.setOnClickListener(MainActivity.this);
				return row;
			}
		});
		findViewById(R.id.Button_send).setOnClickListener(this);
	}

	/**
	 * A row's checkbox marks or unmarks its contact; the send button emails the marked ones.
	 */
	@Override
	public void onClick(View view) {
		if (view instanceof CheckBox) {
			if (((CheckBox) view).isChecked()) {
				checkedContacts.add((StringPair) view.getTag());
			} else {
				checkedContacts.remove(view.getTag());
			}
			return;
		}
		// With nothing checked the recipient array is empty, and cc and bcc are passed as null.
		List<String> emailIds = new ArrayList<String>();
		for (StringPair contact : checkedContacts) {
			emailIds.add(contact.second);
		}
		EmailIntents.sendEmail(this, emailIds.toArray(new String[0]), null, null,
				getString(R.string.email_subject), getString(R.string.email_text));
	}
}
