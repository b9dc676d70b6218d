/*
 * Handles taps in the subscriber list. It records the tapped subscriber's name and email in
 * AccountManager, registers that subscriber's UserPreferences under its token, selects it, then
 * opens the password screen. The long-press and touch callbacks do nothing.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import android.content.Intent;
import android.view.View;

import app.core2.AccountManager;
import app.core2.UserPreferences;

public final class SubscriberClickListener implements RecyclerTouchListener.ItemClickListener {
	public final ActivitySelectSubscriber subscriber;
	
	public SubscriberClickListener(ActivitySelectSubscriber subscriber) {
		this.subscriber = subscriber;
	}

	@Override
	public final void onItemClick(View view, int position) {
		AccountManager accountManager = AccountManager.instance;
		// position indexes the same reversed arrays the adapter was built from, so the name and
		// email belong to the same row.
		accountManager.pendingTarget = subscriber.subscriberNames[position];
		accountManager.pendingGroup = subscriber.subscriberEmails[position];
		// Looked up by email. The entry's userToken is the user's id, which becomes its key in
		// usersByUid.
		UserPreferences user = (UserPreferences)subscriber.subscribersByEmail.get(accountManager.pendingGroup);
		accountManager.usersByUid.put(user.userToken, user);
		accountManager.selectUser(user);
		Intent intent = new Intent(subscriber, ActivitySelectSubscriberEnterPassword.class);
		subscriber.startActivity(intent);
	}

	@Override
	public final void onItemLongPress(View view, int position) {
	}

	@Override
	public final void onItemTouchUp(View view) {
	}

	@Override
	public final void onItemTouchDown(View view) {
	}

}
