/*
 * Lists payment options, optionally with check boxes, for the screen object passed in, whose mode
 * field decides the row layout. When mode is not 1, two header rows supplied by that screen fill
 * positions 0 and 1, and every data index is shifted by two. With three options this gives a count
 * of 5, and position 2 shows option 0. Check-box clicks change the option's selection and call
 * back into the screen, which is expected to recompute and redraw.
 */
package com.dalbevio.watch.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.htc.widget.HtcCheckBox;
import com.htc.widget.HtcListItem2LineStamp;
import com.htc.widget.HtcListItem2LineText;
import com.dalbevio.watch.R;
import com.dalbevio.watch.view.Payment;

import java.util.List;

@SuppressWarnings("unused")
public class PaymentMethodsAdapter extends ArrayAdapter<Payment.PaymentListItem> {
	
	boolean mCheckboxes = false;
	Payment mActivity;
	
	private static int PRICE_ITEM = 0;
	private static int SEPARATOR_ITEM = 1;
	private static int GENERAL_ITEM = 2;
	
	public PaymentMethodsAdapter(Context context, Payment activity, int textViewResourceId,
			List<Payment.PaymentListItem> objects, boolean checkBoxVisible) {
		super(context, textViewResourceId, objects);
		mCheckboxes = checkBoxVisible;
		mActivity = activity;
	}

	/**
	 * Headers are disabled only in mode 0. Other modes other than 1 still show the headers but
	 * leave them enabled.
	 */
	public boolean isEnabled(int position) {
		if (mActivity.mode == 0 && (position == 0 || position == 1))
			return false;

		return super.isEnabled(position);
	}

	public void setCheckBoxesEnabled(boolean enabled) {
		mCheckboxes = enabled;
	}

