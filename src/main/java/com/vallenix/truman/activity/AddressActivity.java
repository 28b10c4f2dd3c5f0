/*
 * Collects a delivery address for an order and then hands over to the pay screen. The order id and
 * lecture come from the launching intent, and the saved address is fetched and rendered into text
 * fields and three linked spinners: province, city and county. Each spinner rebuilds the one below
 * it. All of these steps read and write one shared address object, which checkForm completes
 * before GiftAddressSetApi sends it. The adapters must be built before any rendering, because
 * rendering clears and refills them.
 */
package com.vallenix.truman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.ui.FbToast;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.CityLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.storage.table.Place;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.GiftAddressGetApi;
import com.vallenix.truman.api.GiftAddressSetApi;
import com.vallenix.truman.data.Address;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.ui.FormValidator;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {
    private static final String LOG_TAG = AddressActivity.class.getName();

    /**
     * Intent extra holding the parcelable lecture; without it the activity finishes.
     */
    public static final String KEY_LECTURE = "lecture";

    /**
     * Intent extra holding the order id; a missing extra reads as 0, which also finishes the
     * activity.
     */
    public static final String KEY_ORDER_ID = "orderId";

    @ViewId(R.id.address_account)
    private TextView accountView;
    @ViewId(R.id.address_item_name)
    private EditText nameView;
    @ViewId(R.id.address_item_phone)
    private EditText phoneView;
    @ViewId(R.id.address_item_street)
    private EditText streetView;
    @ViewId(R.id.address_item_zipcode)
    private EditText zipcodeView;

    @ViewId(R.id.addressProvince)
    private Spinner provinceSelectView;
    @ViewId(R.id.addressCity)
    private Spinner citySelectView;
    @ViewId(R.id.addressCountry)
    private Spinner countrySelectView;
    /**
     * The shared record. It is replaced by loaded data, written by the spinner listeners, and
     * filled from the form in checkForm.
     */
    private Address address;
    private Lecture lecture;

    /**
     * Re-read on every resume; it keeps its previous value, starting at 0, while the user is not
     * logged in.
     */
    private int userId;
    private int orderId;
    @ViewId(R.id.title_bar)
    private BackAndFinishBar titleBar;
    @ViewId(R.id.address_submit)
    private View saveBtn;
    /**
     * Each adapter holds the names of its matching Place list in the same order, so a spinner
     * position indexes that list directly.
     */
    ArrayAdapter<String> provinceAdapter;
    ArrayAdapter<String> cityAdapter;
    ArrayAdapter<String> countryAdapter;

    /**
     * All three start as the province list; initProvince reloads provinces, and
     * initCity/initCountry swap the other two for empty lists that renderCity/renderCountry
     * refill.
     */
    List<Place> provinces = CityLogic.getInstance().getProvinces();
    List<Place> cities = CityLogic.getInstance().getProvinces();
    List<Place> countries = CityLogic.getInstance().getProvinces();

    private Handler mHandler;

    private static final int DISCARD_GIFT = 1;
    // 保存地址成功
    private static final int SAVE_ADDRESS_SUCC = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() here only marks the activity to close; the rest of onCreate still runs.
        readIntent();

        // Created before the spinners are wired, so their listeners always have an object to write
        // into.
        address = new Address();

        // Must run before renderAddress, since renderCity/renderCountry clear and refill these
        // adapters.
        initProvince();
        initCity();
        initCountry();

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // First render with the empty address: no names are set, so each spinner falls back to
        // position 0; loadData then replaces the address and renders again.
        renderAddress();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume, so coming back from the login screen picks up the new id.
        try {
            userId = UserLogic.getInstance().getUserId();
        } catch (NotLoginException e) {
            ActivityUtils.toLogin(getActivity());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.address;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the user must answer the discard dialog, whose button click
        // arrives as a broadcast.
        mContextDelegate.showDialog(CancelDialog.class);
    }

    public static class CancelDialog extends FbAlertDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.pay_address_discard);
        }
    }

    public static class SubmitDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.submitting);
        }
    }

    public static class LoadingDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.reload_data);
        }

    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes this activity to the dialog-button broadcast handled in onBroadcast.
        return super.onCreateBroadcastConfig().addConfig("DIALOG_BUTTON_CLICKED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Any DIALOG_BUTTON_CLICKED broadcast leads to the pay screen, with no check of which
        // dialog or button sent it.
        if ("DIALOG_BUTTON_CLICKED".equals(intent.getAction())) {
            toPaySucc();
        } else {
            super.onBroadcast(intent);
        }
    }

    protected void toPaySucc() {
        ActivityUtils.toPayActivity(getActivity(),lecture, orderId, SAVE_ADDRESS_SUCC);
        // Closing here keeps the address screen out of the back stack behind the pay screen.
        finish();
    }

    public void submit() {
        // checkForm copies the form into address as a side effect, so the API always sends the
        // values just validated.
        if (checkForm()) {
            mContextDelegate.showDialog(SubmitDialog.class);
            new GiftAddressSetApi(orderId, address) {
                @Override
                protected void onSuccess(BaseData data) {
                    super.onSuccess(data);

                    FbToast.makeText(getActivity(), R.string.submit_success,
                            Toast.LENGTH_LONG).show();
                    AddressActivity.this.toPaySucc();
                }

                @Override
                protected void onFailed(ApiException exception) {
                    // On failure the screen stays open with its entered values, so the user can
                    // submit again.
                    super.onFailed(exception);
                    FbToast.makeText(getActivity(), R.string.submit_failed,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFinish() {
                    super.onFinish();
                    // Closes the progress dialog shown just before the call.
                    mContextDelegate.dismissDialog(SubmitDialog.class);
                };
            }.call(getActivity());

        } else {
            FbToast.makeText(getActivity(), R.string.input_illegal_tip, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Checks name, then phone, then zipcode, and focuses the first field that fails; the street is
     * copied without a check. It returns true only after every field has been written into
     * address.
     */
    private boolean checkForm() {
        if (!FormValidator.validateEmpty(nameView)) {
            nameView.requestFocus();
        } else if (!FormValidator.validatePhone(getActivity(), phoneView)) {
            phoneView.requestFocus();
        } else if (!FormValidator.validateZipcode(zipcodeView)) {
            zipcodeView.requestFocus();
        } else {
            if (address == null) {
                address = new Address();
            }
            address.setProvince((String) provinceSelectView.getSelectedItem());
            address.setCity((String) citySelectView.getSelectedItem());
            address.setCounty((String) countrySelectView.getSelectedItem());
            address.setUserId(userId);
            address.setName(FormValidator.getContent(nameView));
            address.setPhone(FormValidator.getContent(phoneView));
            address.setAddress(FormValidator.getContent(streetView));
            address.setPostcode(FormValidator.getContent(zipcodeView));
            return true;
        }
        return false;
    }

    private void readIntent() {
        if (getIntent() == null) {
            finish();
        } else {
            orderId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
            // 0 is the getIntExtra default, so it stands for a missing order id.
            if (orderId == 0) {
                finish();
            }
            lecture = getIntent().getParcelableExtra(KEY_LECTURE);
            if (lecture == null) {
                finish();
            }

        }
    }

    /**
     * Shows a loading dialog while the saved address is fetched. A null result keeps the current
     * address but still re-renders the form.
     */
    private void loadData() {
        mContextDelegate.showDialog(LoadingDialog.class);
        new GiftAddressGetApi(orderId) {
            @Override
            protected void onSuccess(Address data) {
                if (data != null) {
                    AddressActivity.this.address = data;
                }
                renderAddress();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                mContextDelegate.dismissDialog(LoadingDialog.class);
            };
        }.call(getActivity());
    }

    /**
     * The account line is always shown. The province, city and county are rendered in that order
     * because each lower list is built from the value above it.
     */
    private void renderAddress() {
        accountView.setText(String.format(getString(R.string.address_account), UserLogic
                .getInstance().getUserAccount()));
        if (address != null) {
            nameView.setText(address.getName());
            phoneView.setText(address.getPhone());
            streetView.setText(address.getAddress());
            zipcodeView.setText(address.getPostcode());

            renderProvince();
            renderCity();
            renderCountry();
        }
    }

    /**
     * Fills the province spinner once from CityLogic. Its listener drives the cascade into city
     * and county.
     */
    private void initProvince() {
        provinces = CityLogic.getInstance().getProvinces();
        ArrayList<String> provinceNames = getPlaceNames(provinces);
        provinceAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item);
        provinceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        provinceAdapter.addAll(provinceNames);
        provinceSelectView.setAdapter(provinceAdapter);
        provinceSelectView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes provinces because the adapter was filled from that list in
                // the same order. A new province rebuilds both lower lists.
                String provinceName = provinces.get(position).getName();
                // A new province clears the city. For example, if the city was in province A and B
                // is chosen, the city becomes null and the city spinner falls back to its first
                // entry. A null stored province never matches, so the city is cleared then too.
                if (!provinceName.equalsIgnoreCase(address.getProvince())) {
                    address.setCity(null);
                }
                address.setProvince(provinceName);
                renderCity();
                renderCountry();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Keeps the list order, which is what lets spinner positions map back to Place entries.
     */
    private ArrayList<String> getPlaceNames(List<Place> places) {
        ArrayList<String> nameStr = new ArrayList<String>();
        for (Place place : places) {
            nameStr.add(place.getName());
        }
        return nameStr;
    }

    /**
     * Starts empty; renderCity fills it once a province is known.
     */
    private void initCity() {
        cities = new ArrayList<Place>();
        cityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySelectView.setAdapter(cityAdapter);
        citySelectView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the chosen city, then rebuilds the county list for it.
                address.setCity(cities.get(position).getName());
                renderCountry();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    private void initCountry() {
        countries = new ArrayList<Place>();
        countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySelectView.setAdapter(countryAdapter);
        countrySelectView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only stores the county; nothing depends on it further down.
                address.setCounty(countries.get(position).getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Selects the saved province, or the first one when its name is empty or not found.
     */
    private void renderProvince() {
        int currPosition = getCurrPosition(provinces, address.getProvince());
        provinceSelectView.setSelection(currPosition);
    }

    private void renderCity() {
        // An unknown province name falls back to the first province. A province with no cities
        // shows itself as the only city entry, so the spinner is never empty.
        Place currProvince = CityLogic.getInstance().getProvince(address.getProvince());
        if (currProvince == null) {
            currProvince = provinces.get(0);
        }
        cities = CityLogic.getInstance().getCities(currProvince.getId());
        if (cities == null) {
            cities = new ArrayList<Place>();
        }
        if (cities.size() == 0) {
            cities.add(currProvince);
        }
        cityAdapter.clear();
        cityAdapter.addAll(getPlaceNames(cities));
        cityAdapter.notifyDataSetChanged();

        // Re-selects the saved city by name, or position 0 when it is not in the new list.
        int currPosition = getCurrPosition(cities, address.getCity());
        citySelectView.setSelection(currPosition);
    }

    private void renderCountry() {
        // Same fallback as renderCity, one level down. An unknown city uses the first entry of
        // cities, so renderCity must have filled that list first, and a city with no counties
        // shows itself.
        Place currCity = CityLogic.getInstance().getCity(address.getCity());
        if (currCity == null) {
            currCity = cities.get(0);
        }
        countries = CityLogic.getInstance().getCountries(currCity.getId());
        if (countries == null) {
            countries = new ArrayList<Place>();
        }
        if (countries.size() == 0) {
            countries.add(currCity);
        }
        countryAdapter.clear();
        countryAdapter.addAll(getPlaceNames(countries));
        countryAdapter.notifyDataSetChanged();
        int currPosition = getCurrPosition(countries, address.getCounty());
        countrySelectView.setSelection(currPosition);
    }

    /**
     * Returns the index of the first place whose name matches, ignoring case; an empty name or no
     * match gives 0. For example, "beijing" against a list with "Beijing" at index 3 gives 3.
     */
    private int getCurrPosition(List<Place> places, String name) {
        if (!StringUtils.isEmpty(name)) {
            for (int i = 0; i < places.size(); i++) {
                if (places.get(i).getName().equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return 0;
    }

}
