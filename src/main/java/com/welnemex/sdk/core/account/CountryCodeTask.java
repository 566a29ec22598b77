/*
 * Builds one button for each entry of SdkConfig.supportedCountries. Each label is formatted from
 * the country key and the dial code that CountryCodes gives for it. The entry equal to the area
 * given at construction is marked selected, and each listener holds its own item to hand to the
 * ActionDialog.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.CountryCodes;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;

/**
 * <h2>国家区号选择</h2>
 * <p>Lists the supported countries with their dial codes; the area picked before is marked. A
 * pick is written into the phone input and closes the dialog.</p>
 */
public class CountryCodeTask extends BaseLayout {

    /**
     * countryCode is the country key (e.g. "JP"), countryPhoneCode its dial code without "+"
     * (e.g. "81").
     */
    public static class CountryCodeItem {
        public String countryCode;
        public String countryPhoneCode;

        public CountryCodeItem(String countryCode, String countryPhoneCode) {
            this.countryCode = countryCode;
            this.countryPhoneCode = countryPhoneCode;
        }
    }

    private final ActionDialog dialog;
    /**
     * The country key chosen before. It is compared with equals, so a null area, or one in
     * different case such as "jp", selects no button.
     */
    private final String area;

    private Button cancelButton;

    public CountryCodeTask(ActionDialog dialog, Activity activity, String area) {
        super(activity);
        this.dialog = dialog;
        this.area = area;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_countrycode);
        LinearLayout listLayout = dialog.findViewById(R.id.layout_countrycode_list_ll);
        cancelButton = (Button) findClickableView(dialog, R.id.layout_countrycode_cancel_btn);

        // With no country list the list layout stays empty, and only the cancel button responds.
        if (SdkConfig.supportedCountries == null) {
            return;
        }
        for (String country : SdkConfig.supportedCountries) {
            // The dial code is looked up once per country, when the list is built.
            final CountryCodeItem item = new CountryCodeItem(country, CountryCodes.getDialCode(country));
            Button button = new Button(activity);
            button.setText(activity.getString(R.string.vsdk_countrycode_item, item.countryCode, item.countryPhoneCode));
            button.setSelected(country.equals(area));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setCountryCode(item);
                    dialog.dismissIfShowing();
                }
            });
            listLayout.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog without calling setCountryCode.
        if (cancelButton == v) {
            dialog.dismissIfShowing();
        }
    }
}