	/**
	 * The box's tag holds the option index, already shifted by two where headers exist. Selection
	 * changes only for active options, but the screen is told about every click, so it can redraw
	 * and reset the box.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v instanceof HtcCheckBox)
				if (v.getTag() instanceof Integer) {
					int pos = (Integer) v.getTag();
					if (getItem(pos).isActive)
						getItem(pos).isSelected = ((HtcCheckBox) v).isChecked();
					mActivity.refreshDataAfterInteraction(pos);

				}

		}
	};

	class PaymentOptionTag {
		HtcListItem2LineText creditInfo;
		HtcCheckBox checkBox;
		HtcListItem2LineStamp deduction;
	}

	/**
	 * Header positions get their own view types, so the list never hands a header view to a data
	 * row or the reverse.
	 */
	public int getItemViewType(int position) {
		if (mActivity.mode != 1) {

			if (position == 0) { return PRICE_ITEM; }

			if (position == 1) { return SEPARATOR_ITEM; }
		}

		return GENERAL_ITEM;
	}

	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, GENERAL_ITEM included when there are
		// no headers.
		return 3;

	}

	@Override
	public int getCount() {
		// Adds the two header rows on top of the options except in mode 1.
		return (mActivity.mode == 1) ? super.getCount() : super.getCount() + 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mActivity.mode != 1) {
			// The screen's own header views are returned as they are, not inflated here.
			if (position == 0) { return mActivity.priceItem; }

			if (position == 1) { return mActivity.separator; }
		}

		Payment.PaymentListItem po;
		if (mActivity.mode != 1)
			po = getItem(position - 2);
		else
			po = getItem(position);

		if (po == null) { return new View(this.getContext()); }

		// Drops a recycled view that lacks the option layout, such as a header, so it is never
		// filled as an option.
		if (convertView != null && convertView.findViewById(R.id.creditCardInfoText) == null) {
			convertView = null;

		}
		if (convertView == null) {
			convertView = View.inflate(this.getContext(), R.layout.payment_option_item, null);
		}

		PaymentOptionTag pot = getViews(convertView);
		pot.creditInfo.setPrimaryText(po.title);

		pot.creditInfo.setSecondaryText(po.subtext);
		pot.creditInfo.setSecondaryTextVisibility(View.VISIBLE);
		// Resets the secondary texts on each bind, because a recycled row may still hold another
		// option's state.
		pot.deduction.setSecondaryTextVisibility(View.VISIBLE);
		pot.deduction.setSecondaryText("");

		int check = (mCheckboxes) ? View.VISIBLE : View.GONE;

		switch (po.type) {
		case addCardButton:

			pot.creditInfo.setSecondaryTextVisibility(View.GONE);
			pot.deduction.setSecondaryTextVisibility(View.GONE);
			check = View.GONE;

			break;
		case redeemVoucherButton:
			pot.creditInfo.setSecondaryTextVisibility(View.GONE);
			pot.deduction.setSecondaryTextVisibility(View.GONE);
			check = View.GONE;

			break;
		case creditCard:

			// Shows the deducted amount beside the card only for non-exclusive cards that have
			// one.
			if (!po.isExclusive && po.amountDeducted != null) {
				pot.creditInfo.setSecondaryText(po.subtext);
				pot.deduction.setSecondaryText(po.amountDeducted);

			}
			else {
				pot.creditInfo.setSecondaryText(po.subtext);
				pot.deduction.setSecondaryText("");
			}
			break;
		default:

			// Non-primary options show their amount text. Primary ones show the subtext, or hide
			// the line if there is none.
			if (!po.isPrimary) {

				if (!po.isExclusive && po.amountDeducted != null) {
					pot.creditInfo.setSecondaryText(po.amountText);
					pot.deduction.setSecondaryText(po.amountDeducted);
				} else {
					pot.creditInfo.setSecondaryText(po.amountText);
				}
			}

			else {

				if (!po.isExclusive && po.amountDeducted != null) {

					if (po.subtext != null) {
						pot.creditInfo.setSecondaryText(po.subtext);
					}

					else if (po.amountDeducted != null) {

						pot.deduction.setSecondaryText(po.amountDeducted);
						pot.deduction.setSecondaryTextVisibility(View.VISIBLE);
						pot.creditInfo.setSecondaryTextVisibility(View.VISIBLE);
					} else {
						pot.creditInfo.setSecondaryTextVisibility(View.GONE);
					}

				}
				else {

					if (po.subtext != null) {
						pot.creditInfo.setSecondaryText(po.subtext);
					} else {

						pot.creditInfo.setSecondaryTextVisibility(View.GONE);
					}

				}

			}
			break;
		}

		pot.checkBox.setVisibility(check);
		pot.checkBox.setChecked(po.isSelected);
		pot.checkBox.setOnClickListener(onClick);

		if (mActivity.mode != 1) {
			pot.checkBox.setTag(position - 2);
		} else {
			pot.checkBox.setTag(position);
		}

		// While something is left to pay, inactive options are greyed out. Once nothing is left,
		// options neither selected nor primary are greyed out. The add-card and redeem-voucher
		// rows stay enabled in both cases.
		if (mActivity.getAmountLeftToPay() > 0) {

			if (po.isActive) {

				makeItemEnabled(pot);

			}
			else {

				if (po.type != Payment.PaymentListItem.paymentType.addCardButton
						&& po.type != Payment.PaymentListItem.paymentType.redeemVoucherButton)
					makeItemDiasabled(pot);
				else
					makeItemEnabled(pot);
			}
		}
		else if (!po.isSelected && !po.isPrimary) {
			if (po.type != Payment.PaymentListItem.paymentType.addCardButton
					&& po.type != Payment.PaymentListItem.paymentType.redeemVoucherButton)
				makeItemDiasabled(pot);
			else
				makeItemEnabled(pot);
		} else {
			makeItemEnabled(pot);

		}

		return convertView;
	}

	private void makeItemDiasabled(PaymentOptionTag pot) {
		pot.creditInfo.setEnabled(false);
		pot.checkBox.setEnabled(false);
		pot.deduction.setEnabled(false);
	}

	private void makeItemEnabled(PaymentOptionTag pot) {
		pot.creditInfo.setEnabled(true);
		pot.checkBox.setEnabled(true);
		pot.deduction.setEnabled(true);
	}

	/**
	 * Caches the three child views in the view's tag, so findViewById runs once per inflated row.
	 */
	private PaymentOptionTag getViews(View v) {

		PaymentOptionTag pot;
		if (v.getTag() == null || !(v.getTag() instanceof PaymentOptionTag)) {
			pot = new PaymentOptionTag();
			pot.creditInfo = (HtcListItem2LineText) v.findViewById(R.id.creditCardInfoText);
			pot.checkBox = (HtcCheckBox) v.findViewById(R.id.creditCheckbox);
			pot.deduction = (HtcListItem2LineStamp) v.findViewById(R.id.priceText);
			v.setTag(pot);
		} else {

			pot = (PaymentOptionTag) v.getTag();
		}
		return pot;

	}
}
