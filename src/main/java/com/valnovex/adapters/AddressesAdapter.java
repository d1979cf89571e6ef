/*
 * Lists saved addresses in a RecyclerView and turns a row tap into one of two actions, chosen once
 * by the detailsMode flag given at construction. In details mode a tap opens
 * AddressDetailsActivity with the whole AddressModel as the "array" extra. Otherwise the tap packs
 * the address fields into a result Intent, returns it with RESULT_OK and finishes the host
 * activity, so the list works as a picker for whichever activity started it. Rows are read by
 * position from the list passed in, and that list's size gives the row count.
 */
package com.valnovex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.activities.AddressDetailsActivity;
import com.valnovex.common.Constants;
import com.valnovex.models.AddressModel;

import java.util.ArrayList;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.AddressesViewHolder> {

    private final String tag = AddressesAdapter.class.getSimpleName();

    private AppCompatActivity activity;
    private ArrayList<AddressModel> addresses;
    /**
     * Fixed for the adapter's life; it decides both whether the row arrow shows and what a tap
     * does.
     */
    private boolean detailsMode;

    public AddressesAdapter(AppCompatActivity activity, ArrayList<AddressModel> addresses, boolean detailsMode){
        this.activity = activity;
        this.addresses = addresses;
        this.detailsMode = detailsMode;
    }

    @NonNull
    @Override
    public AddressesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressesViewHolder holder, int position) {
        final AddressModel address = addresses.get(position);

        holder.typeView.setText(address.getType());
        // Location reads as city then district in parentheses, e.g. city "Alpha" with district
        // "North" shows "Alpha (North)".
        holder.locationView.setText(String.format("%s (%s)", address.getCity(), address.getDistrict()));
        holder.descriptionView.setText(address.getDescription());
        // The phone line is prefixed with the localized R.string.phone label and a colon, e.g.
        // "Phone: 555".
        holder.phoneView.setText(String.format("%s: %s", activity.getResources().getString(R.string.phone), address.getPhone()));

        // The arrow is only ever hidden here, never shown again; because detailsMode is the same
        // for every row, recycled rows stay consistent without resetting it.
        if(!detailsMode)
            holder.itemView.findViewById(R.id.row_address_arrow).setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(detailsMode){
                    Intent intent = new Intent(activity, AddressDetailsActivity.class);
                    intent.putExtra("type", true);
                    // The address is passed whole, so AddressModel must be Serializable or
                    // Parcelable for this putExtra overload to accept it.
                    intent.putExtra("array", address);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("id", address.getId());
                    intent.putExtra("placeType", address.getType());
                    intent.putExtra("city", address.getCity());
                    intent.putExtra("areaCode", address.getDistrict());
                    intent.putExtra("detailedAddress", address.getDescription());
                    intent.putExtra("phone", address.getPhone());
                    // The district name goes under both "areaCode" and Constants.areaNameKey,
                    // while Constants.areaCodeKey carries the district ID.
                    intent.putExtra(Constants.areaCodeKey, address.getDistrictID());
                    intent.putExtra(Constants.areaNameKey, address.getDistrict());
                    // Coordinates are added as a pair only when latitude is non-null, so the
                    // receiver gets either both extras or neither.
                    if(address.getLatitude() != null){
                        intent.putExtra("latitude", address.getLatitude());
                        intent.putExtra("longitude", address.getLongitude());
                    }
                    // The result has to be set before finish() for the calling activity to receive
                    // it in its result callback.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Looks up the four text views once per inflated row, so binding does not search the layout
     * again.
     */
    class AddressesViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView, locationView, descriptionView, phoneView;

        AddressesViewHolder(@NonNull View itemView) {
            super(itemView);

            typeView = itemView.findViewById(R.id.row_address_type);
            locationView = itemView.findViewById(R.id.row_address_location);
            descriptionView = itemView.findViewById(R.id.row_address_description);
            phoneView = itemView.findViewById(R.id.row_address_phone);
        }

    }
}
