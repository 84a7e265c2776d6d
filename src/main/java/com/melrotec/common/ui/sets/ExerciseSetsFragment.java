/*
 * Shows the exercise sets in a grid, sends taps on premium sets to the premium screen for
 * non-premium users, and manages a promo tile. onCreate prepares the repository, premium store and
 * preferences; onViewCreated builds the layout manager, the spacing decoration and the adapter
 * with the current premium and promo flags. The adapter calls back through the Listener methods. A
 * selection opens the time picker or PremiumActivity, and the promo opens the Play Store or
 * closes. PremiumActivity is started under request code 10, and its RESULT_OK unlocks the adapter.
 * MainActivity can also push a premium change through refreshSets.
 */
package com.melrotec.common.ui.sets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.model.ExerciseSet;
import com.melrotec.common.model.SetsRepository;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.common.ui.premium.PremiumActivity;
import com.melrotec.common.ui.time.TimePickerActivity;
import com.melrotec.fitness.R;

import data.local.db.AppDatabase;

import java.util.List;

public class ExerciseSetsFragment extends Fragment implements ExerciseSetsAdapter.Listener {

    RecyclerView setsList;
    SetsRepository setsRepository;
    PremiumManager premiumStore;
    AppPreferences preferences;
    ExerciseSetsAdapter setsAdapter;

    /**
     * Request code 10 is what onActivityResult matches to unlock the sets.
     */
    private void openPremium() {
        startActivityForResult(new Intent(getActivity(), PremiumActivity.class), 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_sets, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setsRepository = AppDatabase.getInstance(getContext());
        premiumStore = new PremiumManager(getContext());
        preferences = new AppPreferences(getContext());
    }

    /**
     * Does nothing when called before onViewCreated has created the adapter.
     */
    public void refreshSets(boolean purchased) {
        if (setsAdapter != null) {
            setsAdapter.setPremium(purchased);
            setsAdapter.update();
        }
    }

    @Override
    public void onPromoClick() {
        String baseUrl = "https://play.google.com/store/apps/details?id=com.example.trainer";
        // %3D and %26 are the encoded forms of = and &, so the utm pairs stay inside the single
        // referrer value and are not read as separate URL parameters.
        String referrerParams = "utm_source%3Dexampleapps%26utm_medium%3D" + getString(R.string.app_codename) + "%26utm_campaign%3Dhome";
        Intent openPlayApp = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + "&referrer=" + referrerParams));
        startActivity(openPlayApp);
    }

    @Override
    public void onPromoClose() {
        // Only premium users can dismiss the promo for good; for everyone else the close button
        // opens the premium screen.
        if (premiumStore.isPremium()) {
            preferences.hidePromo();
            // The position is read while the promo is still flagged as shown, before the flag is
            // cleared and the item is removed.
            int position = setsAdapter.getPromoPosition();
            setsAdapter.setShowPromo(false);
            setsAdapter.removeItem(position);
        } else {
            openPremium();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<ExerciseSet> sets = setsRepository.getExerciseSets();
        setsList = view.findViewById(R.id.recycler_view);

        // The column count comes from resources, so it can change with screen size or orientation.
        int cols = getResources().getInteger(R.integer.sets_cols);
        int spacing = getResources().getDimensionPixelSize(R.dimen.sets_spacing);
        int height = getResources().getDimensionPixelSize(R.dimen.sets_item_height);
        GridLayoutManager manager = new SpanningGridLayoutManager(getContext(), cols, spacing, height);

        // With two columns and exactly three sets, item 0 spans both columns, giving one wide tile
        // above two half-width tiles; every other layout keeps one span per item.
        if (cols == 2 && sets.size() == 3) {
            manager.setSpanSizeLookup(new GridLayoutManager
                    .SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }

        setsList.setLayoutManager(manager);
        // The decoration gets the same column count, spacing and manager, so the gaps match the
        // spans.
        RecyclerView.ItemDecoration itemDecoration = new SpacingItemDecoration(cols, spacing, manager);
        setsList.addItemDecoration(itemDecoration);

        setsAdapter = new ExerciseSetsAdapter(getContext(), sets);
        setsAdapter.setListener(this);
        setsAdapter.setPremium(premiumStore.isPremium());
        // The stored promo preference decides whether the adapter adds the promo item.
        setsAdapter.setShowPromo(preferences.isPromoShown());
        setsAdapter.setColumns(cols);
        setsList.setAdapter(setsAdapter);
    }

    @Override
    public void onSetSelected(ExerciseSet set) {
        // A set is locked only when it is premium and the user is not premium.
        if (set.isPremium() && !premiumStore.isPremium()) {
            openPremium();
        } else {
            Intent intent = new Intent(getActivity(), TimePickerActivity.class);
            // The whole set is passed as an extra, which requires ExerciseSet to be Parcelable or
            // Serializable.
            intent.putExtra("exercise_set", set);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (Activity.RESULT_OK == resultCode) {
                    ((MainActivity) getActivity()).showDashboard();
                    setsAdapter.setPremium(true);
                    setsAdapter.update();
                }
                break;
            default:
                // Other request codes fall through to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
