package com.dalbevio.watch.model;

import android.content.DialogInterface;
import android.content.Intent;

class CarouselFgmHelper$8 implements android.content.DialogInterface.OnClickListener {

	final CarouselFgmHelper helper; 

	CarouselFgmHelper$8(CarouselFgmHelper carouselfgmhelper) {
		helper = carouselfgmhelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		helper.dismissMyDialog(1);

		try {
			Intent intent = new Intent("android.settings.WIFI_SETTINGS");
			if (intent != null) {
				helper.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
