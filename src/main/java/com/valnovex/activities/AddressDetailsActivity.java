/*
 * Lets the user create, edit or delete a saved address and sends the result to the server through
 * FetchData. onCreate takes an existing AddressModel from the intent, or starts a new one with
 * passed coordinates, then binds the views and fills the form. Tapping the city or district row
 * fetches a list from the server and opens a picker that writes the choice into the shared address
 * object. The map row opens MapActivity, whose result updates the coordinates. Submit checks each
 * field in a fixed order before posting, and the toolbar trash action posts a delete; the form
 * stays disabled while a request runs.
 */
package com.valnovex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.interfaces.DialogOnClickListener;
import com.valnovex.interfaces.ToolbarOnClickListener;
import com.valnovex.models.AddressModel;
import com.valnovex.sync.FetchData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single onClick serves every tappable row and tells them apart by view identity.
 * afterTextChanged is shared by all four text inputs, and the toolbar action is the delete
 * trigger.
 */
public class AddressDetailsActivity extends MyActivity implements View.OnClickListener, TextWatcher, ToolbarOnClickListener.ActionClickListener {

    private final String tag = AddressDetailsActivity.class.getSimpleName();
    /**
     * True only when the intent carried an address under "array" and its "type" extra was true or
     * absent. It decides whether initForm pre-fills the form, what the toolbar title shows and
     * whether the trash button is shown.
     */
    private boolean isEditMode;
    /**
     * Created in onCreate before any request can start, because both the delete flow and the
     * success path in onResponse call it.
     */
    Dialog dialog;
    /**
     * The one model the whole screen mutates: picker selections, map results and intent data all
     * land here, and createParams reads it back when building the request.
     */
    private AddressModel address;
    private View cityProgress;
    private View districtProgress;
    private View submitProgress;

    private View firstNameWarning;
    private View lastNameWarning;
    private View phoneWarning;
    private View cityWarning;
    private View districtWarning;
    private View typeWarning;
    private View descriptionWarning;
    private View mapWarning;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText phoneInput;
    private EditText descriptionInput;
    private View cityLayout;
    private View districtLayout;
    private View typeLayout;
    private View mapLayout;
    private TextView cityText;
    private TextView districtText;
    private TextView typeText;
    private TextView descriptionTitle;
    private TextView mapText;
    private TextView submitText;

    private TextView firstNameWarningText;
    private TextView lastNameWarningText;
    private TextView phoneWarningText;
    private TextView cityWarningText;
    private TextView districtWarningText;
    private TextView typeWarningText;
    private TextView descriptionWarningText;
    private TextView mapWarningText;

    private ImageView cityIcon;
    private ImageView districtIcon;
    private ImageView typeIcon;
    private ImageView mapIcon;

    private View submitLayout;

    /**
     * Marks a picker row as chosen (black) or still showing its placeholder (gray). The title text
     * and the icon tint always change together.
     */
    private void setFieldState(TextView title, String value, ImageView icon, boolean isSelected) {
        title.setTextColor(ContextCompat.getColor(this, isSelected ? R.color.black : R.color.gray));
        title.setText(value);
        icon.setColorFilter(ContextCompat.getColor(this, isSelected ? R.color.black : R.color.gray));
    }

