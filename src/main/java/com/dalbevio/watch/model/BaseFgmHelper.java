/*
 * A Fragment subclass that adds no behavior of its own.
 */
package com.dalbevio.watch.model;

import android.app.Fragment;

public class BaseFgmHelper extends Fragment{
}
