package com.dalbevio.watch.model;

import android.content.DialogInterface;

class CarouselFgmHelper$7 implements android.content.DialogInterface.OnClickListener {

	final CarouselFgmHelper helper; 

	CarouselFgmHelper$7(CarouselFgmHelper carouselfgmhelper) {
		helper = carouselfgmhelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		helper.dismissMyDialog(1);
	}

}
