/*
 * Runs a screen that adds a new payment card or edits or deletes an existing one, chosen by
 * whether the "card_id" argument matches a card the payment gateway returns. onCreateView binds
 * the form and footer buttons and then calls getPaymentMethods, whose result reaches
 * editCardCallback, and getCreditCard fills the form and sets the button labels and tags. A footer
 * click stores the chosen request in selectedMethod and validates the form. It then gets auth info
 * through WatchAccMgr and mWatchAccMgrHandler, and tryEditCard sends the add, save or delete call
 * through the same callback. When the gateway needs login or confirmation, the callback starts a
 * sign-in activity, and onActivityResult either retries the pending request or fetches the cards
 * again.
 */
package com.dalbevio.watch.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.app.HtcProgressDialog;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.ActionBarText;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcDatePicker;
import com.htc.widget.HtcDatePickerDialog;
import com.htc.widget.HtcFooterButton;
import com.htc.widget.HtcListItemSeparator;
import com.dalbevio.engine.datatypes.PaymentResult;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.widget.MySpinner;

import java.util.Calendar;
import java.util.List;

/**
 * Extends MediaStoreFgmHelper and uses its inherited mContext, mActivity, mCurrentTaskUUID,
 * mbNeedConfirm, action-bar containers and numbered dialog helpers.
 */
public class EditCard extends MediaStoreFgmHelper {
    private static final String TAG = "Edit Card";

    /**
     * The click listener, onPrepareDialog, the callback and onActivityResult compare against these
     * constants by reference, so button tags and selectedMethod must always be set from these same
     * constants.
     */
    public static final String REQUEST_ADDCARD = "REQUEST_ADDCARD";
    public static final String REQUEST_SAVECARD = "REQUEST_SAVECARD";
    public static final String REQUEST_CANCELCARD = "REQUEST_CANCELCARD";
    public static final String REQUEST_DELETECARD = "REQUEST_DELETECARD";
    /**
     * These two ids are built in onCreateDialog here. Id 4 is the progress dialog whose text
     * onPrepareDialog sets, and ids 2 and 3 go to super.onCreateDialog.
     */
    private static final int EDIT_CARD_ERROR_DIALOG = 37;
    private static final int DIALOG_INCOMPLETEERROR = 40;
    /**
     * Static, so all instances share it; it holds the latest validation text, which both error
     * dialogs show.
     */
    private static String mErrorMsg;

    private View mRoot = null;

    /**
     * The gateway card whose id equals cardID; it stays null in add mode, where validateFields
     * then also checks the typed card number.
     */
    ICreditCard card = null;
    String loginmessage = null;

    /**
     * Stays null until mWatchAccMgrHandler receives it; while null, a click first asks WatchAccMgr
     * for the user id and token.
     */
    private String[] authInfo = null;

    final Activity activity = getActivity();

	private Dialog mEditCardDialog = null;

    private View editLayout = null;
    private ActionBarText actionBartxt = null;
    
    private HtcFooterButton continueFootButton = null;
    private HtcFooterButton cancelFootButton = null;

