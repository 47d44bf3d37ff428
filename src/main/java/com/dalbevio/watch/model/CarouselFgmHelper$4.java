package com.dalbevio.watch.model;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CarouselFgmHelper$4 implements android.content.DialogInterface.OnKeyListener {

	final CarouselFgmHelper helper; 

	CarouselFgmHelper$4(CarouselFgmHelper carouselfgmhelper) {
		helper = carouselfgmhelper;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((event.getAction() == 0 || event.getAction() == 128) && 
				(keyCode == 128 || keyCode == 84 || keyCode == 4 || keyCode == 82)) {
			return true;
		} else {
			return false;
		}

	}

}
