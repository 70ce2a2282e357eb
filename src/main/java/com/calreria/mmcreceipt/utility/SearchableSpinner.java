package com.calreria.mmcreceipt.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A spinner whose tap opens a dialog listing its items with a search field above them. Typing
 * keeps the items whose text contains the typed text (case ignored); picking one selects it in
 * the spinner, which tells its OnItemSelectedListener as usual. The dialog's heading is the title.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title;

    public SearchableSpinner(@NonNull Context context) {
        super(context);
    }

    public SearchableSpinner(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Opens the search dialog instead of the drop-down. A spinner without items opens nothing.
     */
    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0 || !isEnabled()) {
            return true;
        }
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            labels.add(item == null ? "" : item.toString());
        }
        // Positions in the spinner of the items the list shows, in the list's order.
        final List<Integer> shownPositions = new ArrayList<>();
        final List<String> shownLabels = new ArrayList<>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, shownLabels);

        final EditText searchField = new EditText(getContext());
        searchField.setSingleLine(true);
        searchField.setHint(android.R.string.search_go);
        final ListView listView = new ListView(getContext());
        listView.setAdapter(listAdapter);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(searchField, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        filter(labels, "", shownPositions, shownLabels);
        listAdapter.notifyDataSetChanged();

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(labels, s.toString(), shownPositions, shownLabels);
                listAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shownPositions.get(position));
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }

    private static void filter(List<String> labels, String query, List<Integer> shownPositions,
                               List<String> shownLabels) {
        shownPositions.clear();
        shownLabels.clear();
        String needle = query.trim().toLowerCase(Locale.getDefault());
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).toLowerCase(Locale.getDefault()).contains(needle)) {
                shownPositions.add(i);
                shownLabels.add(labels.get(i));
            }
        }
    }
}
