/*
 * Shows a single-choice list of the country names passed in the intent and checks the incoming
 * index when it is in range. Tapping a country returns it with RESULT_OK and closes the screen;
 * leaving with back returns no data.
 */
package com.obdevan.android.library.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.response.onboarding.Country;

import java.util.ArrayList;

/**
 * Lists the onboarding countries ("countries" extra) with the current one ("selected_country"
 * index, when there is one) checked; a tapped country is returned as the "country" extra.
 */
public class OnboardingChooseCountryActivity extends BaseActivity {

    public static final int CHOOSE_COUNTRY = 100;

    private ArrayList<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        // A missing extra gives an empty list and an empty screen.
        countries = getIntent().getParcelableArrayListExtra("countries");
        if (countries == null) {
            countries = new ArrayList<>();
        }

        // Names keep the same order as countries, so a clicked position indexes straight into
        // countries.
        ArrayList<String> names = new ArrayList<>();
        for (Country country : countries) {
            names.add(country.getName());
        }

        ListView countryListView = (ListView) findViewById(R.id.custom_list);
        countryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        countryListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));

        int selectedIndex = getIntent().getIntExtra("selected_country", -1);
        // -1, as getCountryIndex returns for no match, or an out-of-range index leaves nothing
        // checked.
        if (selectedIndex >= 0 && selectedIndex < countries.size()) {
            countryListView.setItemChecked(selectedIndex, true);
            countryListView.setSelection(selectedIndex);
        }

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The tapped country is returned whole, not as its index.
                data.putExtra("country", countries.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
