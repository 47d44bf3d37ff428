/*
 * Lets the user switch partner apps on and off. ContentAppServicesHelper loads the list
 * asynchronously and stores changes, and the adapter shows that same list. The partner objects are
 * shared between the two, so toggling one in place changes both. Every change calls saveChanges,
 * which redraws the list and then writes the whole list back.
 */
package com.dalbevio.watch.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcCheckBox;
import com.htc.widget.HtcListView;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.AppServicesAdapter;
import com.dalbevio.watch.model.ContentAppServicesHelper;
import com.dalbevio.watch.model.MediaStoreFgmHelper;

import java.util.ArrayList;

/**
 * The content partner editor (ContentPartnerEditorAct): the partner apps of the user's territory,
 * each with a check box; a tap, or Select all / Deselect all in the menu, enables or disables
 * apps, and every change is stored at once.
 */
public class ContentPartnerEditorFgm extends MediaStoreFgmHelper {

	private ContentAppServicesHelper mHelper = null;
	private AppServicesAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked and the Select all and Deselect
		// all entries do not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity.setTitle(R.string.edit_favorite_apps);
		View root = inflater.inflate(R.layout.content_partner_editor_listview, container, false);
		mHelper = new ContentAppServicesHelper(mContext, this);
		// The adapter starts empty and is filled when the helper's task finishes.
		mAdapter = new AppServicesAdapter(mContext, R.layout.content_partner_editor_list_item, new ArrayList<IContentPartner>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so the check box is set from isEnable on every bind.
				// Otherwise a reused row would keep its old tick.
				View view = super.getView(position, convertView, parent);
				((HtcCheckBox) view.findViewById(R.id.item_check_button)).setChecked(((IContentPartner) getItem(position)).isEnable());
				return view;
			}
		};
		HtcListView list = (HtcListView) root.findViewById(R.id.content_partner_editor_listView);
		// The empty text shows while the list is still loading, and when the territory has no
		// partners.
		list.setEmptyView(root.findViewById(R.id.content_partner_editor_emptyText));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new HtcAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
				// The position indexes the helper's list, which is the same list the adapter
				// received in onGetAppServiceListFinish.
				IContentPartner partner = mHelper.getContentAppService(position);
				partner.setEnable(!partner.isEnable());
				saveChanges();
			}
		});
		// The listener is set before the task starts, so its completion always has somewhere to
		// go.
		mHelper.setContentAppServicesEvent(new ContentAppServicesHelper.OnContentAppServicesEvent() {
			@Override
			public void onGetAppServiceListFinish() {
				mAdapter.setData(mHelper.getAllContentAppServices());
				mAdapter.notifyDataSetChanged();
			}
		});
		mHelper.startGettingAppServicesTask();
		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contentpartner_editor_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_selectall || item.getItemId() == R.id.menu_deselectall) {
			for (IContentPartner partner : mHelper.getAllContentAppServices()) {
				// One pass sets every partner to true for Select all, or to false for Deselect
				// all.
				partner.setEnable(item.getItemId() == R.id.menu_selectall);
			}
			saveChanges();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Redraws first so the ticks change at once, then stores the full list, not just the item that
	 * changed.
	 */
	private void saveChanges() {
		mAdapter.notifyDataSetChanged();
		mHelper.startSettingAppServicesTask(mHelper.getAllContentAppServices());
	}
}