    /**
     * isLookup chooses between the two uses of this method. A lookup fetches a city or district
     * list and opens a picker; anything else is a write (add, edit or delete) that ends in a done
     * dialog. The endpoint string also decides the branch: only the exact city endpoint string is
     * parsed as cities, and any other lookup endpoint is parsed as districts.
     */
    private void requestAddressData(final boolean isLookup, final String endpoint) {
        FetchData connector = new FetchData(this, true, endpoint) {
            @Override
            public void onResponse(JSONObject result, boolean success) {
                try {
                    if (success) {
                        if (isLookup) {
                            JSONArray array = result.getJSONArray("data");
                            // A district URL such as "addresses/getCityAreas?id=7" never equals
                            // this literal, so only the city request takes this branch. City
                            // entries are read for title and id only, which leaves the slug array
                            // full of nulls.
                            if (endpoint.equals("addresses/getCitiesWithItsAreas")) {
                                String itemsArray[] = new String[array.length()];
                                String itemsIDs[] = new String[array.length()];
                                String itemsSlugs[] = new String[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    itemsArray[i] = array.getJSONObject(i).getString("title");
                                    itemsIDs[i] = array.getJSONObject(i).getString("id");
                                }
                                showSelectionDialog(1, getResources().getString(R.string.city), itemsArray, itemsIDs, itemsSlugs);
                            } else {
                                String itemsArray[] = new String[array.length()];
                                String itemsIDs[] = new String[array.length()];
                                String itemsSlugs[] = new String[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    itemsArray[i] = array.getJSONObject(i).getString("title");
                                    itemsIDs[i] = array.getJSONObject(i).getString("id");
                                    // District entries must carry a "slug" key as well as "title"
                                    // and "id". If one lacks it, getString throws and the catch
                                    // below swallows the error, so no picker opens.
                                    itemsSlugs[i] = array.getJSONObject(i).getString("slug");
                                }
                                showSelectionDialog(2, getResources().getString(R.string.district), itemsArray, itemsIDs, itemsSlugs);
                            }
                        } else {
                            // Reached after a successful add, edit or delete. The OK button
                            // finishes the activity, so the user returns to the previous screen.
                            dialog.createBuilder();
                            dialog.setTitle(getResources().getString(R.string.notify));
                            // The done message reads the same ID test as createParams. An
                            // address with an ID is reported as edited, one without as added, and
                            // the delete endpoint always as deleted.
                            dialog.setContent(getResources().getString(R.string.address_dialog_done,
                                    getResources().getString(endpoint.equals("addresses/deleteUserAddress") ? R.string.delete :
                                            address.getId()!=null && !address.getId().isEmpty() ? R.string.edit : R.string.add)));
                            dialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    finish();
                                }
                            }, getResources().getString(R.string.ok));
                            dialog.show();
                            // Removes the stored "user_addresses" entry through the shared
                            // preferences editor once a write succeeds.
                            Constants.preferencesEditor.remove("user_addresses");
                            Constants.preferencesEditor.commit();
                        }
                    } else {
                        // On failure the server's "message" is shown only if the response contains
                        // that key. Both list spinners are hidden either way, because a failed
                        // lookup would otherwise leave its spinner running.
                        if (result.has("message")) {
                            Toast.makeText(AddressDetailsActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        cityProgress.setVisibility(View.GONE);
                        districtProgress.setVisibility(View.GONE);
                    }
                    // Runs after every success or failure, lookups included. It re-enables the
                    // form, restores the submit label and hides the submit spinner that onClick
                    // showed.
                    setFormEnabled(true);
                    submitText.setVisibility(View.VISIBLE);
                    submitProgress.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public HashMap<String, String> createParams() {
                //Prepare params
                HashMap<String, String> params = new HashMap<>();
                // Lookups send no parameters. A delete sends only the id, and the add/edit write
                // sends the full form; edit differs from add only by including the id.
                if (!isLookup) {
                    if (endpoint.equals("addresses/deleteUserAddress")) {
                        params.put("id", address.getId());
                    } else {
                        if (address.getId() != null && !address.getId().isEmpty())
                            params.put("id", address.getId());
                        // These two fields are fixed values sent with every add or edit, whatever
                        // the user typed.
                        params.put("title", "السيد");
                        params.put("firstName", firstNameInput.getText().toString());
                        params.put("lastName", lastNameInput.getText().toString());
                        // City is sent as its display title taken from the picker, while the area
                        // is sent as the district ID.
                        params.put("placeType", address.getType());
                        params.put("address2", "Mr");
                        params.put("city", address.getCity());
                        params.put("areaCode", address.getDistrictID());
                        params.put("phone", phoneInput.getText().toString());
                        params.put("detailedAddress", descriptionInput.getText().toString());
                        // Coordinates go out as decimal strings through string concatenation, for
                        // example 24.5 becomes "24.5".
                        params.put("latitude", "" + address.getLatitude());
                        params.put("longitude", "" + address.getLongitude());
                    }
                }
                return params;
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // Starts the request. The three overrides above are the callbacks FetchData uses to build
        // the parameters and deliver the result.
        connector.execute();
    }

    /**
     * Must run after setContentView and before initForm or any click handling, since every later
     * method reads these fields. Each warning view holds its own text view with the shared ID
     * editText_warning_textView, so each one is looked up inside its parent warning.
     */
    private void bindViews() {
        cityLayout = findViewById(R.id.address_details_city_layout);
        districtLayout = findViewById(R.id.address_details_district_layout);
        typeLayout = findViewById(R.id.address_details_type_layout);
        mapLayout = findViewById(R.id.address_details_map_layout);
        submitLayout = findViewById(R.id.address_details_submit_layout);
        cityProgress = findViewById(R.id.address_details_city_progress);
        districtProgress = findViewById(R.id.address_details_district_progress);
        submitProgress = findViewById(R.id.address_details_submit_progress);

        firstNameWarning = findViewById(R.id.address_details_first_name_warning);
        lastNameWarning = findViewById(R.id.address_details_last_name_warning);
        phoneWarning = findViewById(R.id.address_details_phone_warning);
        cityWarning = findViewById(R.id.address_details_city_warning);
        districtWarning = findViewById(R.id.address_details_district_warning);
        typeWarning = findViewById(R.id.address_details_type_warning);
        descriptionWarning = findViewById(R.id.address_details_description_warning);
        mapWarning = findViewById(R.id.address_details_map_warning);

        firstNameInput = (EditText) findViewById(R.id.address_details_first_name);
        lastNameInput = (EditText) findViewById(R.id.address_details_last_name);
        phoneInput = (EditText) findViewById(R.id.address_details_phone);
        descriptionInput = (EditText) findViewById(R.id.address_details_description);
        cityText = (TextView) findViewById(R.id.address_details_city_textView);
        districtText = (TextView) findViewById(R.id.address_details_district_textView);
        typeText = (TextView) findViewById(R.id.address_details_type_textView);
        descriptionTitle = (TextView) findViewById(R.id.address_details_description_title);
        mapText = (TextView) findViewById(R.id.address_details_map_textView);
        submitText = (TextView) findViewById(R.id.address_details_submit_textView);

        firstNameWarningText = (TextView) firstNameWarning.findViewById(R.id.editText_warning_textView);
        lastNameWarningText = (TextView) lastNameWarning.findViewById(R.id.editText_warning_textView);
        phoneWarningText = (TextView) phoneWarning.findViewById(R.id.editText_warning_textView);
        cityWarningText = (TextView) cityWarning.findViewById(R.id.editText_warning_textView);
        districtWarningText = (TextView) districtWarning.findViewById(R.id.editText_warning_textView);
        typeWarningText = (TextView) typeWarning.findViewById(R.id.editText_warning_textView);
        descriptionWarningText = (TextView) descriptionWarning.findViewById(R.id.editText_warning_textView);
        mapWarningText = (TextView) mapWarning.findViewById(R.id.editText_warning_textView);

        cityIcon = (ImageView) findViewById(R.id.address_details_city_imageView);
        districtIcon = (ImageView) findViewById(R.id.address_details_district_imageView);
        typeIcon = (ImageView) findViewById(R.id.address_details_type_imageView);
        mapIcon = (ImageView) findViewById(R.id.address_details_map_imageView);
    }

    /**
     * Used by submit validation to move the cursor to the first empty or short field and open the
     * soft keyboard there.
     */
    private void focusAndShowKeyboard(EditText v) {
        v.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The input text comes from the model, while the title colour depends on the argument.
     * initForm passes the same model value, so the two agree.
     */
    private void showDescription(String description) {
        descriptionInput.setText(address.getDescription());
        descriptionTitle.setTextColor(ContextCompat.getColor(this,
                description.length() > 0 ? R.color.black : R.color.gray));
    }

    /**
     * The point counts as set only when both latitude and longitude are above zero. For example,
     * 24.7 and 46.7 turn the row green, while the -0.0 default stays gray. This method only hides
     * the map warning and never shows it.
     */
    private void updateMapState() {
        mapText.setTextColor(ContextCompat.getColor(this, address.getLatitude() > 0 && address.getLongitude() > 0 ? R.color.green : R.color.gray));
        mapIcon.setColorFilter(ContextCompat.getColor(this, address.getLatitude() > 0 && address.getLongitude() > 0 ? R.color.green : R.color.gray));
        if (address.getLatitude() > 0 && address.getLongitude() > 0)
            mapWarning.setVisibility(View.GONE);
    }

    /**
     * Disabling removes the click listeners altogether rather than ignoring clicks. This blocks a
     * second lookup or submit from starting while one is in flight.
     */
    private void setFormEnabled(boolean enabled) {
        firstNameInput.setEnabled(enabled);
        lastNameInput.setEnabled(enabled);
        phoneInput.setEnabled(enabled);
        descriptionInput.setEnabled(enabled);

        cityLayout.setOnClickListener(enabled ? this : null);
        districtLayout.setOnClickListener(enabled ? this : null);
        typeLayout.setOnClickListener(enabled ? this : null);
        mapLayout.setOnClickListener(enabled ? this : null);
        submitLayout.setOnClickListener(enabled ? this : null);
    }

    /**
     * Registers this activity as the text watcher on all four inputs so warnings clear as the user
     * types. In edit mode it pre-fills every field from the model, and in add mode the rows keep
     * their layout placeholders.
     */
    private void initForm() {
        setFormEnabled(true);
        firstNameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        descriptionInput.addTextChangedListener(this);

        firstNameWarningText.setText(getResources().getString(R.string.address_warning_first_name));
        lastNameWarningText.setText(getResources().getString(R.string.address_warning_last_name));
        phoneWarningText.setText(getResources().getString(R.string.address_warning_phone));
        cityWarningText.setText(getResources().getString(R.string.address_warning_city));
        districtWarningText.setText(getResources().getString(R.string.address_warning_district));
        typeWarningText.setText(getResources().getString(R.string.address_warning_type));
        descriptionWarningText.setText(getResources().getString(R.string.address_warning_description));
        mapWarningText.setText(getResources().getString(R.string.address_warning_map));

        if (isEditMode) {
            firstNameInput.setText(address.getFirstName());
            lastNameInput.setText(address.getLastName());
            phoneInput.setText(address.getPhone());

            setFieldState(cityText, address.getCity(), cityIcon, true);
            setFieldState(districtText, address.getDistrict(), districtIcon, true);
            setFieldState(typeText, address.getType(), typeIcon, true);

            showDescription(address.getDescription());
        }
        updateMapState();
    }

    /**
     * type selects which model fields receive the choice: 1 is city, 2 is district, 3 is place
     * type. Type 3 is opened with null ids, so its branch must read only titles. The picker opens
     * only while the window has focus.
     */
    private void showSelectionDialog(final int type, String title, final String[] titles, final String[] ids, final String[] slugs) {
        if (hasWindowFocus()) {
            new MaterialDialog.Builder(this)
                    .title(title)
                    .items(titles)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (type == 1) {
                                // Choosing a city after one was already set clears the district
                                // name and resets its row to the gray district placeholder, since
                                // a district belongs to a particular city.
                                if (address.getCity() != null) {
                                    address.setDistrict(null);
                                    setFieldState(districtText, getResources().getString(R.string.district), districtIcon, false);
                                }
                                // The city ID is stored alongside the title because the district
                                // request builds its URL from it.
                                address.setCityID(ids[which]);
                                address.setCity(titles[which]);
                                setFieldState(cityText, titles[which], cityIcon, true);
                                cityProgress.setVisibility(View.GONE);
                                cityWarning.setVisibility(View.GONE);

                            } else if (type == 2) {
                                address.setDistrictID(ids[which]);
                                address.setDistrict(titles[which]);
                                setFieldState(districtText, titles[which], districtIcon, true);
                                districtProgress.setVisibility(View.GONE);
                                districtWarning.setVisibility(View.GONE);
                            } else if (type == 3) {
                                address.setType(titles[which]);
                                setFieldState(typeText, titles[which], typeIcon, true);
                                typeWarning.setVisibility(View.GONE);
                            }
                            // Selecting an item and dismissing the dialog both re-enable the form.
                            // The dismiss listener also hides the spinner for a list that was
                            // closed without a choice.
                            setFormEnabled(true);
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (type == 1) {
                                cityProgress.setVisibility(View.GONE);
                            } else if (type == 2) {
                                districtProgress.setVisibility(View.GONE);
                            }
                            setFormEnabled(true);
                        }
                    })
                    .typeface("29LT-Kaff-Medium.OTF", "29LT-Kaff-Light.OTF")
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_details);
        /* Retrieve data */
        if (getIntent().getSerializableExtra("array") != null) {
            // Defaults to true when the "type" extra is missing, so passing an address alone opens
            // it in edit mode.
            isEditMode = getIntent().getBooleanExtra("type", true);
            address = (AddressModel) getIntent().getSerializableExtra("array");
        } else {
            address = new AddressModel();
            // A new address takes its starting point from the intent. The -0.0 default compares
            // equal to 0, so a missing extra fails the map check on submit.
            address.setLatitude(getIntent().getDoubleExtra("latitude", -0.0));
            address.setLongitude(getIntent().getDoubleExtra("longitude", -0.0));
        }
        /* Toolbar */
        Toolbar toolbar = new Toolbar(this);
        toolbar.initViews(true);
        // Edit mode titles the screen with the saved place type, and only edit mode shows the
        // trash action that triggers onActionClick.
        toolbar.setTitle(isEditMode ? address.getType() : getResources().getString(R.string.address_add));
        toolbar.setActionButton(this, isEditMode, R.drawable.ic_trash);
        toolbar.setBackVisible(true);
        dialog = new Dialog(this);
        /* Views binding */
        bindViews();
        /* Form */
        initForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each of the four fields is rechecked on every change, whichever one fired. Warnings are
        // only hidden here; they are shown again only by submit validation.
        if (firstNameInput.getText().toString().length() > 0)
            firstNameWarning.setVisibility(View.GONE);
        if (lastNameInput.getText().toString().length() > 0)
            lastNameWarning.setVisibility(View.GONE);
        if (phoneInput.getText().toString().length() > 0)
            phoneWarning.setVisibility(View.GONE);
        if (descriptionInput.getText().toString().length() > 0)
            descriptionWarning.setVisibility(View.GONE);
        descriptionTitle.setTextColor(ContextCompat.getColor(this,
                descriptionInput.getText().toString().length() > 0 ? R.color.black : R.color.gray));
    }

    @Override
    public void onActionClick() {
        // Shows a progress dialog while the delete runs. The success path in onResponse reuses the
        // same dialog object for the done message.
        dialog.createBuilder();
        dialog.setTitle(getResources().getString(R.string.loading));
        dialog.setContent(getResources().getString(R.string.address_delete_dialog));
        dialog.setProgress();
        dialog.show();
        /* Delete address */
        requestAddressData(false, "addresses/deleteUserAddress");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the map launch in onClick. Only a RESULT_OK return overwrites the
        // coordinates and refreshes the map row.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            address.setLatitude(data.getDoubleExtra("latitude", -0.0));
            address.setLongitude(data.getDoubleExtra("longitude", -0.0));
            updateMapState();
        }
    }

