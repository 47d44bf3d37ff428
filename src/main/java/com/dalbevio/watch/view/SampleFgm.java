/*
 * Empty subclass of MediaStoreFgmHelper; it adds no behaviour of its own.
 */
package com.dalbevio.watch.view;

import com.dalbevio.watch.model.MediaStoreFgmHelper;

public class SampleFgm extends MediaStoreFgmHelper {
}
