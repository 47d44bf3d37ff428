/*
 * Requests one catalog item by id from the content gateway once the activity exists, and when the
 * result arrives it fills the title and synopsis views.
 */
package com.dalbevio.watch.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;

/**
 * The short detail of one catalog item (argument KEY_ITEM_ID): its title and synopsis.
 */
public class MiniDetailFgm extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mini_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments or the key the id is -1, and the request is still sent.
		int itemId = getArguments() != null ? getArguments().getInt("KEY_ITEM_ID", -1) : -1;
		UICallbackBuilder.UICallback callback = new UICallbackBuilder().withOnPostExecuteCallbackEvent(
				new UICallbackBuilder.OnPostExecuteCallbackEvent() {
					@Override
					public void dispatch(ITaskResultSummary result) {
						// The view can be gone by the time the result arrives; in that case, or
						// when the content is not an item, nothing is set.
						View view = getView();
						if (view != null && result != null && result.getContent() instanceof IItem) {
							IItem item = (IItem) result.getContent();
							((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
							((TextView) view.findViewById(R.id.text)).setText(item.getSynopsis());
						}
					}
				}).build();
		try {
			// The application context is used both for the gateway and for the request.
			Gateway.getInstance(getActivity().getApplicationContext()).getContentGateway()
					.getItemForId(itemId, callback, getActivity().getApplicationContext());
		} catch (Exception e) {
			// A failure is only logged, and the layout's own text stays in place.
			Log.e(this, "getItemForId " + itemId, e);
		}
	}
}
