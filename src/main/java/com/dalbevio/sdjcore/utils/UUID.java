/*
 * Hands out process-local serial numbers from an atomic counter that starts at 1; the values are
 * not random. Equality, hash and text form all come from the serial alone.
 */
package com.dalbevio.sdjcore.utils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class UUID implements Serializable {

	private static final int INITVALUE = 1;
	private final int mSerial;
	private static final AtomicInteger sCount = new AtomicInteger(INITVALUE);

	private UUID(final int serial) {
		mSerial = serial;
	}

	public static UUID randomUUID() {
		return new UUID(getAndIncrement());
	}

	private static int getAndIncrement() {
		// Once the counter reaches Integer.MAX_VALUE it restarts at 1, so serials repeat and equal
		// objects may come from different calls.
		if (sCount.get() >= Integer.MAX_VALUE) {
			sCount.set(INITVALUE);
		}
		return sCount.getAndIncrement();
	}

	@Override
	public boolean equals(Object o) {
		return ((o == this) || ((o instanceof UUID) && (((UUID) o).mSerial == mSerial)));
	}

	@Override
	public int hashCode() {
		return mSerial;
	}

	@Override
	public String toString() {
		return "UUID<" + mSerial + ">";
	}
}