    @Override
    public void onClick(View v) {
        // The city list is fetched fresh on each tap. The form is disabled first and re-enabled by
        // onResponse or by the picker's listeners.
        if (v == cityLayout) {
            cityProgress.setVisibility(View.VISIBLE);
            setFormEnabled(false);
            requestAddressData(true, "addresses/getCitiesWithItsAreas");
        } else if (v == districtLayout) {
            // A district can only be listed once a city exists in the model; otherwise the city
            // warning is shown instead.
            if (address.getCity() == null) {
                cityWarning.setVisibility(View.VISIBLE);
            } else {
                districtProgress.setVisibility(View.VISIBLE);
                setFormEnabled(false);
                requestAddressData(true, String.format("addresses/getCityAreas?id=%s", address.getCityID()));
            }
        } else if (v == typeLayout) {
            // Place types are three fixed labels rather than server data, so no request or spinner
            // is involved.
            showSelectionDialog(3, getResources().getString(R.string.type), new String[]{"منزل", "مكتب", "شقة"}, null, null);
        } else if (v == mapLayout) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("type", false);
            intent.putExtra("latitude", address.getLatitude());
            intent.putExtra("longitude", address.getLongitude());
            startActivityForResult(intent, 1);
        } else if (v == submitLayout) {
            // Validation stops at the first failing field, shows only that field's warning, and
            // focuses it when it is a text input.
            if (firstNameInput.getText().toString().length() == 0) {
                focusAndShowKeyboard(firstNameInput);
                firstNameWarning.setVisibility(View.VISIBLE);
                return;
            }
            if (lastNameInput.getText().toString().length() == 0) {
                focusAndShowKeyboard(lastNameInput);
                lastNameWarning.setVisibility(View.VISIBLE);
                return;
            }
            // Any phone shorter than six characters fails, for example "12345". The zero-length
            // test is already covered by the second condition.
            if (phoneInput.getText().toString().length() == 0
                    || phoneInput.getText().toString().length() < 6) {
                focusAndShowKeyboard(phoneInput);
                phoneWarning.setVisibility(View.VISIBLE);
                return;
            }
            if (address.getCity() == null || address.getCity().isEmpty()) {
                cityWarning.setVisibility(View.VISIBLE);
                return;
            }
            if (address.getDistrict() == null || address.getDistrict().isEmpty()) {
                districtWarning.setVisibility(View.VISIBLE);
                return;
            }
            if (address.getType() == null || address.getType().isEmpty()) {
                typeWarning.setVisibility(View.VISIBLE);
                return;
            }
            if (descriptionInput.getText().toString().length() == 0) {
                focusAndShowKeyboard(descriptionInput);
                descriptionWarning.setVisibility(View.VISIBLE);
                return;
            }
            // A coordinate exactly equal to zero, including -0.0, counts as no map point.
            if (address.getLatitude() == 0 || address.getLongitude() == 0) {
                mapWarning.setVisibility(View.VISIBLE);
                return;
            }
            setFormEnabled(false);
            submitText.setVisibility(View.INVISIBLE);
            submitProgress.setVisibility(View.VISIBLE);
            // Both add and edit use this endpoint. createParams tells them apart by including the
            // address id when one exists.
            requestAddressData(false, "addresses/addUserAddress");
        }
    }
}
