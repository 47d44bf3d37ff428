/*
 * A composite layout that shows either a license type label with a priced purchase button or, once
 * licensed, only a disabled button carrying the licensed description. Child views are looked up by
 * id on the first updateContent or updatePrice call, so those calls need the layout's children to
 * exist already. setLicensed only stores state and redraws with whatever views were already found.
 * A click on the button goes to the registered listener, with the wrapper itself passed as the
 * view.
 */
package com.dalbevio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.HtcRimButton;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;

public class LicenseCompoundBtnWrapper extends RelativeLayout
{
    private String                 m_strLicenseType       = null;
    private String                 m_strLicensedDesc      = null;
    private String                 m_strPrice             = null;
    /**
     * Chooses which of the stored texts updateUI shows; it can be set before the views are found
     * and takes effect on the next update.
     */
    private boolean                m_bInLicensedMode      = false;
    private onPurchaseConfirmListener m_Listener = null;
    /**
     * When true, the button takes neither clicks nor focus, so the enclosing list row receives
     * them.
     */
    private boolean                m_bUsedInListViewItem = false;

    private TextView               m_tvLicenseType        = null;
    private HtcRimButton           m_btnLicenseBtn        = null;

    public LicenseCompoundBtnWrapper(Context context)
    {
        super(context);
    }

    public LicenseCompoundBtnWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void initView()
    {
        // Each view is looked up once; a failed lookup is logged and tried again on the next call,
        // because the field stays null.
        if (m_tvLicenseType == null)
        {
            m_tvLicenseType = (TextView) findViewById(R.id.license_type);
            if (m_tvLicenseType == null)
            {
                Log.e("WatchLicenseCompoundBtn", "fail to find m_tvLicenseType");
            }
        }
        if (m_btnLicenseBtn == null)
        {
            m_btnLicenseBtn = (HtcRimButton) findViewById(R.id.license_button);
            if (m_btnLicenseBtn != null)
            {
                // Applies the list-item setting chosen before the button was found;
                // isInListviewItem covers changes made afterwards.
                m_btnLicenseBtn.setClickable(!m_bUsedInListViewItem);
                m_btnLicenseBtn.setFocusable(m_bUsedInListViewItem?false:true);
                m_btnLicenseBtn.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick( View view )
                    {
                        if (m_Listener!= null)
                        {
                            // Passes the wrapper rather than the button, so the listener can tell
                            // which compound control was used.
                            m_Listener.onPurchaseConfirm( LicenseCompoundBtnWrapper.this );
                        }
                    }
                });
            }
            else
            {
                Log.e("WatchLicenseCompoundBtn", "fail to find m_btnLicenseBtn");
            }
        }
    }

    public void updateContent(String strLicenseType, String strLicensedDesc)
    {
        initView();
        m_strLicenseType = strLicenseType;
        m_strLicensedDesc = strLicensedDesc;
        updateUI();
    }

    public void updatePrice(String strPrice)
    {
        initView();
        m_strPrice = strPrice;
        updateUI();
    }

    public void setLicensed(boolean bLicensed)
    {
        m_bInLicensedMode = bLicensed;
        updateUI();
    }

    public void setonPurchaseConfirmListener(onPurchaseConfirmListener listener)
    {
        this.m_Listener = listener;
    }

    /**
     * Please invoke this method to specify if you use this compound control in Listview item or not
     * Otherwise you won't get focus
     *
     * @param bIsIn true if the control is used inside a list view item
     */
    public void isInListviewItem(boolean bIsIn)
    {
        m_bUsedInListViewItem = bIsIn;
        // Before the button has been found only the flag is stored; initView applies it later.
        if (m_btnLicenseBtn != null)
        {
            m_btnLicenseBtn.setClickable(!m_bUsedInListViewItem);
            m_btnLicenseBtn.setFocusable(m_bUsedInListViewItem?false:true);
        }
    }
    private void updateUI()
    {
        // Licensed mode hides the type label and shows the licensed description on a disabled
        // button; otherwise the label shows the type and the enabled button shows the price. Null
        // views are skipped, so calls before initView only record state.
        if (true == m_bInLicensedMode)
        {
            if (m_tvLicenseType != null)
            {
                m_tvLicenseType.setVisibility( View.GONE );
            }
            if (m_btnLicenseBtn != null)
            {
                m_btnLicenseBtn.setText( m_strLicensedDesc );
                m_btnLicenseBtn.setEnabled( false );
            }
        }
        else
        {
            if (m_tvLicenseType != null)
            {
                m_tvLicenseType.setText( m_strLicenseType );
                m_tvLicenseType.setVisibility( View.VISIBLE );
            }
            if (m_btnLicenseBtn != null)
            {
                m_btnLicenseBtn.setText( m_strPrice );
                m_btnLicenseBtn.setEnabled( true );
            }
        }
        invalidate();
    }
    /**
     * Callback for a tap on the purchase button; it receives the wrapper.
     */
    public static interface onPurchaseConfirmListener
    {
        public void onPurchaseConfirm(View v);
    }
}
