/*
 * Lists the user's devices as numbered rows, each with a remove button. getView stores the row
 * position as the button's view id, and the one shared click listener passes that id to
 * DeviceFgm.removeDevice. setRemoveable decides whether the buttons show, and the change appears
 * the next time rows are drawn. The fragment must be a DeviceFgm for the removal cast.
 */
package com.dalbevio.watch.adapters;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.htc.widget.HtcCloseButton;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.engine.datatypes.Device;
import com.dalbevio.watch.R;
import com.dalbevio.watch.view.DeviceFgm;

import java.util.ArrayList;

public class MyDevicesAdapter extends ArrayAdapter<Device> {

    private static final String TAG = MyDevicesAdapter.class.getSimpleName();
    int resource;
    private ArrayList<Device> devices;
    Fragment mFragment;
    /**
     * Defaults to false, so remove buttons stay hidden until setRemoveable(true).
     */
    boolean isRemoveable;

    public MyDevicesAdapter(Fragment fragment, int _resource, ArrayList<Device> _items) {
	super(fragment.getActivity(), _resource, _items);
	resource = _resource;
	devices = _items;
	mFragment = fragment;
    }

    public void setRemoveable(boolean isRemoveable) {
	this.isRemoveable = isRemoveable;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup group) {
	Container c = null;
	if (view == null) {
	    c = new Container();

	    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = vi.inflate(resource, null);

	    // The row layout must contain the text and imgbtn views, because both are used on every
	    // bind without a null check.
	    c.text = (HtcListItem2LineText) view.findViewById(R.id.text);
	    c.removeButton = (HtcCloseButton) view.findViewById(R.id.imgbtn);

	    if (c.removeButton != null) {
		c.removeButton.setVisibility(View.VISIBLE);
	    }
	    view.setTag(c);

	} else {
	    c = (Container) view.getTag();
	}

	// The button's id becomes the row position, for example 2 for the third row, which the click
	// listener reads back.
	c.removeButton.setId(pos);

	// A null description marks an empty device slot, shown as "<n>. " plus the no-device string
	// with no secondary line.
	if (devices.get(pos).getDeviceDescription() == null) {
	    c.text.setPrimaryText((pos + 1) + ". " + mFragment.getString(R.string.my_devices_list_item_no_device));
	    c.text.setSecondaryTextVisibility(View.INVISIBLE);
	    c.removeButton.setVisibility(View.INVISIBLE);
	} else {
	    // the label the user gave the device (edit-device "label"), else its description
	    String name = devices.get(pos).getLabel() != null ? devices.get(pos).getLabel() : devices.get(pos).getDeviceDescription();
	    c.text.setPrimaryText((pos + 1) + ". " + name);
	    c.text.setSecondaryText("Added: " + devices.get(pos).getLocalizedStatusDate());
	    c.text.setSecondaryTextVisibility(View.VISIBLE);
	}

	// Runs after the branch above, so this flag sets the final button visibility, also on empty
	// slots.
	if (isRemoveable) {
	    c.removeButton.setVisibility(View.VISIBLE);
	} else {
	    c.removeButton.setVisibility(View.INVISIBLE);
	}

	// Every row shares one listener, which tells rows apart only by the button id set above.
	c.removeButton.setOnClickListener(removeDeviceOnClickListener);

	return view;
    }

    /**
     * Removes the device whose list position is stored as the clicked button's id.
     */
    View.OnClickListener removeDeviceOnClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    Log.d(TAG, String.format("remove device (%s)...", v.getId()));
	    // The id read here is the list position, not a device identifier.
	    DeviceFgm.removeDevice((DeviceFgm) mFragment, v.getId());

	}

    };

    private static class Container {
	public HtcListItem2LineText text = null;
	public HtcCloseButton removeButton = null;
	public ImageView list_item_divider = null;
    }
}
