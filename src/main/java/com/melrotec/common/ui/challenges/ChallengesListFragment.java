/*
 * Lists every challenge from AppDatabase and recomputes each one's percentage from stored
 * completed-day counts on every resume. Taps are routed by premium state: locked premium
 * challenges open PremiumActivity, and all others open ChallengeOverviewActivity. A successful
 * premium purchase result makes the host MainActivity show its dashboard and unlocks the rows in
 * place.
 */
package com.melrotec.common.ui.challenges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrotec.common.model.Challenge;
import com.melrotec.common.util.AppPreferences;
import com.melrotec.common.util.PremiumManager;
import com.melrotec.common.ui.premium.PremiumActivity;
import com.melrotec.common.ui.sets.MainActivity;
import com.melrotec.fitness.R;
import data.local.db.AppDatabase;

import java.util.List;

public class ChallengesListFragment extends Fragment {

    private RecyclerView recyclerView;
    private AppDatabase challengeRepository;
    private ChallengeListAdapter challengeAdapter;
    private List<Challenge> challenges;
    private AppPreferences progressTracker;
    private PremiumManager premiumManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are created in onCreate, which runs before onViewCreated and onResume use them.
        challengeRepository = AppDatabase.getInstance(getContext());
        progressTracker = new AppPreferences(getContext());
        premiumManager = new PremiumManager(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on challenges and the adapter from onViewCreated, which the fragment lifecycle
        // runs before onResume.
        refreshProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenges_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same list object is handed to the adapter, so progress values written in
        // refreshProgress show up after notifyDataSetChanged.
        challenges = challengeRepository.getChallenges();
        challengeAdapter = new ChallengeListAdapter();
        // Premium state is read once here; later unlocking arrives through onActivityResult.
        challengeAdapter.setPremiumUnlocked(premiumManager.isPremium());
        challengeAdapter.setChallenges(challenges);
        challengeAdapter.setListener(new ChallengeListAdapter.OnChallengeClickListener() {
            @Override
            public void onChallengeClick(Challenge challenge) {
                // Premium is checked again at tap time, so a purchase made meanwhile is honoured.
                if (challenge.premium && !premiumManager.isPremium()) {
                    openPremium();
                } else {
                    openChallenge(challenge);
                }
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(challengeAdapter);
    }

    private void refreshProgress() {
        for (int i = 0; i < challenges.size(); i++) {
            Challenge challenge = challenges.get(i);
            // Integer percentage of the 30 days: 15 days gives 50 and 30 days gives 100, which
            // shows the completed icon.
            int progress = (progressTracker.getChallengeProgress(challenge.id) * 100) / 30;
            challenge.progress = progress;
        }

        challengeAdapter.notifyDataSetChanged();
    }

    private void openChallenge(Challenge challenge) {
        Intent intent = new Intent(getActivity(), ChallengeOverviewActivity.class);
        intent.putExtra("challenge", challenge);
        startActivity(intent);
    }

    private void openPremium() {
        Intent intent = new Intent(getActivity(), PremiumActivity.class);
        // Request code 10 is matched in onActivityResult.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 10:
                // Only RESULT_OK unlocks; the host must be MainActivity for the cast to hold.
                // Cancelled results leave the rows locked.
                if (Activity.RESULT_OK == resultCode) {
                    ((MainActivity) getActivity()).showDashboard();
                    challengeAdapter.setPremiumUnlocked(true);
                    challengeAdapter.notifyDataSetChanged();
                }
                break;
            default:
                // Any other request code is passed on to the base class.
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
