// Stand-in for the license-fragment library (com.melvavio.licensefragment, not served): only what the app calls.
package com.melvavio.licensefragment.support.v4;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvavio.licensefragment.R;
import com.melvavio.licensefragment.model.License;

import java.util.ArrayList;

/**
 * Shows the given licences, each title above its notice, in one scroll view. The views are built
 * in code with the library's ids (R.id.scrollView, R.id.tvLicense): the library's own layout ids
 * in R are fixed numbers that the app's resource table does not hold.
 */
public class ScrollViewLicenseFragment extends Fragment {
    private final ArrayList<Integer> licenseIds = new ArrayList<>();
    private final ArrayList<License> customLicenses = new ArrayList<>();

    public static ScrollViewLicenseFragment newInstance() {
        return new ScrollViewLicenseFragment();
    }

    /** Adds licences of the library's list by id (see {@link License#forId}). */
    public void addLicense(ArrayList<Integer> ids) {
        licenseIds.addAll(ids);
    }

    public void addCustomLicense(ArrayList<License> licenses) {
        customLicenses.addAll(licenses);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        ArrayList<License> licenses = new ArrayList<>();
        for (int id : licenseIds) {
            licenses.add(License.forId(requireContext(), id));
        }
        licenses.addAll(customLicenses);
        for (License license : licenses) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(license.getTitle()).append("\n\n").append(license.getLicense());
        }

        TextView textView = new TextView(requireContext());
        textView.setId(R.id.tvLicense);
        textView.setTextColor(Color.BLACK);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setId(R.id.scrollView);
        // The fragment is added over the screen that opened it, so it hides and catches all below.
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setClickable(true);
        scrollView.addView(textView);
        return scrollView;
    }
}
