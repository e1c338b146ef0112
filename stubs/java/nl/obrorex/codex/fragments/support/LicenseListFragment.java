package nl.obrorex.codex.fragments.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.models.LicensedSoftware;

/**
 * Lists the software of the argument "LICENSES" (an ArrayList of LicensedSoftware), each with its
 * licence; a tap opens the licence's page.
 */
public class LicenseListFragment extends Fragment {

    public static final String sArgumentLicenses = "LICENSES";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<LicensedSoftware> software = getArguments().getParcelableArrayList(sArgumentLicenses);
        List<String> rows = new ArrayList<String>(software.size());
        for (LicensedSoftware item : software) {
            rows.add(item.getName() + "\n" + item.getLicense().getName());
        }

        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(software.get(position).getLicense().getUrl())));
            }
        });
        return list;
    }
}
