package com.dalbevio.watch.model;

import android.content.DialogInterface;

class CarouselFgmHelper$5 implements android.content.DialogInterface.OnClickListener {

	final CarouselFgmHelper helper; 

	CarouselFgmHelper$5(CarouselFgmHelper carouselfgmhelper) {
		helper = carouselfgmhelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		helper.dismissMyDialog(0);
	}

}
