/*
 * Lists the account's users as subscribers for the installer to pick. onCreate copies
 * AccountManager.instance.users into parallel name and email arrays, builds a UserPreferences for
 * each user in subscribersByEmail, and hands the arrays to a UserListAdapter. Taps go through
 * RecyclerTouchListener to SubscriberClickListener, which reads these public fields back by
 * adapter position.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.clip.UserListAdapter;
import app.core2.AccountManager;
import app.core2.UserPreferences;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;

public class ActivitySelectSubscriber extends ActivityPelvilorActivity {
	
	/**
	 * Parallel with subscriberEmails: the same index is the same user, and SubscriberClickListener
	 * indexes both by adapter position.
	 */
	public String[] subscriberNames = null;
	public String[] subscriberEmails = null;
	public RecyclerView subscribersView;
	/**
	 * Raw map from email to UserPreferences; SubscriberClickListener casts its values back.
	 */
	public final HashMap subscribersByEmail = new HashMap();
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_subscriber);

		HeaderBar hb = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
		hb.setCenterTextVisibility(View.VISIBLE);
		String centerText = PelvilorUtils.getTranslatedString(this, R.string.select_subscriber);
		hb.centerText.setText(centerText);

		subscribersView = (RecyclerView) findViewById(R.id.subscribersRecyclerView);        
		subscribersView.setHasFixedSize(true);        
		LinearLayoutManager lm = new LinearLayoutManager(this);
		subscribersView.setLayoutManager(lm);

		try {
			// use accountmanager.users -> send to sub
			int usersToAdd = AccountManager.instance.users.length();
			subscriberNames = new String[usersToAdd];
			subscriberEmails = new String[usersToAdd];
			for (int i = 0; i < usersToAdd; i++) {
				JSONObject ob = AccountManager.instance.users.getJSONObject(i);
				// Users are stored in reverse order. With 3 users, JSON index 0 lands in slot 2
				// and index 2 in slot 0, so the list shows the last user first.
				subscriberNames[usersToAdd - i - 1] = ob.getString("name");
				subscriberEmails[usersToAdd - i - 1] = ob.getString("email");
				String uid = ob.optString("id");
				if (subscribersByEmail.containsKey(uid) == false) {
					// Each entry carries the user's id as its token and the email as its name.
					UserPreferences up = new UserPreferences();
					up.userToken = uid;
					up.userName = ob.getString("email");
					subscribersByEmail.put(ob.getString("email"), up);
				}
			}
		} catch (JSONException e) {
			e.getMessage();
		}


		// If a JSON read throws, the loop stops there, and slots not yet filled stay null when the
		// arrays reach the adapter.
		UserListAdapter adapter = new UserListAdapter(subscriberNames, subscriberEmails);
		subscribersView.setAdapter(adapter);
		// The gesture detector gets the base context, while the click listener gets the activity
		// itself so it can start the next screen.
		subscribersView.addOnItemTouchListener(new RecyclerTouchListener(getBaseContext(), subscribersView, new SubscriberClickListener(this)));
	}
}