	/**
	 * One callback serves the list fetch and the add, save and delete calls. Before a call it
	 * shows progress dialog 4, and afterwards it routes by task result, but only while the
	 * fragment is still attached.
	 */
	final UICallbackBuilder.UICallback editCardCallback = new UICallbackBuilder().withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
		@Override
		public void dispatch(Constants.ServiceCallType callType) {
		    if (getActivity() != null && isAttached()) {
		    	setDefaultLoadingDialogText();
		    	showMyDialog(4);
		    }	
		}
	}).withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
		@Override
		public void dispatch(final ITaskResultSummary taskSummary) {
		    if (getActivity() != null && isAttached()) {
		    	if (taskSummary != null) {
					switch (taskSummary.getTaskResult()) {
					case NO_ERROR: {
			    		// A PaymentResult means the card-list fetch finished; any other content
			    		// counts as a finished add, save or delete, which shows a toast and closes
			    		// the activity with RESULT_OK.
			    		if (taskSummary.getContent() instanceof PaymentResult) {
			    			PaymentResult paymentResult = (PaymentResult) taskSummary.getContent();
			    			List<ICreditCard> ccList = paymentResult.getCreditCardList();
		
			    			getCreditCard(ccList);
			    		} else {
			    			if (selectedMethod == REQUEST_DELETECARD) {
				    			Toast.makeText(mContext, R.string.card_deleting, Toast.LENGTH_SHORT).show();
			    			} else if (selectedMethod == REQUEST_SAVECARD){
			    				Toast.makeText(mContext, R.string.card_saving_card, Toast.LENGTH_SHORT).show();
			    			} else if (selectedMethod == REQUEST_ADDCARD){
			    				Toast.makeText(mContext, R.string.card_lbl_add, Toast.LENGTH_SHORT).show();
			    			}

			    			mActivity.setResult(Activity.RESULT_OK);
			    			mActivity.finish();
			    		}
					}
					break;
					case TASK_CANCELLED:
					    if (getActivity() != null) {
					    	getActivity().finish();
					    }
						break;
					case TASK_TIMEOUT:
						Log.d(this, "paymentCallback TASK_TIMEOUT");
						Toast.makeText(mContext, mContext.getString(R.string.eng_e_General), Toast.LENGTH_SHORT).show();
					    if (getActivity() != null) {
					    	getActivity().finish();
					    }
						break;
					// These results only set the flag; the sign-in activity starts after the
					// switch, once the progress dialog is gone.
					case INVALID_TOKEN:
					case NEED_ITOKEN:
					case NEED_CONFIRMATION:
					case NEED_LOGIN:
						mbNeedConfirm = true;
						break;
					case NO_NETWORK_CONNECTION:
						showMyDialog(3);
						break;
					default:
						showErrorDialog(taskSummary.getMessageText());
						break;
					}
		    	} else if (taskSummary != null) {
					showErrorDialog(taskSummary.getMessageText());
		    	}
		    	// Runs for every result, so the progress dialog is closed and the finished task id
		    	// is cleared before any sign-in starts.
		    	dismissMyDialog(4);
		    	mCurrentTaskUUID = null;
		    	
				// Request code 1 sends the sign-in result to onActivityResult, which clears
				// mbNeedConfirm and retries. When user-id checking is available, the intent asks
				// to confirm the active account instead of getting a token.
				if (mbNeedConfirm && getActivity() != null) {
		            Intent confirmIntent = new Intent(getActivity(), AuthenticatorAccountSignInAct.class);
		            confirmIntent.putExtra("com.dalbevio.watch.auth.PARAM_UPDATECREDENTIALS", false);
		            if (isVerifyUserIDAvailable()) {
		            	confirmIntent.putExtra("com.dalbevio.watch.auth.PARAM_GET_AUTH_TOKEN", false);
		            	confirmIntent.putExtra("com.dalbevio.watch.auth.PARAM_CONFIRMUSER", true);
		            	confirmIntent.putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", getActiveAccount().name);
		            }
		            startActivityForResult(confirmIntent, 1);
		    	}
		    }
		}
	}).build();
	
    /**
     * Starts the fetch of all the user's payment methods, and the list arrives in
     * editCardCallback; if the call cannot start, generic error dialog 2 is shown.
     */
    private void getPaymentMethods() {
    	try {
			mCurrentTaskUUID = getGatewayProxy().getPaymentGateway().getPaymentMethods(AccountPreferenceUtils.getUserId(mContext), -1, -1, null, editCardCallback, mContext);
    	} catch (GatewayException  | EngineException ex) {
	    	setDefaultErrorDialogText();
	    	showMyDialog(2);
    	}
    }

	/**
	 * Looks for cardID in the fetched list. A match turns on edit mode, with Save changes and
	 * Delete buttons, a locked number field showing the stored number as a hint, and prefilled
	 * fields. No card_id or an empty list gives add mode, with Save and continue and Cancel.
	 */
	private void getCreditCard(List<ICreditCard> ccList) {
	    if (getActivity() != null && isAttached()) {
			// Without a "card_id" the screen adds a card, whatever cards the user has.
			if (cardID != null && ccList != null && ccList.size() > 0) {
				for (ICreditCard cc : ccList) {
					if (cc.getId().equals(cardID)) {
						card = cc;
						break;
					}
				}
				if (card != null) {
					if (editLayout != null) {
						Log.d("DEV", "Card=" + card);
						if (card != null) {
							if (continueFootButton != null) {
								continueFootButton.setText(R.string.card_btn_save_changes);
								continueFootButton.setTag(REQUEST_SAVECARD);
							}
							if (cancelFootButton != null) {
								cancelFootButton.setText(R.string.card_btn_delete);
								cancelFootButton.setTag(REQUEST_DELETECARD);
							}
							cardNumberTxt.setEnabled(false);
				            cardNumberTxt.setFocusable(false);
				            cardNumberTxt.setHint(card.getNumber());

							cardholder.setText(card.getCardHolder());
							cardAddressTxt.setText(card.getAddress());
							cardCityTxt.setText(card.getCity());
							country.setText(card.getCountry());
							state.setText(card.getState());
							// Takes the expiry as "month/year", e.g. "7/2027" gives mMonth 7 and
							// mYear 2027, the 1-based form onDateSet writes.
							String monthStr = card.getExpiryDate().split("/")[0].toString();
							String yearStr = card.getExpiryDate().split("/")[1].toString();
				            mMonth = Integer.parseInt(monthStr);
				            mYear = Integer.parseInt(yearStr);
						    // The spinner has a single entry, which shows the expiry text; the
						    // date picker replaces it.
						    array_spinner[0] = card.getExpiryDate();
							cardZipTxt.setText(card.getPostCode());
						}
					}
					if (getActivity() != null) {
						// The adapter draws its single entry in black and centred; it is rebuilt
						// here so it wraps the updated array.
						adapter_spinner = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, array_spinner) {
								public View getView(int position, View convertView, android.view.ViewGroup parent) {
									View tempView = super.getView(position, convertView, parent);
									if (tempView instanceof View) {
										TextView tv = (TextView) tempView.findViewById(android.R.id.text1);
										if (tv instanceof TextView) {
											tv.setTextColor(Color.BLACK);
											Resources res = EditCard.this.mContext.getResources();
											if (res instanceof Resources) {
												tv.setGravity(Gravity.CENTER);
											}
										}
									}
									return tempView;
								}
							};
						date.setAdapter(adapter_spinner);
					}
					date.setSelection(0);
				}
			} else {
				if (editLayout != null) {
					array_spinner[0] = "";
					if (continueFootButton != null) {
						continueFootButton.setText(R.string.card_btn_save_continue);
						continueFootButton.setTag(REQUEST_ADDCARD);
					}
					if (cancelFootButton != null) {
						cancelFootButton.setText(R.string.card_btn_cancel);
						cancelFootButton.setTag(REQUEST_CANCELCARD);
					}
		            // Calendar.MONTH is 0-based, so in March mMonth becomes 2. validateFields then
		            // treats this default as expired until the user picks a date.
		            mMonth = mCalendar.get(Calendar.MONTH);
		            mYear = mCalendar.get(Calendar.YEAR);
		            mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		            if (getActivity() != null && PreferenceUtils.getTerritory(getActivity()) != null) {
		            	country.setText(PreferenceUtils.getTerritory(getActivity()).getName());
		            }
		            // The country field takes no typing and only shows the stored territory name;
		            // tryEditCard sends the territory's ISO code, not this text.
		            country.setInputType(InputType.TYPE_NULL);
				}
				adapter_spinner = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, array_spinner) {
						public View getView(int position, View convertView, android.view.ViewGroup parent) {
							View tempView = super.getView(position, convertView, parent);
							if (tempView instanceof View) {
								TextView tv = (TextView) tempView.findViewById(android.R.id.text1);
								if (tv instanceof TextView) {
									tv.setTextColor(Color.BLACK);
									Resources res = EditCard.this.mContext.getResources();
									if (res instanceof Resources) {
										tv.setGravity(Gravity.CENTER);
									}
								}
							}
							return tempView;
						}
					};
				date.setAdapter(adapter_spinner);
				date.setSelection(0);
			}
		}
	}

	ArrayAdapter adapter_spinner;
    EditText cardNumberTxt, cardholder, country, state, cardZipTxt, cardAddressTxt, cardCityTxt;
    MySpinner date;
    String cardID;
	private String[] array_spinner;
	private Calendar mCalendar;
	int mMonth;
	int mYear;
	int mDay;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
        super.onCreateView(inflater, container, sis);
		setupActionBar();
		mOrientation = getResources().getConfiguration().orientation;
		mRoot = inflater.inflate(R.layout.edit_card, container, false);

		// Backs the expiry spinner; getCreditCard and onDateSet write its only slot.
		array_spinner = new String[1];
		
		// Needs arguments to be set, since a missing bundle would fail here; a null card_id means
		// add mode.
		cardID = getArguments().getString("card_id");

		if (mRoot != null) {
			int htcListItemBgRes = HtcSkinUtil.getDrawableResIdentifier (mContext, "common_list_item_background", 34078779);
			View containerView = mRoot.findViewById(R.id.editing_window);
			containerView.setBackgroundResource(htcListItemBgRes);		

	        editLayout = mRoot.findViewById (R.id.editing_window);
	        
		    // actionBartxt is created by setupActionBar above, so that call must come first.
		    if (actionBartxt != null) {
		        actionBartxt.setPrimaryText(R.string.card_lbl_title);
	    		m_AbContainer.removeView(actionBartxt);
                m_AbContainer.addLeftView(actionBartxt);
		    }

		    continueFootButton = (HtcFooterButton) mRoot.findViewById (R.id.button_continue);
		    cancelFootButton = (HtcFooterButton) mRoot.findViewById (R.id.button_cancel);
	        if (continueFootButton != null) {
	        	// Both buttons share one listener, and the tag set in getCreditCard decides what a
	        	// click does.
	        	continueFootButton.setOnClickListener(editClickListener);
	        }

	        if (cancelFootButton != null) {
	        	cancelFootButton.setOnClickListener(editClickListener);
	        }

	        HtcListItemSeparator sep_add_card = (HtcListItemSeparator) mRoot.findViewById(R.id.sep_add_card);
	        sep_add_card.setText(0, R.string.card_lbl_edit_title);
	        HtcListItemSeparator sep_add_addr = (HtcListItemSeparator) mRoot.findViewById(R.id.sep_add_addr);
	        sep_add_addr.setText(0, R.string.card_holder_address);

	        cardNumberTxt = (EditText) mRoot.findViewById(R.id.card_number);
	        cardholder = (EditText) mRoot.findViewById(R.id.cardholder_fullname);
	        cardAddressTxt = (EditText) mRoot.findViewById(R.id.card_address1);	        
	        cardCityTxt = (EditText) mRoot.findViewById(R.id.card_city);

	        View div = mRoot.findViewById(R.id.div);
            div.setVisibility(View.VISIBLE);

            date = (MySpinner) mRoot.findViewById(R.id.spinner_date);
            date.init(this);

			// Holds the time the view was made; the picker's year range and the add-mode defaults
			// are taken from it.
			mCalendar = Calendar.getInstance();
			mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            
            state = (EditText) mRoot.findViewById(R.id.county);
            state.setVisibility(View.VISIBLE);

            View label = mRoot.findViewById(R.id.lbl_card_state);
            label.setVisibility(View.VISIBLE);

            country = (EditText) mRoot.findViewById(R.id.country);
	        cardZipTxt = (EditText) mRoot.findViewById(R.id.card_zip);

            cardAddressTxt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            cardCityTxt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            cardholder.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

 			// Comes last because getCreditCard writes into every field bound above.
 			getPaymentMethods();
		}
		return mRoot;
	}
	
	/**
	 * Opens the picker with years from the current year to ten years ahead, starting at mYear.
	 * mMonth - 1 is passed because the picker counts months from 0.
	 */
	public void showDatePicker() {
        if (adapter_spinner != null) {
			adapter_spinner.notifyDataSetChanged();
		}

        new HtcDatePickerDialog(getActivity(), mDateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.YEAR)+10,
        		mYear,
        		mMonth-1,"MM-yy").show();
	}

	private HtcDatePickerDialog.OnDateSetListener mDateSetListener =
        new HtcDatePickerDialog.OnDateSetListener() {
            // Turns the picker's 0-based month back to 1-based and writes "M/yyyy", e.g. index 0
            // in 2028 stores mMonth 1 and shows "1/2028".
            public void onDateSet(HtcDatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = (monthOfYear + 1);
                array_spinner[0] = "" + mMonth + "/" + mYear;
                if (adapter_spinner != null) {
					adapter_spinner.notifyDataSetChanged();
                } else {
                	Log.d(this, "adapter_spinner is null");
                }
            }
        };

    /**
     * Runs before each showing of a dialog, so messages can change for dialogs that are reused.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 4:
        	// During the first list fetch selectedMethod is null, so neither branch matches and
        	// the progress message stays as set before showing.
        	if (selectedMethod == REQUEST_DELETECARD) {
	        	(((HtcProgressDialog) dialog)).setMessage(getString(R.string.card_deleting));
        	} else if (selectedMethod == REQUEST_ADDCARD || selectedMethod == REQUEST_SAVECARD) {
            	(((HtcProgressDialog) dialog)).setMessage(getString(R.string.card_saving_card_details));
        	}
            break;
        case EDIT_CARD_ERROR_DIALOG:
        case DIALOG_INCOMPLETEERROR:
            // the dialog is made once; each showing has the latest validation message
            ((HtcAlertDialog) dialog).setMessage(mErrorMsg);
            break;

       default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }
    
	/**
	 * Both error dialogs are built the same way, with the current mErrorMsg. Their OK button
	 * clears mEditCardDialog and dismisses the dialog by its id.
	 */
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case EDIT_CARD_ERROR_DIALOG:
			HtcAlertDialog.Builder editCardErrorAlertBuilder = new HtcAlertDialog.Builder(getActivity());
			editCardErrorAlertBuilder.setTitle(R.string.error);
			editCardErrorAlertBuilder.setMessage(mErrorMsg);
			editCardErrorAlertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					mEditCardDialog = null;

					dismissMyDialog(EDIT_CARD_ERROR_DIALOG);
				}
			});
			mEditCardDialog = editCardErrorAlertBuilder.create();
			return mEditCardDialog;
			
		case DIALOG_INCOMPLETEERROR:
			HtcAlertDialog.Builder incompleteErrorAlertBuilder = new HtcAlertDialog.Builder(getActivity());
			incompleteErrorAlertBuilder.setTitle(R.string.error);
			incompleteErrorAlertBuilder.setMessage(mErrorMsg);
			incompleteErrorAlertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					mEditCardDialog = null;

					dismissMyDialog(DIALOG_INCOMPLETEERROR);
				}
			});
			mEditCardDialog = incompleteErrorAlertBuilder.create();
			return mEditCardDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Joins one message per failed check and returns an empty string when all pass, never null;
	 * e.g. a blank address and a blank city give two messages.
	 */
	private String validateFields() {
		String result = new String();
		Resources res = mContext.getResources();
		String pleaseEnterAValidString = getString(R.string.please_enter_a_valid) + " ";
		if (! MiscUtils.isValidName(cardholder.getText().toString())) {
			result += pleaseEnterAValidString + res.getString(R.string.card_lbl_name_oncard) + ". ";
		}
		// In edit mode the number cannot be changed (the field holds only a hint), so it is not checked.
		if (card == null && ! MiscUtils.isValidCreditCard(cardNumberTxt.getText().toString())) {
			result += pleaseEnterAValidString + res.getString(R.string.card_detail_number_validation_msg) + ". ";
		}
		// With Calendar.MONTH at 5, selecting month 6 of the current year passes, and any month of
		// an earlier year fails.
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH); 
		Log.d(this, "ppp currentYear= " + currentYear + " currentMonth= " + currentMonth + " selectedYear = " + mYear +  " selectedMonth = " + mMonth );
		// mMonth is 1-based while Calendar.MONTH is 0-based, so the current month still passes
		if ( mYear < currentYear  || (mYear == currentYear && mMonth <= currentMonth )) {
			result += res.getString(R.string.card_expiry_not_valid) + " ";
		} 
		// The address, country, state and city fields only have to be non-blank after trimming;
		// the zip field is not checked.
		String cantBeEmptyText = " " + getString(R.string.card_field_empty_msg );
		if (cardAddressTxt.getText().toString().trim().equals("")) {
			result += res.getString(R.string.card_address_address1) + cantBeEmptyText;
		}
		if (country.getText().toString().trim().equals("")) {
			result += res.getString(R.string.card_address_country) + cantBeEmptyText;
		}
		if (state.getText().toString().trim().equals("")) {
			result += res.getString(R.string.card_address_state) + cantBeEmptyText;
		}
		if (cardCityTxt.getText().toString().trim().equals("")) {
			result += res.getString(R.string.card_address_city) + cantBeEmptyText;
		}
		return result;
	}

	/**
	 * Null until the first non-cancel click. The callback, onPrepareDialog, tryEditCard and
	 * onActivityResult read it to know which request is pending.
	 */
	String selectedMethod;

	View.OnClickListener editClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cancel leaves with RESULT_CANCELED and makes no gateway call.
            if (v.getTag() == REQUEST_CANCELCARD) {
				Log.w(TAG, "getTag = " + v.getTag() + " selectedMethod = " + selectedMethod);
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
            } else {
				if (v.getTag() == REQUEST_DELETECARD) {
					selectedMethod = REQUEST_DELETECARD;
				} else if (v.getTag() == REQUEST_SAVECARD) {
					selectedMethod = REQUEST_SAVECARD;
				} else if (v.getTag() == REQUEST_ADDCARD) {
					selectedMethod = REQUEST_ADDCARD;
				}
				
				Log.w(TAG, "getTag = " + v.getTag() + " selectedMethod = " + selectedMethod);

				// Delete skips validation, since it only needs the stored card id.
				if ((selectedMethod == REQUEST_ADDCARD) || 
					(selectedMethod == REQUEST_SAVECARD)) {
					mErrorMsg = validateFields();
					if (mErrorMsg != null && mErrorMsg.length() > 0) {
						showMyDialog(EDIT_CARD_ERROR_DIALOG);
						return;
					}
				}

				// While a sign-in is pending, clicks do nothing; onActivityResult resumes the
				// request. Once authInfo is cached, later clicks go straight to tryEditCard.
				if ( !mbNeedConfirm) {
					if (authInfo != null) {
						tryEditCard();
					} else {
						// The user id and token come back through mWatchAccMgrHandler, which calls
						// tryEditCard or starts a prompt activity.
						new WatchAccMgr(getActivity(), mWatchAccMgrHandler, true).getUserIdAndAuthToken();
					}
				}
            }
		}

    };

	/**
	 * Uses card.getId(), so it depends on edit mode, where the Delete tag is set only after card
	 * was found.
	 */
	private void removeCreditCard() {
		try {
	    	mCurrentTaskUUID = getGatewayProxy().getPaymentGateway().deleteCreditCard(AccountPreferenceUtils.getUserId(mContext), card.getId(), editCardCallback, mContext);
        } catch (GatewayException | EngineException ex) {
	    	setDefaultErrorDialogText();
	    	showMyDialog(2);
		}
	}

	/**
	 * Reads every form field and sends the stored territory's ISO code as the country, with the
	 * card type and the second argument left empty. Save sends the stored card number and id,
	 * while add sends the typed number. With no stored territory, it shows a toast and closes the
	 * activity.
	 */
	public void tryEditCard() {
		String cardType = "";
		String cardholdertxt = cardholder.getText().toString();
		String cardAddress = cardAddressTxt.getText().toString();
		String cardCity = cardCityTxt.getText().toString();
		String cardState = state.getText().toString();
		String cardZip = cardZipTxt.getText().toString();
		String cardNumber = cardNumberTxt.getText().toString();
		// Get iso for country
		ITerritory territory = PreferenceUtils.getTerritory(getActivity());
		if (territory != null) {
			String cardCountry = territory.getIso();

			// Delete and save share one if-chain, and add is checked on its own; only one can
			// match, since selectedMethod holds one value.
			if (selectedMethod == REQUEST_DELETECARD) {
				removeCreditCard();
			} else if (selectedMethod == REQUEST_SAVECARD){
				try {
					mCurrentTaskUUID = getGatewayProxy().getPaymentGateway().editCreditCard(AccountPreferenceUtils.getUserId(mContext), "", 
								cardholdertxt, cardAddress, cardCity, cardState, cardCountry, cardZip, cardType, card.getNumber(), card.getId(), mMonth, mYear, editCardCallback, mContext);

		        } catch (GatewayException  | EngineException ex) {
			    	setDefaultErrorDialogText();
			    	showMyDialog(2);
				}
			} 
			if (selectedMethod == REQUEST_ADDCARD){
				try {
					mCurrentTaskUUID = getGatewayProxy().getPaymentGateway().addCreditCard(AccountPreferenceUtils.getUserId(mContext), "", 
								cardholdertxt, cardAddress, cardCity, cardState, cardCountry, cardZip, cardType, cardNumber, mMonth, mYear, editCardCallback, mContext);

		        } catch (GatewayException  | EngineException ex) {
			    	setDefaultErrorDialogText();
			    	showMyDialog(2);
				}
			} 
		} else {
			Log.w(TAG, "PreferenceUtils.getTerritory() == null");
		    if (getActivity() != null) {
		    	Toast.makeText(mContext, mContext.getString(R.string.error_loading_title), Toast.LENGTH_SHORT).show();
		    	getActivity().finish();
		    }
		}
	}

    /**
     * Request 1 comes from the callback's sign-in. Any other request code finishes the activity
     * whatever the result, including code 0 from mWatchAccMgrHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 1:
            mbNeedConfirm = false;
            if (resultCode == Activity.RESULT_OK) {
    			// If a card request was pending, it is sent again; otherwise the sign-in
    			// interrupted the list fetch, so the list is fetched again.
    			if (selectedMethod == REQUEST_DELETECARD || selectedMethod == REQUEST_SAVECARD || selectedMethod == REQUEST_ADDCARD) {
    				tryEditCard();
    			} else {
    				getPaymentMethods();
    			}
            } else {
			    if (getActivity() != null) {
			    	getActivity().finish();
			    }
            }
            break;

        default:
		    if (getActivity() != null) {
		    	getActivity().finish();
		    }
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    }

	/**
	 * Makes the back arrow close the activity and creates the title view that onCreateView moves
	 * into the action bar.
	 */
	protected void setupActionBar()
	{
	    super.setupActionBar();
		m_ActionBarExt.enableHTCLandscape(true);

        if (m_AbContainer != null) {
	        m_AbContainer.setBackUpEnabled(true);
	        m_AbContainer.setBackUpOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    mActivity.finish();
                }
	        });

	        actionBartxt = new ActionBarText(mContext);
        	if (actionBartxt != null) {
        	}
        }
	}

    /**
     * A message with an intent means the user must act first, so the intent is started with code
     * 0. Otherwise the "auth_info_key" array is cached and the pending request is sent.
     */
    final Handler mWatchAccMgrHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
    	    Intent intent = (Intent)msg.obj;
    	    // An intent means the user must act first; it is started even when a bundle is present.
    	    if (intent != null) {
    	        startActivityForResult(intent, 0);
            } else {
        	    authInfo = bundle.getStringArray("auth_info_key");
                if (authInfo != null) {
                    tryEditCard();
                } else {
                    Log.e("", "authInfo is null, this should not happen");
                }
            }
        }
    };
}
