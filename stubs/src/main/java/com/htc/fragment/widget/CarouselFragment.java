// Stand-in for the HTC UI kit's com.htc.fragment.widget.CarouselFragment: a Fragment whose view is
// a CarouselHost; subclasses add the tabs. Written from how this app uses it (no vendor code).
package com.htc.fragment.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CarouselFragment extends Fragment {

    private CarouselHost mHost;

    /** The carousel's group (a title string id); the plain host has no per-group settings to apply. */
    public void setGId(int gId) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHost = new CarouselHost(getActivity());
        return mHost;
    }

    /** The host made by onCreateView. */
    public CarouselHost getCarouselHost() {
        return mHost;
    }
}
